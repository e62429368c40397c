/*
 * Robolectric tests of the app's tool screens: the loan calculator's three tabs, the photo
 * browser, sharing to Weibo, GPS navigation, reports and feedback. Each test first fixes the
 * phone's cell, area and map flag with PhoneState.set, then starts from Home and reaches a screen
 * through a menu id, a tile or a list row. PhoneState.open() hands over the screen just started.
 * Results are read from views, toasts, started intents, or the request log of PhoneState.server().
 * The click, select and swipe helpers call PhoneState.settle() after acting so the screen's
 * handlers have run before anything is asserted; type writes the field only.
 */
package com.lornera.fangjia;

import static com.lornera.fangjia.PhoneState.text;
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
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lornera.fangjia.activity.DistrictDetailNoMapActivity;
import com.lornera.fangjia.activity.More_FeedBackActivity;
import com.lornera.fangjia.activity.More_LoanCalcActivity;
import com.lornera.fangjia.activity.More_MortgageActivity;
import com.lornera.fangjia.activity.PhotosBrowseActivity;
import com.lornera.fangjia.activity.RentHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.ReportActivity;
import com.lornera.fangjia.activity.SellEstimateActivity;
import com.lornera.fangjia.activity.SellEstimateNoMapActivity;

import java.net.URLDecoder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * Menu.FIRST is 1, so these are item ids 12 and 15 of Home's options menu; the tests show 12
	 * opens More_FeedBackActivity and 15 opens More_MortgageActivity.
	 */
	private static final int HOME_MENU_FEEDBACK = Menu.FIRST + 11, HOME_MENU_COUNT = Menu.FIRST + 14;
	/**
	 * First-tab result ids for the two totals; they are used twice, while the other tabs pass
	 * their own ids to assertResult.
	 */
	private static final int FIRST5 = R.id.more_mortgage_first_result_number5, FIRST6 = R.id.more_mortgage_first_result_number6;

	@Test
	public void calculatorTabsComputeTheFormulas() throws Exception {
		// The map flag is true here; the tests that pass false reach the NoMap variants of the
		// detail and estimate screens.
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		home.onOptionsItemSelected(new RoboMenuItem(HOME_MENU_COUNT));
		Activity calc = PhoneState.open();
		assertTrue(calc instanceof More_MortgageActivity);

		// 商业贷款: 100万, 20 years, 6.8%
		type(calc, R.id.more_mortgage_first_edittext1, "100");
		click(calc, R.id.more_mortgage_first_calculatebtn);
		assertEquals("20年(240期)", text(calc, R.id.more_mortgage_first_result_number2));
		assertEquals("6.8%", text(calc, R.id.more_mortgage_first_result_number3));
		// Worked numbers for 1,000,000 over 240 months at 6.8%/12 = 0.005667 a month: equal
		// principal starts at 4166.67 + 5666.67 = 9833.33 and ends at 4166.67 + 23.61 = 4190.28,
		// for a total of 1,000,000 + 5666.67 × 241 / 2 ≈ 168.28万; the equal payment is 7633.4, and
		// 7633.4 × 240 ≈ 183.2万.
		assertResult(calc, FIRST5, FIRST6, "168.28万元", "183.2万元", "7633.4元", "9833.33元", "4190.28元");

		// 公积金: 100万, 20 years, 4.7%
		click(calc, R.id.more_mortgage_titlebutton2);
		type(calc, R.id.more_mortgage_second_edittext1, "100");
		click(calc, R.id.more_mortgage_second_calculatebtn);
		assertEquals("4.7%", text(calc, R.id.more_mortgage_second_result_number3));
		// At 4.7% the monthly rate is 0.003917, so the first equal-principal month is 4166.67 +
		// 3916.67 = 8083.33 and the last is 4166.67 + 16.32 = 4182.99.
		assertResult(calc, R.id.more_mortgage_second_result_number5, R.id.more_mortgage_second_result_number6, "147.2万元", "154.44万元", "6434.96元", "8083.33元", "4182.99元");

		// 组合: 60万 at 6.8% plus 40万 at 4.7%, 20 years
		click(calc, R.id.more_mortgage_titlebutton3);
		type(calc, R.id.more_mortgage_third_edittext1, "60");
		type(calc, R.id.more_mortgage_third_edittext2, "40");
		click(calc, R.id.more_mortgage_third_calculatebtn);
		assertEquals("商业：60万元\n公积金：40万元", text(calc, R.id.more_mortgage_third_result_number1));
		// The two rates add up: the first month is 4166.67 + 600,000 × 0.005667 + 400,000 ×
		// 0.003917 = 9133.33, which lies between the two single-rate results.
		assertResult(calc, R.id.more_mortgage_third_result_number5, R.id.more_mortgage_third_result_number6, "159.85万元", "171.7万元", "7154.02元", "9133.33元", "4187.36元");

		// the More screen's 房贷计算 row opens the loan screen, which shows its layout
		Activity more = PhoneState.tile(PhoneState.home(), 5);
		((ListView) more.findViewById(android.R.id.list)).getChildAt(5).performClick();
		// Child 5 of the More list is the row whose click starts More_LoanCalcActivity; getChildAt
		// only covers rows that have been laid out, so the row must be on screen.
		Activity loan = PhoneState.open();
		assertTrue(loan instanceof More_LoanCalcActivity);
	}

	@Test
	public void calculatorRatePresetsDiscountLongTermEmptyAmountAndClear() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		PhoneState.home().onOptionsItemSelected(new RoboMenuItem(HOME_MENU_COUNT));
		Activity calc = PhoneState.open();
		Spinner term = (Spinner) calc.findViewById(R.id.more_mortgage_first_spinner1);
		Spinner discount = (Spinner) calc.findViewById(R.id.more_mortgage_first_spinner2);

		// Each term position fills the rate field with its preset: position 2 gives 6.1, position
		// 4 gives 6.45, and position 21 gives 6.8.
		select(term, 2);
		assertEquals("6.1", text(calc, R.id.more_mortgage_first_edittext2));
		select(term, 4);
		assertEquals("6.45", text(calc, R.id.more_mortgage_first_edittext2));
		select(term, 21);
		assertEquals("6.8", text(calc, R.id.more_mortgage_first_edittext2));
		// Discount position 0 multiplies the rate by 0.7: 6.8 × 0.7 = 4.76, and it writes that
		// value back into the rate field.
		select(discount, 0);
		assertEquals("4.76", text(calc, R.id.more_mortgage_first_edittext2));

		click(calc, R.id.more_mortgage_first_calculatebtn);
		assertEquals("请输入贷款金额", ShadowToast.getTextOfLatestToast());
		// An empty amount only raises the toast; the result layout is never inflated, so its first
		// result view cannot be found.
		assertNull(calc.findViewById(R.id.more_mortgage_first_result_number1));

		type(calc, R.id.more_mortgage_first_edittext1, "10");
		click(calc, R.id.more_mortgage_first_clearbtn);
		// Clear empties the amount and restores the 6.8 rate, and it also moves the spinners back
		// to term 19 and discount 6, which are not the positions set just above.
		assertEquals("", text(calc, R.id.more_mortgage_first_edittext1));
		assertEquals("6.8", text(calc, R.id.more_mortgage_first_edittext2));
		assertEquals(19, term.getSelectedItemPosition());
		assertEquals(6, discount.getSelectedItemPosition());

		// 30 years with 30% off: 50万 over 360 months at 4.76%
		select(term, 21);
		select(discount, 0);
		type(calc, R.id.more_mortgage_first_edittext1, "50");
		click(calc, R.id.more_mortgage_first_calculatebtn);
		assertEquals("30年(360期)", text(calc, R.id.more_mortgage_first_result_number2));
		assertEquals("首套房30%优惠", text(calc, R.id.more_mortgage_first_result_number4));
		// For 500,000 over 360 months at 4.76%/12 = 0.003967: the first month is 1388.89 + 1983.33
		// = 3372.22, the last is 1388.89 + 5.51 = 1394.4, and the equal-principal total is 500,000
		// + 1983.33 × 361 / 2 ≈ 85.8万.
		assertResult(calc, FIRST5, FIRST6, "85.8万元", "94.01万元", "2611.25元", "3372.22元", "1394.4元");

		// the fund tab's presets by term; the combined tab needs both amounts
		click(calc, R.id.more_mortgage_titlebutton2);
		select((Spinner) calc.findViewById(R.id.more_mortgage_second_spinner1), 4);
		assertEquals("4", text(calc, R.id.more_mortgage_second_edittext2));
		click(calc, R.id.more_mortgage_titlebutton3);
		type(calc, R.id.more_mortgage_third_edittext1, "60");
		// The earlier toast would already read 请输入贷款金额, so it is reset first; the assertion below
		// then proves the combined tab raised the toast again with only one amount filled.
		ShadowToast.reset();
		click(calc, R.id.more_mortgage_third_calculatebtn);
		assertEquals("请输入贷款金额", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photosMoveBySwipeAndButtons() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		// Row 2 of the sale list is sale 1003, and the server holds three photos for it.
		Activity detail = listRow(PhoneState.home(), 1, 2); // sale 1003, three photos
		click(detail, R.id.sell_house_detail_photoimageview);
		Activity photos = PhoneState.open();
		assertTrue(photos instanceof PhotosBrowseActivity);
		assertEquals("锦绣里 毛坯三居 东南向", text(photos, R.id.photosbrows_label_name));
		assertEquals(3, ((Gallery) photos.findViewById(R.id.photosbrows_gallery)).getAdapter().getCount());
		assertEquals("1/3   共3张图片", text(photos, R.id.photosbrows_bottom_txt));

		click(photos, R.id.photosbrows_switcher_nextbtn);
		assertEquals("2/3   共3张图片", text(photos, R.id.photosbrows_bottom_txt));
		// A drag from x=200 to x=100 on the switcher counts as a leftward fling and moves to the
		// next photo.
		swipe(photos, 200, 100); // leftwards: next
		assertEquals("3/3   共3张图片", text(photos, R.id.photosbrows_bottom_txt));
		click(photos, R.id.photosbrows_gallery__nextbtn);
		// The next button on the last photo leaves the counter at 3/3, so the index stops there
		// and does not wrap.
		assertEquals("3/3   共3张图片", text(photos, R.id.photosbrows_bottom_txt));
		swipe(photos, 100, 200); // rightwards: previous
		assertEquals("2/3   共3张图片", text(photos, R.id.photosbrows_bottom_txt));
		click(photos, R.id.photosbrows_gallery_frontbtn);
		click(photos, R.id.photosbrows_switcher_frontbtn);
		assertEquals("1/3   共3张图片", text(photos, R.id.photosbrows_bottom_txt));
		ImageSwitcher big = (ImageSwitcher) photos.findViewById(R.id.photosbrows_switcher);
		assertNotNull(((ImageView) big.getCurrentView()).getDrawable());
		// The big image was fetched over HTTP, and the request for the third photo shows each
		// viewed photo was loaded.
		assertTrue(PhoneState.server().getRequestLog().contains("GET /img/h1003_3.png"));
	}

	@Test
	public void photosOfTheEstimateWithoutMaps() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		click(listRow(PhoneState.home(), 1, 2), R.id.sell_house_detail_gu);
		Activity estimate = PhoneState.open();
		assertTrue(estimate instanceof SellEstimateNoMapActivity);
		click(estimate, R.id.disestimate_photoimageview);
		Activity photos = PhoneState.open();
		assertTrue(photos instanceof PhotosBrowseActivity);
		click(photos, R.id.photosbrows_switcher_nextbtn);
		assertEquals("2/3   共3张图片", text(photos, R.id.photosbrows_bottom_txt));
	}

	@Test
	public void shareOpensWeiboLinksOfSaleEstimateAndRent() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity sale = listRow(PhoneState.home(), 1, 2);
		// The menu item with id 2 is 分享 on the sale detail; row 0 picks Sina, whose link carries
		// the app key and the listing URL.
		String link = share(sale, 2, 0);
		assertTrue(link, link.startsWith("http://v.t.sina.com.cn/share/share.php?appkey="));
		assertTrue(link, link.contains("#北京二手房##东城二手房#锦绣里，3室2厅2卫，128平米，售价1112万&url=http://beijing."));
		assertTrue(link, link.endsWith("/ershoufang-xinxi-1003"));

		click(sale, R.id.sell_house_detail_gu);
		Activity estimate = PhoneState.open();
		assertTrue(estimate instanceof SellEstimateActivity);
		// Row 1 picks Tencent; the estimate's text quotes the estimated total rather than the
		// asking price.
		link = share(estimate, 2, 1);
		assertTrue(link, link.startsWith("http://v.t.qq.com/share/share.php?title=#北京房产评估##东城房产评估#锦绣里，3室2厅2卫，128平米，评估总价1100万"));
		assertTrue(link, link.contains("/evaluation/report?keyword="));

		Activity rent = listRow(PhoneState.home(), 2, 2);
		link = share(rent, 2, 1);
		assertTrue(link, link.startsWith("http://v.t.qq.com/share/share.php?title=#北京出租房##东城出租房#锦绣里，3室2厅2卫，128平米，租金12400元/月"));
		assertTrue(link, link.endsWith("/zufang-xinxi-2003"));
	}

	@Test
	public void shareOfADistrictWithoutMaps() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity district = listRow(PhoneState.home(), 0, 0);
		assertTrue(district instanceof DistrictDetailNoMapActivity);
		// On the map-less district screen, 分享 has id Menu.FIRST + 1, not 2 as on the other detail
		// screens.
		String link = share(district, Menu.FIRST + 1, 0);
		assertTrue(link, link.contains("title=#北京楼盘##东城楼盘#翠华苑，东城区王府井大街88号，本周均价：98000元/平比上周跌-0.3%"));
		assertTrue(link, link.endsWith("/xiaoqu-xinxi-翠华苑-东城"));
	}

	@Test
	public void navigationNeedsTheLocationOnAndLeadsFromThePhoneToTheDistrict() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity district = listRow(PhoneState.home(), 0, 0);
		LocationManager location = (LocationManager) district.getSystemService(Context.LOCATION_SERVICE);

		// Turning the GPS provider off makes the button ask for it with a toast and open the
		// location settings, and no maps intent is started.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(district, R.id.disdetail_navigationbutton);
		assertEquals("请开启GPS", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(district).getNextStartedActivity().getAction());

		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(district, R.id.disdetail_navigationbutton);
		Intent directions = shadowOf(district).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// saddr is the phone's position taken from the Beijing cell set above, and daddr is the
		// district's coordinates; both go into a Google Maps directions URL.
		assertEquals("http://maps.google.com/maps?f=d&saddr=39.9087%20116.3975&daddr=39.9125%20,116.4105&hl=en",
				directions.getDataString());
	}

	@Test
	public void reportOfASaleReachesTheComplaintService() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity sale = listRow(PhoneState.home(), 1, 2);
		// Options item 3 on a detail screen opens ReportActivity.
		sale.onOptionsItemSelected(new RoboMenuItem(3));
		Activity report = PhoneState.open();
		assertTrue(report instanceof ReportActivity);
		Spinner kind = (Spinner) report.findViewById(R.id.report_first_spinner);
		Spinner problem = (Spinner) report.findViewById(R.id.report_second_spinner);
		// The spinners open at 小区问题 / 小区位置错误; choosing kind 0 and problem 1 turns the sent type
		// into 房源问题:房源虚假.
		assertEquals("小区问题", kind.getSelectedItem());
		assertEquals("小区位置错误", problem.getSelectedItem());
		select(kind, 0);
		select(problem, 1);
		assertEquals("房源虚假", problem.getSelectedItem());
		type(report, R.id.report_contentedit, "已售出");
		type(report, R.id.report_calledit, "13900000000");
		click(report, R.id.report_sendbtn);

		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// The complaint goes out as a GET whose query ends with the sale's id, region and title;
		// the parameter names catgory and reateId are asserted exactly as the server receives
		// them.
		assertTrue(last("/mobileUserStat/complaint").endsWith("&content=已售出&mobile=13900000000&catgory=sell"
				+ "&type=房源问题:房源虚假&reateId=1003&region=东城&districtName=锦绣里 毛坯三居 东南向"));
	}

	@Test
	public void reportOfARentalWithoutMaps() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, false);
		Activity rent = listRow(PhoneState.home(), 2, 2);
		assertTrue(rent instanceof RentHouseDetailNoMapActivity);
		rent.onOptionsItemSelected(new RoboMenuItem(3));
		Activity report = PhoneState.open();
		type(report, R.id.report_contentedit, "无人接听");
		click(report, R.id.report_sendbtn);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// Without changes, the report sends the default type, and its catgory and districtName
		// come from the rental.
		assertTrue(last("/mobileUserStat/complaint").endsWith("&catgory=rent&type=小区问题:小区位置错误&reateId=2003&region=东城&districtName=锦绣里"));
	}

	@Test
	public void feedbackNeedsContentAndShowsTheServiceAnswer() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		PhoneState.home().onOptionsItemSelected(new RoboMenuItem(HOME_MENU_FEEDBACK));
		Activity feedback = PhoneState.open();
		assertTrue(feedback instanceof More_FeedBackActivity);
		// The number of requests is saved so the check below can show that blank content sent
		// nothing.
		int requests = PhoneState.server().getRequestLog().size();

		// Content of spaces alone counts as empty, so the send button only raises the toast.
		type(feedback, R.id.more_feedback_contentedit, "  ");
		click(feedback, R.id.more_feedback_sendbtn);
		assertEquals("输入数据不能为空，请检查！", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, PhoneState.server().getRequestLog().size());

		type(feedback, R.id.more_feedback_contentedit, "希望增加学区信息");
		type(feedback, R.id.more_feedback_calledit, "13900000000");
		click(feedback, R.id.more_feedback_sendbtn);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The query carries the phone's IME number as ime and an empty email when none is typed.
		assertTrue(last("/mobileUserStat/feedback").endsWith("&ime=860000000000001&content=希望增加学区信息&mobile=13900000000&email="));
	}

	/** Opens row i of the list tab under Home's tile (0 districts, 1 sale, 2 rent) and returns its detail. */
	private static Activity listRow(Activity home, int tile, int i) throws Exception {
		// Home's tile 0 holds districts, 1 sales and 2 rents; each tile is a TabActivity, and tab
		// 1 holds its list, which lives in the LocalActivityManager's current activity.
		TabActivity tab = (TabActivity) PhoneState.tile(home, tile);
		tab.getTabHost().setCurrentTab(1);
		PhoneState.settle();
		ListView list = (ListView) tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.dislist_listview);
		// Tile 0's row is clicked through the ListView, passing i as both position and id; the
		// sale and rent rows are clicked on the row view itself.
		if (tile == 0) {
			list.performItemClick(list.getChildAt(i), i, i);
		} else {
			list.getChildAt(i).performClick();
		}
		return PhoneState.open();
	}

	/** Menu 分享, then the dialog's row (0 新浪微博, 1 腾讯微博); returns the opened link, decoded. */
	private static String share(Activity screen, int menuId, int which) throws Exception {
		screen.onOptionsItemSelected(new RoboMenuItem(menuId));
		// The share dialog is the latest AlertDialog; both rows are checked by title before one is
		// chosen, so a reordered dialog fails here.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		assertEquals("新浪微博", ((TextView) choices.getAdapter().getView(0, null, choices).findViewById(R.id.share_dialog_item_title)).getText());
		assertEquals("腾讯微博", ((TextView) choices.getAdapter().getView(1, null, choices).findViewById(R.id.share_dialog_item_title)).getText());
		choices.performItemClick(choices.getAdapter().getView(which, null, choices), which, which);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link is URL-decoded as UTF-8 so callers can compare its Chinese text directly.
		return URLDecoder.decode(view.getDataString(), "UTF-8");
	}

	private static String last(String path) throws Exception {
		List<String> log = PhoneState.server().getRequestLog();
		// The scan runs from the end, so the newest request to the path is returned; the "?" keeps
		// a longer path with the same prefix from matching.
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("GET " + path + "?")) {
				return log.get(i);
			}
		}
		// Returning "" instead of null lets an endsWith assertion fail plainly when no such
		// request was logged.
		return "";
	}

	/** The totals' views are the tab's own; the monthly figures' views are shared by the three result layouts. */
	private static void assertResult(Activity calc, int benjinTotalId, int benxiTotalId, String benjinTotal, String benxiTotal,
			String benxiMonth, String first, String last) {
		// The title switches to 房贷计算结果 once a result is shown, so this also confirms the result
		// layout is up.
		assertEquals("房贷计算结果", text(calc, R.id.more_mortgage_titleText));
		assertEquals(benjinTotal, text(calc, benjinTotalId));
		assertEquals(benxiTotal, text(calc, benxiTotalId));
		assertEquals(benxiMonth, text(calc, R.id.more_mortgage_benxi_permonth));
		assertEquals(first, text(calc, R.id.more_mortgage_benjinfirstmonth));
		assertEquals(last, text(calc, R.id.more_mortgage_benjinlastmonth));
	}

	private static void swipe(Activity photos, float fromX, float toX) throws Exception {
		View switcher = photos.findViewById(R.id.photosbrows_switcher);
		// MotionEvent.obtain(downTime, eventTime, action, x, y, meta): the up comes 50 ms after
		// the down at the same y=100, so only the x distance decides the direction.
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
		PhoneState.settle();
	}

	private static void select(Spinner spinner, int position) throws Exception {
		// setSelection alone does not update the rate field; the settle lets the selection take
		// effect before the field is read.
		spinner.setSelection(position);
		PhoneState.settle();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/**
	 * findViewById must find a view here; a missing id ends the test with a NullPointerException.
	 */
	private static void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		PhoneState.settle();
	}

	@Test
	public void calculatorAsksAgainForAClearedRateOrALoneDecimalPoint() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		PhoneState.home().onOptionsItemSelected(new RoboMenuItem(HOME_MENU_COUNT));
		Activity calc = PhoneState.open();
		type(calc, R.id.more_mortgage_first_edittext1, "50");
		// A cleared rate field is enough to make 计算 ask for the amount again, even though the
		// amount is filled.
		type(calc, R.id.more_mortgage_first_edittext2, "");
		asksAgain(calc, R.id.more_mortgage_first_calculatebtn);
		// An amount of just "." is handled like an empty one.
		type(calc, R.id.more_mortgage_first_edittext1, ".");
		type(calc, R.id.more_mortgage_first_edittext2, "6.8");
		asksAgain(calc, R.id.more_mortgage_first_calculatebtn);
		assertNull(calc.findViewById(R.id.more_mortgage_first_result_number1));

		click(calc, R.id.more_mortgage_titlebutton2);
		type(calc, R.id.more_mortgage_second_edittext1, "100");
		type(calc, R.id.more_mortgage_second_edittext2, ".");
		asksAgain(calc, R.id.more_mortgage_second_calculatebtn);
		assertNull(calc.findViewById(R.id.more_mortgage_second_result_number1));

		click(calc, R.id.more_mortgage_titlebutton3);
		type(calc, R.id.more_mortgage_third_edittext1, "60");
		type(calc, R.id.more_mortgage_third_edittext2, "40");
		// On the combined tab the two rate fields are 3 and 4; clearing either one, or setting it
		// to ".", brings back the amount toast.
		type(calc, R.id.more_mortgage_third_edittext4, "");
		asksAgain(calc, R.id.more_mortgage_third_calculatebtn);
		type(calc, R.id.more_mortgage_third_edittext3, ".");
		type(calc, R.id.more_mortgage_third_edittext4, "4.7");
		asksAgain(calc, R.id.more_mortgage_third_calculatebtn);
		assertNull(calc.findViewById(R.id.more_mortgage_third_result_number1));
	}

	@Test
	public void feedbackWithoutNetworkSaysSo() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		PhoneState.home().onOptionsItemSelected(new RoboMenuItem(HOME_MENU_FEEDBACK));
		Activity feedback = PhoneState.open();
		type(feedback, R.id.more_feedback_contentedit, "希望增加学区信息");
		click(feedback, R.id.more_feedback_sendbtn);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

		// The first send succeeds, so the failure after going offline comes from the network and
		// not from the content.
		PhoneState.offline(true);
		click(feedback, R.id.more_feedback_sendbtn);
		assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
		// The progress dialog is closed as well when sending fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 计算 with a field left empty or holding only ".": the calculator asks for the amount again. */
	private static void asksAgain(Activity calc, int button) throws Exception {
		// The toast is reset so that a toast left over from an earlier click cannot satisfy the
		// assertion.
		ShadowToast.reset();
		click(calc, button);
		assertEquals("请输入贷款金额", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportThatCannotBeSentClosesTheDialogAndSaysSo() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity sale = listRow(PhoneState.home(), 1, 2);
		sale.onOptionsItemSelected(new RoboMenuItem(3));
		Activity report = PhoneState.open();
		type(report, R.id.report_contentedit, "已售出");
		// Offline is switched on only after the report screen and its spinners have loaded.
		PhoneState.offline(true);
		click(report, R.id.report_sendbtn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("举报失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photosThatCannotBeLoadedStopTheirSpinners() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity detail = listRow(PhoneState.home(), 1, 2);
		PhoneState.offline(true);
		click(detail, R.id.sell_house_detail_photoimageview);
		Gallery gallery = (Gallery) PhoneState.open().findViewById(R.id.photosbrows_gallery);
		// At least one thumbnail must exist; otherwise the loop below would pass without checking
		// anything.
		assertTrue(gallery.getChildCount() > 0);
		for (int i = 0; i < gallery.getChildCount(); i++) {
			// A thumbnail that failed to load hides its progress bar (GONE) instead of leaving it
			// spinning.
			assertEquals(View.GONE, gallery.getChildAt(i).findViewById(R.id.photosbrows_bottom_item_pb).getVisibility());
		}
	}
}
