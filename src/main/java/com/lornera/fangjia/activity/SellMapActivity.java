/*
 * Shows listings for sale on a Google map as price-coloured flag overlays and fetches new listings
 * whenever the visible area changes. Listings are fetched on worker threads through
 * Utility.getJSONData and parsed by SellHouseMapJSON into the shared Utility.sellMapMessage_List.
 * Handler messages then bring drawing back to the UI thread, where pasteOverlayByDate draws them.
 * After a drag or zoom, a DialogThread samples the map centre every 200 ms until two samples
 * match, then triggers getJSON, which builds a bounding-box query from the settled corners. Static
 * fields carry the current bounds, keyword position and query URL between calls, and instance
 * holds the latest created activity.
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
import com.lornera.fangjia.control.gesture.MyGestureDetector;
import com.lornera.fangjia.control.overlay.SellMapOverlay;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.SellHouseMapJSON;
import com.lornera.fangjia.domain.SellListMessage;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class SellMapActivity extends MapActivity{
	
	/**
	 * Position of the marker most recently built in pasteOverlayByDate.
	 */
	private GeoPoint geoPoint;
	/**
	 * Last settled viewport corners and centre, written by DialogThread and on ACTION_UP; getJSON
	 * reads all three to build its query.
	 */
	private GeoPoint newMapToplefPoint;
	private GeoPoint newMapCenterPoint;
	private GeoPoint newMapBottomRightPoint;
	/**
	 * Per-tick samples taken by DialogThread; the centre sample is compared with newMapCenterPoint
	 * to detect when the map stops moving.
	 */
	private GeoPoint oldMapToplef;
	private GeoPoint oldMapCenter;
	private GeoPoint oldMapBottomRight;
	/**
	 * Centre captured on ACTION_DOWN and compared with the centre on ACTION_UP to decide whether a
	 * drag actually moved the map.
	 */
	private GeoPoint MapCenterPoint01;
	
	private RelativeLayout positionLayout;
	private MapController mapController;
	private List<Overlay> overlay;
	private MapView mapView;
	private SellMapOverlay sellmapOverlay;
	/**
	 * Keeps the overlay whose listing sits exactly on the keyword position, so an earlier keyword
	 * marker can be re-added when a later batch lacks it.
	 */
	private SellMapOverlay sellKeywordOverLay;
	private Drawable drawable;
	private SellHouseMapJSON dismap_json;
	private SellListMessage message;
	/**
	 * Visible bounds in degrees: A is the top-left corner and B is the bottom-right corner.
	 */
	private static double latA_sell = 0.0;
	private static double lngA_sell = 0.0;
	private static double latB_sell = 0.0;
	private static double lngB_sell = 0.0;
	/**
	 * Resolved keyword position in degrees; 0.0 means no keyword position, which
	 * pasteOverlayByDate tests with keywordLat_sell != 0.
	 */
	private static double keywordLat_sell = 0.0;
	private static double keywordLng_sell = 0.0;
	
	/**
	 * Bounding-box part of the listing query without filter parameters; reused by
	 * refreshMapDataAndOverLay and getJSON and passed to SellFilterActivity.
	 */
	private static String sellMapUrl;
	
	/**
	 * Reused by getGlobalVisibleRect on both the UI thread and DialogThread; its width and height
	 * give the pixel position of the bottom-right corner.
	 */
	private Rect mRectSrc = new Rect();
	private Projection projection;
	private ImageButton refreshButton;
	private DialogThread dialogThread;
	/**
	 * Id of the only DialogThread allowed to trigger a fetch; -1 means none, so a cancelled thread
	 * that settles sends nothing.
	 */
	private long CURRENT_THREAD_ID = -1;
	private TextView filterText;
	private ProgressDialog dialog;
	
	private ImageButton shaixuanButton;
	
	private ImageButton backButton;//title
	private ImageButton homeButton;
	
	private TextView positionText;
	private static SellMapActivity instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.districtmap);
		Utility.trackPageView("/SellMap");
		instance = this;
		setTitleView(); 
		mapView = (MapView) findViewById(R.id.dismap_mapView);
		setMapView();
		// With filter data already present, the first layout pass set up in onResume runs
		// refreshMapView.
		if(Utility.isHasSellFilterData == true){
			Utility.isNeedRefresh_SellMap = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-centres each time the activity resumes, converting degrees to micro-degrees, e.g.
		// 31.2 becomes 31200000.
		mapController = mapView.getController();
		mapController.setCenter(new GeoPoint(
				(int) (Data.centerLat_sell * 1E6),
				(int) (Data.centerLng_sell * 1E6)));
		// refreshMapView reads the map's visible rect and projection, so it waits for a layout
		// pass; isFirst limits each listener to one run.
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;

					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							if (Utility.isNeedRefresh_SellMap == true) {
								refreshMapView();
								// Cleared after the refresh so later layout passes and resumes do
								// not fetch again until something sets it.
								Utility.isNeedRefresh_SellMap = false;
							}
						}
					}
				});
		// Drops child views such as listing popups left on the map.
		mapView.removeAllViews();
	}
	
	@SuppressWarnings("static-access")
	public static SellMapActivity getInstance() {
		return instance;
	}
	
	/**
	 * Binds the title bar, position line, filter summary and navigation buttons.
	 */
	private void setTitleView() {
		positionLayout = (RelativeLayout) findViewById(R.id.position_layout);
		TextView titleNameText = (TextView) findViewById(R.id.dismap_title_name);
		positionText = (TextView) findViewById(R.id.dismap_position_txt);
		positionText.setText(Utility.locationAddress);
		titleNameText.setText("二手房地图");
		drawable = getResources().getDrawable(R.drawable.flag);
		backButton = (ImageButton) this.findViewById(R.id.dismap_title_backButton);
		homeButton = (ImageButton) this.findViewById(R.id.dismap_title_homeButton);
	
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SellMapActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});
		filterText = (TextView) findViewById(R.id.filter_txt);
		filterText.setText(this.getFromFilter());
		filterText.setTextColor(Color.argb(255, 0, 0, 0));
		
		shaixuanButton = (ImageButton) this.findViewById(R.id.shuaixuan_button);

		shaixuanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The filter screen opens only once filter option data has loaded; it receives the
				// current selections and the bounding-box URL.
				if (Utility.filterDataMessage_List != null
						&& Utility.filterDataMessage_List.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(SellMapActivity.this,
							SellFilterActivity.class);
					Bundle data = new Bundle();
					data.putInt("KEY_ACTIVITY_ID", 2);
					data.putString("areaStr", SellFilterActivity.areaStr);
					data.putString("blockStr", SellFilterActivity.blockStr);
					data.putString("sellpriceStr",
							SellFilterActivity.sellpriceStr);
					data.putString("acreageStr", SellFilterActivity.acreageStr);
					data.putString("typeStr", SellFilterActivity.typeStr);
					data.putString("url", sellMapUrl);
					intent.putExtras(data);
					startActivity(intent);
				} else {
					Toast t = Toast.makeText(SellMapActivity.this, "尚未加载筛选数据",
							Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});
	}
	/**
	 * Sets zoom and centre, draws the cached listings, and wires the zoom and refresh controls.
	 */
	public void setMapView(){
		if(Utility.iscurrentCityLocation == false){
			// The current-position bar is shown only when the map is for the located city.
			positionLayout.setVisibility(View.GONE);
		}
		mapController = mapView.getController();
		overlay = mapView.getOverlays();
		mapController.setZoom(Utility.mapControllZoom);
		mapView.setBuiltInZoomControls(true);
		mapController.setCenter(new GeoPoint(
				(int) (Data.centerLat_sell * 1E6),
				(int) (Data.centerLng_sell * 1E6)));
		
		// pasteOverlayByDate reads the list's size first, so Utility.sellMapMessage_List must be
		// non-null here.
		overlay.clear();
		filterText.setText(this.getFromFilter());
		pasteOverlayByDate(Utility.sellMapMessage_List);
		
		ZoomButtonsController zbc = mapView.getZoomButtonsController();
		zbc.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {  
		    
	        @Override  
	        public void onVisibilityChanged(boolean visible) {  
	        }  
	        @Override  
	        public void onZoom(boolean zoomIn) {
	        	mapView.removeAllViews();
	        	mapView.getOverlays().clear();
	        	if(zoomIn == true){
	        		mapController.setZoom(mapView.getZoomLevel()+1);
	        	}else{
	        		mapController.setZoom(mapView.getZoomLevel()-1);
	        	}
				dialogThread = new DialogThread();
				// Recording the id makes this thread the one whose settle is allowed to call
				// getJSON.
				CURRENT_THREAD_ID = dialogThread.getId();
				dialogThread.start();
	        }  
	    });  
		
		refreshButton = (ImageButton) findViewById(R.id.dismap_refreshbutton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positionText.setText("正在获取当前位置");
				Utility.showProgressDialog(SellMapActivity.this, "请稍候", "数据刷新中...");
				new Thread() {
					@Override
					public void run() {
						// Recentres on the device position and blanks every sell filter part so
						// the search is unfiltered.
						Data.centerLat_sell = Utility.currentLat;
						Data.centerLng_sell = Utility.currentLng;
						Utility.URL_SELLFILTER_REGION="";
						Utility.URL_SELLFILTER_BLOCK="";
						Utility.URL_SELLFILTER_TOTALPRICESTART="";
						Utility.URL_SELLFILTER_TOTALPRICEEND="";
						Utility.URL_SELLFILTER_AREASTART="";
						Utility.URL_SELLFILTER_AREAEND="";
						Utility.URL_SELLFILTER_ROOM="";
						// Location runs before listings so the map centre updates first; both
						// report through Handlers because this runs off the UI thread.
						getLocationData();
						getMapData();
						Utility.closeProgressDialog();
					}
				}.start();
			}
		});
	}
	
	/**
	 * Resolves a keyword centre if one is set, applies centre and zoom, reads the viewport
	 * corners, stores the bounding-box URL and loads listings.
	 */
	public void refreshMapView() {
		mapController = mapView.getController();
		overlay = mapView.getOverlays();
		mapView.setBuiltInZoomControls(true);
		if (SellFilterActivity.keyword != null
				&& !"".equals(SellFilterActivity.keyword)) {
			getNewMapCenterByKeyWord();
		}
		mapController.setCenter(new GeoPoint(
				(int) (Data.centerLat_sell * 1E6),
				(int) (Data.centerLng_sell * 1E6)));
		mapController.setZoom(Data.zoom_sell);
		mapView.getGlobalVisibleRect(mRectSrc);
		Rect loacalRect = new Rect();
		mapView.getLocalVisibleRect(loacalRect);
		projection = mapView.getProjection();
		// Corners come from pixel (0,0) and from the visible rect's width and height, i.e. the
		// bottom-right pixel.
		newMapToplefPoint = projection.fromPixels(0, 0);
		newMapBottomRightPoint = projection.fromPixels(mRectSrc.right
				- mRectSrc.left, mRectSrc.bottom - mRectSrc.top);
		// Micro-degree integers back to degrees, e.g. 31230000 becomes 31.23.
		latA_sell = (double) newMapToplefPoint.getLatitudeE6() / 1e6;
		lngA_sell = (double) newMapToplefPoint.getLongitudeE6() / 1e6;
		latB_sell = (double) newMapBottomRightPoint.getLatitudeE6() / 1e6;
		lngB_sell = (double) newMapBottomRightPoint.getLongitudeE6() / 1e6;
		// Each corner in degrees is multiplied by Utility.radio and formatted before it is put in
		// the query.
		sellMapUrl = "http://api.housing.example/map/sellHouse?" + Utility.URL_TOKEN + Utility.URL_CITY
				+ "&latA="
				+ new DecimalFormat("").format(latA_sell
						* Utility.radio) + "&lngA="
				+ new DecimalFormat("").format(lngA_sell
						* Utility.radio) + "&latB="
				+ new DecimalFormat("").format(latB_sell
						* Utility.radio) + "&lngB="
				+ new DecimalFormat("").format(lngB_sell
						* Utility.radio);
		refreshMapDataAndOverLay();
	}

	private void getLocationData(){
		// A null result reports the SIM message; otherwise whether a location list exists decides
		// success or failure.
		if(Utility.getLocationData(this) == null){
			Message msg=new Message();
			msg.obj="请插入SIM卡";
			refresh_failureHandler.sendMessage(msg);
		}else{
			if(Utility.locationMessage_List!=null){
				location_successHandler.sendMessage(location_successHandler.obtainMessage());
			}else{
				location_failureHandler.sendMessage(location_failureHandler.obtainMessage());
			}
		}
	}
	private void getMapData() {
		try {
			// Queries up to 20 listings within a radius of the device position rather than the
			// visible box.
			String URL = "http://api.housing.example/map/sellHouse?" + Utility.URL_TOKEN + Utility.URL_CITY
					+ "&pageSize=20" + "&lat="
					+ new DecimalFormat("").format(Utility.currentLat
							* Utility.radio)
					+ "&lng="
					+ new DecimalFormat("").format(Utility.currentLng
							* Utility.radio) + "&radius=3000";
			Utility.URL_ADDLIST = URL;
			String jsonStr = Utility.getJSONData(this, URL);
			dismap_json = new SellHouseMapJSON(jsonStr);
			Utility.sellMapMessage_List = dismap_json.getList();
			// A non-empty list is drawn on the UI thread through pasteHandler; an empty or null
			// list leads to the failure toast. An IOException only prints, and no Handler message
			// is sent.
			if (Utility.sellMapMessage_List != null
					&& Utility.sellMapMessage_List.size() > 0) {
				pasteHandler.sendMessage(pasteHandler.obtainMessage());
			} else {
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the keyword, takes the first match, converts its coordinates back with
	 * Utility.radio and stores them both as the map centre and as the keyword position.
	 */
	private void getNewMapCenterByKeyWord() {
		try{
			String URL = "http://api.housing.example/district/fetchByKeyword?"+Utility.URL_TOKEN+Utility.URL_CITY+"&keyword="+URLEncoder.encode(SellFilterActivity.keyword, "UTF-8");
			System.out.println("getNewMapCenterByKeyWord:" + URL);
			String disdetail = Utility.getJSONData(URL);
			DistrictDetailJSON detail_json = new DistrictDetailJSON(disdetail);
			// An empty match list throws inside the try, and the catch leaves the centre
			// unchanged.
			if(detail_json != null && detail_json.getList() != null && detail_json.getList().get(0).getLat() != null){
				Data.centerLat_sell = detail_json.getList().get(0).getLat()/Utility.radio;
				Data.centerLng_sell = detail_json.getList().get(0).getLng()/Utility.radio;
				keywordLat_sell = Data.centerLat_sell;
				keywordLng_sell = Data.centerLng_sell;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends the current price, area and room filters to the bounding-box URL, fetches and
	 * redraws directly.
	 */
	private void refreshMapDataAndOverLay() {
		try {
			String URL = sellMapUrl + "&totalPriceStart="
					+ Utility.URL_SELLFILTER_TOTALPRICESTART
					+ "&totalPriceEnd="
					+ Utility.URL_SELLFILTER_TOTALPRICEEND + "&areaStart="
					+ Utility.URL_SELLFILTER_AREASTART + "&areaEnd="
					+ Utility.URL_SELLFILTER_AREAEND + "&room="
					+ Utility.URL_SELLFILTER_ROOM;
			System.out.println("filter_searchmap:" + URL);
			String jsonStr = Utility.getJSONData(URL);
			SellHouseMapJSON sellmap_json = new SellHouseMapJSON(jsonStr);
			Utility.sellMapMessage_List = sellmap_json.getList();
			overlay.clear();
			filterText.setText(this.getFromFilter());
			if (Utility.sellMapMessage_List != null
					&& Utility.sellMapMessage_List.size() > 0) {
				pasteOverlayByDate(Utility.sellMapMessage_List);					
			} else {
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Receives DialogThread's settle signal and runs getJSON on the UI thread, where the progress
	 * dialog can be shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getJSON();
		}
	};
	private void showProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("获取数据中...");
		dialog.show();
	}

	private void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Polls the viewport until it stops moving, then asks for a fetch; setting flag to false from
	 * outside cancels it.
	 */
	class DialogThread extends Thread {
		long threadID;
		boolean flag = true;
		public DialogThread() {
		}

		@Override
		public void run() {
			while (flag) {
				try{
					threadID = this.getId();
					Thread.sleep(200);
					mapView.getGlobalVisibleRect(mRectSrc);
					projection = mapView.getProjection();
					oldMapToplef = projection.fromPixels(0, 0);
					oldMapCenter = projection.fromPixels((mRectSrc.right - mRectSrc.left) / 2,
									(mRectSrc.bottom - mRectSrc.top) / 2);
					oldMapBottomRight = projection.fromPixels(
									mRectSrc.right - mRectSrc.left, mRectSrc.bottom - mRectSrc.top);
					// A centre different from the previous sample means the map is still moving,
					// e.g. during a fling; store it and poll again.
					if (!oldMapCenter.equals(newMapCenterPoint)) {					  
					  newMapToplefPoint = oldMapToplef;
					  newMapCenterPoint = oldMapCenter;
					  newMapBottomRightPoint = oldMapBottomRight;
					} else {
						// 存储新的地图中心点位置
						newMapToplefPoint = oldMapToplef;
						newMapCenterPoint = oldMapCenter;
						newMapBottomRightPoint = oldMapBottomRight;
						// Two equal samples in a row end the loop; if ACTION_UP already stored the
						// final centre, the first tick matches and the fetch follows after about
						// 200 ms.
						flag = false;
						// A thread superseded by a newer drag or zoom stops silently.
						if(CURRENT_THREAD_ID == threadID){
							handler.sendMessage(handler.obtainMessage());
						}
					  }
					Log.d("demo", "当前地图左上角坐标--->" + newMapToplefPoint.getLatitudeE6() + ","
							+ newMapToplefPoint.getLongitudeE6());
					Log.d("demo", "当前地图中心坐标--->" + newMapCenterPoint.getLatitudeE6() + ","
							+ newMapCenterPoint.getLongitudeE6());
					Log.d("demo", "当前地图右下坐标--->" + newMapBottomRightPoint.getLatitudeE6() + ","
							+ newMapBottomRightPoint.getLongitudeE6());
				}catch(Exception e){
					// An exception shows a toast, and the loop keeps polling because flag is
					// unchanged.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SellMapActivity.this, "DialogThread", Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}
			  }
			}
	}
	/**
	 * Shows the text passed in msg.obj and marks the position as unknown.
	 */
	private Handler refresh_failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text = (String) msg.obj;
			Toast toast = Toast.makeText(SellMapActivity.this, text,Toast.LENGTH_SHORT);
			toast.show();
			positionText.setText("未获取到当前位置");
		}
	};
	private Handler location_successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);		
			// Recentres on the device position in micro-degrees.
			mapController.setCenter(new GeoPoint((int) (Utility.currentLat * 1E6), (int) (Utility.currentLng * 1E6)));
			positionText.setText(Utility.locationAddress);
		}
	};
	
	private Handler location_failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			positionText.setText("未获取到当前位置");
		}
	};
	
	/**
	 * Shows a dialog, then on a worker thread converts the settled corners to a filtered
	 * bounding-box URL and fetches.
	 */
	private void getJSON() {
		showProgressDialog();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					closeProgressDialog();
					System.out.println("拖动地图 ：" + newMapCenterPoint.getLatitudeE6() + "," + newMapCenterPoint.getLongitudeE6());
					latA_sell = (double) newMapToplefPoint.getLatitudeE6() / 1e6;
					lngA_sell = (double) newMapToplefPoint.getLongitudeE6() / 1e6;
					latB_sell = (double) newMapBottomRightPoint.getLatitudeE6() / 1e6;
					lngB_sell = (double) newMapBottomRightPoint.getLongitudeE6() / 1e6;
					// Saves the settled centre so the next resume re-centres there.
					Data.centerLat_sell = (double) newMapCenterPoint.getLatitudeE6() / 1e6;
					Data.centerLng_sell = (double) newMapCenterPoint.getLongitudeE6() / 1e6;
					// Appending "0000" to a micro-degree integer multiplies it by 10000 in text,
					// e.g. 31230000 becomes 312300000000.
					sellMapUrl = "http://api.housing.example/map/sellHouse?" + Utility.URL_TOKEN + Utility.URL_CITY
					+ "&latA=" + newMapToplefPoint.getLatitudeE6() + "0000"					
					+ "&lngA="	+ newMapToplefPoint.getLongitudeE6() + "0000"					
					+ "&latB=" + newMapBottomRightPoint.getLatitudeE6() + "0000"					
					+ "&lngB="	+ newMapBottomRightPoint.getLongitudeE6() + "0000";
					String url = sellMapUrl + "&totalPriceStart="
										+ Utility.URL_SELLFILTER_TOTALPRICESTART
										+ "&totalPriceEnd="
										+ Utility.URL_SELLFILTER_TOTALPRICEEND
										+ "&areaStart="
										+ Utility.URL_SELLFILTER_AREASTART
										+ "&areaEnd="
										+ Utility.URL_SELLFILTER_AREAEND + "&room="
										+ Utility.URL_SELLFILTER_ROOM;
					System.out.println("sellmap 中拖动地图产生的的URL-------->" + url);
					getNewMapData(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Same fetch-and-report flow as getMapData, for a prepared URL.
	 */
	private void getNewMapData(String url) {
		System.out.println("getNewMapData");
		try {
			Utility.URL_ADDLIST = url;
			String jsonStr = Utility.getJSONData(SellMapActivity.this, url);
			dismap_json = new SellHouseMapJSON(jsonStr);
			Utility.sellMapMessage_List = dismap_json.getList();

			if (Utility.sellMapMessage_List != null
					&& Utility.sellMapMessage_List.size() > 0) {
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

	private Handler failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the shared progress dialog that the refresh and fetch paths opened, so a
			// query with no results does not leave it showing.
			Utility.closeProgressDialog();
			Toast toast = Toast.makeText(SellMapActivity.this,"抱歉,未找到符合条件的房源...",10);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	};

	/**
	 * Redraws the markers from Utility.sellMapMessage_List on the UI thread after a worker fetch.
	 */
	private Handler pasteHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			overlay.clear();
			filterText.setText(getFromFilter());
			System.out.println("pasteHandler");
			pasteOverlayByDate(Utility.sellMapMessage_List);
		}
	};

	public void pasteOverlayByDate(ArrayList<SellListMessage> newMessage_List) {
		System.out.println("pasteOverlayByDate" + newMessage_List.size());
		// Removes popups and every overlay, then moveMap puts the touch overlay back at index 0,
		// under the markers.
		mapView.removeAllViews();
		mapView.getOverlays().clear();
		moveMap(overlay);
		boolean needAddKeyWordOverLay = false;
		if(keywordLat_sell != 0){
			needAddKeyWordOverLay = true;
		}
		int iLen = newMessage_List.size();
		// Runs i from 1 to iLen, so listing i-1 is read and i-1 is also passed as the marker's
		// index.
		for (int i = 1; i < iLen + 1; i++) {
			message = newMessage_List.get(i - 1);
			int avgPrice = 0;
			try {
				// A missing or non-numeric price stays 0 and gets the lowest price colour.
				avgPrice = Integer.parseInt(message.getDefaultAvgPrice());
			} catch (Exception e) {
				// 不做任何处理
			} 
			// The thresholds are checked in order; e.g. a price above the second threshold but not
			// above the third gets flag03, and any price above the fourth gets flag05.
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
			double lat = message.getLat() / Utility.radio;
			double lng = message.getLng() / Utility.radio;
			boolean hasKeyWordOverLay = false;
			// Exact equality works because both positions come from the same division by
			// Utility.radio; the matching listing gets the search-centre icon.
			if(lat == keywordLat_sell && lng == keywordLng_sell){
				drawable = getResources().getDrawable(R.drawable.search_center);
				needAddKeyWordOverLay = false;
				hasKeyWordOverLay = true;
			}
			geoPoint = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
			// One overlay with one item per listing, so each marker reacts on its own.
			sellmapOverlay = new SellMapOverlay(drawable, SellMapActivity.this,mapView, geoPoint, message,(i - 1));
			OverlayItem overlayitem = new OverlayItem(geoPoint, "", "");
			sellmapOverlay.addOverlay(overlayitem);
			sellmapOverlay.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {
				public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
					// Losing focus removes the open popup.
					if (newFocus == null) {
						mapView.removeAllViews();
					}
				}
			});
			overlay.add(sellmapOverlay);
			if(hasKeyWordOverLay){
				sellKeywordOverLay = sellmapOverlay;
			}
		}
		// Re-adds the keyword marker from an earlier batch when this batch has no listing at that
		// position.
		if(needAddKeyWordOverLay && sellKeywordOverLay != null){
			overlay.add(sellKeywordOverLay);
		}
		Utility.closeProgressDialog();
	}

	/**
	 * Adds an overlay that records the centre on touch-down, cancels any running poll, and starts
	 * a new poll on touch-up if the map moved.
	 */
	private void moveMap(List<Overlay> overlay) {		
		Overlay bottomOverlay = new Overlay() {

			@Override
			public boolean onTouchEvent(MotionEvent event , MapView mapView) {
				/* 关联手势事件 */
				gestureDetector.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mapView.getGlobalVisibleRect(mRectSrc); 
					projection = mapView.getProjection();
					MapCenterPoint01 = projection.fromPixels((mRectSrc.right - mRectSrc.left)/ 2,(mRectSrc.bottom - mRectSrc.top)/ 2);
					// Stops the current poll so a drag that is still going does not trigger a
					// fetch.
					if(dialogThread != null){
						dialogThread.flag = false;
						CURRENT_THREAD_ID = -1;
					}
					break;
				}
				case MotionEvent.ACTION_UP:{					
					mapView.getGlobalVisibleRect(mRectSrc); 
					projection = mapView.getProjection();
					newMapCenterPoint = projection.fromPixels((mRectSrc.right - mRectSrc.left)/ 2,(mRectSrc.bottom - mRectSrc.top)/ 2);					
					if (!MapCenterPoint01.equals(newMapCenterPoint)) {
						dialogThread = new DialogThread();
						CURRENT_THREAD_ID = dialogThread.getId();
						dialogThread.start();
					}
					break;
				}
				}
			// Returning the superclass result lets the map still handle panning.
			return super.onTouchEvent(event, mapView);
			}
			
			// Every event is passed to the gesture detector; its makeMapLarge callback zooms in
			// one level and shows the zoom controls.
			private GestureDetector gestureDetector = new GestureDetector(
					new MyGestureDetector() {
						@Override
						public void makeMapLarge() {
							mapController = mapView.getController();
							mapController.setZoom(mapView.getZoomLevel() + 1);
							mapView.displayZoomControls(true);// 显示地图的放大、缩小控制条
							mapView.getMapCenter();
							mapView.getMaxZoomLevel();  //地图支持的最大缩放等级
						}
					});
		};
		overlay.add(0, bottomOverlay);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Joins the keyword and each filter value that is not null and not 不限 with commas, then
	 * removes the prefix. Example: keyword and area null, block "A" and price "B" give
	 * "您已经选择:,A,B", which becomes "A,B". With nothing selected there is no comma after the prefix,
	 * so the result is "".
	 */
	private String getFromFilter() {		
		StringBuilder result = new StringBuilder();
		result.append("您已经选择:");
		if(SellFilterActivity.keyword != null && !"".equals(SellFilterActivity.keyword)){
			result.append("," + SellFilterActivity.keyword);
		}
		if (SellFilterActivity.areaStr != null && !"不限".equals(SellFilterActivity.areaStr)){
			result.append("," + SellFilterActivity.areaStr);
		}
		if (SellFilterActivity.blockStr != null && !"不限".equals(SellFilterActivity.blockStr)) {
			result.append("," + SellFilterActivity.blockStr);
		}
		if (SellFilterActivity.sellpriceStr != null && !"不限".equals(SellFilterActivity.sellpriceStr)) {
			result.append("," + SellFilterActivity.sellpriceStr);
		}
		if (SellFilterActivity.acreageStr != null && !"不限".equals(SellFilterActivity.acreageStr)) {
			result.append("," + SellFilterActivity.acreageStr);
		}
		if (SellFilterActivity.typeStr != null && !"不限".equals(SellFilterActivity.typeStr)) {
			result.append("," + SellFilterActivity.typeStr);
		}
		String str = result.toString();
		if (str.contains("您已经选择:,")) {
			str = str.replaceFirst("您已经选择:,", "");
		} else {
			str = "";
		}
		return str;
	}	
}
