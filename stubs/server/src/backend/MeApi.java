/*
 * Backend stand-in (stubs/server): Me: notices, account and settings. Registration by phone with
 * an SMS code (the SMS gateway's stand-in prints the code to the server's output), the forgotten
 * password, the avatar upload, the profile, the user's want-to-see, seen, liked and skipped lists,
 * deleting a notice, the city, and feedback.
 *
 * Tables of its own: smscodes (phone, code, purpose "register" | "lostpasswd", dateline), shields
 * (tid, who: the movies a user skipped), feedback (id, uid, deviceid, message, version, dateline).
 *
 * Notices (id, uid: whose, type, new, authorid: who acted, dateline, and the keys that the notices
 * list reads for the type) are seeded, or made by the other areas through notify() when one user
 * acts on what is another's.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

class MeApi {
	/* an SMS code is good for ten minutes */
	private static final long CODE_SECONDS = 600;
	private static final Random RANDOM = new Random();

	static void register(final Backend b) {
		final Store s = b.store;

		/* registration: the code for a new phone, then the account */
		b.route("misc.php?mod=mobileverify&op=v2", r -> {
			String phone = r.get("mobilenumber");
			if (!phone.matches("1\\d{10}")) {
				return Backend.data("result", "-2");
			}
			if (s.find("users", "phone", phone) != null) {
				return Backend.data("result", "-1");
			}
			return Backend.data("result", "1", "smscode", sendCode(s, phone, "register"));
		});
		b.route("member.php?mod=register&regandlgn=regandlgn", r -> {
			String name = r.get("username"), phone = r.get("phone");
			if (name.trim().isEmpty() || s.find("users", "username", name) != null || s.find("users", "phone", phone) != null) {
				return Backend.data("success", "0", "uid", "-3");
			}
			if (s.where("smscodes", "phone", phone, "purpose", "register").isEmpty() || r.get("password").length() < 6
					|| !r.get("password").equals(r.get("password2"))) {
				return Backend.data("success", "0", "uid", "0");
			}
			s.remove("smscodes", "phone", phone);
			JSONObject u = s.insert("users", "uid", Backend.obj("username", name, "password", r.get("password"),
					"phone", phone, "gender", "0", "bio", "", "birth", "", "city", "", "cityid", "", "avatar", ""));
			return b.login(u.getString("uid"), Backend.data("success", "1",
					"userinfo", Backend.obj("uid", u.getString("uid"), "username", name)));
		});

		/* the forgotten password: a code for the account's phone, then phone + code + new password */
		b.route("member.php?mod=lostpasswd", r -> Backend.data("formhash", b.formhash(r)));
		b.route("misc.php?mod=mobileverify&op=lostpasswd", r -> {
			String phone = r.get("mobilenumber");
			if (!phone.matches("1\\d{10}")) {
				return Backend.data("result", "-2");
			}
			if (s.find("users", "phone", phone) == null) {
				return Backend.data("result", "-1");
			}
			sendCode(s, phone, "lostpasswd");
			return Backend.data("result", "1");
		});
		b.route("member.php?mod=lostpasswd&op=mobile&lostpwsubmit=yes", r -> {
			String phone = r.get("mobilenumber");
			JSONObject u = s.find("users", "phone", phone);
			if (u == null) {
				return Backend.data("result", "-2");
			}
			List<JSONObject> sent = s.where("smscodes", "phone", phone, "purpose", "lostpasswd");
			JSONObject code = sent.isEmpty() ? null : sent.get(0);
			if (code == null || !code.getString("code").equals(r.get("smscode"))
					|| Long.parseLong(Store.now()) - code.getLong("dateline") > CODE_SECONDS) {
				return Backend.data("result", "-1");
			}
			if (r.get("password").length() < 6) {
				return Backend.data("result", "-3");
			}
			s.remove("smscodes", "phone", phone);
			u.put("password", r.get("password"));
			return Backend.data("result", "1", "username", u.getString("username"));
		});

		/* the avatar: the raw picture of the logged-in user; uc_server/avatar.php serves it */
		b.route("forum.php?mod=uploadphoto_android", r -> {
			JSONObject u = b.user(b.uid(r));
			if (u == null || !r.get("formhash").equals(b.formhash(r)) || r.body.length == 0) {
				return new Reply(403, "text/plain", "not allowed".getBytes("UTF-8"));
			}
			u.put("avatar", b.saveUpload(r.body, "jpg"));
			return Backend.data("result", "1");
		});

		/* my profile for editing (E24), and its saving */
		b.route("home.php?mod=spacecp", r -> {
			JSONObject u = b.user(b.uid(r));
			if (u == null) {
				u = new JSONObject();
			}
			String[] birth = (u.optString("birth") + "--").split("-", -1);
			return Backend.data("formhash", b.formhash(r), "gender", u.optString("gender", "0"),
					"yuncounid", "1", "yuncountry", "中国", "yunprovid", u.optString("cityid"),
					"yunprovince", u.optString("city"), "birthyear", birth[0], "birthmonth", unpad(birth[1]),
					"birthday", unpad(birth[2]), "bio", u.optString("bio"));
		});
		b.route("home.php?mod=spacecp&ac=profile&op=base", r -> {
			JSONObject u = b.user(b.uid(r));
			if (u == null) {
				return Backend.data("result", "-1");
			}
			String g = r.get("gender");
			u.put("gender", g.equals("1") || g.equals("2") ? g : "0");
			setCity(s, u, r.get("yunprovid"));
			u.put("birth", r.get("birthyear").isEmpty() ? ""
					: r.get("birthyear") + "-" + r.get("birthmonth") + "-" + r.get("birthday"));
			u.put("bio", r.get("bio"));
			return Backend.data("result", "1");
		});
		/* the city a user is in (sent after logging in) */
		b.route("home.php?mod=spacecp&ac=updatemember", r -> {
			JSONObject u = b.user(b.uid(r));
			if (u != null) {
				setCity(s, u, r.get("cityid"));
			}
			return Backend.data("result", u == null ? "-1" : "1");
		});
		b.route("misc.php?mod=pushdevicetoken", r -> Backend.data("result", "1"));

		/* want to see: the movies a user likes (a guest's by device id); "1" = more pages */
		b.route("home.php?mod=space&do=threadlike", r -> movies(b, r, liked(b, "u:" + owner(b, r), true), null));
		b.route("forum.php?mod=threadlikelist_deviceid", r -> movies(b, r, liked(b, "d:" + r.get("deviceid"), true), null));
		/* seen: the movies a user scored, with the score and its words */
		b.route("home.php?mod=space&do=threadreply", r -> {
			List<JSONObject> scores = s.where("scores", "who", "u:" + owner(b, r));
			Rows.newestFirst(scores);
			return movies(b, r, scores, "score");
		});
		/* the posts a user liked, as the feeds show them */
		b.route("home.php?mod=space&do=threadlikemedia", r -> {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject like : liked(b, "u:" + owner(b, r), false)) {
				JSONObject t = b.rows.thread(like.getString("tid"));
				items.add(Backend.obj("type", t.getString("kind"), "itemdata", b.rows.post(t, r)));
			}
			return more(Backend.page(items, r, "formhash", b.formhash(r)));
		});

		/* skipped movies: taking back a want-to-see skips the movie; liking it again restores it */
		b.route("forum.php?mod=threadlikecp&op=shield", r -> {
			String tid = r.get("tid");
			if (b.rows.thread(tid) == null) {
				return Backend.data("result", "-1");
			}
			s.remove("likes", "tid", tid, "who", b.who(r));
			s.remove("shields", "tid", tid, "who", b.who(r));
			s.insert("shields", null, Backend.obj("tid", tid, "who", b.who(r), "dateline", Store.now()));
			return Backend.data("result", "1", "liketimes", String.valueOf(b.rows.liketimes(tid)));
		});
		b.route("home.php?mod=space&do=threadshield", r -> {
			List<JSONObject> skipped = new ArrayList<JSONObject>();
			for (JSONObject sh : s.where("shields", "who", b.who(r))) {
				if (!b.rows.liked(sh.getString("tid"), r)) {
					skipped.add(sh);
				}
			}
			Rows.newestFirst(skipped);
			return movies(b, r, skipped, null);
		});
		b.route("forum.php?mod=threadlikecp&op=shielddelete", r -> {
			s.remove("shields", "who", b.who(r));
			return Backend.data("result", "1");
		});

		/* deleting one of my notices */
		b.route("home.php?mod=spacecp&ac=notice&op=delete", r -> Backend.data("result",
				s.remove("notices", "id", r.get("noticeid"), "uid", b.uid(r)) > 0 ? "1" : "0"));

		/* feedback from the settings */
		b.route("forum.php?mod=feedback", r -> {
			if (r.get("message").trim().isEmpty()) {
				return Backend.data("result", "0");
			}
			s.insert("feedback", "id", Backend.obj("uid", b.uid(r), "deviceid", r.get("deviceid"),
					"message", r.get("message"), "version", r.get("version"), "dateline", Store.now()));
			return Backend.data("result", "1");
		});
	}

	/* a new code for the phone, kept in smscodes and "sent" by printing it */
	private static String sendCode(Store s, String phone, String purpose) throws Exception {
		String code = String.valueOf(1000 + RANDOM.nextInt(9000));
		s.remove("smscodes", "phone", phone, "purpose", purpose);
		s.insert("smscodes", null, Backend.obj("phone", phone, "code", code, "purpose", purpose, "dateline", Store.now()));
		System.out.println("SMS code for " + phone + ": " + code);
		return code;
	}

	private static void setCity(Store s, JSONObject u, String cityid) throws Exception {
		JSONObject city = s.find("cities", "id", cityid);
		if (city != null) {
			u.put("cityid", cityid);
			u.put("city", city.getString("name"));
		}
	}

	private static String unpad(String n) {
		return n.startsWith("0") ? n.substring(1) : n;
	}

	/* the user a list is of: the uid asked for, else the one logged in */
	private static String owner(Backend b, Req r) {
		return r.has("uid") ? r.get("uid") : b.uid(r);
	}

	/* the likes of who, newest first: of movies, or of the other posts */
	static List<JSONObject> liked(Backend b, String who, boolean movies) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject like : b.store.where("likes", "who", who)) {
			JSONObject t = b.rows.thread(like.optString("tid"));
			if (t != null && t.optString("kind").equals("movie") == movies) {
				found.add(like);
			}
		}
		Rows.newestFirst(found);
		return found;
	}

	/* a page of the movies that the rows (with a tid) name; a score row adds its words and score */
	private static JSONObject movies(Backend b, Req r, List<JSONObject> marks, String score) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : marks) {
			JSONObject t = b.rows.thread(m.getString("tid"));
			if (t == null || !t.optString("kind").equals("movie")) {
				continue;
			}
			JSONObject row = b.rows.movie(t, r);
			if (score != null) {
				row.put("replycontent", m.optString("message"));
				row.put("movierating", m.optString("score"));
			}
			list.add(row);
		}
		return more(Backend.page(list, r, "formhash", b.formhash(r)));
	}

	/* the name that a notice gives a thread's kind */
	private static final String[][] KIND_NAMES = { { "movie", "电影" }, { "channelpost", "沙龙" },
			{ "threadarticle", "杂粮" }, { "acinecism", "影评" }, { "threadgallery", "画报" }, { "movielines", "经典台词" },
			{ "threadmusic", "电影原声" }, { "threadvideo", "短片" }, { "movieclip", "短片" } };

	/**
	 * Tells a user that another acted on what is his: an unread notice of the type that the notices
	 * list shows for the action, with its keys. Nothing when he acted himself, or a guest did.
	 */
	static void notify(Backend b, String uid, String type, String actor, JSONObject keys) throws Exception {
		if (uid.isEmpty() || actor.isEmpty() || uid.equals(actor)) {
			return;
		}
		b.store.insert("notices", "id", keys.put("uid", uid).put("type", type).put("new", "1").put("authorid", actor)
				.put("dateline", Store.now()));
	}

	/* the keys of a notice about a thread: it, its kind, and for a salon post (special "10") its salon */
	static JSONObject about(Backend b, JSONObject t) throws Exception {
		JSONObject salon = b.store.find("channels", "ctid", t.optString("channelid"));
		String name = "";
		for (String[] k : KIND_NAMES) {
			name = k[0].equals(t.optString("kind")) ? k[1] : name;
		}
		return Backend.obj("tid", t.getString("tid"), "subject", t.optString("subject"),
				"special", salon == null ? t.optString("special", "0") : "10", "specialname", name,
				"channelid", salon == null ? "" : salon.getString("ctid"), "channelname", salon == null ? "" : salon.optString("name"));
	}

	/* the grids read nextpage "1" as "there is more" */
	private static JSONObject more(JSONObject page) throws Exception {
		page.put("nextpage", page.getString("nextpage").equals("0") ? "0" : "1");
		return new JSONObject().put("data", page);
	}
}
