/*
 * Backend stand-in (stubs/server): screenings, venues and tickets: the city's screenings, a
 * screening and its venue, ordering and paying, my tickets and viewings, my venues and their
 * bills, and the organiser's ticket check.
 *
 * How they are kept (issue 10, which creates screenings and venues, writes the same rows):
 * - A screening is a thread of kind "movieactivity": tid, kind, authorid (the organiser), subject,
 *   message, dateline, image (a picture; "" = the movie's poster), special "0", displayorder ("0"
 *   shown, "-2" waiting for review, "-3" refused), relatedmovie (the movie's tid), spacetype ("0"
 *   held at a venue, "1" a gathering elsewhere), moviespacetid (the venue's tid for spacetype "0",
 *   else ""), place, address, lat, lng (where a gathering meets; spacetype "0" uses the venue's),
 *   cityid, starttime ("yyyy-MM-dd HH:mm"), price (yuan, "30.00"; "0.00" = free), seats, phone.
 * - A venue is a thread of kind "moviespace": tid, kind, authorid (the host), subject (its title),
 *   message, dateline, image (the first photo), images (photo paths), address, lat, lng, cityid,
 *   phone, capacity, price, equipment, opentime, closetime, displayorder.
 * - orders: orderid, tid, uid, unitcount, unitprice, price (the total), status (unpaid, paid or
 *   cancelled), phone, buyername, dateline, pastdeleted ("1" once hidden from past viewings).
 *   Unpaid and paid orders hold their seats.
 * - coupons (the tickets, one a seat of a paid order): couponid (the code), orderid, tid, uid,
 *   validated ("0" or "1").
 * - moviespacefollows: tid, uid. provinces: id, name, cities (ids of the cities table).
 *
 * Paying a free order completes it. Paying an order with a price is the billing service's part;
 * its stand-in (billing) answers unpaid, so the order stays unpaid. Only a test swaps it.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreeningApi {
	/** The billing service: charges an order and tells whether it is paid. */
	public interface Billing {
		boolean charge(JSONObject order);
	}

	/** The billing service's stand-in: the order is never paid. */
	public static final Billing UNPAID = order -> false;
	public static Billing billing = UNPAID;

	/** The forum that screenings are posted in. */
	private static final String FID = "41";
	/** Seconds an unpaid order may wait for its payment. */
	private static final long PAY_SECONDS = 15 * 60;

	static void register(final Backend b) {
		final Store s = b.store;

		/* SelectCity: the provinces, then the cities of one */
		b.route("community.php?mod=search&op=provcity&level=1", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : s.table("provinces")) {
				list.put(Backend.obj("id", p.getString("id"), "name", p.getString("name")));
			}
			return Backend.data("list", list);
		});
		b.route("community.php?mod=search&op=provcity&level=2", r -> {
			JSONArray list = new JSONArray();
			JSONObject p = s.find("provinces", "id", r.get("cityid"));
			JSONArray ids = p == null ? new JSONArray() : p.getJSONArray("cities");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject c = s.find("cities", "id", ids.getString(i));
				if (c != null) {
					list.put(Backend.obj("id", c.getString("id"), "name", c.getString("name")));
				}
			}
			return Backend.data("list", list);
		});

		/* the screenings of a city (of one movie with tid), newest or nearest first, or this week's */
		b.route("forum.php?mod=movieactivity", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			long week = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
			for (JSONObject t : b.rows.threads("movieactivity")) {
				if (shown(t) && matches(r, "cityid", t, "cityid") && matches(r, "tid", t, "relatedmovie")
						&& (!r.get("datesel").equals("week") || !expired(t) && start(t) < week)) {
					found.add(t);
				}
			}
			if (r.get("orderby").equals("near")) {
				nearestFirst(b, found, r);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : found) {
				list.add(activity(b, t, r));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* a screening: its movie, place, seats, who joined, my order, and its replies page by page */
		b.route("forum.php?mod=viewthread&@kind=movieactivity", r -> {
			JSONObject t = b.rows.thread(r.get("tid"));
			String tid = t.getString("tid");
			JSONObject movie = movieOf(b, t);
			JSONObject md = movie == null ? new JSONObject() : b.rows.movie(movie, r).getJSONObject("moviedata");
			JSONObject place = placeOf(b, t);
			JSONArray users = new JSONArray();
			for (String uid : joined(b, tid)) {
				users.put(Backend.obj("username", b.rows.author(uid), "uid", uid));
			}
			JSONArray likers = new JSONArray();
			for (JSONObject like : s.where("likes", "tid", tid)) {
				String who = like.optString("who");
				if (who.startsWith("u:")) {
					likers.put(Backend.obj("uid", who.substring(2), "username", b.rows.author(who.substring(2))));
				}
			}
			List<JSONObject> replies = new ArrayList<JSONObject>();
			for (JSONObject p : s.where("posts", "tid", tid)) {
				replies.add(post(b, p.getString("pid"), tid, p));
			}
			JSONObject page = Backend.page(replies, r);
			JSONArray details = new JSONArray();
			if (r.getInt("page", 1) <= 1) {
				details.put(post(b, "0", tid, t));
			}
			for (int i = 0; i < page.getJSONArray("list").length(); i++) {
				details.put(page.getJSONArray("list").get(i));
			}
			JSONObject data = Backend.obj("formhash", b.formhash(r), "nextpage", page.getString("nextpage"),
					"replies", String.valueOf(replies.size()), "views", String.valueOf(s.where("visits", "tid", tid).size()),
					"liketimes", String.valueOf(b.rows.liketimes(tid)), "isliked", b.rows.liked(tid, r) ? "1" : "0",
					"fid", FID, "tid", tid, "authorid", t.optString("authorid"), "author", b.rows.author(t.optString("authorid")),
					"dateline", t.optString("dateline"), "subject", t.optString("subject"),
					"displayorder", t.optString("displayorder", "0"), "expired", expired(t) ? "1" : "0",
					"moviedata", Backend.obj("title", md.optString("title"), "itemgenres", md.optString("itemgenres"),
							"itemruntime", md.optString("itemruntime").replaceAll("\\D", ""),
							"itemratingaverage", md.optString("itemratingaverage"), "itemsummary", md.optString("itemsummary")),
					"movieactivitydata", Backend.obj("image", image(b, t), "movieactivityaddress", place.optString("address"),
							"mapapimark", mark(place), "movieactivitystarttime", t.optString("starttime"),
							"moviespacetitle", placeName(b, t), "moviespacetid", t.optString("moviespacetid"),
							"movieactivitytelephone", t.optString("phone"), "movieactivityprice", t.optString("price"),
							"moviespaceimage", Backend.obj("image", place.optString("image")),
							"movieactivitynummax", t.optString("seats"), "movieactivitynumber", String.valueOf(held(b, tid)),
							"movieactivitynumremain", String.valueOf(remain(b, t)),
							"relatemovies", new JSONArray().put(Backend.obj("itemtitle", md.optString("title"),
									"tid", t.optString("relatedmovie"))),
							"movieactivityusers", users, "movieactivityspacetype", t.optString("spacetype")),
					"threadlikers", likers, "myactivitystatus", status(liveOrder(b, tid, b.uid(r))), "details", details);
			return new JSONObject().put("data", data);
		});

		/* a venue: its facts, photos, the movies shown there and its coming screenings */
		b.route("forum.php?mod=viewthread&@kind=moviespace", r -> {
			JSONObject v = b.rows.thread(r.get("tid"));
			String tid = v.getString("tid");
			JSONArray shows = new JSONArray();
			for (JSONObject t : screeningsAt(b, tid)) {
				if (shown(t) && !expired(t)) {
					JSONObject movie = movieOf(b, t);
					shows.put(Backend.obj("tid", t.getString("tid"), "movietitle", movie == null ? "" : movie.optString("subject"),
							"subject", t.optString("subject"), "image", image(b, t), "movieactivitystarttime", t.optString("starttime")));
				}
			}
			JSONArray movies = new JSONArray();
			for (JSONObject movie : moviesAt(b, tid)) {
				movies.put(Backend.obj("moviedata", Backend.obj("image", movie.optString("image"))));
			}
			JSONArray images = new JSONArray();
			JSONArray paths = v.optJSONArray("images");
			for (int i = 0; paths != null && i < paths.length(); i++) {
				images.put(Backend.obj("url", paths.getString(i)));
			}
			boolean follows = !s.where("moviespacefollows", "tid", tid, "uid", b.uid(r)).isEmpty();
			return Backend.data("formhash", b.formhash(r), "nextpage_ma", "0", "subject", v.optString("subject"),
					"author", b.rows.author(v.optString("authorid")), "authorid", v.optString("authorid"),
					"isfollow", follows ? "1" : "0", "displayorder", v.optString("displayorder", "0"),
					"relatedmoviescount", String.valueOf(movies.length()),
					"moviespacedata", Backend.obj("moviespaceaddress", v.optString("address"), "mapapimark", mark(v),
							"moviespacestarttime", v.optString("opentime"), "moviespaceendtime", v.optString("closetime"),
							"moviespacetelephone", v.optString("phone"), "moviespaceprice", v.optString("price"),
							"moviespacenummax", v.optString("capacity"), "moviespaceequipment", v.optString("equipment")),
					"relatedmovieslist", movies, "imglistapp", images, "movieactivitydata", shows);
		});

		/* following a venue */
		b.route("forum.php?mod=threadmoviespacefollowcp", r -> {
			String uid = b.uid(r);
			JSONObject v = b.rows.thread(r.get("tid"));
			if (uid.isEmpty() || v == null || !v.optString("kind").equals("moviespace")) {
				return Backend.data("result", "-1");
			}
			s.remove("moviespacefollows", "tid", r.get("tid"), "uid", uid);
			if (r.get("op").equals("follow")) {
				s.insert("moviespacefollows", null, Backend.obj("tid", r.get("tid"), "uid", uid, "dateline", Store.now()));
			}
			return Backend.data("result", "1");
		});

		/* the order form of a screening (GET) and placing the order (POST) */
		b.route("forum.php?mod=threadorder", r -> {
			JSONObject t = b.rows.thread(r.get("tid"));
			String refused = refusal(b, t, r);
			if (refused != null) {
				return Backend.data("result", refused);
			}
			if (!r.get("ordercreatesubmit").equals("1")) {
				JSONObject u = b.user(b.uid(r));
				JSONObject movie = movieOf(b, t);
				return Backend.data("formhash", b.formhash(r), "subject", t.optString("subject"),
						"movieactivityuid", t.optString("authorid"), "movieactivityusername", b.rows.author(t.optString("authorid")),
						"unitprice", t.optString("price"), "buyername", u.optString("username"), "buyerphone", u.optString("phone"),
						"movietid", t.optString("relatedmovie"), "movietitle", movie == null ? "" : movie.optString("subject"),
						"movieactivityaddress", placeOf(b, t).optString("address"), "movieactivitystarttime", t.optString("starttime"),
						"moviespacetitle", placeName(b, t), "moviespacetid", t.optString("moviespacetid"));
			}
			int count = r.getInt("unitcount", 0);
			if (count < 1 || r.get("buyerphone").trim().isEmpty()) {
				return Backend.data("result", "-4");
			}
			if (count > remain(b, t)) {
				return Backend.data("result", "-6");
			}
			BigDecimal unit = money(t.optString("price"));
			JSONObject o = s.insert("orders", "orderid", Backend.obj("tid", t.getString("tid"), "uid", b.uid(r),
					"unitcount", String.valueOf(count), "unitprice", unit.toPlainString(),
					"price", unit.multiply(BigDecimal.valueOf(count)).toPlainString(), "status", "unpaid",
					"phone", r.get("buyerphone"), "buyername", r.get("buyername"), "dateline", Store.now()));
			return Backend.data("result", "1", "orderid", o.getString("orderid"));
		});

		/* an unpaid order: its summary (GET), and paying it (POST) */
		b.route("forum.php?mod=threadorder&op=edit&from=orderpay", r -> {
			JSONObject o = s.find("orders", "orderid", r.get("orderid"));
			String refused = orderRefusal(b, o, r, "status");
			if (refused != null) {
				return Backend.data("result", refused);
			}
			JSONObject t = b.rows.thread(o.getString("tid"));
			if (!r.get("ordereditsubmit").equals("1")) {
				JSONObject movie = movieOf(b, t);
				long left = o.getLong("dateline") + PAY_SECONDS - Long.parseLong(Store.now());
				return Backend.data("formhash", b.formhash(r), "movietitle", movie == null ? "" : movie.optString("subject"),
						"moviespacetitle", placeName(b, t), "movieactivitystarttime", t.optString("starttime"),
						"unitcount", o.getString("unitcount"), "extprice", o.getString("price"),
						"buyerphone", o.getString("phone"), "overtime", String.valueOf(Math.max(0, left)));
			}
			if (money(o.getString("price")).signum() != 0 && !billing.charge(o)) {
				return Backend.data("result", "0");
			}
			o.put("status", "paid");
			for (int i = 0; i < o.getInt("unitcount"); i++) {
				s.insert("coupons", "couponid", Backend.obj("orderid", o.getString("orderid"), "tid", o.getString("tid"),
						"uid", o.getString("uid"), "validated", "0"));
			}
			MeApi.notify(b, t.optString("authorid"), "movieactivityattend", o.getString("uid"),
					Backend.obj("tid", t.getString("tid"), "subject", t.optString("subject")));
			return Backend.data("result", "1");
		});

		/* cancelling an unpaid order, and hiding a past viewing from my list (POST; a GET gives the form hash) */
		b.route("forum.php?mod=threadorder&op=delete&from=orderpay", orderChange(b, "orderdeletesubmit", "status", "cancelled"));
		b.route("forum.php?mod=threadorder&op=pastdeleteflag&from=orderpay",
				orderChange(b, "orderpastdeleteflagsubmit", "pastdeleted", "1"));

		/* the tickets of my order */
		b.route("forum.php?mod=movieactivitycoupon", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONObject o = s.find("orders", "orderid", r.get("orderid"));
			if (o != null && !b.uid(r).isEmpty() && o.getString("uid").equals(b.uid(r))) {
				JSONObject t = b.rows.thread(o.getString("tid"));
				JSONObject movie = movieOf(b, t);
				for (JSONObject c : s.where("coupons", "orderid", o.getString("orderid"))) {
					list.add(Backend.obj("tid", t.getString("tid"), "subject", t.optString("subject"),
							"movietid", t.optString("relatedmovie"), "movietitle", movie == null ? "" : movie.optString("subject"),
							"moviespacetid", t.optString("moviespacetid"), "moviespacetitle", placeName(b, t),
							"movieactivitystarttime", t.optString("starttime"), "couponid", c.getString("couponid")));
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* the organiser's ticket check: counts (GET) and checking a code (POST) */
		b.route("forum.php?mod=movieactivitycoupon&op=checkcoupon", r -> {
			String tid = r.get("movieactivitytid");
			if (!r.get("checkcouponsubmit").equals("1")) {
				return Backend.data("formhash", b.formhash(r),
						"couponnumconsumed", String.valueOf(s.where("coupons", "tid", tid, "validated", "1").size()),
						"couponnumtobeconsumed", String.valueOf(s.where("coupons", "tid", tid, "validated", "0").size()));
			}
			JSONObject c = s.find("coupons", "couponid", r.get("couponid").trim());
			String result = check(b, b.rows.thread(tid), c, r);
			if (result.equals("1")) {
				c.put("validated", "1");
			}
			return Backend.data("result", result);
		});

		/* who joined a screening, with their phones, for its organiser */
		b.route("forum.php?mod=viewthread_movieactivityusers", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONObject t = b.rows.thread(r.get("tid"));
			if (t != null && !b.uid(r).isEmpty() && t.optString("authorid").equals(b.uid(r))) {
				for (JSONObject o : s.where("orders", "tid", t.getString("tid"), "status", "paid")) {
					list.add(Backend.obj("uid", o.getString("uid"), "username", b.rows.author(o.getString("uid")),
							"phone", o.getString("phone")));
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* a movie's page: whether it can be watched online, and how many screenings and venues show it */
		b.route("forum.php?mod=viewthread_movieactivity", r -> {
			JSONObject movie = b.rows.thread(r.get("tid"));
			JSONObject md = movie == null ? new JSONObject() : movie.optJSONObject("moviedata");
			List<JSONObject> venues = new ArrayList<JSONObject>();
			int count = 0;
			for (JSONObject t : b.rows.threads("movieactivity")) {
				if (shown(t) && t.optString("relatedmovie").equals(r.get("tid")) && matches(r, "cityid", t, "cityid")) {
					count++;
					JSONObject v = b.rows.thread(t.optString("moviespacetid"));
					if (v != null && !venues.contains(v)) {
						venues.add(v);
					}
				}
			}
			return Backend.data("movieshowflag", md == null ? "0" : md.optString("movieshowflag", "0"),
					"movieshowurl", md == null ? "" : md.optString("movieshowurl"),
					"relatedmovieactivitycount", String.valueOf(count), "relatedmoviespacecount", String.valueOf(venues.size()));
		});

		/* the venues that show a movie, nearest first */
		b.route("forum.php?mod=moviespace&ac=movierelated", r -> {
			List<JSONObject> venues = new ArrayList<JSONObject>();
			for (JSONObject t : b.rows.threads("movieactivity")) {
				JSONObject v = b.rows.thread(t.optString("moviespacetid"));
				if (shown(t) && v != null && t.optString("relatedmovie").equals(r.get("tid"))
						&& matches(r, "cityid", v, "cityid") && !venues.contains(v)) {
					venues.add(v);
				}
			}
			nearestFirst(b, venues, r);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject v : venues) {
				list.add(Backend.obj("tid", v.getString("tid"), "subject", v.optString("subject"), "image", v.optString("image"),
						"moviespaceaddress", v.optString("address"), "distance", distance(v, r)));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* the movies shown at a venue */
		b.route("forum.php?mod=viewthread_moviespacerelatedmovies", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject movie : moviesAt(b, r.get("tid"))) {
				JSONObject md = b.rows.movie(movie, r).getJSONObject("moviedata");
				list.add(Backend.obj("tid", movie.getString("tid"), "subject", movie.optString("subject"),
						"moviedata", Backend.obj("image", md.optString("image"), "itemratingaverage", md.optString("itemratingaverage"))));
			}
			JSONObject v = b.rows.thread(r.get("tid"));
			boolean mine = v != null && !b.uid(r).isEmpty() && v.optString("authorid").equals(b.uid(r));
			return new JSONObject().put("data", Backend.page(list, r, "ismymoviespace", mine ? "1" : "0"));
		});

		/* my viewings: the screenings I joined (type myjoin), those past (past) or those I organise (mypublish) */
		b.route("home.php?mod=space&do=threadactivityorder", r -> {
			String uid = b.uid(r);
			String type = r.get("type");
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (type.equals("mypublish")) {
				for (JSONObject t : mine(b, uid)) {
					list.add(viewing(b, t, null));
				}
			} else {
				List<JSONObject> orders = s.where("orders", "uid", uid);
				Rows.newestFirst(orders);
				for (JSONObject o : orders) {
					JSONObject t = b.rows.thread(o.getString("tid"));
					if (!uid.isEmpty() && !o.getString("status").equals("cancelled") && !o.optString("pastdeleted").equals("1")
							&& (!type.equals("past") || expired(t))) {
						list.add(viewing(b, t, o));
					}
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* the screenings I organise */
		b.route("home.php?mod=space&do=threadactivitymypublish", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : mine(b, b.uid(r))) {
				JSONObject movie = movieOf(b, t);
				list.add(Backend.obj("tid", t.getString("tid"), "subject", t.optString("subject"), "image", image(b, t),
						"movietitle", movie == null ? "" : movie.optString("subject"), "movietid", t.optString("relatedmovie"),
						"movieactivitystarttime", t.optString("starttime")));
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		/* my venues (also where I may hold a screening), with how many screenings I organise */
		b.route("home.php?mod=space&do=threadmoviespace", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject v : b.rows.threads("moviespace")) {
				if (!b.uid(r).isEmpty() && v.optString("authorid").equals(b.uid(r))) {
					list.add(venueRow(v).put("displayorder", v.optString("displayorder", "0"))
							.put("moviespacenummax", v.optString("capacity")));
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r),
					"mymovieactivitycount", String.valueOf(mine(b, b.uid(r)).size())));
		});

		/* the venues I follow */
		b.route("home.php?mod=space&do=threadmoviespacefollow", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject f : s.where("moviespacefollows", "uid", b.uid(r))) {
				JSONObject v = b.rows.thread(f.getString("tid"));
				if (v != null) {
					list.add(venueRow(v));
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});

		b.route("home.php?mod=space&do=threadactivitymymoviespace", r -> Backend.data("formhash", b.formhash(r)));

		/* the bills of my venues: per screening, the tickets sold and what they brought in */
		b.route("home.php?mod=space&do=threadmoviespaceowneraccount", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject v : b.rows.threads("moviespace")) {
				if (b.uid(r).isEmpty() || !v.optString("authorid").equals(b.uid(r))) {
					continue;
				}
				for (JSONObject t : screeningsAt(b, v.getString("tid"))) {
					int tickets = 0;
					BigDecimal total = BigDecimal.ZERO.setScale(2);
					for (JSONObject o : s.where("orders", "tid", t.getString("tid"), "status", "paid")) {
						tickets += o.getInt("unitcount");
						total = total.add(money(o.getString("price")));
					}
					JSONObject movie = movieOf(b, t);
					list.add(Backend.obj("tid", t.getString("tid"), "subject", t.optString("subject"),
							"movietid", t.optString("relatedmovie"), "movietitle", movie == null ? "" : movie.optString("subject"),
							"movieactivitydateline", t.optString("dateline"), "movieactivitystarttime", t.optString("starttime"),
							"movieactivityprice", t.optString("price"), "countthreadmacoupon", String.valueOf(tickets),
							"countaccountall", total.toPlainString()));
				}
			}
			return new JSONObject().put("data", Backend.page(list, r, "formhash", b.formhash(r)));
		});
	}

	/* --- a screening's facts --- */

	private static boolean shown(JSONObject t) {
		return t.optString("displayorder", "0").equals("0");
	}

	/* the request's filter is unset or the row holds its value */
	private static boolean matches(Req r, String param, JSONObject row, String key) {
		return r.get(param).isEmpty() || r.get(param).equals(row.optString(key));
	}

	/* its start in milliseconds; Long.MAX_VALUE when unknown */
	private static long start(JSONObject t) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t.optString("starttime")).getTime();
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		}
	}

	private static boolean expired(JSONObject t) {
		return t != null && start(t) < System.currentTimeMillis();
	}

	private static JSONObject movieOf(Backend b, JSONObject t) {
		return b.rows.thread(t.optString("relatedmovie"));
	}

	/* where it is held: its venue, or the screening itself for a gathering */
	private static JSONObject placeOf(Backend b, JSONObject t) {
		JSONObject v = t.optString("spacetype").equals("0") ? b.rows.thread(t.optString("moviespacetid")) : null;
		return v == null ? t : v;
	}

	private static String placeName(Backend b, JSONObject t) {
		JSONObject p = placeOf(b, t);
		return p == t ? t.optString("place") : p.optString("subject");
	}

	/* "longitude,latitude", or "" when the place has no position */
	static String mark(JSONObject p) {
		return p.has("lat") ? p.optDouble("lng") + "," + p.optDouble("lat") : "";
	}

	private static String image(Backend b, JSONObject t) {
		JSONObject movie = movieOf(b, t);
		return !t.optString("image").isEmpty() || movie == null ? t.optString("image") : movie.optString("image");
	}

	private static String city(Backend b, JSONObject t) {
		JSONObject c = b.store.find("cities", "id", t.optString("cityid"));
		return c == null ? "" : c.optString("name");
	}

	/* the seats that unpaid and paid orders hold */
	private static int held(Backend b, String tid) throws JSONException {
		int n = 0;
		for (JSONObject o : b.store.where("orders", "tid", tid)) {
			if (!o.getString("status").equals("cancelled")) {
				n += o.getInt("unitcount");
			}
		}
		return n;
	}

	private static int remain(Backend b, JSONObject t) throws JSONException {
		return Math.max(0, t.optInt("seats", 0) - held(b, t.getString("tid")));
	}

	/* the users with a paid order, once each */
	private static List<String> joined(Backend b, String tid) throws JSONException {
		List<String> uids = new ArrayList<String>();
		for (JSONObject o : b.store.where("orders", "tid", tid, "status", "paid")) {
			if (!uids.contains(o.getString("uid"))) {
				uids.add(o.getString("uid"));
			}
		}
		return uids;
	}

	/* the user's unpaid or paid order of a screening, or null */
	private static JSONObject liveOrder(Backend b, String tid, String uid) throws JSONException {
		for (JSONObject o : b.store.where("orders", "tid", tid, "uid", uid)) {
			if (!uid.isEmpty() && !o.getString("status").equals("cancelled")) {
				return o;
			}
		}
		return null;
	}

	/* the viewer's order as the screening lists show it: "0" none, "1" unpaid, "2" paid */
	private static JSONObject status(JSONObject o) throws JSONException {
		String status = o == null ? "0" : o.getString("status").equals("unpaid") ? "1" : "2";
		return Backend.obj("orderstatus", status, "orderid", o == null ? "" : o.getString("orderid"));
	}

	/* the screenings a user organises, newest first */
	private static List<JSONObject> mine(Backend b, String uid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : b.rows.threads("movieactivity")) {
			if (!uid.isEmpty() && t.optString("authorid").equals(uid)) {
				list.add(t);
			}
		}
		return list;
	}

	private static List<JSONObject> screeningsAt(Backend b, String venue) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : b.rows.threads("movieactivity")) {
			if (t.optString("spacetype").equals("0") && t.optString("moviespacetid").equals(venue)) {
				list.add(t);
			}
		}
		return list;
	}

	private static List<JSONObject> moviesAt(Backend b, String venue) {
		List<JSONObject> movies = new ArrayList<JSONObject>();
		for (JSONObject t : screeningsAt(b, venue)) {
			JSONObject movie = movieOf(b, t);
			if (shown(t) && movie != null && !movies.contains(movie)) {
				movies.add(movie);
			}
		}
		return movies;
	}

	static BigDecimal money(String yuan) {
		try {
			return new BigDecimal(yuan.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO.setScale(2);
		}
	}

	/* --- what the screens show --- */

	/* a row of the screening lists */
	private static JSONObject activity(Backend b, JSONObject t, Req r) throws JSONException {
		String tid = t.getString("tid");
		JSONObject movie = movieOf(b, t);
		JSONObject place = placeOf(b, t);
		JSONObject related = movie == null ? Backend.obj("itemtitle", "", "tid", "", "itemratingaverage", "")
				: Backend.obj("itemtitle", movie.optString("subject"), "tid", movie.getString("tid"), "itemratingaverage",
						b.rows.movie(movie, r).getJSONObject("moviedata").optString("itemratingaverage"));
		return Backend.obj("tid", tid, "authorid", t.optString("authorid"), "author", b.rows.author(t.optString("authorid")),
				"dateline", t.optString("dateline"), "subject", t.optString("subject"),
				"replies", String.valueOf(b.rows.replies(tid)), "image", image(b, t),
				"movieactivityaddress", place.optString("address"), "mapapimark", mark(place),
				"movieactivityspacetype", t.optString("spacetype"), "myactivitystatus", status(liveOrder(b, tid, b.uid(r))),
				"movieactivitynumremain", String.valueOf(remain(b, t)), "movieactivitystarttime", t.optString("starttime"),
				"moviespacetitle", placeName(b, t), "movieactivitytelephone", t.optString("phone"),
				"movieactivityprice", t.optString("price"), "distance", distance(place, r), "city", city(b, t),
				"relatemovies", new JSONArray().put(related));
	}

	/* the opening post (pid "0": the screening's own text) or a reply */
	private static JSONObject post(Backend b, String pid, String tid, JSONObject p) throws JSONException {
		return Backend.obj("message", p.optString("message"), "author", b.rows.author(p.optString("authorid")),
				"dateline", p.optString("dateline"), "authorid", p.optString("authorid"), "pid", pid, "tid", tid,
				"fid", FID, "commentcount", p.optString("commentcount", "0"));
	}

	/* a row of my viewings: my order of the screening (null for one I organise) */
	private static JSONObject viewing(Backend b, JSONObject t, JSONObject o) throws JSONException {
		JSONObject movie = movieOf(b, t);
		String status = "";
		if (o != null) {
			boolean commented = !b.store.where("posts", "tid", t.getString("tid"), "authorid", o.getString("uid")).isEmpty();
			status = o.getString("status").equals("unpaid") ? "0" : !expired(t) ? "1" : commented ? "3" : "2";
		}
		return Backend.obj("tid", t.getString("tid"), "displayorder", t.optString("displayorder", "0"),
				"subject", t.optString("subject"), "city", city(b, t), "image", image(b, t),
				"moviespacetitle", placeName(b, t), "movieactivitystarttime", t.optString("starttime"),
				"movieactivityspacetype", t.optString("spacetype"),
				"relatemovies", new JSONArray().put(Backend.obj("itemtitle", movie == null ? "" : movie.optString("subject"))),
				"orderstatus", status, "orderid", o == null ? "" : o.getString("orderid"),
				"movieactivityprice", t.optString("price"), "expired", expired(t) ? "1" : "0");
	}

	private static JSONObject venueRow(JSONObject v) throws JSONException {
		return Backend.obj("tid", v.getString("tid"), "subject", v.optString("subject"),
				"moviespaceaddress", v.optString("address"), "image", v.optString("image"));
	}

	/* --- distances from the viewer (longitude and latitude of the request) --- */

	private static double metres(JSONObject p, Req r) {
		double lat = Double.parseDouble(r.get("latitude").isEmpty() ? "0" : r.get("latitude"));
		double lng = Double.parseDouble(r.get("longitude").isEmpty() ? "0" : r.get("longitude"));
		if (lat == 0 && lng == 0 || !p.has("lat")) {
			return -1;
		}
		double dLat = Math.toRadians(p.optDouble("lat") - lat);
		double dLng = Math.toRadians(p.optDouble("lng") - lng);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * Math.asin(Math.min(1, Math.sqrt(h))) * 6378137.0;
	}

	/* "850m" or "3.2km"; "" when the viewer's position is unknown */
	static String distance(JSONObject p, Req r) {
		double m = metres(p, r);
		return m < 0 ? "" : m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	static void nearestFirst(final Backend b, List<JSONObject> rows, final Req r) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return Double.compare(metres(place(x), r), metres(place(y), r));
			}

			private JSONObject place(JSONObject t) {
				return t.optString("kind").equals("movieactivity") ? placeOf(b, t) : t;
			}
		});
	}

	/* --- the rules of ordering and checking --- */

	/* why the user may not order the screening, as the order form's code; null when they may */
	private static String refusal(Backend b, JSONObject t, Req r) throws JSONException {
		String uid = b.uid(r);
		if (uid.isEmpty()) {
			return "-1";
		}
		if (t == null || !t.optString("kind").equals("movieactivity") || !shown(t)) {
			return "-4";
		}
		if (t.optString("authorid").equals(uid)) {
			return "-2";
		}
		if (liveOrder(b, t.getString("tid"), uid) != null) {
			return "-3";
		}
		if (expired(t)) {
			return "-5";
		}
		return remain(b, t) <= 0 ? "-6" : null;
	}

	/*
	 * why the user may not change the key of the order (status: pay or cancel an unpaid order;
	 * pastdeleted: hide one whose screening is over); null when they may
	 */
	private static String orderRefusal(Backend b, JSONObject o, Req r, String key) throws JSONException {
		if (b.uid(r).isEmpty()) {
			return "-1";
		}
		if (o == null || o.getString("status").equals("cancelled")) {
			return "-3";
		}
		if (!o.getString("uid").equals(b.uid(r))) {
			return "-4";
		}
		if (key.equals("status")) {
			return o.getString("status").equals("paid") ? "-7" : null;
		}
		return expired(b.rows.thread(o.getString("tid"))) ? null : "-5";
	}

	/* a POST with the submit key sets the key of my order; a GET gives the form hash */
	private static Handler orderChange(final Backend b, final String submit, final String key, final String value) {
		return r -> {
			if (!r.get(submit).equals("1")) {
				return Backend.data("formhash", b.formhash(r));
			}
			JSONObject o = b.store.find("orders", "orderid", r.get("orderid"));
			String refused = orderRefusal(b, o, r, key);
			if (refused != null) {
				return Backend.data("result", refused);
			}
			o.put(key, value);
			return Backend.data("result", "1");
		};
	}

	/* the ticket check's answer: "1" valid, else the code of what is wrong */
	private static String check(Backend b, JSONObject t, JSONObject c, Req r) throws JSONException {
		if (b.uid(r).isEmpty()) {
			return "-1";
		}
		if (r.get("movieactivitytid").isEmpty()) {
			return "-2";
		}
		if (t == null || !t.optString("kind").equals("movieactivity")) {
			return "-3";
		}
		if (r.get("couponid").trim().isEmpty()) {
			return "-4";
		}
		if (c == null) {
			return "-5";
		}
		if (!c.getString("tid").equals(t.getString("tid"))) {
			return "-6";
		}
		if (!t.optString("authorid").equals(b.uid(r))) {
			return "-7";
		}
		return c.getString("validated").equals("1") ? "-8" : "1";
	}
}
