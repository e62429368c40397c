/*
 * Keeps the app's shared mutable state in public static fields and groups the helpers that read
 * and write it. The helpers cover HTTP fetches, cell-tower and GPS positioning, local history,
 * call and favorite records with server sync, and small dialog and text utilities. getJSONData and
 * getLocationData both send requests through getResponse, which uses the system default proxy when
 * one is set. A value written to a field stays until another caller overwrites it or
 * initBeforeClose puts it back to its default.
 */
package com.lornera.fangjia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.activity.FilterActivity;
import com.lornera.fangjia.activity.RentFilterActivity;
import com.lornera.fangjia.activity.SellFilterActivity;
import com.lornera.fangjia.control.parseJSON.LocationJSON;
import com.lornera.fangjia.control.sqlite.HistoryDBManager;
import com.lornera.fangjia.control.sqlite.MyFavoriteDBManager;
import com.lornera.fangjia.control.sqlite.PhoneDBManager;
import com.lornera.fangjia.domain.DBRecordMessage;
import com.lornera.fangjia.domain.DistrictDetailMessage;
import com.lornera.fangjia.domain.DistrictMapMessage;
import com.lornera.fangjia.domain.ErrorMessage;
import com.lornera.fangjia.domain.FilterDataMessage;
import com.lornera.fangjia.domain.LocationMessage;
import com.lornera.fangjia.domain.MoreCityChangeMessage;
import com.lornera.fangjia.domain.PhoneRecordMessage;
import com.lornera.fangjia.domain.RentListMessage;
import com.lornera.fangjia.domain.SellListMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and is reached as Utility.name.
 */
public class Utility {

	//默认城市
	private static final String DEFAULT_CITY = "北京";
	/**
	 * Default city values; initBeforeClose restores them, and DEFAULT_LAT and DEFAULT_LNG also
	 * become the starting map center in degrees.
	 */
	private static final String DEFAULT_CITY_SPELL = "beijing";
	private static final double DEFAULT_LAT = 39.9042;
	private static final double DEFAULT_LNG = 116.4074;

	/**
	 * Appended directly after "?" in both favorite URLs, so it has to be a complete first
	 * key=value pair with no leading "&".
	 */
	public static String URL_TOKEN = null;
	/**
	 * Held as a query fragment "&city=<name>" so it can be appended to URLs as it is; readers that
	 * need the bare name strip "&city=".
	 */
	public static String URL_CITY = "&city=" + DEFAULT_CITY;
	public static String URL_CITY_TEMP;
	public static String CURRENT_CITY_SPELL = DEFAULT_CITY_SPELL;
	public static Boolean supportDistrict = true;
	/**
	 * Four slots, all 0 until filled elsewhere; initBeforeClose leaves them unchanged.
	 */
	public static int[] CITY_PRICE_POINT = new int[4];
	public static Long radio = 10000000000L;
	/**
	 * 13 is the same zoom level initBeforeClose writes into the three Data zoom fields.
	 */
	public static int mapControllZoom = 13;

	//位置及网络状态
	public static double currentLat = DEFAULT_LAT;
	/**
	 * currentLat and currentLng hold the map center; getLocationData moves them to the located
	 * position only while iscurrentCityLocation is true.
	 */
	public static double currentLng = DEFAULT_LNG;
	/**
	 * The last known position as strings. getLocationData (cell tower) and getCurrentLocation
	 * (GPS) both write these fields, so whichever runs last wins. They are null until one of them
	 * finds a position.
	 */
	public static String mylocationLat;
	public static String mylocationLng;
	public static String locationAddress;
	/**
	 * getLocationData sets this to null before each lookup and assigns the parsed list only on
	 * success, so null afterwards means the lookup failed.
	 */
	public static ArrayList<LocationMessage> locationMessage_List;
	public static boolean iscurrentCityLocation = false;
	public static long compareCityThreadId;
	public static boolean netWorkOk = false;

