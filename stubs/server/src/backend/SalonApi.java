/*
 * Backend stand-in (stubs/server): Salons: browse, follow, post and discuss.
 *
 * A salon is a row of "channels"; its followers are "channelfollows" (ctid, uid). A salon post is a
 * thread of kind "channelpost" whose "channelid" is the salon's ctid, in the salon forum (fid 45);
 * its comments are "posts" (pid, tid, authorid, message, dateline, and rpid, ruid, rusername when
 * they answer another comment). A picture goes up as raw bytes (misc.php?mod=uploadandroid, kept
 * as an upload), is registered as an "attachments" row (misc.php?mod=swfupload) and is named by
 * its aid in the new post. Reports are kept in "reports".
 *
 * Some of these addresses are shared with movie lists (collection view and follow), with the other
 * posts' comment screens (viewthread, deleting a reply) and with the other uploads: a handler here
 * answers null for what is not a salon's.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class SalonApi {
	/** The salon forum. */
	static final String FID = "45";

	static void register(final Backend b) {
		final Store s = b.store;

		/* a salon with one page of its posts, the latest or the most liked first */
		b.route("forum.php?mod=collection&action=view", r -> {
			JSONObject c = s.find("channels", "ctid", r.get("ctid"));
			if (c == null) {
				return null;
			}
			String ctid = c.getString("ctid");
			List<JSONObject> threads = s.where("threads", "kind", "channelpost", "channelid", ctid);
			Rows.newestFirst(threads);
			if (r.get("orderby").equals("hot")) {
				Collections.sort(threads, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject x, JSONObject y) {
						int byLikes = Integer.compare(b.rows.liketimes(y.optString("tid")), b.rows.liketimes(x.optString("tid")));
						return byLikes != 0 ? byLikes
								: Integer.compare(b.rows.replies(y.optString("tid")), b.rows.replies(x.optString("tid")));
					}
				});
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : threads) {
				list.add(post(b, t, r));
			}
			JSONObject d = Backend.page(list, r, "formhash", b.formhash(r));
			JSONObject row = b.rows.channel(c);
			for (String k : new String[] { "name", "icon", "threadnum", "desc", "founderuid", "founderusername" }) {
				d.put(k, row.getString(k));
			}
			d.put("isfollowed", followed(s, ctid, b.uid(r)) ? "1" : "0");
			d.put("ismycreated", c.optString("founderuid").equals(b.uid(r)) ? "1" : "0");
			d.put("createtime", when(c.optString("dateline")));
			// this screen takes "1" for "there is more"
			d.put("nextpage", d.getString("nextpage").equals("0") ? "0" : "1");
			return new JSONObject().put("data", d);
		});

		/* follow or unfollow a salon (a movie list's follow, at the same address, is ListsApi's) */
		b.route("forum.php?mod=collection&action=follow", r -> {
			String uid = b.uid(r);
			String ctid = r.get("ctid");
			if (uid.isEmpty() || s.find("channels", "ctid", ctid) == null) {
				return Backend.data("result", "-1");
			}
			s.remove("channelfollows", "ctid", ctid, "uid", uid);
			if (r.get("op").equals("follow")) {
				s.insert("channelfollows", null, Backend.obj("ctid", ctid, "uid", uid, "dateline", Store.now()));
			}
			return Backend.data("result", "1");
		});

		/* the salons a user took part in (posted in) or follows */
		b.route("home.php?mod=space&do=channel", r -> {
			String uid = r.has("uid") && !r.get("uid").isEmpty() ? r.get("uid") : b.uid(r);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : s.table("channels")) {
				String ctid = c.getString("ctid");
				boolean in = r.get("type").equals("follow") ? followed(s, ctid, uid)
						: !s.where("threads", "kind", "channelpost", "channelid", ctid, "authorid", uid).isEmpty();
				if (in) {
					list.add(b.rows.channel(c));
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* a post with its comments: the post itself is the first of page 1 */
		b.route("forum.php?mod=viewthread", r -> {
			JSONObject t = b.rows.thread(r.get("tid"));
			if (t == null) {
				return null;
			}
			String tid = t.getString("tid");
			List<JSONObject> details = new ArrayList<JSONObject>();
			JSONArray attachments = new JSONArray();
			if (!t.optString("image").isEmpty()) {
				attachments.put(Backend.obj("url", t.getString("image"), "width", t.optString("width"),
						"height", t.optString("height")));
			}
			details.add(comment(b, Backend.obj("pid", "0", "tid", tid, "authorid", t.optString("authorid"),
					"message", t.optString("message"), "dateline", t.optString("dateline")), r).put("attachments", attachments));
			for (JSONObject p : s.where("posts", "tid", tid)) {
				details.add(comment(b, p, r).put("attachments", new JSONArray()));
			}
			JSONArray likers = new JSONArray(b.rows.likers(tid));
			JSONObject page = Backend.page(details, r);
			return Backend.data("nextpage", page.getString("nextpage"), "formhash", b.formhash(r), "fid", FID,
					"liketimes", String.valueOf(b.rows.liketimes(tid)), "replies", String.valueOf(b.rows.replies(tid)),
					"isliked", b.rows.liked(tid, r) ? "1" : "0", "authorid", t.optString("authorid"),
					"author", b.rows.author(t.optString("authorid")), "dateline", when(t.optString("dateline")),
					"subject", t.optString("subject"), "threadlikers", likers, "details", page.getJSONArray("list"));
		});

		/* the reply form of a post (pid "0": the salon post itself), then the reply */
		b.route("forum.php?mod=post&action=reply&fid=" + FID, r -> {
			JSONObject p = s.find("posts", "pid", r.get("reppost"));
			String author = p == null ? "" : b.rows.author(p.optString("authorid"));
			String quoted = p == null ? "" : p.optString("message");
			return Backend.data("formhash", b.formhash(r), "posttime", Store.now(), "noticeauthor", author,
					"noticetrimstr", quoted, "noticeauthormsg", quoted, "reppid", r.get("reppost"), "reppost", r.get("reppost"));
		});
		b.route("forum.php?mod=post&action=reply&fid=" + FID + "&replysubmit=yes", r -> {
			String uid = b.uid(r);
			String message = r.get("message").trim();
			JSONObject t = b.rows.thread(r.get("tid"));
			if (uid.isEmpty() || !r.get("formhash").equals(b.formhash(r)) || t == null || message.isEmpty()) {
				return Backend.data("success", "0");
			}
			String rpid = r.has("rpid") ? r.get("rpid") : r.get("reppid");
			JSONObject to = s.find("posts", "pid", rpid);
			JSONObject p = Backend.obj("tid", r.get("tid"), "authorid", uid, "message", message, "dateline", Store.now());
			if (to != null) {
				p.put("rpid", rpid).put("ruid", to.optString("authorid")).put("rusername", b.rows.author(to.optString("authorid")));
			}
			s.insert("posts", "pid", p);
			// a reply to the post tells its author (the notices list words this for salon posts
			// alone), one to a comment the comment's
			if (to != null || t.optString("kind").equals("channelpost")) {
				MeApi.notify(b, to == null ? t.optString("authorid") : to.optString("authorid"),
						to == null ? "threadreply" : "threadpostreply", uid, MeApi.about(b, t).put("pid", p.getString("pid")));
			}
			return Backend.data("success", "1", "pid", p.getString("pid"));
		});

		/* deleting my reply */
		b.route("forum.php?mod=post&action=edit&editsubmit=1", r -> {
			JSONObject p = s.find("posts", "pid", r.get("pid"));
			if (p == null || !r.get("delete").equals("1") || !p.optString("authorid").equals(b.uid(r))
					|| !r.get("formhash").equals(b.formhash(r))) {
				return new JSONObject().put("success", "0");
			}
			s.remove("posts", "pid", p.getString("pid"));
			return new JSONObject().put("success", "1");
		});

		/* deleting my salon post, with its comments and likes */
		b.route("forum.php?mod=threaddeletecp", r -> {
			JSONObject t = b.rows.thread(r.get("tid"));
			if (t == null || !t.optString("authorid").equals(b.uid(r)) || !r.get("formhash").equals(b.formhash(r))) {
				return Backend.data("result", "-1");
			}
			s.remove("threads", "tid", t.getString("tid"));
			s.remove("posts", "tid", t.getString("tid"));
			s.remove("likes", "tid", t.getString("tid"));
			return Backend.data("result", "1");
		});

		/* reporting a post */
		b.route("misc.php?mod=reportapp", r -> {
			s.insert("reports", "id", Backend.obj("who", b.who(r), "rtype", r.get("rtype"), "rid", r.get("rid"),
					"fid", r.get("fid"), "message", r.get("message"), "dateline", Store.now()));
			return Backend.data("success", "1");
		});

		/* a new salon post: its form, its picture (raw bytes, then registered), the post */
		b.route("forum.php?mod=post&action=newthread&fid=" + FID, r -> {
			JSONObject c = s.find("channels", "ctid", r.get("channelid"));
			return Backend.data("formhash", b.formhash(r), "posttime", Store.now(), "fid", FID, "special", "0",
					"channelid", r.get("channelid"), "channelname", c == null ? "" : c.optString("name"));
		});
		b.route("misc.php?mod=uploadandroid", r -> b.uid(r).isEmpty() ? "" : b.saveUpload(r.body, "jpg"));
		b.route("misc.php?mod=swfupload&fid=" + FID, r -> attach(b, r));
		b.route("forum.php?mod=post&action=newthread&topicsubmit=yes&fid=" + FID, r -> {
			String uid = b.uid(r);
			JSONObject c = s.find("channels", "ctid", r.get("fpbbsctypeid"));
			JSONObject a = s.find("attachments", "aid", r.get("attachnew_android"));
			if (a != null && !a.optString("uid").equals(uid)) {
				a = null;
			}
			boolean empty = r.get("fpbbsmessageempty").equals("1") ? a == null : r.get("message").trim().isEmpty();
			if (uid.isEmpty() || c == null || !r.get("formhash").equals(b.formhash(r)) || empty) {
				return Backend.data("success", "0");
			}
			JSONObject t = s.insert("threads", "tid", Backend.obj("kind", "channelpost", "channelid", c.getString("ctid"),
					"authorid", uid, "subject", r.get("subject"), "message", r.get("message"), "dateline", Store.now(),
					"special", "0", "fpbbsmessageempty", r.get("fpbbsmessageempty"),
					"image", a == null ? "" : a.getString("attachment"),
					"width", a == null ? "" : a.getString("width"), "height", a == null ? "" : a.getString("height")));
			return Backend.data("success", "1", "tid", t.getString("tid"));
		});
	}

	/* an upload (its path) registered as the user's attachment: {"aid": N}, 0 when it cannot be (also CreateApi's) */
	static JSONObject attach(Backend b, Req r) throws Exception {
		byte[] file = b.file(r.get("attachment"));
		if (b.uid(r).isEmpty() || file == null) {
			return Backend.obj("aid", 0);
		}
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
		JSONObject a = b.store.insert("attachments", "aid", Backend.obj("uid", b.uid(r), "attachment", r.get("attachment"),
				"filename", r.get("filename"), "filesize", r.get("filesize"),
				"width", image == null ? "" : String.valueOf(image.getWidth()),
				"height", image == null ? "" : String.valueOf(image.getHeight())));
		return Backend.obj("aid", Integer.parseInt(a.getString("aid")));
	}

	private static boolean followed(Store s, String ctid, String uid) {
		return !uid.isEmpty() && !s.where("channelfollows", "ctid", ctid, "uid", uid).isEmpty();
	}

	/* a salon post as the salon's page lists it ("null" image: none) */
	private static JSONObject post(Backend b, JSONObject t, Req r) throws Exception {
		JSONObject d = b.rows.post(t, r);
		boolean image = !t.optString("image").isEmpty();
		d.put("dateline", when(t.optString("dateline")));
		d.put("image", image ? t.getString("image") : JSONObject.NULL);
		d.put("width", image ? t.optString("width") : "");
		d.put("height", image ? t.optString("height") : "");
		d.put("fid", FID);
		d.put("fpbbsctypeid", t.optString("channelid"));
		d.put("fpbbsmovietid", "");
		d.put("fpbbsmessageempty", t.optString("fpbbsmessageempty", "0"));
		return d;
	}

	/* a comment as the post's page lists it; rmessage "null": the quoted comment is gone */
	private static JSONObject comment(Backend b, JSONObject p, Req r) throws Exception {
		String rpid = p.optString("rpid");
		JSONObject to = rpid.isEmpty() ? null : b.store.find("posts", "pid", rpid);
		return b.rows.commentCounts(Backend.obj("pid", p.getString("pid"), "tid", p.optString("tid"), "fid", FID,
				"authorid", p.optString("authorid"), "author", b.rows.author(p.optString("authorid")),
				"message", p.optString("message"), "dateline", when(p.optString("dateline")),
				"rpid", rpid, "ruid", p.optString("ruid", "0"), "rusername", p.optString("rusername"),
				"rmessage", rpid.isEmpty() ? "" : to == null ? "null" : to.optString("message")), p.getString("pid"), r);
	}

	/* a time as the salon screens show it: seconds, minutes or hours ago, else the day */
	static String when(String dateline) {
		long t = Long.parseLong(dateline.isEmpty() ? "0" : dateline);
		long ago = Long.parseLong(Store.now()) - t;
		if (ago < 60) {
			return Math.max(1, ago) + "秒前";
		}
		if (ago < 3600) {
			return ago / 60 + "分钟前";
		}
		if (ago < 86400) {
			return ago / 3600 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000));
	}
}
