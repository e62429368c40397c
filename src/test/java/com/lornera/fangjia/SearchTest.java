/*
 * Drives the keyword search under Robolectric, starting from the home screen. Typing shows
 * suggestions or history, and the search button opens a result screen with sale, rent and district
 * counts. Each count opens a paged list whose rows open detail and estimate screens.
 * PhoneState.set fixes the cell position and whether the Maps library is present, which decides
 * between the map and NoMap screen classes, and PhoneState.offline makes requests fail. The tests
 * take the screen a click started through PhoneState.open, and texts reads a whole screen as one
 * ordered list of strings so it can be compared in a single assert.
 */
package com.lornera.fangjia;

import static com.lornera.fangjia.PhoneState.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.fangjia.activity.DistrictDetailActivity;
import com.lornera.fangjia.activity.DistrictDetailNoMapActivity;
import com.lornera.fangjia.activity.More_CityChangeActivity;
import com.lornera.fangjia.activity.RentHouseDetailActivity;
import com.lornera.fangjia.activity.RentHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.SearchResultActivity;
import com.lornera.fangjia.activity.SellEstimateActivity;
import com.lornera.fangjia.activity.SellEstimateNoMapActivity;
import com.lornera.fangjia.activity.SellHouseDetailActivity;
import com.lornera.fangjia.activity.SellHouseDetailNoMapActivity;
import com.lornera.fangjia.common.Utility;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void keywordShowsCountsAndEachListOpensItsDetailsWithMaps() throws Exception {
		searchAndOpenDetails(true);
	}

	@Test
	public void keywordShowsCountsAndEachListOpensItsDetailsWithoutMaps() throws Exception {
		searchAndOpenDetails(false);
	}

	/**
	 * One result screen stays open for the whole walk: each category click below is made on result
	 * again after the previous category's list and detail screens were opened.
	 */
	private void searchAndOpenDetails(boolean maps) throws Exception {
		// The last argument says whether the Maps library is present; it decides whether the
		// detail, estimate and district classes asserted below are the map classes or their NoMap
		// counterparts.
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, maps);
		Activity search = openSearch();
		// "区" is part of many district names, so the suggestion list under the box already holds
		// 花市小区 before any search is sent.
		type(search, R.id.homesearch_title_editText, "区");
		assertTrue(texts(search).contains("花市小区"));
		Activity result = search(search);
		assertTrue(result instanceof SearchResultActivity);
		// The title closes the keyword with a space before the quote; the three numbers are the
		// sale, rent and district counts in screen order.
		assertEquals(List.of("搜索的“区 ”共为您找到", "26", "26", "13"), texts(result));

		result.findViewById(R.id.searchresult_sellLayout).performClick();
		Activity sell = PhoneState.open();
		// This one ListView is used for the row clicks, the estimate button and the paging check,
		// so all of them act on the same loaded rows.
		ListView rows = (ListView) sell.findViewById(R.id.dislist_listview);
		rows.getChildAt(1).performClick();
		Activity detail = PhoneState.open();
		assertEquals(maps ? SellHouseDetailActivity.class : SellHouseDetailNoMapActivity.class, detail.getClass());
		assertTrue(texts(detail).contains("翠华苑 简装两居 南北向"));
		// The last child of a sale row is its estimate button, so clicking it opens the estimate
		// screen instead of the detail.
		ViewGroup row = (ViewGroup) rows.getChildAt(1);
		row.getChildAt(row.getChildCount() - 1).performClick();
		Activity estimate = PhoneState.open();
		assertEquals(maps ? SellEstimateActivity.class : SellEstimateNoMapActivity.class, estimate.getClass());
		assertTrue(texts(estimate).contains("98000元/平米"));
		// The 26 sale results arrive as a first page of 20, and the drag to the end adds the
		// remaining 6.
		assertPagesOnScroll(rows, 20, 26);

		result.findViewById(R.id.searchresult_rentLayout).performClick();
		rows = (ListView) PhoneState.open().findViewById(R.id.dislist_listview);
		rows.getChildAt(0).performClick();
		detail = PhoneState.open();
		assertEquals(maps ? RentHouseDetailActivity.class : RentHouseDetailNoMapActivity.class, detail.getClass());
		assertTrue(texts(detail).contains("翠华苑 整租一居"));
		assertPagesOnScroll(rows, 20, 26);

		result.findViewById(R.id.searchresult_disLayout).performClick();
		rows = (ListView) PhoneState.open().findViewById(R.id.dislist_listview);
		// The 13 districts come in one page; the wrapped adapter is counted because the
		// HeaderViewListAdapter around it also counts the footer.
		assertEquals(13, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
		// District rows are clicked through the list's item click path, not through the row view's
		// own performClick as the sale and rent rows are.
		shadowOf(rows).performItemClick(1);
		detail = PhoneState.open();
		assertEquals(maps ? DistrictDetailActivity.class : DistrictDetailNoMapActivity.class, detail.getClass());
		assertTrue(texts(detail).contains("锦绣里"));
	}

	@Test
	public void emptyKeywordHistoryAndCategoriesWithoutResults() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity search = openSearch();
		// The three strings are the city label, the empty edit box (an EditText is a TextView, so
		// its text is collected) and the row that says there is no history yet.
		assertEquals(List.of("北京", "", "没有相关记录"), texts(search));
		search.findViewById(R.id.homesearch_title_label).performClick();
		assertTrue(PhoneState.open() instanceof More_CityChangeActivity);

		// an empty keyword is refused
		search.findViewById(R.id.homesearch_title_seachButton).performClick();
		assertEquals("请输入搜索内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a suggestion fills the box; one that matches nothing can't be chosen
		type(search, R.id.homesearch_title_editText, "华");
		// Suggestions for 华 follow the box text in the list, one row per matching name.
		assertEquals(List.of("北京", "华", "翠华苑", "西单华府"), texts(search));
		shadowOf((ListView) search.findViewById(R.id.homesearch_searchlayout_listview)).performItemClick(0);
		assertEquals("翠华苑", ((EditText) search.findViewById(R.id.homesearch_title_editText)).getText().toString());
		PhoneState.settle(); // the filled box asks for its own suggestions; the last reply sets the list
		type(search, R.id.homesearch_title_editText, "没有这个");
		// A keyword that matches nothing shows a single placeholder row, and clicking it leaves
		// the box text as typed.
		assertEquals(List.of("北京", "没有这个", "没有相匹配的内容"), texts(search));
		shadowOf((ListView) search.findViewById(R.id.homesearch_searchlayout_listview)).performItemClick(0);
		assertEquals("没有这个", ((EditText) search.findViewById(R.id.homesearch_title_editText)).getText().toString());

		// a category without results can't be opened
		type(search, R.id.homesearch_title_editText, "精装");
		Activity result = search(search);
		// Only sale has results for 精装, so the rent and district clicks below must start no
		// screen.
		assertEquals(List.of("搜索的“精装 ”共为您找到", "7", "0", "0"), texts(result));
		result.findViewById(R.id.searchresult_rentLayout).performClick();
		result.findViewById(R.id.searchresult_disLayout).performClick();
		// Settling first lets any handling of the two clicks finish before the check that nothing
		// was started.
		PhoneState.settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the same keyword is kept once; a history row fills the box
		search(search);
		type(search, R.id.homesearch_title_editText, "");
		// With the box emptied the list shows the history, and 精装 appears once although it was
		// searched twice.
		assertEquals(List.of("北京", "", "精装"), texts(search));
		shadowOf((ListView) search.findViewById(R.id.homesearch_searchlayout_listview)).performItemClick(0);
		assertEquals("精装", ((EditText) search.findViewById(R.id.homesearch_title_editText)).getText().toString());
	}

	/** Home's search icon opens the search screen. */
	private static Activity openSearch() throws Exception {
		Activity home = PhoneState.home();
		home.findViewById(R.id.home_title_editText).performClick();
		return PhoneState.open();
	}

	private static Activity search(Activity search) throws Exception {
		search.findViewById(R.id.homesearch_title_seachButton).performClick();
		return PhoneState.open();
	}

	/** A finger drags the list to its end; the next page is added. */
	private static void assertPagesOnScroll(ListView rows, int before, int after) throws Exception {
		assertEquals(before, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
		// Every event shares the down time t; each move adds 100 ms and 60 px upward, so the 40
		// moves cover 2400 px and the up event at t + 4100 lands 2400 px above the start.
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px above the bottom edge, so the down event falls inside the list.
		int x = rows.getWidth() / 2, y = rows.getHeight() - 10;
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
			// The main looper is idled after every move, so the list handles each scroll step
			// before the next event arrives.
			shadowOf(Looper.getMainLooper()).idle();
		}
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 4100, MotionEvent.ACTION_UP, x, y - 2400, 0));
		// Settling lets any page request started by the drag finish before the rows are counted.
		PhoneState.settle();
		// Equal before and after counts, as the failure check passes with 20 and 20, assert that
		// no page was added.
		assertEquals(after, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
	}

	/** The texts on screen, in order. */
	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is GONE or INVISIBLE is skipped together with all its children, so hidden
		// rows and footers add no text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Subclasses such as EditText and Button are TextViews too, which is why the search box
		// text appears among the texts.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		// Children are visited in index order right after their parent, so the list follows the
		// layout's depth-first order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void failedRequestsEndTheWaitTellTheUserAndPagingTriesAgain() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity search = openSearch();
		type(search, R.id.homesearch_title_editText, "区");
		// The network is cut before the search click, so the search request itself fails and no
		// result screen may open.
		PhoneState.offline(true);
		search.findViewById(R.id.homesearch_title_seachButton).performClick();
		assertFailed("连接失败");
		PhoneState.offline(false);
		Activity result = search(search);
		// Each category is opened with the network off and must fail with the same alert, leaving
		// the result screen where it was.
		for (int category : new int[] { R.id.searchresult_sellLayout, R.id.searchresult_rentLayout, R.id.searchresult_disLayout }) {
			PhoneState.offline(true);
			result.findViewById(category).performClick();
			assertFailed("连接失败");
			PhoneState.offline(false);
		}

		// an estimate and a page that fail; the same page comes once the network is back
		result.findViewById(R.id.searchresult_sellLayout).performClick();
		ListView rows = (ListView) PhoneState.open().findViewById(R.id.dislist_listview);
		PhoneState.offline(true);
		ViewGroup row = (ViewGroup) rows.getChildAt(1);
		row.getChildAt(row.getChildCount() - 1).performClick();
		// With the network off, the estimate reports 请求数据不合法 rather than 连接失败.
		assertFailed("请求数据不合法");
		assertPageFailsThenComes(rows);
		result.findViewById(R.id.searchresult_rentLayout).performClick();
		rows = (ListView) PhoneState.open().findViewById(R.id.dislist_listview);
		assertPageFailsThenComes(rows);

		// a district whose detail fails opens no detail, not even the one opened before
		result.findViewById(R.id.searchresult_disLayout).performClick();
		rows = (ListView) PhoneState.open().findViewById(R.id.dislist_listview);
		PhoneState.offline(true);
		// District 0 fails offline, district 1 then opens online, and district 2 failing offline
		// must not reopen district 1's detail.
		shadowOf(rows).performItemClick(0);
		assertFailed("连接失败");
		PhoneState.offline(false);
		shadowOf(rows).performItemClick(1);
		assertTrue(texts(PhoneState.open()).contains("锦绣里"));
		PhoneState.offline(true);
		shadowOf(rows).performItemClick(2);
		assertFailed("连接失败");
	}

	@Test
	public void keywordWithASpaceListsItsHouses() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity search = openSearch();
		type(search, R.id.homesearch_title_editText, "简装两居 南北向");
		Activity result = search(search);
		// The keyword keeps its inner space in the title, and only sale has results for it.
		assertEquals(List.of("搜索的“简装两居 南北向 ”共为您找到", "4", "0", "0"), texts(result));
		result.findViewById(R.id.searchresult_sellLayout).performClick();
		ListView rows = (ListView) PhoneState.open().findViewById(R.id.dislist_listview);
		assertEquals(4, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
	}

	/** S31: a sale row leaves out a price that is not a number, and sends a house's missing region as empty. */
	@Test
	public void saleRowsTakeAPriceThatIsNoNumberAndAHouseWithoutRegion() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity search = openSearch();
		type(search, R.id.homesearch_title_editText, "区");
		search(search).findViewById(R.id.searchresult_sellLayout).performClick();
		PhoneState.settle();
		// The shared sale results are changed after settle has filled them and before open hands
		// back the list screen, so the rows checked below are expected to show the changed
		// entries.
		Utility.searchResult_sellListMessage_List.get(0).setTotalPrice("面议");
		Utility.searchResult_sellListMessage_List.get(1).setRegion(null);
		ListView rows = (ListView) PhoneState.open().findViewById(R.id.dislist_listview);
		// The first row's total price 面议 is no number, and its price text is empty.
		assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.districthouselist_item_price)).getText().toString());
		ViewGroup row = (ViewGroup) rows.getChildAt(1);
		row.getChildAt(row.getChildCount() - 1).performClick();
		PhoneState.settle();
		List<String> log = PhoneState.server().getRequestLog();
		// The estimate request for the row whose region is null carries an empty region parameter.
		assertTrue(log.get(log.size() - 1).contains("&region=&districtName="));
		assertEquals(SellEstimateNoMapActivity.class, PhoneState.open().getClass());
	}

	@Test
	public void boxClearedBeforeItsSuggestionsComeShowsTheHistory() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity search = openSearch();
		EditText box = (EditText) search.findViewById(R.id.homesearch_title_editText);
		// Both setText calls come before settle, so any reply for 华 is handled only after the box
		// is already empty.
		box.setText("华");
		box.setText("");
		PhoneState.settle();
		// The history screen must stay, not the suggestions for 华.
		assertEquals(List.of("北京", "", "没有相关记录"), texts(search));
	}

	/** The wait ends, the user is told why, and no screen opens. */
	private static void assertFailed(String title) throws Exception {
		// Settling first lets the failing request's handling finish before the alert, the progress
		// dialog and the started screens are checked.
		PhoneState.settle();
		assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The progress dialog shown during the request must be closed once the failure is
		// reported.
		assertFalse(PhoneState.progressShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Offline, the next page fails and its footer goes; back online, the same page is added. */
	private static void assertPageFailsThenComes(ListView rows) throws Exception {
		PhoneState.offline(true);
		assertPagesOnScroll(rows, 20, 20);
		assertFailed("连接失败");
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
		// The last adapter position is the paging footer; after a failed page its view is GONE.
		assertEquals(View.GONE, adapter.getView(adapter.getCount() - 1, null, rows).getVisibility());
		PhoneState.offline(false);
		// Back online the same drag adds page 2's 6 rows, so the page that failed is asked for
		// again.
		assertPagesOnScroll(rows, 20, 26);
	}
}