	//数据列表
	public static ArrayList<FilterDataMessage> filterDataMessage_List;
	/**
	 * Cached result lists shared between screens; each starts null and initBeforeClose sets each
	 * of them back to null.
	 */
	public static ArrayList<MoreCityChangeMessage> moreCityChangeMessage_List;
	public static ArrayList<ErrorMessage> errorMessage_List;
	public static ArrayList<DistrictMapMessage> districtMapMessage_List;
	public static ArrayList<DistrictMapMessage> districtListMessage_List;
	public static ArrayList<DistrictMapMessage> districtNearListMessage_List;
	public static ArrayList<DistrictDetailMessage> districtdetailMessage_List;
	public static ArrayList<SellListMessage> sellHouseListMessage_List;
	public static ArrayList<RentListMessage> rentHouseListMessage_List;
	public static ArrayList<SellListMessage> sellListMessage_List;
	public static ArrayList<SellListMessage> sellListLikeMessage_List;
	public static ArrayList<RentListMessage> rentListMessage_List;
	public static ArrayList<RentListMessage> rentListLikeMessage_List;
	public static ArrayList<SellListMessage> sellMapMessage_List;
	public static ArrayList<RentListMessage> rentMapMessage_List;
	public static ArrayList<DistrictMapMessage> searchResultdisMessage_List;
	public static ArrayList<SellListMessage> searchResult_sellListMessage_List;
	public static ArrayList<RentListMessage> searchResult_rentListMessage_List;
	public static ArrayList<DistrictMapMessage> moreDis_List;
	public static ArrayList<DistrictMapMessage> pastFlagMessage_List;

	//界面间传递的对象
	public static SellListMessage currentEstimateMessage;
	public static SellListMessage currentDBRecordSellMsg;
	public static RentListMessage currentDBRecordRentMsg;
	public static Activity currentMoreListActivity;
	public static Activity currentSellOrRentActivityFromDetail;
	/**
	 * HouseList_index and HouseList_type keep their values through initBeforeClose.
	 */
	public static int HouseList_index;
	public static int HouseList_type;

	//分页用的URL
	public static String URL_ADDLIST;
	/**
	 * The paging URLs are also left as they are by initBeforeClose.
	 */
	public static String SellHouseListActivity_URL;
	public static String LikeHouseListActivity_URL;
	public static String nearListMessageURL;

	//筛选参数
	public static String URL_FILTER_REGION = "";
	/**
	 * Filter parameters kept as URL fragments, where an empty string means no filter;
	 * initBeforeClose empties every one of them.
	 */
	public static String URL_FILTER_BLOCK = "";
	public static String URL_FILTER_AVGPRICESTART = "";
	public static String URL_FILTER_AVGPRICEEND = "";
	public static String URL_FILTER_KIND = "";

	public static String URL_SELLFILTER_REGION = "";
	public static String URL_SELLFILTER_BLOCK = "";
	public static String URL_SELLFILTER_TOTALPRICESTART = "";
	public static String URL_SELLFILTER_TOTALPRICEEND = "";
	public static String URL_SELLFILTER_AREASTART = "";
	public static String URL_SELLFILTER_AREAEND = "";
	public static String URL_SELLFILTER_ROOM = "";

	public static String URL_RENTFILTER_REGION = "";
	public static String URL_RENTFILTER_BLOCK = "";
	public static String URL_RENTFILTER_TOTALPRICESTART = "";
	public static String URL_RENTFILTER_TOTALPRICEEND = "";
	public static String URL_RENTFILTER_AREASTART = "";
	public static String URL_RENTFILTER_AREAEND = "";
	public static String URL_RENTFILTER_ROOM = "";

	/**
	 * These indices start at -1, but initBeforeClose sets them to 0.
	 */
	public static int dismap_filter_area_index = -1;
	public static int dismap_filter_block_index = -1;
	public static int dismap_filter_unitprice_index = -1;
	public static int dismap_filter_type_index = -1;
	public static int sellmap_filter_area_index = -1;
	public static int sellmap_filter_block_index = -1;
	public static int rentmap_filter_area_index = -1;
	public static int rentmap_filter_block_index = -1;

	/**
	 * "不限" is the no-limit label shown for an unset list filter, and initBeforeClose restores it.
	 */
	public static String sellist_filter_sellprice = "不限";
	public static String sellist_filter_acreage = "不限";
	public static String sellist_filter_type = "不限";
	public static String rentist_filter_rentprice = "不限";
	public static String rentist_filter_acreage = "不限";
	public static String rentlist_filter_type = "不限";

