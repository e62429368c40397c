/*
 * Shows one rental listing in full. onCreate picks the listing from one of several shared Utility
 * lists, chosen by the "type" extra, or takes a saved record instead. It then refetches the
 * complete detail from the server and records it in history, and getView fills the title, photo,
 * contact, facts, map and similar-listings sections. Network work for the district map, district
 * detail and similar listings runs on plain background threads, which hand results back through
 * Handler fields created on the UI thread or through runOnUiThread. Static Utility fields act as
 * shared state: this screen reads listing lists and the city query from them, and writes the
 * similar-listings list, district detail list and report fields for the screens it opens.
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
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.DataUtil;
import com.lornera.fangjia.common.ImageLoader;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.overlay.DisDetailOverlay;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.control.parseJSON.RentHouseDetailJSON;
import com.lornera.fangjia.control.parseJSON.RentLikeHousesJSON;
import com.lornera.fangjia.domain.DistrictMapMessage;
import com.lornera.fangjia.domain.RentListMessage;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class RentHouseDetailActivity extends MapActivity {
	private ImageButton backButton;
	private Intent intent;
	private TextView titleText;
	/**
	 * Loader for the similar-listings thumbnails, created in onCreate; the main photo in
	 * setImageSwicher uses its own separate ImageLoader.
	 */
	private ImageLoader imageLoader;
	/**
	 * Source tag from the launching Intent. It selects which shared Utility list the index refers
	 * to, and "TYPE_FOR_DB_RECORD" switches to a stored record and also skips loading similar
	 * listings.
	 */
	private String type = "";
	
	private ImageView imageSwitcher;
	private ImageButton homeButton;
	/**
	 * Shared list that the "index" extra points into; it stays null for the stored-record type,
	 * which reads Utility.currentDBRecordRentMsg instead.
	 */
	private ArrayList<RentListMessage> messageList;
	/**
	 * Similar listings, assigned on the background thread in getLikeHouses and read on the UI
	 * thread by successHandler and the more/item click handlers; null until that request returns a
	 * list.
	 */
	private ArrayList<RentListMessage> likeListMessage;
	/**
	 * The listing on display. After onCreate it holds the result of the detail request, or the
	 * list entry itself if that request threw an IOException.
	 */
	private RentListMessage message;
	
	private TextView priceText;
	private TextView contactPeopleName;
	private TextView phoneNumber;
	
	private ImageButton phoneButton;
	private TextView descriptionText;
	private TextView addressText;
	private TextView areaText;
	
	private TextView roomtypeText;
	private TextView lookAtText;
	private TextView floorText;
	private TextView fitmentText;
	private ImageButton detailButton;

	private DisDetailOverlay disDetailOverlay;
	private Drawable drawable;
	private GeoPoint geoPoint;
	private MapController mapViewControl;
	/**
	 * First district entry from the map request; while it is null the navigation button does
	 * nothing.
	 */
	private DistrictMapMessage navigationMessage;
	
	private TextView photoNumberText;
	private ImageView contactPeopleImg;
	private MapView mapView;
	
	private List<Overlay> overlay;
	private Button navigationbutton;
	
	private LinearLayout photoLayout;
	private LinearLayout progressBarLayout;
	private LinearLayout likeHousesLayout;
	
	private Button moreButton;
	private LinearLayout likeItem1;
	private LinearLayout likeItem2;
	private LinearLayout likeItem3;
	private LinearLayout likeItem4;
	
	private ImageView photoImage1;
	private ImageView photoImage2;
	private ImageView photoImage3;
	private ImageView photoImage4;
	
	private ProgressBar progressBar1;
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;
	private ProgressBar progressBar4;
	private TextView likeNameTV1;
	private TextView likeNameTV2;
	private TextView likeNameTV3;
	private TextView likeNameTV4;
	private TextView likeRoomTV1;
	private TextView likeRoomTV2;
	private TextView likeRoomTV3;
	private TextView likeRoomTV4;
	private TextView likePriceTV1;
	private TextView likePriceTV2;
	private TextView likePriceTV3;
	private TextView likePriceTV4;
	
	/**
	 * City part of each request query, copied in onCreate from Utility.URL_CITY_TEMP for stored
	 * records and from Utility.URL_CITY otherwise.
	 */
	private String URL_CITY = "";
	/**
	 * Runs on the UI thread after getLikeHouses stores a non-null list; an empty list leaves the
	 * section hidden. Entries fill the four fixed slots in order, and the break at index 3 ends
	 * the loop, so a list of six shows only its first four. Slots past the list's end stay hidden
	 * as setLikeHousesLayout left them. Room text joins only the non-null parts, so room 2, hall 1
	 * and toilet null gives 2室1厅.
	 */
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (likeListMessage.size() > 0) {
				likeHousesLayout.setVisibility(View.VISIBLE);
				for (int i=0; i<likeListMessage.size(); i++) {
					RentListMessage rlm = likeListMessage.get(i);
					if (i == 0) {
						likeNameTV1.setText(rlm.getName());
						likeRoomTV1.setText(
								(rlm.getRoom() != null ? rlm.getRoom()+"室" : "") + 
								(rlm.getHall() != null ? rlm.getHall()+"厅" : "") + 
								(rlm.getToilet() != null ? rlm.getToilet() + "卫" : ""));
						likePriceTV1.setText(rlm.getTotalPrice() + "元");
						likeItem1.setVisibility(View.VISIBLE);
						loadImage(rlm.getPic(), progressBar1, likeItem1, photoImage1);
					}else if (i == 1) {
						likeNameTV2.setText(rlm.getName());
						likeRoomTV2.setText(
							(rlm.getRoom() != null ? rlm.getRoom()+"室" : "") + 
							(rlm.getHall() != null ? rlm.getHall()+"厅" : "") + 
							(rlm.getToilet() != null ? rlm.getToilet() + "卫" : ""));
						likePriceTV2.setText(rlm.getTotalPrice() + "元");
						likeItem2.setVisibility(View.VISIBLE);
						loadImage(rlm.getPic(), progressBar2, likeItem2, photoImage2);
					}else if (i == 2) {
						likeNameTV3.setText(rlm.getName());
						likeRoomTV3.setText(
							(rlm.getRoom() != null ? rlm.getRoom()+"室" : "") + 
							(rlm.getHall() != null ? rlm.getHall()+"厅" : "") + 
							(rlm.getToilet() != null ? rlm.getToilet() + "卫" : ""));
						likePriceTV3.setText(rlm.getTotalPrice() + "元");
						likeItem3.setVisibility(View.VISIBLE);
						loadImage(rlm.getPic(), progressBar3, likeItem3, photoImage3);
					}else if (i == 3) {
						likeNameTV4.setText(rlm.getName());
						likeRoomTV4.setText(
							(rlm.getRoom() != null ? rlm.getRoom()+"室" : "") + 
							(rlm.getHall() != null ? rlm.getHall()+"厅" : "") + 
							(rlm.getToilet() != null ? rlm.getToilet() + "卫" : ""));
						likePriceTV4.setText(rlm.getTotalPrice() + "元");
						likeItem4.setVisibility(View.VISIBLE);
						loadImage(rlm.getPic(), progressBar4, likeItem4, photoImage4);
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Posted by getDistrictMap when no district comes back, its coordinates are zero, or the
	 * request throws; it reveals the not-found image over the map and makes a tap on it open
	 * ReportActivity.
	 */
	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImageView img = (ImageView)findViewById(R.id.rent_house_detail_mapview_notfound_img);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(RentHouseDetailActivity.this, ReportActivity.class);
					startActivity(intent);
				}
			});
		}
	};
	/**
	 * Posted once getDisDetailJSON has filled Utility.districtdetailMessage_List; it closes the
	 * wait dialog and opens the district screen with or without a map depending on
	 * Data.supportMap.
	 */
	public Handler disdetailsuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent = new Intent();
			if(Data.supportMap){
				intent.setClass(RentHouseDetailActivity.this, DistrictDetailActivity.class);								
			}else
			intent.setClass(RentHouseDetailActivity.this, DistrictDetailNoMapActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Posted when the district detail list is still null after the request; it closes the wait
	 * dialog and shows a server-error toast.
	 */
	private Handler disdetailfailureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast toast = Toast.makeText(RentHouseDetailActivity.this, "服务器内部错误", Toast.LENGTH_SHORT);
			toast.show();
		}
	};
	/**
	 * The two favorite-result handlers both close the progress dialog that menu item 1 opens and
	 * differ only in the toast text.
	 */
	public Handler setFavoriteSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(RentHouseDetailActivity.this, "添加收藏成功！", Toast.LENGTH_SHORT);
			t.show();
		}
	};
	public Handler setFavoriteFailureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(RentHouseDetailActivity.this, "添加收藏失败！", Toast.LENGTH_SHORT);
			t.show();
		}
	};
	
    /**
     * Order matters here. message must be chosen before the detail request, and the full detail is
     * fetched before addHistoryMessage so history keeps the complete record. imageLoader is
     * created before getView because the similar-listings handler loads thumbnails with it. The
     * detail request runs inside getRentHouseDetail on this thread, so the screen is built only
     * after it returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rent_house_detail);
    	
    	Utility.trackPageView("/RentHouseDetail");
    	intent = getIntent();
    	// Defaults to 0 when the extra is absent, which selects the first entry of the chosen
    	// list.
    	int index = intent.getIntExtra("index", 0);
    	type = intent.getStringExtra("type");
    	if (type.equals("map")) {
    		messageList = Utility.rentHouseListMessage_List;
    	}else if (type.equals("list")) {
    		messageList = Utility.rentListMessage_List;
    	}else if (type.equals("listlike")) {
    		messageList = Utility.rentListLikeMessage_List;
    	}else if (type.equals("searchResult_rentList")) {
    		messageList = Utility.searchResult_rentListMessage_List;
    	}
    	// Stored records bypass messageList entirely, so the index extra is ignored for them.
    	if(type.equals("TYPE_FOR_DB_RECORD")){
    		URL_CITY = Utility.URL_CITY_TEMP;
    		message = Utility.currentDBRecordRentMsg;
    	}else{
    		URL_CITY = Utility.URL_CITY;
    		message = messageList.get(index);
    	}
    	//从服务器取回完整的房源详情
    	message = getRentHouseDetail(message);
    	Utility.addHistoryMessage(this, message, 2);
    	imageLoader = new ImageLoader();
    	getView();
    }

    /**
     * Builds every section from message. The phone button opens the dialer with ACTION_DIAL, so
     * the user still has to press call, unlike menu item 0. Similar listings are requested only
     * for listings that did not come from a stored record.
     */
    private void getView(){
    	setTitleView();
    	setImageSwicher();
    	contactPeopleName = (TextView)findViewById(R.id.contact_people_name);
    	contactPeopleName.setText("经纪人:"+DataUtil.removeHtml(message.getContactPeople()));
    	phoneNumber = (TextView)findViewById(R.id.rent_house_detail_phone);
    	phoneNumber.setText(message.getMobile());
    	
    	phoneButton = (ImageButton)findViewById(R.id.rent_house_phone_btn);
    	phoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs the number and listing id before leaving; the tel: URI uses
				// Utility.getRealNum of the mobile text rather than the text as shown.
				Utility.addPhoneMessage(RentHouseDetailActivity.this, message.getMobile(), message.getId());
				Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + Utility.getRealNum(message.getMobile())));
				startActivity(phoneIntent);
				
			}
		});  
    	setMessageView();
    	getDistrictMap();
    	setNavigationbutton();
    	setLikeHousesLayout();
    	if (!type.equals("TYPE_FOR_DB_RECORD"))
    		getLikeHouses();
    }
    
    /**
     * Wires the back and home buttons, and sets the title only when the listing has a non-empty
     * name; otherwise the layout's own title text stays.
     */
    private void setTitleView(){
    	backButton = (ImageButton)findViewById(R.id.rent_house_detail_title_backButton);
    	homeButton = (ImageButton)findViewById(R.id.rent_house_detail_title_homeButton);
    	
    	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});
    	
    	homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is brought
				// forward and the activities above it, this one included, are finished.
				Intent intent = new Intent();
				intent.setClass(RentHouseDetailActivity.this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //注意本行的FLAG设置
				startActivity(intent);
			}
		});  
    	
    	titleText = (TextView)findViewById(R.id.rent_house_detail_text);
    	if (message.getName() != null && !message.getName().equals("")) {
    		titleText.setText(message.getName());
    	}
    }
    
    
    /**
     * Shows the first photo URL and the photo count. With no photos, or an empty first URL, it
     * shows the default image and reveals the photo layout directly. The tap-through to
     * PhotosBrowseActivity is attached only when there is at least one photo, and it passes the
     * whole array plus the listing name as title.
     */
    private void setImageSwicher(){
    	imageSwitcher = (ImageView)findViewById(R.id.rent_house_detail_photoimageview);
    	progressBarLayout = (LinearLayout)findViewById(R.id.rent_house_detail_photoimageview_progressBarLayout);
    	photoLayout = (LinearLayout)findViewById(R.id.rent_house_detail_photoimageview_layout);
    	photoNumberText = (TextView)findViewById(R.id.rent_house_detail_photoNumber);
    	final String[] arrPhotos = message.getPics();
    	String photoURL = "";
    	if (arrPhotos.length > 0) {
    		photoURL = arrPhotos[0];
    	}
    	photoNumberText.setText("" + arrPhotos.length);
    	if (photoURL != null && photoURL.length() > 0) {
    		ImageLoader loader = new ImageLoader();
        	loader.loadImage(photoURL, progressBarLayout, imageSwitcher, photoLayout);
    	}else {
    		imageSwitcher.setImageResource(R.drawable.default_head_img);
    		progressBarLayout.setVisibility(View.GONE);
    		photoLayout.setVisibility(View.VISIBLE);
    	}
    	
    	if (arrPhotos.length > 0 ) {
    		imageSwitcher.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				Intent intent = new Intent();
    	    		intent.putExtra("photos", arrPhotos);
    				intent.putExtra("KEY_TITLE_NAME", message.getName());
    				intent.setClass(RentHouseDetailActivity.this, PhotosBrowseActivity.class);
    	    		startActivity(intent);
    			}
    		});
		}
    }
    
    /**
     * Each text view keeps its layout default when the matching field is null or empty. Floor
     * shows floor/height: floor 5 with height 18 gives 5/18, and floor 5 with no height gives 5/-.
     * With no floor the view is left untouched.
     */
    private void setMessageView(){
    	priceText = (TextView)findViewById(R.id.rent_house_detail_priceText);
    	areaText = (TextView)findViewById(R.id.rent_house_detail_areaText);
    	roomtypeText = (TextView)findViewById(R.id.rent_house_detail_roomtypeText);
    	lookAtText = (TextView)findViewById(R.id.rent_house_detail_lookAtText);
    	floorText = (TextView)findViewById(R.id.rent_house_detail_floorText);
    	fitmentText = (TextView)findViewById(R.id.rent_house_detail_fitUpText);
    	addressText = (TextView)findViewById(R.id.rent_house_detail_title_address);
    	descriptionText = (TextView)findViewById(R.id.rent_house_detail_descriptionText);
    	
    	if (message.getDescription() != null && !message.getDescription().equals(""))  
    	{descriptionText.setText(message.getDescription());}
    	
    	if (message.getTotalPrice() != null && !message.getTotalPrice().equals("")) {
    		priceText.setText(message.getTotalPrice()+"元");
    	}
    	if (message.getArea() != null && !message.getArea().equals("")) {
    		areaText.setText(message.getArea()+"平米");
    	}
    	//给房型里添加户型值
    	roomtypeText.setText(
    			(message.getRoom() != null ? message.getRoom()+"室" : "") + 
    			(message.getHall() != null ? message.getHall()+"厅" : "") + 
    			(message.getToilet() != null ? message.getToilet() + "卫" : ""));
    	if (message.getDirection() != null && message.getDirection().length() > 0) {
    		lookAtText.setText(message.getDirection());
    	}
    	
    	if (message.getFloor() != null && message.getFloor().length() > 0 ) {
    		
    		if (message.getHeight() != null && message.getHeight().length() > 0 ) {
				floorText.setText(message.getFloor() + "/" + message.getHeight());
			}else {
	    		floorText.setText(message.getFloor() + "/-");
	    	}
		}

    	if (message.getFitment() != null && message.getFitment().length() > 0) {
    		fitmentText.setText(message.getFitment());
    	}
    	
    	if (message.getAddress() != null && message.getAddress().length() > 0) {
    		addressText.setText(message.getAddress());
    	}
    	
    	detailButton = (ImageButton)findViewById(R.id.rent_house_detail_title_detailbutton);
    	// supportDistrict is a Boolean: only an explicit false hides the button, while null counts
    	// as supported.
    	if(Utility.supportDistrict != null&&!Utility.supportDistrict){
    		detailButton.setVisibility(View.GONE);
    	}
    	detailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail request runs off the UI thread. getDisDetailJSON catches its own
				// errors and leaves the list null, so a failed request reaches
				// disdetailfailureHandler, which closes this dialog.
				Utility.showProgressDialog(RentHouseDetailActivity.this,"请稍候", "加载数据中...");		
				new Thread() {
					@Override
					public void run() {
						try {
							getDisDetailJSON();
							if (Utility.districtdetailMessage_List != null)
								disdetailsuccessHandler.sendMessage(disdetailsuccessHandler.obtainMessage());
							else
								disdetailfailureHandler.sendMessage(disdetailfailureHandler.obtainMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

				
			}
		});  
    	
    	contactPeopleImg = (ImageView)findViewById(R.id.contact_people_img);
    	contactPeopleImg.setImageResource(R.drawable.default_contract_people);
    }
    
    /**
     * Hidden when supportDistrict is explicitly false. Otherwise a background thread looks up the
     * listing's district and takes the first match. If that match has non-zero coordinates, it
     * drops a flag overlay and centers the map on it. Every failure path, exceptions included,
     * posts to failureHandler.
     */
    private void getDistrictMap(){
    	mapView = (MapView)findViewById(R.id.rent_house_detail_mapview);
    	if(Utility.supportDistrict != null&&!Utility.supportDistrict){
    		mapView.setVisibility(View.GONE);
    	}else{
    		drawable = getResources().getDrawable(R.drawable.flag);
        	
        	mapViewControl = mapView.getController();
    		new Thread() {
    			@Override
    			public void run(){
    				try {
    					// The region is trimmed before querying: the regex removes 区, 新区 and 县 and
    					// any parenthesised part, so X新区 becomes X and A(B) becomes A.
    					String URL = "http://open.house-portal.example/district/list?"+Utility.URL_TOKEN +URL_CITY+
    									"&region=" + message.getRegion().replaceAll("区|新区|县|\\(.*\\)", "")+ "&name=" + message.getDistrictName();

    					String jsonStr = Utility.getJSONData(RentHouseDetailActivity.this,URL);
    					DistrictMapJSON json = new DistrictMapJSON(jsonStr);
    					Utility.pastFlagMessage_List = json.getList();
    					if (Utility.pastFlagMessage_List != null && Utility.pastFlagMessage_List.size()!= 0) {
    						navigationMessage = Utility.pastFlagMessage_List.get(0);
        					// A zero latitude or longitude is treated as no position. Stored
        					// values are divided by Utility.radio to get degrees, then scaled by
        					// 1E6 into the integer microdegrees GeoPoint takes, so 39.5 degrees
        					// becomes 39500000.
        					if (navigationMessage.getLat() != 0 && navigationMessage.getLng() != 0) {
        						double lat = navigationMessage.getLat() / Utility.radio;
                				double lng = navigationMessage.getLng() / Utility.radio;
                				geoPoint = new GeoPoint((int) (lat *1E6), (int) (lng *1E6));
                   				overlay = mapView.getOverlays(); 
                   				disDetailOverlay = new DisDetailOverlay(drawable, RentHouseDetailActivity.this, mapView,geoPoint);
                				OverlayItem overlayitem = new OverlayItem(geoPoint, "", "");
                				disDetailOverlay.addOverlay(overlayitem);
                				// The overlay list belongs to the MapView, so the add and
                				// setCenter are posted back to the UI thread instead of being done
                				// on this worker thread.
                				runOnUiThread(new Runnable() {
                					public void run() {
                						overlay.add(disDetailOverlay);
                						mapViewControl.setCenter(geoPoint);
                					}
                				});
        					}else
        						failureHandler.sendMessage(failureHandler.obtainMessage());
        				}else
        					failureHandler.sendMessage(failureHandler.obtainMessage());
    				} catch (Exception e) {
    					e.printStackTrace();
    					failureHandler.sendMessage(failureHandler.obtainMessage());
    				}
    			}
    		}.start();
    	}
    	
    			
    }
    
    /**
     * Follows the same visibility rule as the detail button; until getDistrictMap sets
     * navigationMessage, a click returns without doing anything.
     */
    private void setNavigationbutton(){
    	navigationbutton = (Button)findViewById(R.id.rent_house_detail_navigationbutton);
    	if(Utility.supportDistrict != null&&!Utility.supportDistrict){
    		navigationbutton.setVisibility(View.GONE);
    	}
    	navigationbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMyDestination();
				
			}
		});
    }

    /**
     * Proceeds only when Utility.openGPSSettings returns true. The directions URI takes its start
     * from Utility.mylocationLat/Lng as they stand at click time, and its destination from the
     * district coordinates divided by Utility.radio. It is opened with ACTION_VIEW.
     */
    private void getMyDestination(){
    	if (navigationMessage == null) {
    		return;
    	}
    	if (Utility.openGPSSettings(this)) {
    		Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+Utility.mylocationLat+"%20" + Utility.mylocationLng +"&daddr="+(navigationMessage.getLat()/Utility.radio)+"%20,"+(navigationMessage.getLng() / Utility.radio)+"&hl=en");  
    		Intent it = new Intent(Intent.ACTION_VIEW, uri);  
    		startActivity(it);
    		Utility.getCurrentLocation(this);
		}
    }
    
    /**
     * Caches the four similar-listing slots and hides the section and every slot; successHandler
     * later reveals the section and only as many slots as there are listings.
     */
    private void setLikeHousesLayout(){
    	likeHousesLayout = (LinearLayout)findViewById(R.id.rent_house_detail_photos_layout);
    	
    	moreButton = (Button)findViewById(R.id.rent_house_detail_like_more);
    	likeItem1 = (LinearLayout)findViewById(R.id.rent_house_detail_like_item_1);
    	likeItem2 = (LinearLayout)findViewById(R.id.rent_house_detail_like_item_2);
    	likeItem3 = (LinearLayout)findViewById(R.id.rent_house_detail_like_item_3);
    	likeItem4 = (LinearLayout)findViewById(R.id.rent_house_detail_like_item_4);
    	
    	photoImage1 = (ImageView)findViewById(R.id.rent_house_detail_photoImage1);
    	photoImage2 = (ImageView)findViewById(R.id.rent_house_detail_photoImage2);
    	photoImage3 = (ImageView)findViewById(R.id.rent_house_detail_photoImage3);
    	photoImage4 = (ImageView)findViewById(R.id.rent_house_detail_photoImage4);
    	
    	progressBar1 = (ProgressBar)findViewById(R.id.rent_house_detail_like_progressBar_1);
    	progressBar2 = (ProgressBar)findViewById(R.id.rent_house_detail_like_progressBar_2);
    	progressBar3 = (ProgressBar)findViewById(R.id.rent_house_detail_like_progressBar_3);
    	progressBar4 = (ProgressBar)findViewById(R.id.rent_house_detail_like_progressBar_4);

    	likeNameTV1 = (TextView)findViewById(R.id.rent_house_detail_like_name_1);
    	likeNameTV2 = (TextView)findViewById(R.id.rent_house_detail_like_name_2);
    	likeNameTV3 = (TextView)findViewById(R.id.rent_house_detail_like_name_3);
    	likeNameTV4 = (TextView)findViewById(R.id.rent_house_detail_like_name_4);
    	
    	likeRoomTV1 = (TextView)findViewById(R.id.rent_house_detail_like_room_1);
    	likeRoomTV2 = (TextView)findViewById(R.id.rent_house_detail_like_room_2);
    	likeRoomTV3 = (TextView)findViewById(R.id.rent_house_detail_like_room_3);
    	likeRoomTV4 = (TextView)findViewById(R.id.rent_house_detail_like_room_4);
    	
    	likePriceTV1 = (TextView)findViewById(R.id.rent_house_detail_like_price_1);
    	likePriceTV2 = (TextView)findViewById(R.id.rent_house_detail_like_price_2);
    	likePriceTV3 = (TextView)findViewById(R.id.rent_house_detail_like_price_3);
    	likePriceTV4 = (TextView)findViewById(R.id.rent_house_detail_like_price_4);
    	
    	moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Finishes any earlier similar-listings screen so only one stays open, then
				// publishes likeListMessage through Utility.rentListLikeMessage_List for the
				// screen being started.
				if (Utility.currentMoreListActivity != null) 
					Utility.currentMoreListActivity.finish();
				Utility.rentListLikeMessage_List = likeListMessage;
	            
	            Intent intent = new Intent();
	            Bundle data = new Bundle();
	            
	            data.putString("KEY_TITLE_NAME", "相似房源");
	            data.putInt("KEY_HOUSE_TYPE", 1);
	            data.putBoolean("KEY_IF_MORE_LIST", true);
	            intent.putExtras(data);
	            
	            intent.setClass(RentHouseDetailActivity.this, RentListLikeActivity.class);
				startActivity(intent);	            
			}
		});
    	// Slot k opens entry k of likeListMessage; a slot is visible only when that entry exists,
    	// so the index stays in range.
    	likeItem1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLikeHouse(0);
				
			}
		});
    	likeItem2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLikeHouse(1);
				
			}
		});
    	likeItem3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLikeHouse(2);
				
			}
		});
    	likeItem4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLikeHouse(3);
				
			}
		});
    	
    	likeHousesLayout.setVisibility(View.GONE);
    	likeItem1.setVisibility(View.GONE);
    	likeItem2.setVisibility(View.GONE);
    	likeItem3.setVisibility(View.GONE);
    	likeItem4.setVisibility(View.GONE);
    }
    
    
    /**
     * Clears Utility.districtdetailMessage_List first, so a list left from an earlier screen can't
     * count as success; any exception leaves it null, which the caller reads as failure. Unlike
     * getDistrictMap, the region is sent untrimmed.
     */
    private void getDisDetailJSON(){
    	String URL = "http://open.house-portal.example/district/show?"+Utility.URL_TOKEN+ URL_CITY+"&region=" +
    			message.getRegion()+ "&name=" + message.getDistrictName();

    	Utility.districtdetailMessage_List = null;
    	try {
    		String jsonStr = Utility.getJSONData(RentHouseDetailActivity.this,URL);
    		DistrictDetailJSON detail_json = new DistrictDetailJSON(jsonStr);
    		Utility.districtdetailMessage_List = detail_json.getList();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    /**
     * Opens another instance of this screen for a similar listing. It puts likeListMessage into
     * Utility.rentListMessage_List and passes type list with the index, which replaces whatever
     * that shared list held before.
     */
    private void getLikeHouse(int index){
		Utility.rentListMessage_List = likeListMessage;
    	Intent intent = new Intent();
		intent.putExtra("type", "list");
		intent.putExtra("index", index);
		intent.setClass(this, RentHouseDetailActivity.class);
		startActivity(intent);
    }
    
    /**
     * A drawable returned at once by loadDrawable is applied right away; otherwise the callback
     * applies it when loading finishes. Both paths hide the progress view and show the slot. A
     * null or empty URL sets the default image and hides the progress view without changing the
     * slot's visibility.
     */
    private void loadImage(String url, final View progressBarLayout, final LinearLayout photoLayout, final ImageView imageView) {
		if (url != null && url.length() > 0) {
			Drawable cacheImage = imageLoader.loadDrawable(url, new ImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					imageView.setImageDrawable(imageDrawable);
					progressBarLayout.setVisibility(View.GONE);
					photoLayout.setVisibility(View.VISIBLE);
				}
			});
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
				progressBarLayout.setVisibility(View.GONE);
				photoLayout.setVisibility(View.VISIBLE);
			}
		}else {
    		imageView.setImageResource(R.drawable.default_head_img);
    		progressBarLayout.setVisibility(View.GONE);
    	}
    	
	}
    /**
     * Queries rentals in the same city with price and area within 10% either way, truncated to
     * int: price 2000 gives 1800 to 2200, and area 85.5 gives 76 to 94. A missing or non-numeric
     * price or area makes parseFloat throw, which is caught below and leaves the section hidden.
     * The query is also stored in Utility.LikeHouseListActivity_URL, and the current id goes to
     * the parser with the response.
     */
    private void getLikeHouses() {
		new Thread() {
			@Override
			public void run() {
				try {
					
					String path = "http://open.house-portal.example/rentHouse/list?"+Utility.URL_TOKEN+"&city="+message.getCity()+"&totalPriceStart="+ (int)(Float.parseFloat((message.getTotalPrice()))*0.9) +"&totalPriceEnd=" +
							(int)(Float.parseFloat((message.getTotalPrice()))*1.1)+"&areaStart="+(int)(Float.parseFloat(message.getArea())*0.9)+"&areaEnd=" + (int)(Float.parseFloat(message.getArea())*1.1);
					Utility.LikeHouseListActivity_URL = path;
					String jsonStr = Utility.getJSONData(RentHouseDetailActivity.this,path);
					RentLikeHousesJSON json = new RentLikeHousesJSON(jsonStr,message.getId());
					likeListMessage = json.getList();
					if (likeListMessage != null) {
						successHandler.sendMessage(successHandler.obtainMessage());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
    }
    /**
     * Rebuilds four icon-only items each time, and clear() keeps them from duplicating; the item
     * ids 0 to 3 are the cases handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.clear();
        menu.add(0, 0, 0, null).setIcon(R.drawable.menu_phone);
        menu.add(0, 1, 1, null).setIcon(R.drawable.menu_favorite);
        menu.add(0, 2, 2, null).setIcon(R.drawable.menu_share);
        menu.add(0, 3, 3, null).setIcon(R.drawable.menu_report);

        return true;
    }
    /**
     * Item 0 places the call directly with ACTION_CALL after logging it. Item 1 shows a dialog and
     * saves the favorite on a worker thread. Item 2 offers two share targets, and item 3 opens
     * ReportActivity. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case 0:
			Utility.addPhoneMessage(RentHouseDetailActivity.this, message.getMobile(), message.getId());
			Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + Utility.getRealNum(message.getMobile())));
			startActivity(phoneIntent);
			break;
		case 1:
			Utility.showProgressDialog(RentHouseDetailActivity.this,"请稍候", "添加收藏中...");
    		new Thread(){
    			public void run(){
    				Utility.addFavoriteMessage(RentHouseDetailActivity.this, message, 2);
    			}
    		}.start();
    		
			break;

		case 2:
			ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String,Object>>();       
			HashMap<String, Object> map = new HashMap<String, Object>();       
			map.put("icon", R.drawable.share_sina);       
			map.put("title","新浪微博");       
			listItem.add(map);       

			map = new HashMap<String, Object>();    
			map.put("icon",R.drawable.share_qq);
			map.put("title","腾讯微博");       
			listItem.add(map);
			new AlertDialog.Builder(this)
			.setTitle("分享")  
			.setAdapter(new SimpleAdapter(this, listItem, R.layout.share_dialog_item,
					new String[] {"icon","title"},
					new int[] { R.id.share_dialog_item_icon,R.id.share_dialog_item_title}),
					new DialogInterface.OnClickListener() {
						// which is the row index in listItem; rows 0 and 1 build the same post
						// text for different share pages. For room 3, hall 2 and toilet 1, the
						// middle reads 3室2厅1卫，, and with toilet null it is just ，. The
						// single-argument URLEncoder.encode uses the platform default charset.
						public void onClick(DialogInterface dialog, int which) {
							String link = "";
							switch (which) {
							case 0:
								String content = "#"+message.getCity()+"出租房##"+message.getRegion()+"出租房#"+message.getDistrictName()+
										"，"+(message.getRoom() != null ? message.getRoom()+"室" : "") +
										(message.getHall() != null ? message.getHall()+"厅" : "") +
										(message.getToilet() != null ? message.getToilet() + "卫，" : "，")+ message.getArea()+"平米，租金"+message.getTotalPrice()+"元/月";
								content = URLEncoder.encode(content);
								link = "http://v.t.sina.com.cn/share/share.php?appkey="+"YOUR_WEIBO_APP_KEY"+"&title=" + content+ "&url=http://"+Utility.CURRENT_CITY_SPELL+".house-portal.example/zufang-xinxi-"+message.getId();

								break;
							case 1:
								content = "#"+message.getCity()+"出租房##"+message.getRegion()+"出租房#"+message.getDistrictName()+
								"，"+(message.getRoom() != null ? message.getRoom()+"室" : "") +
								(message.getHall() != null ? message.getHall()+"厅" : "") +
								(message.getToilet() != null ? message.getToilet() + "卫，" : "，")+ message.getArea()+"平米，租金"+message.getTotalPrice()+"元/月";
								content = URLEncoder.encode(content);
								link = "http://v.t.qq.com/share/share.php?title=" + content+"&url=http://"+Utility.CURRENT_CITY_SPELL+".house-portal.example/zufang-xinxi-"+message.getId();

								break;

							}
							// The dialog has only rows 0 and 1, so link is set by one of the cases
							// before this parse.
							Uri uri = Uri.parse(link);  
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
							RentHouseDetailActivity.this.startActivity(intent);
						}
					}).show();  
			break;
		case 3:
			//set fields for report
	    	if (message.getId() != null && message.getRegion() != null && message.getName() != null) {
	    		Utility.URL_CATGORY = "rent";
	    		Utility.URL_REATE_ID = message.getId();
	    		Utility.URL_REGION = message.getRegion();
	    		Utility.URL_DITRICTNAME = message.getDistrictName();
	    	}
			intent = new Intent();
			intent.setClass(this, ReportActivity.class);
			startActivity(intent);
			break;


		default:
			break;
		}

        return true;
    }

    
	/**
	 * MapActivity requires this method; false because this map shows a single marker and no route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * The analytics calls come in pairs: MobclickAgent.onResume here and MobclickAgent.onPause in
	 * onPause below.
	 */
	@Override
    public void onResume() {
       super.onResume();
       MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
    }
    
    /**
     * imageLoader is null only if onCreate ended before creating it, so the check keeps destroy
     * from failing in that case.
     */
    @Override  
    public void onDestroy() {  
		super.onDestroy();
		if (imageLoader != null)
			imageLoader.setIfActive(false);
    } 
    
    /*************租房情况需要单独请求详情********************/
	private RentListMessage getRentHouseDetail(RentListMessage mess){
		// Runs synchronously on the caller's thread, which is the UI thread when called from
		// onCreate. An IOException keeps the entry passed in as the result; any other exception
		// propagates to onCreate.
		RentListMessage result = mess;
		try {
			String url = "http://open.house-portal.example/rentHouse/show?"+Utility.URL_TOKEN +"&id="+ mess.getId();
			String jsonStr = Utility.getJSONData(this, url);
			RentHouseDetailJSON rentdetail_json = new RentHouseDetailJSON(jsonStr);
			result = rentdetail_json.getMsg();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
