/*
 * Robolectric tests that walk the district-price screens as a user would. PhoneState.set fixes the
 * cell location and, through its third argument, whether the map screens (true) or the no-map
 * screens (false) come up, as the asserted activity classes show; home and tile open a section,
 * tab switches a TabActivity tab, and PhoneState.open returns the activity the last action
 * started. Each test then checks screen texts, the count of DistrictMapOverlay markers and the
 * requests the test server logged, often by comparing the log size before and after one action.
 * PhoneState.settle runs queued work between steps, and PhoneState.offline makes requests fail for
 * the error tests.
 */
package com.lornera.fangjia;

import static com.lornera.fangjia.PhoneState.choose;
import static com.lornera.fangjia.PhoneState.text;
import static com.lornera.fangjia.PhoneState.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lornera.fangjia.activity.DistrictDetailActivity;
import com.lornera.fangjia.activity.DistrictDetailNoMapActivity;
import com.lornera.fangjia.activity.DistrictListActivity;
import com.lornera.fangjia.activity.DistrictMapActivity;
import com.lornera.fangjia.activity.FilterActivity;
import com.lornera.fangjia.activity.MapSearchActivity;
import com.lornera.fangjia.activity.PhotosBrowseActivity;
import com.lornera.fangjia.activity.RentFilterActivity;
import com.lornera.fangjia.activity.RentHouseDetailActivity;
import com.lornera.fangjia.activity.RentHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.RentHouseListActivity;
import com.lornera.fangjia.activity.SellFilterActivity;
import com.lornera.fangjia.activity.SellHouseDetailActivity;
import com.lornera.fangjia.activity.SellHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.SellHouseListActivity;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.overlay.DisDetailOverlay;
import com.lornera.fangjia.control.overlay.DistrictMapOverlay;
import com.lornera.fangjia.domain.DistrictMapMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Districts (小区房价): browse by map, no-map and list, filter, keyword, detail, a district's houses. */
@RunWith(RobolectricTestRunner.class)
public class DistrictTest {

	/**
	 * With the map on, the first load places 10 markers. Tapping just above the point of 西单华府
	 * (39908800, 116381200 in GeoPoint microdegrees) fills the bubble, and clicking the bubble
	 * opens a detail whose own map is centred on that same point. A drag and a zoom-out must each
	 * cost exactly one box request and leave one marker for every district the map holds, all
	 * inside the view.
	 */
	@Test
	public void mapReloadsOnDragAndZoomAndItsBubbleOpensTheDetail() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity map = tab(PhoneState.tile(PhoneState.home(), 0), 0);
		assertTrue(map instanceof DistrictMapActivity);
		MapView mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		assertEquals(10, markers(mapView));