	//刷新标记
	public static boolean isHasDisFilterData = false;
	public static boolean isHasSellFilterData = false;
	public static boolean isHasRentFilterData = false;
	public static boolean isNeedRefresh_DisMap = false;
	public static boolean isNeedRefresh_DisList = false;
	public static boolean isNeedRefresh_SellMap = false;
	public static boolean isNeedRefresh_SellList = false;
	public static boolean isNeedRefresh_RentMap = false;
	public static boolean isNeedRefresh_RentList = false;

	//举报参数
	public static String URL_CATGORY;
	/**
	 * The report parameters are not touched by initBeforeClose.
	 */
	public static String URL_REATE_ID;
	public static String URL_REGION;
	public static String URL_DITRICTNAME;

	/**
	 * Only one progress dialog is tracked at a time; showing a new one closes the old one first.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * 从网络获取JSON数据
	 */
	public static String getJSONData(Context context, String url) throws ClientProtocolException, IOException {
		// The context is not used; this overload only delegates.
		return getJSONData(url);
	}

	/**
	 * Blocking GET. It must run off the UI thread, where Android from API 11 throws
	 * NetworkOnMainThreadException.
	 */
	public static String getJSONData(String url) throws ClientProtocolException, IOException {
		return getResponse(new HttpGet(url));
	}

