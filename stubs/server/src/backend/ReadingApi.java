/*
 * Backend stand-in (stubs/server): Feed reading: the reader screens of each kind of post.
 *
 * A post as its reader reads it (viewthread&tid=T&androidflag=1, without page: the lists of
 * replies and the movie page always send one): its counts, the viewer's like, the kind's own data
 * ("<kind>data"), its first post (the body, with the post's pictures as attachments: a gallery's
 * images, or the cover when the body does not show it), the images of its page in page order and
 * its related movie. The article page that the article and review readers show in a web view
 * (viewthread&mobile=2&webviewflag=1): title, author, date and body, with the same images in the
 * same order, so that a tap on the n-th image of the page opens the n-th image of the list. A tid
 * that the server does not hold answers the forum's message page, not JSON.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class ReadingApi {
	private static final List<String> KINDS = Arrays.asList("threadarticle", "acinecism", "threadgallery", "movielines",
			"threadmusic", "threadvideo", "movieclip");
	/* where the attachments of posts lie; an attachment is named by its path below it */
	private static final String ATTACHMENTS = "data/attachment/forum/";
	private static final Pattern IMG = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]+)\"");

	static void register(final Backend b) {
		final Store s = b.store;

		/* a post as its reader reads it: the request without page, mobile or webviewflag */
		b.route("forum.php?mod=viewthread&androidflag=1&page&mobile&webviewflag", r -> {
			JSONObject t = post(b, r);
			if (t == null) {
				return missing();
			}
			String tid = t.getString("tid");
			String body = body(t);
			JSONArray images = new JSONArray();
			for (String src : images(body)) {
				images.put(Backend.obj("url", src));
			}
			JSONObject d = Backend.obj("formhash", b.formhash(r), "tid", tid, "fid", t.optString("fid", "2"),
					"authorid", t.optString("authorid"), "author", b.rows.author(t.optString("authorid")),
					"subject", t.optString("subject"), "dateline", t.optString("dateline"),
					"replies", String.valueOf(b.rows.replies(tid)), "liketimes", String.valueOf(b.rows.liketimes(tid)),
					"isliked", b.rows.liked(tid, r) ? "1" : "0",
					"collections", String.valueOf(s.where("collectionthreads", "tid", tid).size()),
					"webviewimagesinpost", images);
			d.put(t.getString("kind") + "data", Backend.obj("image", t.optString("image"), "width", t.optString("width", "600"),
					"height", t.optString("height", "400"), "intro", t.optString("intro"), "fromtitle", t.optString("fromtitle"),
					"fromurl", t.optString("fromurl"), "musicurl", b.rows.media(t.optString("musicurl")), "videourl", b.rows.media(t.optString("videourl"))));
			JSONObject first = Backend.obj("pid", t.optString("pid", "0"), "tid", tid, "message", message(t),
					"attachments", attachments(t));
			d.put("details", new JSONArray().put(first));
			JSONObject movie = b.rows.thread(t.optString("movietid"));
			if (movie == null || !movie.optString("kind").equals("movie")) {
				d.put("specialrelatedmoviedata", new JSONArray());
			} else {
				JSONObject m = b.rows.movie(movie, r).getJSONObject("moviedata");
				d.put("specialrelatedmoviedata", Backend.obj("tid", movie.getString("tid"), "title", m.optString("title"),
						"image", m.optString("image"), "itemratingaverage", m.optString("itemratingaverage"),
						"message", m.optString("itemsummary")));
			}
			return new JSONObject().put("data", d);
		});

		/* the page of an article or a review; nightmode=1 draws it dark */
		b.route("forum.php?mod=viewthread&mobile=2&webviewflag=1", r -> {
			JSONObject t = post(b, r);
			if (t == null) {
				return missing();
			}
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(t.optLong("dateline") * 1000));
			boolean night = r.get("nightmode").equals("1");
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(t.optString("subject"))
					+ "</title><style>body{margin:16px;font-size:16px;line-height:1.7;"
					+ (night ? "background:#222;color:#aaa" : "background:#fff;color:#444")
					+ "}img{max-width:100%}.author{color:#999;font-size:13px}</style></head><body>"
					+ "<h2>" + escape(t.optString("subject")) + "</h2><p class=\"author\">"
					+ escape(b.rows.author(t.optString("authorid"))) + " " + date + "</p>" + body(t) + "</body></html>";
		});
	}

	/* the post that the request's tid names, when the server holds one of the readers' kinds */
	private static JSONObject post(Backend b, Req r) {
		JSONObject t = b.rows.thread(r.get("tid"));
		return t == null || !KINDS.contains(t.optString("kind")) ? null : t;
	}

	private static Reply missing() {
		return new Reply(404, "text/html; charset=utf-8",
				"<html><body><p>抱歉，指定的主题不存在或已被删除或正在被审核</p></body></html>".getBytes(StandardCharsets.UTF_8));
	}

	/* the pictures of the first post: a gallery's images, else the cover when the body does not show it */
	private static JSONArray attachments(JSONObject t) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray gallery = t.optJSONArray("imagelist");
		String cover = t.optString("image");
		if (gallery == null) {
			gallery = new JSONArray();
			if (!t.optString("message").contains(cover)) {
				gallery.put(cover);
			}
		}
		for (int i = 0; i < gallery.length(); i++) {
			String path = gallery.getString(i);
			if (path.startsWith(ATTACHMENTS)) {
				list.put(Backend.obj("aid", t.getString("tid") + "0" + (i + 1), "attachment", path.substring(ATTACHMENTS.length()),
						"url", path, "width", t.optString("width", "600"), "height", t.optString("height", "400")));
			}
		}
		return list;
	}

	/* the first post's message: a gallery's images follow its text, each as the forum links them */
	private static String message(JSONObject t) throws Exception {
		StringBuilder sb = new StringBuilder(t.optString("message"));
		JSONArray gallery = t.optJSONArray("imagelist");
		JSONArray attachments = attachments(t);
		for (int i = 0; gallery != null && i < attachments.length(); i++) {
			JSONObject a = attachments.getJSONObject(i);
			sb.append("<a href=\"").append(a.getString("url")).append("\"><img id=\"aimg_").append(a.getString("aid"))
					.append("\" src=\"").append(a.getString("url")).append("\" alt=\"\" /></a>");
		}
		return sb.toString();
	}

	/* the body of the post's page: the message, then the attachments that it does not show */
	private static String body(JSONObject t) throws Exception {
		StringBuilder sb = new StringBuilder(message(t));
		JSONArray attachments = attachments(t);
		for (int i = 0; t.optJSONArray("imagelist") == null && i < attachments.length(); i++) {
			sb.append("<p><img src=\"").append(attachments.getJSONObject(i).getString("url")).append("\" /></p>");
		}
		return sb.toString();
	}

	/* the images of a body, in document order */
	private static List<String> images(String body) {
		List<String> found = new ArrayList<String>();
		Matcher m = IMG.matcher(body);
		while (m.find()) {
			found.add(m.group(1));
		}
		return found;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
