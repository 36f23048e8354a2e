/*
 * Drives the film library's vertical card pager with synthetic finger drags and checks the titles
 * of the cards reached in each direction. drag sends a down event, ten moves and an up event to
 * the pager and then settles; pageThrough collects the title shown after each drag and checks that
 * the reached card is visible. The tests vary what the library starts from, a guest's want, visits
 * and scores held for a user, or the types the user chose, and compare the titles met going up and
 * going down.
 */
package com.mp.fanpian.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.scroll.ScrollPage;
import com.mp.fanpian.scroll.ScrollPageType;
import com.mp.fanpian.scroll.VerticalViewPager;
import com.mp.fanpian.utils.MyApplication;

/** The film library: a pager of movie cards, newer ones above and the ones seen below. */
public class LibraryTest extends DiscoverCase {

	/* a drag of the finger over the cards: down (dy > 0) shows the card above */
	private void drag(Activity library, int dy) throws Exception {
		View pager = library.findViewById(R.id.scroll_page_verticalviewpager);
		long t = SystemClock.uptimeMillis();
		// A downward drag starts at y 100; an upward one starts at 100 - dy, e.g. 400 for dy -300,
		// so it ends at 100 and y stays positive.
		int y0 = dy > 0 ? 100 : 100 - dy;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 30 ms apart each add a tenth of dy; for dy 300 the finger passes 130, 160
			// and so on to 400.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 100, y0 + dy * i / 10, 0));
		}
		// The up event at 400 ms ends the gesture at the full distance.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y0 + dy, 0));
		settle();
	}

	private static String title(Activity library) {
		return ((TextView) library.findViewById(R.id.scroll_page_title)).getText().toString();
	}

	/* the card that the library shows */
	private static View card(Activity library) {
		VerticalViewPager pager = (VerticalViewPager) library.findViewById(R.id.scroll_page_verticalviewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each card's tag is its position; the shown card is the child whose tag equals the
			// current item, boxed so equals compares two Integers.
			if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no card at " + pager.getCurrentItem());
	}

	private ScrollPage open(Activity feed) throws Exception {
		tapHeader(feed, R.id.index_find_header_yingku);
		ScrollPage library = next(ScrollPage.class);
		final VerticalViewPager pager = (VerticalViewPager) library.findViewById(R.id.scroll_page_verticalviewpager);
		// The pager gets its adapter once the cards have loaded.
		waitFor("the cards", () -> pager.getAdapter() != null);
		settle();
		return library;
	}

	/* the titles of the cards met on the way, each shown when reached */
	private String pageThrough(Activity library, int cards, int dy) throws Exception {
		// Starts with the title shown before any drag, so n drags give n + 1 titles.
		StringBuilder titles = new StringBuilder(title(library));
		for (int i = 0; i < cards; i++) {
			drag(library, dy);
			// Every card reached must be visible, not only the title above it.
			assertEquals(View.VISIBLE, card(library).getVisibility());
			titles.append(',').append(title(library));
		}
		return titles.toString();
	}

	@Test
	public void aGuestPagesThroughTheCardsMarksOneAndFindsTheSeenCardsBelow() throws Exception {
		Activity feed = home();
		ScrollPage library = open(feed);
		assertEquals("纸飞机,最后一班渡轮,夏日回声,山那边的灯塔", pageThrough(library, 3, 300));
		final View card = card(library);
		card.findViewById(R.id.spi_like_layout).performClick();
		// The heart's tag turns "1" once the want is accepted.
		waitFor("want to see", () -> "1".equals(card.findViewById(R.id.spi_like_image).getTag()));
		// A guest's want on the card with tid 5001 is stored under the device id.
		assertEquals(1, backend.store.where("likes", "tid", "5001", "who", "d:" + MyApplication.deviceid).size());
		library.findViewById(R.id.scroll_page_back).performClick();

		library = open(feed);
		// Reopened, the library reaches other cards by dragging up.
		assertEquals("机器人阿福,午夜列车,山那边的灯塔,夏日回声,纸飞机", pageThrough(library, 4, -300));
	}

	@Test
	public void aUserFindsTheCardsSeenOnTheServerBelow() throws Exception {
		for (String tid : new String[] { "5", "3" }) {
			// Visits to movies 5 and 3 stored for user 1 before login.
			backend.store.insert("visits", "vid", new JSONObject().put("tid", tid).put("idtype", "movie").put("who", "u:1").put("dateline", "1"));
		}
		login("影迷小王", "wang123");
		ScrollPage library = open(home());
		assertEquals("月球背面,星际邮局,雨季来临", pageThrough(library, 2, -300));
	}

	@Test
	public void theLibraryFollowsTheChosenTypes() throws Exception {
		login("影迷小王", "wang123");
		Activity feed = home();
		tapHeader(feed, R.id.index_find_header_yingku);
		ActivityController<ScrollPage> controller = follow(ScrollPage.class);
		final VerticalViewPager pager = (VerticalViewPager) controller.get().findViewById(R.id.scroll_page_verticalviewpager);
		waitFor("the cards", () -> pager.getAdapter() != null);
		settle();
		controller.get().findViewById(R.id.scroll_page_type).performClick();
		// The library is paused while the type screen is in front, as on a device.
		controller.pause();
		ScrollPageType types = next(ScrollPageType.class);
		final GridView grid = (GridView) types.findViewById(R.id.scroll_page_type_gridview);
		waitFor("the types", () -> grid.getAdapter() != null);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every type except 动画 is clicked.
			if (!((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.scroll_page_type_item_name)).getText().equals("动画")) {
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.scroll_page_type_item_layout).performClick();
			}
		}
		types.findViewById(R.id.scroll_page_type_submit).performClick();
		waitFor("the choice", () -> types.isFinishing());
		// The submitted choice is stored for user 1 as tagids "6,".
		assertEquals("6,", backend.store.find("movietagsel", "uid", "1").getString("tagids"));
		controller.resume();
		settle();
		// After resume the cards follow the chosen types.
		assertEquals("纸飞机,最后一班渡轮,夏日回声,火星农场,快乐的厨师,追光的人", pageThrough(controller.get(), 5, 300));
	}

	@Test
	public void undoingSeenOnACardLeavesThatCardNotWanted() throws Exception {
		// A score of 8 for movie 5004 and a want for 5003, both stored for user 1 before login.
		backend.store.insert("scores", null, new JSONObject().put("tid", "5004").put("who", "u:1").put("score", "8").put("dateline", "1"));
		backend.store.insert("likes", null, new JSONObject().put("tid", "5003").put("who", "u:1").put("dateline", "1"));
		login("影迷小王", "wang123");
		ScrollPage library = open(home());
		View card = card(library);
		TextView seen = (TextView) card.findViewById(R.id.spi_comment_text);
		// The shown card carries the stored score, 8, as "8分 相当好".
		assertEquals("8分 相当好", seen.getText().toString());
		card.findViewById(R.id.spi_like_layout).performClick();
		// On a scored card the heart asks for confirmation; its OK undoes the score.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_list_detail_detele_ok).performClick();
		assertEquals("看过", seen.getText().toString());
		// After the undo the card shows 看过 again and its heart's tag is "0", not wanted.
		assertEquals("0", card.findViewById(R.id.spi_like_image).getTag());
	}
}
