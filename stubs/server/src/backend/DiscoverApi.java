/*
 * Backend stand-in (stubs/server): Discover, rankings, film library and search.
 *
 * The discover page's category lists (a post kind each, newest first) and their week / month /
 * all-time rankings (by the likes given in that time); the 24-hour cinema (one movie of the
 * seed's "hours24cinema" table with its stills, replies and related posts); the film library: the
 * movies of the viewer's chosen types ("movietagsel") that it has not yet seen, and its seen cards
 * ("visits"); search by title and by type or country ("movietags", "movietagcountrys").
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class DiscoverApi {
	private static final String[] KINDS = { "acinecism", "threadarticle", "threadgallery", "movielines", "threadvideo",
			"threadmusic", "movieclip" };
	private static final long DAY = 24 * 3600;
	private static final int VISITS_PAGE = 20;

	static void register(final Backend b) {
		final Store s = b.store;

		/* the category lists (also one movie's posts of a kind, by movietid) */
		for (final String kind : KINDS) {
			b.route("forum.php?mod=" + kind, r -> {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject t : b.rows.threads(kind)) {
					if (!r.has("movietid") || r.get("movietid").equals(t.optString("movietid"))) {
						list.add(b.rows.post(t, r));
					}
				}
				return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
			});
			b.route("forum.php?mod=" + kind + "ranking", r -> {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject t : ranked(s, b.rows.threads(kind), "likes", "tid", since(r))) {
					list.add(b.rows.post(t, r));
				}
				return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
			});
		}
		b.route("forum.php?mod=collection&op=recommendranking", r -> {
			List<JSONObject> collections = new ArrayList<JSONObject>(s.where("collections", "recommend", "1"));
			Rows.newestFirst(collections);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : ranked(s, collections, "collectionfollows", "ctid", since(r))) {
				list.add(b.rows.collection(c));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* the 24-hour cinema */
		b.route("forum.php?mod=listhours24cinema&ac=getone", r -> {
			JSONObject h = s.table("hours24cinema").get(0);
			JSONObject t = b.rows.thread(h.getString("tid"));
			JSONObject movie = b.rows.movie(t, r);
			JSONObject md = movie.getJSONObject("moviedata");
			md.put("itemruntime", md.optString("itemruntime").replaceAll("[^0-9]", ""));
			JSONArray stills = new JSONArray();
			for (int i = 0; i < h.getJSONArray("stills").length(); i++) {
				stills.put(Backend.obj("image", h.getJSONArray("stills").getString(i)));
			}
			String tid = t.getString("tid");
			JSONArray details = new JSONArray().put(Backend.obj("message", t.optString("message"), "pid", "0", "tid", tid, "fid", "2"));
			for (JSONObject p : s.where("posts", "tid", tid)) {
				details.put(b.rows.commentCounts(Backend.obj("message", p.optString("message"), "author", b.rows.author(p.optString("authorid")),
						"dateline", p.optString("dateline"), "authorid", p.optString("authorid"), "pid", p.optString("pid"),
						"tid", tid, "fid", "2"), p.optString("pid"), r));
			}
			JSONArray related = new JSONArray();
			for (JSONObject p : b.rows.threads(KINDS)) {
				if (tid.equals(p.optString("movietid"))) {
					related.put(Backend.obj("type", p.getString("kind"), "itemdata", b.rows.post(p, r)));
				}
			}
			boolean collected = false;
			for (JSONObject c : s.where("collections", "uid", b.uid(r))) {
				collected |= !s.where("collectionthreads", "ctid", c.optString("ctid"), "tid", tid).isEmpty();
			}
			return Backend.data("tid", tid, "fid", "2", "formhash", b.formhash(r), "nextpage", "0",
					"replies", movie.get("replies"), "liketimes", movie.get("liketimes"), "collections", movie.get("collections"),
					"iscollected", collected ? "1" : "0", "isliked", movie.get("isliked"), "moviedata", md,
					"hours24cinemavideourl", b.url() + h.getString("videourl"), "hours24cinemaposterurl", h.getString("posterurl"),
					"moviepicslist", stills, "details", details,
					"movieallcontentscount", String.valueOf(related.length()), "movieallcontentslist", related);
		});

		/* search: the type and country grids, then movies by title */
		b.route("search.php?mod=forum", r -> Backend.data("formhash", b.formhash(r),
				"movietags", names(s.table("movietags")), "movietagcountrys", names(s.table("movietagcountrys"))));
		b.route("search.php?mod=forum&searchsubmit=true", r -> {
			String word = r.get("srchtxt").trim().toLowerCase();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : b.rows.threads("movie")) {
				String original = t.getJSONObject("moviedata").optString("original_title").toLowerCase();
				if (!word.isEmpty() && (t.optString("subject").toLowerCase().contains(word) || original.contains(word))) {
					list.add(b.rows.movie(t, r));
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});
		b.route("forum.php?mod=threadbytag", r -> {
			JSONObject country = s.find("movietagcountrys", "id", r.get("id"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : b.rows.threads("movie")) {
				if (country == null ? contains(t.optJSONArray("tags"), r.get("id"))
						: country.optString("country").equals(t.optString("country"))) {
					list.add(b.rows.movie(t, r));
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* the film library's types: all of them until the user chooses */
		b.route("forum.php?mod=setmovietagidscp", r -> {
			List<String> mine = chosen(s, b.uid(r));
			JSONArray tags = new JSONArray();
			for (JSONObject tag : s.table("movietags")) {
				String id = tag.getString("id");
				tags.put(Backend.obj("id", id, "name", tag.optString("name"), "ismy", mine == null || mine.contains(id) ? "1" : "0"));
			}
			return Backend.data("formhash", b.formhash(r), "movietags", tags);
		});
		b.route("forum.php?mod=setmovietagidscp&setmovietagidsubmit=1", r -> {
			if (b.uid(r).isEmpty()) {
				return Backend.data("result", "-1");
			}
			s.remove("movietagsel", "uid", b.uid(r));
			s.insert("movietagsel", null, Backend.obj("uid", b.uid(r), "tagids", r.get("movietagidsstr")));
			return Backend.data("result", "1");
		});

		/*
		 * the film library: newest first, the movies of the chosen types not yet seen (all of them
		 * again once every one has been seen); page 1 fixes the order that later pages follow
		 */
		final Map<String, List<JSONObject>> feeds = new HashMap<String, List<JSONObject>>();
		b.route("forum.php?mod=allthreadtovisit", r -> {
			String who = b.who(r);
			List<JSONObject> feed = feeds.get(who);
			if (feed == null || r.getInt("page", 1) == 1) {
				List<String> mine = chosen(s, b.uid(r));
				List<JSONObject> types = new ArrayList<JSONObject>();
				feed = new ArrayList<JSONObject>();
				for (JSONObject t : b.rows.threads("movie")) {
					boolean wanted = mine == null;
					for (String tag : mine == null ? new ArrayList<String>() : mine) {
						wanted |= contains(t.optJSONArray("tags"), tag);
					}
					if (wanted) {
						types.add(t);
						if (s.where("visits", "who", who, "tid", t.getString("tid")).isEmpty()) {
							feed.add(t);
						}
					}
				}
				feeds.put(who, feed.isEmpty() ? types : feed);
				feed = feeds.get(who);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : feed) {
				list.add(b.rows.movie(t, r));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* a card seen, by the user or by the guest's device */
		Handler visit = r -> {
			if (b.rows.thread(r.get("tid")) == null) {
				return Backend.data("result", "-1");
			}
			s.remove("visits", "who", b.who(r), "tid", r.get("tid"));
			s.insert("visits", "vid", Backend.obj("tid", r.get("tid"), "idtype", r.get("idtype"), "who", b.who(r),
					"dateline", Store.now()));
			return Backend.data("result", "1");
		};
		b.route("forum.php?mod=threadvisitcp&op=visit", visit);
		b.route("forum.php?mod=threadvisitcp_deviceid&op=visit", visit);

		/*
		 * the user's seen cards, last seen first, 20 at a time: after the one whose "lastdateline"
		 * is given, or by page when it is empty
		 */
		b.route("home.php?mod=space&do=threadvisit", r -> {
			List<JSONObject> seen = new ArrayList<JSONObject>();
			for (JSONObject v : s.where("visits", "who", "u:" + b.uid(r))) {
				JSONObject t = b.rows.thread(v.optString("tid"));
				if (t != null && t.optString("kind").equals("movie")) {
					seen.add(0, v);
				}
			}
			String last = r.get("lastdateline");
			int from = last.isEmpty() ? (Math.max(1, r.getInt("page", 1)) - 1) * VISITS_PAGE : 0;
			while (!last.isEmpty() && !last.equals("0") && from < seen.size()
					&& seen.get(from).getLong("vid") >= Long.parseLong(last)) {
				from++;
			}
			JSONArray list = new JSONArray();
			String lastdateline = last;
			for (int i = from; i < seen.size() && i < from + VISITS_PAGE; i++) {
				JSONObject v = seen.get(i);
				list.put(Backend.obj("idtype", "movie", "contentdata", b.rows.movie(b.rows.thread(v.getString("tid")), r)));
				lastdateline = v.getString("vid");
			}
			return Backend.data("formhash", b.formhash(r), "lastdateline", lastdateline, "list", list,
					"nextpage", from + VISITS_PAGE < seen.size() ? "1" : "0");
		});
	}

	/* the start of the ranking's time: a week or a month ago, or 0 for all time */
	private static long since(Req r) {
		long now = Long.parseLong(Store.now());
		return r.get("rtype").equals("week") ? now - 7 * DAY : r.get("rtype").equals("month") ? now - 30 * DAY : 0;
	}

	/* the rows (newest first) sorted by how many marks of the table they got since then, most first */
	private static List<JSONObject> ranked(Store s, List<JSONObject> rows, String table, String idKey, long since) {
		final Map<JSONObject, Integer> counts = new HashMap<JSONObject, Integer>();
		for (JSONObject row : rows) {
			int n = 0;
			for (JSONObject mark : s.where(table, idKey, row.optString(idKey))) {
				n += mark.optLong("dateline", 0) >= since ? 1 : 0;
			}
			counts.put(row, n);
		}
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.sort(sorted, (a, c) -> counts.get(c) - counts.get(a));
		return sorted;
	}

	private static JSONArray names(List<JSONObject> rows) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject row : rows) {
			list.put(Backend.obj("id", row.getString("id"), "name", row.getString("name")));
		}
		return list;
	}

	private static boolean contains(JSONArray values, String value) throws Exception {
		for (int i = 0; values != null && i < values.length(); i++) {
			if (values.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/* the user's chosen type ids, or null when the user (or a guest) has chosen none */
	private static List<String> chosen(Store s, String uid) {
		JSONObject row = uid.isEmpty() ? null : s.find("movietagsel", "uid", uid);
		return row == null ? null : Arrays.asList(row.optString("tagids").split(","));
	}
}
