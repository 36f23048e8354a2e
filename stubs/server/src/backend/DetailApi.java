/*
 * Backend stand-in (stubs/server): Movie detail: information, want-to-see, scoring and comments.
 * A movie's page (viewthread&v=2, which its still wall reads too, and the JSON viewthread of a
 * movie that the discussion list reads), the posts related to a movie, who wants to see it,
 * scores (table scores), comments on a movie (table posts, the first post being the movie
 * thread's own), their likes (postlikes: pid, who) and the comments on a comment (postcomments:
 * id, tid, pid, authorid, comment, dateline, rcid, ruid). Want-to-see is StartApi's like.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DetailApi {
	private static final String[] RELATED_KINDS = { "threadarticle", "acinecism", "threadgallery", "movielines",
			"threadmusic", "threadvideo", "movieclip" };

	static void register(final Backend b) {
		final Store s = b.store;

		/* a movie with its stills, first comments, related posts and lists; other threads are not ours */
		Handler movie = r -> {
			JSONObject t = b.rows.thread(r.get("tid"));
			if (t == null || !t.optString("kind").equals("movie")) {
				return r.get("v").equals("2") ? Backend.data("success", "-1") : null;
			}
			String tid = t.getString("tid");
			List<JSONObject> details = new ArrayList<JSONObject>();
			details.add(post(b, Backend.obj("pid", firstPid(t), "tid", tid, "authorid", t.optString("authorid"),
					"message", t.optString("message"), "dateline", t.optString("dateline")), r));
			for (JSONObject p : s.where("posts", "tid", tid)) {
				details.add(post(b, p, r));
			}
			JSONObject d = Backend.page(details, r, "formhash", b.formhash(r), "fid", fid(t),
					"views", String.valueOf(s.where("visits", "tid", tid).size()));
			d.put("details", d.remove("list"));
			JSONObject m = b.rows.movie(t, r);
			for (java.util.Iterator<String> k = m.keys(); k.hasNext();) {
				String key = k.next();
				d.put(key, m.get(key));
			}
			d.put("threadlikers", new JSONArray(b.rows.likers(tid)));
			JSONArray pics = new JSONArray();
			for (JSONObject p : s.where("moviepics", "tid", tid)) {
				pics.put(Backend.obj("image", p.optString("image")));
			}
			d.put("moviepicslist", pics);
			List<JSONObject> related = related(b, tid, r);
			d.put("movieallcontentscount", String.valueOf(related.size()));
			d.put("movieallcontentslist", new JSONArray(related));
			JSONArray lists = new JSONArray();
			for (JSONObject ct : s.where("collectionthreads", "tid", tid)) {
				JSONObject c = s.find("collections", "ctid", ct.optString("ctid"));
				if (c != null) {
					String ctid = c.getString("ctid");
					lists.put(Backend.obj("ctid", ctid, "name", c.optString("name"), "image", c.optString("image"),
							"follownum", String.valueOf(s.where("collectionfollows", "ctid", ctid).size()),
							"isfollowed", s.where("collectionfollows", "ctid", ctid, "uid", b.uid(r)).isEmpty() ? "0" : "1",
							"ismycreated", c.optString("uid").equals(b.uid(r)) ? "1" : "0"));
				}
			}
			d.put("moviecollectionlist", lists);
			return new JSONObject().put("data", d);
		};
		b.route("forum.php?mod=viewthread&v=2", movie);
		/* the JSON view of a movie (the discussion list's), ahead of the readers' viewthread: not a web page
		 * (no mobile, no webviewflag); the other threads fall through to theirs */
		b.route("forum.php?mod=viewthread&androidflag=1&mobile&webviewflag", movie);

		/* the posts about a movie: all of them (moviecontents), or those of the kind that mod names,
		 * clips counting as short films; typecount counts them all */
		for (final String mod : new String[] { "moviecontents", "acinecism", "threadarticle", "threadgallery",
				"threadvideo", "threadmusic", "movielines" }) {
			b.route("forum.php?mod=" + mod, r -> {
				if (!r.has("movietid")) {
					// a kind's own list (DiscoverApi)
					return null;
				}
				List<JSONObject> related = related(b, r.get("movietid"), r);
				JSONObject count = new JSONObject();
				List<JSONObject> shown = new ArrayList<JSONObject>();
				for (String kind : RELATED_KINDS) {
					count.put(kind, String.valueOf(kinds(related, kind)));
				}
				for (JSONObject item : related) {
					String kind = item.optString("type").replace("movieclip", "threadvideo");
					if (mod.equals("moviecontents") || mod.equals(kind)) {
						shown.add(item);
					}
				}
				count.put("threadvideo", String.valueOf(count.optInt("threadvideo") + count.optInt("movieclip")));
				return new JSONObject().put("data", Backend.page(shown, r, "formhash", b.formhash(r), "typecount", count));
			});
		}

		/* who wants to see a movie (or liked a post) */
		b.route("forum.php?mod=viewthread_likers", r -> new JSONObject().put("data",
				Backend.obj("list", new JSONArray(b.rows.likers(r.get("tid"))))));

		/* the first post of a thread, which replies quote */
		b.route("misc.php?mod=getthreaddata", r -> {
			JSONObject t = b.rows.thread(r.get("tid"));
			return t == null ? Backend.data("result", "0") : Backend.data("result", "1", "pid", firstPid(t), "fid", fid(t));
		});

		/* the viewer's score of a movie: read, give (1 to 10) or delete */
		b.route("forum.php?mod=threadmovieratingcp", r -> {
			String tid = r.get("tid");
			JSONObject mine = b.rows.score(tid, r);
			if (r.method.equals("GET")) {
				return Backend.data("scoreold", mine == null ? "0" : mine.optString("score"));
			}
			JSONObject t = b.rows.thread(tid);
			String rating = r.get("movierating");
			String result;
			if (b.uid(r).isEmpty()) {
				result = "-1";
			} else if (t == null || !t.optString("kind").equals("movie")) {
				result = "-3";
			} else if (r.get("op").equals("delete")) {
				s.remove("scores", "tid", tid, "who", b.who(r));
				result = "1";
			} else if (!rating.matches("[0-9]{1,2}")) {
				result = "-9";
			} else if (Integer.parseInt(rating) < 1 || Integer.parseInt(rating) > 10) {
				result = "-2";
			} else {
				seen(b, tid, r).put("score", rating);
				result = "1";
			}
			return Backend.data("result", result);
		});

		/* the reply form of a thread, quoting the post replied to */
		b.route("forum.php?mod=post&action=reply", r -> {
			JSONObject p = s.find("posts", "pid", r.get("reppost"));
			return Backend.data("formhash", b.formhash(r), "posttime", Store.now(),
					"noticeauthor", p == null ? "" : b.rows.author(p.optString("authorid")),
					"noticetrimstr", p == null ? "" : p.optString("message"), "noticeauthormsg", p == null ? "" : p.optString("message"),
					"reppid", r.get("reppost"), "reppost", r.get("reppost"));
		});

		/* a reply to a thread; movieseen=1 marks the movie seen with it as the comment of the score */
		b.route("forum.php?mod=post&action=reply&replysubmit=yes", r -> {
			String tid = r.get("tid");
			String message = r.get("message").trim();
			if (b.uid(r).isEmpty() || b.rows.thread(tid) == null || message.isEmpty()) {
				return Backend.data("success", "0", "pid", "");
			}
			JSONObject p = s.insert("posts", "pid", Backend.obj("tid", tid, "authorid", b.uid(r), "message", message,
					"dateline", Store.now()));
			if (r.get("movieseen").equals("1")) {
				seen(b, tid, r).put("message", message);
			}
			return Backend.data("success", "1", "pid", p.getString("pid"));
		});

		/* like a comment, or take the like back */
		b.route("forum.php?mod=postlikecp", r -> {
			String pid = r.get("pid");
			boolean had = s.remove("postlikes", "pid", pid, "who", b.who(r)) > 0;
			if (r.get("op").equals("like")) {
				s.insert("postlikes", null, Backend.obj("pid", pid, "who", b.who(r), "dateline", Store.now()));
				JSONObject p = s.find("posts", "pid", pid);
				JSONObject t = p == null ? null : b.rows.thread(p.optString("tid"));
				if (!had && t != null) {
					MeApi.notify(b, p.optString("authorid"), "postlike", b.uid(r), MeApi.about(b, t).put("pid", pid));
				}
			}
			return Backend.data("result", "1", "liketimes", String.valueOf(s.where("postlikes", "pid", pid).size()));
		});

		/* a comment with the comments on it */
		b.route("forum.php?mod=misc&action=commentlist", r -> {
			JSONObject p = s.find("posts", "pid", r.get("pid"));
			JSONObject shown = p == null ? Backend.obj("pid", r.get("pid"), "tid", r.get("tid"), "authorid", "", "message", "",
					"dateline", "") : post(b, p, r);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : s.where("postcomments", "pid", r.get("pid"))) {
				JSONObject quoted = c.optString("rcid").isEmpty() ? null : s.find("postcomments", "id", c.optString("rcid"));
				list.add(Backend.obj("id", c.getString("id"), "tid", c.optString("tid"), "pid", c.optString("pid"),
						"authorid", c.optString("authorid"), "author", b.rows.author(c.optString("authorid")),
						"dateline", date(c.optString("dateline")), "comment", c.optString("comment"),
						"rcid", c.optString("rcid"), "ruid", c.optString("ruid", "0"),
						"rusername", b.rows.author(c.optString("ruid")),
						"rcomment", quoted == null ? (c.optString("rcid").isEmpty() ? "" : "null") : quoted.optString("comment")));
			}
			JSONObject d = Backend.page(list, r, "formhash", b.formhash(r), "fid", "1", "pid", shown.getString("pid"),
					"author", p == null ? "null" : shown.getString("author"));
			for (String k : new String[] { "dateline", "authorid", "message", "isliked", "liketimes" }) {
				d.put(k, shown.optString(k, "0"));
			}
			return new JSONObject().put("data", d);
		});

		/* the form of a comment on a comment (ruid: the user answered, "0" for none) */
		b.route("forum.php?mod=misc&action=comment", r -> {
			String ruid = r.has("ruid") && !r.get("ruid").isEmpty() ? r.get("ruid") : "0";
			return Backend.data("formhash", b.formhash(r), "tid", r.get("tid"), "pid", r.get("pid"), "ruid", ruid,
					"rusername", b.rows.author(ruid));
		});

		/* a comment on a comment, perhaps answering another (rcid) */
		b.route("forum.php?mod=post&action=reply&comment=yes&commentsubmit=yes", r -> {
			String message = r.get("message").trim();
			JSONObject p = s.find("posts", "pid", r.get("pid"));
			if (b.uid(r).isEmpty() || p == null || message.isEmpty()) {
				return Backend.data("success", "0", "pid", r.get("pid"), "id", "");
			}
			JSONObject c = s.insert("postcomments", "id", Backend.obj("tid", r.get("tid"), "pid", r.get("pid"),
					"authorid", b.uid(r), "comment", message, "dateline", Store.now(), "rcid", r.get("rcid"),
					"ruid", r.get("ruid").isEmpty() ? "0" : r.get("ruid")));
			JSONObject t = b.rows.thread(p.optString("tid"));
			boolean answers = !c.getString("ruid").equals("0");
			if (t != null) {
				MeApi.notify(b, answers ? c.getString("ruid") : p.optString("authorid"), "postreply", b.uid(r),
						MeApi.about(b, t).put("pid", r.get("pid")).put("pcmtfirst", answers ? "0" : "1"));
			}
			return Backend.data("success", "1", "pid", r.get("pid"), "id", c.getString("id"));
		});
	}

	/* the id of a thread's own post */
	static String firstPid(JSONObject t) {
		return t.optString("pid", t.optString("tid"));
	}

	static String fid(JSONObject t) {
		return t.optString("fid", "1");
	}

	/* a post as the comment lists show it (with the keys the salon's comment screen reads too) */
	private static JSONObject post(Backend b, JSONObject p, Req r) throws Exception {
		String pid = p.getString("pid");
		return b.rows.commentCounts(Backend.obj("pid", pid, "tid", p.optString("tid"), "fid", "1", "message", p.optString("message"),
				"authorid", p.optString("authorid"), "author", b.rows.author(p.optString("authorid")),
				"dateline", date(p.optString("dateline")),
				"attachments", new JSONArray(), "rpid", "0", "ruid", "0", "rusername", "", "rmessage", ""), pid, r);
	}

	/* the posts about a movie, newest first, as feed items */
	private static List<JSONObject> related(Backend b, String movietid, Req r) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject t : b.rows.threads(RELATED_KINDS)) {
			if (t.optString("movietid").equals(movietid)) {
				items.add(Backend.obj("type", t.getString("kind"), "itemdata", b.rows.post(t, r)));
			}
		}
		return items;
	}

	private static int kinds(List<JSONObject> items, String kind) {
		int n = 0;
		for (JSONObject item : items) {
			n += item.optString("type").equals(kind) ? 1 : 0;
		}
		return n;
	}

	/* the viewer's mark of a seen movie (its score row), made when there is none */
	private static JSONObject seen(Backend b, String tid, Req r) throws Exception {
		JSONObject row = b.rows.score(tid, r);
		if (row == null) {
			row = b.store.insert("scores", null, Backend.obj("tid", tid, "who", b.who(r), "score", "0", "message", ""));
		}
		return row.put("dateline", Store.now());
	}

	static String date(String unix) {
		return unix.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(unix) * 1000));
	}
}
