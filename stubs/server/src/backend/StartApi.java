/*
 * Backend stand-in (stubs/server): what the home screen and its five tabs ask when they open,
 * refresh and load more (version, notice count, city, the home feed, salons, the four movie feeds
 * of tab C, notices, my page), with logging in and liking, which every area uses.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class StartApi {
	private static final String[] FEED_KINDS = { "threadarticle", "acinecism", "threadgallery", "movielines",
			"threadmusic", "threadvideo", "movieclip" };

	static void register(final Backend b) {
		final Store s = b.store;

		b.route("api/appversion/android.php", r -> Backend.data("version", setting(s, "appversion"),
				"formhash", b.formhash(r)));

		b.route("api/appxq/myprompt.php", r -> Backend.data("countnewnotice",
				String.valueOf(s.where("notices", "uid", b.uid(r), "new", "1").size())));

		b.route("community.php?mod=search&op=searchcity", r -> {
			JSONObject city = s.find("cities", "name", r.get("searchkey"));
			return Backend.data("cityinfo", city == null ? new JSONObject() : city);
		});

		b.route("uc_server/avatar.php", r -> {
			JSONObject u = b.user(r.get("uid"));
			String path = u == null || u.optString("avatar").isEmpty() ? "static/image/noavatar.png" : u.getString("avatar");
			return new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", b.file(path));
		});

		/* the home feed: posts of every kind, movie lists and salons, newest first, with banners */
		b.route("forum.php?mod=movieexplorer", r -> {
			String pdateline = r.get("pdateline");
			if (r.getInt("page", 1) == 1 || pdateline.isEmpty()) {
				pdateline = Store.now();
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject t : b.rows.threads(FEED_KINDS)) {
				if (t.optLong("dateline") <= Long.parseLong(pdateline)) {
					items.add(Backend.obj("type", t.getString("kind"), "itemdata", b.rows.post(t, r), "dateline", t.optString("dateline")));
				}
			}
			for (JSONObject c : s.where("collections", "recommend", "1")) {
				items.add(Backend.obj("type", "collection", "itemdata", b.rows.collection(c), "dateline", c.optString("dateline")));
			}
			for (JSONObject c : s.where("channels", "recommend", "1")) {
				items.add(Backend.obj("type", "channel", "itemdata", b.rows.channel(c), "dateline", c.optString("dateline")));
			}
			Rows.newestFirst(items);
			JSONObject d = Backend.page(items, r, "formhash", b.formhash(r), "pdateline", pdateline,
					"explorerbannerlist", new JSONArray(s.table("banners")));
			return new JSONObject().put("data", d);
		});

		/* tab B: the salons */
		b.route("forum.php?mod=collection&op=channel", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : s.table("channels")) {
				list.add(b.rows.channel(c));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* tab C: in cinemas (type 1) and coming soon (type 2); free and worth watching */
		b.route("forum.php?mod=movie", r -> movies(b, r, "showing", r.get("type")));
		b.route("forum.php?mod=moviespecialtopic", r -> movies(b, r, "topic", r.get("type")));

		/* tab D: my notices; reading them marks them read */
		b.route("home.php?mod=space&do=notice", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			List<JSONObject> mine = s.where("notices", "uid", b.uid(r));
			Rows.newestFirst(mine);
			for (JSONObject n : mine) {
				list.add(notice(b, n));
			}
			JSONObject d = Backend.page(list, r, "formhash", b.formhash(r));
			for (JSONObject n : mine) {
				n.put("new", "0");
			}
			return new JSONObject().put("data", d);
		});

		/* tab E: my page */
		b.route("home.php?mod=space&do=profile", r -> {
			String uid = r.has("uid") ? r.get("uid") : b.uid(r);
			JSONObject u = b.user(uid);
			if (u == null) {
				return Backend.data("formhash", b.formhash(r), "uid", "");
			}
			return Backend.data("formhash", b.formhash(r), "uid", uid, "username", u.optString("username"),
					"self", uid.equals(b.uid(r)) ? "1" : "0", "iscontenteditor", "0",
					"countthreadlike", String.valueOf(MeApi.liked(b, "u:" + uid, true).size()),
					"countreply", String.valueOf(s.where("scores", "who", "u:" + uid).size()),
					"countchannelfollow", String.valueOf(s.where("channelfollows", "uid", uid).size()),
					"countchannelattend", String.valueOf(s.where("threads", "authorid", uid, "kind", "channelpost").size()),
					"countcollectionfollow", String.valueOf(s.where("collectionfollows", "uid", uid).size()),
					"countcollectioncreate", String.valueOf(s.where("collections", "uid", uid).size()),
					"countcontestlike", String.valueOf(MeApi.liked(b, "u:" + uid, false).size()),
					"profile", Backend.obj("bio", Backend.obj("value", u.optString("bio")),
							"gender", Backend.obj("value", gender(u.optString("gender"))),
							"yunplace", Backend.obj("value", u.optString("city")),
							"birth", Backend.obj("value", u.optString("birth"))));
		});

		/* the movie lists a user made */
		b.route("home.php?mod=space&do=collection", r -> {
			String uid = r.has("uid") ? r.get("uid") : b.uid(r);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : s.where("collections", "uid", uid)) {
				JSONObject row = b.rows.collection(c);
				row.put("updatenum", String.valueOf(ListsApi.updated(b, uid, c.getString("ctid"))));
				row.put("follownum", String.valueOf(s.where("collectionfollows", "ctid", c.getString("ctid")).size()));
				list.add(row);
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r),
					"follownum", String.valueOf(s.where("collectionfollows", "uid", uid).size()),
					"createnum", String.valueOf(list.size()), "collectupdatenum", String.valueOf(ListsApi.updated(b, uid, null))));
		});

		/* a form hash before making a movie list */
		b.route("forum.php?mod=collection&action=edit&op=create", r -> Backend.data("formhash", b.formhash(r)));

		/* logging in */
		b.route("member.php?mod=register", r -> Backend.data("formhash", b.formhash(r), "referer", "",
				"loginhash", b.formhash(r), "regsubmit", "yes", "username", "username", "password", "password",
				"password2", "password2", "email", "email", "phone", "phone"));
		b.route("member.php?mod=logging&action=login", r -> {
			JSONObject u = s.find("users", "username", r.get("username"));
			if (u == null) {
				u = s.find("users", "phone", r.get("username"));
			}
			if (u == null || !u.optString("password").equals(r.get("password"))) {
				return Backend.data("success", "0", "message", "用户名或密码错误");
			}
			String uid = u.getString("uid");
			return b.login(uid, Backend.data("success", "1", "uid", uid, "username", u.optString("username"),
					"phone", u.optString("phone"),
					"countlikedata", String.valueOf(s.where("likes", "who", "d:" + r.get("deviceid")).size()),
					"countvisitdata", String.valueOf(s.where("visits", "who", "d:" + r.get("deviceid")).size())));
		});

		/* want to see, or like a post: logged in, or as a guest by device id */
		Handler like = r -> {
			String tid = r.get("tid");
			String op = r.get("op");
			JSONObject t = b.rows.thread(tid);
			if (t == null) {
				return Backend.data("result", "-1");
			}
			boolean had = s.remove("likes", "tid", tid, "who", b.who(r)) > 0;
			if (op.equals("like")) {
				s.insert("likes", null, Backend.obj("tid", tid, "who", b.who(r), "dateline", Store.now()));
				if (!had && t.optString("kind").equals("channelpost")) {
					MeApi.notify(b, t.optString("authorid"), "threadlike", b.uid(r), MeApi.about(b, t));
				}
			}
			return Backend.data("result", "1", "liketimes", String.valueOf(b.rows.liketimes(tid)));
		};
		b.route("forum.php?mod=threadlikecp", like);
		b.route("forum.php?mod=threadlikecp_deviceid", like);
	}

	static String setting(Store s, String key) {
		JSONObject row = s.find("settings", "key", key);
		return row == null ? "" : row.optString("value");
	}

	private static String gender(String code) {
		return code.equals("1") ? "男" : code.equals("2") ? "女" : "保密";
	}

	/* the movies whose list field (showing or topic) holds the value */
	private static JSONObject movies(Backend b, Req r, String field, String value) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : b.rows.threads("movie")) {
			JSONArray in = t.optJSONArray(field);
			for (int i = 0; in != null && i < in.length(); i++) {
				if (in.getString(i).equals(value)) {
					list.add(b.rows.movie(t, r));
				}
			}
		}
		return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
	}

	/* a notice with every key the notices list reads; datelineapp is the time as the app shows it */
	static JSONObject notice(Backend b, JSONObject n) throws Exception {
		JSONObject row = Backend.obj("author", b.rows.author(n.optString("authorid")), "datelineapp",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(n.optLong("dateline") * 1000)));
		String[] keys = { "id", "type", "new", "authorid", "tid", "subject", "reason", "pid", "channelid", "channelname",
				"pcmtfirst", "special", "specialname", "ctid", "collectionname", "cid", "cmtpage", "cmtpostion" };
		for (String k : keys) {
			row.put(k, n.optString(k));
		}
		return row;
	}
}
