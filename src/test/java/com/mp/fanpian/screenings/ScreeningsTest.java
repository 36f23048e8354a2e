/*
 * Robolectric tests that drive the screening, booking, ticket and bill screens end to end against
 * the in-process backend that AppTestCase provides. Each test logs in, builds a screen with its
 * intent, and polls with waitFor until the asynchronous load shows up. It then uses follow to
 * build whatever screen the app started next, so a test walks the same path of intents a user
 * would. Assertions check both the shown text and the rows in backend.store (orders, coupons,
 * threads), which the tests also seed or edit directly. Tests that change the static
 * ScreeningApi.billing restore it in a finally block, because later tests rely on its unpaid
 * default.
 */
package com.mp.fanpian.screenings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Backend;
import backend.ScreeningApi;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mp.fanpian.AppTestCase;
import com.mp.fanpian.IndexTab;
import com.mp.fanpian.R;
import com.mp.fanpian.qrcode.MipcaActivityCapture;
import com.mp.fanpian.see.MovieSpaceDetail;
import com.mp.fanpian.see.NearSee;
import com.mp.fanpian.see.SeeActivity;
import com.mp.fanpian.see.SeeAllMovie;
import com.mp.fanpian.see.SeeCreateOrder;
import com.mp.fanpian.see.SeeCreateOrderAndPay;
import com.mp.fanpian.see.SeeDetail;
import com.mp.fanpian.see.SeeMap;
import com.mp.fanpian.see.SeeMovie;
import com.mp.fanpian.see.SeeOrderPay;
import com.mp.fanpian.see.SeeOtherPersonPhone;
import com.mp.fanpian.see.SelectCity;
import com.mp.fanpian.userinfo.MyBills;
import com.mp.fanpian.userinfo.MySpaceMovie;
import com.mp.fanpian.userinfo.MySpaceTab;
import com.mp.fanpian.userinfo.MyTicket;
import com.mp.fanpian.userinfo.MyViewing;
import com.mp.fanpian.userinfo.ValidateTicket;
import com.mp.fanpian.utils.MyApplication;

/**
 * Screenings, venues and tickets: a city's screenings, a screening and its venue on the map, the
 * cinemas near the device, booking (free, paid and a gathering's seat), the tickets and their
 * check by the organiser, my viewings and the bills of my venues.
 */
public class ScreeningsTest extends AppTestCase {

	/**
	 * Reading the city from a device fix, then switching it through SelectCity, must replace one
	 * city's screenings with the other's.
	 */
	@Test
	public void pickACityAndSeeItsScreenings() throws Exception {
		login("影迷小王", "wang123");
		// The fix has to come before the list is built, so the list starts from the fix's city
		// rather than an empty one.
		locate(39.9087, 116.4603);
		ActivityController<SeeAllMovie> controller = Robolectric.buildActivity(SeeAllMovie.class,
				new Intent(context(), SeeAllMovie.class)).setup();
		final SeeAllMovie list = controller.get();
		waitFor("Beijing's screenings", () -> shownText(list).contains("周五夜场：长夜将尽"));
		assertTrue(shownText(list).startsWith("北京"));
		assertFalse(shownText(list).contains("梧桐夜场"));

		list.findViewById(R.id.see_all_city).performClick();
		// The list is paused as it would be under the city picker, so the resume below goes
		// through the list's own resume path.
		controller.pause();
		final SelectCity cities = follow(SelectCity.class);
		final ExpandableListView provinces = (ExpandableListView) cities.findViewById(R.id.city_listview);
		waitFor("the provinces", () -> cities.getGroupArray().size() == 3);
		// The position is flat across groups. With one header and all groups collapsed, header+1
		// is the second province (index 1), and clicking it expands that province.
		provinces.performItemClick(new View(cities), provinces.getHeaderViewsCount() + 1, 1);
		waitFor("Shanghai's cities", () -> cities.getChildArray().get(1).size() == 1);
		// Once the second province is expanded, its first city sits right after it at header+2,
		// which is why the child list is awaited first. Choosing a city must close the picker.
		provinces.performItemClick(new View(cities), provinces.getHeaderViewsCount() + 2, 0);
		assertTrue(cities.isFinishing());

		// Resuming is what makes the list reload with the city the picker stored.
		controller.resume();
		waitFor("Shanghai's screenings", () -> shownText(list).contains("梧桐夜场：星际邮局"));
		assertTrue(shownText(list).startsWith("上海"));
		assertFalse(shownText(list).contains("周五夜场"));
	}

