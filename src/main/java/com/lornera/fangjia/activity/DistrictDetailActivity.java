/*
 * Shows one residential district's details, taken from the first entry of a shared detail list in
 * Utility: name, prices, weekly change, developer, areas, address, a trend chart, a map marker, a
 * head photo and up to four nearby districts. onCreate wires the views in a fixed order, then a
 * background thread fetches nearby districts and posts to successHandler, which fills the near
 * strip on the UI thread. Sell, rent and nearby taps each fetch on a worker thread and store the
 * result in a Utility static list. A Handler then starts the next screen and finishes this one,
 * which reads its data from those statics.
 */
package com.lornera.fangjia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lornera.fangjia.R;
import com.lornera.fangjia.common.ImageLoader;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.overlay.DisDetailOverlay;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.NearDistrictsJSON;
import com.lornera.fangjia.control.parseJSON.RentListJSON;
import com.lornera.fangjia.control.parseJSON.RentMapJSON;
import com.lornera.fangjia.control.parseJSON.SellHouseListJSON;
import com.lornera.fangjia.domain.DistrictDetailMessage;
import com.lornera.fangjia.domain.DistrictMapMessage;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * Extends MapActivity so the layout's MapView can host the district marker overlay.
 */
public class DistrictDetailActivity extends MapActivity{

	/**
	 * Detail record shown on this screen, always taken from element 0 of
	 * Utility.districtdetailMessage_List in onCreate; every fetch URL and the share text are built
	 * from it.
	 */
	private DistrictDetailMessage message;

	private TextView nameText,defaultAvgPriceText,defaultWeekMarkup,developerText,
	estateCompanyText,buildAreaText,allAreaText,descriptionText,addressText,weekMarkupLabelText,imgCountTV;
	private MapView disdetailMap;
	private MapController disdetailMapControl;
	private List<Overlay> overlay;
	private Drawable drawable;
	private GeoPoint geoPoint;
	private ImageButton backButton,homeButton,navigationButton;
	private Button headBtn,moreBtn,sellButton,rentButton;
	private ProgressBar progressBar;
	private ImageView headImageView;
	private ImageLoader imageLoader;

	//--附近小区所需字段
	private int messageIndex,index;
	/**
	 * Nearby districts returned by getNearDistricts; written on a worker thread, then read by
	 * successHandler, the near item clicks and the more button.
	 */
	private ArrayList<DistrictMapMessage> nearListMessage;
	private DistrictDetailJSON nearDistrictJSON;
	private LinearLayout nearLayout,nearItem1,nearItem2,nearItem3,nearItem4;
	private TextView nearTitle1,nearTitle2,nearTitle3,nearTitle4;
	private ImageView nearLine2,nearLine3,nearLine4,nearImg1,nearImg2,nearImg3,nearImg4;
	private ProgressBar nearPB1,nearPB2,nearPB3,nearPB4;
	
	//对话框
	private Thread dialogThread;
	/**
	 * Id of the latest sell or rent worker thread. A thread publishes its result only if this
	 * still equals its own id, so after repeated taps only the last fetch starts the list screen.
	 */
	private long CURRENT_THREAD_ID= -1;
	
