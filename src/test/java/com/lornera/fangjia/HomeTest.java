/*
 * Checks the home screen and what it leads to: the six tiles, location by cell, changing city, the
 * More screen and options menu, exiting with the back key, and tiles whose load fails.
 * PhoneState.set picks the cell and map support before home opens, and PhoneState.settle lets
 * loads finish before asserting. Much of the app's state is in static fields of Utility, Data and
 * SellFilterActivity, which the tests read and set directly. setCell moves the phone to another
 * cell between refreshes. group and pick drive the city change screen, and texts collects every
 * text in a view tree.
 */
package com.lornera.fangjia;

import static com.lornera.fangjia.PhoneState.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.fangjia.activity.DistrictListActivity;
import com.lornera.fangjia.activity.DistrictMapActivity;
import com.lornera.fangjia.activity.DistrictNoMapActivity;
import com.lornera.fangjia.activity.HistoryActivity;
import com.lornera.fangjia.activity.HomeActivity;
import com.lornera.fangjia.activity.MoreActivity;
import com.lornera.fangjia.activity.More_AboutUSActivity;
import com.lornera.fangjia.activity.More_CityChangeActivity;
import com.lornera.fangjia.activity.More_EstimateActivity;
import com.lornera.fangjia.activity.More_FeedBackActivity;
import com.lornera.fangjia.activity.More_LoanCalcActivity;
import com.lornera.fangjia.activity.More_MortgageActivity;
import com.lornera.fangjia.activity.MyFavoriteActivity;
import com.lornera.fangjia.activity.RentMapActivity;
import com.lornera.fangjia.activity.RentNoMapActivity;
import com.lornera.fangjia.activity.SellFilterActivity;
import com.lornera.fangjia.activity.SellMapActivity;
import com.lornera.fangjia.activity.SellNoMapActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherShowsHomeWithSixTiles() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		assertTrue(home instanceof HomeActivity);
		GridView tiles = (GridView) home.findViewById(R.id.home_gridView);
		// The adapter and the laid-out grid both hold six tiles, so each tile can be reached
		// through getChildAt.
		assertEquals(6, tiles.getAdapter().getCount());
		assertEquals(6, tiles.getChildCount());
		assertEquals("匹配到当前城市", ShadowToast.getTextOfLatestToast());
		assertEquals("北京", text(home, R.id.home_title_label));
		assertEquals("中国北京市北京东长安街1号", text(home, R.id.dismap_position_txt));
		// The Beijing cell resolves to latitude 39.9087; the delta 1e-9 makes the double
		// comparison exact in practice.
		assertEquals(39.9087, Utility.currentLat, 1e-9);
		assertArrayEquals(new int[] { 70000, 85000, 100000, 120000 }, Utility.CITY_PRICE_POINT);
		assertTrue(Data.supportMap);

		// Tiles 0 to 2 open tab screens whose current tab is a map activity when maps are
		// supported; tiles 3 to 5 open plain activities.
		assertEquals(DistrictMapActivity.class, tab(PhoneState.tile(home, 0)).getClass());
		assertEquals(SellMapActivity.class, tab(PhoneState.tile(home, 1)).getClass());
		assertEquals(RentMapActivity.class, tab(PhoneState.tile(home, 2)).getClass());
		assertEquals(More_EstimateActivity.class, PhoneState.tile(home, 3).getClass());
		assertEquals(MyFavoriteActivity.class, PhoneState.tile(home, 4).getClass());
		assertEquals(MoreActivity.class, PhoneState.tile(home, 5).getClass());
	}

	@Test
	public void withoutMapsLibraryTilesOpenNoMapScreens() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity home = PhoneState.home();
		assertFalse(Data.supportMap);
		assertEquals(DistrictNoMapActivity.class, tab(PhoneState.tile(home, 0)).getClass());
		assertEquals(SellNoMapActivity.class, tab(PhoneState.tile(home, 1)).getClass());
		assertEquals(RentNoMapActivity.class, tab(PhoneState.tile(home, 2)).getClass());
	}

	@Test
	public void tileBeforeTokenAsksToWait() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		// Start.launch opens home without the setup that PhoneState.home does, so no token has
		// been fetched yet.
		Activity home = Start.launch();
		PhoneState.settle();
		// the location question is still open: nothing has been loaded yet
		GridView tiles = (GridView) home.findViewById(R.id.home_gridView);
		tiles.getChildAt(0).findViewById(R.id.home2_gridView_item_img).performClick();
		assertEquals("获取数据中,请稍后进入", ShadowToast.getTextOfLatestToast());
		// The toast record is reset so the next assertion shows that the title label raised its
		// own toast.
		ShadowToast.reset();
		home.findViewById(R.id.home_title_label).performClick();
		assertEquals("获取数据中,请稍后进入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noSimOrCityNotServedOpensCityList() throws Exception {
		// Cell id and lac 0 mean no usable cell, giving the SIM toast; the title falls back to 北京
		// and the city list opens.
		PhoneState.set(0, 0, true);
		Activity home = PhoneState.home();
		assertEquals("请插入SIM卡", ShadowToast.getTextOfLatestToast());
		assertEquals("未获取到当前位置", text(home, R.id.dismap_position_txt));
		assertEquals("北京", text(home, R.id.home_title_label));
		assertEquals(More_CityChangeActivity.class, PhoneState.open().getClass());

		// a cell the geolocation service does not know, then a cell in 深圳; the refresh button locates again
		setCell(99999, 9999);
		home.findViewById(R.id.dismap_refreshbutton).performClick();
		PhoneState.settle();
		// An unknown cell leaves the location list null and the position text unchanged.
		assertNull(Utility.locationMessage_List);
		assertEquals("未获取到当前位置", text(home, R.id.dismap_position_txt));
		assertEquals(More_CityChangeActivity.class, PhoneState.open().getClass());

		setCell(PhoneState.CELL_SHENZHEN, PhoneState.LAC_SHENZHEN);
		home.findViewById(R.id.dismap_refreshbutton).performClick();
		PhoneState.settle();
		assertEquals("中国广东省深圳深南大道6000号", text(home, R.id.dismap_position_txt));
		assertEquals("当前城市不在服务范围内", ShadowToast.getTextOfLatestToast());
		assertEquals(More_CityChangeActivity.class, PhoneState.open().getClass());
		// 深圳 is located but not served, so the city used in requests stays 北京.
		assertEquals("&city=北京", Utility.URL_CITY);
	}

	@Test
	public void cityChangeReloadsResetsFiltersAndReturnsHome() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		// Filters are set beforehand so the test can show that changing city resets them.
		SellFilterActivity.areaStr = "西城";
		Utility.URL_SELLFILTER_REGION = "&region=西城";
		Utility.URL_FILTER_KIND = "&kind=公寓";

		home.findViewById(R.id.home_title_label).performClick();
		Activity change = PhoneState.open();
		assertEquals("北京", text(change, R.id.more_citychange_currentcity));
		// group lists the cities of each letter group: 北京 in one, 杭州 in another, none in the
		// third, 上海 in the last.
		assertEquals("[北京]", group(change, R.id.more_citychange_ag_Button));
		assertEquals("[杭州]", group(change, R.id.more_citychange_hn_Button));
		assertEquals("[]", group(change, R.id.more_citychange_uz_Button));
		assertEquals("[上海]", group(change, R.id.more_citychange_ot_Button));
		pick(change, 0, "将城市切换至上海?");

		// Confirming the change restarts home with FLAG_ACTIVITY_CLEAR_TOP, and the new city's
		// conditions are requested.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(PhoneState.server().getRequestLog().toString().contains("/city/condition?token="));
		assertEquals("上海", text(home, R.id.home_title_label));
		assertEquals("&city=上海", Utility.URL_CITY);
		assertEquals("shanghai", Utility.CURRENT_CITY_SPELL);
		// Sale and district map centres both move to 上海's coordinates.
		assertEquals(31.2304, Data.centerLat_sell, 1e-9);
		assertEquals(121.4737, Data.centerLng_dis, 1e-9);
		assertEquals("不限", SellFilterActivity.areaStr);
		assertEquals("", Utility.URL_SELLFILTER_REGION);
		assertEquals("", Utility.URL_FILTER_KIND);

		TabActivity dis = (TabActivity) PhoneState.tile(home, 0);
		dis.getTabHost().setCurrentTab(1);
		PhoneState.settle();
		Activity list = tab(dis);
		assertEquals(DistrictListActivity.class, list.getClass());
		// The district list shows 上海 data and none of 北京's.
		String shown = texts(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains("人民广场公寓"));
		assertFalse(shown, shown.contains("翠华苑"));

		// from the menu, to 杭州, a city without district data
		shadowOf(home).clickMenuItem(Menu.FIRST + 10);
		change = PhoneState.open();
		// The returned string is not needed; the click shows the group that puts 杭州 at position 0
		// for pick.
		group(change, R.id.more_citychange_hn_Button);
		pick(change, 0, "将城市切换至杭州?");
		assertEquals("杭州", text(home, R.id.home_title_label));
		// 杭州 has no district data, so tile 0 answers with an alert instead of a screen.
		assertFalse(Utility.supportDistrict);
		GridView tiles = (GridView) home.findViewById(R.id.home_gridView);
		tiles.getChildAt(0).findViewById(R.id.home2_gridView_item_img).performClick();
		assertEquals("该城市暂不支持此功能!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void moreRowsAndMenuItemsOpenTheirScreens() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		Activity more = PhoneState.tile(home, 5);
		ListView rows = (ListView) more.findViewById(android.R.id.list);
		assertEquals(7, rows.getChildCount());
		assertEquals("切换城市", text(rows.getChildAt(0), R.id.more_item_name));
		assertEquals("北京", text(rows.getChildAt(0), R.id.more_item_status));
		// Screens in the order of the More rows; null marks the row that opens nothing.
		Class<?>[] screens = { More_CityChangeActivity.class, More_FeedBackActivity.class, null,
				More_AboutUSActivity.class, More_EstimateActivity.class, More_LoanCalcActivity.class, HistoryActivity.class };
		for (int i = 0; i < screens.length; i++) {
			rows.getChildAt(i).performClick();
			if (screens[i] == null) {
				// 检查更新 asks the update service and opens nothing
				assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			} else {
				assertEquals(screens[i], PhoneState.open().getClass());
			}
		}
		// The home button restarts home with FLAG_ACTIVITY_CLEAR_TOP; the back button finishes the
		// More screen.
		more.findViewById(R.id.more_title_homeButton).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		more.findViewById(R.id.more_title_backButton).performClick();
		assertTrue(more.isFinishing());

		// Menu items Menu.FIRST + 10 to + 15 in order; the last opens nothing.
		Class<?>[] menu = { More_CityChangeActivity.class, More_FeedBackActivity.class, More_AboutUSActivity.class,
				More_EstimateActivity.class, More_MortgageActivity.class, null };
		for (int i = 0; i < menu.length; i++) {
			shadowOf(home).clickMenuItem(Menu.FIRST + 10 + i);
			if (menu[i] == null) {
				assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			} else {
				Activity screen = PhoneState.open();
				assertEquals(menu[i], screen.getClass());
				if (screen instanceof More_AboutUSActivity) {
					screen.findViewById(R.id.more_aboutus_backButton).performClick();
					assertTrue(screen.isFinishing());
				}
			}
		}
	}

	@Test
	public void backAsksAndExitResetsState() throws Exception {
		PhoneState.set(PhoneState.CELL_SHANGHAI, PhoneState.LAC_SHANGHAI, true);
		Activity home = PhoneState.home();
		assertEquals("&city=上海", Utility.URL_CITY);
		assertNotNull(Utility.URL_TOKEN);

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出房价网?", shadowOf(ask).getMessage());
		// The negative button leaves home running.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		PhoneState.settle();
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneState.settle();
		// Exiting clears the token and the city list and resets city and latitude to the 北京
		// defaults; 39.9042 differs from the located 39.9087.
		assertTrue(home.isFinishing());
		assertNull(Utility.URL_TOKEN);
		assertNull(Utility.moreCityChangeMessage_List);
		assertEquals("&city=北京", Utility.URL_CITY);
		assertEquals(39.9042, Utility.currentLat, 1e-9);
	}

	@Test
	public void utilityReadsStandInAndLocatesByCell() throws Exception {
		PhoneState.set(PhoneState.CELL_SHANGHAI, PhoneState.LAC_SHANGHAI, true);
		Context context = RuntimeEnvironment.getApplication();
		// getJSONData fetches through the test server, whose request log records the call.
		String json = Utility.getJSONData(context,
				"http://api.housing.example/fetchToken?username=YOUR_USERNAME&password=YOUR_PASSWORD&appKey=YOUR_APP_KEY");
		assertTrue(json, json.contains("\"token\""));
		assertTrue(PhoneState.server().getRequestLog().toString().contains("/fetchToken?username=YOUR_USERNAME"));

		// getLocationData returns the phone's cell and fills the location list and address for
		// that cell.
		GsmCellLocation cell = Utility.getLocationData(context);
		assertEquals(PhoneState.CELL_SHANGHAI, cell.getCid());
		assertEquals("上海", Utility.locationMessage_List.get(0).getCity());
		assertEquals("31.2397", Utility.locationMessage_List.get(0).getLatitude());
		assertEquals("中国上海市上海陆家嘴环路1000号", Utility.locationAddress);
	}

	private static void setCell(int cid, int lac) {
		// The shadow TelephonyManager gets the new cell and a network operator; setLacAndCid takes
		// lac first, then cid.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(lac, cid);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setNetworkOperator("46000");
	}

	/** The current activity of a tab screen. */
	private static Activity tab(Activity tabs) {
		return ((TabActivity) tabs).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a letter group and returns the cities that its list shows. */
	private static String group(Activity change, int button) {
		change.findViewById(button).performClick();
		Adapter adapter = ((ListView) change.findViewById(R.id.more_citychangelist)).getAdapter();
		StringBuilder cities = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			cities.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
		}
		return "[" + cities + "]";
	}

	/** Taps a city of the group shown, checks the question, confirms it and lets the change load. */
	private static void pick(Activity change, int position, String question) throws Exception {
		ListView list = (ListView) change.findViewById(R.id.more_citychangelist);
		// The item click gets a null view and uses the position as its id.
		list.performItemClick(null, position, position);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneState.settle();
	}

	/**
	 * Unlike FavoriteHistoryTest's texts, this one also takes Buttons, hidden views and empty
	 * texts, each ended by a newline; it is used only for contains checks.
	 */
	private static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	@Test
	public void keysOtherThanBackAndMenuGoOnToThePhone() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		// onKeyDown returns false for volume keys, so they go on to the system; back returns true
		// and asks to exit.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确认退出房价网?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void tilesTellOfAFailedLoadInsteadOfAnOlderOne() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		// One successful load happens first, so a failure afterwards cannot fall back to what was
		// loaded before.
		assertEquals(DistrictMapActivity.class, tab(PhoneState.tile(home, 0)).getClass());
		PhoneState.offline(true);
		for (int tile = 0; tile < 3; tile++) {
			// The alert record is reset each pass so the dialog found belongs to this tile's
			// failure.
			ShadowAlertDialog.reset();
			GridView tiles = (GridView) home.findViewById(R.id.home_gridView);
			tiles.getChildAt(tile).findViewById(R.id.home2_gridView_item_img).performClick();
			PhoneState.settle();
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertEquals("连接失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		// Back online, tile 1 loads and opens the sale map again.
		PhoneState.offline(false);
		assertEquals(SellMapActivity.class, tab(PhoneState.tile(home, 1)).getClass());
	}
}