		tap(mapView, new GeoPoint(39908800, 116381200));
		assertEquals("西单华府", text(map, R.id.dismap_dialog_name));
		assertEquals("均价：105000元/平米", text(map, R.id.dismap_dialog_unitprice));
		assertEquals("西城区西单北大街120号", text(map, R.id.dismap_dialog_address));
		map.findViewById(R.id.dismap_dialog_layout).performClick();
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof DistrictDetailActivity);
		assertEquals("西单华府", text(detail, R.id.districtdetail_districtname));
		MapView detailMap = (MapView) detail.findViewById(R.id.districtdetail_mapview);
		assertTrue(detailMap.getOverlays().get(0) instanceof DisDetailOverlay);
		assertEquals(new GeoPoint(39908800, 116381200), detailMap.getMapCenter());

		// Taking the log size first lets boxRequestsSince count only what the drag caused; a 100
		// px drag to the left must send exactly one box request, not zero and not two.
		int sent = requests();
		drag(mapView, -100, 0);
		assertEquals(1, boxRequestsSince(sent));
		assertShowsTheDistrictsInItsBox(mapView);

		sent = requests();
		drag(mapView, 0, 0); // a touch first, as a finger on the zoom buttons of a phone's map
		// The marker count before zooming is kept so that zooming out to level 12 can be checked
		// to show strictly more markers than before.
		int before = markers(mapView);
		shadowOf(mapView.getZoomButtonsController()).simulateZoomOutButtonClick();
		PhoneState.settle();
		assertEquals(1, boxRequestsSince(sent));
		assertEquals(12, mapView.getZoomLevel());
		assertTrue(markers(mapView) > before);
		assertShowsTheDistrictsInItsBox(mapView);
	}

	/**
	 * Without the map, tile 0 shows a position text and an empty filter text, and its list tab
	 * counts 10 districts. The first row's detail shows a drop, with label 跌 and -0.3% in green
	 * (0x4A, 0xD0, 0x40), while its first neighbour shows a rise with label 涨 in red, so the
	 * markup's sign picks both the label and the colour.
	 */
	@Test
	public void withoutMapTheListOpensTheDetailWithItsNeighbours() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity tabs = PhoneState.tile(PhoneState.home(), 0);
		Activity noMap = tab(tabs, 0);
		assertEquals("中国北京市北京东长安街1号", text(noMap, R.id.dismap_position_txt));
		assertEquals("", text(noMap, R.id.filter_txt));
		Activity list = tab(tabs, 1);
		assertEquals("10", text(list, R.id.dislist_number_txt));
		ListView rows = (ListView) list.findViewById(R.id.dislist_listview);
		assertEquals(Arrays.asList("翠华苑", "98000", "东城区王府井大街88号"), texts((ViewGroup) rows.getChildAt(0)));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof DistrictDetailNoMapActivity);
		assertEquals("翠华苑", text(detail, R.id.districtdetail_districtname));
		assertEquals("东城区王府井大街88号", text(detail, R.id.disdetail_title_address));
		assertEquals("98000", text(detail, R.id.districtdetail_unitprice));
		assertEquals("跌： ", text(detail, R.id.districtdetail_comparepriceLabel));
		TextView markup = (TextView) detail.findViewById(R.id.districtdetail_compareprice);
		assertEquals("-0.3%", markup.getText().toString());
		assertEquals(Color.rgb(0x4A, 0xD0, 0x40), markup.getCurrentTextColor());
		assertEquals(Arrays.asList("京城置业", "京城物业", "126000", "42000", "近地铁1号线王府井站，商业成熟", "2"),
				Arrays.asList(text(detail, R.id.districtdetail_developer_name), text(detail, R.id.districtdetail_estateCompany_name),
						text(detail, R.id.districtdetail_buildArea_txt), text(detail, R.id.districtdetail_allArea_txt),
						text(detail, R.id.disdetail_detail_description), text(detail, R.id.districtdetail_img_count)));
		// The detail asks for its price chart as a 280 by 160 image, as the logged request path
		// shows.
		assertTrue(requestLog().contains("GET /chart/d1.png?width=280&height=160&chdl=d1 avg price"));
		assertEquals(Arrays.asList("锦绣里", "和平家园", "东单公寓", "崇文新苑"),
				Arrays.asList(text(detail, R.id.districtdetail_near_title_1), text(detail, R.id.districtdetail_near_title_2),
						text(detail, R.id.districtdetail_near_title_3), text(detail, R.id.districtdetail_near_title_4)));

		detail.findViewById(R.id.districtdetail_head_btn).performClick();
		assertTrue(PhoneState.open() instanceof PhotosBrowseActivity);
		detail.findViewById(R.id.districtdetail_near_item_1).performClick();
		Activity near = PhoneState.open();
		assertEquals("锦绣里", text(near, R.id.districtdetail_districtname));
		assertEquals("涨： ", text(near, R.id.districtdetail_comparepriceLabel));
		assertEquals(Color.RED, ((TextView) near.findViewById(R.id.districtdetail_compareprice)).getCurrentTextColor());
		near.findViewById(R.id.districtdetail_more_btn).performClick();
		Activity more = PhoneState.open();
		assertTrue(more instanceof DistrictListActivity);
		assertEquals("周边小区", text(more, R.id.dislist_title_name));
		ListView nearRows = (ListView) more.findViewById(R.id.dislist_listview);
		assertEquals(Arrays.asList("翠华苑", "98000", "东城区王府井大街88号"), texts((ViewGroup) nearRows.getChildAt(0)));
		// scrolled to the end below the 10 the count says: the next page of the same query is asked for
		int sent = requests();
		((DistrictListActivity) more).onScroll(nearRows, 0, 10, 10);
		((DistrictListActivity) more).onScrollStateChanged(nearRows, 0);
		// State 0 is SCROLL_STATE_IDLE, passed after onScroll the way a finished fling reports it.
		PhoneState.settle();
		assertEquals(Utility.nearListMessageURL.replaceFirst("^http://[^/]*", "GET ") + "&pageIndex=2", requestLog().get(sent));
	}

	/**
	 * The area is chosen twice, index 2 then 1, and the block dialog then lists only the blocks of
	 * the last area chosen, with 不限 first. Confirming costs one box request, the filter text joins
	 * area and block names with a comma, and both tabs drop to the 2 matching districts.
	 */
	@Test
	public void filterFromTheMapReloadsTheMapAndTheList() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity map = tab(PhoneState.tile(PhoneState.home(), 0), 0);
		map.findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		choose(filter, R.id.filter_areabutton, 2);
		choose(filter, R.id.filter_areabutton, 1);
		filter.findViewById(R.id.filter_blockbutton).performClick();
		assertEquals(Arrays.asList("不限", "王府井", "东单", "崇文门"), dialogRows());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		choose(filter, R.id.filter_blockbutton, 1);
		int sent = requests();
		filter.findViewById(R.id.filter_surebutton).performClick();
		Activity tabs = PhoneState.open();

		assertEquals(1, boxRequestsSince(sent));
		Activity newMap = tab(tabs, 0);
		assertEquals("东城,王府井", text(newMap, R.id.filter_txt));
		assertEquals(2, markers((MapView) newMap.findViewById(R.id.dismap_mapView)));
		Activity list = tab(tabs, 1);
		assertEquals("2", text(list, R.id.dislist_number_txt));
		assertEquals(Arrays.asList("翠华苑", "锦绣里"), names(list));
	}

	@Test
	public void filterFromTheListTabShowsOnlyMatchesOrSaysNoneMatch() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity list = tab(PhoneState.tile(PhoneState.home(), 0), 1);
		list.findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		choose(filter, R.id.filter_areabutton, 2);
		filter.findViewById(R.id.filter_surebutton).performClick();
		Activity tabs = PhoneState.open();
		assertEquals(4, markers((MapView) tab(tabs, 0).findViewById(R.id.dismap_mapView)));
		list = tab(tabs, 1);
		assertEquals("4", text(list, R.id.dislist_number_txt));
		assertEquals(Arrays.asList("西单华府", "宣武门小区", "金融街公寓", "太平桥小区"), names(list));

		list.findViewById(R.id.shuaixuan_button).performClick();
		filter = PhoneState.open();
		// Reopening the filter shows the area chosen last time, so choices carry over from one
		// filter screen to the next.
		assertEquals("西城", text(filter, R.id.filter_areatext));
		choose(filter, R.id.filter_areabutton, 1);
		choose(filter, R.id.filter_unitpricebutton, 4);
		filter.findViewById(R.id.filter_surebutton).performClick();
		list = tab(PhoneState.open(), 1);
		// Area 1 with price option 4 matches nothing: the count reads 0 and a toast says no
		// district was found.
		assertEquals("0", text(list, R.id.dislist_number_txt));
		assertEquals("抱歉,未找到符合条件的小区...", ShadowToast.getTextOfLatestToast());

		// after the app's exit, the next start's filter holds none of the old choices
		Activity home = PhoneState.home();
		// The back key on home raises an alert whose positive button is pressed to quit before the
		// app is started again.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneState.settle();
		list = tab(PhoneState.tile(PhoneState.home(), 0), 1);
		list.findViewById(R.id.shuaixuan_button).performClick();
		filter = PhoneState.open();
		assertEquals("不限", text(filter, R.id.filter_unitpricetext));
		choose(filter, R.id.filter_areabutton, 2);
		filter.findViewById(R.id.filter_surebutton).performClick();
		// Area 2 alone gives 4 again, the same as the first filter, so no price choice survived
		// the restart.
		assertEquals("4", text(tab(PhoneState.open(), 1), R.id.dislist_number_txt));
	}

	/**
	 * Reset puts all four choice texts back to 不限 after three were set. The filter text then joins
	 * the area and price names, as 西城,7-9万, and the list holds only the 2 districts matching both.
	 */
	@Test
	public void filterWithoutMapReachesTheListAndResetClearsIt() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity noMap = tab(PhoneState.tile(PhoneState.home(), 0), 0);
		noMap.findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		choose(filter, R.id.filter_areabutton, 1);
		choose(filter, R.id.filter_blockbutton, 1);
		choose(filter, R.id.filter_typebutton, 2);
		filter.findViewById(R.id.filter_resetbutton).performClick();
		assertEquals(Arrays.asList("不限", "不限", "不限", "不限"),
				Arrays.asList(text(filter, R.id.filter_areatext), text(filter, R.id.filter_blocktext),
						text(filter, R.id.filter_unitpricetext), text(filter, R.id.filter_typetext)));
		choose(filter, R.id.filter_areabutton, 2);
		choose(filter, R.id.filter_unitpricebutton, 2);
		filter.findViewById(R.id.filter_surebutton).performClick();
		Activity tabs = PhoneState.open();

		assertEquals("西城,7-9万", text(tab(tabs, 0), R.id.filter_txt));
		Activity list = tab(tabs, 1);
		assertEquals("2", text(list, R.id.dislist_number_txt));
		assertEquals(Arrays.asList("宣武门小区", "太平桥小区"), names(list));
	}

	/**
	 * Touching the filter's input box opens the search screen: with no history it lists 没有相关记录,
	 * searching while empty raises an alert titled 请输入搜索内容, a keyword with no match lists
	 * 没有相匹配的内容, and 华 lists both names that contain it. Picking a row copies it into the box, and
	 * searching returns to FilterActivity with it filled in.
	 */
	@Test
	public void keywordFromTheDistrictFilterCentresTheMapOnIt() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity map = tab(PhoneState.tile(PhoneState.home(), 0), 0);
		map.findViewById(R.id.shuaixuan_button).performClick();
		touch(PhoneState.open().findViewById(R.id.filter_inputbox));
		Activity search = PhoneState.open();
		assertEquals(Arrays.asList("没有相关记录"), names(search));
		search.findViewById(R.id.mapsearch_title_seachButton).performClick();
		assertEquals("请输入搜索内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		type(search, R.id.mapsearch_title_editText, "无此小区");
		assertEquals(Arrays.asList("没有相匹配的内容"), names(search));
		type(search, R.id.mapsearch_title_editText, "华");
		assertEquals(Arrays.asList("翠华苑", "西单华府"), names(search));
		ListView words = (ListView) search.findViewById(R.id.mapsearch_searchlayout_listview);
		words.performItemClick(words.getChildAt(0), 0, 0);
		assertEquals("翠华苑", text(search, R.id.mapsearch_title_editText));
		search.findViewById(R.id.mapsearch_title_seachButton).performClick();
		Activity filter = PhoneState.open();
		assertTrue(filter instanceof FilterActivity);
		assertEquals("翠华苑", text(filter, R.id.filter_inputbox));
		filter.findViewById(R.id.filter_surebutton).performClick();
		Activity tabs = PhoneState.open();

		map = tab(tabs, 0);
		MapView mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		// Confirming the keyword centres the map on that district's point and leaves it as the
		// only marker and the only list row; the search box shows the same keyword when reopened.
		assertEquals(new GeoPoint(39912500, 116410500), mapView.getMapCenter());
		assertEquals(1, markers(mapView));
		assertEquals("翠华苑", text(map, R.id.filter_txt));
		assertEquals(Arrays.asList("翠华苑"), names(tab(tabs, 1)));
		map.findViewById(R.id.shuaixuan_button).performClick();
		touch(PhoneState.open().findViewById(R.id.filter_inputbox));
		search = PhoneState.open();
		assertEquals("翠华苑", text(search, R.id.mapsearch_title_editText));
	}

	/**
	 * From the sale tile (1) and the rent tile (2), a picked or typed keyword returns to the
	 * filter it came from; the rent search starts empty even though the sale search had just used
	 * 锦绣里.
	 */
	@Test
	public void keywordGoesBackIntoTheSaleAndRentFilters() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity home = PhoneState.home();
		tab(PhoneState.tile(home, 1), 0).findViewById(R.id.shuaixuan_button).performClick();
		touch(PhoneState.open().findViewById(R.id.sellfilter_input));
		Activity search = PhoneState.open();
		type(search, R.id.mapsearch_title_editText, "锦绣");
		ListView words = (ListView) search.findViewById(R.id.mapsearch_searchlayout_listview);
		words.performItemClick(words.getChildAt(0), 0, 0);
		search.findViewById(R.id.mapsearch_title_seachButton).performClick();
		Activity sellFilter = PhoneState.open();
		assertTrue(sellFilter instanceof SellFilterActivity);
		assertEquals("锦绣里", text(sellFilter, R.id.sellfilter_input));

		tab(PhoneState.tile(home, 2), 0).findViewById(R.id.shuaixuan_button).performClick();
		touch(PhoneState.open().findViewById(R.id.rentfilter_input));
		search = PhoneState.open();
		assertEquals("", text(search, R.id.mapsearch_title_editText));
		type(search, R.id.mapsearch_title_editText, "西单华府");
		search.findViewById(R.id.mapsearch_title_seachButton).performClick();
		Activity rentFilter = PhoneState.open();
		assertTrue(rentFilter instanceof RentFilterActivity);
		assertEquals("西单华府", text(rentFilter, R.id.rentfilter_input));
	}

	/**
	 * From a district detail, the rent and sale buttons each open that district's house list, and
	 * each list's title button returns to the detail; opening the sale list this way leaves the
	 * earlier rent list finishing. Header, row texts and each row's click through to its house
	 * detail are checked for both lists.
	 */
	@Test
	public void districtHousesForSaleAndRentOpenTheirHouses() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity detail = firstDistrictDetail();
		detail.findViewById(R.id.districtdetail_rentButton).performClick();
		Activity rents = PhoneState.open();
		rents.findViewById(R.id.districthouselist_title_detailbutton).performClick();
		PhoneState.open().findViewById(R.id.districtdetail_sellButton).performClick();
		Activity sales = PhoneState.open();
		assertTrue(rents.isFinishing());
		assertTrue(sales instanceof SellHouseListActivity);
		assertEquals(Arrays.asList("翠华苑", "东城区王府井大街88号", "2", "98000"), header(sales));
		ListView rows = (ListView) sales.findViewById(R.id.districthouselist_listview);
		// texts reads visible texts depth first, so the row comes out as title, layout and area,
		// price, then unit.
		assertEquals(Arrays.asList("翠华苑 简装两居 南北向", "2室1厅 68平", "666", "万"), texts((ViewGroup) rows.getChildAt(1)));
		rows.getChildAt(1).performClick();
		Activity house = PhoneState.open();
		assertTrue(house instanceof SellHouseDetailActivity);
		assertEquals("翠华苑 简装两居 南北向", text(house, R.id.sell_house_detail_text));

		sales.findViewById(R.id.districthouselist_title_detailbutton).performClick();
		PhoneState.open().findViewById(R.id.districtdetail_rentButton).performClick();
		rents = PhoneState.open();
		assertTrue(rents instanceof RentHouseListActivity);
		// The static URL field read here is asserted to hold the /rentHouse/list? path once the
		// rent list has opened.
		assertTrue(Utility.SellHouseListActivity_URL.contains("/rentHouse/list?"));
		rows = (ListView) rents.findViewById(R.id.districthouselist_listview);
		assertEquals(Arrays.asList("翠华苑 整租一居", "1室1厅1卫  42平", "4500", "元"), texts((ViewGroup) rows.getChildAt(0)));
		rows.getChildAt(0).performClick();
		house = PhoneState.open();
		assertTrue(house instanceof RentHouseDetailActivity);
		assertEquals("翠华苑 整租一居", text(house, R.id.rent_house_detail_text));
	}

	/**
	 * Without the map, the house rows open the no-map detail classes. The rent list here holds 3
	 * rows, and a scroll to its end with all 3 loaded must remove the footer and send no request.
	 */
	@Test
	public void withoutMapTheDistrictHousesOpenNoMapDetailsAndPageTheirOwnList() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity detail = firstDistrictDetail();
		detail.findViewById(R.id.districtdetail_rentButton).performClick();
		PhoneState.open().findViewById(R.id.districthouselist_title_detailbutton).performClick();
		PhoneState.open().findViewById(R.id.districtdetail_sellButton).performClick();
		Activity sales = PhoneState.open();
		((ListView) sales.findViewById(R.id.districthouselist_listview)).getChildAt(0).performClick();
		assertTrue(PhoneState.open() instanceof SellHouseDetailNoMapActivity);
		sales.findViewById(R.id.districthouselist_title_detailbutton).performClick();
		PhoneState.open().findViewById(R.id.districtdetail_rentButton).performClick();
		Activity rents = PhoneState.open();
		assertTrue(Utility.SellHouseListActivity_URL.contains("/rentHouse/list?"));
		ListView rows = (ListView) rents.findViewById(R.id.districthouselist_listview);
		rows.getChildAt(1).performClick();
		Activity house = PhoneState.open();
		assertTrue(house instanceof RentHouseDetailNoMapActivity);
		assertEquals("翠华苑 整租两居", text(house, R.id.rent_house_detail_text));

		// scrolled to the end with every house loaded: the footer goes, no page is asked for
		int sent = requests();
		((RentHouseListActivity) rents).onScroll(rows, 0, 3, 3);
		((RentHouseListActivity) rents).onScrollStateChanged(rows, 0);
		// The onScroll arguments are first visible 0, visible 3 and total 3, and state 0 is
		// SCROLL_STATE_IDLE, so the list is idle at its very end.
		PhoneState.settle();
		assertEquals(0, rows.getFooterViewsCount());
		assertEquals(sent, requests());
	}

	// ---------------------------------------------------------------- steps of a user

	private static Activity tab(Activity tabs, int index) throws Exception {
		((TabActivity) tabs).getTabHost().setCurrentTab(index);
		// Settling after setCurrentTab lets the tab's activity be created and its queued loading
		// run before the caller reads its views.
		PhoneState.settle();
		return ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
	}

	/** Home, 小区房价, list tab, first row: the detail of 翠华苑. */
	private static Activity firstDistrictDetail() throws Exception {
		// Goes through tile 0's list tab on every call, so the map setting given to PhoneState.set
		// decides which detail class comes back.
		ListView rows = (ListView) tab(PhoneState.tile(PhoneState.home(), 0), 1).findViewById(R.id.dislist_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return PhoneState.open();
	}

	private static List<String> dialogRows() {
		// Names are read from the adapter, not from child views, so rows outside the dialog's
		// visible part are included; each row's toString is taken as its name.
		ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(rows.getAdapter().getItem(i).toString());
		}
		return names;
	}

	private static void touch(View view) {
		// A down and an up 50 ms apart at (5, 5) inside the view, sent through dispatchTouchEvent
		// so that touch listeners fire; performClick would reach only the click listener.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** A finger on the map centre moved by (dx, dy), then lifted; lets the reload finish. */
	private static void drag(MapView map, int dx, int dy) throws Exception {
		// The gesture starts at the view's centre, moves halfway at 50 ms and lifts at the full
		// offset at 100 ms, so (0, 0) gives a touch with no movement.
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		// Advancing the main looper by one second first lets delayed work queued by earlier steps
		// run before the new gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		PhoneState.settle();
	}

	/** A tap just above a point, on its marker. */
	private static void tap(MapView map, GeoPoint point) throws Exception {
		// Passing null makes toPixels return a new Point; the down and the up, 50 ms apart, are
		// then sent 4 px higher at the same x.
		Point p = map.getProjection().toPixels(point, null);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
		PhoneState.settle();
	}

	// ---------------------------------------------------------------- what the screens show

	private static int markers(MapView map) {
		// Only DistrictMapOverlay instances are counted, so other overlays on the map do not
		// change the result.
		int n = 0;
		for (Overlay overlay : map.getOverlays()) {
			n += overlay instanceof DistrictMapOverlay ? 1 : 0;
		}
		return n;
	}

	/** One marker for each district the map holds, each inside the map's visible box. */
	private static void assertShowsTheDistrictsInItsBox(MapView map) {
		// The marker count must first equal the size of Utility.districtMapMessage_List. Each
		// entry's stored lat and lng are then divided by 10,000 and truncated to the int units
		// GeoPoint takes, e.g. 399088000000 becomes 39908800, and the projected pixel must fall
		// within 0..width and 0..height inclusive; the district's name is the failure message.
		assertEquals(Utility.districtMapMessage_List.size(), markers(map));
		for (DistrictMapMessage d : Utility.districtMapMessage_List) {
			Point p = map.getProjection().toPixels(new GeoPoint((int) (d.getLat() / 1e4), (int) (d.getLng() / 1e4)), null);
			assertTrue(d.getName(), p.x >= 0 && p.x <= map.getWidth() && p.y >= 0 && p.y <= map.getHeight());
		}
	}

	/**
	 * The four title texts in the order name, address, number, price number, as the sale list's
	 * header is asserted.
	 */
	private static List<String> header(Activity list) {
		return Arrays.asList(text(list, R.id.districthouselist_title_name), text(list, R.id.districthouselist_title_address),
				text(list, R.id.districthouselist_title_number), text(list, R.id.districthouselist_title_pricenumber));
	}

	/** The texts of a row, in order. */
	private static List<String> texts(ViewGroup row) {
		// Descends into every ViewGroup child and keeps the text of each TextView whose visibility
		// is VISIBLE; INVISIBLE and GONE ones are left out.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			if (child instanceof ViewGroup) {
				texts.addAll(texts((ViewGroup) child));
			} else if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) child).getText().toString());
			}
		}
		return texts;
	}

	/** The first text of each row of the screen's list, footer left out. */
	private static List<String> names(Activity activity) {
		// The list id depends on the screen: the search screen's suggestion list, or the district
		// list on every other screen.
		ListView list = (ListView) activity.findViewById(activity instanceof MapSearchActivity
				? R.id.mapsearch_searchlayout_listview : R.id.dislist_listview);
		List<String> names = new ArrayList<String>();
		// Footer views are subtracted from the adapter count so footer rows are not read as data;
		// get(0) throws if a row has no visible text.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(texts((ViewGroup) list.getChildAt(i)).get(0));
		}
		return names;
	}

	private static List<String> requestLog() throws Exception {
		return PhoneState.server().getRequestLog();
	}

	private static int requests() throws Exception {
		return requestLog().size();
	}

	/**
	 * Counts only district list requests that carry latA, sent from index from up to the log's
	 * current end; e.g. with 5 lines logged before a drag and one such line after it, it returns
	 * 1.
	 */
	private static int boxRequestsSince(int from) throws Exception {
		int n = 0;
		for (String r : requestLog().subList(from, requests())) {
			n += r.startsWith("GET /district/list?") && r.contains("&latA=") ? 1 : 0;
		}
		return n;
	}

	/**
	 * The box is set to 华 and cleared before any settle, so the suggestion work for 华 runs after
	 * the box is already empty; the screen must still end in the history state 没有相关记录, not in the
	 * matches for 华.
	 */
	@Test
	public void filterSearchBoxClearedBeforeItsSuggestionsComeShowsTheHistory() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity map = tab(PhoneState.tile(PhoneState.home(), 0), 0);
		map.findViewById(R.id.shuaixuan_button).performClick();
		touch(PhoneState.open().findViewById(R.id.filter_inputbox));
		Activity search = PhoneState.open();
		TextView box = (TextView) search.findViewById(R.id.mapsearch_title_editText);
		box.setText("华");
		box.setText("");
		PhoneState.settle();
		assertEquals(Arrays.asList("没有相关记录"), names(search));
	}

	/**
	 * Clicking tab 1's own view selects it, giving it the on colour and tab 0 the off colour. A
	 * zoom-out that comes before any drag must still load one box, at level 12, and after a filter
	 * that leaves no marker, a drag must still ask for the new box.
	 */
	@Test
	public void aTappedTabIsHighlightedAndTheMapReloadsOnZoomBeforeAnyDragAndAfterAnEmptyFilter() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		TabActivity tabs = (TabActivity) PhoneState.tile(PhoneState.home(), 0);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		PhoneState.settle();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertEquals(tabs.getResources().getColor(R.color.dis_tab_unColor), tabColor(tabs, 0));
		assertEquals(tabs.getResources().getColor(R.color.dis_tab_onColor), tabColor(tabs, 1));

		Activity map = tab(tabs, 0);
		MapView mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		int sent = requests();
		shadowOf(mapView.getZoomButtonsController()).simulateZoomOutButtonClick();
		PhoneState.settle();
		assertEquals(1, boxRequestsSince(sent));
		assertEquals(12, mapView.getZoomLevel());
		assertShowsTheDistrictsInItsBox(mapView);

		// a filter that the map's box matches nowhere: no marker, yet a drag still asks for the new box
		map.findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		choose(filter, R.id.filter_areabutton, 1);
		choose(filter, R.id.filter_unitpricebutton, 4);
		filter.findViewById(R.id.filter_surebutton).performClick();
		map = tab(PhoneState.open(), 0);
		mapView = (MapView) map.findViewById(R.id.dismap_mapView);
		assertEquals(0, markers(mapView));
		sent = requests();
		drag(mapView, -100, 0);
		assertEquals(1, boxRequestsSince(sent));
	}

	/**
	 * A detail opened from the bubble shows that the path works while online; offline, the same
	 * bubble click must end with no progress showing and a 连接失败 alert. A list row clicked offline
	 * starts no activity and shows the no-district toast instead, and each detail button and an
	 * all-不限 filter then fail with the alert.
	 */
	@Test
	public void failedRequestsCloseTheirDialogsAndSaySo() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity tabs = PhoneState.tile(PhoneState.home(), 0);
		MapView mapView = (MapView) tab(tabs, 0).findViewById(R.id.dismap_mapView);
		tap(mapView, new GeoPoint(39908800, 116381200));
		View bubble = mapView.findViewById(R.id.dismap_dialog_layout);
		bubble.performClick();
		assertEquals("西单华府", text(PhoneState.open(), R.id.districtdetail_districtname));
		PhoneState.offline(true);
		bubble.performClick();
		PhoneState.settle();
		assertConnectionFailed();

		// a row that opened its detail, then another row while the network is gone
		PhoneState.offline(false);
		Activity list = tab(tabs, 1);
		ListView rows = (ListView) list.findViewById(R.id.dislist_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity detail = PhoneState.open();
		assertEquals("翠华苑", text(detail, R.id.districtdetail_districtname));
		PhoneState.offline(true);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		PhoneState.settle();
		assertFalse(PhoneState.progressShowing());
		// A null getNextStartedActivity means the failed row click started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("抱歉,未找到符合条件的小区...", ShadowToast.getTextOfLatestToast());

		for (int button : new int[] { R.id.districtdetail_sellButton, R.id.districtdetail_rentButton, R.id.districtdetail_near_item_1 }) {
			detail.findViewById(button).performClick();
			PhoneState.settle();
			assertConnectionFailed();
		}

		list.findViewById(R.id.shuaixuan_button).performClick();
		Activity filter = PhoneState.open();
		// Index 0 for both area and block is 不限, as the block text shows, so the filter asks for
		// everything and still has to fail offline.
		choose(filter, R.id.filter_areabutton, 0);
		choose(filter, R.id.filter_blockbutton, 0);
		assertEquals("不限", text(filter, R.id.filter_blocktext));
		filter.findViewById(R.id.filter_surebutton).performClick();
		PhoneState.settle();
		assertConnectionFailed();
	}

	/**
	 * Offline, the sale, rent and first-neighbour buttons of a no-map detail each fail with the
	 * alert. The neighbour list's next page is then asked for offline: the footer goes GONE, and
	 * once online the same scroll asks for pageIndex=2 again, so a failed page does not move the
	 * page number on.
	 */
	@Test
	public void withoutMapFailedRequestsCloseTheirDialogsAndAFailedPageIsAskedForAgain() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity detail = firstDistrictDetail();
		PhoneState.offline(true);
		for (int button : new int[] { R.id.districtdetail_sellButton, R.id.districtdetail_rentButton, R.id.districtdetail_near_item_1 }) {
			detail.findViewById(button).performClick();
			PhoneState.settle();
			assertConnectionFailed();
		}

		PhoneState.offline(false);
		detail.findViewById(R.id.districtdetail_more_btn).performClick();
		DistrictListActivity more = (DistrictListActivity) PhoneState.open();
		ListView rows = (ListView) more.findViewById(R.id.dislist_listview);
		// The footer is taken from the adapter's last position while still online, so its
		// visibility can be read after the failing load.
		View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		PhoneState.offline(true);
		more.onScroll(rows, 0, 10, 10);
		more.onScrollStateChanged(rows, 0);
		PhoneState.settle();
		assertEquals(View.GONE, footer.getVisibility());
		PhoneState.offline(false);
		int sent = requests();
		more.onScroll(rows, 0, 10, 10);
		more.onScrollStateChanged(rows, 0);
		PhoneState.settle();
		assertEquals(Utility.nearListMessageURL.replaceFirst("^http://[^/]*", "GET ") + "&pageIndex=2", requestLog().get(sent));
	}

	private static int tabColor(TabActivity tabs, int index) {
		// The tab's background is cast to ColorDrawable; any other drawable type makes the cast
		// throw.
		return ((ColorDrawable) tabs.getTabWidget().getChildTabViewAt(index).getBackground()).getColor();
	}

	/** No progress left showing, and the alert that tells of the failure, which is then closed. */
	private static void assertConnectionFailed() {
		assertFalse(PhoneState.progressShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("连接失败", shadowOf(alert).getTitle().toString());
		// Dismissing here means a later call sees isShowing true only if a new alert was raised,
		// since getLatestAlertDialog would otherwise return this dismissed one.
		alert.dismiss();
	}
}
