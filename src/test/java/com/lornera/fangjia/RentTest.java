/*
 * Robolectric tests of the rent section, which is Home's tile 2. Each test first calls
 * PhoneState.set to put the phone in a Beijing cell, with or without the maps library, and opens
 * the section. It then drives the screens with clicks, raw touch events, dialog rows and
 * PhoneState.open. It checks what the screens show, the API server's request log, Utility's static
 * lists and the app's SQLite tables. PhoneState.settle must follow any action that starts
 * background loading, and PhoneState.offline switches the proxy between the server and a closed
 * port.
 */
package com.lornera.fangjia;

import static com.lornera.fangjia.PhoneState.back;
import static com.lornera.fangjia.PhoneState.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lornera.fangjia.activity.DistrictDetailActivity;
import com.lornera.fangjia.activity.DistrictDetailNoMapActivity;
import com.lornera.fangjia.activity.MapSearchActivity;
import com.lornera.fangjia.activity.PhotosBrowseActivity;
import com.lornera.fangjia.activity.RentFilterActivity;
import com.lornera.fangjia.activity.RentHouseDetailActivity;
import com.lornera.fangjia.activity.RentHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.RentHouseListActivity;
import com.lornera.fangjia.activity.RentListActivity;
import com.lornera.fangjia.activity.RentListLikeActivity;
import com.lornera.fangjia.activity.RentMapActivity;
import com.lornera.fangjia.activity.RentNoMapActivity;
import com.lornera.fangjia.activity.ReportActivity;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.overlay.DisDetailOverlay;
import com.lornera.fangjia.control.sqlite.HistoryDBManager;
import com.lornera.fangjia.control.sqlite.PhoneDBManager;
import com.lornera.fangjia.domain.RentListMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RentTest {

	/** The map: districts with rentals around the position, a drag reloads them, a bubble opens the district's rentals. */
	@Test
	public void mapShowsRentalsAroundPositionDragReloadsAndBubbleOpensRentList() throws Exception {
		// Tile 2 opens a TabActivity, and with the maps library its first tab holds
		// RentMapActivity.
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		Activity map = current(tab);
		assertTrue(map instanceof RentMapActivity);
		MapView mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		// The first load asks for districts around the phone's position with a 3000 m radius, and
		// ten markers come back.
		assertEquals(10 + 1, mapView.getOverlays().size()); // markers and the map's touch overlay
		assertTrue(lastRequest().contains("/map/rentHouse?") && lastRequest().contains("&radius=3000"));

		// A drag from x=160 to x=60 pulls the map 100 px to the left, which brings eastern ground
		// into view, so the centre's longitude must grow.
		int before = mapView.getMapCenter().getLongitudeE6();
		touch(mapView, MotionEvent.ACTION_DOWN, 160, 100);
		touch(mapView, MotionEvent.ACTION_MOVE, 110, 100);
		touch(mapView, MotionEvent.ACTION_UP, 60, 100);
		PhoneState.settle();
		assertTrue(mapView.getMapCenter().getLongitudeE6() > before);
		// After a drag the map asks for the visible box (latA=…) instead of a radius, and the new
		// box holds eight districts.
		assertTrue(lastRequest().contains("/map/rentHouse?") && lastRequest().contains("&latA="));
		assertEquals(8 + 1, mapView.getOverlays().size());

		// Utility.rentMapMessage_List holds the districts that the map loaded. Their coordinates
		// are kept 10000 times finer than E6, so dividing by 10000 gives the ints that GeoPoint
		// takes; for example, a stored 399110000000 becomes 39911000.
		RentListMessage district = byName(Utility.rentMapMessage_List, "翠华苑");
		Point p = mapView.getProjection().toPixels(
				new GeoPoint((int) (district.getLat() / 10000), (int) (district.getLng() / 10000)), null);
		// Down and up at the same spot make a tap, not a drag. The bubble it opens is added as the
		// map view's first child.
		touch(mapView, MotionEvent.ACTION_DOWN, p.x, p.y - 5);
		touch(mapView, MotionEvent.ACTION_UP, p.x, p.y - 5);
		View bubble = mapView.getChildAt(0);
		// The bubble shows the district's name, its address and its number of rentals.
		assertEquals("翠华苑,东城区王府井大街88号,2", texts(bubble));
		bubble.performClick();
		// The bubble starts RentHouseListActivity through an intent; open() builds that activity
		// from the newest started intent.
		Activity rentals = PhoneState.open();
		assertTrue(rentals instanceof RentHouseListActivity);
		assertTrue(texts(rentals.getWindow().getDecorView()).contains("翠华苑 整租一居,1室1厅1卫  42平,4500"));
	}

	/** The list without the maps library: rows in 元, paging, the no-map detail, its similar rentals, 小区. */
	@Test
	public void listPagesAndRowOpensNoMapDetail() throws Exception {
		// Without the maps library, tab 0 holds RentNoMapActivity, which shows the address found
		// for the cell instead of a map.
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		assertTrue(current(tab) instanceof RentNoMapActivity);
		assertTrue(texts(current(tab).getWindow().getDecorView()).contains("中国北京市北京东长安街1号"));
		Activity list = showTab(tab, 1);
		assertTrue(list instanceof RentListActivity);
		ListView listView = (ListView) list.findViewById(R.id.dislist_listview);
		assertEquals("翠华苑 整租一居,1室1厅 42平,4500,元", texts(listView.getChildAt(0)));
		// The adapter's count includes the paging footer. Page 1 has 20 rows, and page 2, asked
		// for when the list reaches its end, adds 6 more.
		assertEquals(20, listView.getAdapter().getCount() - 1); // rows and the paging footer
		scrollToEnd(list, listView);
		assertTrue(lastRequest().endsWith("&pageIndex=2"));
		assertEquals(26, listView.getAdapter().getCount() - 1);

		// row() scrolls the row into view first, because only laid-out rows are children of the
		// ListView.
		row(listView, 14).performClick();
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof RentHouseDetailNoMapActivity);
		// The text is cut at ",更多" so that only the rental's own fields are compared, not the
		// similar rentals after them.
		assertEquals("宣武门小区 整租三居,3,9700元,105平米,3室1厅2卫,东西,17/24,毛坯,西城区宣武门内大街5号,经纪人:张先生,"
				+ "13800002015,家电齐全，拎包入住", texts(detail.getWindow().getDecorView()).split(",更多")[0]);
		// The no-map layout has no map view at all, so the lookup returns null.
		assertEquals(null, detail.findViewById(R.id.rent_house_detail_mapview));
		assertEquals("太平桥小区 整租三居,3室1厅2卫,9100元", texts(detail.findViewById(R.id.rent_house_detail_like_item_1)));
		// With only one similar rental, the second slot is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.rent_house_detail_like_item_2).getVisibility());
		detail.findViewById(R.id.rent_house_detail_like_more).performClick();
		Activity more = PhoneState.open();
		assertTrue(more instanceof RentListLikeActivity);
		assertEquals("2", ((TextView) more.findViewById(R.id.dislist_number_txt)).getText().toString());
		// The title button opens the district, in the activity that matches whether the maps
		// library is present.
		detail.findViewById(R.id.rent_house_detail_title_detailbutton).performClick();
		assertTrue(PhoneState.open() instanceof DistrictDetailNoMapActivity);
	}

	/** With the maps library: the detail, its district marker, phone and call record, menu, history. */
	@Test
	public void detailShowsRentalWithMarkerPhoneMenuAndHistory() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		Activity list = showTab(tab, 1);
		// Row 1 is the second rental on page 1.
		row((ListView) list.findViewById(R.id.dislist_listview), 1).performClick();
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof RentHouseDetailActivity);
		assertEquals("翠华苑 整租两居,2,7400元,68平米,2室1厅1卫,南北,6/18,简装,东城区王府井大街88号,经纪人:李女士,13800002002,"
				+ "家电齐全，拎包入住,导航", texts(detail.getWindow().getDecorView()).split(",更多")[0]);
		MapView mapView = (MapView) detail.findViewById(R.id.rent_house_detail_mapview);
		// The detail's map carries a single overlay, the marker of the rental's district.
		assertEquals(1, mapView.getOverlays().size());
		assertTrue(mapView.getOverlays().get(0) instanceof DisDetailOverlay);

		// getNextStartedActivity takes intents off the detail's queue, so each check below reads
		// the intent of the tap just before it.
		detail.findViewById(R.id.rent_house_detail_photoimageview).performClick();
		Intent photos = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotosBrowseActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(2, photos.getStringArrayExtra("photos").length);
		detail.findViewById(R.id.rent_house_phone_btn).performClick();
		assertEquals("tel:13800002002", shadowOf(detail).getNextStartedActivity().getDataString());
		// Menu item 0 places a call with ACTION_CALL. Together with the phone button, this leaves
		// two rows in the phone table, with the rental's number in the first row.
		detail.onOptionsItemSelected(new RoboMenuItem(0));
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		Cursor phones = new PhoneDBManager(detail).select();
		assertEquals(2, phones.getCount());
		phones.moveToFirst();
		assertEquals("13800002002", phones.getString(phones.getColumnIndex("num")));

		// Item 1 adds a favourite. Its request carries type=2, the same type_id that the history
		// row gets below.
		detail.onOptionsItemSelected(new RoboMenuItem(1));
		PhoneState.settle();
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(lastRequest().contains("/mobileUserStat/favorite?") && lastRequest().contains("&type=2&id=2002"));
		// Item 2 opens a share dialog. The looper is idled before its list is clicked, so that the
		// dialog's list view exists.
		detail.onOptionsItemSelected(new RoboMenuItem(2));
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();
		share.getListView().performItemClick(null, 1, 1);
		assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("http://v.t.qq.com/share/"));
		// Item 3 starts ReportActivity and sets Utility.URL_CATGORY to "rent" for it.
		detail.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals(ReportActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("rent", Utility.URL_CATGORY);

		// Opening the detail wrote exactly one history row, named after the rental's title.
		Cursor history = new HistoryDBManager(detail).select();
		assertEquals(1, history.getCount());
		history.moveToFirst();
		assertEquals("翠华苑 整租两居", history.getString(history.getColumnIndex("name")));
		assertEquals(2, history.getInt(history.getColumnIndex("type_id")));

		detail.findViewById(R.id.rent_house_detail_title_detailbutton).performClick();
		assertTrue(PhoneState.open() instanceof DistrictDetailActivity);
	}

	/**
	 * The similar rentals on the detail, 更多 with its count and paging, a slot opens that rental; back on the list
	 * its rows still open their own rentals.
	 */
	@Test
	public void similarRentalsOnDetailMoreListAndSlot() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		Activity list = showTab(tab, 1);
		ListView listView = (ListView) list.findViewById(R.id.dislist_listview);
		// Row 9 is on page 1, so no paging is needed to reach it.
		row(listView, 9).performClick();
		Activity detail = PhoneState.open();
		assertEquals("崇文新苑 整租两居", ((TextView) detail.findViewById(R.id.rent_house_detail_text)).getText().toString());
		// The similar rentals are asked for with price and area bounds that the detail derives
		// from the rental.
		assertTrue(lastRequest("/rentHouse/list?").contains("&totalPriceStart=7110&totalPriceEnd=8690&areaStart=85&areaEnd=104"));
		assertEquals("崇文新苑 整租两居,2室1厅1卫,7300元", texts(detail.findViewById(R.id.rent_house_detail_like_item_1)));
		assertEquals("太平桥小区 整租两居,2室2厅1卫,8200元", texts(detail.findViewById(R.id.rent_house_detail_like_item_2)));
		// Two similar rentals fill slots 1 and 2, and slot 3 is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.rent_house_detail_like_item_3).getVisibility());

		detail.findViewById(R.id.rent_house_detail_like_more).performClick();
		Activity more = PhoneState.open();
		assertTrue(more instanceof RentListLikeActivity);
		assertEquals("相似房源", ((TextView) more.findViewById(R.id.dislist_title_name)).getText().toString());
		// The count label says 3, while the list holds 2 rows, and asking for page 2 adds none.
		assertEquals("3", ((TextView) more.findViewById(R.id.dislist_number_txt)).getText().toString());
		ListView moreList = (ListView) more.findViewById(R.id.dislist_listview);
		assertEquals(2, moreList.getAdapter().getCount() - 1);
		scrollToEnd(more, moreList);
		// Only the query part after '?' is compared. The paging request is
		// Utility.LikeHouseListActivity_URL's query with pageIndex=2 appended.
		assertEquals(Utility.LikeHouseListActivity_URL.split("\\?")[1] + "&pageIndex=2", lastRequest().split("\\?")[1]);
		assertEquals(2, moreList.getAdapter().getCount() - 1);

		detail.findViewById(R.id.rent_house_detail_like_item_2).performClick();
		Activity similar = PhoneState.open();
		assertEquals("太平桥小区 整租两居", ((TextView) similar.findViewById(R.id.rent_house_detail_text)).getText().toString());
		// back() pauses and resumes the tab. The original list must still open its own rental, not
		// a row of the similar list opened in between.
		back(tab);
		row(listView, 0).performClick();
		assertEquals("翠华苑 整租一居", ((TextView) PhoneState.open().findViewById(R.id.rent_house_detail_text)).getText().toString());
	}

	/** The filter from the map: the new map reloads with only matching rentals around the block, and so does the list. */
	@Test
	public void filterFromMapReloadsMapAndList() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		// The filter button sits on the map inside the tab, and it opens RentFilterActivity.
		current(tab).findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		// choose() opens the button's dialog, picks the row and confirms with the positive button.
		// Row 1 of area, row 1 of block and row 2 of price give 东城, 王府井 and 3000-5000元.
		choose(filter, R.id.rentfilter_areabutton, 1);
		choose(filter, R.id.rentfilter_blockbutton, 1);
		choose(filter, R.id.rentfilter_rentpricebutton, 2);
		filter.findViewById(R.id.rentfilter_surebutton).performClick();
		// Confirming the filter starts a new tab activity instead of changing the old one.
		Activity tab2 = PhoneState.open();
		Activity map = current(tab2);
		MapView mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		assertEquals("东城,王府井,3000-5000元", ((TextView) map.findViewById(R.id.filter_txt)).getText().toString());
		// A chosen block centres the map on that block at zoom 16. The request then uses the
		// visible box with the price bounds, and leaves area and room empty.
		assertEquals(16, mapView.getZoomLevel());
		assertEquals(new GeoPoint(39911000, 116412000), mapView.getMapCenter());
		assertTrue(lastRequest("/map/rentHouse").contains("&latA=") && lastRequest("/map/rentHouse").endsWith("&totalPriceStart=3000&totalPriceEnd=5000&areaStart=&areaEnd=&room="));
		assertEquals(1, Utility.rentMapMessage_List.size());
		assertEquals("翠华苑", Utility.rentMapMessage_List.get(0).getName());
		// One district gives one marker, plus the touch overlay.
		assertEquals(2, mapView.getOverlays().size());

		ListView listView = (ListView) showTab(tab2, 1).findViewById(R.id.dislist_listview);
		assertEquals(1, listView.getAdapter().getCount() - 1);
		assertEquals("翠华苑 整租一居,1室1厅 42平,4500,元", texts(listView.getChildAt(0)));
	}

	/**
	 * The filter from the list without the maps library, with a keyword from the search screen: the new tabs show only
	 * matching rentals, and the list left behind reloads with the filter too.
	 */
	@Test
	public void filterFromListWithKeywordReloadsNewAndOldList() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		Activity list = showTab(tab, 1);
		list.findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		// Only an ACTION_UP on the keyword box opens the search screen.
		touch(filter.findViewById(R.id.rentfilter_input), MotionEvent.ACTION_UP, 5, 5);
		Activity search = PhoneState.open();
		assertTrue(search instanceof MapSearchActivity);
		TextView box = (TextView) search.findViewById(R.id.mapsearch_title_editText);
		// The box is focused and marked as the screen's current focus before the text is set, as
		// the phone's keyboard would leave it.
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box);
		box.setText("金融街");
		search.findViewById(R.id.mapsearch_title_seachButton).performClick();
		// The search button goes back to a new RentFilterActivity that carries the keyword.
		filter = PhoneState.open();
		assertTrue(filter instanceof RentFilterActivity);
		assertEquals("金融街", ((TextView) filter.findViewById(R.id.rentfilter_input)).getText().toString());
		// Row 2 of the type dialog is 二室, which is sent as room=2.
		choose(filter, R.id.rentfilter_typebutton, 2);
		filter.findViewById(R.id.rentfilter_surebutton).performClick();
		Activity tab2 = PhoneState.open();
		assertEquals("金融街,二室", ((TextView) current(tab2).findViewById(R.id.filter_txt)).getText().toString());
		String matching = "金融街公寓 整租两居,2室1厅 86平,10700,元,金融街公寓 整租两居,2室2厅 95平,11900,元,"
				+ "太平桥小区 整租两居,2室2厅 95平,8200,元";
		ListView listView2 = (ListView) showTab(tab2, 1).findViewById(R.id.dislist_listview);
		assertTrue(texts(listView2).startsWith(matching));
		// The list's first page is asked for with the room, the keyword and pageIndex=1.
		assertTrue(lastRequest().endsWith("&room=2&keyword=金融街&pageIndex=1"));

		// When the tab left behind is resumed, its list reloads with the new filter as well.
		back(tab);
		ListView listView = (ListView) list.findViewById(R.id.dislist_listview);
		assertTrue(texts(listView).startsWith(matching));
		int requests = PhoneState.server().getRequestLog().size();
		scrollToEnd(list, listView);
		assertEquals(requests, PhoneState.server().getRequestLog().size()); // all 3 are shown: no page to load
		// Here the count is not reduced by one: the three rows make up the whole adapter, with no
		// footer added.
		assertEquals(3, listView.getAdapter().getCount());
	}

	/** Filters that match nothing leave the map and the list empty with a notice; the filter keeps and resets its choices. */
	@Test
	public void filterMatchingNothingAndReset() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		current(tab).findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		// Area row 1 and type row 4 (四室) are chosen. The acreage dialog is confirmed without a
		// row, and price row 1 is 3000元以下, so no rental matches.
		choose(filter, R.id.rentfilter_areabutton, 1);
		choose(filter, R.id.rentfilter_typebutton, 4);
		filter.findViewById(R.id.rentfilter_acreagebutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // no row: unchanged
		shadowOf(Looper.getMainLooper()).idle();
		choose(filter, R.id.rentfilter_rentpricebutton, 1);
		filter.findViewById(R.id.rentfilter_surebutton).performClick();
		Activity tab2 = PhoneState.open();
		// The map's empty load shows the no-match toast and leaves the district list empty.
		assertEquals("抱歉,未找到符合条件的房源...", ShadowToast.getTextOfLatestToast());
		assertTrue(Utility.rentMapMessage_List.isEmpty());
		// The toast is reset so that the list's own toast is checked, not the map's.
		ShadowToast.reset();
		ListView listView = (ListView) showTab(tab2, 1).findViewById(R.id.dislist_listview);
		assertEquals("抱歉,未找到符合条件的房源...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, listView.getAdapter().getCount() - 1);

		current(tab2).findViewById(R.id.shuaixuan_button).performClick();
		filter = PhoneState.open();
		// The keyword box's hint is removed from the text. What remains shows that the reopened
		// filter kept every choice, and that an unpicked dialog left 不限.
		assertEquals("东城,不限,3000元以下,不限,四室,确定,重置",
				texts(filter.getWindow().getDecorView()).replace("请输入关键字,", ""));
		filter.findViewById(R.id.rentfilter_resetbutton).performClick();
		assertEquals("不限,不限,不限,不限,不限,确定,重置",
				texts(filter.getWindow().getDecorView()).replace("请输入关键字,", ""));
	}

	// ---------------------------------------------------------------- helpers

	private static Activity current(Activity tab) {
		// Each tab's activity is reached through the TabActivity's LocalActivityManager; this
		// returns the one now shown.
		return ((TabActivity) tab).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Switching tabs creates the tab's activity if needed, and settle() lets its load finish
	 * before the activity is returned.
	 */
	private static Activity showTab(Activity tab, int index) throws Exception {
		((TabActivity) tab).getTabHost().setCurrentTab(index);
		PhoneState.settle();
		return current(tab);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are equal, and the meta state is 0. One event is built per
		// call, so a gesture is a sequence of calls.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Scrolls the list to its end and lets it come to rest there. */
	private static void scrollToEnd(Activity activity, ListView listView) throws Exception {
		// Selecting the last position, the footer, moves the list to its end, and the idle lays it
		// out.
		listView.setSelection(listView.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The activity must be the list's OnScrollListener. It is called by hand with the visible
		// range and an idle state, which is what makes it ask for the next page.
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) activity;
		listener.onScroll(listView, listView.getFirstVisiblePosition(), listView.getChildCount(), listView.getAdapter().getCount());
		listener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		PhoneState.settle();
	}

	/** The row of a list at a position, scrolled into view (the rent adapters give each row its position as id). */
	private static View row(ListView listView, int position) {
		// The rent adapters set each row's id to its position. After scrolling, the child whose id
		// equals the position is the wanted row; if it is not laid out, an AssertionError is
		// thrown.
		listView.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (listView.getChildAt(i).getId() == position) {
				return listView.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + position);
	}

	/** The visible texts under a view, in screen order, joined by commas. */
	private static String texts(View view) {
		// Each text is appended with a leading comma, and substring(1) drops the first one. For
		// example, texts "a" and "b" give ",a,b" and then "a,b"; no text at all gives "".
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.length() == 0 ? "" : sb.substring(1);
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view is skipped together with all its children. A text view with empty
		// text adds nothing, but its subtree is still visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(',').append(((TextView) view).getText());
		}
		// The walk is depth-first in child order, so a parent's text comes before its children's.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/**
	 * Returns the first district with the name, or fails the test with that name.
	 */
	private static RentListMessage byName(List<RentListMessage> list, String name) {
		for (RentListMessage m : list) {
			if (name.equals(m.getName())) {
				return m;
			}
		}
		throw new AssertionError(name);
	}

	private static String lastRequest() throws Exception {
		// This is the newest logged request overall; an empty log throws instead.
		List<String> log = PhoneState.server().getRequestLog();
		return log.get(log.size() - 1);
	}

	private static String lastRequest(String path) throws Exception {
		List<String> log = PhoneState.server().getRequestLog();
		// The log is searched newest first. If nothing contains the path, "" is returned, so the
		// caller's contains or endsWith check fails instead of throwing.
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).contains(path)) {
				return log.get(i);
			}
		}
		return "";
	}

	/** A row tapped in one filter dialog and cancelled is not applied by the 确定 of another dialog. */
	@Test
	public void cancelledFilterRowIsNotAppliedByAnotherDialog() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		current(tab).findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		filter.findViewById(R.id.rentfilter_rentpricebutton).performClick();
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 2 is tapped in the price dialog, which is then cancelled. Confirming the type dialog
		// without a row must apply neither choice, so both labels keep 不限.
		price.getListView().performItemClick(null, 2, 2);
		price.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		filter.findViewById(R.id.rentfilter_typebutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不限", PhoneState.text(filter, R.id.rentfilter_sellpricetext));
		assertEquals("不限", PhoneState.text(filter, R.id.rentfilter_typetext));
	}

	/** Without a network the list shows its failure, not a spinner; a page that fails is asked for again by the next scroll. */
	@Test
	public void listFailuresEndLoadingAndPagingRetries() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		// The network goes down after the section opened, so only the list's load fails.
		PhoneState.offline(true);
		Activity list = showTab(tab, 1);
		assertEquals(View.GONE, list.findViewById(R.id.dislist_progressbarlayout).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.dislist_listviewlayout).getVisibility());
		assertEquals("抱歉,未找到符合条件的房源...", ShadowToast.getTextOfLatestToast());
		// Scrolling a list whose load failed must go through without error.
		scrollToEnd(list, (ListView) list.findViewById(R.id.dislist_listview));

		PhoneState.offline(false);
		// The section is opened anew with the network back, so the list starts from page 1 with 20
		// rows.
		list = showTab(PhoneState.tile(PhoneState.home(), 2), 1);
		ListView listView = (ListView) list.findViewById(R.id.dislist_listview);
		assertEquals(20, listView.getAdapter().getCount() - 1);
		PhoneState.offline(true);
		scrollToEnd(list, listView);
		// A failed page hides the footer. footer() asks the adapter for a fresh view, so its
		// visibility follows the adapter's current state.
		assertEquals(View.GONE, footer(listView).getVisibility());
		PhoneState.offline(false);
		// With the network back, the next scroll asks for page 2 again and gets its 6 rows.
		scrollToEnd(list, listView);
		assertTrue(lastRequest().endsWith("&pageIndex=2"));
		assertEquals(26, listView.getAdapter().getCount() - 1);
	}

	/** 更多 on a detail: a page that fails tells the user, and the next scroll asks for it again. */
	@Test
	public void similarListPageFailureAlertsAndRetries() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		// Row 9 has the similar rentals needed to open 更多.
		row((ListView) showTab(tab, 1).findViewById(R.id.dislist_listview), 9).performClick();
		PhoneState.open().findViewById(R.id.rent_house_detail_like_more).performClick();
		Activity more = PhoneState.open();
		ListView moreList = (ListView) more.findViewById(R.id.dislist_listview);
		// The network is cut only once the 更多 list has loaded its first page.
		PhoneState.offline(true);
		scrollToEnd(more, moreList);
		assertEquals("连接失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.GONE, footer(moreList).getVisibility());
		PhoneState.offline(false);
		scrollToEnd(more, moreList);
		assertEquals(Utility.LikeHouseListActivity_URL.split("\\?")[1] + "&pageIndex=2", lastRequest().split("\\?")[1]);
	}

	/** A bubble whose rentals fail to load closes its progress dialog and tells the user. */
	@Test
	public void bubbleLoadFailureClosesProgressAndAlerts() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity map = current(PhoneState.tile(PhoneState.home(), 2));
		MapView mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		RentListMessage district = byName(Utility.rentMapMessage_List, "翠华苑");
		Point p = mapView.getProjection().toPixels(
				new GeoPoint((int) (district.getLat() / 10000), (int) (district.getLng() / 10000)), null);
		touch(mapView, MotionEvent.ACTION_DOWN, p.x, p.y - 5);
		touch(mapView, MotionEvent.ACTION_UP, p.x, p.y - 5);
		// The bubble is shown while the network is up; only its tap, which loads the district's
		// rentals, fails.
		PhoneState.offline(true);
		mapView.getChildAt(0).performClick();
		PhoneState.settle();
		assertFalse(PhoneState.progressShowing());
		assertEquals("连接失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** The zoom buttons pressed before the map was ever touched reload the map for the new zoom; a tapped tab is highlighted. */
	@Test
	public void zoomBeforeAnyTouchReloadsMapAndTheTappedTabIsHighlighted() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 2);
		Activity map = current(tab);
		MapView mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		int zoom = mapView.getZoomLevel();
		// The zoom-in button is pressed before any touch on the map. It must still reload for the
		// new zoom, with a visible box (latA=), and draw markers.
		shadowOf(mapView.getZoomButtonsController()).simulateZoomInButtonClick();
		PhoneState.settle();
		assertEquals(zoom + 1, mapView.getZoomLevel());
		assertTrue(lastRequest().contains("/map/rentHouse?") && lastRequest().contains("&latA="));
		assertTrue(mapView.getOverlays().size() > 1);

		// After the tap, tab 1's background has the on colour and tab 0 the off colour.
		tab.getTabWidget().getChildTabViewAt(1).performClick();
		PhoneState.settle();
		assertEquals(tab.getResources().getColor(R.color.dis_tab_unColor), ((ColorDrawable) tab.getTabWidget().getChildAt(0).getBackground()).getColor());
		assertEquals(tab.getResources().getColor(R.color.dis_tab_onColor), ((ColorDrawable) tab.getTabWidget().getChildAt(1).getBackground()).getColor());
	}

	/** A keyword with a space reaches the server whole: the list left behind shows its rentals, the map looks it up. */
	@Test
	public void keywordWithSpaceReachesListAndMapLookup() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		Activity list = showTab(tab, 1);
		list.findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		// Reset clears any earlier filter, so the keyword is the only condition.
		filter.findViewById(R.id.rentfilter_resetbutton).performClick();
		touch(filter.findViewById(R.id.rentfilter_input), MotionEvent.ACTION_UP, 5, 5);
		Activity search = PhoneState.open();
		PhoneState.type(search, R.id.mapsearch_title_editText, "翠华苑 整租");
		search.findViewById(R.id.mapsearch_title_seachButton).performClick();
		PhoneState.open().findViewById(R.id.rentfilter_surebutton).performClick();
		PhoneState.open();
		// The keyword is logged whole, space included, at the end of the district lookup.
		assertTrue(lastRequest("/district/fetchByKeyword").endsWith("&keyword=翠华苑 整租"));
		back(tab);
		// The list left behind reloads on resume and shows the two rentals that match the keyword.
		assertTrue(texts((ListView) list.findViewById(R.id.dislist_listview))
				.startsWith("翠华苑 整租一居,1室1厅 42平,4500,元,翠华苑 整租两居,2室1厅 68平,7400,元"));
	}

	/** A filter from the map while the phone has no network tells the user instead of showing the old markers silently. */
	@Test
	public void filterFromMapWithoutNetworkTellsUser() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tab = PhoneState.tile(PhoneState.home(), 2);
		current(tab).findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		choose(filter, R.id.rentfilter_areabutton, 1);
		// The filter is confirmed offline, and the map must show the no-match toast. The toast is
		// reset first, so this check cannot pass on the toast left by an earlier load.
		PhoneState.offline(true);
		ShadowToast.reset();
		filter.findViewById(R.id.rentfilter_surebutton).performClick();
		PhoneState.open();
		assertEquals("抱歉,未找到符合条件的房源...", ShadowToast.getTextOfLatestToast());
	}

	/** The paging footer of a list. */
	private static View footer(ListView listView) {
		// The view is built anew for the last adapter position, the footer, instead of reading the
		// child on screen.
		return listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
	}

	/**
	 * The detail with the maps library and the network lost: 小区 says it failed instead of opening the older district; a rental
	 * opened then shows its district as not found and its 导航 does nothing.
	 */
	@Test
	public void detailWithoutNetworkSaysDistrictFailedAndNavigatesNowhere() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		ListView listView = (ListView) showTab(PhoneState.tile(PhoneState.home(), 2), 1).findViewById(R.id.dislist_listview);
		row(listView, 1).performClick();
		Activity detail = PhoneState.open();
		// This leaves the phone offline, so the second detail below is loaded without a network.
		districtFailsOnDetail(detail, DistrictDetailActivity.class);

		// This row's detail loads without a network, so its district is not found and its map
		// shows the not-found image.
		row(listView, 2).performClick();
		detail = PhoneState.open();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rent_house_detail_mapview_notfound_img).getVisibility());
		detail.findViewById(R.id.rent_house_detail_navigationbutton).performClick();
		// open() drains every started intent, so null here means that the navigation button
		// started nothing.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The detail without the maps library: 小区 without network says it failed instead of opening the older district. */
	@Test
	public void detailWithoutMapsSaysDistrictFailed() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		ListView listView = (ListView) showTab(PhoneState.tile(PhoneState.home(), 2), 1).findViewById(R.id.dislist_listview);
		row(listView, 1).performClick();
		districtFailsOnDetail(PhoneState.open(), DistrictDetailNoMapActivity.class);
	}

	/**
	 * The district is first opened with the network up and then finished. With the network down,
	 * the same button must show the error toast and start nothing. The phone stays offline
	 * afterwards.
	 */
	private static void districtFailsOnDetail(Activity detail, Class<?> districtDetail) throws Exception {
		detail.findViewById(R.id.rent_house_detail_title_detailbutton).performClick();
		Activity district = PhoneState.open();
		assertEquals(districtDetail, district.getClass());
		district.finish();
		PhoneState.offline(true);
		detail.findViewById(R.id.rent_house_detail_title_detailbutton).performClick();
		PhoneState.settle();
		assertEquals("服务器内部错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
