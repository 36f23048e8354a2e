/*
 * Backend stand-in (stubs/server): Movie lists: create, fill, follow and discuss a list.
 *
 * Tables: collections (ctid, uid, name, desc, image, recommend, dateline), collectionthreads
 * (ctid, tid, dateline), collectionfollows (ctid, uid, dateline), and this area's own:
 * collectioncomments (cid, ctid, authorid, message, dateline, rcid, mcid, ruid; rcid "0" for a
 * comment that replies to none), collectioncmtlikes (cid, uid), collectionreads (uid, dateline, and
 * ctid: when the user last opened that list; without a ctid: when he last cleared the updates of
 * all the lists he follows).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ListsApi {
	private static final String C = "forum.php?mod=collection";

	static void register(final Backend b) {
		final Store s = b.store;

		/* the recommended lists */
		b.route(C + "&op=recommend", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			List<JSONObject> found = s.where("collections", "recommend", "1");
			Rows.newestFirst(found);
			for (JSONObject c : found) {
				list.add(b.rows.collection(c));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* a list: its name, the viewer's marks and its movies and posts, newest first */
		b.route(C + "&action=view", r -> {
			String uid = b.uid(r);
			JSONObject c = s.find("collections", "ctid", r.get("ctid"));
			if (c == null) {
				// a salon shares this address (SalonApi)
				return s.find("channels", "ctid", r.get("ctid")) != null ? null : Backend.data("result", "-1");
			}
			String ctid = c.getString("ctid");
			if (!uid.isEmpty()) {
				s.remove("collectionreads", "uid", uid, "ctid", ctid);
				s.insert("collectionreads", null, Backend.obj("uid", uid, "ctid", ctid, "dateline", Store.now()));
			}
			List<JSONObject> links = s.where("collectionthreads", "ctid", ctid);
			Rows.newestFirst(links);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject link : links) {
				JSONObject t = b.rows.thread(link.getString("tid"));
				if (t != null) {
					list.add(item(b, t, r));
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r),
					"name", c.optString("name"), "desc", c.optString("desc"), "image", c.optString("image"),
					"isfollowed", s.where("collectionfollows", "ctid", ctid, "uid", uid).isEmpty() ? "0" : "1",
					"ismycreated", c.optString("uid").equals(uid) ? "1" : "0",
					"commentnum", String.valueOf(s.where("collectioncomments", "ctid", ctid).size())));
		});

		/* the lists a user follows (uid empty: mine), with what was added to them since I last looked */
		b.route("home.php?mod=space&do=collection&type=follow", r -> {
			String uid = r.get("uid").isEmpty() ? b.uid(r) : r.get("uid");
			List<JSONObject> list = new ArrayList<JSONObject>();
			int updates = 0;
			for (JSONObject f : s.where("collectionfollows", "uid", uid)) {
				JSONObject c = s.find("collections", "ctid", f.getString("ctid"));
				JSONObject row = b.rows.collection(c);
				int n = updates(b, f, uid).size();
				updates += n;
				row.put("updatenum", String.valueOf(n));
				row.put("follownum", String.valueOf(s.where("collectionfollows", "ctid", c.getString("ctid")).size()));
				list.add(row);
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r),
					"follownum", String.valueOf(list.size()), "collectupdatenum", String.valueOf(updates)));
		});

		/* what was added to the lists I follow since I last cleared them */
		b.route(C + "&action=followthreadlast&op=getlist", r -> {
			String uid = b.uid(r);
			List<JSONObject> links = new ArrayList<JSONObject>();
			for (JSONObject f : s.where("collectionfollows", "uid", uid)) {
				links.addAll(updates(b, f, uid));
			}
			Rows.newestFirst(links);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject link : links) {
				list.add(item(b, b.rows.thread(link.getString("tid")), r));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});
		b.route(C + "&action=followthreadlast&op=clear", r -> {
			s.remove("collectionreads", "uid", b.uid(r));
			s.insert("collectionreads", null, Backend.obj("uid", b.uid(r), "dateline", Store.now()));
			return Backend.data("result", "1");
		});

		/* making a list: a name is needed */
		b.route(C + "&action=edit&op=add", r -> {
			String title = r.get("title").trim();
			if (b.uid(r).isEmpty() || title.isEmpty()) {
				return Backend.data("result", "0");
			}
			JSONObject c = s.insert("collections", "ctid", Backend.obj("uid", b.uid(r), "name", title, "desc", "",
					"image", "", "recommend", "0", "dateline", Store.now()));
			return Backend.data("result", "1", "ctid", c.getString("ctid"));
		});

		/* its owner reads and changes a list's name and description, or removes it */
		b.route(C + "&action=edit&op=edit", r -> {
			JSONObject c = own(b, r, r.get("ctid"));
			if (!r.method.equals("POST")) {
				return Backend.data("formhash", b.formhash(r), "title", c == null ? "" : c.optString("name"),
						"desc", c == null ? "" : c.optString("desc"));
			}
			String title = r.get("title").trim();
			if (c == null || title.isEmpty()) {
				return Backend.data("result", "0");
			}
			c.put("name", title).put("desc", r.get("desc"));
			return Backend.data("result", "1");
		});
		b.route(C + "&action=edit&op=remove", r -> {
			JSONObject c = own(b, r, r.get("ctid"));
			if (c == null) {
				return Backend.data("result", "0");
			}
			String ctid = c.getString("ctid");
			s.remove("collections", "ctid", ctid);
			s.remove("collectionthreads", "ctid", ctid);
			s.remove("collectionfollows", "ctid", ctid);
			s.remove("collectioncomments", "ctid", ctid);
			return Backend.data("result", "1");
		});

		/* putting a movie or post into one of my lists (GET: my lists, marked if it is in them) */
		b.route(C + "&action=edit&op=addthread", r -> {
			String tid = r.get("tid");
			JSONObject t = b.rows.thread(tid);
			if (!r.method.equals("POST")) {
				JSONArray mine = new JSONArray();
				for (JSONObject c : s.where("collections", "uid", b.uid(r))) {
					String ctid = c.getString("ctid");
					mine.put(Backend.obj("ctid", ctid, "name", c.optString("name"), "iscollected",
							s.where("collectionthreads", "ctid", ctid, "tid", tid).isEmpty() ? "0" : "1"));
				}
				return Backend.data("formhash", b.formhash(r), "subject", t == null ? "" : t.optString("subject"),
						"collections", mine);
			}
			JSONObject c = own(b, r, r.get("ctid"));
			if (c == null || t == null) {
				return Backend.data("result", "0");
			}
			if (s.where("collectionthreads", "ctid", c.getString("ctid"), "tid", tid).isEmpty()) {
				s.insert("collectionthreads", null, Backend.obj("ctid", c.getString("ctid"), "tid", tid,
						"dateline", Store.now()));
			}
			return Backend.data("result", "1");
		});
		b.route(C + "&action=edit&op=delthread", r -> {
			JSONObject c = own(b, r, r.get("ctid"));
			boolean removed = c != null && s.remove("collectionthreads", "ctid", c.getString("ctid"), "tid", r.get("delthread")) > 0;
			return Backend.data("result", removed ? "1" : "0");
		});

		/* following a list, or no longer */
		b.route(C + "&action=follow", r -> {
			String uid = b.uid(r);
			JSONObject c = s.find("collections", "ctid", r.get("ctid"));
			if (c == null) {
				// not a list: a salon's follow (SalonApi)
				return null;
			}
			if (uid.isEmpty()) {
				return Backend.data("result", "0");
			}
			s.remove("collectionfollows", "ctid", c.getString("ctid"), "uid", uid);
			if (r.get("op").equals("follow")) {
				s.insert("collectionfollows", null, Backend.obj("ctid", c.getString("ctid"), "uid", uid, "dateline", Store.now()));
			}
			return Backend.data("result", "1");
		});

		/* the comments on a list, oldest first */
		b.route(C + "&action=view&op=comment", r -> {
			JSONObject c = s.find("collections", "ctid", r.get("ctid"));
			if (c == null) {
				return Backend.data("result", "-1");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject m : s.where("collectioncomments", "ctid", c.getString("ctid"))) {
				list.add(comment(b, c, m, r));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* a comment with the replies under it (those whose mcid is its cid), oldest first */
		b.route(C + "&action=view&op=commentview", r -> {
			JSONObject c = s.find("collections", "ctid", r.get("ctid"));
			List<JSONObject> found = s.where("collectioncomments", "cid", r.get("cid"), "ctid", r.get("ctid"));
			if (c == null || found.isEmpty()) {
				return Backend.data("result", "-1");
			}
			JSONObject shown = comment(b, c, found.get(0), r);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject m : s.where("collectioncomments", "mcid", shown.getString("cid"))) {
				JSONObject row = comment(b, c, m, r);
				list.add(row.put("uid", row.get("authorid")).put("username", row.get("author")));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r), "name", c.optString("name"),
					"uid", shown.get("authorid"), "username", shown.get("author"), "message", shown.get("message"),
					"dateline", shown.get("dateline"), "isliked", shown.get("isliked"), "liketimes", shown.get("liketimes")));
		});

		/* commenting, or replying to a comment (rcid) */
		b.route(C + "&action=comment&op=add", r -> {
			String uid = b.uid(r);
			JSONObject c = s.find("collections", "ctid", r.get("ctid"));
			String message = r.get("message").trim();
			String rcid = r.get("rcid").isEmpty() ? "0" : r.get("rcid");
			JSONObject replied = s.find("collectioncomments", "cid", rcid);
			if (uid.isEmpty() || c == null || message.isEmpty() || (!rcid.equals("0") && replied == null)) {
				return Backend.data("result", "0");
			}
			String mcid = replied == null ? "0" : replied.optString("mcid", "0").equals("0") ? rcid : replied.getString("mcid");
			JSONObject m = s.insert("collectioncomments", "cid", Backend.obj("ctid", c.getString("ctid"), "authorid", uid,
					"message", message, "dateline", Store.now(), "rcid", rcid, "mcid", mcid,
					"ruid", replied == null ? "0" : replied.getString("authorid")));
			MeApi.notify(b, replied == null ? c.optString("uid") : replied.getString("authorid"),
					replied == null ? "collectcomment" : "collectcommentreply", uid, at(b, c, m));
			return Backend.data("result", "1", "cid", m.getString("cid"));
		});
		b.route(C + "&action=comment&op=del", r -> {
			String cid = r.get("delcomment");
			boolean removed = !b.uid(r).isEmpty() && s.remove("collectioncomments", "cid", cid, "authorid", b.uid(r)) > 0;
			s.remove("collectioncmtlikes", "cid", cid);
			return Backend.data("result", removed ? "1" : "0");
		});

		/* liking a comment */
		b.route("forum.php?mod=collectioncmtlikecp", r -> {
			String uid = b.uid(r);
			String cid = r.get("cid");
			JSONObject m = s.find("collectioncomments", "cid", cid);
			if (uid.isEmpty() || m == null) {
				return Backend.data("result", "0");
			}
			boolean had = s.remove("collectioncmtlikes", "cid", cid, "uid", uid) > 0;
			if (r.get("op").equals("like")) {
				s.insert("collectioncmtlikes", null, Backend.obj("cid", cid, "uid", uid));
				if (!had) {
					MeApi.notify(b, m.optString("authorid"), "collectcommentlike", uid,
							at(b, s.find("collections", "ctid", m.optString("ctid")), m));
				}
			}
			return Backend.data("result", "1");
		});
	}

	/* the list when the viewer made it, else null */
	private static JSONObject own(Backend b, Req r, String ctid) {
		JSONObject c = b.store.find("collections", "ctid", ctid);
		return c != null && !b.uid(r).isEmpty() && c.optString("uid").equals(b.uid(r)) ? c : null;
	}

	/* the links added to the lists a user follows since he last saw them (to the one ctid names, when not null) */
	static int updated(Backend b, String uid, String ctid) throws Exception {
		int n = 0;
		for (JSONObject f : b.store.where("collectionfollows", "uid", uid)) {
			n += ctid == null || ctid.equals(f.optString("ctid")) ? updates(b, f, uid).size() : 0;
		}
		return n;
	}

	/* a list's links added since the user followed it, last opened it and last cleared his updates */
	private static List<JSONObject> updates(Backend b, JSONObject follow, String uid) throws Exception {
		long since = follow.optLong("dateline");
		for (JSONObject read : b.store.where("collectionreads", "uid", uid)) {
			if (read.optString("ctid").isEmpty() || read.optString("ctid").equals(follow.optString("ctid"))) {
				since = Math.max(since, read.optLong("dateline"));
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject link : b.store.where("collectionthreads", "ctid", follow.getString("ctid"))) {
			if (link.optLong("dateline") > since) {
				found.add(link);
			}
		}
		return found;
	}

	/* the keys of a notice about a comment on a list: the list, the comment, and its page and place (from 1) there */
	private static JSONObject at(Backend b, JSONObject c, JSONObject m) throws Exception {
		List<JSONObject> all = b.store.where("collectioncomments", "ctid", c.getString("ctid"));
		int i = all.indexOf(m);
		return Backend.obj("ctid", c.getString("ctid"), "collectionname", c.optString("name"), "cid", m.getString("cid"),
				"cmtpage", String.valueOf(i / Backend.PAGE_SIZE + 1), "cmtpostion", String.valueOf(i % Backend.PAGE_SIZE + 1));
	}

	/* a thread as a list holds it: {type, itemdata} */
	private static JSONObject item(Backend b, JSONObject t, Req r) throws Exception {
		String kind = t.getString("kind");
		JSONObject d;
		if (kind.equals("movie")) {
			d = b.rows.movie(t, r);
			d.put("intro", t.optString("message"));
			d.put("movietid", t.getString("tid"));
		} else {
			d = b.rows.post(t, r);
		}
		return Backend.obj("type", kind, "itemdata", d, "dateline", t.optString("dateline"));
	}

	/* a comment with the one it replies to ("null" as its text once that is deleted) */
	private static JSONObject comment(Backend b, JSONObject c, JSONObject m, Req r) throws Exception {
		String cid = m.getString("cid");
		String ruid = m.optString("ruid", "0");
		JSONObject replied = b.store.find("collectioncomments", "cid", m.optString("rcid"));
		return Backend.obj("cid", cid, "ctid", c.getString("ctid"), "name", c.optString("name"),
				"authorid", m.optString("authorid"), "author", b.rows.author(m.optString("authorid")),
				"message", m.optString("message"), "dateline", when(m.optLong("dateline")),
				"isliked", b.store.where("collectioncmtlikes", "cid", cid, "uid", b.uid(r)).isEmpty() ? "0" : "1",
				"liketimes", String.valueOf(b.store.where("collectioncmtlikes", "cid", cid).size()),
				"mcid", m.optString("mcid", "0"), "rcid", m.optString("rcid", "0"), "ruid", ruid,
				"rusername", ruid.equals("0") ? "" : b.rows.author(ruid),
				"rmessage", ruid.equals("0") ? "" : replied == null ? "null" : replied.optString("message"));
	}

	/* a time as the comment lists show it */
	private static String when(long dateline) {
		long ago = System.currentTimeMillis() / 1000 - dateline;
		if (ago < 60) {
			return "刚刚";
		}
		if (ago < 3600) {
			return ago / 60 + "分钟前";
		}
		if (ago < 86400) {
			return ago / 3600 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(dateline * 1000));
	}
}
