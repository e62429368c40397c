/*
 * Shows one rental district as a map marker. A tap puts a bubble at the stored point, centres the
 * map there, and shows the name, the address in the price slot, and the rent count. A tap on the
 * bubble shows a progress dialog and starts a background thread that requests the district's
 * rent-house list, parses it into RentListJSON and copies the list to
 * Utility.rentHouseListMessage_List. Through CURRENT_THREAD_ID, only the newest thread that the
 * Back key has not cancelled may publish. successHandler then opens RentHouseListActivity with the
 * district's fields as extras, or failureHandler shows an alert.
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
import com.lornera.fangjia.activity.RentHouseListActivity;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.RentListJSON;
import com.lornera.fangjia.domain.RentListMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class RentMapOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private Context context;
	private MapView.LayoutParams geoLP;
	private RentListMessage message;
	private MapController mapController;
	private GeoPoint geopoint;
	private int messageIndex;
	private MapView mapView;
	private View layout;

	private String address;
	private String block;

	private double lat;
	private double lng;
	private String name;
	private String region;
	private String stat;
	private String rentCount;
	private String sellCount;
	private ProgressDialog dialog;
	/**
	 * ID of the fetch thread whose result is still wanted; -1 means none and is set by the Back
	 * key in the progress dialog.
	 */
	private long CURRENT_THREAD_ID = -1;
	/**
	 * Holds the last parsed response. getJSONList does not clear it first, so after a failed
	 * request it still holds the previous parse, or null if there was none.
	 */
	private RentListJSON json;
	private String districtKey_name;
	private String districtKey_region;
	private String districtKey;
	private String kind;
	private Thread dialogThread;

	public RentMapOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public RentMapOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	public RentMapOverlay(Drawable defaultMarker, Context context,
			MapView mapView, GeoPoint geopoint, RentListMessage message,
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
		// Removes any bubble left from an earlier tap, so at most one bubble view stays on the
		// map.
		mapView.removeAllViews();
		geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, geopoint,
				MapView.LayoutParams.BOTTOM_CENTER);
		// The bubble layout's price view is given the address and its address view is hidden, so
		// the bubble shows name, address and rent count.
		layout = LayoutInflater.from(context).inflate(R.layout.sellmap_dialog,
				null);
		mapView.addView(layout, geoLP);

		mapView.getMapCenter();
		mapController = mapView.getController();
		mapController.setCenter(geopoint);
		// Each field is copied only when the message value is non-null; otherwise it keeps its
		// earlier value, which is null before the first tap.
		if (message.getAddress() != null) {
			address = message.getAddress();
		}
		if (message.getBlock() != null)
			block = message.getBlock();
		if (message.getName() != null)
			name = message.getName();
		if (message.getRegion() != null)
			region = message.getRegion();
		if (message.getStat() != null)
			stat = message.getStat();

		lng = message.getLng() / Utility.radio;
		lat = message.getLat() / Utility.radio;

		TextView nameText = (TextView) layout
				.findViewById(R.id.sellmap_dialog_name);
		TextView priceText = (TextView) layout
				.findViewById(R.id.sellmap_dialog_unitprice);
		TextView addressText = (TextView) layout
				.findViewById(R.id.sellmap_dialog_address);
		TextView rentCountText = (TextView) layout
				.findViewById(R.id.sellmap_dialog_sellcount);
		nameText.setText(name);
		priceText.setText(address);
		addressText.setVisibility(View.INVISIBLE);
		rentCountText.setText(message.getRentCount());
		LinearLayout isactionlayout = (LinearLayout) layout
				.findViewById(R.id.sellmap_dialog_layout);
		// The whole bubble is clickable, and each click makes a new dialog and a new thread,
		// replacing the references held in dialog and dialogThread.
		isactionlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showProgressDialog("请稍候", "加载数据中...");
				dialogThread = new Thread() {
					public void run() {
						try {
							long threadID = this.getId();
							// Claiming the ID makes this thread the latest; an older thread still
							// running will then fail the check below and drop its result.
							CURRENT_THREAD_ID = threadID;
							getJSONList();
							// Publishes the result only if no later tap and no Back press changed
							// the ID. If json is null, the exception goes to failureHandler.
							if (threadID == CURRENT_THREAD_ID) {
								Utility.rentHouseListMessage_List = json
										.getList();
								// A parsed response whose list is null counts as a failure.
								if (Utility.rentHouseListMessage_List != null) {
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
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void getJSONList() {
		// The list is requested by the message's region and by its name as districtName, after the
		// token and city parameters from Utility.
		String URL = "http://api.housing.example/rentHouse/list?"
				+ Utility.URL_TOKEN + Utility.URL_CITY + "&region="
				+ this.message.getRegion() + "&districtName="
				+ this.message.getName();
		// The URL is saved in the shared Utility field before the request runs, so it is set even
		// when the request then fails.
		Utility.SellHouseListActivity_URL = URL;
		try {
			String jsonString = Utility.getJSONData(URL);
			json = new RentListJSON(jsonString);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Handler successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			// The extras carry the district's name, address, region and average price to the list
			// screen, and messageIndex is stored in Utility.HouseList_index first.
			Intent intent = new Intent(context, RentHouseListActivity.class);
			Utility.HouseList_index = messageIndex;
			intent.putExtra("name", message.getName());
			intent.putExtra("address", message.getAddress());
			intent.putExtra("region", message.getRegion());
			intent.putExtra("defaultAvgPriceText", message.getDefaultAvgPrice());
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
