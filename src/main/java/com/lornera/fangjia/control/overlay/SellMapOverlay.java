/*
 * Shows one house-listing marker on a map and, when it is tapped, opens a popup anchored at the
 * marker with the listing's name, address, average price and sell count. Tapping the popup starts
 * a background thread that fetches and parses the sell-house list for the listing's region and
 * district name, storing the request URL and the parsed list in static Utility fields. The thread
 * hands its outcome to one of two Handlers, which close the progress dialog and then either start
 * SellHouseListActivity or show a failure alert. A shared thread-ID field lets a newer click or
 * the back key cause an older load's result to be dropped.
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
import com.lornera.fangjia.activity.SellHouseListActivity;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.SellHouseListJSON;
import com.lornera.fangjia.domain.SellListMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class SellMapOverlay extends ItemizedOverlay<OverlayItem>{

	private MapView mapView;
	private GeoPoint geopoint;
	private MapController mapController;
	private MapView.LayoutParams geoLP; 
	private Context context;
	private SellListMessage message;
	private int messageIndex;
	/**
	 * Backs createItem and size; items enter it only through addOverlay.
	 */
	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private ProgressDialog dialog;
	private Thread dialogThread;
	private SellHouseListJSON disdetail_json;
	private View layout;
	
	private String address;
	private String block;
	private String city;
	private double lat;
	private double lng;
	private String name;
	private String region;
	private String stat;
	private String defaultAvgPrice;
	private String defaultMarkup;
	private String defaultWeekMarkup;
	private String weekend;
	private String distance;
	
	/* 记录当前启动的线程ID */
	private long CURRENT_THREAD_ID = -1;
	/* 数据加载成功后的回调消息 */
	private Handler successHandler = new Handler(){
			// Both handlers are built in field initializers with the no-argument Handler
			// constructor, so they run on the looper of the thread that creates this overlay; the
			// loader thread reaches dialogs and activities only through them.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
                
	            closeProgressDialog();
                // Records which listing was opened in the shared static field before the activity
                // is launched.
                Utility.HouseList_index = messageIndex;
                
                Intent intent = new Intent(context, SellHouseListActivity.class);
                intent.putExtra("name", message.getName());
                intent.putExtra("address", message.getAddress());
                intent.putExtra("region", message.getRegion());
                intent.putExtra("defaultAvgPriceText", message.getDefaultAvgPrice());
                context.startActivity(intent);
	        }
	};
	/* 数据加载失败后的回调消息 */
	private Handler failureHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				closeProgressDialog();
	        	
	            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	            dialog.setTitle("连接失败");
	            // The listener has an empty body, so the button only closes the alert, as Android
	            // dialog buttons dismiss by default.
	            dialog.setPositiveButton("返回", dialogListener);
	            dialog.show();
	        }
	};

	public SellMapOverlay(Drawable defaultMarker){
	    // boundCenterBottom sets the marker's bounds so that its bottom center sits on the item's
	    // point.
	    super(boundCenterBottom(defaultMarker));  
	}
	
	public SellMapOverlay(Drawable defaultMarker, Context context){
	    super(boundCenterBottom(defaultMarker));  
	    this.context = context;
	}  
	
    /**
     * Only this constructor sets mapView, geopoint and message, which onTap uses; the other two
     * leave them null.
     */
    public SellMapOverlay(Drawable defaultMarker, Context context, MapView mapView, GeoPoint geopoint, SellListMessage message, int messageIndex) {  
        super(boundCenterBottom(defaultMarker));  
        this.context = context;
        this.mapView = mapView;
        this.geopoint = geopoint;
        this.message = message;
        this.messageIndex = messageIndex;
    }  
  
    public void addOverlay(OverlayItem overlay) {    
        overlayItems.add(overlay);    
        // populate() must follow each add so ItemizedOverlay re-reads size() and createItem();
        // without it the new marker is neither drawn nor tappable.
        populate();    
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
    	// Removes every child view of the map, so any earlier popup is gone before this one is
    	// added.
    	mapView.removeAllViews();
    	LayoutInflater inflater_dialog = LayoutInflater.from(context);
	    layout = inflater_dialog.inflate(R.layout.sellmap_dialog, null);
	    
	    // The tapped index is not consulted; every tap shows the message passed to the
	    // constructor.
	    address = message.getAddress();
    	block = message.getBlock();
    	city = message.getCity();
    	lat = message.getLat()/Utility.radio;
		lng = message.getLng()/Utility.radio;
		name = message.getName();
		region = message.getRegion();
		stat = message.getStat();
		defaultAvgPrice = message.getDefaultAvgPrice();
		defaultMarkup = message.getDefaultMarkup();
		defaultWeekMarkup = message.getDefaultWeekMarkup();
		weekend = message.getWeekend();
		
		TextView sellmap_dialog_name = (TextView) layout.findViewById(R.id.sellmap_dialog_name);
		TextView sellmap_dialog_unitprice = (TextView) layout.findViewById(R.id.sellmap_dialog_unitprice);
		TextView sellmap_dialog_address = (TextView) layout.findViewById(R.id.sellmap_dialog_address);
		TextView sellmap_dialog_sellcount = (TextView) layout.findViewById(R.id.sellmap_dialog_sellcount);
		TextView sellmap_dialog_sellcount_label = (TextView) layout.findViewById(R.id.sellmap_dialog_sellcount_label);
		
    	sellmap_dialog_sellcount_label.setText("二手房: ");
		
		sellmap_dialog_name.setText(name);
		sellmap_dialog_address.setText(address);
		sellmap_dialog_unitprice.setText("均价："+defaultAvgPrice+"元/平米");
		sellmap_dialog_sellcount.setText(message.getSellCount());
		
		LinearLayout isactionlayout = (LinearLayout) layout.findViewById(R.id.sellmap_dialog_layout);
		isactionlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showProgressDialog("请稍候","加载数据中...");
	    		dialogThread = new Thread() {
    			public void run() {
    				try {
    					// Each click starts a new thread that writes its own ID here, and after
    					// the blocking fetch the thread reports only if the field still holds that
    					// ID. Example: thread 41 starts, the user presses back (the field becomes
    					// -1), then clicks again (thread 42 writes 42); when 41 finishes, 41 != 42
    					// and its result is dropped.
    					long threadId = this.getId();
        				CURRENT_THREAD_ID = threadId;
    					
    					getJSONList();
    					
    					if (threadId == CURRENT_THREAD_ID) {
	    					// The parsed list is published through a static field before a handler
	    					// is signalled, and a null list is treated as failure.
	    					Utility.sellHouseListMessage_List = disdetail_json != null ? disdetail_json.getList() : null;
	    					if (Utility.sellHouseListMessage_List != null){
	    						successHandler.sendMessage(successHandler.obtainMessage());
	    					}else{
	    						failureHandler.sendMessage(failureHandler.obtainMessage());
	    					}
    					}
				} catch (Exception e) {}}};
				dialogThread.start();
			}
		});
		
		// BOTTOM_CENTER anchors the popup's bottom middle at the listing's point, so the popup
		// sits over the marker.
		geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,geopoint,MapView.LayoutParams.BOTTOM_CENTER);
		
        mapView.addView(layout, geoLP);
        mapView.getMapCenter();
		mapController = mapView.getController();
		// Recentres the map on the listing so the new popup is in view.
		mapController.setCenter(geopoint);
        // Returning true marks the tap as handled.
        return true;    
    }
    
    private void showProgressDialog(String title,String message){
    	dialog = new ProgressDialog(context) {
    	      public boolean onKeyDown(int keyCode, KeyEvent event) {
    	          if (keyCode == KeyEvent.KEYCODE_BACK) {
    	        	  // Back sets the ID to -1, which matches no thread's ID, so the running
    	        	  // load's result is ignored; the key still goes on to the dialog's own
    	        	  // handling.
    	        	  CURRENT_THREAD_ID = -1;
    	          }
    	          return super.onKeyDown(keyCode, event);
    	      }
    	};
    	dialog.setTitle(title);
    	dialog.setMessage(message);
    	dialog.show();
    }
    
    private void closeProgressDialog(){
    	// dialog is created only by a click, so it is null before any load has started.
    	if(dialog != null){
    		dialog.dismiss();
    	}
    }
    
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {           
        }
    };
    
    private void getJSONList() {
    	String URL = "http://api.listings.example/sellHouse/list?"+Utility.URL_TOKEN
    					+Utility.URL_CITY+"&region="+message.getRegion()+"&districtName=" + message.getName();
    	// The request URL is also kept in a static Utility field, so the same query stays
    	// reachable after this method returns.
    	Utility.SellHouseListActivity_URL = URL;
    	try {
    		String JSONString = Utility.getJSONData(URL);
    		// Only a successful fetch assigns disdetail_json; protocol and IO errors are printed,
    		// and the caller decides between success and failure from that field.
    		disdetail_json = new SellHouseListJSON(JSONString);
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
}
