/*
 * Shows residential districts as price-coloured flag markers on a map, and reloads them from a
 * remote district list whenever the visible area changes. Loads start from four places: the
 * initial list pasted in setMapView, a refresh after the first layout pass when the shared refresh
 * flag is set, a reset to the device location from the refresh button, and a drag or zoom. A drag
 * or zoom starts a poller thread that waits for the centre to settle and then triggers a download.
 * Worker threads fetch JSON into the shared list in Utility and post to main-thread handlers,
 * which repaint overlays and show toasts.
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
import android.util.Log;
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
import com.lornera.fangjia.control.adapter.GridViewAdapter;
import com.lornera.fangjia.control.gesture.MyGestureDetector;
import com.lornera.fangjia.control.overlay.DistrictMapOverlay;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.domain.DistrictMapMessage;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class DistrictMapActivity extends MapActivity {
	/**
	 * Set in onCreate, so getInstance returns the most recently created instance, or null before
	 * any instance is created.
	 */
	private static DistrictMapActivity instance = null;

	private MapView mapView;
	private ImageButton backButton;
	private ImageButton homeButton;
	private ProgressDialog dialog;// 进度条

	private Projection projection;
	private GeoPoint oldMapCenter;
	private GeoPoint oldMapToplef;
	private GeoPoint oldMapBottomRight;
	private MapController mapController;
	private GeoPoint newMapCenterPoint;
	private GeoPoint newMapToplefPoint;
	/**
	 * Centre captured on ACTION_DOWN; ACTION_UP compares against it to decide whether the map
	 * actually moved.
	 */
	private GeoPoint MapCenterPoint01;// 备份拖动前地图中心点
	private GeoPoint newMapBottomRightPoint;
	/**
	 * Same list object as mapView.getOverlays(), so clearing or adding here changes what the map
	 * draws.
	 */
	private List<Overlay> overlay;// 存放覆盖物容器
	private GeoPoint geoPoint;// 地球坐标点
	private Drawable drawable;// 标签图片

	private DistrictMapOverlay dismapOverlay;// 覆盖物
	/**
	 * Overlay whose point matched the keyword location in an earlier paint; reused to put that
	 * marker back when a later list lacks it.
	 */
	private DistrictMapOverlay disKeywordOverLay;// 关键字覆盖物
	private DistrictMapMessage message;
	/**
	 * Static and read by the filter button, which passes it to the filter screen as the "url"
	 * extra.
	 */
	private static String disMapUrl;

	private DistrictMapJSON dismap_json;
	private RelativeLayout positionLayout;
	private ImageButton shaixuanButton;
	private ImageButton refreshButton;
	private TextView titleNameText;
	private TextView positionText;
	private TextView filterText;
	private Rect mRectSrc = new Rect();
	private DialogThread dialogThread;
	/**
	 * Id of the newest poller thread; only a poller whose id still matches may post the reload,
	 * and -1 blocks them all.
	 */
	private long CURRENT_THREAD_ID = -1;
	private double latA = 0, lngA = 0, latB = 0, lngB = 0;// 当前地图左上角和右下角坐标

	/**
	 * Stays 0.0 until a keyword lookup succeeds; a non-zero value makes pasteOverlayByDate look
	 * for the matching district.
	 */
	private double keywordLat = 0.0;// 当搜索关键字时，设置地图中心点的纬度
	private double keywordLng = 0.0;// 当搜索关键字时，设置地图中心点的经度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.districtmap);
		instance = this;
		Utility.trackPageView("/DistrictMap");
		getView();
		// 判断是否加载了筛选数据
		if (Utility.isHasDisFilterData) {
			Utility.isNeedRefresh_DisMap = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// The refresh waits for a layout pass because refreshMapView derives the corner
		// coordinates from the map view's on-screen size, which is only known after layout.
		ViewTreeObserver vto = mapView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isFirst = true;

			@Override
			public void onGlobalLayout() {
				// isFirst belongs to this listener instance, so each listener triggers at most one
				// refresh, and only on its first layout callback.
				if (isFirst) {
					isFirst = false;
					if (Utility.isNeedRefresh_DisMap) {
						refreshMapView();
						Utility.isNeedRefresh_DisMap = false;
					}
				}
			}
		});
		// 取出前一个Activity上的Map图
		mapView.removeAllViews();
	}

	public static DistrictMapActivity getInstance() {
		return instance;
	}

	private void getView() {
		setTitleView();
		// Copies the shared list URL before setMapView runs, so the filter button has a URL even
		// before any map load.
		disMapUrl = GridViewAdapter.distab_URL;
		setMapView();

	}

	private void setTitleView() {
		positionLayout = (RelativeLayout) this
				.findViewById(R.id.position_layout);
		titleNameText = (TextView) this.findViewById(R.id.dismap_title_name);
		titleNameText.setText("小区地图");
		positionText = (TextView) this.findViewById(R.id.dismap_position_txt);
		positionText.setText(Utility.locationAddress);
		drawable = getResources().getDrawable(R.drawable.flag);// 导入图片
		// 前后翻页
		backButton = (ImageButton) this
				.findViewById(R.id.dismap_title_backButton);
		homeButton = (ImageButton) this
				.findViewById(R.id.dismap_title_homeButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(DistrictMapActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});
		filterText = (TextView) findViewById(R.id.filter_txt);
		filterText.setText(getFromFilter());
		filterText.setTextColor(Color.argb(255, 0, 0, 0));
		// 筛选
		shaixuanButton = (ImageButton) this.findViewById(R.id.shuaixuan_button);
		shaixuanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filter screen is opened only when filter options have already been loaded; a
				// null or empty option list shows a toast instead.
				if (Utility.filterDataMessage_List == null
						|| Utility.filterDataMessage_List.size() <= 0) {

					Toast t = Toast.makeText(DistrictMapActivity.this,
							"尚未加载筛选数据", Toast.LENGTH_SHORT);
					t.show();
				} else {
					Intent intent = new Intent();
					intent.setClass(DistrictMapActivity.this,
							FilterActivity.class);
					Bundle data = new Bundle();
					// Key 1 tells FilterActivity which screen opened it; the current filter
					// strings and list URL are sent along.
					data.putInt("KEY_ACTIVITY_ID", 1);
					data.putString("areaStr", FilterActivity.areaStr);
					data.putString("blockStr", FilterActivity.blockStr);
					data.putString("unitpriceStr", FilterActivity.unitpriceStr);
					data.putString("typeStr", FilterActivity.typeStr);
					data.putString("url", disMapUrl);
					intent.putExtras(data);
					startActivity(intent);
				}
			}
		});

	}

	// 初始化MapView
	@SuppressWarnings("deprecation")
	public void setMapView() {
		this.mapView = (MapView) this.findViewById(R.id.dismap_mapView);
		// The current-position bar is hidden unless the chosen city is the located city.
		if (!Utility.iscurrentCityLocation) {
			this.positionLayout.setVisibility(View.GONE);
		}
		this.mapController = mapView.getController();
		this.overlay = mapView.getOverlays();
		this.mapController.setZoom(Utility.mapControllZoom);
		this.mapView.setBuiltInZoomControls(true);

		mapController
				.setCenter(new GeoPoint((int) (Data.centerLat_dis * 1e6),
						(int) (Data.centerLng_dis * 1e6)));
		filterText.setText(getFromFilter());
		// Paints whatever district list is already stored in Utility, before any new download.
		pasteOverlayByDate(Utility.districtMapMessage_List);
		ZoomButtonsController zbc = mapView.getZoomButtonsController();

		// Each zoom step moves one level from the current level and starts a new poller, so the
		// data reloads once the map settles at the new zoom.
		zbc.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			@Override
			public void onZoom(boolean zoomIn) {
				if (zoomIn) {
					mapController.setZoom(mapView.getZoomLevel() + 1);
				} else {
					mapController.setZoom(mapView.getZoomLevel() - 1);
				}
				dialogThread = new DialogThread();
				CURRENT_THREAD_ID = dialogThread.getId();
				dialogThread.start();

			}

			@Override
			public void onVisibilityChanged(boolean visible) {

			}
		});
		refreshButton = (ImageButton) this.findViewById(R.id.dismap_refreshbutton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positionText.setText("正在获取当前位置");
				Utility.showProgressDialog(DistrictMapActivity.this, "请稍候","数据刷新中...");
				// Runs off the main thread because both fetches do network I/O; their results
				// reach the UI only through the handlers.
				new Thread() {
					public void run() {
						Data.centerLat_dis = Utility.currentLat;
						Data.centerLng_dis = Utility.currentLng;
						// Clearing the shared filter URL parts means later drag reloads also go
						// out without price or kind limits.
						Utility.URL_FILTER_REGION ="";
						Utility.URL_FILTER_BLOCK ="";
						Utility.URL_FILTER_AVGPRICESTART="";
						Utility.URL_FILTER_AVGPRICEEND="";
						Utility.URL_FILTER_KIND="";
						getLocationData();// 获取位置相关数据
						getMapData();// 获取地图相关数据
						Utility.closeProgressDialog();
					};
				}.start();

			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Local dialog used only by drag reloads; refreshes use the shared dialog in Utility.
	 */
	private void showProgressDialog() {// 开启进度条
		dialog = new ProgressDialog(this);
		dialog.setMessage("获取数据中...");
		dialog.show();
	}

	private void closeProgressDialog() {// 关闭进度条
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	// 底图覆盖，当用手指触摸地图时，创造一个新的覆盖物
	// 在覆盖物中处理拖移过程中的地图刷新
	private void moveMap(List<Overlay> overlay) {

		// Invisible overlay that only watches touches; it shows no markers.
		Overlay bottomOverlay = new Overlay() {
			private GestureDetector gestureDetector = new GestureDetector(
					new MyGestureDetector() {

						@Override
						public void makeMapLarge() {
							mapController = mapView.getController();
							mapController.setZoom(mapView.getZoomLevel() + 1);
							mapView.displayZoomControls(true);
							mapView.getMapCenter();
							mapView.getMaxZoomLevel();
						}
					});

			@Override
			public boolean onTouchEvent(MotionEvent event, MapView mapView) {

				// The detector sees every event first, so its callbacks run alongside the drag
				// tracking below.
				gestureDetector.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mapView.getGlobalVisibleRect(mRectSrc);
					projection = mapView.getProjection();
					// Pixels are relative to the view, so half its width and height give the
					// on-screen centre.
					MapCenterPoint01 = projection.fromPixels(
							(mRectSrc.right - mRectSrc.left) / 2,
							(mRectSrc.bottom - mRectSrc.top) / 2);
					// 开始拖动时，先取消前一个ACTION_UP中创建的线程
					if (dialogThread != null) {
						// Stops the previous poller and clears the current id, so that poller
						// cannot post a reload even if it sees a settled centre before its loop
						// ends.
						dialogThread.flag = false;
						CURRENT_THREAD_ID = -1;
					}
					break;
				case MotionEvent.ACTION_UP:
					mapView.getGlobalVisibleRect(mRectSrc);
					projection = mapView.getProjection();
					newMapCenterPoint = projection.fromPixels(
							(mRectSrc.right - mRectSrc.left) / 2,
							(mRectSrc.bottom - mRectSrc.top) / 2);
					// A tap without movement leaves the centre unchanged, so no reload is started.
					if (!MapCenterPoint01.equals(newMapCenterPoint)) {
						dialogThread = new DialogThread();
						CURRENT_THREAD_ID = dialogThread.getId();
						dialogThread.start();
					}
					// Set on every finger lift, whether or not the map moved.
					Data.listChanged = true;

					break;
				case MotionEvent.ACTION_MOVE:

					break;
				}
				// Returns the base class result instead of consuming the event, so the map still
				// receives the gesture.
				return super.onTouchEvent(event, mapView);

			}

		};
		// Index 0 puts it first in the overlay list, below every marker added afterwards.
		overlay.add(0, bottomOverlay);
	}

	// 获取定位信息
	private void getLocationData() {
		// A null result is reported as a missing SIM card; otherwise success depends on whether a
		// location list is now stored.
		if (Utility.getLocationData(this) == null) {
			Message msg = new Message();
			msg.obj = "请插入SIM卡";
			this.refresh_failureHandler.sendMessage(msg);
		} else if (Utility.locationMessage_List != null) {
			location_successHandler.sendMessage(location_successHandler
					.obtainMessage());
		} else {
			location_failureHandler.sendMessage(location_failureHandler
					.obtainMessage());
		}
	}

	// 获取地图相关数据
	private void getMapData() {
		try {
			// Requests up to 20 districts within radius 3000 of the current location, scaling both
			// coordinates by Utility.radio.
			String URL = "http://open.fangjia.com/district/list?"
					+ Utility.URL_TOKEN + Utility.URL_CITY
					+ "&pageSize=20&lat=" + new DecimalFormat("").format(Utility.currentLat
							* Utility.radio)
					+ "&lng=" + new DecimalFormat("").format(Utility.currentLng
							* Utility.radio) + "&radius=3000";
			Utility.URL_ADDLIST = URL;

			String jsonStr = Utility.getJSONData(this, URL);
			dismap_json = new DistrictMapJSON(jsonStr);
			// Replaces the shared list before posting, and pasteHandler reads this shared list
			// when it runs.
			Utility.districtMapMessage_List = dismap_json.getList();
			if (Utility.districtMapMessage_List != null
					&& Utility.districtMapMessage_List.size() > 0) {
				pasteHandler.sendMessage(pasteHandler.obtainMessage());
			} else {
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	// 覆盖物贴图
	public void pasteOverlayByDate(ArrayList<DistrictMapMessage> newMessage_List) {
		// Removing child views also closes any open marker popup.
		this.mapView.removeAllViews();
		this.mapView.getOverlays().clear();// 每次调用之前，先把之前的标签清楚
		// Clearing the overlays removed the drag overlay too, so it is put back first.
		this.moveMap(overlay);
		boolean needAddKeyWordOverLay = false;
		// The keyword marker needs adding at the end only when a keyword centre exists and no
		// district in this list matches it.
		if (keywordLat != 0.0) {
			needAddKeyWordOverLay = true;
		}
		// The loop runs i from 1 to size, so i - 1 is the list position given to each overlay.
		for (int i = 1, iLen = newMessage_List.size(); i < iLen + 1; i++) {
			message = newMessage_List.get(i - 1);
			int avgPrice = 0;
			try {
				// Unparsable or missing prices become 0 and fall into the lowest bucket that 0
				// fits, the first one when CITY_PRICE_POINT[0] is at least 0.
				avgPrice = Integer.parseInt(message.getDefaultAvgPrice());
			} catch (Exception e) {
				avgPrice = 0;
			}
			// The thresholds must rise in order. For example, a price above CITY_PRICE_POINT[1]
			// but at or below CITY_PRICE_POINT[2] gets flag03, and anything above
			// CITY_PRICE_POINT[3] gets flag05.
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
			// Stored coordinates are divided by Utility.radio, the same division the keyword
			// lookup applies, so equal source values give equal doubles.
			double lat = message.getLat() / Utility.radio;
			double lng = message.getLng() / Utility.radio;
			// 加上此房源是否为按关键字搜索得到的结果，如果是，则显示中心位置标志
			boolean hasKeyWordOverLay = false;
			// An exact match with the keyword centre swaps in the search-centre icon and records
			// this overlay as the keyword overlay.
			if (lat == keywordLat && lng == keywordLng) {
				drawable = getResources().getDrawable(R.drawable.search_center);
				needAddKeyWordOverLay = false;
				hasKeyWordOverLay = true;
			}
			// GeoPoint takes integer micro-degrees, for example 31.23 becomes 31230000.
			geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
			dismapOverlay = new DistrictMapOverlay(drawable, this, mapView,
					geoPoint, message, i - 1);

			OverlayItem overlayitem = new OverlayItem(this.geoPoint, "", "");
			dismapOverlay.addOverlay(overlayitem);
			dismapOverlay
					.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {
						@Override
						public void onFocusChanged(ItemizedOverlay overlay,
								OverlayItem newFocus) {
							if (newFocus == null) {
								DistrictMapActivity.this.mapView
										.removeAllViews();// 用户点击地图其他位置的时候把popupOverlay移除地图
							}
						}
					});
			this.overlay.add(dismapOverlay);
			if (hasKeyWordOverLay) {
				disKeywordOverLay = dismapOverlay;
			}
		}
		// 如果当前地图是关键字搜索后的地图,则把关键字覆盖物加在最上面
		if (needAddKeyWordOverLay) {
			if (disKeywordOverLay != null) {
				this.overlay.add(disKeywordOverLay);
			}
		}
		// Dismisses the shared dialog shown by the refresh button.
		Utility.closeProgressDialog();

	}

	/*
	 * 定时线程：每隔200毫秒检查一次地图中心点，地图停止移动后再获取新地图的数据
	 */
	class DialogThread extends Thread {
		/**
		 * Cleared by the poller itself once the centre settles, and by ACTION_DOWN to cancel it.
		 */
		boolean flag = true;
		long threadID;

		public void run() {
			while (this.flag) {
				try {
					threadID = getId();
					Thread.sleep(200);
					// Reads the view rectangle and projection from this worker thread, using the
					// same rectangle fields as the touch handler.
					mapView.getGlobalVisibleRect(mRectSrc);
					projection = mapView.getProjection();
					oldMapToplef = projection.fromPixels(0, 0);

					oldMapCenter = projection.fromPixels(
							(mRectSrc.right - mRectSrc.left) / 2,
							(mRectSrc.bottom - mRectSrc.top) / 2);

					oldMapBottomRight = projection.fromPixels(mRectSrc.right
							- mRectSrc.left, mRectSrc.bottom - mRectSrc.top);
					// 等待过程中，地图中心有所改变//继续等待
					if (!oldMapCenter.equals(newMapCenterPoint)) {
						// A moved centre replaces the remembered corners and centre, and the loop
						// waits another 200 ms.
						newMapToplefPoint = oldMapToplef;
						newMapCenterPoint = oldMapCenter;
						newMapBottomRightPoint = oldMapBottomRight;
					}
					// 等待过程中，地图中心没有改变，中断等待
					else {
						newMapToplefPoint = oldMapToplef;
						newMapCenterPoint = oldMapCenter;
						newMapBottomRightPoint = oldMapBottomRight;
						this.flag = false;
						// A superseded poller still stops here but posts nothing, so only the
						// newest settle causes a download.
						if (CURRENT_THREAD_ID == threadID) {
							handler.sendMessage(handler.obtainMessage());
						}
					}
					Log.d("demo", "当前地图左上角坐标--->"
							+ String.valueOf(newMapToplefPoint));
					Log.d("demo", "当前地图中心坐标--->"
							+ String.valueOf(newMapCenterPoint));
					Log.d("demo", "当前地图右下坐标--->"
							+ String.valueOf(newMapBottomRightPoint));
				} catch (Exception e) {
					// This runs on the poller thread, not the UI thread, so the toast is shown on
					// the UI thread. An exception here will not end the loop while flag is still true.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(DistrictMapActivity.this, "DialogThread",
									Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created as a field initializer on the main thread, so handleMessage runs there even when a
	 * worker thread posts the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			getJSON();
		}

	};

	/**
	 * 拖动地图绘制地图
	 */
	private void getJSON() {
		// The dialog is shown here on the main thread; the worker below dismisses it after one
		// second.
		showProgressDialog();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					closeProgressDialog();
					// Saving the settled centre means a later refreshMapView re-centres on the
					// position the user dragged to.
					Data.centerLat_dis = newMapCenterPoint.getLatitudeE6()/1e6;
					Data.centerLng_dis = newMapCenterPoint.getLongitudeE6()/1e6;
					// Appending "0000" to a micro-degree integer multiplies it by 10,000 as text;
					// for example 31230000 becomes 312300000000. Price and kind filters come from
					// the shared filter URL parts.
					disMapUrl = ("http://open.fangjia.com/district/list?"
							+ Utility.URL_TOKEN
							+ Utility.URL_CITY
							+ "&lat="
							+ newMapCenterPoint.getLatitudeE6()
							+ "0000"
							+ "&lng="
							+ newMapCenterPoint.getLongitudeE6()
							+ "0000"
							+ "&latA="
							+ newMapToplefPoint.getLatitudeE6()
							+ "0000"
							+ "&lngA="
							+ newMapToplefPoint.getLongitudeE6()
							+ "0000"
							+ "&latB="
							+ newMapBottomRightPoint.getLatitudeE6()
							+ "0000"
							+ "&lngB="
							+ newMapBottomRightPoint.getLongitudeE6()
							+ "0000"
							+"&avgPriceStart="
							+Utility.URL_FILTER_AVGPRICESTART
							+"&avgPriceEnd="
							+ Utility.URL_FILTER_AVGPRICEEND
							+ "&kind="
							+ Utility.URL_FILTER_KIND);
					System.out.println("拖动地图获取数据:" + disMapUrl);
					getNewDistrictMapData(disMapUrl);

					// The second assignment leaves the bounding-box query without price or kind
					// parameters; this is the form the filter button later passes on.
					disMapUrl = ("http://open.fangjia.com/district/list?"
							+ Utility.URL_TOKEN + Utility.URL_CITY + "&lat="
							+ newMapCenterPoint.getLatitudeE6() + "0000"
							+ "&lng=" + newMapCenterPoint.getLongitudeE6()
							+ "0000" + "&latA="
							+ newMapToplefPoint.getLatitudeE6() + "0000"
							+ "&lngA=" + newMapToplefPoint.getLongitudeE6()
							+ "0000" + "&latB="
							+ newMapBottomRightPoint.getLatitudeE6() + "0000"
							+ "&lngB="
							+ newMapBottomRightPoint.getLongitudeE6() + "0000");
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	// 根据拖动后的地图范围获取小区数据
	private void getNewDistrictMapData(String url) {
		try {
			// Records the URL in Utility.URL_ADDLIST before the data it produces arrives.
			Utility.URL_ADDLIST = url;
			String jsonStr = Utility.getJSONData(this, url);
			dismap_json = new DistrictMapJSON(jsonStr);
			Utility.districtMapMessage_List = dismap_json.getList();
			if (Utility.districtMapMessage_List != null
					&& Utility.districtMapMessage_List.size() > 0) {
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
	 * Closes the shared dialog and shows a centred "no matching district" toast; it is used by
	 * both refresh and drag loads.
	 */
	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(DistrictMapActivity.this, "抱歉,未找到符合条件的小区...",
					10);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	};

	/**
	 * Rebuilds the filter summary and all markers from the shared list on the main thread.
	 */
	private Handler pasteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			filterText.setText(getFromFilter());
			pasteOverlayByDate(Utility.districtMapMessage_List);
		}
	};
	/**
	 * The message text comes from msg.obj, so senders must put a String there.
	 */
	private Handler refresh_failureHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text = (String) msg.obj;
			Toast toast = Toast.makeText(DistrictMapActivity.this, text,
					Toast.LENGTH_SHORT);
			toast.show();
			positionText.setText("未获取到当前位置");
		}
	};

	/**
	 * Re-centres on the located coordinates, converted to micro-degrees.
	 */
	private Handler location_successHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 初始化当前地图中心点为 定位的经纬度
			DistrictMapActivity.this.mapController
					.setCenter(new GeoPoint((int) (Utility.currentLat * 1e6),
							(int) (Utility.currentLng * 1e6)));
			positionText.setText(Utility.locationAddress);

		}
	};

	private Handler location_failureHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			positionText.setText("未获取到当前位置");
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs on the main thread from the layout callback. A keyword search moves the stored centre
	 * first, then the map is centred and zoomed before the corners are read, so the bounding box
	 * matches the final view.
	 */
	public void refreshMapView() {
		mapController = mapView.getController();
		overlay = mapView.getOverlays();
		mapView.setBuiltInZoomControls(true);
		if (FilterActivity.keyword != null && !"".equals(FilterActivity.keyword)) {
			getNewMapCenterByKeyWord();
		}
		mapController.setCenter(new GeoPoint((int) (Data.centerLat_dis
				* 1e6), (int) (Data.centerLng_dis * 1e6)));
		mapController
				.setZoom(Data.zoom_dis);
		// Corners come from view-local pixels: (0, 0) is the top-left and (width, height) the
		// bottom-right.
		mapView.getGlobalVisibleRect(mRectSrc);
		Rect loacalRect = new Rect();
		mapView.getLocalVisibleRect(loacalRect);
		projection = mapView.getProjection();
		newMapToplefPoint = projection.fromPixels(0, 0);
		newMapBottomRightPoint = projection.fromPixels(mRectSrc.right
				- mRectSrc.left, mRectSrc.bottom - mRectSrc.top);
		// Micro-degrees are converted back to degrees, for example 31230000 becomes 31.23, before
		// being scaled by Utility.radio in the URL.
		latA = newMapToplefPoint.getLatitudeE6() / 1e6;
		lngA = newMapToplefPoint.getLongitudeE6() / 1e6;
		latB = newMapBottomRightPoint.getLatitudeE6() / 1e6;
		lngB = newMapBottomRightPoint.getLongitudeE6() / 1e6;
		disMapUrl = "http://open.fangjia.com/district/list?" + Utility.URL_TOKEN
				+ Utility.URL_CITY + "&latA="
				+ new DecimalFormat("").format(latA * Utility.radio) + "&lngA="
				+ new DecimalFormat("").format(lngA * Utility.radio) + "&latB="
				+ new DecimalFormat("").format(latB * Utility.radio) + "&lngB="
				+ new DecimalFormat("").format(lngB * Utility.radio);
		refreshMapDataAndOverLay();
	}

	/**
	 * Uses only the first match. An empty or failed result is swallowed by the catch, leaving the
	 * centre and keyword coordinates unchanged.
	 */
	private void getNewMapCenterByKeyWord() {
		String URL;
		try {
			URL = "http://open.fangjia.com/district/fetchByKeyword?"
					+ Utility.URL_TOKEN + Utility.URL_CITY + "&keyword="
					+ FilterActivity.keyword;
			System.out.println("getNewMapCenterByKeyWord:" + URL);
			String disdetail = Utility.getJSONData(URL);
			DistrictDetailJSON map_json = new DistrictDetailJSON(disdetail);
			if (map_json != null && map_json.getList() != null
					&& map_json.getList().get(0).getLat() != null) {
				keywordLat = map_json.getList().get(0).getLat() / Utility.radio;
				keywordLng = map_json.getList().get(0).getLng() / Utility.radio;
				Data.centerLat_dis = keywordLat;
				Data.centerLng_dis = keywordLng;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 刷新覆盖物
	private void refreshMapDataAndOverLay() {
		// 贴图
		String URL;
		try {
			// The filter parameters are appended at request time and are not stored back into
			// disMapUrl.
			URL = disMapUrl + "&avgPriceStart="+Utility.URL_FILTER_AVGPRICESTART+"&avgPriceEnd="
					+ Utility.URL_FILTER_AVGPRICEEND + "&kind="
					+ Utility.URL_FILTER_KIND;
			System.out.println("refreshMapDataAndOverLay url" + URL);
			String jsonStr = Utility.getJSONData(URL);
			DistrictMapJSON disMapJson = new DistrictMapJSON(jsonStr);

			Utility.districtMapMessage_List = disMapJson.getList();
			// The overlays are cleared even if the list turns out empty. An empty result leaves
			// the map with no markers, but the drag overlay is put back so a drag reloads.
			this.overlay.clear();
			filterText.setText(getFromFilter());
			if (Utility.districtMapMessage_List != null
					&& Utility.districtMapMessage_List.size() > 0) {
				pasteOverlayByDate(Utility.districtMapMessage_List);
			} else {
				moveMap(overlay);
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Builds the text shown in the filter bar from the static selections in FilterActivity; "不限"
	 * entries are left out.
	 */
	private String getFromFilter() {
		// 拼接已选择的筛选条件
		StringBuilder result = new StringBuilder();
		result.append("您已经选择:");
		 if(FilterActivity.keyword != null && !"".equals(FilterActivity.keyword))
		 {
			 result.append("," + FilterActivity.keyword);
		 }
		 
		// 加载区域信息
		if (FilterActivity.areaStr != null && !"不限".equals(FilterActivity.areaStr)) {
			result.append("," + FilterActivity.areaStr);
		}
		// 加载板块信息
		if (FilterActivity.blockStr != null && !"不限".equals(FilterActivity.blockStr)) {
			result.append("," + FilterActivity.blockStr);
		}
		// 加载大致价格信息
		if (FilterActivity.unitpriceStr != null
				&& !"不限".equals(FilterActivity.unitpriceStr)) {
			result.append("," + FilterActivity.unitpriceStr);
		}
		// 加载类型信息
		if (FilterActivity.typeStr != null && !"不限".equals(FilterActivity.typeStr)) {
			result.append("," + FilterActivity.typeStr);
		}
		String str = result.toString();
		// Only an added item leaves the prefix followed by a comma. For example, "您已经选择:,X,Y"
		// becomes "X,Y", while the bare prefix with no items becomes an empty string.
		if (str.contains("您已经选择:,")) {
			str = str.replaceFirst("您已经选择:,", "");
		} else {
			str = "";
		}
		return str;
	}
}
