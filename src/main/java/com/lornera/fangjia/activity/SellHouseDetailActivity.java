/*
 * Shows the full detail screen for one second-hand sale listing. onCreate picks the listing from
 * one of several shared Utility lists, chosen by the "type" and "index" extras, or uses the single
 * saved database record. It refetches the full record, saves it to history, then builds every view
 * from it. Background threads look up the district map point, similar listings, a price estimate
 * and district details, and each reports back through a Handler built on the main thread. That
 * Handler updates views or starts the next screen, handing data over through Utility static
 * fields.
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
import com.lornera.fangjia.control.parseJSON.LikeHousesJSON;
import com.lornera.fangjia.control.parseJSON.SellHouseDetailJSON;
import com.lornera.fangjia.domain.DistrictMapMessage;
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
 * Extends MapActivity so the layout can hold a MapView, which also requires isRouteDisplayed
 * below.
 */
public class SellHouseDetailActivity extends MapActivity {
	/**
	 * Chooses which Utility list the listing comes from. The value TYPE_FOR_DB_RECORD also hides
	 * the estimate button and skips the similar-listing lookup.
	 */
	private String type = "";
	private Button navigationbutton;
	private LinearLayout likeHousesLayout, photoLayout,progressBarLayout;
	private TextView likeNameTV1,likeNameTV2,likeNameTV3,likeNameTV4,likeRoomTV1,likeRoomTV2,likeRoomTV3,likeRoomTV4,likePriceTV1,likePriceTV2,likePriceTV3,likePriceTV4;
	private LinearLayout likeItem1,likeItem2,likeItem3,likeItem4;
	private Button moreButton;
	private ImageButton backButton, homeButton, phoneButton, gujiaButton,districtDetailButton;
	private TextView priceText, areaText, unitpriceText, roomtypeText,lookAtText,floorText,fitmentText,
			descriptionText,titleText,phoneNumber, contactPeopleName,photoNumberText,addressText;
	/**
	 * The listing on screen: set in onCreate, then replaced by the fetched full record before any
	 * view is built. Every click listener and worker thread reads this field.
	 */
	private SellListMessage message;
	private ArrayList<SellListMessage> messageList;
	/**
	 * First district returned by the map lookup. It stays null until that lookup succeeds, and
	 * getMyDestination does nothing while it is null.
	 */
	private DistrictMapMessage navigationMessage;
	private GeoPoint geoPoint;
	private ProgressBar progressBar1,progressBar2,progressBar3,progressBar4;
	private Intent intent;
	private DisDetailOverlay disDetailOverlay;
	private List<Overlay> overlay;
	private ImageView imageSwitcher, contactPeopleImg,photoImage1,photoImage2,photoImage3,photoImage4;
	private Drawable drawable;
	/**
	 * Similar listings, written by the getLikeHouses thread and read by successHandler. Clicks
	 * copy it into Utility.sellListLikeMessage_List before opening another screen.
	 */
	private ArrayList<SellListMessage> likeListMessage;
	private MapView mapView;
	private MapController mapViewControl;
	private ImageLoader imageLoader;
	/**
	 * City query fragment appended after the token in every district and estimate URL. It comes
	 * from URL_CITY_TEMP for database records and from URL_CITY otherwise.
	 */
	private String URL_CITY = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sell_house_detail);
		Utility.trackPageView("/SellHouseDetail");
		intent = getIntent();
		// Defaults to 0 when the caller passes no index.
		int index = intent.getIntExtra("index", 0);// 房源在列表中的位置
		type = intent.getStringExtra("type");
		// Each list-based type maps to its own shared Utility list, which must already hold the
		// listing at position index when this screen starts.
		if (type.equals("map")) {
			messageList = Utility.sellHouseListMessage_List;
		} else if (type.equals("list")) {
			messageList = Utility.sellListMessage_List;
		} else if (type.equals("listlike")) {
			messageList = Utility.sellListLikeMessage_List;
		} else if (type.equals("searchResult_sellList")) {
			messageList = Utility.searchResult_sellListMessage_List;
		}
		// A database record skips the lists: the single saved message and the temporary city
		// fragment are used instead.
		if(type.equals("TYPE_FOR_DB_RECORD")){
			URL_CITY = Utility.URL_CITY_TEMP;
			message = Utility.currentDBRecordSellMsg;
		}else{
			URL_CITY = Utility.URL_CITY;
			message = messageList.get(index);
		}

		// Fetched before getView because every view and URL below reads the refreshed fields. If
		// the fetch fails with an IOException, the list entry is kept.
		message = getSellHouseDetail(message);
		// The value 1 here is the same one passed to addFavoriteMessage in the favorite menu
		// action.
		Utility.addHistoryMessage(this, message, 1);
		imageLoader = new ImageLoader();
		// imageLoader must exist before getView, because getView starts the similar-listing thread
		// whose result calls loadImage.
		getView();
	}

	/**
	 * Order matters: setLikeHousesLayout hides the similar-listing slots before getLikeHouses
	 * starts. A fast result then cannot be hidden again afterwards.
	 */
	private void getView() {
		setTitleView();
		setImageSwicher();
		contactPeopleName = (TextView) findViewById(R.id.contact_people_name);
		contactPeopleName.setText("经纪人:"+DataUtil.removeHtml(message.getContactPeople()));
		phoneNumber = (TextView) findViewById(R.id.sell_house_detail_phone);
		phoneNumber.setText(message.getMobile());
		phoneButton = (ImageButton) findViewById(R.id.sell_house_phone_btn);
		phoneButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the call before opening the dialer. ACTION_DIAL only fills in the
				// number, unlike menu item 0, which uses ACTION_CALL.
				Utility.addPhoneMessage(SellHouseDetailActivity.this, message.getMobile(), message.getId());
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
						+ Utility.getRealNum(message.getMobile())));
				startActivity(phoneIntent);
			}
		});
		setMessageView();
		getDistrictMap();
		setNavigationbutton();
		setLikeHousesLayout();
		// Database records get no similar listings, so that section stays hidden.
		if(!type.equals("TYPE_FOR_DB_RECORD")){
			getLikeHouses();
		}
	}

	private void setTitleView() {
		backButton = (ImageButton) findViewById(R.id.sell_house_detail_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.sell_house_detail_title_homeButton);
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
				intent.setClass(SellHouseDetailActivity.this, HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing HomeActivity in the task and
				// finishes the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		titleText = (TextView) findViewById(R.id.sell_house_detail_text);
		// A null or empty name leaves the layout's default title text.
		if (message.getName() != null && !message.getName().equals("")) {
			titleText.setText(message.getName());
		}
	}

	private void setImageSwicher() {
		imageSwitcher = (ImageView) findViewById(R.id.sell_house_detail_photoimageview);
		progressBarLayout = (LinearLayout)findViewById(R.id.sell_house_detail_photoimageview_progressBarLayout);
		photoLayout = (LinearLayout)findViewById(R.id.sell_house_detail_photoimageview_layout);
		photoNumberText = (TextView) findViewById(R.id.sell_house_detail_photoNumber);
		String photoURL = "";
		// Only the first picture is loaded here, but the counter shows the total; three pictures
		// show "3".
		final String arrPhotos[] = message.getPics();
		if (arrPhotos.length > 0) {
			photoURL = arrPhotos[0];
		}
		photoNumberText.setText("" + arrPhotos.length);
		// A null or empty first URL shows the default image at once and skips the progress state.
		if (photoURL != null && photoURL.length() > 0) {
			ImageLoader loader = new ImageLoader();
			loader.loadImage(photoURL, progressBarLayout, imageSwitcher, photoLayout);
		} else {
			imageSwitcher.setImageResource(R.drawable.default_head_img);
			progressBarLayout.setVisibility(View.GONE);
			photoLayout.setVisibility(View.VISIBLE);
		}
		// Tapping opens the browser with the whole picture array, but only when at least one
		// picture exists.
		if(arrPhotos.length > 0){
			imageSwitcher.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("photos", arrPhotos);
					intent.putExtra("KEY_TITLE_NAME", message.getName());
					intent.setClass(SellHouseDetailActivity.this, PhotosBrowseActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	private void setMessageView() {
		gujiaButton = (ImageButton) findViewById(R.id.sell_house_detail_gu);// 估价
		// supportDistrict is a Boolean object, so only an explicit false hides the button; null
		// counts as supported.
		if(Utility.supportDistrict !=null && !Utility.supportDistrict){
			gujiaButton.setVisibility(View.GONE);
		}
		if(type.equals("TYPE_FOR_DB_RECORD")){
			gujiaButton.setVisibility(View.GONE);
		}
		gujiaButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.showProgressDialog(SellHouseDetailActivity.this, "请稍等", "加载数据中.....");
				new Thread() {
					public void run() {
						try {
							// Every listing field is concatenated into the query as it is, with no
							// URL encoding.
							String url = "http://open.housing.example/evaluation/evaluate?" + Utility.URL_TOKEN + URL_CITY + "&region="
									+ message.getRegion()  + "&districtName="+message.getDistrictName()+ "&area=" + message.getArea()
									+ "&room=" + message.getRoom() + "&hall=" + message.getHall() + "&toilet="
									+ message.getToilet() + "&floor=" + message.getFloor() + "&height="
									+ message.getHeight()+"&direction="+message.getDirection();
							

							String jsonStr = Utility.getJSONData(SellHouseDetailActivity.this, url);
							JSONObject jo = new JSONObject(jsonStr);

							// There are three outcomes. An errorMessage key goes to the failure
							// path, and totalPrice goes to the success path with the int in a
							// Bundle. Anything else also goes to failure. Exceptions go to failure
							// too, so the progress dialog is closed on every path.
							if (jo.has("errorMessage")) {
								estimatefailureHandler.sendMessage(estimatefailureHandler.obtainMessage());
							} else if (jo.has("totalPrice")) {
								Bundle data = new Bundle();
								data.putInt("KEY_ESTIMATE_PRICE", jo.getInt("totalPrice"));
								Message msg = estimateSuccessHandler.obtainMessage();
								msg.setData(data);
								estimateSuccessHandler.sendMessage(msg);
							} else {
								estimatefailureHandler.sendMessage(estimatefailureHandler.obtainMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
							estimatefailureHandler.sendMessage(estimatefailureHandler.obtainMessage());
						}
					};
				}.start();
			}
		});
		priceText = (TextView) findViewById(R.id.sell_house_detail_priceText);// 总价
		unitpriceText = (TextView) findViewById(R.id.sell_house_detail_unitpriceText);// 单价
		areaText = (TextView) findViewById(R.id.sell_house_detail_areaText);// 面积
		roomtypeText = (TextView) findViewById(R.id.sell_house_detail_roomtypeText);// 户型
		lookAtText = (TextView) findViewById(R.id.sell_house_detail_lookAtText);// 朝向
		floorText = (TextView) findViewById(R.id.sell_house_detail_floorText);// 楼层
		fitmentText = (TextView) findViewById(R.id.sell_house_detail_fitUpText);// 装修
		addressText = (TextView) findViewById(R.id.sell_house_detail_title_address);//地址
		descriptionText = (TextView) findViewById(R.id.sell_house_detail_descriptionText);// 描述
		if(message.getDescription() != null && !message.getDescription().equals("")){
			descriptionText.setText(message.getDescription());// 描述
		}
		// The stored price is in yuan and is shown in units of ten thousand by integer division:
		// 1250000 gives "125万元". A non-numeric value makes parseInt throw.
		if(message.getTotalPrice() != null && !message.getTotalPrice().equals("")){
			int price = Integer.parseInt(message.getTotalPrice());
			priceText.setText((price / 10000) + "万元");// 总价
		}
		if(message.getArea() != null && !message.getArea().equals("")){
			areaText.setText(message.getArea() + "平米");// 面积
		}
		// Unit price divides the total by the area truncated to an int. For example, 1250000 and
		// "89.6" give 1250000 / 89 = 14044元.
		if(message.getTotalPrice() != null && !message.getTotalPrice().equals("") &&
				message.getArea() != null && !message.getArea().equals("")){
			int totalPrice = Integer.parseInt(message.getTotalPrice());
			float area = Float.parseFloat(message.getArea());
			int _area = (int)(area);
			unitpriceText.setText((totalPrice / _area) + "元");// 单价
		}
		// Joins only the non-null parts: room 2, hall 1, toilet 1 gives "2室1厅1卫"; a null hall
		// gives "2室1卫".
		roomtypeText.setText(((message.getRoom()!= null)? message.getRoom() + "室" : "")
				+ ((message.getHall() != null) ? message.getHall() + "厅" : "")
				+ ((message.getToilet() != null) ? message.getToilet() + "卫" : ""));// 户型
		if(message.getDirection() != null && message.getDirection().length() > 0){
			lookAtText.setText(message.getDirection());//朝向
		}
		// Shows "floor/height", such as "5/18", or "5/-" when the height is missing. Nothing is
		// set when the floor is missing.
		if(message.getFloor() !=null && message.getFloor().length() >0){
			if(message.getHeight() !=null && message.getHeight().length() > 0){
				floorText.setText(message.getFloor() + "/" + message.getHeight());// 楼层
			}else{
				floorText.setText(message.getFloor() + "/-");// 楼层
			}
		}
		
		if(message.getFitment() !=null && message.getFitment().length() >0){
			fitmentText.setText(message.getFitment());// 装修
		}
		if(message.getAddress() !=null && message.getAddress().length() > 0){
			addressText.setText(message.getAddress());//地址
		}
		
		districtDetailButton = (ImageButton)findViewById(R.id.sell_house_detail_title_detailbutton);
		if(Utility.supportDistrict !=null && !Utility.supportDistrict){
			districtDetailButton.setVisibility(View.GONE);
		}
		// The worker calls getDisDetailJSON, which resets and then fills
		// Utility.districtdetailMessage_List. Non-null after the call means success.
		districtDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.showProgressDialog(SellHouseDetailActivity.this, "请稍候", "加载数据中...");
				new Thread() {
					public void run() {
						try {
							getDisDetailJSON();
							if (Utility.districtdetailMessage_List != null) {
								disdetailsuccessHandler.sendMessage(disdetailsuccessHandler.obtainMessage());
							} else {
								disdetailfailureHandler.sendMessage(disdetailfailureHandler.obtainMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		contactPeopleImg = (ImageView) findViewById(R.id.contact_people_img);
		contactPeopleImg.setImageResource(R.drawable.default_contract_people);
	}

	private void setNavigationbutton() {
		navigationbutton = (Button) findViewById(R.id.sell_house_detail_navigationbutton);
		// Hidden together with the map, because navigation needs the district coordinates from the
		// map lookup.
		if(Utility.supportDistrict !=null && !Utility.supportDistrict){
			navigationbutton.setVisibility(View.GONE);
		}
		navigationbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMyDestination();
			}
		});

	}

	private void getDistrictMap() {
		mapView = (MapView) findViewById(R.id.sell_house_detail_mapview);
		// With districts unsupported, no lookup runs, so navigationMessage stays null.
		if(Utility.supportDistrict !=null && !Utility.supportDistrict){
			mapView.setVisibility(View.GONE);
		}else{
			drawable = getResources().getDrawable(R.drawable.flag);
			mapViewControl = mapView.getController();
			new Thread() {
				public void run() {
					try {
						// The regex strips "区", "新区", "县" and a parenthesised part from the region
						// before querying. For example, "浦东新区" becomes "浦东", and "朝阳区(东)" becomes
						// "朝阳".
						String URL = "http://open.housing.example/district/list?" 
								+ Utility.URL_TOKEN + URL_CITY + "&region=" + message.getRegion().replaceAll("区|新区|县|\\(.*\\)", "")
								+ "&name=" + message.getDistrictName();
						String jsonStr = Utility.getJSONData(SellHouseDetailActivity.this, URL);
						DistrictMapJSON json = new DistrictMapJSON(jsonStr);
						Utility.pastFlagMessage_List = json.getList();
						// A null or empty result shows the not-found image over the map.
						if (Utility.pastFlagMessage_List == null || Utility.pastFlagMessage_List.size() == 0) {
							failureHandler.sendMessage(failureHandler.obtainMessage());
							return;
						}
						// Only the first matching district is used.
						navigationMessage = Utility.pastFlagMessage_List.get(0);
						// A zero latitude or longitude is treated as missing coordinates.
						if (navigationMessage.getLat() == 0 || navigationMessage.getLng() == 0) {
							failureHandler.sendMessage(failureHandler.obtainMessage());
							return;
						}
						// 服务端坐标放大了 1E10 倍，地图使用 1E6 的整数坐标
						double lat = (navigationMessage.getLat() / Utility.radio);
						double lng = (navigationMessage.getLng() / Utility.radio);
						// After dividing by Utility.radio the values are degrees. GeoPoint takes
						// integer microdegrees, so they are multiplied by 1E6 and truncated: 39.9
						// becomes 39900000.
						geoPoint = new GeoPoint((int) (1E06 * lat), (int) (1E06 * lng));
						overlay = mapView.getOverlays();
						disDetailOverlay = new DisDetailOverlay(drawable, SellHouseDetailActivity.this, mapView, geoPoint);
						OverlayItem overlayitem = new OverlayItem(geoPoint, "", "");
						disDetailOverlay.addOverlay(overlayitem);
						// The overlay is built on the worker thread, but it is attached and the
						// map centred only on the UI thread, where view changes must run.
						runOnUiThread(new Runnable() {
							public void run() {
								overlay.add(disDetailOverlay);
								mapViewControl.setCenter(geoPoint);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						failureHandler.sendMessage(failureHandler.obtainMessage());
					}
				};
			}.start();
		}
	}

	/**
	 * MapActivity requires this; false reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void getMyDestination() {
		// Does nothing until the map lookup has found the district.
		if (navigationMessage == null) {
			return;
		}
		if(Utility.openGPSSettings(this)){
			// Builds a Google Maps directions link. The start point is Utility.mylocationLat/Lng
			// as currently stored, and the destination is the district coordinates converted to
			// degrees.
			String url = "http://maps.google.com/maps?f=d&saddr=" +Utility.mylocationLat 
					+ "%20"+Utility.mylocationLng+"&daddr=" +
					(navigationMessage.getLat()/ Utility.radio) + "%20,"
					+ (navigationMessage.getLng()/ Utility.radio) + "&hl=en";
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			this.startActivity(it);
			// Location is refreshed only after the directions link is built, so this click used
			// the previously stored position.
			Utility.getCurrentLocation(this);
		}
	}

	private void setLikeHousesLayout(){
		likeHousesLayout = (LinearLayout)findViewById(R.id.sell_house_detail_photos_layout);
		moreButton = (Button) findViewById(R.id.sell_house_detail_like_more);
		likeItem1 = (LinearLayout)findViewById(R.id.sell_house_detail_like_item_1);
		likeItem2 = (LinearLayout)findViewById(R.id.sell_house_detail_like_item_2);
		likeItem3 = (LinearLayout)findViewById(R.id.sell_house_detail_like_item_3);
		likeItem4 = (LinearLayout)findViewById(R.id.sell_house_detail_like_item_4);
		
		photoImage1 = (ImageView)findViewById(R.id.sell_house_detail_photoImage1);
		photoImage2 = (ImageView)findViewById(R.id.sell_house_detail_photoImage2);
		photoImage3 = (ImageView)findViewById(R.id.sell_house_detail_photoImage3);
		photoImage4 = (ImageView)findViewById(R.id.sell_house_detail_photoImage4);
		progressBar1 = (ProgressBar)findViewById(R.id.sell_house_detail_like_progressBar_1);
		progressBar2 = (ProgressBar)findViewById(R.id.sell_house_detail_like_progressBar_2);
		progressBar3 = (ProgressBar)findViewById(R.id.sell_house_detail_like_progressBar_3);
		progressBar4 = (ProgressBar)findViewById(R.id.sell_house_detail_like_progressBar_4);
		
		
		likeNameTV1 = (TextView)findViewById(R.id.sell_house_detail_like_name_1);
		likeNameTV2 = (TextView)findViewById(R.id.sell_house_detail_like_name_2);
		likeNameTV3 = (TextView)findViewById(R.id.sell_house_detail_like_name_3);
		likeNameTV4 = (TextView)findViewById(R.id.sell_house_detail_like_name_4);
		
		likeRoomTV1 = (TextView)findViewById(R.id.sell_house_detail_like_room_1);
		likeRoomTV2 = (TextView)findViewById(R.id.sell_house_detail_like_room_2);
		likeRoomTV3 = (TextView)findViewById(R.id.sell_house_detail_like_room_3);
		likeRoomTV4 = (TextView)findViewById(R.id.sell_house_detail_like_room_4);
		
		likePriceTV1 = (TextView)findViewById(R.id.sell_house_detail_like_price_1);
		likePriceTV2 = (TextView)findViewById(R.id.sell_house_detail_like_price_2);
		likePriceTV3 = (TextView)findViewById(R.id.sell_house_detail_like_price_3);
		likePriceTV4 = (TextView)findViewById(R.id.sell_house_detail_like_price_4);
		
		moreButton.setOnClickListener(new Button.OnClickListener() {
			@Override
				public void onClick(View view) {
				// Any previous more-list screen saved in Utility.currentMoreListActivity is
				// finished before a new one starts.
				if (Utility.currentMoreListActivity != null) {
					Utility.currentMoreListActivity.finish();
				}
				// SellListLikeActivity is given only extras, so the list is handed over through
				// this shared field.
				Utility.sellListLikeMessage_List = likeListMessage;
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("KEY_TITLE_NAME", "相似房源");
				data.putInt("KEY_HOUSE_TYPE", 1);
				data.putBoolean("KEY_IF_MORE_LIST", true);
				intent.putExtras(data);
				intent.setClass(SellHouseDetailActivity.this, SellListLikeActivity.class);
				startActivity(intent);
				}
		});
		// The four slots map to list positions 0 to 3.
		likeItem1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLikeHouse(0);
			}
		});
		likeItem2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLikeHouse(1);
			}
		});
		likeItem3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLikeHouse(2);
			}
		});
		likeItem4.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLikeHouse(3);
			}
		});
		// Everything starts hidden; successHandler shows the section and only the slots that have
		// data.
		likeHousesLayout.setVisibility(View.GONE);
		likeItem1.setVisibility(View.GONE);
		likeItem2.setVisibility(View.GONE);
		likeItem3.setVisibility(View.GONE);
		likeItem4.setVisibility(View.GONE);
	}
	
	/**
	 * Reopens this same activity with type "listlike". The new instance reads position index from
	 * Utility.sellListLikeMessage_List, which is why that list is set first. For example, tapping
	 * the third slot passes index 2.
	 */
	private void getLikeHouse(int index){
		Utility.sellListLikeMessage_List = likeListMessage;
		Intent intent = new Intent();
		intent.putExtra("type", "listlike");
		intent.putExtra("index", index);
		intent.setClass(this, SellHouseDetailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * loadDrawable either returns a cached drawable at once or returns null and later calls the
	 * callback. Both paths hide the progress bar and show the slot.
	 */
	private void loadImage(String url,final View progressBarLayout, final LinearLayout photoLayout, final ImageView imageView) {
		if (url != null && url.length() > 0) {
			Drawable cacheImage = imageLoader.loadDrawable(url, new ImageLoader.ImageCallback() {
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
		} else {
			// An empty URL shows the default image; photoLayout visibility is left unchanged here.
			imageView.setImageResource(R.drawable.default_head_img);
			progressBarLayout.setVisibility(View.GONE);
		}
	}
	
	private void getDisDetailJSON(){
		String URL;
		// Reset first so a result left from an earlier tap cannot be taken as success. Any
		// exception below leaves it null, which leads to the failure toast.
		Utility.districtdetailMessage_List = null;
		try {
			URL = "http://open.housing.example/district/show?" +Utility.URL_TOKEN + URL_CITY + "&region=" + message.getRegion()
					+ "&name=" +message.getDistrictName();
			String jsonStr = Utility.getJSONData(this, URL);
			DistrictDetailJSON detail_json = new DistrictDetailJSON(jsonStr);
			Utility.districtdetailMessage_List = detail_json.getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getLikeHouses(){
		new Thread(){
			public void run() {
				try {
					// Searches the same city for listings within ±10% of this price and area,
					// truncated to ints. For example, 1000000 and 80 give a price range of 900000
					// to 1100000 and an area range of 72 to 88.
					String path = "http://open.housing.example/sellHouse/list?" + Utility.URL_TOKEN
							+ "&city="+ message.getCity()
							+ "&totalPriceStart=" +(int)(Float.parseFloat(message.getTotalPrice())*0.9)
							+ "&totalPriceEnd=" +(int)(Float.parseFloat(message.getTotalPrice())*1.1)
							+ "&areaStart=" +(int)(Float.parseFloat(message.getArea())*0.9)
							+ "&areaEnd=" +(int)(Float.parseFloat(message.getArea())*1.1);
					// The query URL is kept in a shared field.
					Utility.LikeHouseListActivity_URL = path;
					String jsonStr = Utility.getJSONData(SellHouseDetailActivity.this, path);
					// The current listing's id is passed to the parser along with the JSON.
					LikeHousesJSON json = new LikeHousesJSON(jsonStr,message.getId());
					likeListMessage = json.getList();
					// With a null list no message is sent, so the section stays hidden; exceptions
					// are only printed.
					if (likeListMessage != null) {
						successHandler.sendMessage(successHandler.obtainMessage());
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread.
	 */
	private Handler successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Fills at most four slots in list order; the break after the fourth ends the loop.
			// Any further entries appear only through the more button, which receives the whole
			// list.
			if(likeListMessage.size()>0){
				likeHousesLayout.setVisibility(View.VISIBLE);
				for(int i = 0;i<likeListMessage.size() ;i++){
					SellListMessage slm = likeListMessage.get(i);
					if(i == 0){
						likeNameTV1.setText(slm.getName());
						likeRoomTV1.setText(((slm.getRoom() != null)? slm.getRoom() + "室" : "")
								+ ((slm.getHall()!= null)? slm.getHall() + "厅" : "")
								+ ((slm.getToilet()!= null)? slm.getToilet() + "卫" : ""));
						// Same ten-thousand conversion as the main price: 980000 gives "98万".
						likePriceTV1.setText((Integer.parseInt(slm.getTotalPrice())/10000)+"万");
						likeItem1.setVisibility(View.VISIBLE);
						loadImage(slm.getPic(), progressBar1, likeItem1, photoImage1);
					}else if(i == 1){
						likeNameTV2.setText(slm.getName());
						likeRoomTV2.setText((( slm.getRoom() != null)? slm.getRoom() + "室" : "")
								+ ((slm.getHall()!= null)? slm.getHall() + "厅" : "")
								+ ((slm.getToilet() != null)? slm.getToilet() + "卫": ""));
						likePriceTV2.setText((Integer.parseInt(slm.getTotalPrice())/10000)+"万");
						likeItem2.setVisibility(View.VISIBLE);
						loadImage(slm.getPic(), progressBar2, likeItem2, photoImage2);
					}else if(i == 2){
						likeNameTV3.setText(slm.getName());
						likeRoomTV3.setText((( slm.getRoom() != null)? slm.getRoom() + "室" : "")
								+ ((slm.getHall() != null)? slm.getHall() + "厅" : "")
								+ ((slm.getToilet() != null)? slm.getToilet() + "卫": ""));
						likePriceTV3.setText((Integer.parseInt(slm.getTotalPrice())/10000)+"万");
						likeItem3.setVisibility(View.VISIBLE);
						loadImage(slm.getPic(), progressBar3, likeItem3, photoImage3);
					}else if(i == 3){
						likeNameTV4.setText(slm.getName());
						likeRoomTV4.setText(((slm.getRoom() != null)? slm.getRoom() + "室" : "")
								+ ((slm.getHall() != null)? slm.getHall() + "厅" : "")
								+ ((slm.getToilet() != null)? slm.getToilet() + "卫": ""));
						likePriceTV4.setText((Integer.parseInt(slm.getTotalPrice())/10000)+"万");
						likeItem4.setVisibility(View.VISIBLE);
						loadImage(slm.getPic(), progressBar4, likeItem4, photoImage4);
						break;
					}
				}
			}
		};
	};
	private Handler disdetailsuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent = new Intent();
			// Data.supportMap chooses between the map and no-map district screens. No extras are
			// passed, and the fetched list stays in Utility.districtdetailMessage_List.
			if (Data.supportMap) {
				intent.setClass(SellHouseDetailActivity.this, DistrictDetailActivity.class);
			} else {
				intent.setClass(SellHouseDetailActivity.this, DistrictDetailNoMapActivity.class);
			}
			startActivity(intent);
		};
	};
	private Handler estimatefailureHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(SellHouseDetailActivity.this, "请求数据不合法", "返回");
		};
	};
	private Handler estimateSuccessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			// The listing is handed to the estimate screen through this shared field before the
			// screen starts.
			Utility.currentEstimateMessage = message;
			Intent intent = new Intent();
			if (Data.supportMap) {
				intent.setClass(SellHouseDetailActivity.this, SellEstimateActivity.class);
			} else {
				intent.setClass(SellHouseDetailActivity.this, SellEstimateNoMapActivity.class);
			}
			// Reuses the worker's Bundle, which holds KEY_ESTIMATE_PRICE, and adds type 1 before
			// forwarding it.
			Bundle data = msg.getData();
			data.putInt("KEY_ESTIMATE_TYPE", 1);
			intent.putExtras(data);
			startActivity(intent);
		};
	};
	private Handler disdetailfailureHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast toast = Toast.makeText(SellHouseDetailActivity.this, "服务器内部错误", Toast.LENGTH_SHORT);
			toast.show();
		};
	};
	/**
	 * Runs when the map lookup fails. It shows the not-found image over the map, and tapping it
	 * opens ReportActivity. No progress dialog is involved.
	 */
	private Handler failureHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ImageView img = (ImageView) findViewById(R.id.sell_house_detail_mapview_notfound_img);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SellHouseDetailActivity.this, ReportActivity.class);
					startActivity(intent);
				}
			});
		};
	};
	/**
	 * Both favorite handlers close the dialog opened by menu item 1 and show a toast; the favorite
	 * thread passes this activity to Utility.addFavoriteMessage.
	 */
	public Handler setFavoriteSuccessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(SellHouseDetailActivity.this, "添加收藏成功！", Toast.LENGTH_SHORT);
			t.show();
		};
	};
	public Handler setFavoriteFailureHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(SellHouseDetailActivity.this, "添加收藏失败！", Toast.LENGTH_SHORT);
			t.show();
		};
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Cleared so repeated calls do not add the items twice.
		menu.clear();// 加载之前先清空menu
		// Item ids 0 to 3 match the switch cases in onOptionsItemSelected; the items have no
		// titles, only icons.
		menu.add(0, 0, 0, null).setIcon(R.drawable.menu_phone);// 电话
		menu.add(0, 1, 1, null).setIcon(R.drawable.menu_favorite);// 收藏
		menu.add(0, 2, 2, null).setIcon(R.drawable.menu_share);//分享
		menu.add(0, 3, 3, null).setIcon(R.drawable.menu_report);// 报错
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				Utility.addPhoneMessage(this, message.getMobile(), message.getId());
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
						+ Utility.getRealNum(message.getMobile())));
				startActivity(phoneIntent);
				break;
			case 1:
				// The dialog is closed by setFavoriteSuccessHandler or setFavoriteFailureHandler.
				Utility.showProgressDialog(this, "请稍候", "添加收藏中...");
				new Thread() {
					public void run() {
						Utility.addFavoriteMessage(SellHouseDetailActivity.this, message, 1);
					};
				}.start();
				break;
			case 2://分享
				// The list order fixes the dialog positions: which 0 is Sina Weibo and which 1 is
				// Tencent Weibo.
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("icon", R.drawable.share_sina);
				map.put("title", "新浪微博");
				listItem.add(map);

				map = new HashMap<String, Object>();
				map.put("icon", R.drawable.share_qq);
				map.put("title", "腾讯微博");
				listItem.add(map);

				new AlertDialog.Builder(SellHouseDetailActivity.this).setTitle("分享")
						.setAdapter(new SimpleAdapter(SellHouseDetailActivity.this, listItem, R.layout.share_dialog_item,
								new String[] { "icon", "title" }, new int[] { R.id.share_dialog_item_icon, R.id.share_dialog_item_title }),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String link = "";
										switch (which) {
											case 0://分享到新浪微博
												// Only the share text is URL-encoded, using the
												// one-argument URLEncoder.encode with the platform
												// default charset. The listing link after it is
												// appended as it is, with the city spelling as
												// subdomain and the listing id at the end.
												link = "http://v.t.sina.com.cn/share/share.php?appkey=YOUR_SINA_APP_KEY&title="
														+ URLEncoder.encode("#" + message.getCity() + "二手房#"
														+ "#" + message.getRegion() + "二手房#" + message.getDistrictName() + "，"
														+ ((message.getRoom() != null) ? message.getRoom() + "室" : "")
														+ ((message.getHall() != null) ? message.getHall() + "厅" : "")
														+ ((message.getToilet() != null) ? message.getToilet() + "卫，" : "，")
														+ message.getArea() + "平米，售价" + (Integer.parseInt(message.getTotalPrice()) / 10000) + "万")
														+ "&url=http://" + Utility.CURRENT_CITY_SPELL + ".housing.example/ershoufang-xinxi-"
														+ message.getId();
												break;
											case 1://分享到腾讯微博
												link = "http://v.t.qq.com/share/share.php?title="
														+ URLEncoder.encode("#" + message.getCity() + "二手房#"
														+ "#" + message.getRegion() + "二手房#" + message.getDistrictName() + "，"
														+ ((message.getRoom() != null) ? message.getRoom() + "室" : "")
														+ ((message.getHall() != null) ? message.getHall() + "厅" : "")
														+ ((message.getToilet() != null) ? message.getToilet() + "卫，" : "，")
														+ message.getArea() + "平米，售价" + (Integer.parseInt(message.getTotalPrice()) / 10000) + "万")
														+ "&url=http://" + Utility.CURRENT_CITY_SPELL + ".housing.example/ershoufang-xinxi-"
														+ message.getId();
												break;
										}
										// A which outside 0 and 1 leaves link empty.
										Uri uri = Uri.parse(link);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								}).show();
				break;
			case 3:// 报错
				// Report fields are updated only when id, region and name are all non-null.
				// Otherwise values set by an earlier report stay in place.
				if (message.getId() != null && message.getRegion() != null && message.getName() != null) {
					Utility.URL_CATGORY = "sell";
					Utility.URL_REATE_ID = message.getId();
					Utility.URL_REGION = message.getRegion();
					Utility.URL_DITRICTNAME = message.getName();
				}
				// Assigns the activity's intent field, replacing the launch intent saved in
				// onCreate; its extras were already read there.
				intent = new Intent();
				intent.setClass(SellHouseDetailActivity.this, ReportActivity.class);
				startActivity(intent);
				break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is paired with the lifecycle: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onDestroy() {
		super.onDestroy();
		// imageLoader is null only if onCreate never reached its creation.
		if (imageLoader != null) {
			imageLoader.setIfActive(false);
		}
	}

	/**
	 * Runs a network request on the calling thread, which is the UI thread when called from
	 * onCreate. Only the id of mess is used to build the query. On IOException the passed listing
	 * is returned unchanged; otherwise the parsed record replaces it.
	 */
	private SellListMessage getSellHouseDetail(SellListMessage mess) {
		SellListMessage result = mess;
		try {
			String url = "http://open.housing.example/sellHouse/show?" + Utility.URL_TOKEN + "&id=" + mess.getId();
			String jsonStr = Utility.getJSONData(this, url);
			SellHouseDetailJSON selldetail_json = new SellHouseDetailJSON(jsonStr);
			result = selldetail_json.getMsg();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
