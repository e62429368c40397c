/*
 * Drives the app through Robolectric to check favourites, browsing history and calls to the agent.
 * Each test sets the phone's cell and map support with PhoneState.set, opens home, and reaches
 * list and detail screens through listTab and row. It acts on a screen, then calls
 * PhoneState.settle before asserting. Server traffic is checked against the request log: a test
 * stores log().size() as a mark before an action, and since(mark) joins only the requests made
 * after it. favouriteServerIds and count read the phone's SQLite tables directly, so a screen can
 * be compared with what is stored. texts, collect and star walk view trees, so assertions need no
 * ids inside rows.
 */
package com.lornera.fangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.fangjia.activity.DistrictDetailNoMapActivity;
import com.lornera.fangjia.activity.HistoryActivity;
import com.lornera.fangjia.activity.RentHouseDetailActivity;
import com.lornera.fangjia.activity.RentHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.SellHouseDetailActivity;
import com.lornera.fangjia.control.sqlite.HistoryDBManager;
import com.lornera.fangjia.control.sqlite.MyFavoriteDBManager;
import com.lornera.fangjia.control.sqlite.PhoneDBManager;
import com.lornera.fangjia.domain.DBRecordMessage;
import com.lornera.fangjia.domain.PhoneRecordMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, history, and calling the agent. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteHistoryTest {

	@Test
	public void saleDetailOnMapIsFavouritedListedAndOpened() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		Activity detail = row(listTab(home, 1), 0);
		// The mark is taken before the menu click, so since(mark) holds the favourite request and
		// nothing from loading the list or the detail.
		int mark = log().size();
		shadowOf(detail).clickMenuItem(1); // 收藏
		PhoneState.settle();
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(since(mark).contains("/mobileUserStat/favorite?token="));
		assertTrue(since(mark).contains("&type=1&id=1001&city=北京"));

		// Tile 4 is the favourites screen; HomeTest asserts it is MyFavoriteActivity.
		ListView list = (ListView) PhoneState.tile(home, 4).findViewById(R.id.myfavorite_listview);
		assertEquals(1, list.getCount());
		// texts joins the row's visible non-button texts with single spaces in view-tree order, so
		// this string lists the row's fields as laid out.
		assertEquals("翠华苑 精装一居 南向 1 42平 东城区王府井大街88号 407 万", texts(list.getChildAt(0)));
		mark = log().size();
		list.getChildAt(0).performClick();
		Activity opened = PhoneState.open();
		// startsWith checks the first request after the mark, which must be the sale detail load.
		assertTrue(since(mark).startsWith("GET /sellHouse/show?token="));
		assertTrue(opened instanceof SellHouseDetailActivity);
		assertEquals("TYPE_FOR_DB_RECORD", opened.getIntent().getStringExtra("type"));
		assertEquals("翠华苑 精装一居 南向", ((TextView) opened.findViewById(R.id.sell_house_detail_text)).getText());
	}

	@Test
	public void districtAndRentWithoutMapsAreListedNewestFirstInTheTabAndOpened() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity home = PhoneState.home();
		Activity district = row(listTab(home, 0), 0);
		// Menu.FIRST is 1, the same item id the rent and sale details use for favouriting.
		shadowOf(district).clickMenuItem(Menu.FIRST); // 收藏小区
		PhoneState.settle();
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
		// Row 1 of the rent list is a different house from row 0; it is favourited after the
		// district, so it is the newer entry.
		Activity rent = row(listTab(home, 2), 1);
		shadowOf(rent).clickMenuItem(1);
		PhoneState.settle();
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());

		// The favourites list here lives in the third tab of tile 0's tab screen, not in tile 4;
		// its activity is reached through the LocalActivityManager.
		TabActivity tab = (TabActivity) PhoneState.tile(home, 0);
		tab.getTabHost().setCurrentTab(2);
		PhoneState.settle();
		ListView list = (ListView) tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.myfavorite_listview);
		assertEquals(2, list.getCount());
		// Newest first: the rent house favourited last is child 0 and the district is child 1.
		assertEquals("翠华苑 整租两居 2 68平 东城区王府井大街88号 7400 元", texts(list.getChildAt(0)));
		assertEquals("翠华苑 东城区王府井大街88号 98000 元/平米", texts(list.getChildAt(1)));
		int mark = log().size();
		list.getChildAt(1).performClick();
		// PhoneState.open is called between the two clicks, so each click's detail is taken in
		// turn.
		assertTrue(PhoneState.open() instanceof DistrictDetailNoMapActivity);
		assertTrue(since(mark).startsWith("GET /district/show?token="));
		assertTrue(since(mark).contains("&city=北京&region=东城&name=翠华苑"));
		list.getChildAt(0).performClick();
		assertTrue(PhoneState.open() instanceof RentHouseDetailNoMapActivity);
	}

	@Test
	public void favouritesKeepOneRowPerHouseAndEditDeletesOneThenAllOnPhoneAndService() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		Activity empty = PhoneState.tile(home, 4);
		// Before any favourite exists, the empty text shows and the list is GONE.
		assertEquals("您还没有添加收藏信息", ((TextView) empty.findViewById(R.id.myfavorite_nullText)).getText());
		assertEquals(View.GONE, empty.findViewById(R.id.myfavorite_listview).getVisibility());

		Activity rent = row(listTab(home, 2), 0);
		shadowOf(rent).clickMenuItem(1);
		PhoneState.settle();
		// The same rent house is favourited twice; the assertion below expects two server ids for
		// three favourite clicks, one per house.
		shadowOf(rent).clickMenuItem(1);
		PhoneState.settle();
		Activity sell = row(listTab(home, 1), 0);
		shadowOf(sell).clickMenuItem(1);
		PhoneState.settle();
		// favouriteServerIds is ordered newest last, so index 0 is the rent house and index 1 the
		// sale house.
		List<String> serverIds = favouriteServerIds();
		assertEquals(2, serverIds.size());

		Activity fav = PhoneState.tile(home, 4);
		ListView list = (ListView) fav.findViewById(R.id.myfavorite_listview);
		assertEquals(2, list.getCount());
		fav.findViewById(R.id.myfavorite_title_editButton).performClick();
		PhoneState.settle();
		int mark = log().size();
		// In edit mode the row is clicked before its delete button is pressed.
		list.getChildAt(0).performClick();
		list.getChildAt(0).findViewById(R.id.myfavorite_edit_delbutton).performClick();
		confirm("确认删除此条收藏?");
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(since(mark).startsWith("GET /mobileUserStat/removeFavorite?token="));
		// The list shows newest first, so row 0 is the sale house and the request must end with
		// serverIds.get(1), the newer id.
		assertTrue(since(mark).endsWith("&id=" + serverIds.get(1)));
		assertEquals(List.of(serverIds.get(0)), favouriteServerIds());

		mark = log().size();
		// Select-all then delete removes the one remaining favourite, the rent house with
		// serverIds.get(0).
		fav.findViewById(R.id.myfavorite_bottom_btn_1).performClick(); // 全选
		fav.findViewById(R.id.myfavorite_bottom_btn_2).performClick(); // 删除
		confirm("确认删除选中的收藏?");
		assertTrue(since(mark).endsWith("&id=" + serverIds.get(0)));
		assertEquals(0, favouriteServerIds().size());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.myfavorite_nullText).getVisibility());
	}

	@Test
	public void historyListsViewedHousesTogglesTheirStarsAndReopensOneInItsCity() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		// Viewing rent rows 0 and 1 records two history entries; history lists newest first, so
		// child 1 is rent row 0.
		row(listTab(home, 2), 0);
		row(listTab(home, 2), 1);
		Activity history = history(home);
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		assertEquals(2, list.getCount());
		assertEquals("翠华苑 整租一居 1 42平 东城区王府井大街88号 4500 元", texts(list.getChildAt(1)));

		int mark = log().size();
		star(list.getChildAt(1)).performClick();
		PhoneState.settle();
		// Turning the star on sends a favourite request of type 2 for house 2001 in 北京, and tile 4
		// then shows one favourite.
		assertTrue(since(mark).contains("&type=2&id=2001&city=北京"));
		assertEquals(1, ((ListView) PhoneState.tile(home, 4).findViewById(R.id.myfavorite_listview)).getCount());
		mark = log().size();
		star(list.getChildAt(1)).performClick();
		PhoneState.settle();
		assertTrue(since(mark).contains("/mobileUserStat/removeFavorite?"));
		assertEquals(0, ((ListView) PhoneState.tile(home, 4).findViewById(R.id.myfavorite_listview)).getCount());

		// favourites rows get other ids than the history rows: the star turned off takes its own row
		star(list.getChildAt(1)).performClick();
		PhoneState.settle();
		star(list.getChildAt(0)).performClick();
		PhoneState.settle();
		star(list.getChildAt(0)).performClick();
		PhoneState.settle();
		ListView favourites = (ListView) PhoneState.tile(home, 4).findViewById(R.id.myfavorite_listview);
		assertEquals(1, favourites.getCount());
		assertTrue(texts(favourites.getChildAt(0)).startsWith("翠华苑 整租一居 "));

		mark = log().size();
		// Clicking a history row opens the map detail, because set was called with map support
		// true.
		list.getChildAt(0).performClick();
		Activity detail = PhoneState.open();
		assertTrue(detail instanceof RentHouseDetailActivity);
		assertEquals("TYPE_FOR_DB_RECORD", detail.getIntent().getStringExtra("type"));
		assertTrue(since(mark).startsWith("GET /rentHouse/show?token="));
		// the detail looks up its district's marker in the city the house was viewed in
		assertTrue(since(mark), since(mark).contains("/district/list?" + token() + "&city=北京&region=东城&name=翠华苑"));
	}

	@Test
	public void callsFromARentDetailOnMapDialAndCallTheAgentAndAreRecorded() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		// Rent row 1's detail offers two ways to reach the agent: the phone button gives
		// ACTION_DIAL and menu item 0 gives ACTION_CALL, both to the same number.
		Activity detail = row(listTab(home, 2), 1);
		detail.findViewById(R.id.rent_house_phone_btn).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("13800002002", dial.getData().getSchemeSpecificPart());
		shadowOf(detail).clickMenuItem(0); // 电话
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("13800002002", call.getData().getSchemeSpecificPart());

		Activity history = history(home);
		// history_button2 switches the history screen to its list of calls; each of the two
		// actions above left one call record.
		history.findViewById(R.id.history_button2).performClick();
		PhoneState.settle();
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		assertEquals(2, list.getCount());
		assertEquals("13800002002", ((TextView) list.getChildAt(0).findViewById(R.id.history_tab2_item_num)).getText());
	}

	@Test
	public void callFromASaleDetailWithoutMapsIsCalledAgainFromHistoryAndTheTabCleared() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity home = PhoneState.home();
		// Sale row 2 is used; its agent number differs from the rent agent's above.
		Activity detail = row(listTab(home, 1), 2);
		detail.findViewById(R.id.sell_house_phone_btn).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("13800001003", dial.getData().getSchemeSpecificPart());

		Activity history = history(home);
		history.findViewById(R.id.history_button2).performClick();
		PhoneState.settle();
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		assertEquals(1, list.getCount());
		list.getChildAt(0).performClick();
		// Calling from a history row starts ACTION_CALL and records another call, so the adapter
		// and the table each hold 2.
		Intent call = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("13800001003", call.getData().getSchemeSpecificPart());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, count(new PhoneDBManager(history).select()));

		// The title edit button in the calls list asks to delete every call record, then empties
		// the list and the table.
		history.findViewById(R.id.history_title_editButton).performClick();
		confirm("您确定要全部删除吗？");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, count(new PhoneDBManager(history).select()));
		// history_button1 switches back to viewed houses, which still holds the one sale house
		// opened above.
		history.findViewById(R.id.history_button1).performClick();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void historyShowsTheNewestTwentyHousesAndCalls() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		// 21 houses and 21 calls are inserted straight into the tables, one more than the screen
		// shows.
		for (int i = 1; i <= 21; i++) {
			DBRecordMessage house = new DBRecordMessage();
			house.setTypeId(2);
			house.setName("房" + i);
			house.setPrice("1000");
			house.setId("" + i);
			new HistoryDBManager(RuntimeEnvironment.getApplication()).insert(house);
			PhoneRecordMessage phone = new PhoneRecordMessage();
			phone.setNum("1380000" + (1000 + i));
			new PhoneDBManager(RuntimeEnvironment.getApplication()).insert(phone);
		}
		Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		assertEquals(20, list.getAdapter().getCount());
		// Newest first and capped at 20: item 0 is 房21 and item 19 is 房2, so 房1, the oldest, is
		// left out.
		assertEquals("房21", ((DBRecordMessage) list.getAdapter().getItem(0)).getName());
		assertEquals("房2", ((DBRecordMessage) list.getAdapter().getItem(19)).getName());
		history.findViewById(R.id.history_button2).performClick();
		PhoneState.settle();
		assertEquals(20, list.getAdapter().getCount());
		// The newest call is i = 21, so its number is "1380000" + 1021 = "13800001021".
		assertEquals("13800001021", ((PhoneRecordMessage) list.getAdapter().getItem(0)).getNum());
	}

	/**
	 * Every request the test server has received, oldest first.
	 */
	private static List<String> log() throws Exception {
		return PhoneState.server().getRequestLog();
	}

	/**
	 * Joins the log from mark to its end with ", "; startsWith then tests the first request after
	 * the mark and endsWith the last.
	 */
	private static String since(int mark) throws Exception {
		return String.join(", ", log().subList(mark, log().size()));
	}

	/**
	 * The token the app currently puts in its query strings, used to build an expected request.
	 */
	private static String token() {
		return com.lornera.fangjia.common.Utility.URL_TOKEN;
	}

	/** The list tab (2nd) of the tab screen that Home's tile starts. */
	private static Activity listTab(Activity home, int tile) throws Exception {
		// The tile index picks the tab screen: 0 district, 1 sale, 2 rent, as HomeTest asserts.
		// settle runs before the current tab's activity is read.
		TabActivity tab = (TabActivity) PhoneState.tile(home, tile);
		tab.getTabHost().setCurrentTab(1);
		PhoneState.settle();
		return tab.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a row of a list screen and opens the detail it starts. */
	private static Activity row(Activity listScreen, int i) throws Exception {
		// getChildAt indexes only laid-out children, so row i must be on screen.
		ListView list = (ListView) listScreen.findViewById(R.id.dislist_listview);
		View row = list.getChildAt(i);
		// Rows that carry their own click listener are clicked directly; otherwise the ListView's
		// item click runs with position and id both i.
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, i, i);
		}
		return PhoneState.open();
	}

	/** Home tile 更多, then its last row 浏览历史. */
	private static Activity history(Activity home) throws Exception {
		// Tile 5 is the More screen; its last row opens HistoryActivity, as HomeTest's list of
		// screens shows.
		ListView more = (ListView) PhoneState.tile(home, 5).findViewById(android.R.id.list);
		more.getChildAt(more.getChildCount() - 1).performClick();
		return PhoneState.open();
	}

	/**
	 * Checks that the newest alert asks the expected question, then presses its positive button
	 * and settles so the deletion's requests are logged.
	 */
	private static void confirm(String message) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneState.settle();
	}

	/** The servers ids of the favourites kept on the phone, newest last. */
	private static List<String> favouriteServerIds() {
		// Column 11 of the favourites cursor holds the server id; rows come in the order the
		// select returns them, and the cursor is closed after reading.
		Cursor cursor = new MyFavoriteDBManager(RuntimeEnvironment.getApplication()).select();
		List<String> ids = new java.util.ArrayList<String>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(11));
		}
		cursor.close();
		return ids;
	}

	/**
	 * Reads the row count and closes the cursor.
	 */
	private static int count(Cursor cursor) {
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/** The star button of a History row (its id is the row's position). */
	private static View star(View row) {
		if (row instanceof Button) {
			return row;
		}
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				View found = star(((ViewGroup) row).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible texts of a view, joined by spaces. */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		// trim drops the space appended after the last text.
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE, GONE or INVISIBLE, is skipped together with its whole
		// subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Button is a TextView, so it is excluded here; empty texts are skipped so that no double
		// spaces appear.
		if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void detailsThatCannotBeLoadedFromFavouritesOrHistoryCloseTheDialogAndSaySo() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		Activity rent = row(listTab(home, 2), 0);
		shadowOf(rent).clickMenuItem(1);
		PhoneState.settle();
		ListView favourites = (ListView) PhoneState.tile(home, 4).findViewById(R.id.myfavorite_listview);
		ListView history = (ListView) history(home).findViewById(R.id.history_listview);

		// Going offline after both lists are filled makes each detail load fail.
		PhoneState.offline(true);
		for (ListView list : new ListView[] { favourites, history }) {
			list.getChildAt(0).performClick();
			// The progress dialog is captured before settle, while it is still the latest dialog,
			// so the check below reads that dialog.
			Dialog progress = ShadowDialog.getLatestDialog();
			PhoneState.settle();
			assertFalse(progress.isShowing());
			assertEquals("连接失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	@Test
	public void checkAllDeletesEveryFavouriteOfAListLongerThanTheScreen() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		// 15 favourites are inserted straight into the table without any server request.
		for (int i = 1; i <= 15; i++) {
			DBRecordMessage house = new DBRecordMessage();
			house.setTypeId(2);
			house.setName("房" + i);
			house.setPrice("1000");
			house.setId("" + i);
			new MyFavoriteDBManager(RuntimeEnvironment.getApplication()).insert(house);
		}
		Activity fav = PhoneState.tile(PhoneState.home(), 4);
		ListView list = (ListView) fav.findViewById(R.id.myfavorite_listview);
		fav.findViewById(R.id.myfavorite_title_editButton).performClick();
		PhoneState.settle();
		// Fewer than 15 rows are laid out, so select-all must also mark rows that are not on
		// screen for every favourite to go.
		assertTrue(list.getChildCount() < 15);
		fav.findViewById(R.id.myfavorite_bottom_btn_1).performClick(); // 全选
		fav.findViewById(R.id.myfavorite_bottom_btn_2).performClick(); // 删除
		confirm("确认删除选中的收藏?");
		assertEquals(0, favouriteServerIds().size());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.myfavorite_nullText).getVisibility());
		// 删除 again on the emptied list asks nothing
		Dialog last = ShadowDialog.getLatestDialog();
		fav.findViewById(R.id.myfavorite_bottom_btn_2).performClick();
		assertEquals(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void historyStarOfAHouseViewedTwiceRemovesNoOtherHousesFavourite() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		// Rent row 0 is favourited, viewed again, then rent row 1 is favourited; serverIds[0] is
		// row 0's house and serverIds[1] row 1's.
		shadowOf(row(listTab(home, 2), 0)).clickMenuItem(1);
		PhoneState.settle();
		row(listTab(home, 2), 0);
		shadowOf(row(listTab(home, 2), 1)).clickMenuItem(1);
		PhoneState.settle();
		List<String> serverIds = favouriteServerIds();
		ListView list = (ListView) history(home).findViewById(R.id.history_listview);
		// History holds three rows, newest first: rent row 1, then rent row 0 twice.
		assertEquals(3, list.getCount());

		star(list.getChildAt(1)).performClick(); // the first house, viewed last
		PhoneState.settle();
		star(list.getChildAt(0)).performClick(); // the second house
		PhoneState.settle();
		// Unstarring the second house sends its own server id as the last request.
		assertTrue(since(0).endsWith("&id=" + serverIds.get(1)));
		int mark = log().size();
		star(list.getChildAt(2)).performClick(); // the first house, viewed first
		PhoneState.settle();
		assertTrue(since(mark).contains("/mobileUserStat/removeFavorite?"));
		// The older history row of the first house sends a removeFavorite request, and that
		// request must not carry the second house's id.
		assertFalse(since(mark), since(mark).endsWith("&id=" + serverIds.get(1)));
	}
}
