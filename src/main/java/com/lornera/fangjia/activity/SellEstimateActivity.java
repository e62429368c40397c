/*
 * Shows one property valuation on a map screen: the property's details, a price-trend chart, a
 * photo, a map marker with a directions button, and up to four similar listings for sale. The
 * intent extra KEY_ESTIMATE_TYPE picks the data source for the whole screen. Type 0 reads the
 * first entries of two static lists owned by other activities. Type 1 reads
 * Utility.currentEstimateMessage. Every helper repeats the same switch on that extra. Data moves
 * between screens through static Utility fields. Two worker threads do network lookups, and a
 * Handler puts the similar-house results on screen.
 */
package com.lornera.fangjia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.ImageLoader;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.overlay.DisDetailOverlay;
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.control.parseJSON.LikeHousesJSON;
import com.lornera.fangjia.domain.DistrictMapMessage;
import com.lornera.fangjia.domain.MoreEstimateMessageOne;
import com.lornera.fangjia.domain.SellListMessage;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * Extends MapActivity so the layout can hold a MapView; the framework then requires
 * isRouteDisplayed.
 */
public class SellEstimateActivity extends MapActivity {

	/**
	 * Kept in a field so the worker thread in pasteFlag(SellListMessage) can read it after that
	 * method returns.
	 */
	private SellListMessage message2;
	/**
	 * Type 0 only: the first entry of More_EstimateActivity's list, which supplies the name, city,
	 * region, coordinates and photos.
	 */
	private MoreEstimateMessageOne message;
	private ArrayList<MoreEstimateMessageOne> messageList;
	/**
	 * Type 0 only: its first entry supplies the estimated total price, as a string that must parse
	 * as an int.
	 */
	private ArrayList<MoreEstimateMessageOne> newMessageList;
	private MoreEstimateMessageOne newMessage;
	private TextView nameText, totalpriceText, photoNumberText,addressText,areaText,roomtypeText,directionText,floorText,buildtypeText,avgpriceText;
	private ImageButton backButton, homeButton;
	private ImageView imageSwitcher,photoImage1,photoImage2,photoImage3,photoImage4;
	private Drawable drawable;
	/**
	 * Holds whichever point was placed last; both pasteFlag overloads overwrite it.
	 */
	private GeoPoint geoPoint;
	private ImageLoader imageLoader;
	private MapController mapViewControl;
	private MapView mapView;
	private Button navigationButton,moreButton;
	/**
	 * The first is used for type 0, the second for type 1; each holds a single marker item.
	 */
	private DisDetailOverlay disDetailOverlay1,disDetailOverlay2;
	private List<Overlay> overlay;
	private ProgressBar progressBar1,progressBar2,progressBar3,progressBar4;
	private LinearLayout photoLayout, progressBarLayout,likeHousesLayout,likeItem1,likeItem2,likeItem3,likeItem4;
	private TextView likeNameTV1,likeNameTV2,likeNameTV3,likeNameTV4,likeRoomTV1,likeRoomTV2,likeRoomTV3,likeRoomTV4,likePriceTV1,likePriceTV2,likePriceTV3,likePriceTV4;
	/**
	 * Type 1 only: the listing being valued, taken from Utility.currentEstimateMessage.
	 */
	private SellListMessage currentMsg;
	/**
	 * Stays null until the getLikeHouses thread assigns it; the handler and the click listeners
	 * read it afterwards.
	 */
	private ArrayList<SellListMessage> likeListMessage;
	/**
	 * First district match from the lookup in pasteFlag(SellListMessage); its click listener reads
	 * it for the directions destination.
	 */
	private DistrictMapMessage navigationMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disestimate);
		
		Utility.trackPageView("/SellEstimate");

		mapView = (MapView) findViewById(R.id.disestimate_mapview);
		drawable = this.getResources().getDrawable(R.drawable.flag);
		mapViewControl = mapView.getController();
		// This is the map's own overlay list, so adding to it later is enough to draw a marker.
		overlay = mapView.getOverlays();
		// Must run before either pasteFlag, because both set a listener on navigationButton, which
		// this method looks up.
		setTitleView();
		
		// getInt returns 0 when the key is absent, so a missing extra is treated as type 0; the
		// extras Bundle itself must be present.
		switch (getIntent().getExtras().getInt("KEY_ESTIMATE_TYPE")) {
		case 0:
			// Both static lists must hold at least one entry, or get(0) throws.
			messageList = More_EstimateActivity.MoreEstimateMessageOne_List;
			message = messageList.get(0);
			newMessageList = More_EstimateSecondActivity.MoreEstimateMessageTwo_List;
			newMessage = newMessageList.get(0);
			pasteFlag(message);
			break;
		case 1:
			currentMsg = Utility.currentEstimateMessage;
			// The declared type of the argument picks the overload: this one does the district
			// lookup on a background thread.
			pasteFlag(currentMsg);
			break;
		default:
			break;
		}
		
		// Created here because setImageSwicher and getNavigationPhoto both call it. The like-house
		// handler calls it too.
		imageLoader = new ImageLoader();
		setInfoText();
		setImageSwicher();
		// Fetches the chart JSON on the calling thread, so onCreate waits for this request to
		// finish.
		getNavigationPhoto();
		// Views and listeners must exist before getLikeHouses starts, because its handler writes
		// straight into them.
		setLikeHousesLayout();
		getLikeHouses();
	}

	/**
	 * Puts a marker at the message's coordinates, centres the map at zoom 15, and wires the
	 * directions button to that point. Stores the message in message1 so the click listener reads
	 * it later.
	 */
	private void pasteFlag(MoreEstimateMessageOne message) {
		message1 = message;
		// The stored value is divided by 1E10, and the GeoPoint below takes integer micro-units.
		// For example, 3.99E11 / 1E10 = 39.9, and 39.9 × 1E6 gives 39900000.
		double lat = message1.getLat() / Utility.radio;
		double lng = message1.getLng() / Utility.radio;
		geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		System.out.println(geoPoint);
		disDetailOverlay1 = new DisDetailOverlay(drawable,
				SellEstimateActivity.this, mapView, geoPoint);
		OverlayItem overlayitem1 = new OverlayItem(geoPoint, "", "");
		disDetailOverlay1.addOverlay(overlayitem1);
		overlay.add(disDetailOverlay1);
		mapViewControl.setCenter(geoPoint);
		mapViewControl.setZoom(15);
		// Replaces any earlier listener. Coordinates are read from message1 at click time, not
		// captured now.
		navigationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing happens unless Utility.openGPSSettings returns true.
				if (Utility.openGPSSettings(SellEstimateActivity.this)) {
					// Start point comes from the static Utility.mylocationLat/Lng. The destination
					// uses the same 1E10 scaling as the marker.
					Uri uri = Uri
							.parse("http://maps.google.com/maps?f=d&saddr="
									+ Utility.mylocationLat + "%20"
									+ Utility.mylocationLng + "&daddr="
									+ (message1.getLat() / Utility.radio) + "%20,"
									+ (message1.getLng() / Utility.radio) + "&hl=en");
					Intent it = new Intent(android.content.Intent.ACTION_VIEW,
							uri);
					startActivity(it);

					Utility.getCurrentLocation(SellEstimateActivity.this);
				} else {
					return;
				}

			}
		});
	}
	/**
	 * Looks up the district by region and name on a background thread, then places a marker at the
	 * first match. If the request fails or returns no match, no marker is placed and the
	 * navigation button gets no listener. In type 1, this method is the only place that sets that
	 * listener.
	 */
	private void pasteFlag(SellListMessage message) {
		message2 = message;
		new Thread() {
			public void run() {
				try {
					// The replaceAll strips the listed suffix characters and any parenthesised
					// text from the region. The region and district name are appended without URL
					// encoding.
					String URL = "http://api.estate.example"
							+ "/district/list?"
							+ Utility.URL_TOKEN
							+ Utility.URL_CITY+"&region="
							+ message2.getRegion().replaceAll("区|新区|县|\\(.*\\)", "")
							+"&name="+ message2.getDistrictName();
					String jsonStr = Utility.getJSONData(SellEstimateActivity.this,
							URL);
					DistrictMapJSON json = new DistrictMapJSON(jsonStr);
					// Overwrites the shared static list; other screens reading
					// Utility.pastFlagMessage_List see this result.
					Utility.pastFlagMessage_List = json.getList();
					// A null or empty result ends the thread without touching the map.
					if (Utility.pastFlagMessage_List != null&&Utility.pastFlagMessage_List.size()>0) {
						navigationMessage = Utility.pastFlagMessage_List.get(0);
						double lat = navigationMessage.getLat() / Utility.radio;
						double lng = navigationMessage.getLng() / Utility.radio;
						// Same 1E10 to micro-unit conversion as in the other overload.
						geoPoint = new GeoPoint((int) (lat * 1E6),
								(int) (lng * 1E6));
						disDetailOverlay2 = new DisDetailOverlay(
								drawable, SellEstimateActivity.this, mapView, geoPoint);
						OverlayItem overlayitem2 = new OverlayItem(
								geoPoint, "", "");
						disDetailOverlay2.addOverlay(overlayitem2);
						runOnUiThread(new Runnable() {
							public void run() {
								overlay.add(disDetailOverlay2);
								mapViewControl.setCenter(geoPoint);
								mapViewControl.setZoom(15);
								navigationButton.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										if (Utility.openGPSSettings(SellEstimateActivity.this)) {
											Uri uri = Uri
													.parse("http://maps.google.com/maps?f=d&saddr="
															+ Utility.mylocationLat
															+ "%20"
															+ Utility.mylocationLng
															+ "&daddr="
															+ (navigationMessage.getLat() / Utility.radio) + "%20,"
															+ (navigationMessage.getLng() / Utility.radio)
															+ "&hl=en");
											Intent it = new Intent(
													android.content.Intent.ACTION_VIEW,
													uri);
											startActivity(it);

											Utility.getCurrentLocation(SellEstimateActivity.this);
										} else {
											return;
										}

									}
								});
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Set only by pasteFlag(MoreEstimateMessageOne); read by that method's click listener.
	 */
	private MoreEstimateMessageOne message1;
	/**
	 * Looks up the back, home and navigation buttons. It wires back and home here and leaves
	 * navigation to pasteFlag.
	 */
	private void setTitleView() {
		backButton = (ImageButton) findViewById(R.id.disestimate_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.disestimate_title_homeButton);
		navigationButton = (Button) findViewById(R.id.disestimate_navigation_button);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SellEstimateActivity.this.finish();
			}
		});
		homeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
				// activities above it are finished. This screen does not call finish itself.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SellEstimateActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Loads the main picture and shows the photo count. A tap opens the photo browser. Type 0
	 * takes the array from getPicsArray and type 1 from getPics. If the array is null, nothing is
	 * loaded and no click listener is set.
	 */
	private void setImageSwicher() {
		imageSwitcher = (ImageView) findViewById(R.id.disestimate_photoimageview);
		progressBarLayout = (LinearLayout) findViewById(R.id.disestimate_photoimageview_progressBarLayout);
		photoLayout=(LinearLayout) findViewById(R.id.disestimate_photoimageview_layout);
		photoNumberText = (TextView)findViewById(R.id.disestimate_photoNumber);
		final Bundle data = getIntent().getExtras();
		String photoURL="";
		String[] pics=null;
		String title="";
		switch (data.getInt("KEY_ESTIMATE_TYPE")) {
		case 0:
			photoURL=message.getPic();
			pics=message.getPicsArray();
			title=message.getName();
			break;
		case 1:
			photoURL=currentMsg.getPic();
			pics=currentMsg.getPics();
			title=currentMsg.getName();
			break;
		default:
			break;
		}
		// Final copies so the anonymous listener can capture them.
		final String[] arrPhotos=pics;
		final String titleStr=title;
		if(arrPhotos!=null){
			// The count is the array length, while the image shown is the separate main picture
			// URL.
			photoNumberText.setText(""+arrPhotos.length);
			imageLoader.loadImage(photoURL, progressBarLayout, imageSwitcher,photoLayout);
			imageSwitcher.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("photos", arrPhotos);
					intent.putExtra("KEY_TITLE_NAME", titleStr);
					intent.setClass(SellEstimateActivity.this, PhotosBrowseActivity.class);
					startActivity(intent);
					}
				});
			
		}
	}

	/**
	 * Fills the info rows. Type 0 mixes intent string extras, the name from message and the price
	 * from newMessage. Type 1 takes everything from currentMsg plus the int extra
	 * KEY_ESTIMATE_PRICE.
	 */
	private void setInfoText() {
		nameText = (TextView) findViewById(R.id.disestimate_disnameText);
		totalpriceText = (TextView) findViewById(R.id.disestimate_totalpriceText);
		addressText=(TextView) findViewById(R.id.disestimate_title_address);
		avgpriceText=(TextView) findViewById(R.id.disestimate_unitpriceText);
		areaText=(TextView) findViewById(R.id.disestimate_areaText);
		roomtypeText=(TextView) findViewById(R.id.disestimate_roomtypeText);
		directionText=(TextView) findViewById(R.id.disestimate_lookAtText);
		floorText=(TextView) findViewById(R.id.disestimate_floorText);
		buildtypeText=(TextView) findViewById(R.id.disestimate_buildertypeText);
		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		switch (bundle.getInt("KEY_ESTIMATE_TYPE")) {
		case 0:
			nameText.setText(message.getName());
			// Integer division truncates: a total of 1234567 displays as 123.
			totalpriceText.setText(Integer.parseInt(newMessage.getTotalPrice())/10000+"");
			if(message.getAddress()!=null&&message.getAddress().length()>0){
				addressText.setText(message.getAddress());
			}else{
				// Placeholder text used whenever the address is null or empty.
				addressText.setText("暂无资料");
			}
			// Price by area, truncated: 1234567 / 89.5 = 13793. areaEdit may be a decimal, as the
			// form accepts.
			avgpriceText.setText((int) (Integer.parseInt(newMessage.getTotalPrice())/Double.parseDouble(bundle.getString("areaEdit")))+"元/平米");
			areaText.setText(bundle.getString("areaEdit")+"平米");
			// Each empty part becomes "-". Room "3", hall "" and toilet "1" give "3室-厅1卫". Every
			// one of these extras must be present, since length() is called on each.
			roomtypeText.setText((bundle.getString("roomEdit").length()>0?bundle.getString("roomEdit"):"-")+"室"+(bundle.getString("hallEdit").length()>0?bundle.getString("hallEdit"):"-")+"厅"+(bundle.getString("toiletEdit").length()>0?bundle.getString("toiletEdit"):"-")+"卫");
			directionText.setText(bundle.getString("directionStr").length()>0?bundle.getString("directionStr"):"-");
			floorText.setText((bundle.getString("floorEdit").length()>0?bundle.getString("floorEdit"):"-")+"/"+(bundle.getString("heightEdit").length()>0?bundle.getString("heightEdit"):"-"));
			buildtypeText.setText(bundle.getString("buildtypeStr").length()>0?bundle.getString("buildtypeStr"):"-");
		break;
		case 1:
			nameText.setText(currentMsg.getDistrictName());
			// An absent KEY_ESTIMATE_PRICE reads as 0, so the total would display as 0.
			totalpriceText.setText(bundle.getInt("KEY_ESTIMATE_PRICE")/10000+"");
			if(currentMsg.getAddress()!=null&&currentMsg.getAddress().length()>0){
				addressText.setText(currentMsg.getAddress());
			}else{
				addressText.setText("暂无资料");
			}
			// Price by area, truncated, as in type 0: the area may be a decimal such as "89.5".
			avgpriceText.setText((int) (bundle.getInt("KEY_ESTIMATE_PRICE")/Double.parseDouble(currentMsg.getArea()))+"元/平米");
			areaText.setText(currentMsg.getArea()+"平米");
			// Unlike type 0, null parts are left out entirely instead of shown as "-".
			roomtypeText.setText((currentMsg.getRoom()!=null?currentMsg.getRoom()+"室":"")+
					(currentMsg.getHall()!=null?currentMsg.getHall()+"厅":"")+(currentMsg.getToilet()!=null?currentMsg.getToilet()+"卫":""));
			directionText.setText(currentMsg.getDirection());
			floorText.setText(currentMsg.getFloor()+"/"+currentMsg.getHeight());
			buildtypeText.setText(currentMsg.getFitment());
			break;
		default:
			break;
		}
		

	}

	/**
	 * Builds the trend-chart API URL from city, region and name. It fetches the JSON on the
	 * calling thread and reads its "chart" field. Then it URL-encodes everything after the
	 * "&chdl=" marker and hands the result to the image loader.
	 */
	private void getNavigationPhoto() {
		final Bundle data = getIntent().getExtras();
		String URL = "";
		// For a type that is neither 0 nor 1, URL stays empty and is still passed to getJSONData.
		switch (data.getInt("KEY_ESTIMATE_TYPE")) {
		case 0:
			URL ="http://api.estate.example"+"/chart/districtTrend?"
				+ Utility.URL_TOKEN
				+ "&city="+ message.getCity() 
				+"&region="+message.getRegion()
				+"&name="+ message.getName()+"&height=160&width=280";
			break;
		case 1:
			URL ="http://api.estate.example"+"/chart/districtTrend?"
				+ Utility.URL_TOKEN
				+ "&city="+ currentMsg.getCity() 
				+"&region="+currentMsg.getRegion()
				+"&name="+ currentMsg.getDistrictName()+"&height=160&width=280";
		break;
		default:
			break;
		}
		String photoURL = "";
		// Any failure is only printed. photoURL then keeps its last value: "" if the error came
		// before the chart field was read, otherwise the raw chart string. The image load below
		// runs either way.
		try {
			String jsonStr = Utility.getJSONData(SellEstimateActivity.this, URL);
			JSONObject jsonObject = new JSONObject(jsonStr);
			photoURL = jsonObject.getString("chart");
			String sepStr = "&chdl=";
			// Keeps the prefix through "&chdl=" and encodes only the rest. For "…&chdl=A|B", the
			// tail becomes "A%7CB".
			photoURL = photoURL.substring(0, photoURL.indexOf(sepStr)
					+ sepStr.length())
					+ URLEncoder.encode(photoURL.substring(photoURL.indexOf(sepStr)
							+ sepStr.length()));
		} catch (Exception e) {
			e.printStackTrace();

		}
		ProgressBar navigationprogressBar= (ProgressBar) findViewById(R.id.disestimate_navigation_progressBar);
		ImageView navigationImageView=(ImageView) findViewById(R.id.disestimate_navigation_img);
		imageLoader.loadImage(photoURL,navigationprogressBar,navigationImageView);
	}

	/**
	 * Binds the four similar-house slots and their click listeners, then hides the whole section.
	 * successHandler makes the filled slots visible once data arrives.
	 */
	private void setLikeHousesLayout(){
		likeHousesLayout=(LinearLayout) findViewById(R.id.disestimate_photos_layout);
		
		moreButton=(Button)findViewById(R.id.disestimate_like_more);
		likeItem1=(LinearLayout)findViewById(R.id.disestimate_like_item_1);
		likeItem2=(LinearLayout)findViewById(R.id.disestimate_like_item_2);
		likeItem3=(LinearLayout)findViewById(R.id.disestimate_like_item_3);
		likeItem4=(LinearLayout)findViewById(R.id.disestimate_like_item_4);
		photoImage1=(ImageView) findViewById(R.id.disestimate_photoImage1);
		photoImage2=(ImageView) findViewById(R.id.disestimate_photoImage2);
		photoImage3=(ImageView) findViewById(R.id.disestimate_photoImage3);
		photoImage4=(ImageView) findViewById(R.id.disestimate_photoImage4);
		progressBar1=(ProgressBar) findViewById(R.id.disestimate_like_progressBar_1);
		progressBar2=(ProgressBar) findViewById(R.id.disestimate_like_progressBar_2);
		progressBar3=(ProgressBar) findViewById(R.id.disestimate_like_progressBar_3);
		progressBar4=(ProgressBar) findViewById(R.id.disestimate_like_progressBar_4);
		
		likeNameTV1=(TextView)findViewById(R.id.disestimate_like_name_1);
		likeNameTV2=(TextView)findViewById(R.id.disestimate_like_name_2);
		likeNameTV3=(TextView)findViewById(R.id.disestimate_like_name_3);
		likeNameTV4=(TextView)findViewById(R.id.disestimate_like_name_4);
		likeRoomTV1=(TextView)findViewById(R.id.disestimate_like_room_1);
		likeRoomTV2=(TextView)findViewById(R.id.disestimate_like_room_2);
		likeRoomTV3=(TextView)findViewById(R.id.disestimate_like_room_3);
		likeRoomTV4=(TextView)findViewById(R.id.disestimate_like_room_4);
		likePriceTV1=(TextView)findViewById(R.id.disestimate_like_price_1);
		likePriceTV2=(TextView)findViewById(R.id.disestimate_like_price_2);
		likePriceTV3=(TextView)findViewById(R.id.disestimate_like_price_3);
		likePriceTV4=(TextView)findViewById(R.id.disestimate_like_price_4);
		
		moreButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Finishes the list activity recorded in Utility.currentMoreListActivity, if any,
				// before starting a new one.
				if(Utility.currentMoreListActivity!=null){
					Utility.currentMoreListActivity.finish();
				}
				// The loaded list is passed through this static field, not through the intent.
				Utility.sellListMessage_List=likeListMessage;
				Intent intent=new Intent();
				Bundle data=new Bundle();
	      		data.putString("KEY_TITLE_NAME", "相似房源");
	      		data.putInt("KEY_HOUSE_TYPE", 1);						
	      		data.putBoolean("KEY_IF_MORE_LIST", true);
	      		intent.putExtras(data);
	      		intent.setClass(SellEstimateActivity.this,	SellListActivity.class);
				startActivity(intent);
				// This screen closes after starting the list.
				SellEstimateActivity.this.finish();
			}
		});
		// Slot n opens list index n-1; getLikeHouse expects that index to exist in
		// likeListMessage.
		likeItem1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getLikeHouse(0);
			}
		});
		likeItem2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getLikeHouse(1);
			}
		});
		likeItem3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getLikeHouse(2);
			}
		});
		likeItem4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getLikeHouse(3);
			}
		});
		// Everything starts hidden, so an empty or failed lookup leaves the section invisible.
		likeHousesLayout.setVisibility(View.GONE);
		likeItem1.setVisibility(View.GONE);
		likeItem2.setVisibility(View.GONE);
		likeItem3.setVisibility(View.GONE);
		likeItem4.setVisibility(View.GONE);
	}
	
	/**
	 * Shares the list through Utility.sellListMessage_List and passes the position as "index".
	 * Data.supportMap picks the detail screen with or without a map. This screen then finishes.
	 */
	private void getLikeHouse(int index){
		// 查看详情
		Utility.sellListMessage_List = likeListMessage;
		final Intent intent = new Intent();
		intent.putExtra("type", "list");
		intent.putExtra("index", index);
		if(Data.supportMap){
			intent.setClass(SellEstimateActivity.this,SellHouseDetailActivity.class);
		}else{
			intent.setClass(SellEstimateActivity.this,SellHouseDetailNoMapActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs on that thread and may touch views. It fills slots in list order and reveals each
	 * filled one. Slots past the list size stay hidden.
	 */
	private Handler successHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An empty list leaves the whole section hidden even though a message was sent.
			if(likeListMessage.size()>0){
				likeHousesLayout.setVisibility(View.VISIBLE);
				for(int i=0;i<likeListMessage.size();i++){
					SellListMessage slm=likeListMessage.get(i);
					if(i==0){
						likeNameTV1.setText(slm.getName());
						likeRoomTV1.setText((slm.getRoom()!=null?slm.getRoom()+"室":"")
								+(slm.getHall()!=null?slm.getHall()+"厅":"")
								+(slm.getToilet()!=null?slm.getToilet()+"卫":""));
						// Price is shown after integer division by 10000: 2350000 becomes "235万".
						// getTotalPrice must parse as an int.
						likePriceTV1.setText(Integer.parseInt(slm.getTotalPrice())/10000+"万");
						likeItem1.setVisibility(View.VISIBLE);
						imageLoader.loadImage(slm.getPic(), progressBar1, photoImage1);
					}else if(i==1){
						likeNameTV2.setText(slm.getName());
						likeRoomTV2.setText((slm.getRoom()!=null?slm.getRoom()+"室":"")
								+(slm.getHall()!=null?slm.getHall()+"厅":"")
								+(slm.getToilet()!=null?slm.getToilet()+"卫":""));
						likePriceTV2.setText(Integer.parseInt(slm.getTotalPrice())/10000+"万");
						likeItem2.setVisibility(View.VISIBLE);
						imageLoader.loadImage(slm.getPic(), progressBar2, photoImage2);
					}else if(i==2){
						likeNameTV3.setText(slm.getName());
						likeRoomTV3.setText((slm.getRoom()!=null?slm.getRoom()+"室":"")
								+(slm.getHall()!=null?slm.getHall()+"厅":"")
								+(slm.getToilet()!=null?slm.getToilet()+"卫":""));
						likePriceTV3.setText(Integer.parseInt(slm.getTotalPrice())/10000+"万");
						likeItem3.setVisibility(View.VISIBLE);
						imageLoader.loadImage(slm.getPic(), progressBar3, photoImage3);
					}else if(i==3){
						likeNameTV4.setText(slm.getName());
						likeRoomTV4.setText((slm.getRoom()!=null?slm.getRoom()+"室":"")
								+(slm.getHall()!=null?slm.getHall()+"厅":"")
								+(slm.getToilet()!=null?slm.getToilet()+"卫":""));
						likePriceTV4.setText(Integer.parseInt(slm.getTotalPrice())/10000+"万");
						likeItem4.setVisibility(View.VISIBLE);
						imageLoader.loadImage(slm.getPic(), progressBar4, photoImage4);
						// Leaves the loop after the fourth slot, so entries beyond four are never
						// shown.
						break;
					}
				}
			}
		}
	};
	
	/**
	 * On a background thread, searches listings within ±10% of the estimated price and area. It
	 * saves the query in Utility.SellHouseListActivity_URL, parses the result, and signals
	 * successHandler. Reading the intent here is unaffected by thread.
	 */
	private void getLikeHouses() {
		new Thread(){
			public void run(){
				try{
					final Bundle data = getIntent().getExtras();
					String path = "";
					switch (data.getInt("KEY_ESTIMATE_TYPE")) {
					case 0:
						// The bounds are doubles, so they are written with a decimal point: a
						// price of 2000000 gives totalPriceStart=1800000.0.
						path = "http://api.estate.example"+"/sellHouse/list?" + Utility.URL_TOKEN + 
							"&city="+message.getCity() +
							"&totalPriceStart="+ (Integer.parseInt(newMessage.getTotalPrice())*0.9)+
							"&totalPriceEnd="+ (Integer.parseInt(newMessage.getTotalPrice())*1.1)+
							"&areaStart="+ Double.parseDouble(data.getString("areaEdit"))*0.9+
							"&areaEnd="+ Double.parseDouble(data.getString("areaEdit"))*1.1;
						Utility.SellHouseListActivity_URL=path;
						break;
					case 1:
						path = "http://api.estate.example" +"/sellHouse/list?" + Utility.URL_TOKEN + 
						"&city="+currentMsg.getCity() +
						"&totalPriceStart="+ (data.getInt("KEY_ESTIMATE_PRICE")*0.9)+
						"&totalPriceEnd="+ (data.getInt("KEY_ESTIMATE_PRICE")*1.1)+
						"&areaStart="+ Double.parseDouble(currentMsg.getArea())*0.9+
						"&areaEnd="+ Double.parseDouble(currentMsg.getArea())*1.1;
					Utility.SellHouseListActivity_URL=path;
						break;
					default:
						break;
					}
					// For a type that is neither 0 nor 1, path is empty and is still requested.
					String jsonStr = Utility.getJSONData(SellEstimateActivity.this, path);
					LikeHousesJSON json=new LikeHousesJSON(jsonStr,"");
					likeListMessage=json.getList();
					// A null list sends no message, so the section stays hidden. A non-null list,
					// even an empty one, is posted.
					if(likeListMessage!=null)
						successHandler.sendMessage(successHandler.obtainMessage());
				}catch(ClientProtocolException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	/**
	 * Menu item ids; the switch in onOptionsItemSelected matches on them.
	 */
	private static final int MENU_SHARE=2;
	private static final int MEMU_FEEDBACK=3;
	
	/**
	 * Clears the menu first so repeated calls do not add the items twice. Both items have no title
	 * and only an icon. The share item's order is Menu.NONE (0) and feedback's is 1, so share
	 * comes first.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		MenuItem miShare=menu.add(Menu.NONE, MENU_SHARE, Menu.NONE,null);
		miShare.setIcon(R.drawable.menu_share);
        MenuItem miFeedback=menu.add(Menu.NONE, MEMU_FEEDBACK, 1,null);
        miFeedback.setIcon(R.drawable.home_menu_icon2);
		return true;
	}
	
	/**
	 * The share item opens a two-row dialog; the chosen row builds a share link and opens it in a
	 * viewer. The feedback item opens More_FeedBackActivity. Any item returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SHARE:
			// The "icon" and "title" keys match the from-array given to SimpleAdapter, which maps
			// them onto the two row views.
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
			HashMap<String, Object> map = new HashMap<String,Object>();
			map.put("icon", R.drawable.share_sina);
			map.put("title", "新浪微博");
			listItem.add(map);
			HashMap<String, Object> map1 = new HashMap<String,Object>();
			map1.put("icon", R.drawable.share_qq);
			map1.put("title", "腾讯微博");
			listItem.add(map1);
			
			new AlertDialog.Builder(this).setTitle("分享").setAdapter(
					new SimpleAdapter(this,listItem,R.layout.share_dialog_item,
					new String[]{"icon","title"},
					new int[]{R.id.share_dialog_item_icon,R.id.share_dialog_item_title}
					),new DialogInterface.OnClickListener() {
					// which is the tapped row index: 0 is the first share service and 1 is the
					// second.
					public void onClick(DialogInterface dialog,int which) {
						String link = "";
						final Bundle data = getIntent().getExtras();
						switch (data.getInt("KEY_ESTIMATE_TYPE")) {
						case 0:
							switch (which) {
							    case 0:
							    	// The title is encoded once. The report query, starting from
							    	// the keyword, is also encoded once as a whole, so its "&"
							    	// separators become %26 and stay inside the url parameter.
							    	link="http://v.t.sina.com.cn/share/share.php?appkey=YOUR_SINA_APP_KEY"
										    +"&title="+URLEncoder.encode("#"+message.getCity()+"房产评估"+"##"+message.getRegion()+"房产评估#"+message.getName()
													+"，"+data.getString("roomEdit")+"室"+data.getString("hallEdit")+"厅"+data.getString("toiletEdit")+"卫，"+data.getString("areaEdit")
													+"平米，评估总价"+Integer.parseInt(newMessage.getTotalPrice())/10000+"万")
												+ "&url=http://" + Utility.CURRENT_CITY_SPELL+".estate.example/evaluation/report?keyword="
												+URLEncoder.encode(message.getName()
												+"&evaluation.area="+data.getString("areaEdit")
												+"&evaluation.floor="+data.getString("floorEdit")
												+"&evaluation.height="+data.getString("heightEdit")
												+"&evaluation.room="+data.getString("roomEdit")
												+"&evaluation.hall="+data.getString("hallEdit")
												+"&evaluation.toilet="+data.getString("toiletEdit")
												+"&evaluation.buildType="+data.getString("buildtypeStr")
												+"&evaluation.direction="+data.getString("directionStr"));
									break;
							     case 1:
									// For this service, every name and value is encoded twice and
									// every separator once. A "#" in a value becomes %2523, and
									// "&evaluation.area=" becomes %26evaluation.area%3D.
									link="http://v.t.qq.com/share/share.php?"
												+"title="+URLEncoder.encode("#"+message.getCity()+"房产评估"+"##"+message.getRegion()+"房产评估#"+message.getName()
													+"，"+data.getString("roomEdit")+"室"+data.getString("hallEdit")+"厅"+data.getString("toiletEdit")+"卫，"+data.getString("areaEdit")
													+"平米，评估总价"+Integer.parseInt(newMessage.getTotalPrice())/10000+"万")
												+ "&url=http://" + Utility.CURRENT_CITY_SPELL+".estate.example/evaluation/report?keyword="
												+URLEncoder.encode(URLEncoder.encode(message.getName()))
												+URLEncoder.encode("&evaluation.area=")
												+URLEncoder.encode(URLEncoder.encode(data.getString("areaEdit")))
												+URLEncoder.encode("&evaluation.floor=")
												+URLEncoder.encode(URLEncoder.encode(data.getString("floorEdit")))
												+URLEncoder.encode("&evaluation.height=")
												+URLEncoder.encode(URLEncoder.encode(data.getString("heightEdit")))
												+URLEncoder.encode("&evaluation.room=")
												+URLEncoder.encode(URLEncoder.encode(data.getString("roomEdit")))
												+URLEncoder.encode("&evaluation.hall=")
												+URLEncoder.encode(URLEncoder.encode(data.getString("hallEdit")))
												+URLEncoder.encode("&evaluation.toilet=")
												+URLEncoder.encode(URLEncoder.encode(data.getString("toiletEdit")))
												+URLEncoder.encode("&evaluation.buildType=")
												+URLEncoder.encode(URLEncoder.encode(data.getString("buildtypeStr")))
												+URLEncoder.encode("&evaluation.direction=")
												+URLEncoder.encode(URLEncoder.encode(data.getString("directionStr")));
									break;
							default:
								break;
							}
							break;
						case 1:
							switch (which) {
						     case 0:
								// Same scheme as type 0, row 0, with fields taken from currentMsg;
								// null room, hall or toilet parts are left out of the title.
								link="http://v.t.sina.com.cn/share/share.php?appkey=YOUR_SINA_APP_KEY"
										    +"&title="+URLEncoder.encode("#"+currentMsg.getCity()+"房产评估"+"##"+currentMsg.getRegion()+"房产评估#"+currentMsg.getDistrictName()
													+"，"+(currentMsg.getRoom()!=null?currentMsg.getRoom()+"室":"")
													+(currentMsg.getHall()!=null?currentMsg.getHall()+"厅":"")
													+(currentMsg.getToilet()!=null?currentMsg.getToilet()+"卫，":"，")
													+currentMsg.getArea()+"平米，评估总价"+data.getInt("KEY_ESTIMATE_PRICE")/10000+"万")
												+ "&url=http://" + Utility.CURRENT_CITY_SPELL+".estate.example/evaluation/report?keyword="
												+URLEncoder.encode(currentMsg.getDistrictName()
												+"&evaluation.area="+currentMsg.getArea()
												+"&evaluation.floor="+currentMsg.getFloor()
												+"&evaluation.height="+currentMsg.getHeight()
												+"&evaluation.room="+currentMsg.getRoom()
												+"&evaluation.hall="+currentMsg.getHall()
												+"&evaluation.toilet="+currentMsg.getToilet()
												+"&evaluation.buildType="+currentMsg.getFitment()
												+"&evaluation.direction="+currentMsg.getDirection());
									break;
							     case 1:
									// Same double-encoding scheme as type 0, row 1, applied to
									// currentMsg's fields.
									link="http://v.t.qq.com/share/share.php?"
												+"title="+URLEncoder.encode("#"+currentMsg.getCity()+"房产评估"+"##"+currentMsg.getRegion()+"房产评估#"+currentMsg.getDistrictName()
													+"，"+(currentMsg.getRoom()!=null?currentMsg.getRoom()+"室":"")
													+(currentMsg.getHall()!=null?currentMsg.getHall()+"厅":"")
													+(currentMsg.getToilet()!=null?currentMsg.getToilet()+"卫，":"，")
													+currentMsg.getArea()+"平米，评估总价"+data.getInt("KEY_ESTIMATE_PRICE")/10000+"万")
												+ "&url=http://" + Utility.CURRENT_CITY_SPELL+".estate.example/evaluation/report?keyword="
												+URLEncoder.encode(URLEncoder.encode(currentMsg.getDistrictName()))
												+URLEncoder.encode("&evaluation.area=")
												+URLEncoder.encode(URLEncoder.encode(currentMsg.getArea()))
												+URLEncoder.encode("&evaluation.floor=")
												+URLEncoder.encode(URLEncoder.encode(currentMsg.getFloor()))
												+URLEncoder.encode("&evaluation.height=")
												+URLEncoder.encode(URLEncoder.encode(currentMsg.getHeight()))
												+URLEncoder.encode("&evaluation.room=")
												+URLEncoder.encode(URLEncoder.encode(String.valueOf(currentMsg.getRoom())))
												+URLEncoder.encode("&evaluation.hall=")
												+URLEncoder.encode(URLEncoder.encode(String.valueOf(currentMsg.getHall())))
												+URLEncoder.encode("&evaluation.toilet=")
												+URLEncoder.encode(URLEncoder.encode(String.valueOf(currentMsg.getToilet())))
												+URLEncoder.encode("&evaluation.buildType=")
												+URLEncoder.encode(URLEncoder.encode(currentMsg.getFitment()))
												+URLEncoder.encode("&evaluation.direction=")
												+URLEncoder.encode(URLEncoder.encode(currentMsg.getDirection()));
									break;
							default:
								break;
							}
							break;
						default:
							break;
						}
						// If neither switch matched, link is still "" when it is parsed and
						// started here.
						Uri uri = Uri.parse(link);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}).show();
			break;
		case MEMU_FEEDBACK:
			Intent intent=new Intent();
	 		intent.setClass(this, More_FeedBackActivity.class);
	 		startActivity(intent);
			break;
		}
		return true;
	}
	
	/**
	 * MapActivity requires this method; false because this screen never draws a route.
	 */
	protected boolean isRouteDisplayed() {
		// 不显示路线
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Null-checked because onCreate can throw before the loader is created.
		if(imageLoader!=null){
			imageLoader.setIfActive(false);
		}
	}
}
