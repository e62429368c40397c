/*
 * Shows one district as a map marker. A tap puts an info bubble at the stored point, centres the
 * map there, and fills in the district's name, address and average price from the message. A tap
 * on the bubble shows a progress dialog and starts a background thread that fetches the district's
 * detail JSON into Utility.districtdetailMessage_List. Each thread writes its ID to
 * CURRENT_THREAD_ID and publishes only if that ID is unchanged, so a newer tap or a Back press
 * (which sets -1) discards an older result. The two handlers then open the detail screen or show a
 * failure alert.
 */
package com.lornera.fangjia.control.overlay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.lornera.fangjia.R;
import com.lornera.fangjia.activity.DistrictDetailActivity;
import com.lornera.fangjia.activity.DistrictDetailNoMapActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.domain.DistrictMapMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class DistrictMapOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private Context context;
	private MapView.LayoutParams geoLP;
	private DistrictMapMessage message;
	private MapController mapController;
	private GeoPoint geopoint;
	private int messageIndex;
	private MapView mapView;
	private View layout;

	private String address;
	private String block;
	private String city;
	private double lat;
	private double lng;
	private String name;
	private String region;
	private String stat;
	private String defaultMarkup;
	private String defaultWeekMarkup;
	private String defaultAvgPrice;
	private String weekend;
	private String distance;

	private ProgressDialog dialog;
	/**
	 * ID of the fetch thread whose result is still wanted; -1 means none, and the Back key in the
	 * progress dialog sets it back to -1.
	 */
	private long CURRENT_THREAD_ID = -1;
	private DistrictDetailJSON disdetail_json;
	private Thread dialogThread;

	public DistrictMapOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public DistrictMapOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	public DistrictMapOverlay(Drawable defaultMarker, Context context,
			MapView mapView, GeoPoint geopoint, DistrictMapMessage message,
			int messageIndex) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.mapView = mapView;
		this.geopoint = geopoint;
		this.message = message;
		this.messageIndex = messageIndex;
	}

	public void addOverlay(OverlayItem overlay) {
		overlayItems.add(overlay);
		this.populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	@Override
	protected boolean onTap(int index) {
		System.out.println("ontap");
		// Removes any bubble left from an earlier tap, so at most one bubble view stays on the
		// map.
		mapView.removeAllViews();
		// The bubble is anchored with its bottom centre on geopoint, the point given at
		// construction, whichever item was tapped.
		geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, geopoint,
				MapView.LayoutParams.BOTTOM_CENTER);
		layout = LayoutInflater.from(context).inflate(
				R.layout.districtmap_dialog, null);

		mapView.addView(layout, geoLP);

		mapView.getMapCenter();
		mapController = mapView.getController();
		mapController.setCenter(geopoint);
		address = message.getAddress();
		block = message.getBlock();
		city = message.getCity();
		lat = message.getLat() / Utility.radio;
		lng = message.getLng() / Utility.radio;
		name = message.getName();
		region = message.getRegion();
		stat = message.getStat();
		defaultAvgPrice = message.getDefaultAvgPrice();
		defaultMarkup = message.getDefaultMarkup();
		defaultWeekMarkup = message.getDefaultWeekMarkup();
		weekend = message.getWeekend();

		TextView nameText = (TextView) layout
				.findViewById(R.id.dismap_dialog_name);
		TextView priceText = (TextView) layout
				.findViewById(R.id.dismap_dialog_unitprice);
		TextView addressText = (TextView) layout
				.findViewById(R.id.dismap_dialog_address);
		nameText.setText(name);
		addressText.setText(address);
		// With a defaultAvgPrice of "12000" the label reads 均价：12000元/平米; a null price prints as
		// the text null.
		priceText.setText("均价：" + defaultAvgPrice + "元/平米");
		LinearLayout isactionlayout = (LinearLayout) layout
				.findViewById(R.id.dismap_dialog_layout);
		// The whole bubble is clickable, and each click makes a new dialog and a new thread,
		// replacing the references held in dialog and dialogThread.
		isactionlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgressDialog("请稍候", "加载数据中...");
				dialogThread = new Thread() {
					public void run() {
						try {
							long threadID = this.getId();
							// Claiming the ID makes this thread the latest; an earlier thread that
							// is still running will now see a different ID and drop its result.
							CURRENT_THREAD_ID = threadID;
							getJSONList();
							// Only the latest thread, and only if Back was not pressed in the
							// meantime, writes the shared list and notifies a handler.
							if (threadID == CURRENT_THREAD_ID) {
								// disdetail_json is null when the request failed; the catch below
								// then runs failureHandler.
								Utility.districtdetailMessage_List = disdetail_json
										.getList();
								// A response that parses but yields no list is treated the same as
								// a failed connection.
								if (Utility.districtdetailMessage_List != null) {
									successHandler
											.sendMessage(successHandler
													.obtainMessage());
								} else {
									failureHandler
											.sendMessage(failureHandler
													.obtainMessage());
								}
							}
						} catch (Exception e) {
							// Any exception from the fetch or parse reaches failureHandler,
							// whether or not this thread is still the current one.
							failureHandler.sendMessage(failureHandler.obtainMessage());
						}
					}
				};
				dialogThread.start();
			}
		});
		return true;
	}

	private void showProgressDialog(String title, String msg) {
		// Subclassed so that the Back key, besides its usual handling, sets CURRENT_THREAD_ID to
		// -1 and so stops the running thread from publishing.
		dialog = new ProgressDialog(context) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					CURRENT_THREAD_ID = -1;
				return super.onKeyDown(keyCode, event);
			}
		};
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.show();
	}

	private void closeProgressDialog() {
		// dialog stays null until showProgressDialog first runs.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Exceptions only print a stack trace. disdetail_json is cleared first, so it stays null when
	 * the request fails.
	 */
	private void getJSONList() {
		disdetail_json = null;
		// The request names the district by the message's region and name, added after the token
		// and city parameters taken from Utility.
		String URL = "http://api.housing.example/district/show?"
				+ Utility.URL_TOKEN + Utility.URL_CITY + "&region="
				+ message.getRegion() + "&name=" + message.getName();
		System.out.println("dismapoverlay-----url" + URL);
		try {
			String json = Utility.getJSONData(URL);
			disdetail_json = new DistrictDetailJSON(json);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the overlay, so the fetch
	 * thread hands the dialog and activity work back to that thread through it.
	 */
	private Handler successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			Intent intent = new Intent();
			// Data.supportMap selects the detail screen with a map or the one without; in both
			// cases messageIndex is stored in Utility.HouseList_index before the activity starts.
			if (Data.supportMap) {
				intent.setClass(context, DistrictDetailActivity.class);
			} else {
				intent.setClass(context, DistrictDetailNoMapActivity.class);
			}
			Utility.HouseList_index = messageIndex;
			context.startActivity(intent);
		}
	};

	private Handler failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("连接失败");
			dialog.setPositiveButton("返回", dialogListener);
			dialog.show();
		}
	};

	/**
	 * The alert's button only closes the alert; the listener itself does nothing.
	 */
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};

}