	/**
	 * 有代理（如WAP接入点）时通过代理发送
	 */
	private static String getResponse(HttpUriRequest request) throws ClientProtocolException, IOException {
		// A fresh client is made per request, so no connection or cookie state carries over
		// between calls.
		DefaultHttpClient client = new DefaultHttpClient();
		// The call returns null when the active network has no proxy; otherwise requests go
		// through host:port, as on a WAP access point.
		String proxyHost = android.net.Proxy.getDefaultHost();
		if (proxyHost != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyHost, android.net.Proxy.getDefaultPort()));
		}
		// The body is read as UTF-8 and returned whatever the HTTP status is.
		return EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
	}

	/**
	 * 根据基站信息获取位置，没有SIM卡时返回null；定位失败时locationMessage_List为null
	 */
	public static GsmCellLocation getLocationData(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
		// When there is no cell location, the method returns early and leaves locationMessage_List
		// and the position fields untouched.
		if (gcl == null) {
			return null;
		}
		// Cleared before the request so that a failed lookup leaves null here rather than the
		// previous result.
		locationMessage_List = null;
		try {
			// The operator string is MCC followed by MNC, e.g. "31026" gives country code 310 and
			// network code 26. An empty or short string makes substring throw, which the catch
			// below absorbs.
			String operator = tm.getNetworkOperator();
			JSONObject tower = new JSONObject();
			tower.put("cell_id", gcl.getCid());
			tower.put("location_area_code", gcl.getLac());
			tower.put("mobile_country_code", Integer.parseInt(operator.substring(0, 3)));
			tower.put("mobile_network_code", Integer.parseInt(operator.substring(3)));
			JSONObject json = new JSONObject();
			// This builds the request in the cell-tower geolocation JSON form, where
			// request_address asks for a street address in the language given by address_language.
			json.put("version", "1.1.0");
			json.put("request_address", true);
			json.put("address_language", "zh_CN");
			json.put("cell_towers", new JSONArray().put(tower));
			HttpPost post = new HttpPost("http://www.location.example/loc/json");
			post.setEntity(new StringEntity(json.toString()));
			// The reply is parsed by LocationJSON; only the first entry is used, and only if it
			// carries a latitude.
			ArrayList<LocationMessage> list = new LocationJSON(getResponse(post)).getList();
			if (list.size() > 0 && list.get(0).getLatitude() != null) {
				LocationMessage message = list.get(0);
				mylocationLat = message.getLatitude();
				mylocationLng = message.getLongitude();
				// 定位城市即当前城市时，地图中心随定位移动
				if (iscurrentCityLocation) {
					currentLat = Double.valueOf(mylocationLat);
					currentLng = Double.valueOf(mylocationLng);
				}
				// Null region and city become empty, and a city equal to the region is dropped so
				// the name is not doubled.
				String region = message.getRegion() == null ? "" : message.getRegion();
				String city = message.getCity() == null || message.getCity().equals(region) ? "" : message.getCity();
				// For example, country "中国", region "北京", city "北京", street "长安街" and a null
				// street number give "中国北京长安街".
				locationAddress = message.getCountry() + region + city + message.getStreet()
						+ (message.getStreet_number() == null ? "" : message.getStreet_number());
				// Assigned last, so a non-null list means the coordinates and address above were
				// all updated by this call.
				locationMessage_List = list;
			}
		} catch (Exception e) {
			// Any failure, whether network, JSON or parsing, is logged and swallowed. The caller
			// still receives gcl and can detect the failure only by locationMessage_List being
			// null.
			e.printStackTrace();
		}
		return gcl;
	}

	/**
	 * 获取GPS当前位置
	 */
	public static void getCurrentLocation(Activity activity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// This reads only the GPS provider's cached last fix and requests no new one; if no fix
		// exists, the earlier mylocationLat and mylocationLng stay.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			mylocationLat = String.valueOf(location.getLatitude());
			mylocationLng = String.valueOf(location.getLongitude());
		}
	}

	/**
	 * GPS未开启时提示并打开设置界面
	 */
	public static boolean openGPSSettings(Activity activity) {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// When GPS is off, the method shows a toast, opens the location settings and returns
		// false. The caller has to check again after the user comes back.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}
		Toast.makeText(activity, "请开启GPS", Toast.LENGTH_SHORT).show();
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		return false;
	}

	/**
	 * 判断网络是否可用，不可用时提示设置网络
	 */
	public static boolean getNetWorkStatus(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no connected network, a dialog offers the wireless settings and the method
		// returns false at once, without waiting for the user's choice.
		if (info != null && info.isConnected()) {
			return true;
		}
		netWorkOk = true;
		// Showing an AlertDialog needs a context that can own a window, such as an Activity.
		new AlertDialog.Builder(context).setTitle("网络提示").setMessage("网络不可用，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
		return false;
	}

	/**
	 * 把房源或小区转换成数据库记录
	 */
	private static DBRecordMessage getDBRecordMessage(Object message, int typeId) {
		// typeId is stored as given; sendSetFavoriteMessage later treats 0 as "identify by name".
		DBRecordMessage record = new DBRecordMessage();
		record.setTypeId(typeId);
		if (message instanceof DistrictDetailMessage) {
			DistrictDetailMessage msg = (DistrictDetailMessage) message;
			record.setName(msg.getName());
			record.setAddress(msg.getAddress());
			// A district record keeps the default average price and region but no id, room or
			// area, while the house branches below keep total price, id, room and area.
			record.setPrice(msg.getDefaultAvgPrice());
			record.setCity(msg.getCity());
			record.setRegion(msg.getRegion());
		} else if (message instanceof SellListMessage) {
			SellListMessage msg = (SellListMessage) message;
			record.setName(msg.getName());
			record.setRoom(msg.getRoom());
			record.setArea(msg.getArea());
			record.setAddress(msg.getAddress());
			record.setPrice(msg.getTotalPrice());
			record.setId(msg.getId());
			record.setCity(msg.getCity());
		} else {
			// Any object that is neither a DistrictDetailMessage nor a SellListMessage is cast to
			// RentListMessage here, so other types throw ClassCastException.
			RentListMessage msg = (RentListMessage) message;
			record.setName(msg.getName());
			record.setRoom(msg.getRoom());
			record.setArea(msg.getArea());
			record.setAddress(msg.getAddress());
			record.setPrice(msg.getTotalPrice());
			record.setId(msg.getId());
			record.setCity(msg.getCity());
		}
		return record;
	}

	/**
	 * 添加浏览记录
	 */
	public static void addHistoryMessage(Activity activity, Object message, int typeId) {
		// Uses the same object-to-record mapping as favorites and inserts through a new
		// HistoryDBManager on each call.
		new HistoryDBManager(activity).insert(getDBRecordMessage(message, typeId));
	}

	/**
	 * 添加电话记录
	 */
	public static void addPhoneMessage(Context context, String phoneNumber, String houseId) {
		PhoneRecordMessage message = new PhoneRecordMessage();
		message.setNum(phoneNumber);
		message.setInfo(houseId);
		// The call time is recorded as local time to the minute in year/month/day hour:minute
		// form, with houseId stored as the info text.
		message.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		new PhoneDBManager(context).insert(message);
	}

	/**
	 * 添加收藏，结果发给调用界面的setFavoriteSuccessHandler或setFavoriteFailureHandler
	 */
	public static void addFavoriteMessage(Activity activity, Object message, int typeId) {
		// The result starts as failure and becomes success only if every step runs and the local
		// insert returns a non-negative id.
		String handlerName = "setFavoriteFailureHandler";
		try {
			DBRecordMessage record = getDBRecordMessage(message, typeId);
			// The server request runs on the calling thread; if it fails, serversId is null but
			// the local insert still goes ahead.
			record.setServersId(sendSetFavoriteMessage(activity, record));
			if (new MyFavoriteDBManager(activity).insert(record) >= 0) {
				handlerName = "setFavoriteSuccessHandler";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			((Handler) activity.getClass().getField(handlerName).get(activity)).sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务端发送收藏，返回服务端的收藏id
	 */
	public static String sendSetFavoriteMessage(Context context, DBRecordMessage message) {
		// typeId 0 sends the record's name as the id, while other types send its id; e.g. type 0
		// with name "A" appends "&id=A".
		String url = "http://open.estate-data.example/mobileUserStat/favorite?" + URL_TOKEN
				+ "&imei=" + getPhoneIMEI(context) + "&type=" + message.getTypeId()
				+ "&id=" + (message.getTypeId() == 0 ? message.getName() : message.getId())
				+ "&city=" + message.getCity();
		try {
			// Returns the "id" field of the JSON reply; any network or parse failure yields null.
			return new JSONObject(getJSONData(context, url)).getString("id");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 向服务端发送删除收藏
	 */
	public static void sendRemoveFavoriteMessage(Context context, String serversId) {
		String url = "http://open.estate-data.example/mobileUserStat/removeFavorite?" + URL_TOKEN
				+ "&imei=" + getPhoneIMEI(context) + "&id=" + serversId;
		try {
			// The reply is ignored; failures are only logged, so the local and server states can
			// drift apart.
			getJSONData(context, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showProgressDialog(Context context, String title, String message) {
		closeProgressDialog();
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			// Nulling the reference makes repeated calls harmless.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static void showAlertDialog(Context context, String title, String buttonText) {
		// A null listener means the single button only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setPositiveButton(buttonText, null).show();
	}

	public static void showAlertDialog(Context context, String title, String message, String buttonText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null).show();
	}

	/**
	 * 列表底部的加载更多
	 */
	public static LinearLayout addPageProgressBarLayout(Context context) {
		// Each call builds a new view: a small spinner followed by loading text, centered.
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("加载中...");
		layout.addView(text);
		return layout;
	}

	/**
	 * 房源数量，超过一万时以万为单位
	 */
	public static void setHouseNumberText(String count, TextView numberText, TextView labelText) {
		// Throws NumberFormatException for a null or non-numeric count. Above 10000 the number
		// shows as whole ten-thousands by integer division, e.g. 25600 gives "2万", while exactly
		// 10000 shows as "10000".
		int number = Integer.parseInt(count);
		numberText.setText(number > 10000 ? number / 10000 + "万" : "" + number);
	}

	/**
	 * 只保留电话号码中的数字
	 */
	public static String getRealNum(String phone) {
		// For example, "(12) 345-67" becomes "1234567".
		return phone.replaceAll("[^0-9]", "");
	}

	public static String replaceBlank(String str) {
		// \s matches spaces, tabs and line breaks, so all of them are removed.
		return str.replaceAll("\\s", "");
	}

	public static float getDensity(Context context) {
		// Pixels per dp, e.g. 10dp at density 1.5 is 15px.
		return context.getResources().getDisplayMetrics().density;
	}

	public static String getPhoneIMEI(Context context) {
		// Needs the READ_PHONE_STATE permission and can return null on devices without telephony.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/**
	 * 退出前清空静态数据
	 */
	public static void initBeforeClose() {
		// Closes the tracked dialog first so that no reference to a finishing activity's dialog is
		// kept.
		closeProgressDialog();
		URL_TOKEN = null;
		URL_CITY = "&city=" + DEFAULT_CITY;
		URL_CITY_TEMP = null;
		CURRENT_CITY_SPELL = DEFAULT_CITY_SPELL;
		supportDistrict = true;
		// The chained assignment gives currentLat and the three Data map-center latitudes the same
		// default, and the next line does the same for longitudes.
		currentLat = Data.centerLat_dis = Data.centerLat_sell = Data.centerLat_rent = DEFAULT_LAT;
		currentLng = Data.centerLng_dis = Data.centerLng_sell = Data.centerLng_rent = DEFAULT_LNG;
		Data.zoom_dis = Data.zoom_sell = Data.zoom_rent = 13;
		iscurrentCityLocation = false;
		locationAddress = mylocationLat = mylocationLng = null;

		locationMessage_List = null;
		filterDataMessage_List = null;
		moreCityChangeMessage_List = null;
		errorMessage_List = null;
		districtMapMessage_List = districtListMessage_List = districtNearListMessage_List = null;
		searchResultdisMessage_List = moreDis_List = pastFlagMessage_List = null;
		districtdetailMessage_List = null;
		sellHouseListMessage_List = sellListMessage_List = sellListLikeMessage_List = null;
		sellMapMessage_List = searchResult_sellListMessage_List = null;
		rentHouseListMessage_List = rentListMessage_List = rentListLikeMessage_List = null;
		rentMapMessage_List = searchResult_rentListMessage_List = null;
		currentEstimateMessage = currentDBRecordSellMsg = null;
		currentDBRecordRentMsg = null;
		currentMoreListActivity = currentSellOrRentActivityFromDetail = null;

		// The filter screens' static labels are reset here too, so a later session opens with no
		// filters chosen.
		FilterActivity.areaStr = FilterActivity.blockStr = FilterActivity.unitpriceStr = FilterActivity.typeStr = "不限";
		FilterActivity.keyword = "";
		SellFilterActivity.areaStr = SellFilterActivity.blockStr = SellFilterActivity.sellpriceStr = "不限";
		SellFilterActivity.acreageStr = SellFilterActivity.typeStr = "不限";
		SellFilterActivity.keyword = "";
		RentFilterActivity.areaStr = RentFilterActivity.blockStr = RentFilterActivity.rentpriceStr = "不限";
		RentFilterActivity.acreageStr = RentFilterActivity.typeStr = "不限";
		RentFilterActivity.keyword = "";

		dismap_filter_area_index = dismap_filter_block_index = dismap_filter_unitprice_index = dismap_filter_type_index = 0;
		sellmap_filter_area_index = sellmap_filter_block_index = 0;
		rentmap_filter_area_index = rentmap_filter_block_index = 0;
		sellist_filter_sellprice = sellist_filter_acreage = sellist_filter_type = "不限";
		rentist_filter_rentprice = rentist_filter_acreage = rentlist_filter_type = "不限";

		URL_FILTER_REGION = URL_FILTER_BLOCK = URL_FILTER_AVGPRICESTART = URL_FILTER_AVGPRICEEND = URL_FILTER_KIND = "";
		URL_SELLFILTER_REGION = URL_SELLFILTER_BLOCK = URL_SELLFILTER_TOTALPRICESTART = URL_SELLFILTER_TOTALPRICEEND = "";
		URL_SELLFILTER_AREASTART = URL_SELLFILTER_AREAEND = URL_SELLFILTER_ROOM = "";
		URL_RENTFILTER_REGION = URL_RENTFILTER_BLOCK = URL_RENTFILTER_TOTALPRICESTART = URL_RENTFILTER_TOTALPRICEEND = "";
		URL_RENTFILTER_AREASTART = URL_RENTFILTER_AREAEND = URL_RENTFILTER_ROOM = "";

		isHasDisFilterData = isHasSellFilterData = isHasRentFilterData = false;
		isNeedRefresh_DisMap = isNeedRefresh_DisList = false;
		isNeedRefresh_SellMap = isNeedRefresh_SellList = false;
		isNeedRefresh_RentMap = isNeedRefresh_RentList = false;
	}

	public static void trackPageView(String path) {
		// Only writes to the log under the tag "Tracker"; nothing is sent anywhere.
		Log.i("Tracker", "trackPageView " + path);
	}

	public static void dispatchTracker() {
		Log.i("Tracker", "dispatch");
	}

	public static void stopTracker() {
		Log.i("Tracker", "stop");
	}
}
