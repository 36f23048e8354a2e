/*
 * Backend stand-in (stubs/server): how the store's rows are shown to the app. Threads (movies and
 * posts of each kind), movie lists ("collections") and salons ("channels") look the same in every
 * list that holds them; counts and the viewer's own marks are worked out from the store.
 *
 * A thread row of the seed: tid, kind (movie, threadarticle, acinecism, threadgallery, movielines,
 * threadmusic, threadvideo, movieclip, movieactivity), authorid, subject, dateline, message, intro,
 * image, width, height, movietid, and per kind imagelist, musicurl, videourl or moviedata.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rows {
	private final Backend b;

	Rows(Backend b) {
		this.b = b;
	}

	public JSONObject thread(String tid) {
		return b.store.find("threads", "tid", tid);
	}

	/** A video's or a track's address: the server's files are named by paths relative to it. */
	public String media(String path) {
		return path.isEmpty() || path.equals("0") || path.contains("://") ? path : b.url() + path;
	}

	public String author(String uid) {
		JSONObject u = b.user(uid);
		return u == null ? "" : u.optString("username");
	}

	/** Replies to a thread (its posts after the first). */
	public int replies(String tid) {
		return b.store.where("posts", "tid", tid).size();
	}

	public int liketimes(String tid) {
		return b.store.where("likes", "tid", tid).size();
	}

	public boolean liked(String tid, Req r) {
		return !b.store.where("likes", "tid", tid, "who", b.who(r)).isEmpty();
	}

	/** The logged-in users who like a thread (or want to see a movie): uid and username each. */
	public List<JSONObject> likers(String tid) throws JSONException {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject like : b.store.where("likes", "tid", tid)) {
			String who = like.optString("who");
			if (who.startsWith("u:")) {
				users.add(Backend.obj("uid", who.substring(2), "username", author(who.substring(2))));
			}
		}
		return users;
	}

	/** A comment's row with its likes, the viewer's like and the comments on it. */
	public JSONObject commentCounts(JSONObject row, String pid, Req r) throws JSONException {
		return row.put("liketimes", String.valueOf(b.store.where("postlikes", "pid", pid).size()))
				.put("isliked", b.store.where("postlikes", "pid", pid, "who", b.who(r)).isEmpty() ? "0" : "1")
				.put("commentcount", String.valueOf(b.store.where("postcomments", "pid", pid).size()));
	}

	/** The viewer's score of a movie (1 to 10), or null when it has none. */
	public JSONObject score(String tid, Req r) {
		List<JSONObject> s = b.store.where("scores", "tid", tid, "who", b.who(r));
		return s.isEmpty() ? null : s.get(0);
	}

	/** The keys that every post kind shares, with the viewer's like. */
	private JSONObject base(JSONObject t, Req r) throws JSONException {
		String tid = t.getString("tid");
		return Backend.obj("tid", tid, "authorid", t.optString("authorid"), "author", author(t.optString("authorid")),
				"dateline", t.optString("dateline"), "subject", t.optString("subject"),
				"replies", String.valueOf(replies(tid)), "liketimes", String.valueOf(liketimes(tid)),
				"special", t.optString("special", "0"), "isliked", liked(tid, r) ? "1" : "0");
	}

	/** A post as the feeds show it ("itemdata" of an item of the given type). */
	public JSONObject post(JSONObject t, Req r) throws JSONException {
		JSONObject d = base(t, r);
		String kind = t.getString("kind");
		d.put("image", t.optString("image"));
		d.put("intro", t.optString("intro"));
		d.put("message", t.optString("message"));
		d.put("movietid", t.optString("movietid"));
		if (!kind.equals("threadgallery") && !kind.equals("movielines") && !kind.equals("threadmusic")) {
			d.put("width", t.optString("width", "600"));
			d.put("height", t.optString("height", "400"));
		}
		if (kind.equals("threadgallery")) {
			JSONArray images = t.optJSONArray("imagelist");
			JSONArray list = new JSONArray();
			for (int i = 0; images != null && i < images.length(); i++) {
				list.put(Backend.obj("url", images.getString(i)));
			}
			d.put("imagelist", list);
			d.put("imagecount", String.valueOf(list.length()));
		}
		if (kind.equals("threadmusic")) {
			d.put("musicurl", media(t.optString("musicurl")));
		}
		if (kind.equals("threadvideo") || kind.equals("movieclip")) {
			d.put("videourl", media(t.optString("videourl")));
		}
		return d;
	}

	/** A movie as the movie lists show it, with the viewer's want-to-see and score. */
	public JSONObject movie(JSONObject t, Req r) throws JSONException {
		JSONObject d = base(t, r);
		String tid = t.getString("tid");
		d.put("collections", String.valueOf(b.store.where("collectionthreads", "tid", tid).size()));
		d.put("message", t.optString("message"));
		JSONObject s = score(tid, r);
		d.put("isseen", s == null ? "0" : "1");
		d.put("scoreold", s == null ? "0" : s.optString("score"));
		JSONObject md = new JSONObject(t.getJSONObject("moviedata").toString());
		md.put("image", t.optString("image"));
		md.put("title", t.optString("subject"));
		md.put("trailerurl", media(md.optString("trailerurl")));
		md.put("itemratingaverage", rating(tid, md.optString("itemratingaverage", "0")));
		md.put("itemratingcount", String.valueOf(md.optInt("itemratingcount", 0) + b.store.where("scores", "tid", tid).size()));
		d.put("moviedata", md);
		return d;
	}

	/* the seed's average, moved by the scores given here */
	private String rating(String tid, String seedAverage) {
		List<JSONObject> scores = b.store.where("scores", "tid", tid);
		if (scores.isEmpty()) {
			return seedAverage;
		}
		double sum = 0;
		for (JSONObject s : scores) {
			sum += s.optDouble("score", 0);
		}
		double seed = Double.parseDouble(seedAverage);
		double avg = seed > 0 ? (seed + sum / scores.size()) / 2 : sum / scores.size();
		return String.format("%.1f", avg);
	}

	/** A movie list as the feeds show it. */
	public JSONObject collection(JSONObject c) throws JSONException {
		String ctid = c.getString("ctid");
		return Backend.obj("ctid", ctid, "name", c.optString("name"), "desc", c.optString("desc"),
				"image", c.optString("image"),
				"threadnum", String.valueOf(b.store.where("collectionthreads", "ctid", ctid).size()));
	}

	/** A salon as the lists show it. */
	public JSONObject channel(JSONObject c) throws JSONException {
		String ctid = c.getString("ctid");
		String founder = c.optString("founderuid");
		return Backend.obj("ctid", ctid, "name", c.optString("name"), "desc", c.optString("desc"),
				"icon", c.optString("icon"), "image", c.optString("icon"),
				"threadnum", String.valueOf(b.store.where("threads", "channelid", ctid).size()),
				"follownum", String.valueOf(b.store.where("channelfollows", "ctid", ctid).size()),
				"founderuid", founder, "founderusername", author(founder));
	}

	/** The threads of the given kinds, newest first. */
	public List<JSONObject> threads(String... kinds) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject t : b.store.table("threads")) {
			for (String k : kinds) {
				if (k.equals(t.optString("kind"))) {
					found.add(t);
				}
			}
		}
		newestFirst(found);
		return found;
	}

	public static void newestFirst(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject c) {
				return Long.compare(c.optLong("dateline"), a.optLong("dateline"));
			}
		});
	}
}
