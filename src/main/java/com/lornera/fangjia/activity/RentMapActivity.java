/*
 * Shows rental listings as price-coloured markers on a map and reloads them when the visible area
 * changes. A refresh takes the centre and zoom stored in Data. It turns the map corners into
 * coordinates through the projection and requests listings for that box, together with the filter
 * values held in Utility. It stores the parsed list in Utility.rentMapMessage_List and redraws one
 * overlay per listing. A touch overlay kept at index 0 starts a DialogThread when a drag ends, and
 * a zoom starts one too; that thread polls the centre every 200 ms and signals a fetch once the
 * centre stops changing. Worker threads pass results back through Handlers, whose handleMessage
 * runs on the UI thread.
 */
package com.lornera.fangjia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.gesture.MyGestureDetector;
import com.lornera.fangjia.control.overlay.RentMapOverlay;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.RentMapJSON;
import com.lornera.fangjia.domain.RentListMessage;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class RentMapActivity extends MapActivity {
	// 控件
	private ImageButton backButton, homeButton;
	private ImageButton refreshButton;
	/**
	 * Local progress dialog used by getJSON; it is separate from the dialog that
	 * Utility.showProgressDialog opens and closes.
	 */
	private ProgressDialog dialog;
	private TextView positionText;
	// 定义定位图标
	private Drawable drawable;
	// 地图
	private MapView mapView;
	private MapController mapController;
	// 数据抓取
	private RentMapJSON dismap_json;
	private RentListMessage message;
	private RentMapOverlay rentmapOverlay;
	/**
	 * Holds the MapView's own overlay list once setMapView or refreshMapView has run, so adding to
	 * it or clearing it changes what the map draws.
	 */
	private List<Overlay> overlay;
	private GeoPoint geoPoint;
	private RelativeLayout positionLayout;
	private ImageButton shaixuanButton;
	private TextView filterText;

	/**
	 * A new thread replaces this one each time a drag ends and on each zoom step; a touch down
	 * stops the running one.
	 */
	private DialogThread dialogThread;// 判断手指离开地图并移动地图的线程
	/**
	 * Shared by several methods and by DialogThread; only its width and height are used, as pixel
	 * extents measured from the map's own top-left.
	 */
	private Rect mRectSrc = new Rect();
	private Projection projection;
	// 按下时地图的中心点
	private GeoPoint MapCenterPoint01;
	// 移动地图后,地图的中心点
	private GeoPoint newMapCenterPoint;
	/**
	 * Corners of the last sampled view; getJSON sends them as latA/lngA and latB/lngB, and
	 * refreshMapView sets them directly.
	 */
	private GeoPoint newMapToplefPoint;
	private GeoPoint newMapBottomRightPoint;
	// 移动地图,当新的地图停止移动时，地图的中心点
	private GeoPoint oldMapCenter;
	/**
	 * Raw samples from each DialogThread pass, copied into the newMap fields.
	 */
	private GeoPoint oldMapToplef;
	private GeoPoint oldMapBottomRight;

	/**
	 * Box query without filter parameters; refreshMapDataAndOverLay and getJSON append the filter
	 * values to it.
	 */
	private static String rentMapUrl;
	/**
	 * Id of the one DialogThread allowed to trigger a fetch; -1 means none, so a stopped older
	 * thread ends without firing.
	 */
	private long CURRENT_THREAD_ID = -1;
	private static RentMapActivity instance;
	// 当前视角内坐标点转换
	private static double latA = 0;
	/**
	 * Top-left (A) and bottom-right (B) corners in degrees, written by refreshMapView.
	 */
	private static double lngA = 0;
	private static double latB = 0;
	private static double lngB = 0;

	// 关键词定位
	private static double keywordLat = 0;// 当关键词有值时的纬度
	/**
	 * pasteOverlayByDate reads a keywordLat of 0 as "no keyword position". Both values change only
	 * when a keyword lookup succeeds.
	 */
	private static double keywordLng = 0;// 当关键词有值时的经度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires window features to be requested
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.districtmap);

		// 创建地图
		mapView = (MapView) findViewById(R.id.dismap_mapView);
		// Set on every creation, so getInstance returns the most recently created activity, or
		// null before the first one.
		instance = this;
		Utility.trackPageView("/RentMap");
		// mapView has to be looked up first, because setMapView reads it.
		getView();

		// 移动地图后地图未显示问题
		if (Utility.isHasRentFilterData) {
			// The flag is consumed by the layout listener that onResume registers.
			Utility.isNeedRefresh_RentMap = true;
		}
	}

	public static RentMapActivity getInstance() {
		return instance;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The centre is reset from Data on every resume, so a centre saved by getJSON or the
		// refresh button is applied on return.
		mapController = mapView.getController();
		mapController.setCenter(new GeoPoint(
				(int) (Data.centerLat_rent * 1000000), (int) (Data.centerLng_rent * 1000000)));
		// 根据布局状态来刷新地图的样式
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Each resume registers a new listener, and none is ever removed; this flag
					// makes each one act on its first layout pass only.
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						// Waiting for a layout pass gives the map its size before refreshMapView
						// converts pixel corners into coordinates.
						if (isFirst) {
							isFirst = false;
							if (Utility.isNeedRefresh_RentMap)
							// 刷新地图样式
							{
								refreshMapView();
								// 刷新后将修改移动地图后地图未显示问题的标记
								Utility.isNeedRefresh_RentMap = false;
							}
						}
					}
				});

		mapView.removeAllViews();
	}

	/**
	 * Rebuilds the box query from the shared centre and zoom, then reloads the markers on the
	 * calling thread. With a non-empty filter keyword, the centre is first moved to that keyword's
	 * location.
	 */
	public void refreshMapView() {
		mapController = mapView.getController();
		overlay = mapView.getOverlays();
		mapView.setBuiltInZoomControls(true);
		if (RentFilterActivity.keyword != null
				&& !"".equals(RentFilterActivity.keyword)) {
			// This lookup may overwrite Data.centerLat_rent and centerLng_rent, which the next
			// statement reads.
			getNewMapCenterByKeyWord();
		}
		// GeoPoint takes microdegrees: 39.9042 becomes 39904200, and digits below 1e-6 are cut off
		// by the int cast.
		mapController.setCenter(new GeoPoint(
				(int) (Data.centerLat_rent * 1000000), (int) (Data.centerLng_rent * 1000000)));
		mapController.setZoom(Data.zoom_rent);
		mapView.getGlobalVisibleRect(mRectSrc);
		Rect loacalRect = new Rect();
		mapView.getLocalVisibleRect(loacalRect);
		// 得到当前地图视角的转换的左上角,和右下角的经纬度
		projection = mapView.getProjection();
		// Pixel (0,0) is the top-left corner and (width, height) the bottom-right, e.g. (480, 800)
		// for a 480x800 map.
		newMapToplefPoint = projection.fromPixels(0, 0);
		newMapBottomRightPoint = projection.fromPixels(mRectSrc.right
				- mRectSrc.left, mRectSrc.bottom - mRectSrc.top);
		// Dividing by 1000000 turns microdegrees back into degrees; the double cast keeps the
		// fraction.
		latA = (double) newMapToplefPoint.getLatitudeE6() / 1000000;
		lngA = (double) newMapToplefPoint.getLongitudeE6() / 1000000;
		latB = (double) newMapBottomRightPoint.getLatitudeE6() / 1000000;
		lngB = (double) newMapBottomRightPoint.getLongitudeE6() / 1000000;
		// Each corner is scaled by Utility.radio before formatting; the filter parameters are
		// added later by refreshMapDataAndOverLay.
		rentMapUrl = "http://open.rentals.example/map/rentHouse?" + Utility.URL_TOKEN
				+ Utility.URL_CITY + "&latA="
				+ new DecimalFormat("").format(latA
						* Utility.radio) + "&lngA="
				+ new DecimalFormat("").format(lngA
						* Utility.radio) + "&latB="
				+ new DecimalFormat("").format(latB
						* Utility.radio) + "&lngB="
				+ new DecimalFormat("").format(lngB
						* Utility.radio);
		// The request and parsing run on the calling thread, which is the UI thread when the call
		// comes from the layout listener.
		refreshMapDataAndOverLay();
	}

	// 生成界面
	private void getView() {
		// The order matters: setMapView writes to positionLayout and filterText, which
		// setTitleView looks up.
		setTitleView();
		setMapView();
	}

	private void setTitleView() {
		positionLayout = (RelativeLayout) findViewById(R.id.position_layout);
		TextView title_name = (TextView) findViewById(R.id.dismap_title_name);
		title_name.setText("租房地图");
		positionText = (TextView) findViewById(R.id.dismap_position_txt);
		positionText.setText(Utility.locationAddress);
		drawable = getResources().getDrawable(R.drawable.flag);
		backButton = (ImageButton) findViewById(R.id.dismap_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dismap_title_homeButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task comes to the
				// front and the activities above it, this one included, are finished.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(RentMapActivity.this, HomeActivity.class);
				startActivity(i);

			}
		});
		filterText = (TextView) findViewById(R.id.filter_txt);
		filterText.setText(getFromFilter());
		filterText.setTextColor(Color.argb(255, 0, 0, 0));

		shaixuanButton = (ImageButton) findViewById(R.id.shuaixuan_button);
		shaixuanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the filter screen only when filter options are already loaded; otherwise a
				// toast reports that they are not loaded yet.
				if (Utility.filterDataMessage_List != null
						&& Utility.filterDataMessage_List.size() > 0) {
					Intent i = new Intent();
					i.setClass(RentMapActivity.this, RentFilterActivity.class);
					// The current selection strings are passed so the filter screen starts from
					// them.
					Bundle data = new Bundle();
					data.putInt("KEY_ACTIVITY_ID", 3);
					data.putString("areaStr", RentFilterActivity.areaStr);
					data.putString("blockStr", RentFilterActivity.blockStr);
					data.putString("rentpriceStr",
							RentFilterActivity.rentpriceStr);
					data.putString("acreageStr", RentFilterActivity.acreageStr);
					data.putString("typeStr", RentFilterActivity.typeStr);
					i.putExtras(data);
					startActivity(i);
				} else {
					Toast t = Toast.makeText(RentMapActivity.this, "尚未加载筛选数据",
							Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});
	}

	/**
	 * Initial setup from onCreate: zoom from Utility.mapControllZoom, centre from Data, markers
	 * from the cached Utility.rentMapMessage_List, then the zoom and refresh listeners.
	 */
	public void setMapView() {
		if (Utility.iscurrentCityLocation == false) {
			positionLayout.setVisibility(View.GONE);
		}
		mapController = mapView.getController();
		overlay = mapView.getOverlays();

		mapController.setZoom(Utility.mapControllZoom);
		mapView.setBuiltInZoomControls(true);
		mapController.setCenter(new GeoPoint(
				(int) (Data.centerLat_rent * 1000000), (int) (Data.centerLng_rent * 1000000)));
		overlay.clear();
		filterText.setText(getFromFilter());// 对筛选条件的設置
		pasteOverlayByDate(Utility.rentMapMessage_List);
		// 地图放大缩小的监听
		ZoomButtonsController zbc = mapView.getZoomButtonsController();
		// Each zoom step changes the level by one and clears the overlays at once; markers come
		// back only after DialogThread sees the view settle and the fetch returns.
		zbc.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			public void onVisibilityChanged(boolean visible) {

			}

			public void onZoom(boolean zoomIn) {
				mapView.removeAllViews();
				mapView.getOverlays().clear();
				if (zoomIn == true) {
					mapController.setZoom(mapView.getZoomLevel() + 1);
				} else {
					mapController.setZoom(mapView.getZoomLevel() - 1);
				}
				dialogThread = new DialogThread();
				// Registering the id lets this thread, and not an older one, trigger the fetch; a
				// thread's id exists before start.
				CURRENT_THREAD_ID = dialogThread.getId();
				dialogThread.start();
			}
		});

		// 刷新地图按钮
		refreshButton = (ImageButton) findViewById(R.id.dismap_refreshbutton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				positionText.setText("正在获取当前位置");
				Utility.showProgressDialog(RentMapActivity.this, "请稍候",
						"数据刷新中...");
				// Runs off the UI thread. It moves the shared centre to the device position,
				// clears the stored filter query values, then loads listings with radius=3000
				// around the device. UI changes go through the Handlers.
				new Thread() {
					public void run() {
						Data.centerLat_rent = Utility.currentLat;
						Data.centerLng_rent = Utility.currentLng;
						// 清空上次保存的筛选条件
						Utility.URL_RENTFILTER_REGION = "";
						Utility.URL_RENTFILTER_BLOCK = "";
						Utility.URL_RENTFILTER_TOTALPRICESTART = "";
						Utility.URL_RENTFILTER_TOTALPRICEEND = "";
						Utility.URL_RENTFILTER_AREASTART = "";
						Utility.URL_RENTFILTER_AREAEND = "";
						Utility.URL_RENTFILTER_ROOM = "";
						// 获取定位数据
						getLocationData();
						// 获取地图数据
						getMapData();
						// Runs whether or not the two steps succeeded, since both catch their own
						// failures.
						Utility.closeProgressDialog();
					}
				}.start();
			}
		});
	}

	/**
	 * A null result from Utility.getLocationData shows the SIM-card toast. Otherwise a non-null
	 * location list recentres the map, and a null one only updates the position text.
	 */
	private void getLocationData() {
		if (Utility.getLocationData(this) == null) {
			Message msg = new Message();
			msg.obj = "请插入SIM卡";
			refresh_failureHandler.sendMessage(msg);
		} else {
			if (Utility.locationMessage_List != null) {
				location_successHandler.sendMessage(location_successHandler
						.obtainMessage());
			} else {
				location_failureHandler.sendMessage(location_failureHandler
						.obtainMessage());
			}
		}
	}

	/**
	 * Radius query around the device position, 20 per page. The URL is kept in
	 * Utility.URL_ADDLIST, and the parsed list replaces the cached one before pasteHandler
	 * redraws. An IOException is only printed, so the old markers stay.
	 */
	private void getMapData() {
		try {
			String URL = "http://open.rentals.example/map/rentHouse?" + Utility.URL_TOKEN
					+ Utility.URL_CITY + "&pageSize=20&lat="
					+ new DecimalFormat("").format(Utility.currentLat
							* Utility.radio) + "&lng="
					+ new DecimalFormat("").format(Utility.currentLng
							* Utility.radio) + "&radius=3000";
			Utility.URL_ADDLIST = URL;
			String jsonStr = Utility.getJSONData(this, URL);
			dismap_json = new RentMapJSON(jsonStr);
			Utility.rentMapMessage_List = dismap_json.getList();
			if (Utility.rentMapMessage_List != null) {
				pasteHandler.sendMessage(pasteHandler.obtainMessage());
			} else {
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Required by MapActivity; no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("获取数据中...");
		dialog.show();
	}

	private void closeProgressDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * These Handlers are created as fields while the activity is built on the main thread, so
	 * handleMessage runs there even when a worker thread sends the message.
	 */
	private Handler refresh_failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must be a String, as getLocationData sends it.
			String text = (String) msg.obj;
			Toast toast = Toast.makeText(RentMapActivity.this, text,
					Toast.LENGTH_SHORT);
			toast.show();
			positionText.setText("未获取到当前位置");
		}
	};
	private Handler location_successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mapController.setCenter(new GeoPoint((int) (Utility.currentLat * 1E6),
					(int) (Utility.currentLng * 1E6)));
			positionText.setText(Utility.locationAddress);
		}
	};

	private Handler location_failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			positionText.setText("未获取到当前位置");
		}
	};

	private Handler failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the shared dialog here because the paste path, which would otherwise close
			// it, is skipped.
			Utility.closeProgressDialog();
			Toast toast = Toast.makeText(RentMapActivity.this,
					"抱歉,未找到符合条件的房源...", 10);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
	};

	/**
	 * Started through handler once the map settles. It waits one second, saves the settled centre
	 * into Data, builds a query from the centre, the corners and the filter values, then fetches
	 * on this worker thread.
	 */
	private void getJSON() {
		showProgressDialog();
		new Thread() {
			public void run() {
				try {
					sleep(1000);
					closeProgressDialog();
					Data.centerLat_rent = (double) newMapCenterPoint
							.getLatitudeE6() / 1000000;
					Data.centerLng_rent = (double) newMapCenterPoint
							.getLongitudeE6() / 1000000;
					// Coordinates are microdegree integers with "0000" appended as text; e.g. a
					// latitudeE6 of 31230000 is sent as 312300000000.
					rentMapUrl = "http://open.rentals.example/map/rentHouse?" + Utility.URL_TOKEN
							+ Utility.URL_CITY + "&pageSize=20" + "&lat="
							+ newMapCenterPoint.getLatitudeE6() + "0000"
							+ "&lng=" + newMapCenterPoint.getLongitudeE6()
							+ "0000" + "&latA="
							+ newMapToplefPoint.getLatitudeE6() + "0000"
							+ "&lngA="
							+ newMapToplefPoint.getLongitudeE6() + "0000"
							+ "&latB="
							+ newMapBottomRightPoint.getLatitudeE6() + "0000"
							+ "&lngB="
							+ newMapBottomRightPoint.getLongitudeE6() + "0000";
					// Every filter value is appended even when empty, e.g. "&room=" with nothing
					// after it.
					String url = rentMapUrl
							+ "&totalPriceStart="+Utility.URL_RENTFILTER_TOTALPRICESTART+"&totalPriceEnd="+Utility.URL_RENTFILTER_TOTALPRICEEND+"&areaStart="+Utility.URL_RENTFILTER_AREASTART+"&areaEnd="+Utility.URL_RENTFILTER_AREAEND+"&room="+Utility.URL_RENTFILTER_ROOM;
					System.out.println(rentMapUrl);
					getNewMapData(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Same flow as getMapData, but with a URL supplied by the caller; the list it stores drives
	 * pasteHandler.
	 */
	private void getNewMapData(String url) {
		try {
			Utility.URL_ADDLIST = url;
			String jsonStr = Utility.getJSONData(this, url);
			dismap_json = new RentMapJSON(jsonStr);
			Utility.rentMapMessage_List = dismap_json.getList();
			if (Utility.rentMapMessage_List != null) {
				pasteHandler.sendMessage(pasteHandler.obtainMessage());
			} else {
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the settle signal from DialogThread; because it runs on the UI thread, getJSON can
	 * create its progress dialog there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getJSON();
		}
	};

	private Handler pasteHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			overlay.clear();
			filterText.setText(getFromFilter());
			pasteOverlayByDate(Utility.rentMapMessage_List);
		}
	};

	/**
	 * Rebuilds every overlay: the touch overlay at index 0, then one single-item RentMapOverlay
	 * per listing in list order. The list must be non-null; an empty list leaves only the touch
	 * overlay. Closes the shared progress dialog at the end.
	 */
	public void pasteOverlayByDate(
			ArrayList<RentListMessage> mDistrictList_new) {
		mapView.removeAllViews();
		mapView.getOverlays().clear();
		// Receives the overlay field, which is the same list that was just cleared once setMapView
		// has run.
		moveMap(overlay);
		boolean needAddKeyWordOverLay = false;
		if (keywordLat != 0) {
			needAddKeyWordOverLay = true;
		}
		int iLen = mDistrictList_new.size();
		// i runs from 1 to iLen, so i - 1 indexes the list and is also passed to RentMapOverlay as
		// the listing's position.
		for (int i = 1; i < iLen + 1; i++) {
			message = mDistrictList_new.get(i - 1);
			int avgPrice = 0;
			// A missing or non-numeric price leaves avgPrice at 0, which is then banded like a
			// price of 0.
			try {
				avgPrice = Integer.parseInt(message.getDefaultAvgPrice());
			} catch (Exception e) {
			}
			// Bands by upper bound: if CITY_PRICE_POINT[0] were 2000 and [1] were 3000, a price of
			// 2500 would get flag02; anything above [3] gets flag05.
			if (avgPrice <= Utility.CITY_PRICE_POINT[0]) {
				drawable = getResources().getDrawable(R.drawable.flag01);
			} else if (avgPrice <= Utility.CITY_PRICE_POINT[1]) {
				drawable = getResources().getDrawable(R.drawable.flag02);
			} else if (avgPrice <= Utility.CITY_PRICE_POINT[2]) {
				drawable = getResources().getDrawable(R.drawable.flag03);
			} else if (avgPrice <= Utility.CITY_PRICE_POINT[3]) {
				drawable = getResources().getDrawable(R.drawable.flag04);
			} else {
				drawable = getResources().getDrawable(R.drawable.flag05);
			}
			// Dividing by Utility.radio reverses the scaling applied when coordinates are sent.
			double lat = message.getLat() / Utility.radio;
			double lng = message.getLng() / Utility.radio;
			boolean hasKeyWordOverLay = false;
			// Exact double equality: a listing matches only if its coordinates, after the same
			// division, equal the keyword lookup's.
			if (lat == keywordLat && lng == keywordLng) // 关键词定位的房源点使用中心标记
			{
				drawable = getResources().getDrawable(
						R.drawable.search_center);
				needAddKeyWordOverLay = false;
				hasKeyWordOverLay = true;
			}
			geoPoint = new GeoPoint((int) (lat * 1000000),
					(int) (lng * 1000000));
			rentmapOverlay = new RentMapOverlay(drawable, this, mapView,
					geoPoint, message, i - 1);
			OverlayItem overlayitem = new OverlayItem(geoPoint, "", "");
			rentmapOverlay.addOverlay(overlayitem);
			rentmapOverlay
					.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {
						public void onFocusChanged(
								ItemizedOverlay itemizedOverlay,
								OverlayItem newFocus) {
							// When a marker loses focus (newFocus is null), the map's child views
							// are removed.
							if (newFocus == null) {
								mapView.removeAllViews();
							}
						}
					});
			overlay.add(rentmapOverlay);
			// Keeps the keyword marker across refreshes; it stays null until some listing matches.
			if (hasKeyWordOverLay) {
				rentKeywordOverLay = rentmapOverlay;
			}
		}
		// If a keyword position exists but no listing in this batch matched it, the marker from an
		// earlier batch is added again, so the searched spot stays marked.
		if (needAddKeyWordOverLay && rentKeywordOverLay != null) {
			overlay.add(rentKeywordOverLay);
		}
		Utility.closeProgressDialog();
	}

	/**
	 * Inserts a marker-less overlay at index 0 that only watches touches on the map.
	 */
	private void moveMap(List<Overlay> overlay) {
		// 世界地图移动监听
		class MapOverlay extends Overlay {
			private GestureDetector gestureDetector = new GestureDetector(
					new MyGestureDetector() {
						// When MyGestureDetector calls this, the map zooms in one level and shows
						// its zoom buttons.
						public void makeMapLarge() {
							mapController = mapView.getController();
							mapController
									.setZoom(mapView.getZoomLevel() + 1);
							mapView.displayZoomControls(true);
							mapView.getMapCenter();
							mapView.getMaxZoomLevel();
						}
					});

			@Override
			public boolean onTouchEvent(MotionEvent e, MapView mapView) {
				// The gesture detector sees every event before the down/up handling below.
				gestureDetector.onTouchEvent(e);
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:

					System.out.println("===down====");
					mapView.getGlobalVisibleRect(mRectSrc);
					projection = mapView.getProjection();
					MapCenterPoint01 = projection
							.fromPixels((mRectSrc.right - mRectSrc.left) / 2,
									(mRectSrc.bottom - mRectSrc.top) / 2);
					// Clearing flag ends that thread's loop after its current pass. Resetting the
					// id keeps it from firing a fetch even if it reaches its stable branch first.
					if (dialogThread != null) {
						dialogThread.flag = false;
						CURRENT_THREAD_ID = -1;
					}
					break;
				case MotionEvent.ACTION_UP:
					System.out.println("您执行了up操作");
					mapView.getGlobalVisibleRect(mRectSrc);
					projection = mapView.getProjection();
					newMapCenterPoint = projection.fromPixels((mRectSrc.right
							- mRectSrc.left)
							/ 2, (mRectSrc.bottom - mRectSrc.top) / 2);
					// A tap leaves the centre unchanged, so only a drag starts polling.
					if (!MapCenterPoint01.equals(newMapCenterPoint)) {
						dialogThread = new DialogThread();
						CURRENT_THREAD_ID = dialogThread.getId();
						dialogThread.start();
					}
					break;
				}
				return super.onTouchEvent(e, mapView);
			}
		}

		Overlay bottomOverlay = new MapOverlay();
		overlay.add(0, bottomOverlay);
	}

	class DialogThread extends Thread {
		/**
		 * Cleared by the thread itself once the view settles, or by a touch down.
		 */
		boolean flag = true;
		long threadID;

		@Override
		public void run() {
			while (flag) {
				try {
					threadID = this.getId();
					// The view counts as settled when two samples 200 ms apart share a centre.
					// newMapCenterPoint holds the previous sample, or the release centre on the
					// first pass.
					Thread.sleep(200);
					mapView.getGlobalVisibleRect(mRectSrc);
					projection = mapView.getProjection();
					oldMapToplef = projection.fromPixels(0, 0);
					oldMapCenter = projection
							.fromPixels((mRectSrc.right - mRectSrc.left) / 2,
									(mRectSrc.bottom - mRectSrc.top) / 2);
					oldMapBottomRight = projection.fromPixels(mRectSrc.right
							- mRectSrc.left, mRectSrc.bottom
							- mRectSrc.top);
					// Both branches store the latest sample. They differ only in whether polling
					// stops. A zoom before any touch starts with no centre, which counts as moved.
					if (!oldMapCenter.equals(newMapCenterPoint)) {
						newMapToplefPoint = oldMapToplef;
						newMapCenterPoint = oldMapCenter;
						newMapBottomRightPoint = oldMapBottomRight;
					} else {
						newMapToplefPoint = oldMapToplef;
						newMapCenterPoint = oldMapCenter;
						newMapBottomRightPoint = oldMapBottomRight;
						flag = false;
						// Only the thread still registered in CURRENT_THREAD_ID sends the fetch
						// signal.
						if (CURRENT_THREAD_ID == threadID) {
							handler.sendMessage(handler.obtainMessage());
						}
					}
				} catch (Exception e) {
					// The toast has to be posted to the UI thread. Because flag is left unchanged,
					// the loop then polls again.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(RentMapActivity.this, "DialogThread",
									Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	private RentMapOverlay rentKeywordOverLay;

	/**
	 * Moves the shared centre to the first district returned for the filter keyword. Any
	 * exception, including an empty result list, is printed and leaves the centre unchanged.
	 */
	private void getNewMapCenterByKeyWord() {
		try {
			String URL = "http://open.rentals.example/district/fetchByKeyword?" + Utility.URL_TOKEN
					+ Utility.URL_CITY + "&keyword="
					+ URLEncoder.encode(RentFilterActivity.keyword, "UTF-8");
			System.out.println("getNewMapCenterByKeyWord:" + URL);
			String disdetail = Utility.getJSONData(URL);
			DistrictDetailJSON map_json = new DistrictDetailJSON(disdetail);
			if (map_json != null && map_json.getList() != null
					&& map_json.getList().get(0).getLat() != null) {
				keywordLat = map_json.getList().get(0).getLat()
						/ Utility.radio;
				keywordLng = map_json.getList().get(0).getLng()
						/ Utility.radio;
				Data.centerLat_rent= keywordLat;
				Data.centerLng_rent= keywordLng;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the filter values to rentMapUrl, then fetches and parses on the calling thread. The
	 * overlays are cleared before the result is checked, so a null or empty list, or an
	 * IOException, leaves the map without markers and shows the not-found toast.
	 */
	private void refreshMapDataAndOverLay() {
		try {
			String URL = rentMapUrl
					+ "&totalPriceStart="+Utility.URL_RENTFILTER_TOTALPRICESTART+"&totalPriceEnd="+Utility.URL_RENTFILTER_TOTALPRICEEND+"&areaStart="+Utility.URL_RENTFILTER_AREASTART+"&areaEnd="+Utility.URL_RENTFILTER_AREAEND+"&room="+Utility.URL_RENTFILTER_ROOM;
			System.out.println("refreshMapDataAndOverLay url" + URL);
			String jsonStr = Utility.getJSONData(URL);
			RentMapJSON rentMapJson = new RentMapJSON(jsonStr);
			Utility.rentMapMessage_List = rentMapJson.getList();
			overlay.clear();
			filterText.setText(getFromFilter());
			if (Utility.rentMapMessage_List != null
					&& Utility.rentMapMessage_List.size() > 0) {
				pasteOverlayByDate(Utility.rentMapMessage_List);
			} else {

				failureHandler.sendMessage(failureHandler.obtainMessage());

			}
		} catch (IOException e) {
			e.printStackTrace();
			failureHandler.sendMessage(failureHandler.obtainMessage());
		}
	}

	/**
	 * Builds the filter summary: e.g. areaStr "朝阳" with every other value skipped gives
	 * "您已经选择:,朝阳", which is trimmed to "朝阳". If every value is skipped, the result is "".
	 */
	private String getFromFilter() {
		StringBuilder result = new StringBuilder();
		result.append("您已经选择:");
		// These checks use reference comparison; a value is skipped only when it is null or the
		// same String object as the literal.
		if (RentFilterActivity.keyword != "") {
			result.append("," + RentFilterActivity.keyword);
		}
		if (RentFilterActivity.areaStr != null
				&& RentFilterActivity.areaStr != "不限") {
			result.append("," + RentFilterActivity.areaStr);
		}
		if (RentFilterActivity.blockStr != null
				&& RentFilterActivity.blockStr != "不限") {
			result.append("," + RentFilterActivity.blockStr);
		}
		if (RentFilterActivity.rentpriceStr != null
				&& RentFilterActivity.rentpriceStr != "不限") {
			result.append("," + RentFilterActivity.rentpriceStr);
		}
		if (RentFilterActivity.acreageStr != null
				&& RentFilterActivity.acreageStr != "不限") {
			result.append("," + RentFilterActivity.acreageStr);
		}
		if (RentFilterActivity.typeStr != null
				&& RentFilterActivity.typeStr != "不限") {
			result.append("," + RentFilterActivity.typeStr);
		}
		String str = result.toString();
		// The prefix is followed by a comma only if some value was appended, so this tells a
		// selection apart from none.
		if (str.contains("您已经选择:,")) {
			str = str.replaceFirst("您已经选择:,", "");
		} else {
			str = "";
		}
		return str;
	}
}