	@Test
	public void openAScreeningFromTheHomeFeedAndItsVenueOnTheMap() throws Exception {
		// IndexTab hosts its tabs as child screens, so the banner pager is looked up in the
		// current child's window.
		final IndexTab home = Robolectric.buildActivity(IndexTab.class).setup().get();
		final ViewPager banners = (ViewPager) home.getCurrentActivity().findViewById(R.id.index_find_header_viewpager);
		// Each banner view is tagged with its image URL, so the URL finds the banner for this
		// screening.
		final String image = backend.url() + "data/attachment/forum/see1.png";
		waitFor("the banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
		// The pager only builds views near its current page, so page 2 must be selected before its
		// banner can be found by tag.
		banners.setCurrentItem(2);
		waitFor("the screening's banner", () -> banners.findViewWithTag(image) != null);
		banners.findViewWithTag(image).performClick();

		final SeeDetail detail = follow(SeeDetail.class);
		waitFor("the screening", () -> shownText(detail).contains("购票"));
		String shown = shownText(detail);
		for (String fact : new String[] { "观影 - 长夜将尽", "2030-01-11 19:30", "30.00元", "星河电影院", "北京市朝阳区建国路88号" }) {
			assertTrue(fact, shown.contains(fact));
		}
		// The joined-people strip holds one view per person, so this checks that exactly one
		// person has joined.
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.sdh_get_person)).getChildCount());
		View reply = row((ListView) detail.findViewById(R.id.see_detail_listview), "pid", "8301");
		assertEquals("同去！建国路离我很近。", ((TextView) reply.findViewById(R.id.detail_item_message)).getText().toString());
		detail.findViewById(R.id.sdh_addr_layout).performClick();

		final MovieSpaceDetail venue = follow(MovieSpaceDetail.class);
		waitFor("the venue", () -> shownText(venue).contains("东道主：放映员老李"));
		assertTrue(shownText(venue).contains("周五夜场：长夜将尽 · 2030-01-11 19:30"));
		View map = venue.findViewById(R.id.msd_mapview);
		assertEquals(View.VISIBLE, map.getVisibility());
		// The map view writes its camera centre into a Bundle when saving state, which is the only
		// place the test can read the centre from.
		Bundle camera = new Bundle();
		((com.amap.api.maps.MapView) map).onSaveInstanceState(camera);
		assertEquals(39.9087, camera.getDouble("com.amap.api.maps.MapView.lat"), 1e-6);
		assertEquals(116.4603, camera.getDouble("com.amap.api.maps.MapView.lng"), 1e-6);
	}

	@Test
	public void seeTheCinemasNearTheDevice() throws Exception {
		locate(39.9087, 116.4603);
		// NearSee is built after the fix, so it sorts by distance from these coordinates.
		final NearSee near = Robolectric.buildActivity(NearSee.class, new Intent(context(), NearSee.class)).setup().get();
		waitFor("the cinemas", () -> shownText(near).contains("星河电影院"));
		String shown = shownText(near);
		// The nearer cinema must come first. Its distance reads 0.0 m because its coordinates are
		// the fix's own, the same point the venue map centres on above.
		assertTrue(shown.indexOf("星河电影院\n0.0 m") < shown.indexOf("东坝光影电影院"));
		assertTrue(shown.contains("地址： 东坝中路21号"));
		assertFalse(shown.contains("学院路电影院"));
		assertFalse(shown.contains("梧桐电影院"));
	}

	@Test
	public void bookTwoSeatsOfAFreeScreeningAndFindTheTicketsWithTheirQrCodes() throws Exception {
		login("影迷小王", "wang123");
		SeeCreateOrder form = book("8012");
		// The add button raises the seat count to two, but the total stays 0 because the seat
		// price is zero.
		form.findViewById(R.id.sco_add).performClick();
		assertEquals("0", ((TextView) form.findViewById(R.id.sco_movieallprice)).getText().toString());
		form.findViewById(R.id.sco_submit).performClick();

		final SeeOrderPay pay = follow(SeeOrderPay.class);
		waitFor("the order", () -> shownText(pay).contains("2张"));
		assertTrue(shownText(pay).contains("0.00元"));
		pay.findViewById(R.id.sop_submit).performClick();

		final MyTicket tickets = follow(MyTicket.class);
		final ListView list = (ListView) tickets.findViewById(R.id.my_ticket_listview);
		// The account logged in above owns the orders under uid 1.
		final JSONObject order = backend.store.where("orders", "uid", "1").get(0);
		assertEquals("paid", order.getString("status"));
		assertEquals("movieactivityattend 8012 免费放映：海边的信", notices("3", "tid", "subject"));
		List<JSONObject> coupons = backend.store.where("coupons", "orderid", order.getString("orderid"));
		assertEquals(2, coupons.size());
		// Waiting for the second coupon's row means the ticket list has loaded both rows.
		waitFor("two tickets", () -> row(list, "couponid", coupons.get(1).getString("couponid")) != null);
		for (JSONObject coupon : coupons) {
			View ticket = row(list, "couponid", coupon.getString("couponid"));
			assertTrue(((TextView) ticket.findViewById(R.id.my_ticket_item_moviepass)).getText().toString()
					.endsWith(coupon.getString("couponid")));
			// The QR bitmap drawn for each ticket must decode to that ticket's coupon id.
			assertEquals(coupon.getString("couponid"), decode((ImageView) ticket.findViewById(R.id.my_ticket_item_image)));
		}
	}

	@Test
	public void bookAPaidScreeningWhosePaymentStaysUnpaidThenCancelIt() throws Exception {
		login("影迷小王", "wang123");
		SeeCreateOrder form = book("8011");
		assertEquals("30", ((TextView) form.findViewById(R.id.sco_movieprice)).getText().toString());
		form.findViewById(R.id.sco_submit).performClick();

		final SeeOrderPay pay = follow(SeeOrderPay.class);
		waitFor("the order", () -> shownText(pay).contains("30.00元"));
		pay.findViewById(R.id.sop_submit).performClick();
		// The pay screen must stay open and issue no coupons while the order is unpaid.
		waitFor("the billing answer", () -> "支付未完成，订单仍未支付".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = backend.store.where("orders", "uid", "1").get(0);
		assertEquals("unpaid", order.getString("status"));
		assertTrue(backend.store.where("coupons", "orderid", order.getString("orderid")).isEmpty());
		assertFalse(pay.isFinishing());

		pay.findViewById(R.id.sop_cancel).performClick();
		// Cancelling asks for confirmation in an alert dialog, and its OK button performs the
		// cancel.
		dialogView(R.id.my_list_detail_detele_ok).performClick();
		waitFor("the cancelled order", () -> pay.isFinishing());
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// The order object was fetched before the cancel. This assertion relies on the store
		// handing out its own row object, which the cancel updates in place.
		assertEquals("cancelled", order.getString("status"));
	}

	@Test
	public void joinAGatheringOnlyWithAPhoneNumberOfTheRightPattern() throws Exception {
		login("影迷小王", "wang123");
		ActivityController<SeeDetail> controller = Robolectric.buildActivity(SeeDetail.class,
				new Intent(context(), SeeDetail.class).putExtra("tid", "8013")).setup();
		final SeeDetail detail = controller.get();
		final TextView get = (TextView) detail.findViewById(R.id.see_detail_get);
		waitFor("the gathering", () -> get.getText().toString().equals("购票"));
		get.performClick();
		// The detail screen is paused while the form is on top, so the resume below reloads the
		// joined state.
		controller.pause();
		final SeeCreateOrderAndPay form = follow(SeeCreateOrderAndPay.class);
		final TextView phone = (TextView) form.findViewById(R.id.scop_phone);
		waitFor("the form", () -> phone.getText().toString().equals("13800000001"));

		// The refused numbers are 10 digits, one starting with 2, and one containing a letter.
		// Each refusal must leave no order behind.
		for (String refused : new String[] { "1380000000", "23800000001", "138000000a1" }) {
			phone.setText(refused);
			form.findViewById(R.id.scop_submit).performClick();
			// settle runs the pending work so the toast from this click is the latest one.
			settle();
			assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
			assertTrue(backend.store.where("orders", "uid", "1").isEmpty());
		}
		phone.setText("13900000009");
		form.findViewById(R.id.scop_submit).performClick();
		final MyTicket tickets = follow(MyTicket.class);
		waitFor("the ticket", () -> shownText(tickets).contains("咖啡馆约看：雨季来临"));
		assertEquals("13900000009", backend.store.where("orders", "uid", "1").get(0).getString("phone"));

		controller.resume();
		waitFor("joined", () -> get.getText().toString().equals("已参加"));
		detail.findViewById(R.id.sdh_addr_layout).performClick();
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SeeMap.class.getName(), map.getComponent().getClassName());
		// The map mark is passed with longitude first, then latitude.
		assertEquals("116.447,39.933", map.getStringExtra("mapmark"));
	}

	@Test
	public void theOrganiserSeesWhoJoinedWithTheirPhonesAndTheListStopsAtItsEnd() throws Exception {
		login("放映员老李", "li789");
		// The array lets the lambda count the requests for the joined-people list.
		final int[] asked = new int[1];
		backend.route("forum.php?mod=viewthread_movieactivityusers&androidflag=1", r -> {
			asked[0]++;
			return null;
		});
		final SeeDetail detail = open(SeeDetail.class, "8011");
		final View phones = detail.findViewById(R.id.sdh_get_pserson_phone_layout);
		waitFor("the organiser's entry", () -> phones.getVisibility() == View.VISIBLE);
		phones.performClick();
		final SeeOtherPersonPhone joined = follow(SeeOtherPersonPhone.class);
		waitFor("who joined", () -> shownText(joined).contains("胶片姑娘\n13800000002"));
		// Two more rounds of pending work give the list a chance to ask for a further page.
		// Exactly one request means it stops once the single page ends.
		settle();
		settle();
		assertEquals(1, asked[0]);
	}

	/**
	 * Each refusal opens the order form directly. The form must close itself and toast the
	 * server's message: the organiser ordering their own screening, a second order, and a full
	 * gathering.
	 */
	@Test
	public void theOrderFormRefusesWhatTheServerForbids() throws Exception {
		login("放映员老李", "li789");
		expectRefusal(SeeCreateOrder.class, "8011", "观影活动发起人本人不能下订单");
		login("胶片姑娘", "film456");
		expectRefusal(SeeCreateOrder.class, "8011", "已经下过订单");
		// Six more one-seat paid orders from another user are added so the gathering counts as
		// full.
		for (int i = 0; i < 6; i++) {
			backend.store.insert("orders", "orderid", new JSONObject().put("tid", "8013").put("uid", "3")
					.put("unitcount", "1").put("status", "paid"));
		}
		login("影迷小王", "wang123");
		expectRefusal(SeeCreateOrderAndPay.class, "8013", "观影名额已满");
	}

	@Test
	public void theOrganiserChecksATicketAndRefusesWrongOrUsedCodes() throws Exception {
		login("放映员老李", "li789");
		final MyViewing viewing = Robolectric.buildActivity(MyViewing.class, new Intent(context(), MyViewing.class)).setup().get();
		final View check = viewing.findViewById(R.id.my_viewing_right);
		waitFor("the ticket check button", () -> check.getVisibility() == View.VISIBLE);
		check.performClick();
		final MySpaceMovie mine = follow(MySpaceMovie.class);
		final ListView screenings = (ListView) mine.findViewById(R.id.my_space_movie_listview);
		waitFor("my screenings", () -> row(screenings, "tid", "8011") != null);
		row(screenings, "tid", "8011").performClick();

		final ValidateTicket validate = follow(ValidateTicket.class);
		// Before any check, the counts show 0 checked and 2 remaining.
		waitFor("the counts", () -> shownText(validate).contains("已检0张，剩余2张"));
		validate.findViewById(R.id.validate_ticket_code_image).performClick();
		MipcaActivityCapture scanner = follow(MipcaActivityCapture.class);
		((TextView) scanner.findViewById(R.id.scan_text)).setText("80000001");
		scanner.findViewById(R.id.return_scan_result).performClick();
		assertTrue(scanner.isFinishing());
		// The scanner and the check screen were built separately, so the scanner's result is
		// handed to the check screen by hand, as the platform would deliver it.
		shadowOf(validate).receiveResult(new Intent(validate, MipcaActivityCapture.class),
				shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		waitFor("the check", () -> "验票成功！".equals(dialogText()));
		// A successful check marks the coupon's validated field as 1 in the store.
		assertEquals("1", backend.store.find("coupons", "couponid", "80000001").getString("validated"));

		TextView code = (TextView) validate.findViewById(R.id.validate_ticket_edit);
		for (String[] wrong : new String[][] { { "80000009", "观影券号对应的观影数据为空" }, { "80000001", "观影券已经验证过" } }) {
			code.setText(wrong[0]);
			validate.findViewById(R.id.validate_ticket_submit).performClick();
			waitFor(wrong[1], () -> wrong[1].equals(dialogText()));
		}
		// The refused attempts must leave the other ticket unchecked.
		assertEquals("0", backend.store.find("coupons", "couponid", "80000002").getString("validated"));
	}

	@Test
	public void seeMyViewingsAndTheBillsOfMyVenues() throws Exception {
		login("胶片姑娘", "film456");
		final MyViewing viewing = Robolectric.buildActivity(MyViewing.class, new Intent(context(), MyViewing.class)).setup().get();
		waitFor("the screenings I joined", () -> shownText(viewing).contains("周五夜场：长夜将尽"));
		assertTrue(shownText(viewing).contains("北京·星河电影院"));
		final ListView joined = (ListView) viewing.getCurrentActivity().findViewById(R.id.mvc_listview);
		row(joined, "tid", "8011").findViewById(R.id.mvci_ticket).performClick();
		final MyTicket tickets = follow(MyTicket.class);
		waitFor("the tickets", () -> shownText(tickets).contains("验证码：80000002"));

		((TabHost) viewing.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		waitFor("the screenings I organise", () -> shownText(viewing).contains("咖啡馆约看：雨季来临"));
		assertTrue(shownText(viewing).contains("梧桐夜场：星际邮局"));

		login("放映员老李", "li789");
		final MySpaceTab spaces = Robolectric.buildActivity(MySpaceTab.class, new Intent(context(), MySpaceTab.class)).setup().get();
		final View bills = spaces.findViewById(R.id.my_space_tab_bottom);
		waitFor("my venues", () -> shownText(spaces).contains("放映厅影视空间") && bills.getVisibility() == View.VISIBLE);
		bills.performClick();
		final MyBills account = follow(MyBills.class);
		// The paid screening's bill is 2 tickets at 30.00, so 2 × 30.00 = 60.00. The free
		// screening's bill shows zero tickets and zero amounts.
		waitFor("the bills", () -> shownText(account).contains("观影票2张  每张30.00元  共60.00元"));
		assertTrue(shownText(account).contains("免费放映：海边的信 — — 《海边的信》\n观影票0张  每张0.00元  共0.00元"));
	}

	@Test
	public void anUnpaidOrderIsPaidFromMyViewingsOnceTheBillingServiceSaysSo() throws Exception {
		login("影迷小王", "wang123");
		// An unpaid order is seeded with a dateline of the current time in seconds, so the pay
		// screen shows its remaining payment window.
		JSONObject order = backend.store.insert("orders", "orderid", new JSONObject().put("tid", "8011").put("uid", "1")
				.put("unitcount", "1").put("unitprice", "30.00").put("price", "30.00").put("status", "unpaid")
				.put("phone", "13800000001").put("buyername", "影迷小王").put("dateline", String.valueOf(System.currentTimeMillis() / 1000)));
		final MyViewing viewing = Robolectric.buildActivity(MyViewing.class, new Intent(context(), MyViewing.class)).setup().get();
		final ListView joined = (ListView) viewing.getCurrentActivity().findViewById(R.id.mvc_listview);
		waitFor("the unpaid order", () -> row(joined, "tid", "8011") != null);
		row(joined, "tid", "8011").findViewById(R.id.mvci_pay_ok).performClick();
		final SeeOrderPay pay = follow(SeeOrderPay.class);
		waitFor("the order", () -> shownText(pay).contains("请在 "));

		// The billing hook is static and shared by every test. It is set to accept the charge here
		// and reset in finally, so a failure cannot leak it into later tests.
		ScreeningApi.billing = charged -> true;
		try {
			pay.findViewById(R.id.sop_submit).performClick();
			final MyTicket tickets = follow(MyTicket.class);
			waitFor("the ticket", () -> shownText(tickets).contains("验证码："));
		} finally {
			ScreeningApi.billing = ScreeningApi.UNPAID;
		}
		assertEquals("paid", order.getString("status"));
		// Paying one seat must issue exactly one coupon.
		assertEquals(1, backend.store.where("coupons", "orderid", order.getString("orderid")).size());
	}

	@Test
	public void aMoviesScreeningsLoadPageAfterPageToTheLast() throws Exception {
		// Eleven copies of one screening thread are added under tids 8101 to 8111. With the
		// original that makes 12 rows, loaded as a page of 10, then a page of 2 once the list is
		// scrolled to its last row.
		JSONObject friday = backend.store.find("threads", "tid", "8011");
		for (int i = 0; i < 11; i++) {
			backend.store.insert("threads", "tid", new JSONObject(friday.toString()).put("tid", String.valueOf(8101 + i)));
		}
		// nothing in the app starts this screen: it is opened by its own intent, as the platform would
		final SeeActivity screenings = Robolectric.buildActivity(SeeActivity.class, new Intent(context(), SeeActivity.class)
				.putExtra("tid", "1").putExtra("title", "长夜将尽")).setup().get();
		final ListView list = (ListView) screenings.findViewById(R.id.see_activity_listview);
		waitFor("the first page", () -> rows(list) == 10);
		list.setSelection(list.getCount() - 1);
		waitFor("the second page", () -> rows(list) == 12);
	}

	@Test
	public void myFavouriteThreadsAreListed() throws Exception {
		// the stand-in keeps no favourites, so the test answers their page itself
		final List<JSONObject> favourites = java.util.Arrays.asList(backend.rows.thread("11"), backend.rows.thread("12"));
		// Backend.page cuts the two threads into the page the request asks for.
		backend.route("home.php?mod=space&do=favorite&type=thread", r -> new JSONObject().put("data", Backend.page(favourites, r)));
		// nothing in the app starts this screen: it is opened by its own intent, as the platform would
		final SeeMovie mine = Robolectric.buildActivity(SeeMovie.class, new Intent(context(), SeeMovie.class)).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.see_movie_listview);
		waitFor("the favourites", () -> rows(list) == 2);
		String shown = shownText(mine);
		assertTrue(shown, shown.contains("重看《长夜将尽》的三个理由\n《海边的信》：慢下来的勇气"));
	}

	/* --- helpers --- */

	/** The device reports a fix at the point; the home screen takes the city and position from it. */
	private void locate(double lat, double lng) throws Exception {
		// Location permissions are granted first so the app can register for location updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// Building the home screen is what makes the app start listening for a fix.
		Robolectric.buildActivity(IndexTab.class).setup();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The app stores the resolved city in MyApplication.cityid and the fix's latitude in
		// MyApplication.mysmall. Both must be set before any screen reads them.
		waitFor("the city of the fix", () -> !MyApplication.cityid.isEmpty() && MyApplication.mysmall == lat);
	}

	/** Opens a screening as the feed, the notices and the lists open it. */
	private <T extends Activity> T open(Class<T> type, String tid) {
		return Robolectric.buildActivity(type, new Intent(context(), type).putExtra("tid", tid)).setup().get();
	}

	/** Opens the screening and its order form, and waits for the form's price. */
	private SeeCreateOrder book(String tid) throws Exception {
		final SeeDetail detail = open(SeeDetail.class, tid);
		final TextView get = (TextView) detail.findViewById(R.id.see_detail_get);
		waitFor("the screening", () -> get.getText().toString().equals("购票"));
		get.performClick();
		final SeeCreateOrder form = follow(SeeCreateOrder.class);
		final TextView total = (TextView) form.findViewById(R.id.sco_movieallprice);
		waitFor("the order form", () -> total.getText().length() > 0);
		return form;
	}

	/**
	 * The form is opened directly with the tid. The refusal shows up as the form finishing itself
	 * after a toast with the message.
	 */
	private void expectRefusal(Class<? extends Activity> form, String tid, final String message) throws Exception {
		final Activity screen = open(form, tid);
		waitFor(message, () -> screen.isFinishing());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** The screen the app started last of this type, opened with the app's own intent. */
	private <T extends Activity> T follow(final Class<T> type) throws Exception {
		// The one-element array carries the matching intent out of the lambda.
		final Intent[] started = new Intent[1];
		waitFor("the start of " + type.getSimpleName(), () -> {
			Intent next;
			// Queued intents of other types are taken off the queue and dropped while searching,
			// so a later follow cannot see them.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					started[0] = next;
					return true;
				}
			}
			return false;
		});
		// A fresh screen of the type is built from the app's own intent, so it gets exactly the
		// extras the app passed.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The rows that a list's adapter holds, without its headers and footers; -1 before it has one. */
	private static int rows(ListView list) {
		// This assumes the list wraps its adapter for headers or footers, so the count excludes
		// them.
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row of a list whose item has the value under the key, made as the list makes it. */
	private static View row(ListView list, String key, String value) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Items must be maps. The value is compared through String.valueOf, so a number stored
			// under the key still matches its text.
			if (item instanceof Map && value.equals(String.valueOf(((Map<?, ?>) item).get(key)))) {
				// A fresh row view is built with no view to recycle, so it carries the adapter's
				// own bindings and click handlers.
				return adapter.getView(i, null, list);
			}
		}
		return null;
	}

	private static View dialogView(int id) {
		// Only the latest alert dialog is searched; this returns null when no dialog has been
		// shown.
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : dialog.findViewById(id);
	}

	private static String dialogText() {
		// The app's dialogs show their message in exit_message.
		TextView message = (TextView) dialogView(R.id.exit_message);
		return message == null ? null : message.getText().toString();
	}

	/** The text that the QR image of an image view holds. */
	private static String decode(ImageView image) throws Exception {
		// The drawable must be a BitmapDrawable. Its ARGB pixels are turned into luminance,
		// binarised, and read as a QR code, and the read throws if no code is found.
		Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
	}
}
