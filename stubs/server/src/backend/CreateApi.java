/*
 * Backend stand-in (stubs/server): Create: screenings, venues and lines posters.
 *
 * A venue (forum 43) and a screening (forum 41) are the rows that ScreeningApi describes (threads
 * of kind "moviespace" and "movieactivity"). Nobody reviews them here, so what is posted is shown
 * at once (displayorder "0"). A venue's address is kept whole (city, district, street) and its
 * edit form finds the district back in it; the districts of a city are "districts" (id, cityid,
 * name). Photos go up as the salon's do (raw bytes, then an "attachments" row named by its aid);
 * a venue keeps its photos' aids in "aids", beside "images".
 *
 * A lines poster (forum 63) is a thread of kind "movielines" whose image is the poster; the lines
 * list shows the movielines posts that have a picture. The poster maker offers the lines of
 * "posterlines" (id, text, movietid) and the stills of "posterpictures" (picid, movietid, image,
 * imagethumb, width, height).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CreateApi {
	private static final String SCREENING_FID = "41";
	private static final String VENUE_FID = "43";
	private static final String POSTER_FID = "63";

	static void register(final Backend b) {
		final Store s = b.store;

		/* the districts of a city */
		b.route("community.php?mod=search&op=provcity&level=3", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject d : s.where("districts", "cityid", r.get("cityid"))) {
				list.put(Backend.obj("id", d.getString("id"), "name", d.getString("name")));
			}
			return Backend.data("list", list);
		});

		/* the forms of a new venue, lines poster and screening (with the facts of the chosen movie) */
		b.route("forum.php?mod=post&action=newthread&fid=" + VENUE_FID, r -> Backend.data("formhash", b.formhash(r),
				"posttime", Store.now(), "fid", VENUE_FID));
		b.route("forum.php?mod=post&action=newthread&fid=" + POSTER_FID, r -> Backend.data("formhash", b.formhash(r),
				"posttime", Store.now(), "fid", POSTER_FID, "special", "0"));
		b.route("forum.php?mod=post&action=newthread&fid=" + SCREENING_FID, r -> {
			JSONObject d = Backend.obj("formhash", b.formhash(r), "posttime", Store.now(), "fid", SCREENING_FID);
			JSONObject movie = thread(b, r.get("movietid"), "movie");
			if (movie != null) {
				JSONObject md = b.rows.movie(movie, r).getJSONObject("moviedata");
				d.put("moviedata", Backend.obj("title", md.optString("title"), "image", md.optString("image"),
						"itemratingaverage", md.optString("itemratingaverage"), "isonline", md.optString("isonline", "0"),
						"pubdate", md.optString("pubdate")));
			}
			return new JSONObject().put("data", d);
		});

		/* a photo or poster, once its bytes are up (misc.php?mod=uploadandroid), becomes an attachment */
		for (String fid : new String[] { VENUE_FID, POSTER_FID }) {
			b.route("misc.php?mod=swfupload&fid=" + fid, r -> SalonApi.attach(b, r));
		}

		/* a new venue, screening and lines poster */
		b.route("forum.php?mod=post&action=newthread&topicsubmit=yes&fid=" + VENUE_FID, r -> {
			if (refused(b, r)) {
				return Backend.data("success", "0");
			}
			JSONObject v = s.insert("threads", "tid", Backend.obj("kind", "moviespace", "authorid", b.uid(r),
					"dateline", Store.now(), "special", "0", "displayorder", "0", "price", "", "opentime", "", "closetime", ""));
			venue(b, v, r);
			return Backend.data("success", "1", "tid", v.getString("tid"));
		});
		b.route("forum.php?mod=post&action=newthread&topicsubmit=yes&fid=" + SCREENING_FID, r -> {
			JSONObject venue = thread(b, r.get("moviespacetid"), "moviespace");
			JSONObject movie = thread(b, r.get("movieactivityrelatedtid"), "movie");
			if (refused(b, r) || venue == null || movie == null) {
				return Backend.data("success", "0");
			}
			JSONObject t = s.insert("threads", "tid", Backend.obj("kind", "movieactivity", "authorid", b.uid(r),
					"dateline", Store.now(), "image", "", "special", "0", "displayorder", "0"));
			screening(t, venue, r);
			// those who follow the venue, and those who want to see the movie, hear of it
			for (JSONObject f : s.where("moviespacefollows", "tid", venue.getString("tid"))) {
				MeApi.notify(b, f.optString("uid"), "movieactivityfollow", b.uid(r),
						Backend.obj("tid", t.getString("tid"), "subject", venue.optString("subject")));
			}
			for (JSONObject u : b.rows.likers(movie.getString("tid"))) {
				MeApi.notify(b, u.getString("uid"), "movieactivitylike", b.uid(r),
						Backend.obj("tid", t.getString("tid"), "subject", movie.optString("subject")));
			}
			return Backend.data("success", "1", "tid", t.getString("tid"));
		});
		b.route("forum.php?mod=post&action=newthread&topicsubmit=yes&fid=" + POSTER_FID, r -> {
			JSONObject a = attachment(s, r.get("attachnew_android"), b.uid(r));
			if (refused(b, r) || a == null) {
				return Backend.data("success", "0");
			}
			JSONObject t = s.insert("threads", "tid", Backend.obj("kind", "movielines", "authorid", b.uid(r),
					"subject", r.get("subject"), "message", r.get("message"), "intro", "", "movietid", "",
					"dateline", Store.now(), "special", "0", "image", a.getString("attachment"),
					"width", a.getString("width"), "height", a.getString("height")));
			return Backend.data("success", "1", "tid", t.getString("tid"));
		});

		/* editing my venue or screening: its forum and first post, its form, and the edit */
		for (String kind : new String[] { "moviespace", "movieactivity" }) {
			b.route("misc.php?mod=getthreaddata&@kind=" + kind, r -> Backend.data("pid", "0",
					"fid", kind.equals("moviespace") ? VENUE_FID : SCREENING_FID));
		}
		b.route("forum.php?mod=post&action=edit&nodeletereply=1&@kind=moviespace", r -> {
			JSONObject v = b.rows.thread(r.get("tid"));
			JSONObject city = s.find("cities", "id", v.optString("cityid"));
			JSONObject district = null;
			String address = v.optString("address");
			for (JSONObject d : s.where("districts", "cityid", v.optString("cityid"))) {
				district = address.contains(d.getString("name")) ? d : district;
			}
			String street = district == null ? address
					: address.substring(address.indexOf(district.getString("name")) + district.getString("name").length());
			JSONArray images = new JSONArray();
			JSONArray paths = v.optJSONArray("images") == null ? new JSONArray() : v.getJSONArray("images");
			JSONArray aids = new JSONArray();
			for (int i = 0; i < paths.length(); i++) {
				// a seed venue's photos become attachments the first time it is edited
				JSONObject a = s.find("attachments", "aid", v.optJSONArray("aids") == null ? "" : v.getJSONArray("aids").optString(i));
				if (a == null) {
					a = s.insert("attachments", "aid", Backend.obj("uid", v.optString("authorid"), "attachment", paths.getString(i)));
				}
				aids.put(a.getString("aid"));
				images.put(Backend.obj("aid", a.getString("aid"), "url", paths.getString(i)));
			}
			v.put("aids", aids);
			return Backend.data("formhash", b.formhash(r), "posttime", Store.now(), "fid", VENUE_FID,
					"subject", v.optString("subject"), "moviespaceequipment", v.optString("equipment"),
					"moviespacenummax", v.optString("capacity"), "moviespacetelephone", v.optString("phone"),
					"moviespacemapapimark", ScreeningApi.mark(v), "yuncity", city == null ? "" : city.optString("name"),
					"yundistid", district == null ? "" : district.getString("id"),
					"yundistrict", district == null ? "" : district.getString("name"), "moviespaceaddress", street,
					"imagelist", images);
		});
		b.route("forum.php?mod=post&action=edit&nodeletereply=1&@kind=movieactivity", r -> {
			JSONObject t = b.rows.thread(r.get("tid"));
			JSONObject v = b.rows.thread(t.optString("moviespacetid"));
			return Backend.data("formhash", b.formhash(r), "posttime", Store.now(), "subject", t.optString("subject"),
					"message", t.optString("message"), "movietid", t.optString("relatedmovie"),
					"moviespacetid", t.optString("moviespacetid"), "moviespacesubject", v == null ? t.optString("place") : v.optString("subject"),
					"movieactivityprice", t.optString("price"), "movieactivitystarttime", t.optString("starttime"),
					"movieactivityphone", t.optString("phone"), "movieactivitynummax", t.optString("seats"));
		});
		b.route("forum.php?mod=post&action=edit&editsubmit=yes&@kind=moviespace", r -> {
			JSONObject v = b.rows.thread(r.get("tid"));
			if (refused(b, r) || !v.optString("authorid").equals(b.uid(r))) {
				return Backend.data("success", "0");
			}
			venue(b, v, r);
			return Backend.data("success", "1", "tid", v.getString("tid"));
		});
		b.route("forum.php?mod=post&action=edit&editsubmit=yes&@kind=movieactivity", r -> {
			JSONObject t = b.rows.thread(r.get("tid"));
			JSONObject venue = thread(b, r.get("moviespacetid"), "moviespace");
			if (refused(b, r) || !t.optString("authorid").equals(b.uid(r)) || venue == null
					|| thread(b, r.get("movieactivityrelatedtid"), "movie") == null) {
				return Backend.data("success", "0");
			}
			screening(t, venue, r);
			return Backend.data("success", "1", "tid", t.getString("tid"));
		});

		/* the movies to hold a screening of: the ten most rated, or those whose title holds the key */
		b.route("forum.php?mod=threadmoviehot", r -> {
			List<JSONObject> movies = new ArrayList<JSONObject>();
			for (JSONObject movie : b.rows.threads("movie")) {
				movies.add(b.rows.movie(movie, r));
			}
			Collections.sort(movies, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return Integer.compare(count(y), count(x));
				}

				private int count(JSONObject m) {
					return m.optJSONObject("moviedata").optInt("itemratingcount", 0);
				}
			});
			return Backend.data("list", movieChoices(movies.subList(0, Math.min(Backend.PAGE_SIZE, movies.size()))));
		});
		b.route("forum.php?mod=threadmovie_search&op=search", r -> {
			List<JSONObject> movies = new ArrayList<JSONObject>();
			for (JSONObject movie : b.rows.threads("movie")) {
				if (!r.get("searchkey").trim().isEmpty() && movie.optString("subject").contains(r.get("searchkey").trim())) {
					movies.add(b.rows.movie(movie, r));
				}
			}
			return Backend.data("list", movieChoices(movies));
		});

		/* the venues of a city, nearest first, to hold a screening of a new movie at */
		b.route("forum.php?mod=moviespace&moviespacetype=1", r -> {
			List<JSONObject> venues = new ArrayList<JSONObject>();
			for (JSONObject v : b.rows.threads("moviespace")) {
				if (v.optString("displayorder", "0").equals("0") && v.optString("cityid").equals(r.get("cityid"))) {
					venues.add(v);
				}
			}
			ScreeningApi.nearestFirst(b, venues, r);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject v : venues) {
				list.add(Backend.obj("tid", v.getString("tid"), "subject", v.optString("subject"),
						"moviespaceaddress", v.optString("address"), "distance", ScreeningApi.distance(v, r)));
			}
			return new JSONObject().put("data", Backend.page(list, r));
		});

		/* the lines posters, newest first ("1": there is another page) */
		b.route("forum.php?mod=linesposter", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : b.rows.threads("movielines")) {
				if (!t.optString("image").isEmpty()) {
					list.add(b.rows.post(t, r).put("width", t.optString("width")).put("height", t.optString("height")));
				}
			}
			return new JSONObject().put("data", more(Backend.page(list, r, "formhash", b.formhash(r))));
		});

		/* the poster maker's lines (their texts) and stills */
		b.route("forum.php?mod=threadlinesposterselect&type=lines", r -> {
			JSONObject d = more(Backend.page(s.table("posterlines"), r));
			JSONArray texts = new JSONArray();
			for (int i = 0; i < d.getJSONArray("list").length(); i++) {
				texts.put(d.getJSONArray("list").getJSONObject(i).getString("text"));
			}
			return new JSONObject().put("data", d.put("list", texts));
		});
		b.route("forum.php?mod=threadlinesposterselect&type=poster",
				r -> new JSONObject().put("data", more(Backend.page(s.table("posterpictures"), r))));
	}

	/* the thread of the tid when it is of the kind, else null */
	private static JSONObject thread(Backend b, String tid, String kind) {
		JSONObject t = b.rows.thread(tid);
		return t != null && t.optString("kind").equals(kind) ? t : null;
	}

	/* a post needs a user, the form hash of the session and a subject */
	private static boolean refused(Backend b, Req r) {
		return b.uid(r).isEmpty() || !r.get("formhash").equals(b.formhash(r)) || r.get("subject").trim().isEmpty();
	}

	/* the user's attachment of the aid, or null */
	private static JSONObject attachment(Store s, String aid, String uid) {
		JSONObject a = s.find("attachments", "aid", aid.trim());
		return a != null && a.optString("uid").equals(uid) ? a : null;
	}

	/* a venue as the form gives it: its facts, its place ("longitude,latitude") and its photos */
	private static void venue(Backend b, JSONObject v, Req r) throws Exception {
		JSONObject city = b.store.find("cities", "id", r.get("yuncityid"));
		JSONObject district = b.store.find("districts", "id", r.get("yundistid"));
		v.put("subject", r.get("subject")).put("message", r.get("message")).put("cityid", r.get("yuncityid"))
				.put("address", (city == null ? "" : city.optString("name")) + (district == null ? "" : district.optString("name"))
						+ r.get("moviespaceaddress"))
				.put("phone", r.get("moviespacetelephone")).put("capacity", r.get("moviespacenummax"))
				.put("equipment", r.get("moviespaceequipment"));
		String[] mark = r.get("moviespacemapapimark").split(",");
		if (mark.length == 2) {
			v.put("lng", Double.parseDouble(mark[0].trim())).put("lat", Double.parseDouble(mark[1].trim()));
		}
		JSONArray images = new JSONArray();
		JSONArray aids = new JSONArray();
		for (String aid : r.get("attachnew_android").split(",")) {
			JSONObject a = attachment(b.store, aid, v.optString("authorid"));
			if (a != null) {
				images.put(a.getString("attachment"));
				aids.put(a.getString("aid"));
			}
		}
		v.put("images", images).put("aids", aids).put("image", images.optString(0, ""));
	}

	/* a screening as the form gives it, held at the venue (a gathering, spacetype "1", meets there) */
	private static void screening(JSONObject t, JSONObject venue, Req r) throws Exception {
		t.put("subject", r.get("subject")).put("message", r.get("message"))
				.put("relatedmovie", r.get("movieactivityrelatedtid")).put("spacetype", r.get("movieactivityspacetype"))
				.put("moviespacetid", venue.getString("tid")).put("place", venue.optString("subject"))
				.put("address", venue.optString("address")).put("cityid", venue.optString("cityid"))
				.put("starttime", r.get("movieactivitystarttime").trim())
				.put("price", ScreeningApi.money(r.get("movieactivityprice")).toPlainString())
				.put("seats", r.get("movieactivitynummax")).put("phone", r.get("movieactivityphone"));
		if (venue.has("lat")) {
			t.put("lat", venue.get("lat")).put("lng", venue.get("lng"));
		}
	}

	/* the movies as the movie picker lists them */
	private static JSONArray movieChoices(List<JSONObject> movies) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject m : movies) {
			JSONObject md = m.getJSONObject("moviedata");
			String pubdate = md.optString("pubdate");
			list.put(Backend.obj("tid", m.getString("tid"), "subject", m.optString("subject"),
					"moviedata", Backend.obj("itemyear", pubdate.length() >= 4 ? pubdate.substring(0, 4) : "", "pubdate", pubdate,
							"itemratingaverage", md.optString("itemratingaverage"), "isonline", md.optString("isonline", "0"))));
		}
		return list;
	}

	/* these screens take "1" for "there is another page" */
	private static JSONObject more(JSONObject page) throws Exception {
		return page.put("nextpage", page.getString("nextpage").equals("0") ? "0" : "1");
	}
}