	//在售、在租详细数据所需对象
	private SellHouseListJSON disdetail_json;
	/**
	 * Parsed region-scoped rent list, filled by getrentHouseListJSON on the rent worker thread;
	 * disdetail_json plays the same role for the sell path.
	 */
	private RentListJSON rentdisdetail_json;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.districtdetail);
		Utility.trackPageView("/DistrictDetail");
		// Without the shared list none of the views are wired and the bare layout stays on screen.
		if(Utility.districtdetailMessage_List != null){
			message = Utility.districtdetailMessage_List.get(0);
			// Forwarded unchanged as the "index" extra to the sell and rent list screens.
			messageIndex = this.getIntent().getIntExtra("index", 0);
			setTitleView();
			// setButton must run before setMessageText, because it creates imageLoader, which
			// setMessageText's chart load uses through loadImage.
			setButton();
			setMessageText();
			// The near views must be found and hidden before getNearDistricts starts, since its
			// handler fills them in.
			setNearLayout();
			setNavigationButton();
			getNearDistricts();
		}
	}

	private void setTitleView(){
		backButton = (ImageButton)findViewById(R.id.districtdetail_title_backButton);
		backButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		homeButton = (ImageButton)findViewById(R.id.districtdetail_title_homeButton);
		homeButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {			
				Intent intent = new Intent();
				// CLEAR_TOP brings an existing home screen in the task forward and closes the
				// screens above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(DistrictDetailActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setButton(){
		imageLoader = new ImageLoader();
		progressBar = (ProgressBar)findViewById(R.id.districtdetail_head_progressBar);
		headImageView = (ImageView)findViewById(R.id.districtdetail_head_img);
		headBtn = (Button)findViewById(R.id.districtdetail_head_btn);
		imgCountTV = (TextView)findViewById(R.id.districtdetail_img_count);
		// With a photo, the head button stays hidden until the four-argument loadImage shows the
		// image and makes the button visible. With none, the default image is shown and the button
		// is INVISIBLE, so it keeps its space but takes no clicks.
		if(message.getPic() != null && message.getPic().length() > 0){
			progressBar.setVisibility(LinearLayout.VISIBLE);
			headBtn.setVisibility(Button.GONE);
			loadImage(message.getPic(), progressBar, headImageView, headBtn);	
		}else{
			headImageView.setImageResource(R.drawable.default_head_img);
			progressBar.setVisibility(LinearLayout.GONE);
			headImageView.setVisibility(ImageView.VISIBLE);
			headBtn.setVisibility(Button.INVISIBLE);
		}
		if(message.getPics() != null){
			// The count is the number of photo URLs, so an empty array shows 0 and gets no click
			// handler.
			imgCountTV.setText(message.getPics().length + "");
			if(message.getPics().length > 0){
				final String[] arrPhotos = message.getPics();
				headBtn.setOnClickListener(new Button.OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("photos", arrPhotos);
						intent.putExtra("KEY_TITLE_NAME", message.getName());
						intent.setClass(DistrictDetailActivity.this,PhotosBrowseActivity.class);		
						startActivity(intent);
					}
				});
			}
		}

		sellButton = (Button)findViewById(R.id.districtdetail_sellButton);
		rentButton = (Button) findViewById(R.id.districtdetail_rentButton);
		// Counts arrive as strings. A null count stays 0, which disables its button below;
		// Integer.parseInt throws on non-numeric text.
		int sellCount=0,rentCount=0;
		if(message.getSellCount() !=null){
			sellCount = Integer.parseInt(message.getSellCount());
		}
		if(message.getRentCount() !=null){
			rentCount = Integer.parseInt(message.getRentCount());
		}
		
		sellButton.setText("在售");
		rentButton.setText("在租");
		
		// A zero count leaves the button with no listener and only swaps its background.
		if(sellCount != 0){
			sellButton.setOnClickListener( new Button.OnClickListener(){
				public void onClick(View v) {
					Utility.showProgressDialog(DistrictDetailActivity.this, "请稍候",	"加载数据中...");
					dialogThread = new Thread() {
						public void run() {
							try{
								long threadId = this.getId();
								// Written before the fetch, so a later tap overwrites it and this
								// thread then drops its result when the id check below fails.
								CURRENT_THREAD_ID = threadId;
								getsellHouseListJSON();
								if(threadId == CURRENT_THREAD_ID){
									// Published to Utility before the handler fires, because the
									// list screen started by the handler reads it from there.
									Utility.sellHouseListMessage_List = disdetail_json.getList();
									if (Utility.sellHouseListMessage_List!=null) {
										// Handlers run on the UI thread, where the dialog can be
										// closed and the next screen started.
										sellHouseList_successHandler.sendMessage(sellHouseList_successHandler.obtainMessage());
									} else {
										failureHandler.sendMessage(failureHandler.obtainMessage());
									}
								}
							}catch (Exception e) {
								failureHandler.sendMessage(failureHandler.obtainMessage());
							}
						}
					};
					dialogThread.start();
				}
			});
		}else{
			sellButton.setBackgroundResource(R.drawable.districtdetail_sellbutton_unable);
		}
		
		if(rentCount != 0){
			rentButton.setOnClickListener( new Button.OnClickListener(){
				public void onClick(View v) {
					Utility.showProgressDialog(DistrictDetailActivity.this, "请稍候",	"加载数据中...");
					dialogThread = new Thread() {
						public void run() {
							try{
								long threadId = this.getId();
								CURRENT_THREAD_ID = threadId;
								getrentHouseListJSON();
								if(threadId == CURRENT_THREAD_ID){
									Utility.rentHouseListMessage_List = rentdisdetail_json.getList();
									if (Utility.rentHouseListMessage_List!=null) {
										rentHouseList_successHandler.sendMessage(rentHouseList_successHandler.obtainMessage());
									} else {
										failureHandler.sendMessage(failureHandler.obtainMessage());
									}
								}
							}catch (Exception e) {
								failureHandler.sendMessage(failureHandler.obtainMessage());
							}
						}
					};
					dialogThread.start();
				}
			});
		}else{
			rentButton.setBackgroundResource(R.drawable.districtdetail_sellbutton_unable);	
		}

		moreBtn = (Button)findViewById(R.id.districtdetail_more_btn);
		moreBtn.setOnClickListener( new Button.OnClickListener(){

			// Hands the full nearby list to DistrictListActivity through Utility, and first closes
			// any list screen opened this way earlier so only one exists. Type 1 and the more-list
			// flag tell the list how it was reached.
			public void onClick(View v) {	
				//如果MoreListActivity存在则关闭
				if(Utility.currentMoreListActivity != null){
					Utility.currentMoreListActivity.finish();
				}
				Utility.districtNearListMessage_List = nearListMessage;
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("KEY_TITLE_NAME", "周边小区");
				data.putInt("KEY_DISTRICT_TYPE", 1);
				//标记列表是从DistrictDetailActivity中点击更多跳转的
				data.putBoolean("KEY_IF_MORE_LIST", true);
				intent.putExtras(data);
				intent.setClass(DistrictDetailActivity.this,DistrictListActivity.class);
				startActivity(intent);
				// Finishing here means leaving the list returns to whatever was below this screen.
				finish();
			}
		});	
	}

	private void setMessageText(){ 
		// Fetches the chart on the calling thread, here onCreate's, so screen setup waits for that
		// request.
		getNavigationPhoto();
		nameText = (TextView)findViewById(R.id.districtdetail_districtname);
		defaultAvgPriceText = (TextView)findViewById(R.id.districtdetail_unitprice);
		weekMarkupLabelText = (TextView)findViewById(R.id.districtdetail_comparepriceLabel);
		defaultWeekMarkup = (TextView)findViewById(R.id.districtdetail_compareprice);
		developerText = (TextView)findViewById(R.id.districtdetail_developer_name);
		estateCompanyText = (TextView)findViewById(R.id.districtdetail_estateCompany_name);
		buildAreaText = (TextView)findViewById(R.id.districtdetail_buildArea_txt);
		allAreaText = (TextView)findViewById(R.id.districtdetail_allArea_txt);
		descriptionText = (TextView)findViewById(R.id.disdetail_detail_description);
		disdetailMap = (MapView)findViewById(R.id.districtdetail_mapview);

		if(message !=null){
			// Fields left null keep whatever text the layout holds; the description is also
			// skipped when empty.
			if(message.getDescription() !=null && !"".equals(message.getDescription())){
				descriptionText.setText(message.getDescription());
			}
			if(message.getName() !=null){
				nameText.setText(message.getName());
			}
			if(message.getDefaultAvgPrice()!=null){
				defaultAvgPriceText.setText(message.getDefaultAvgPrice());
			}
			if(message.getDefaultWeekMarkup()!=null){
				setWeekMarkupText(message.getDefaultWeekMarkup());
			}
			if(message.getDeveloper()!=null){
				developerText.setText(message.getDeveloper());
			}
			if(message.getEstateCompany()!=null){
				estateCompanyText.setText(message.getEstateCompany());
			}
			if(message.getBuildArea() !=null){
				buildAreaText.setText(message.getBuildArea());
			}
			if(message.getAllArea() !=null){
				allAreaText.setText(message.getAllArea());
			}
		}
		addressText = (TextView)findViewById(R.id.disdetail_title_address);
		addressText.setText(message.getAddress());
		
		drawable = this.getResources().getDrawable(R.drawable.flag);
		disdetailMapControl = disdetailMap.getController();
		// Coordinates are stored scaled by 1e10. Dividing gives degrees, and multiplying by 1e6
		// gives the integer microdegrees GeoPoint expects: 399000000000 becomes 39.9 degrees and a
		// GeoPoint latitude of 39900000.
		if(message.getLat() != null && message.getLng() != null){
			double lat = message.getLat()/Utility.radio;
			double lng = message.getLng()/Utility.radio;
			geoPoint = new GeoPoint((int)(lat*1.0E6),(int)(lng*1.0E6));
			overlay = disdetailMap.getOverlays();
			DisDetailOverlay disDetailOverlay = new DisDetailOverlay(drawable, this, disdetailMap,geoPoint);
			OverlayItem overlayitem = new OverlayItem(geoPoint,"","");
			disDetailOverlay.addOverlay(overlayitem);
			// Adding the overlay to the map's own overlay list is what makes the marker draw;
			// setCenter then moves the view onto it.
			overlay.add(disDetailOverlay);
			disdetailMapControl.setCenter(geoPoint);
		} else{
			// Without coordinates, a placeholder image is shown that opens the report screen when
			// tapped.
			ImageView img = (ImageView)findViewById(R.id.districtdetail_mapview_notfound_img);
			img.setVisibility(ImageView.VISIBLE);
			img.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(DistrictDetailActivity.this, ReportActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	private void setNearLayout(){
		nearLayout = (LinearLayout)findViewById(R.id.districtdetail_near_layout);
		nearItem1 = (LinearLayout)findViewById(R.id.districtdetail_near_item_1);
		nearItem2 = (LinearLayout)findViewById(R.id.districtdetail_near_item_2);
		nearItem3 = (LinearLayout)findViewById(R.id.districtdetail_near_item_3);
		nearItem4 = (LinearLayout)findViewById(R.id.districtdetail_near_item_4);
		nearImg1 = (ImageView)findViewById(R.id.districtdetail_near_img_1);
		nearImg2 = (ImageView)findViewById(R.id.districtdetail_near_img_2);
		nearImg3 = (ImageView)findViewById(R.id.districtdetail_near_img_3);
		nearImg4 = (ImageView)findViewById(R.id.districtdetail_near_img_4);
		nearPB1 = (ProgressBar)findViewById(R.id.districtdetail_near_progressBar_1);
		nearPB2 = (ProgressBar)findViewById(R.id.districtdetail_near_progressBar_2);
		nearPB3 = (ProgressBar)findViewById(R.id.districtdetail_near_progressBar_3);
		nearPB4 = (ProgressBar)findViewById(R.id.districtdetail_near_progressBar_4);
		nearTitle1 = (TextView)findViewById(R.id.districtdetail_near_title_1);
		nearTitle2 = (TextView)findViewById(R.id.districtdetail_near_title_2);
		nearTitle3 = (TextView)findViewById(R.id.districtdetail_near_title_3);
		nearTitle4 = (TextView)findViewById(R.id.districtdetail_near_title_4);
		nearLine2 = (ImageView)findViewById(R.id.districtdetail_near_line_2);
		nearLine3 = (ImageView)findViewById(R.id.districtdetail_near_line_3);
		nearLine4 = (ImageView)findViewById(R.id.districtdetail_near_line_4);

		// Everything starts hidden; successHandler reveals only as many items and dividers as
		// there are results.
		nearLayout.setVisibility(LinearLayout.GONE);
		nearItem1.setVisibility(LinearLayout.GONE);
		nearItem2.setVisibility(LinearLayout.GONE);
		nearItem3.setVisibility(LinearLayout.GONE);
		nearItem4.setVisibility(LinearLayout.GONE);
		nearLine2.setVisibility(ImageView.GONE);
		nearLine3.setVisibility(ImageView.GONE);
		nearLine4.setVisibility(ImageView.GONE);

		// Each item passes its slot number, which equals the position in nearListMessage that
		// successHandler placed in that slot.
		nearItem1.setOnClickListener(new LinearLayout.OnClickListener() {	
			public void onClick(View v) {
				getNearDistrict(0);
			}
		});	
		nearItem2.setOnClickListener(new LinearLayout.OnClickListener() {	
			public void onClick(View v) {
				getNearDistrict(1);
			}
		});	
		nearItem3.setOnClickListener(new LinearLayout.OnClickListener() {	
			public void onClick(View v) {
				getNearDistrict(2);
			}
		});	
		nearItem4.setOnClickListener(new LinearLayout.OnClickListener() {	
			public void onClick(View v) {
				getNearDistrict(3);
			}
		});	
	}

	/**
	 * Runs on the sell worker thread. Stores its URL in Utility.SellHouseListActivity_URL for the
	 * list screen to reuse; on a network failure disdetail_json keeps its previous value.
	 */
	private void getsellHouseListJSON() {
		String URL =  "http://open.housing.example/sellHouse/list?"
			+ Utility.URL_TOKEN + Utility.URL_CITY + "&region=" + message.getRegion() + "&districtName="+ message.getName();
		Utility.SellHouseListActivity_URL = URL;
		try {
			String jsonStr = Utility.getJSONData(this,URL);
			disdetail_json = new SellHouseListJSON(jsonStr);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void getrentHouseListJSON(){
		// The citywide rent map list is fetched only when Utility has none cached, so repeat
		// visits skip this request. A failed parse leaves the cache null, so the next call tries
		// again.
		if(Utility.rentMapMessage_List==null){
		 	String rentMap_URL = "http://open.housing.example/rentHouse/list?"
				+ Utility.URL_TOKEN + Utility.URL_CITY + "&districtName="+ message.getName();
		// This request's URL goes into the same Utility field the sell path uses.
		Utility.SellHouseListActivity_URL = rentMap_URL;
		RentMapJSON rentmap_json = null;
		try {
			String mapJson = Utility.getJSONData(this,rentMap_URL);
			rentmap_json = new RentMapJSON(mapJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(rentmap_json != null){
			Utility.rentMapMessage_List = rentmap_json.getList();
			}
		}
		// The second request adds the region, so this list covers only this district. Its URL is
		// the one the rent list pages with.
		String URL =  "http://open.housing.example/rentHouse/list?"
			+ Utility.URL_TOKEN + Utility.URL_CITY + "&region=" + message.getRegion() + "&districtName="+ message.getName();
		Utility.SellHouseListActivity_URL = URL;
		try {
			String jsonStr = Utility.getJSONData(this,URL);
			rentdisdetail_json = new RentListJSON(jsonStr);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the index field, which getNearDistrict sets before starting its thread, to pick which
	 * nearby district to request.
	 */
	private void getJSONList(){
		String URL =  "http://open.housing.example/district/show?"
			+ Utility.URL_TOKEN + Utility.URL_CITY + "&region="+ nearListMessage.get(index).getRegion()
			+ "&name=" + nearListMessage.get(index).getName();
		try {
			String jsonStr = Utility.getJSONData(this,URL);
			nearDistrictJSON = new DistrictDetailJSON(jsonStr);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces Utility.districtdetailMessage_List with the chosen neighbour's detail. The handler
	 * then restarts this activity, whose onCreate reads element 0 of that list.
	 */
	private void getNearDistrict(int index) {
		this.index = index;
		Utility.showProgressDialog(this, "请稍候", "加载数据中...");
		new Thread() {
			public void run() {
				try{
					getJSONList();
					Utility.districtdetailMessage_List = nearDistrictJSON.getList();
					if (Utility.districtdetailMessage_List!=null) {
						getNearDistrictSuccessHandler.sendMessage(getNearDistrictSuccessHandler.obtainMessage());
					} else {
						failureHandler.sendMessage(failureHandler.obtainMessage());
					}
				}catch (Exception e) {
					e.printStackTrace();
					failureHandler.sendMessage(failureHandler.obtainMessage());
				}
			}
		}.start();
	}

	private void setNavigationButton(){
		navigationButton = (ImageButton)findViewById(R.id.disdetail_navigationbutton);
		navigationButton.setOnClickListener( new Button.OnClickListener(){
			public void onClick(View v) {
				getMyDestination();
			}
		});
	}

	/**
	 * Proceeds only when the district has coordinates and Utility.openGPSSettings returns true.
	 * Builds a directions request from Utility's saved location to this district's coordinates,
	 * divided by 1e10, and opens it with ACTION_VIEW; the current location is refreshed afterwards.
	 */
	private void getMyDestination(){
		if(message.getLat() != null && message.getLng() != null && Utility.openGPSSettings(this)){
			Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr=" +
					Utility.mylocationLat + "%20" + Utility.mylocationLng +
					"&daddr=" + message.getLat()/Utility.radio + "%20," + message.getLng()/Utility.radio
					+"&hl=en");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			Utility.getCurrentLocation(this); 
		}
	}

	/**
	 * Any minus sign in the value selects the falling label and its colour; otherwise the rising
	 * label is shown in red. Both keep the raw value plus a percent sign, so "-1.2" shows as
	 * "-1.2%" and "0.5" as "0.5%".
	 */
	private void setWeekMarkupText(String weekMarkup) {
		if (weekMarkup.contains("-")) {
			weekMarkupLabelText.setText("跌： ");
			weekMarkupLabelText.setTextColor(-11874240);
			defaultWeekMarkup.setText(weekMarkup + "%");
			defaultWeekMarkup.setTextColor(-11874240);
		} else {
			weekMarkupLabelText.setText("涨： ");
			weekMarkupLabelText.setTextColor(Color.RED);
			defaultWeekMarkup.setText(weekMarkup + "%");
			defaultWeekMarkup.setTextColor(Color.RED);
		}
	}

	/**
	 * Asks the chart service for a 280 by 160 trend image. If the reply has a "chart" URL, the
	 * text after the first "&chdl=" is URL-encoded and the prefix kept as is, so "a&chdl=x y"
	 * becomes "a&chdl=x+y". Without "chart" the whole chart layout is hidden, and any failure is
	 * only logged.
	 */
	private void getNavigationPhoto(){
		String URL = "http://open.housing.example/chart/districtTrend?" + Utility.URL_TOKEN + "&city=" + message.getCity()
		+ "&region=" + message.getRegion() + "&name=" + message.getName() + "&height=160&width=280";
		try {
			JSONObject navigationJson = new JSONObject(Utility.getJSONData(this, URL));
			if(navigationJson.has("chart")){
				String photoURL = navigationJson.getString("chart");
				String sepStr = "&chdl=";
				photoURL = photoURL.substring(0,photoURL.indexOf(sepStr)+sepStr.length()) 
				+ URLEncoder.encode(photoURL.substring(photoURL.indexOf(sepStr)+sepStr.length()));
				ProgressBar navigationprogressBar = (ProgressBar)findViewById(R.id.districtdetail_navigation_progressBar);
				ImageView navigationImageView = (ImageView) findViewById(R.id.districtdetail_navigation_img);
				loadImage(photoURL, navigationprogressBar, navigationImageView);
			}else{//隐藏图示布局
				((LinearLayout)findViewById(R.id.districtdetail_navigation_layout)).setVisibility(LinearLayout.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Three-argument form, used for the chart and the nearby thumbnails. A drawable returned at
	 * once by loadDrawable is applied immediately; one delivered later arrives through the
	 * callback, and either way the spinner is hidden and the image shown. A null or empty URL
	 * shows the default image.
	 */
	private void loadImage(String url,final ProgressBar progressBar ,
	          final ImageView imageView  ){ 	           
		if(url != null && url.length() > 0){
			Drawable cacheImage = imageLoader.loadDrawable(url, new ImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					imageView.setImageDrawable(imageDrawable);
					progressBar.setVisibility(LinearLayout.GONE);
					imageView.setVisibility(ImageView.VISIBLE);
				}
			});
			if(cacheImage !=null){
				imageView.setImageDrawable(cacheImage);
				progressBar.setVisibility(LinearLayout.GONE);
				imageView.setVisibility(ImageView.VISIBLE);
			}
		}else{
			imageView.setImageResource(R.drawable.default_head_img);
			progressBar.setVisibility(LinearLayout.GONE);
			imageView.setVisibility(ImageView.VISIBLE);
		}
	} 
	
	/**
	 * Same as the three-argument form, but also makes clickBtn visible once an image, loaded or
	 * default, is in place, so the photo browser opens only after the head image shows.
	 */
	private void loadImage(String url,final ProgressBar progressBar ,
	          final ImageView imageView , final Button clickBtn ){ 	           
		if(url != null && url.length() > 0){
			Drawable cacheImage = imageLoader.loadDrawable(url, new ImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					imageView.setImageDrawable(imageDrawable);
					progressBar.setVisibility(LinearLayout.GONE);
					imageView.setVisibility(ImageView.VISIBLE);
					clickBtn.setVisibility(Button.VISIBLE);
				}
			});
			if(cacheImage !=null){
				imageView.setImageDrawable(cacheImage);
				progressBar.setVisibility(LinearLayout.GONE);
				imageView.setVisibility(ImageView.VISIBLE);
				clickBtn.setVisibility(Button.VISIBLE);
			}
		}else{
			imageView.setImageResource(R.drawable.default_head_img);
			progressBar.setVisibility(LinearLayout.GONE);
			imageView.setVisibility(ImageView.VISIBLE);
			clickBtn.setVisibility(Button.VISIBLE);
		}
	} 

	/**
	 * Requests districts within a radius of 3000 around this district's stored coordinates,
	 * formatted with DecimalFormat. The URL is saved in Utility.nearListMessageURL, and
	 * NearDistrictsJSON receives this district's name along with the reply. A non-null list
	 * triggers successHandler on the UI thread. A district without coordinates requests none.
	 */
	private void getNearDistricts() {		
		if(message.getLat() == null || message.getLng() == null)
			return;
		new Thread() { 
			public void run() {
				try {
					String path = "http://open.housing.example/district/list?"
							+ Utility.URL_TOKEN
							+ Utility.URL_CITY
							+ "&lat="
							+ (new DecimalFormat("")).format(message.getLat())
							+ "&lng="
							+ (new DecimalFormat("")).format(message.getLng())
							+ "&radius=3000";
					Utility.nearListMessageURL = path;
					String jsonStr = Utility.getJSONData(
							DistrictDetailActivity.this, path);
					NearDistrictsJSON json = new NearDistrictsJSON(jsonStr,message.getName());
					nearListMessage = json.getList();
					if (nearListMessage != null) {
						successHandler.sendMessage(successHandler.obtainMessage());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler getNearDistrictSuccessHandler = new Handler() {
		// Restarts this activity for the neighbour picked in getNearDistrict and finishes the
		// current instance, so back does not return to the previous district.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent = new Intent(DistrictDetailActivity.this,DistrictDetailActivity.class);
			startActivity(intent);
			DistrictDetailActivity.this.finish();
		}
	};

	private Handler sellHouseList_successHandler = new Handler (){
		// Closes any sell or rent list opened from a detail screen earlier, so only one is on the
		// stack. It then opens the sell list with this district's name, address, region, average
		// price and the from-detail flag.
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			//如果SellOrRentFromDetail存在则关闭
			if(Utility.currentSellOrRentActivityFromDetail != null){
				Utility.currentSellOrRentActivityFromDetail.finish();
			}
			Intent intent;
			intent = new Intent(DistrictDetailActivity.this, SellHouseListActivity.class);
			intent.putExtra("index", messageIndex);
			//-- 从DistrictDetail跳转来的标志
			intent.putExtra("KEY_IF_SELL_OR_RENT_LIST_FROM_DETAIL", true);
			intent.putExtra("name", message.getName());
			intent.putExtra("address", message.getAddress());
			intent.putExtra("region", message.getRegion());
			intent.putExtra("defaultAvgPriceText", message.getDefaultAvgPrice());
			startActivity(intent);
			DistrictDetailActivity.this.finish();
		}
	};

	private Handler rentHouseList_successHandler = new Handler (){
		// Rent counterpart of the sell handler; it passes the same extras and finishes this screen
		// the same way.
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			//如果SellOrRentFromDetail存在则关闭
			if(Utility.currentSellOrRentActivityFromDetail != null){
				Utility.currentSellOrRentActivityFromDetail.finish();
			}
			Intent intent;
			intent = new Intent(DistrictDetailActivity.this, RentHouseListActivity.class);
			intent.putExtra("index", messageIndex);
			intent.putExtra("name", message.getName());
			intent.putExtra("address", message.getAddress());
			intent.putExtra("region", message.getRegion());
			intent.putExtra("defaultAvgPriceText", message.getDefaultAvgPrice());
			//-- 从DistrictDetail跳转来的标志
			intent.putExtra("KEY_IF_SELL_OR_RENT_LIST_FROM_DETAIL", true);
			startActivity(intent);
			DistrictDetailActivity.this.finish();
		}
	};

	//加载附近小区图片
	private Handler successHandler = new Handler() {
		// Fills up to four slots in list order, showing the divider before slots 2 to 4 with its
		// item. Two results show items 1 and 2 and one divider; the loop breaks after the fourth
		// slot and ignores further results.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (nearListMessage.size() > 0) {
				nearLayout.setVisibility(LinearLayout.VISIBLE);
				DistrictMapMessage dmm;
				for (int i = 0; i < nearListMessage.size(); i++) {
					dmm = nearListMessage.get(i);
					if (i == 0) {
						nearTitle1.setText(dmm.getName());
						nearItem1.setVisibility(LinearLayout.VISIBLE);
						loadImage(dmm.getPic(), nearPB1, nearImg1);
					} else if (i == 1) {
						nearTitle2.setText(dmm.getName());
						nearItem2.setVisibility(LinearLayout.VISIBLE);
						nearLine2.setVisibility(ImageView.VISIBLE);
						loadImage(dmm.getPic(), nearPB2, nearImg2);
					} else if (i == 2) {
						nearTitle3.setText(dmm.getName());
						nearItem3.setVisibility(LinearLayout.VISIBLE);
						nearLine3.setVisibility(ImageView.VISIBLE);
						loadImage(dmm.getPic(), nearPB3, nearImg3);
					} else if (i == 3) {
						nearTitle4.setText(dmm.getName());
						nearItem4.setVisibility(LinearLayout.VISIBLE);
						nearLine4.setVisibility(ImageView.VISIBLE);
						loadImage(dmm.getPic(), nearPB4, nearImg4);
						break;
					}
				}
			}
		}
	};

	private Handler failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(DistrictDetailActivity.this, "连接失败", "返回");
		}
	};
	
	//添加收藏所需handler
	public Handler setFavoriteSuccessHandler = new Handler(){
		// Closes the progress dialog and shows a short success toast; it is public so code outside
		// this class can post to it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(DistrictDetailActivity.this, "添加收藏成功！", Toast.LENGTH_SHORT);
			t.show();
		}
	};
	public Handler setFavoriteFailureHandler = new Handler(){
		// Failure counterpart: closes the dialog and shows a failure toast.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(DistrictDetailActivity.this, "添加收藏失败！", Toast.LENGTH_SHORT);
			t.show();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
         menu.clear();//一定要有这句话否则每次点menu键都会重新添加item
         // Ids FIRST, FIRST+1 and FIRST+2 match the favourite, share and report cases in
         // onOptionsItemSelected; the items carry icons only.
         menu.add(Menu.NONE, Menu.FIRST, 1,null).setIcon(R.drawable.menu_favorite);
         menu.add(Menu.NONE, Menu.FIRST + 1, 2,null).setIcon(R.drawable.menu_share);
         menu.add(Menu.NONE, Menu.FIRST + 2, 3,null).setIcon(R.drawable.menu_report);
         return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case (Menu.FIRST):
				// The favourite request runs on a worker thread; the favourite handlers above are
				// the ones that close this dialog.
				Utility.showProgressDialog(this,	"请稍候",	"添加收藏中...");
				new Thread(){
					public void run() {
						Utility.addFavoriteMessage(DistrictDetailActivity.this, message , 0);
					}
				}.start();
				break;
			case (Menu.FIRST + 1):	
				//分享
				List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map = new HashMap<String, Object>();			
				map.put("icon", R.drawable.share_sina);
				map.put("title", "新浪微博");
				listItem.add(map);
				map = new HashMap<String, Object>();
				map.put("icon", R.drawable.share_qq);
				map.put("title", "腾讯微博");
				listItem.add(map);
				new AlertDialog.Builder(DistrictDetailActivity.this)
				.setTitle("分享")
				.setAdapter(new SimpleAdapter(DistrictDetailActivity.this, listItem,
					R.layout.share_dialog_item,
					new String[]{"icon","title"},
					new int[]{R.id.share_dialog_item_icon, R.id.share_dialog_item_title}),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String markUpType = "涨";					 	   
					 	    String link = "";
					 	    // A leading minus selects the falling word. The share text carries
					 	    // city and region tags, name, address, average price and weekly
					 	    // change, and is URL-encoded into the chosen service's share link
					 	    // together with the district's page address.
					 	    if(message.getDefaultWeekMarkup() != null && message.getDefaultWeekMarkup().startsWith("-")){
					 	    	markUpType = "跌";
					 	    }
					 	    switch(which){
								case 0: link = "http://v.t.sina.com.cn/share/share.php?appkey=YOUR_APP_KEY&title="
											+ java.net.URLEncoder.encode("#"
											+ message.getCity() + "楼盘##" + message.getRegion() + "楼盘#" + message.getName()
											+ "，" + message.getAddress()+ "，" + "本周均价：" + message.getDefaultAvgPrice() + "元/平" + "比上周" + markUpType + message.getDefaultWeekMarkup() + "%")
											+ "&url=" + "http://" + Utility.CURRENT_CITY_SPELL + ".housing.example/" + "xiaoqu-xinxi-"
											+ URLEncoder.encode(message.getName()+ "-" + message.getRegion());
										break;
								case 1: link = "http://v.t.qq.com/share/share.php?title=" 
									 + URLEncoder.encode("#"
											 + message.getCity() + "楼盘##" + message.getRegion() + "楼盘#" + message.getName() 
											 + "，" + message.getAddress()+ "，" + "本周均价：" + message.getDefaultAvgPrice() + "元/平" + "比上周" + markUpType + message.getDefaultWeekMarkup() + "%")
											 + "&url=" + "http://" + Utility.CURRENT_CITY_SPELL + ".housing.example/" + "xiaoqu-xinxi-"
									 			+ URLEncoder.encode(URLEncoder.encode(message.getName()+ "-" + message.getRegion()));
									break;
							 }
							Uri uri = Uri.parse(link);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);	
						}
				}).show();
				break;
			case (Menu.FIRST + 2):				
				// Fills the shared report fields with this district's category, region and name,
				// clearing the id, before the report screen opens.
				Utility.URL_CATGORY = "District";
				Utility.URL_REATE_ID = null;
				Utility.URL_REGION = message.getRegion();
				Utility.URL_DITRICTNAME = message.getName();
				Intent intent = new Intent();
				intent.setClass(DistrictDetailActivity.this, ReportActivity.class);
				startActivity(intent);
				break;
		}
		return true;
	}

	/**
	 * Required by MapActivity; this screen draws a marker only, no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call for the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// imageLoader is created in setButton, which onCreate skips when the shared list is null,
		// hence the check.
		if(imageLoader !=null){
			imageLoader.setIfActive(false);
		}
	}
}
