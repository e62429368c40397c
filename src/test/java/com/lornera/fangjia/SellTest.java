/*
 * Drives the sale tab under Robolectric: the map with its district markers and bubbles, the list
 * tab with paging, the filter and its keyword screen, and the house detail with its map, similar
 * houses, phone and menu actions. It also covers the failures shown while PhoneState is offline.
 * PhoneState.set fixes the cell position and whether the Maps library is present, which decides
 * between map and NoMap screens. The helpers at the end send synthetic MotionEvents for taps and
 * drags, read marker points and drawables from ItemizedOverlay's private fields by reflection, and
 * read the server's request log to check the query an action sent.
 */
package com.lornera.fangjia;

import static com.lornera.fangjia.PhoneState.choose;
import static com.lornera.fangjia.PhoneState.text;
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
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lornera.fangjia.activity.DistrictDetailActivity;
import com.lornera.fangjia.activity.DistrictDetailNoMapActivity;
import com.lornera.fangjia.activity.MapSearchActivity;
import com.lornera.fangjia.activity.PhotosBrowseActivity;
import com.lornera.fangjia.activity.ReportActivity;
import com.lornera.fangjia.activity.SellEstimateActivity;
import com.lornera.fangjia.activity.SellEstimateNoMapActivity;
import com.lornera.fangjia.activity.SellFilterActivity;
import com.lornera.fangjia.activity.SellHouseDetailActivity;
import com.lornera.fangjia.activity.SellHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.SellHouseListActivity;
import com.lornera.fangjia.activity.SellListActivity;
import com.lornera.fangjia.activity.SellListLikeActivity;
import com.lornera.fangjia.activity.SellMapActivity;
import com.lornera.fangjia.activity.SellNoMapActivity;
import com.lornera.fangjia.activity.SellTabActivity;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.sqlite.HistoryDBManager;
import com.lornera.fangjia.control.sqlite.PhoneDBManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SellTest {

	/** The map: markers around the position coloured by price points, a bubble opens the district's list, a drag reloads. */
	@Test
	public void saleMapShowsDistrictsOpensTheirListAndReloadsOnDrag() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		// Home tile 1 opens the sale tab, whose first activity is the map screen when the Maps
		// library is present.
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		assertTrue(tab instanceof SellTabActivity);
		Activity map = tab.getLocalActivityManager().getCurrentActivity();
		assertTrue(map instanceof SellMapActivity);
		MapView mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		// markers reads one point per itemized overlay, so the ten here are ten districts around
		// the Beijing position, each in its own overlay.
		assertEquals(10, markers(mapView).size());
		// price points 70000/85000/100000/120000: 翠华苑 98000 gets the third flag, 花市小区 68000 the first
		assertEquals(R.drawable.flag03, markerAt(mapView, 39.9125, 116.4105));
		assertEquals(R.drawable.flag01, markerAt(mapView, 39.8968, 116.4198));
		assertEquals(R.drawable.flag04, markerAt(mapView, 39.9088, 116.3812));

		tapMarker(mapView, 39.9125, 116.4105);
		// The bubble opened by the tap is added to the MapView as its first child view.
		View bubble = mapView.getChildAt(0);
		assertEquals("翠华苑", text(bubble, R.id.sellmap_dialog_name));
		assertEquals("均价：98000元/平米", text(bubble, R.id.sellmap_dialog_unitprice));
		// The label and the count are separate views, so their texts are joined for a single
		// comparison.
		assertEquals("二手房: 2", text(bubble, R.id.sellmap_dialog_sellcount_label) + text(bubble, R.id.sellmap_dialog_sellcount));
		bubble.findViewById(R.id.sellmap_dialog_layout).performClick();
		Activity houses = PhoneState.open();
		assertTrue(houses instanceof SellHouseListActivity);
		assertEquals("翠华苑", text(houses, R.id.districthouselist_title_name));
		assertEquals("2", text(houses, R.id.districthouselist_title_number));
		assertEquals(List.of("翠华苑 精装一居 南向", "翠华苑 简装两居 南北向"),
				names((ListView) houses.findViewById(R.id.districthouselist_listview)));

		// dragging the map 200 pixels to the left shows the districts east of 王府井
		drag(mapView, 300, 100, 100, 100);
		PhoneState.settle();
		// The drag made the map send a new request for its area, and the reply replaced the
		// markers.
		assertTrue(lastRequest().startsWith("GET /map/sellHouse?") && lastRequest().contains("&latA="));
		List<GeoPoint> shown = markers(mapView);
		assertEquals(4, shown.size());
		// Every marker after the reload projects to a pixel inside the view, so only districts in
		// the dragged area are drawn.
		for (GeoPoint p : shown) {
			Point px = mapView.getProjection().toPixels(p, null);
			assertTrue(px.x >= 0 && px.x <= mapView.getWidth() && px.y >= 0 && px.y <= mapView.getHeight());
		}
		// south of every district nothing is for sale
		drag(mapView, 100, 250, 100, 10);
		// Each drag moves the finger 240 px up, moving the view south; after the second reply
		// nothing is for sale there and a toast says so.
		PhoneState.settle();
		drag(mapView, 100, 250, 100, 10);
		PhoneState.settle();
		assertEquals("抱歉,未找到符合条件的房源...", ShadowToast.getTextOfLatestToast());
	}

	/** The list with the Maps library: rows, the next page on scroll, a row opens the detail, its 估 the estimate. */
	@Test
	public void saleListPagesOpensDetailAndEstimate() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		ListView list = listTab((TabActivity) PhoneState.tile(PhoneState.home(), 1));
		// The list tab's first page holds 20 rows, not counting the paging footer.
		assertEquals(20, rows(list));
		View first = list.getChildAt(0);
		assertEquals("翠华苑 精装一居 南向", text(first, R.id.districthouselist_item_name));
		assertEquals("1室1厅 42平", text(first, R.id.districthouselist_item_introduce));
		// The price column holds the bare number 407, without a unit.
		assertEquals("407", text(first, R.id.districthouselist_item_price));
		scrollToEnd(list);
		// Reaching the end asks for page 2, and its 6 rows raise the count to 26.
		assertTrue(lastRequest().endsWith("&pageIndex=2"));
		assertEquals(26, rows(list));
		scrollToEnd(list);
		// A second drag to the end adds nothing, since 26 is the whole result.
		assertEquals(26, rows(list));

		row(list, 2).performClick();
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof SellHouseDetailActivity);
		assertEquals("锦绣里 毛坯三居 东南向", text(detail, R.id.sell_house_detail_text));
		detail.finish();

		// The estimate is checked through the started intent: its extras carry estimate type 1 and
		// a price above zero.
		estimateButton(row(list, 2)).performClick();
		PhoneState.settle();
		Intent estimate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SellEstimateActivity.class.getName(), estimate.getComponent().getClassName());
		assertEquals(1, estimate.getIntExtra("KEY_ESTIMATE_TYPE", 0));
		assertTrue(estimate.getIntExtra("KEY_ESTIMATE_PRICE", 0) > 0);
	}

	/** Without the Maps library: the position screen, then the list opens the NoMap detail and estimate. */
	@Test
	public void saleListWithoutMapsOpensNoMapScreens() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		// Without Maps the sale tab opens on the NoMap position screen, which names the street of
		// the cell position.
		Activity noMap = tab.getLocalActivityManager().getCurrentActivity();
		assertTrue(noMap instanceof SellNoMapActivity);
		assertEquals("二手房地图", text(noMap, R.id.dismap_title_name));
		assertTrue(text(noMap, R.id.dismap_position_txt).contains("东长安街"));

		ListView list = listTab(tab);
		assertEquals(20, rows(list));
		list.getChildAt(1).performClick();
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof SellHouseDetailNoMapActivity);
		assertEquals("翠华苑 简装两居 南北向", text(detail, R.id.sell_house_detail_text));
		detail.finish();
		estimateButton(row(list, 1)).performClick();
		PhoneState.settle();
		Intent estimate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SellEstimateNoMapActivity.class.getName(), estimate.getComponent().getClassName());
	}

	/** The filter from the map: block 王府井 and 二室 leave one district on the map and one listing in the list. */
	@Test
	public void filterFromMapShowsOnlyMatchingOnMapAndList() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		Activity map = tab.getLocalActivityManager().getCurrentActivity();
		map.findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		assertTrue(filter instanceof SellFilterActivity);
		// Reset comes first so the choices made next are the only conditions sent.
		filter.findViewById(R.id.sellfilter_resetbutton).performClick();
		choose(filter, R.id.sellfilter_areabutton, 1);
		choose(filter, R.id.sellfilter_blockbutton, 1);
		choose(filter, R.id.sellfilter_typebutton, 2);
		assertEquals("东城", text(filter, R.id.sellfilter_areatext));
		assertEquals("王府井", text(filter, R.id.sellfilter_blocktext));
		assertEquals("二室", text(filter, R.id.sellfilter_typetext));
		filter.findViewById(R.id.sellfilter_surebutton).performClick();

		// Confirming the filter opens a new sale tab, which replaces the tab variable; its map
		// lists the chosen conditions joined by commas.
		tab = (TabActivity) PhoneState.open();
		map = tab.getLocalActivityManager().getCurrentActivity();
		assertEquals("东城,王府井,二室", text(map, R.id.filter_txt));
		MapView mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		// Only 翠华苑 is left, at 39912500 and 116410500, the whole micro-degrees a GeoPoint holds.
		assertEquals(List.of(new GeoPoint(39912500, 116410500)), markers(mapView));
		tapMarker(mapView, 39.9125, 116.4105);
		// Under the filter the bubble counts one sale, where the unfiltered map showed two.
		assertEquals("1", text(mapView.getChildAt(0), R.id.sellmap_dialog_sellcount));

		ListView list = listTab(tab);
		assertEquals(List.of("翠华苑 简装两居 南北向"), names(list));
	}

	/** The filter with no listing matching: the map and the list say so and show none. */
	@Test
	public void filterWithoutMatchSaysNothingFound() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		filter.findViewById(R.id.sellfilter_resetbutton).performClick();
		// The chosen price and type together match no listing.
		choose(filter, R.id.sellfilter_sellpricebutton, 5);
		choose(filter, R.id.sellfilter_typebutton, 1);
		filter.findViewById(R.id.sellfilter_surebutton).performClick();
		tab = (TabActivity) PhoneState.open();
		assertEquals("抱歉,未找到符合条件的房源...", ShadowToast.getTextOfLatestToast());
		assertTrue(markers((MapView) tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.dismap_mapView)).isEmpty());
		// The toast is reset so the check below proves the list tab shows its own toast and not
		// the map's.
		ShadowToast.reset();
		assertEquals(0, rows(listTab(tab)));
		assertEquals("抱歉,未找到符合条件的房源...", ShadowToast.getTextOfLatestToast());
	}

	/** The filter without maps, with a keyword typed in the filter's search box. */
	@Test
	public void filterWithKeywordWithoutMapsShowsOnlyMatchingListings() throws Exception {
		Activity search = filterSearch();
		assertTrue(search instanceof MapSearchActivity);
		TextView box = (TextView) search.findViewById(R.id.mapsearch_title_editText);
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box); // Robolectric answers getCurrentFocus() only from this
		box.setText("金融街公寓");
		search.findViewById(R.id.mapsearch_title_seachButton).performClick();
		Activity filter = PhoneState.open();
		// The search screen hands the keyword back to a filter screen, which shows it in its input
		// field.
		assertEquals("金融街公寓", text(filter, R.id.sellfilter_input));
		filter.findViewById(R.id.sellfilter_surebutton).performClick();

		TabActivity tab = (TabActivity) PhoneState.open();
		assertEquals("金融街公寓", text(tab.getLocalActivityManager().getCurrentActivity(), R.id.filter_txt));
		ListView list = listTab(tab);
		assertEquals(List.of("金融街公寓 精装两居 南向", "金融街公寓 简装两居 南北向"), names(list));
	}

	/** The detail with the Maps library: the fields, photos, the district marker, 小区, the phone button and the menu; History keeps it. */
	@Test
	public void detailShowsListingMarkerAndActs() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		ListView list = listTab((TabActivity) PhoneState.tile(PhoneState.home(), 1));
		// Row 11 is the 花市小区 listing with house id 1012, which assertDetail checks field by field.
		row(list, 11).performClick();
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof SellHouseDetailActivity);
		assertDetail(detail);
		MapView mapView = (MapView) detail.findViewById(R.id.sell_house_detail_mapview);
		// The detail map holds one marker at the district's point, and the not-found image stays
		// hidden.
		assertEquals(List.of(new GeoPoint(39896800, 116419800)), markers(mapView));
		assertEquals(View.GONE, detail.findViewById(R.id.sell_house_detail_mapview_notfound_img).getVisibility());
		actOnDetail(detail, DistrictDetailActivity.class);
	}

	/** The detail without the Maps library: the same listing and acts, no map. */
	@Test
	public void detailWithoutMapsShowsListingAndActs() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		ListView list = listTab((TabActivity) PhoneState.tile(PhoneState.home(), 1));
		row(list, 11).performClick();
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof SellHouseDetailNoMapActivity);
		assertDetail(detail);
		actOnDetail(detail, DistrictDetailNoMapActivity.class);
	}

	/** The similar houses on the detail open their own details; 更多 lists them with the count and pages on. */
	@Test
	public void similarHousesOpenTheirDetailsAndTheMoreList() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		ListView list = listTab((TabActivity) PhoneState.tile(PhoneState.home(), 1));
		row(list, 11).performClick();
		Activity detail = PhoneState.open();
		assertEquals("建外花园 精装两居 西南向", text(detail, R.id.sell_house_detail_like_name_1));
		assertEquals("2室1厅1卫", text(detail, R.id.sell_house_detail_like_room_1));
		assertEquals("494万", text(detail, R.id.sell_house_detail_like_price_1));
		assertEquals("永安里小区 豪装两居 西向", text(detail, R.id.sell_house_detail_like_name_2));
		// Two similar houses come with this listing, so the third slot is GONE.
		assertEquals(View.GONE, detail.findViewById(R.id.sell_house_detail_like_item_3).getVisibility());

		detail.findViewById(R.id.sell_house_detail_like_more).performClick();
		Activity more = PhoneState.open();
		assertTrue(more instanceof SellListLikeActivity);
		assertEquals("相似房源", text(more, R.id.dislist_title_name));
		assertEquals("3", text(more, R.id.dislist_number_txt)); // the server's count includes the house itself
		ListView likeList = (ListView) more.findViewById(R.id.dislist_listview);
		assertEquals(List.of("建外花园 精装两居 西南向", "永安里小区 豪装两居 西向"), names(likeList));
		scrollToEnd(likeList);
		// The similar query brackets the opened house: 4203000 and 5137000 are 0.9 and 1.1 times
		// its 4670000 total, and 61 and 74 are 61.2 and 74.8, the same factors on its 68 m²
		// without the fractions.
		assertTrue(lastRequest().endsWith("&totalPriceStart=4203000&totalPriceEnd=5137000&areaStart=61&areaEnd=74&pageIndex=2"));
		row(likeList, 1).performClick();
		Activity likeDetail = PhoneState.open();
		assertEquals("永安里小区 豪装两居 西向", text(likeDetail, R.id.sell_house_detail_text));
		// A similar house's own similar slot opens yet another listing, here 花市小区.
		likeDetail.findViewById(R.id.sell_house_detail_like_item_1).performClick();
		assertEquals("花市小区 豪装两居 东向", text(PhoneState.open(), R.id.sell_house_detail_text));
		// The more list's rows still open their own houses after details were opened from another
		// detail.
		row(likeList, 0).performClick();
		assertEquals("建外花园 精装两居 西南向", text(PhoneState.open(), R.id.sell_house_detail_text));
		// Closing the more list leads back to the first detail, whose second similar slot is then
		// clicked.
		more.finish();

		detail.findViewById(R.id.sell_house_detail_like_item_2).performClick();
		assertEquals("永安里小区 豪装两居 西向", text(PhoneState.open(), R.id.sell_house_detail_text));
	}

	/** S2: after a similar house is opened from a detail, the list's rows still open their own houses. */
	@Test
	public void listRowsOpenTheirOwnHousesAfterASimilarHouseWasOpened() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		ListView list = listTab((TabActivity) PhoneState.tile(PhoneState.home(), 1));
		row(list, 0).performClick();
		Activity detail = PhoneState.open();
		// Opening a similar house from the first row's detail must not change what the list rows
		// open or how the list pages.
		detail.findViewById(R.id.sell_house_detail_like_item_1).performClick();
		assertEquals("东单公寓 简装一居 北向", text(PhoneState.open(), R.id.sell_house_detail_text));
		row(list, 2).performClick();
		assertEquals("锦绣里 毛坯三居 东南向", text(PhoneState.open(), R.id.sell_house_detail_text));
		scrollToEnd(list);
		assertEquals(26, rows(list));
	}

	/** S9: after a filter from the list and BACK, the list's rows open their own houses and it pages itself. */
	@Test
	public void listLeftUnderAFilterStillPages() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		ListView list = listTab(tab);
		Activity listScreen = tab.getLocalActivityManager().getCurrentActivity();
		// This time the filter is opened from the list screen, not from the map.
		listScreen.findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		filter.findViewById(R.id.sellfilter_resetbutton).performClick();
		choose(filter, R.id.sellfilter_sellpricebutton, 2);
		filter.findViewById(R.id.sellfilter_surebutton).performClick();
		// The filter opens a new tab with 7 rows; BACK then returns to the unfiltered tab, whose
		// ListView is still held in list.
		ListView filtered = listTab((TabActivity) PhoneState.open());
		assertEquals(7, rows(filtered));
		PhoneState.back(tab);
		row(list, 11).performClick();
		assertEquals("花市小区 豪装两居 东向", text(PhoneState.open(), R.id.sell_house_detail_text));
		scrollToEnd(list);
		// The unfiltered list asks the plain list endpoint for page 2, not the filtered query.
		assertTrue(lastRequest().startsWith("GET /sellHouse/list?") && lastRequest().endsWith("&pageIndex=2"));
		assertEquals(26, rows(list));
	}

	private static void assertDetail(Activity detail) throws Exception {
		assertEquals("花市小区 豪装两居 东向", text(detail, R.id.sell_house_detail_text));
		assertEquals("467万元", text(detail, R.id.sell_house_detail_priceText));
		// 68676 is the 4670000 total divided by 68 m², which is 68676.47, shown without the
		// fraction.
		assertEquals("68676元", text(detail, R.id.sell_house_detail_unitpriceText));
		assertEquals("68平米", text(detail, R.id.sell_house_detail_areaText));
		assertEquals("2室1厅1卫", text(detail, R.id.sell_house_detail_roomtypeText));
		assertEquals("东", text(detail, R.id.sell_house_detail_lookAtText));
		assertEquals("2/28", text(detail, R.id.sell_house_detail_floorText));
		assertEquals("豪装", text(detail, R.id.sell_house_detail_fitUpText));
		assertEquals("东城区花市大街47号", text(detail, R.id.sell_house_detail_title_address));
		assertEquals("满五唯一，随时看房", text(detail, R.id.sell_house_detail_descriptionText));
		assertEquals("经纪人:赵女士", text(detail, R.id.contact_people_name));
		assertEquals("13800001012", text(detail, R.id.sell_house_detail_phone));
		assertEquals("3", text(detail, R.id.sell_house_detail_photoNumber));
		// Opening the detail records the house in the viewing history, so the last row there must
		// hold id 1012.
		HistoryDBManager history = new HistoryDBManager(detail);
		Cursor viewed = history.select();
		assertTrue(viewed.moveToLast());
		assertEquals("1012", viewed.getString(viewed.getColumnIndex("house_id")));
		viewed.close();
		history.closeDB();
	}

	private static void actOnDetail(Activity detail, Class<?> districtDetail) throws Exception {
		detail.findViewById(R.id.sell_house_detail_photoimageview).performClick();
		Activity photos = PhoneState.open();
		assertTrue(photos instanceof PhotosBrowseActivity);
		// The photo screen gets the three photo paths as a string array extra, matching the count
		// of 3 on the detail.
		assertEquals(3, photos.getIntent().getStringArrayExtra("photos").length);
		photos.finish();

		detail.findViewById(R.id.sell_house_detail_title_detailbutton).performClick();
		Activity district = PhoneState.open();
		assertEquals(districtDetail, district.getClass());
		district.finish();

		// The phone button starts a dial intent with the listed number and also stores that number
		// as the last row of the phone database.
		detail.findViewById(R.id.sell_house_phone_btn).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800001012", dial.getDataString());
		PhoneDBManager phone = new PhoneDBManager(detail);
		Cursor calls = phone.select();
		assertTrue(calls.moveToLast());
		assertEquals("13800001012", calls.getString(calls.getColumnIndex("num")));
		calls.close();
		phone.closeDB();

		// Menu items are chosen by id: 0 starts a call, 1 adds a favourite with a toast, 2 opens a
		// share dialog and 3 opens the report screen.
		detail.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(Intent.ACTION_CALL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		detail.onOptionsItemSelected(new RoboMenuItem(1));
		PhoneState.settle();
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
		detail.onOptionsItemSelected(new RoboMenuItem(2));
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog's first row starts an intent for a web share URL.
		share.getListView().performItemClick(null, 0, 0);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
				.startsWith("http://v.t.sina.com.cn/share/share.php?"));
		detail.onOptionsItemSelected(new RoboMenuItem(3));
		assertTrue(PhoneState.open() instanceof ReportActivity);
	}

	// ------------------------------------------------------------------ helpers

	private static ListView listTab(TabActivity tab) throws Exception {
		// Tab 1 is the list; settling lets its first page arrive before the ListView is returned.
		tab.getTabHost().setCurrentTab(1);
		PhoneState.settle();
		Activity list = tab.getLocalActivityManager().getCurrentActivity();
		assertTrue(list instanceof SellListActivity);
		return (ListView) list.findViewById(R.id.dislist_listview);
	}

	/** Row i of a list, scrolled into view. */
	private static View row(ListView list, int i) {
		// setSelection scrolls position i into view and idle lays the list out, so the child index
		// is i minus the first visible position.
		list.setSelection(i);
		idle();
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Rows of a list, without its paging footer. */
	private static int rows(ListView list) {
		// A ListView with a footer wraps its adapter, and the count includes the footer;
		// subtracting it turns 21 into the 20 rows of the first page.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			// Each row view is built fresh with a null convertView, so rows outside the visible
			// area are read as well.
			names.add(text(list.getAdapter().getView(i, null, list), R.id.districthouselist_item_name));
		}
		return names;
	}

	/** The row's 估 button (the adapter gives it the row's position as id). */
	private static View estimateButton(View row) {
		return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
	}

	private static void scrollToEnd(ListView list) throws Exception {
		// Selecting the last adapter position, the footer, brings the end of the list into view
		// before the 100 px upward drag that the paging checks rely on.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		drag(list, 100, 200, 100, 100);
		PhoneState.settle();
	}

	private static List<GeoPoint> markers(MapView mapView) throws Exception {
		return markers(mapView.getOverlays());
	}

	private static List<GeoPoint> markers(List<Overlay> overlays) throws Exception {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (Overlay o : overlays) {
			if (o instanceof ItemizedOverlay) {
				// Only item 0 of each itemized overlay is read, so each overlay counts as one
				// marker and must hold at least one item; other overlays are ignored.
				points.add(((OverlayItem) ((List<?>) field(o, ItemizedOverlay.class, "items")).get(0)).getPoint());
			}
		}
		return points;
	}

	/** The resource that the marker at this point is drawn with. */
	private static int markerAt(MapView mapView, double lat, double lng) throws Exception {
		// GeoPoint holds whole micro-degrees, so the degrees are scaled by 1e6 and the cast drops
		// any fraction.
		GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
		for (Overlay o : mapView.getOverlays()) {
			if (o instanceof ItemizedOverlay && markers(List.of(o)).contains(point)) {
				// The overlay's default marker drawable keeps the resource id it was created from,
				// which the Robolectric shadow returns.
				return shadowOf((Drawable) field(o, ItemizedOverlay.class, "defaultMarker")).getCreatedFromResId();
			}
		}
		// 0 is no resource id, so comparing it with a flag drawable fails when no marker sits at
		// the point.
		return 0;
	}

	private static Object field(Object o, Class<?> type, String name) throws Exception {
		// getDeclaredField only searches the class given, so callers pass ItemizedOverlay, which
		// declares the field, not the overlay's own subclass.
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void tapMarker(MapView mapView, double lat, double lng) throws Exception {
		// The geographic point is projected to screen pixels, and the tap lands 2 px above it.
		Point p = mapView.getProjection().toPixels(new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)), null);
		tap(mapView, p.x, p.y - 2);
		PhoneState.settle();
	}

	private static String lastRequest() throws Exception {
		List<String> log = PhoneState.server().getRequestLog();
		// get throws on an empty log, so this is only called after an action has sent a request.
		return log.get(log.size() - 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View v, float x, float y) {
		// A down and an up at the same spot 50 ms apart make a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Five moves split the path evenly, 20 ms apart; for drag(mapView, 300, 100, 100, 100) x
		// passes 260, 220, 180, 140 and 100, and the up event comes at t + 150.
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5,
					y0 + (y1 - y0) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** S28: the tab highlight follows the chosen tab; zooming the map before any drag reloads its districts. */
	@Test
	public void tabHighlightFollowsTheTabAndAZoomFirstReloadsTheMap() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		MapView mapView = (MapView) tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.dismap_mapView);
		// The request count is read before the zoom, so growth proves the zoom alone sent a map
		// request.
		int sent = PhoneState.server().getRequestLog().size();
		shadowOf(mapView.getZoomButtonsController()).simulateZoomInButtonClick();
		PhoneState.settle();
		assertTrue(PhoneState.server().getRequestLog().size() > sent);
		assertTrue(lastRequest().startsWith("GET /map/sellHouse?") && lastRequest().contains("&latA="));
		assertTrue(markers(mapView).size() > 0);

		tab.getTabHost().setCurrentTab(1);
		PhoneState.settle();
		// The tab widgets' backgrounds are ColorDrawables: after moving to tab 1, the first shows
		// the un colour and the second the on colour.
		int on = tab.getResources().getColor(R.color.dis_tab_onColor);
		int un = tab.getResources().getColor(R.color.dis_tab_unColor);
		assertEquals(un, ((ColorDrawable) tab.getTabWidget().getChildAt(0).getBackground()).getColor());
		assertEquals(on, ((ColorDrawable) tab.getTabWidget().getChildAt(1).getBackground()).getColor());
	}

	/** S28: a row tapped in a cancelled dialog is not taken by the next one; the only block of 不限 can be confirmed. */
	@Test
	public void filterDialogsTakeOnlyTheirOwnRows() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		filter.findViewById(R.id.sellfilter_resetbutton).performClick();
		filter.findViewById(R.id.sellfilter_sellpricebutton).performClick();
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		// Idling lets the dialog's list be laid out before a row is clicked.
		idle();
		// Row 5 is clicked in the price dialog, which is then cancelled, and the type dialog is
		// confirmed with no row clicked, so both texts stay 不限.
		price.getListView().performItemClick(null, 5, 5);
		price.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		filter.findViewById(R.id.sellfilter_typebutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("不限", text(filter, R.id.sellfilter_sellpricetext));
		assertEquals("不限", text(filter, R.id.sellfilter_typetext));

		// Area 0 leaves a single block, 不限, which can still be chosen and confirmed, and the
		// unfiltered 20 rows follow.
		choose(filter, R.id.sellfilter_areabutton, 0);
		choose(filter, R.id.sellfilter_blockbutton, 0);
		assertEquals("不限", text(filter, R.id.sellfilter_blocktext));
		filter.findViewById(R.id.sellfilter_surebutton).performClick();
		assertEquals(20, rows(listTab((TabActivity) PhoneState.open())));
	}

	/** S28: the list's first page failing hides the spinner and says so. */
	@Test
	public void listFirstPageFailureIsTold() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		// The network is cut before the list tab is shown, so its first page fails.
		PhoneState.offline(true);
		ListView list = listTab(tab);
		Activity screen = tab.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.GONE, screen.findViewById(R.id.dislist_progressbarlayout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.dislist_listviewlayout).getVisibility());
		assertEquals("抱歉,未找到符合条件的房源...", ShadowToast.getTextOfLatestToast());
		// A pull down from the top afterwards loads nothing, and the list stays empty.
		drag(list, 100, 10, 100, 300);
		PhoneState.settle();
		assertEquals(0, rows(list));
	}

	/** S28: a further page or an estimate that fails is told; paging tries again once the network is back. */
	@Test
	public void listFailuresAreToldAndPagingTriesAgain() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		ListView list = listTab((TabActivity) PhoneState.tile(PhoneState.home(), 1));
		PhoneState.offline(true);
		// Offline, a failing page is told with a toast and a failing estimate with an alert.
		scrollToEnd(list);
		assertEquals("抱歉,未找到符合条件的房源...", ShadowToast.getTextOfLatestToast());
		estimateButton(row(list, 2)).performClick();
		PhoneState.settle();
		assertFailureAlert("请求数据不合法");
		PhoneState.offline(false);
		// Back online the same page 2 is asked for again and added.
		scrollToEnd(list);
		assertTrue(lastRequest().endsWith("&pageIndex=2"));
		assertEquals(26, rows(list));
	}

	/** S28: the district's list: its detail or an estimate failing is told, not an older detail shown. */
	@Test
	public void districtListFailuresAreTold() throws Exception {
		tapDistrictBubble();
		Activity houses = PhoneState.open();
		// The district detail is opened once online and closed, so a later failure can be told
		// apart from that detail reappearing.
		houses.findViewById(R.id.districthouselist_title_detailbutton).performClick();
		PhoneState.open().finish();
		PhoneState.offline(true);
		houses.findViewById(R.id.districthouselist_title_detailbutton).performClick();
		PhoneState.settle();
		// Offline, the detail button starts nothing and a toast reports the failure.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("加载数据失败，请重试", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) houses.findViewById(R.id.districthouselist_listview);
		// The first house's estimate fails with an alert.
		estimateButton(row(list, 0)).performClick();
		PhoneState.settle();
		assertFailureAlert("请求数据不合法");
	}

	/** S31: the district's list leaves out a price that is not a number, and sends a house's missing region as empty. */
	@Test
	public void districtListTakesAPriceThatIsNoNumberAndAHouseWithoutRegion() throws Exception {
		tapDistrictBubble();
		PhoneState.settle();
		// The district's shared house list is changed after settle has filled it and before open
		// hands back the screen, so its rows are expected to show the changed entries.
		Utility.sellHouseListMessage_List.get(0).setTotalPrice("面议");
		Utility.sellHouseListMessage_List.get(1).setRegion(null);
		ListView list = (ListView) PhoneState.open().findViewById(R.id.districthouselist_listview);
		// A total price that is no number is shown as an empty price.
		assertEquals("", text(row(list, 0), R.id.districthouselist_item_price));
		estimateButton(row(list, 1)).performClick();
		PhoneState.settle();
		// The null region is sent as an empty region parameter, and the estimate screen still
		// opens.
		assertTrue(lastRequest().contains("&region=&districtName="));
		Intent estimate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SellEstimateActivity.class.getName(), estimate.getComponent().getClassName());
	}

	/** From the sale map, the bubble of 翠华苑 is tapped: its list of houses is asked for. */
	private static void tapDistrictBubble() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		MapView mapView = (MapView) tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.dismap_mapView);
		// The tap on 翠华苑 opens its bubble as the map's first child, and the bubble's layout click
		// asks for the district's houses.
		tapMarker(mapView, 39.9125, 116.4105);
		mapView.getChildAt(0).findViewById(R.id.sellmap_dialog_layout).performClick();
	}

	/** S28: the similar houses: a further page or an estimate failing is told; paging tries again. */
	@Test
	public void similarListFailuresAreToldAndPagingTriesAgain() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		ListView list = listTab((TabActivity) PhoneState.tile(PhoneState.home(), 1));
		row(list, 11).performClick();
		PhoneState.open().findViewById(R.id.sell_house_detail_like_more).performClick();
		Activity more = PhoneState.open();
		ListView likeList = (ListView) more.findViewById(R.id.dislist_listview);
		PhoneState.offline(true);
		// With the network off, the estimate fails first and then the next page of the similar
		// list, each with its own alert.
		estimateButton(row(likeList, 0)).performClick();
		PhoneState.settle();
		assertFailureAlert("请求数据不合法");
		scrollToEnd(likeList);
		assertFailureAlert("连接失败");
		PhoneState.offline(false);
		scrollToEnd(likeList);
		assertTrue(lastRequest().endsWith("&pageIndex=2"));
	}

	/** S28: a keyword with a space reaches the list whole. */
	@Test
	public void keywordWithASpaceFindsItsListings() throws Exception {
		Activity search = filterSearch();
		PhoneState.type(search, R.id.mapsearch_title_editText, "金融街公寓 精装");
		search.findViewById(R.id.mapsearch_title_seachButton).performClick();
		PhoneState.open().findViewById(R.id.sellfilter_surebutton).performClick();
		// The space stays inside the keyword, so only the listing that matches both words is left.
		assertEquals(List.of("金融街公寓 精装两居 南向"), names(listTab((TabActivity) PhoneState.open())));
	}

	/** Without maps, the sale tab's filter is reset and its search box opened. */
	private static Activity filterSearch() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		TabActivity tab = (TabActivity) PhoneState.tile(PhoneState.home(), 1);
		tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		filter.findViewById(R.id.sellfilter_resetbutton).performClick();
		// A tap on the filter's input field opens the keyword screen that is returned.
		tap(filter.findViewById(R.id.sellfilter_input), 5, 5);
		return PhoneState.open();
	}

	/** The latest dialog is the shown alert with this title (the progress dialog is closed). */
	private static void assertFailureAlert(String title) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(alert).getTitle().toString());
		assertTrue(alert.isShowing());
		alert.dismiss();
	}

	/**
	 * The detail with the Maps library and the network lost: the estimate and 小区 say they failed, 小区 opens no older district;
	 * a listing opened then shows its district as not found.
	 */
	@Test
	public void detailSaysWhenEstimateOrDistrictFails() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		ListView list = listTab((TabActivity) PhoneState.tile(PhoneState.home(), 1));
		row(list, 11).performClick();
		// failsOnDetail leaves the network off, so row 2's detail opens offline and shows its
		// district as not found.
		failsOnDetail(PhoneState.open(), DistrictDetailActivity.class);
		row(list, 2).performClick();
		assertEquals(View.VISIBLE, PhoneState.open().findViewById(R.id.sell_house_detail_mapview_notfound_img).getVisibility());
	}

	/** The detail without the Maps library, the same failures. */
	@Test
	public void detailWithoutMapsSaysWhenEstimateOrDistrictFails() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		ListView list = listTab((TabActivity) PhoneState.tile(PhoneState.home(), 1));
		row(list, 11).performClick();
		failsOnDetail(PhoneState.open(), DistrictDetailNoMapActivity.class);
	}

	private static void failsOnDetail(Activity detail, Class<?> districtDetail) throws Exception {
		detail.findViewById(R.id.sell_house_detail_title_detailbutton).performClick();
		Activity district = PhoneState.open();
		assertEquals(districtDetail, district.getClass());
		district.finish();
		// The district detail was opened once online; offline, the same button must start nothing
		// rather than show that district again.
		PhoneState.offline(true);
		detail.findViewById(R.id.sell_house_detail_title_detailbutton).performClick();
		PhoneState.settle();
		assertEquals("服务器内部错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The 估 button's estimate fails with an alert, and its progress dialog must be closed.
		detail.findViewById(R.id.sell_house_detail_gu).performClick();
		PhoneState.settle();
		assertEquals("请求数据不合法", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(PhoneState.progressShowing());
	}
}
