/*
 * Tests the search screens under Robolectric, starting from the home screen's search button.
 * searchPage opens the search screen and waits until its grids have an adapter. search builds on
 * it: it types words, submits them the way the keyboard's search key would, and waits until the
 * results screen hides its progress view. rows and found unwrap a ListView's HeaderViewListAdapter
 * to reach the app's own adapter, so the tests can read its mList rows. The recommend-search test
 * installs its own handler for the search request, so it can serve results page by page.
 */
package com.mp.fanpian.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.fanpian.R;
import com.mp.fanpian.detail.DetailMain;
import com.mp.fanpian.left.SearchIndex;
import com.mp.fanpian.left.SearchMovie;
import com.mp.fanpian.left.ShowingAdapter;
import com.mp.fanpian.left.TypeSearch;
import com.mp.fanpian.right.IndexRight;
import com.mp.fanpian.right.IndexRightAdapter;

import backend.Backend;

/**
 * Search from the home screen's search button: by title, by type and by country; and the search
 * for a movie to recommend, a screen that nothing in the app starts (opened by its own intent).
 */
public class SearchTest extends DiscoverCase {

	/**
	 * The countries grid getting an adapter is the sign this helper uses that both the types and
	 * the countries have loaded. browse reads both grids, so it depends on this wait.
	 */
	private SearchIndex searchPage() throws Exception {
		Activity feed = home();
		feed.findViewById(R.id.index_find_title_search).performClick();
		final SearchIndex search = next(SearchIndex.class);
		final GridView countries = (GridView) search.findViewById(R.id.index_left_countrys_gridview);
		waitFor("the types and countries", () -> countries.getAdapter() != null);
		return search;
	}

	private SearchMovie search(String words) throws Exception {
		SearchIndex search = searchPage();
		EditText edit = (EditText) search.findViewById(R.id.index_left_search_edit);
		edit.setText(words);
		// Sending IME_ACTION_SEARCH to the field submits the search the same way the keyboard's
		// search key does.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final SearchMovie results = next(SearchMovie.class);
		final View progress = results.findViewById(R.id.search_movie_progress);
		// The progress view turns GONE whether or not anything matched. That lets the empty-state
		// test use this same helper.
		waitFor("the results", () -> progress.getVisibility() == View.GONE);
		return results;
	}

	/**
	 * Returns null while the list has no adapter yet. Otherwise it casts the list's adapter to
	 * HeaderViewListAdapter and returns the ShowingAdapter inside it.
	 */
	private static ShowingAdapter rows(ListView list) {
		return list.getAdapter() == null ? null : (ShowingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void aTitleFindsItsMovieWhichOpens() throws Exception {
		SearchMovie results = search("灯塔");
		ListView list = (ListView) results.findViewById(R.id.search_movie_listview);
		// Exactly one row is expected for this word.
		assertEquals(1, rows(list).getCount());
		assertEquals("山那边的灯塔", rows(list).mList.get(0).get("title"));
		// getView with a null convertView builds a fresh row, and clicking that row is expected to
		// start the detail screen with the movie's tid extra.
		rows(list).getView(0, null, list).performClick();
		assertEquals("5001", startedOf(DetailMain.class).getStringExtra("tid"));
	}

	@Test
	public void aWordThatNothingMatchesShowsTheEmptyState() throws Exception {
		SearchMovie results = search("不存在的片名");
		assertEquals(View.VISIBLE, results.findViewById(R.id.search_movie_nodata).getVisibility());
		assertTrue(shownText(results).contains("没有找到相关电影"));
	}

	/* the movies of the grid cell with that name */
	private String browse(SearchIndex search, int grid, String name) throws Exception {
		// Builds each cell's view through the adapter and reads its ilgi_text. It clicks every
		// cell whose text equals name exactly, and clicks nothing if no cell matches.
		GridView cells = (GridView) search.findViewById(grid);
		for (int i = 0; i < cells.getAdapter().getCount(); i++) {
			TextView cell = (TextView) cells.getAdapter().getView(i, null, cells).findViewById(R.id.ilgi_text);
			if (cell.getText().toString().equals(name)) {
				cell.performClick();
			}
		}
		final TypeSearch type = next(TypeSearch.class);
		final ListView list = (ListView) type.findViewById(R.id.showing_listview);
		waitFor(name, () -> list.getAdapter() != null);
		// The type screen is expected to show the name that was chosen.
		assertTrue(shownText(type).contains(name));
		// Each title is followed by a comma, so two titles A and B give "A,B,". The expected
		// strings in the test below keep that trailing comma.
		StringBuilder titles = new StringBuilder();
		for (java.util.Map<String, Object> row : rows(list).mList) {
			titles.append(row.get("title")).append(',');
		}
		return titles.toString();
	}

	@Test
	public void moviesAreFoundByTypeAndByCountry() throws Exception {
		SearchIndex search = searchPage();
		assertEquals("长夜将尽,雨季来临,山那边的灯塔,夏日回声,最后一班渡轮,雪原追踪,消失的证人,同学会,北方的河,时间旅馆,",
				browse(search, R.id.index_left_tags_gridview, "剧情"));
		assertEquals("午夜列车,消失的证人,同学会,雨夜来电,", browse(search, R.id.index_left_countrys_gridview, "韩国"));
	}

	@Test
	public void theRecommendSearchLoadsItsNextPage() throws Exception {
		// The handler reads page, which defaults to 1, and serves up to 10 of 13 movies per page.
		// Page 1 gives i = 0..9 with nextpage "2". Page 2 gives i = 10..12 with nextpage "0". Ids
		// run from 5001 + i.
		backend.route("forum.php?mod=getthreadmovie&action=search", r -> {
			int page = r.getInt("page", 1);
			JSONArray movies = new JSONArray();
			for (int i = (page - 1) * 10; i < 13 && i < page * 10; i++) {
				movies.put(Backend.obj("id", String.valueOf(5001 + i), "image", "", "title", "灯塔 " + i,
						"original_title", "Lighthouse " + i, "year", "2024"));
			}
			return Backend.data("result", "1", "moviedata", movies, "nextpage", page < 2 ? "2" : "0");
		});
		// The screen is built and set up directly with an explicit intent.
		IndexRight search = Robolectric.buildActivity(IndexRight.class, new Intent(context(), IndexRight.class)).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.search_movie_edit);
		edit.setText("灯塔");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) search.findViewById(R.id.search_movie_listview);
		waitFor("the first page", () -> found(list) != null && found(list).getCount() == 10);
		// Selecting the last row scrolls the list to its end. The test expects this to fetch page
		// 2, which takes the count from 10 to 13.
		list.setSelection(list.getCount() - 1);
		waitFor("the second page", () -> found(list).getCount() == 13);
		// Index 12 is the last row, the one served for i = 12.
		assertEquals("灯塔 12", found(list).mList.get(12).get("title"));
	}

	/**
	 * The same unwrapping as rows, but for the recommend screen's IndexRightAdapter. The null
	 * return lets the first wait poll before the list has an adapter.
	 */
	private static IndexRightAdapter found(ListView list) {
		return list.getAdapter() == null ? null : (IndexRightAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
