/*
 * Robolectric tests drive the app's price-estimate screens end to end. Each test first sets the
 * phone's cell, location area and a map flag through PhoneState.set, then taps through Home, lists
 * and searches. It calls PhoneState.open where a tap should lead to a new screen and
 * PhoneState.settle before checking results that may arrive later. Estimates are reached two ways:
 * from a listing's 估 button in the sale list, or from the own-home flow of name search, optional
 * match list and area form. Private helpers hold the shared paths, and failed checks the offline
 * steps.
 */
package com.lornera.fangjia;

import static com.lornera.fangjia.PhoneState.text;
import static com.lornera.fangjia.PhoneState.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.lornera.fangjia.activity.DistrictDetailActivity;
import com.lornera.fangjia.activity.More_EstimateActivity;
import com.lornera.fangjia.activity.More_EstimateListActivity;
import com.lornera.fangjia.activity.More_EstimateSecondActivity;
import com.lornera.fangjia.activity.More_FeedBackActivity;
import com.lornera.fangjia.activity.SellEstimateActivity;
import com.lornera.fangjia.activity.SellEstimateNoMapActivity;
import com.lornera.fangjia.activity.SellHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.SellListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EstimateTest {

	// 估 on the first row of SellTab's list (翠华苑 精装一居, 42平米; the district's average is 98000 元/平米)
	@Test
	public void estimateListingWithMap() throws Exception {
		// The third argument is the map flag; with true the tests expect SellEstimateActivity and
		// a MapView, and with false SellEstimateNoMapActivity and no map view.
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity estimate = estimateFirstListing();
		assertTrue(estimate instanceof SellEstimateActivity);
		MapView map = (MapView) estimate.findViewById(R.id.disestimate_mapview);
		assertEquals(1, map.getOverlays().size());
		// 39912500 in microdegrees is 39.9125°, the same latitude that the navigation intent below
		// carries as its destination.
		assertEquals(39912500, map.getMapCenter().getLatitudeE6());
		estimate.findViewById(R.id.disestimate_navigation_button).performClick();
		// The navigation button starts an activity whose data holds the listing's coordinates as a
		// daddr parameter, so this checks the started intent rather than any map drawn on screen.
		assertTrue(shadowOf(estimate).getNextStartedActivity().getDataString().contains("daddr=39.9125%20,116.4105"));
		moreShowsTheSimilarHouses(estimate);
	}

	@Test
	public void estimateListingWithoutMap() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity estimate = estimateFirstListing();
		assertTrue(estimate instanceof SellEstimateNoMapActivity);
		assertNull(estimate.findViewById(R.id.disestimate_mapview));
		// In the map-less layout the similar-house rows are still tappable; item 2 is the 390万
		// house checked in estimateFirstListing.
		estimate.findViewById(R.id.disestimate_like_item_2).performClick();
		Activity similar = PhoneState.open();
		assertTrue(similar instanceof SellHouseDetailNoMapActivity);
	}

	// the 杭州 listings' districts have no record, so the API cannot value them (reached by keyword search)
	@Test
	public void listingWithoutDistrictRecordCannotBeValued() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity home = PhoneState.home();
		home.findViewById(R.id.home_title_label).performClick();
		Activity cities = PhoneState.open();
		cities.findViewById(R.id.more_citychange_hn_Button).performClick();
		ListView cityList = (ListView) cities.findViewById(R.id.more_citychangelist);
		// The city list is expected to show 杭州 first after the 华南 button is pressed, so the click
		// on position 0 picks it.
		assertEquals("杭州", cityList.getAdapter().getItem(0));
		shadowOf(cityList).performItemClick(0);
		// Changing city asks for confirmation; the positive button accepts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneState.settle();
		// Accepting the city change starts activities of its own; clearing them lets the following
		// checks of started activities see only what the search taps open.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // back on Home
		home.findViewById(R.id.home_title_editText).performClick();
		Activity search = PhoneState.open();
		EditText keyword = (EditText) search.findViewById(R.id.homesearch_title_editText);
		// The keyword box becomes the search screen's focused view before text goes in, in the
		// same way openNameSearch prepares the name search.
		shadowOf(search).setCurrentFocus(keyword);
		keyword.setText("文三");
		search.findViewById(R.id.homesearch_title_seachButton).performClick();
		Activity result = PhoneState.open();
		result.findViewById(R.id.searchresult_sellLayout).performClick();
		Activity sellList = PhoneState.open();
		estimateButton((ListView) sellList.findViewById(R.id.dislist_listview), 0).performClick();
		PhoneState.settle();
		// The valuation request fails for a listing whose district has no record, and the failure
		// shows as an alert with this title.
		assertEquals("请求数据不合法", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Nothing must open after the failure, so the user stays on the sale list.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// The own-home estimate from Home's tile, a suggestion picked in the name search, one match
	@Test
	public void estimateMyHomeWithMap() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		// Tile 3 on Home opens the own-home estimate; tile 1 opens the sale tabs used in
		// estimateFirstListing.
		Activity first = PhoneState.tile(PhoneState.home(), 3);
		assertTrue(first instanceof More_EstimateActivity);
		assertNotNull(((ImageView) first.findViewById(R.id.more_estimate_imgeview)).getDrawable());
		// The screen's image is expected to come from the city trend chart request, so the
		// server's request log must contain that path.
		assertTrue(PhoneState.server().getRequestLog().toString().contains("/chart/cityTrend?"));
		Activity search = openNameSearch(first);
		type(search, R.id.normal_search_title_et, "翠华");
		ListView suggestions = (ListView) search.findViewById(R.id.normal_search_listview);
		assertEquals("翠华苑", suggestions.getAdapter().getItem(0));
		shadowOf(suggestions).performItemClick(0);
		returnName(first, search);
		// After the round trip through the name search, the chosen suggestion appears in the first
		// screen's name box.
		assertEquals("翠华苑", text(first, R.id.more_estimate_edit));
		first.findViewById(R.id.more_estimate_start).performClick();
		Activity form = PhoneState.open();
		assertTrue(form instanceof More_EstimateSecondActivity);
		// The form is filled in beforehand with the district's average unit price, 98000 元/平米.
		assertEquals("98000", text(form, R.id.more_estimatesecond_disprice));
		((EditText) form.findViewById(R.id.more_estimatesecond_area)).setText("100");
		((EditText) form.findViewById(R.id.more_estimatesecond_room)).setText("2");
		form.findViewById(R.id.more_estimatesecond_estimateButton).performClick();
		Activity estimate = PhoneState.open();
		assertTrue(estimate instanceof SellEstimateActivity);
		// 100 平米 × 98000 元/平米 = 9,800,000 元, shown in units of 万 as 980.
		assertEquals("980", text(estimate, R.id.disestimate_totalpriceText));
		assertEquals("98000元/平米", text(estimate, R.id.disestimate_unitpriceText));
		// Only the room count was entered, so the hall and bath counts show as dashes.
		assertEquals("2室-厅-卫", text(estimate, R.id.disestimate_roomtypeText));
		assertEquals("公寓", text(estimate, R.id.disestimate_buildertypeText));
		assertEquals(1, ((MapView) estimate.findViewById(R.id.disestimate_mapview)).getOverlays().size());
		// The form stays usable after the estimate has opened; its district detail button opens
		// the district's page.
		form.findViewById(R.id.more_estimatesecond_disdetail).performClick();
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof DistrictDetailActivity);
		assertEquals("翠华苑", text(detail, R.id.districtdetail_districtname));
	}

	// The own-home estimate from Home's menu, a typed name with several matches, a decimal area
	@Test
	public void estimateMyHomeWithoutMap() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity home = PhoneState.home();
		// Menu.FIRST is 1, so this is the Home menu item with id 14, which is expected to open the
		// same own-home screen as tile 3.
		shadowOf(home).clickMenuItem(Menu.FIRST + 13);
		Activity first = PhoneState.open();
		Activity search = openNameSearch(first);
		type(search, R.id.normal_search_title_et, "小区");
		returnName(first, search);
		first.findViewById(R.id.more_estimate_start).performClick();
		Activity matches = PhoneState.open();
		assertTrue(matches instanceof More_EstimateListActivity);
		// The typed name 小区 matches 4 districts, so the match list opens instead of the form.
		assertEquals("4", text(matches, R.id.dislist_number_txt));
		shadowOf((ListView) matches.findViewById(R.id.dislist_listview)).performItemClick(1);
		Activity form = PhoneState.open();
		assertEquals("宣武门小区", text(form, R.id.more_estimatesecond_disname));
		((EditText) form.findViewById(R.id.more_estimatesecond_area)).setText("89.5");
		form.findViewById(R.id.more_estimatesecond_estimateButton).performClick();
		Activity estimate = PhoneState.open();
		assertTrue(estimate instanceof SellEstimateNoMapActivity);
		// 89.5 × 82000 = 7,339,000 元, or 733.9万; the expected 733 shows the fraction is dropped,
		// not rounded.
		assertEquals("733", text(estimate, R.id.disestimate_totalpriceText));
		assertEquals("82000元/平米", text(estimate, R.id.disestimate_unitpriceText));
		assertEquals("89.5平米", text(estimate, R.id.disestimate_areaText));
	}

	@Test
	public void myHomeNeedsAKnownNameAndAnArea() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity first = PhoneState.tile(PhoneState.home(), 3);
		first.findViewById(R.id.more_estimate_start).performClick();
		// Starting with an empty name box only shows this toast.
		assertEquals("必须输入小区名和区域", ShadowToast.getTextOfLatestToast());

		Activity search = openNameSearch(first);
		type(search, R.id.normal_search_title_et, "望京");
		returnName(first, search);
		first.findViewById(R.id.more_estimate_start).performClick();
		PhoneState.settle();
		// A name the server does not know ends in a toast, and no screen opens.
		assertEquals("小区望京不存在,请检查!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the name searched is kept: the name search shows it in its history once the box is empty
		search = openNameSearch(first);
		type(search, R.id.normal_search_title_et, "");
		// Emptying the box switches the list to history, with the failed name 望京 as its first
		// entry.
		assertEquals("望京", ((ListView) search.findViewById(R.id.normal_search_listview)).getAdapter().getItem(0));
		type(search, R.id.normal_search_title_et, "翠华苑");
		returnName(first, search);
		first.findViewById(R.id.more_estimate_start).performClick();
		Activity form = PhoneState.open();
		form.findViewById(R.id.more_estimatesecond_estimateButton).performClick();
		// The form refuses to estimate without an area and shows a toast instead of opening a
		// screen.
		assertEquals("请输入面积", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Home → 二手房 → list tab → 估 on the first row; checks what the estimate screen shows and its menu. */
	private static Activity estimateFirstListing() throws Exception {
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		// Tab 1 is the list tab; settling lets its embedded activity finish loading before its
		// list is read.
		tab.getTabHost().setCurrentTab(1);
		PhoneState.settle();
		Activity list = tab.getLocalActivityManager().getCurrentActivity();
		estimateButton((ListView) list.findViewById(R.id.dislist_listview), 0).performClick();
		Activity estimate = PhoneState.open();
		assertEquals("翠华苑", text(estimate, R.id.disestimate_disnameText));
		assertEquals("东城区王府井大街88号", text(estimate, R.id.disestimate_title_address));
		// 42 平米 × 98000 元/平米 = 4,116,000 元 = 411.6万, shown as 411, so the fraction is dropped.
		assertEquals("411", text(estimate, R.id.disestimate_totalpriceText));
		assertEquals("98000元/平米", text(estimate, R.id.disestimate_unitpriceText));
		assertEquals("42平米", text(estimate, R.id.disestimate_areaText));
		assertEquals("1室1厅1卫", text(estimate, R.id.disestimate_roomtypeText));
		assertEquals("南", text(estimate, R.id.disestimate_lookAtText));
		assertEquals("1/6", text(estimate, R.id.disestimate_floorText));
		assertEquals("精装", text(estimate, R.id.disestimate_buildertypeText));
		assertNotNull(((ImageView) estimate.findViewById(R.id.disestimate_navigation_img)).getDrawable());
		// similar houses: ±10% of the estimate and the area, the listing itself among them
		assertEquals("翠华苑 精装一居 南向", text(estimate, R.id.disestimate_like_name_1));
		// Similar houses fall within ±10% of the 411万 estimate (about 370 to 452万) and of the 42
		// 平米 area (37.8 to 46.2); 390万 is inside this range.
		assertEquals("390万", text(estimate, R.id.disestimate_like_price_2));
		// Only two houses qualify, so the third slot is hidden; moreShowsTheSimilarHouses expects
		// the same count of 2.
		assertEquals(View.GONE, estimate.findViewById(R.id.disestimate_like_item_3).getVisibility());

		// Menu item 2 opens a share dialog, and its first entry starts a share link in the
		// browser; menu item 3 opens the feedback screen.
		shadowOf(estimate).clickMenuItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(shadowOf(estimate).getNextStartedActivity().getDataString().startsWith("http://v.t.sina.com.cn/share/"));
		shadowOf(estimate).clickMenuItem(3);
		assertEquals(More_FeedBackActivity.class.getName(),
				shadowOf(estimate).getNextStartedActivity().getComponent().getClassName());
		return estimate;
	}

	/** 更多 lists the similar houses that the estimate screen found, not the ordinary sale list. */
	private static void moreShowsTheSimilarHouses(Activity estimate) throws Exception {
		estimate.findViewById(R.id.disestimate_like_more).performClick();
		Activity more = PhoneState.open();
		assertTrue(more instanceof SellListActivity);
		assertEquals("相似房源", text(more, R.id.dislist_title_name));
		ListView rows = (ListView) more.findViewById(R.id.dislist_listview);
		// The list wraps its adapter in a HeaderViewListAdapter, so the count is read from the
		// wrapped adapter to leave out header views.
		assertEquals(2, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("东单公寓 简装一居 北向", text(rows.getChildAt(1), R.id.districthouselist_item_name));
		// In similar-house mode the filter button is hidden, unlike in the ordinary sale list.
		assertEquals(View.GONE, more.findViewById(R.id.shuaixuan_button).getVisibility());
	}

	/** A list row's 估 button: the adapter gives it the row's position as its id. */
	private static View estimateButton(ListView list, int row) {
		// getChildAt counts the row views laid out on screen, so row is a visible index, not an
		// adapter position.
		ViewGroup item = (ViewGroup) list.getChildAt(row);
		// The button is taken as the row's last child view, so it depends on the row layout's
		// child order.
		return item.getChildAt(item.getChildCount() - 1);
	}

	/** A tap on the name box opens the name search for a result. */
	private static Activity openNameSearch(Activity first) throws Exception {
		View box = first.findViewById(R.id.more_estimate_edit);
		long now = SystemClock.uptimeMillis();
		// Matching down and up events at (5, 5), with the same timestamp, form one complete tap on
		// the box; the next line expects that tap to start the search screen.
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Activity search = PhoneState.open();
		// the user's finger is in the search box (Robolectric tracks the focused view itself)
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.normal_search_title_et));
		return search;
	}

	/** 搜索 in the name search, whose result the phone hands back to the estimate screen. */
	private static void returnName(Activity first, Activity search) {
		search.findViewById(R.id.normal_search_title_btn).performClick();
		// Robolectric does not pass results back by itself: the search's result code and intent
		// are read from its shadow and given to the first screen.
		Intent result = shadowOf(search).getResultIntent();
		// The search's own start intent serves as the request intent, which Robolectric matches to
		// the earlier startActivityForResult call to find the request code.
		shadowOf(first).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), result);
	}

	// The own-home estimate without network after a first estimate: each step tells of the failure instead of opening the earlier result
	@Test
	public void myHomeWithoutNetworkTellsOfTheFailure() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity first = PhoneState.tile(PhoneState.home(), 3);
		Activity search = openNameSearch(first);
		type(search, R.id.normal_search_title_et, "翠华苑");
		returnName(first, search);
		first.findViewById(R.id.more_estimate_start).performClick();
		Activity form = PhoneState.open();
		assertEquals("翠华苑", text(form, R.id.more_estimatesecond_disname));
		((EditText) form.findViewById(R.id.more_estimatesecond_area)).setText("100");
		form.findViewById(R.id.more_estimatesecond_estimateButton).performClick();
		assertTrue(PhoneState.open() instanceof SellEstimateNoMapActivity);
		form.findViewById(R.id.more_estimatesecond_disdetail).performClick();
		// Opening the district detail once while online makes the offline attempt below a repeat
		// of a step that has already worked.
		PhoneState.open();

		// From here on requests fail, and each step must report it rather than show the result
		// that opened before.
		PhoneState.offline(true);
		form.findViewById(R.id.more_estimatesecond_estimateButton).performClick();
		failed("连接失败");
		form.findViewById(R.id.more_estimatesecond_disdetail).performClick();
		failed("连接失败");
		// Resetting the toasts means the toast checked below can only come from the next tap.
		ShadowToast.reset();
		first.findViewById(R.id.more_estimate_start).performClick();
		PhoneState.settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Whatever dialog was shown last, such as one shown while waiting, must be closed again
		// after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowToast.getTextOfLatestToast());

		PhoneState.offline(false);
		search = openNameSearch(first);
		type(search, R.id.normal_search_title_et, "小区");
		returnName(first, search);
		first.findViewById(R.id.more_estimate_start).performClick();
		Activity matches = PhoneState.open();
		ListView rows = (ListView) matches.findViewById(R.id.dislist_listview);
		shadowOf(rows).performItemClick(1);
		PhoneState.open();
		// The match list was loaded while online; going offline before tapping the next row tests
		// the form's own request.
		PhoneState.offline(true);
		ShadowToast.reset();
		shadowOf(rows).performItemClick(2);
		PhoneState.settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed match selection is reported with this toast, not with the alert that failed
		// expects.
		assertEquals("服务器数据错误", ShadowToast.getTextOfLatestToast());
	}

	/** The step opened nothing and its alert tells of the failure. */
	private static void failed(String title) throws Exception {
		// Settling first lets the failing request finish before the checks run.
		PhoneState.settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Clearing the alerts makes the next call to failed read a new alert, not this one again.
		ShadowAlertDialog.reset();
	}

	@Test
	public void nameSearchOpenedWithANameShowsItsSuggestions() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity first = PhoneState.tile(PhoneState.home(), 3);
		Activity search = openNameSearch(first);
		type(search, R.id.normal_search_title_et, "翠华");
		// The name typed in the first round trip remains in the first screen's box.
		returnName(first, search);
		search = openNameSearch(first);
		ListView suggestions = (ListView) search.findViewById(R.id.normal_search_listview);
		// Reopening the search with a name already in the box lists suggestions for that name
		// straight away, with no typing.
		assertEquals("翠华苑", suggestions.getAdapter().getItem(0));
		shadowOf(suggestions).performItemClick(0);
		// Picking a suggestion copies it into the search box.
		assertEquals("翠华苑", text(search, R.id.normal_search_title_et));
	}
}
