/*
 * Shows a second-hand housing estimate: the property's details and estimated price, its photos, a
 * district price-trend chart and up to four similar listings. onCreate reads KEY_ESTIMATE_TYPE
 * from the intent extras: 0 takes data from static lists filled by the two More_Estimate
 * activities plus form strings in the extras, and 1 takes data from Utility.currentEstimateMessage
 * and the integer KEY_ESTIMATE_PRICE. Every later step switches on the same key and reads
 * whichever of message/newMessage or currentMsg was loaded. The similar listings arrive on a
 * worker thread and are drawn by successHandler on the main thread. Clicking one of them, or the
 * more button, shares the list through Utility.sellListMessage_List and then finishes this screen.
 */
package com.lornera.fangjia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.ImageLoader;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.LikeHousesJSON;
import com.lornera.fangjia.domain.MoreEstimateMessageOne;
import com.lornera.fangjia.domain.SellListMessage;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * 描述：二手房估价页（不支持地图） <br>
 * 功能：显示二手房估价信息<br>
 */
public class SellEstimateNoMapActivity extends NotitleActivity {

	/**
	 * Options-menu item IDs passed to menu.add in onCreateOptionsMenu and matched again in
	 * onOptionsItemSelected, so each value must stay distinct.
	 */
	private static final int MEMU_FEEDBACK = 0x000003;
	private static final int MENU_SHARE = 0x000002;

	// 导航条及标题源信息
	private ImageView imageSwitcher;
	/**
	 * Used only for estimate type 0: the static list from More_EstimateActivity, whose first
	 * element becomes message and supplies the name, city, region, address and pictures.
	 */
	private ArrayList<MoreEstimateMessageOne> messageList;
	private MoreEstimateMessageOne message;
	/**
	 * Used only for estimate type 0: the static list from More_EstimateSecondActivity, whose first
	 * element becomes newMessage and supplies the total price as a numeric string in yuan.
	 */
	private ArrayList<MoreEstimateMessageOne> newMessageList;
	private MoreEstimateMessageOne newMessage;

	// 来自单个二手房源的资料
	private SellListMessage currentMsg;

	// 图片显示信息
	private ProgressBar progressBar1;
	/**
	 * The four progress bars pair by number with photoImage1 to photoImage4 and are handed to
	 * ImageLoader together by successHandler.
	 */
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;
	private ProgressBar progressBar4;
	//图片加载
	private ImageLoader imageLoader;

	// 控件
	private Button moreButton;
	private ImageButton backButton;
	private ImageButton homeButton;
	private TextView nameText;
	private TextView totalpriceText;
	private TextView addressText;
	private TextView roomtypeText;
	private TextView directionText;
	private TextView floorText;
	private TextView areaText;
	private TextView avgpriceText;
	private TextView buildtypeText;
	private LinearLayout progressBarLayout;
	private LinearLayout photoLayout;
	private TextView photoNumberText;
	private LinearLayout likeHousesLayout;
	/**
	 * Slot views for the four similar listings, filled by index 0 to 3 in successHandler; a slot
	 * stays GONE when fewer listings arrive.
	 */
	private ImageView photoImage1;
	private ImageView photoImage2;
	private ImageView photoImage3;
	private ImageView photoImage4;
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
	private LinearLayout likeItem1;
	private LinearLayout likeItem2;
	private LinearLayout likeItem3;
	private LinearLayout likeItem4;

	// 他们喜欢的数据源
	private ArrayList<SellListMessage> likeListMessage;

	/**
	 * The order of calls matters: both message sources must be loaded before the setters run,
	 * imageLoader must exist before setImageSwicher and getNavigationPhoto, and
	 * setLikeHousesLayout must look up the slot views before getLikeHouses can trigger
	 * successHandler.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		// The window feature has to be requested before super.onCreate and setContentView, or the
		// request no longer takes effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.disestimatenomap);

		//统计页面跳转/SellEstimate 二手房估值 
		Utility.trackPageView("/SellEstimate");		
		
		setTitleView();

		// A missing extras bundle would throw here, and a KEY_ESTIMATE_TYPE other than 0 or 1
		// matches no case, so every source field stays null for the later steps.
		Bundle data = this.getIntent().getExtras();
		switch (data.getInt("KEY_ESTIMATE_TYPE")) {
		case 0:
			messageList = More_EstimateActivity.MoreEstimateMessageOne_List;
			// Only element 0 is used, so each static list must already hold at least one entry
			// when this screen opens.
			message = messageList.get(0);
			newMessageList = More_EstimateSecondActivity.MoreEstimateMessageTwo_List;
			newMessage = newMessageList.get(0);
			break;
		case 1:
			currentMsg = Utility.currentEstimateMessage;
			break;
		}

		imageLoader = new ImageLoader();

		setInfoText();
		setImageSwicher();
		getNavigationPhoto();
		setLikeHousesLayout();
		getLikeHouses();
	}

	/**
	 * Back only finishes this screen. Home starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which
	 * removes the activities above an existing HomeActivity instance in the task.
	 */
	private void setTitleView() {

		backButton = (ImageButton) findViewById(R.id.disestimate_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.disestimate_title_homeButton);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SellEstimateNoMapActivity.this.finish();
			}

		});

		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SellEstimateNoMapActivity.this,
						HomeActivity.class);
				SellEstimateNoMapActivity.this.startActivity(intent);
			}

		});
	}

	/**
	 * Binds the main photo. The first picture URL is loaded into imageSwitcher, and tapping it
	 * opens PhotosBrowseActivity with the full photo array and the title. When the source has no
	 * photo array, nothing is loaded, the count text stays as laid out, and no click listener is
	 * attached.
	 */
	private void setImageSwicher() {

		imageSwitcher = (ImageView) findViewById(R.id.disestimate_photoimageview);
		progressBarLayout = (LinearLayout) findViewById(R.id.disestimate_photoimageview_progressBarLayout);
		photoLayout = (LinearLayout) findViewById(R.id.disestimate_photoimageview_layout);
		photoNumberText = (TextView) findViewById(R.id.disestimate_photoNumber);

		Bundle data = this.getIntent().getExtras();
		String photoURL = "";
		String[] photos = null;
		String title = "";
		switch (data.getInt("KEY_ESTIMATE_TYPE")) {
		case 0:
			photoURL = message.getPic();
			photos = message.getPicsArray();
			title = message.getName();
			break;
		case 1:
			photoURL = currentMsg.getPic();
			photos = currentMsg.getPics();
			title = currentMsg.getName();
			break;
		}
		// Copied into final locals so that the anonymous click listener below can capture them.
		final String[] arrPhotos = photos;
		final String titleStr = title;

		if (arrPhotos != null) {
			// Shows the number of photos, for example "5" for a five-element array; it is not the
			// index of the picture shown.
			photoNumberText.setText("" + arrPhotos.length);

			imageLoader.loadImage(photoURL, progressBarLayout, imageSwitcher,
					photoLayout);

			imageSwitcher.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("photos", arrPhotos);
					intent.putExtra("KEY_TITLE_NAME", titleStr);
					intent.setClass(SellEstimateNoMapActivity.this,
							PhotosBrowseActivity.class);
					SellEstimateNoMapActivity.this.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Fills the detail text views. For type 0 the price comes from newMessage and the layout
	 * values come from the form strings in the extras; for type 1 everything comes from currentMsg
	 * plus the integer KEY_ESTIMATE_PRICE.
	 */
	private void setInfoText() {

		nameText = (TextView) findViewById(R.id.disestimate_disnameText);
		totalpriceText = (TextView) findViewById(R.id.disestimate_totalpriceText);
		addressText = (TextView) findViewById(R.id.disestimate_title_address);
		avgpriceText = (TextView) findViewById(R.id.disestimate_unitpriceText);
		areaText = (TextView) findViewById(R.id.disestimate_areaText);
		roomtypeText = (TextView) findViewById(R.id.disestimate_roomtypeText);
		directionText = (TextView) findViewById(R.id.disestimate_lookAtText);
		floorText = (TextView) findViewById(R.id.disestimate_floorText);
		buildtypeText = (TextView) findViewById(R.id.disestimate_buildertypeText);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("KEY_ESTIMATE_TYPE")) {
		case 0:
			nameText.setText(message.getName());
			// Integer division turns yuan into units of ten thousand and drops the remainder, so a
			// total price of "2345678" is shown as 234.
			totalpriceText.setText(""
					+ (Integer.parseInt(newMessage.getTotalPrice()) / 10000));
			if (message.getAddress() != null
					&& message.getAddress().length() > 0) {
				addressText.setText(message.getAddress());
			} else {
				addressText.setText("暂无资料");
			}
			// Unit price is total divided by area, truncated. For example, 1500000 / 100 shows
			// "15000元/平米". The areaEdit extra may be a decimal, as the form accepts.
			avgpriceText.setText(""
					+ (int) (Integer.parseInt(newMessage.getTotalPrice()) / Double
							.parseDouble(bundle.getString("areaEdit"))) + "元/平米");
			areaText.setText(bundle.getString("areaEdit") + "平米");
			// An empty form field becomes "-". For example, room "3", hall "" and toilet "1" give
			// "3室-厅1卫".
			roomtypeText.setText((bundle.getString("roomEdit").length() > 0 ? bundle
					.getString("roomEdit") : "-")
					+ "室"
					+ (bundle.getString("hallEdit").length() > 0 ? bundle
							.getString("hallEdit") : "-")
					+ "厅"
					+ (bundle.getString("toiletEdit").length() > 0 ? bundle
							.getString("toiletEdit") : "-") + "卫");
			directionText.setText(bundle.getString("directionStr").length() > 0 ? bundle
					.getString("directionStr") : "-");
			// Shown as floor/height, with "-" for an empty field, so floor "5" and an empty height
			// give "5/-".
			floorText.setText((bundle.getString("floorEdit").length() > 0 ? bundle
					.getString("floorEdit") : "-")
					+ "/"
					+ (bundle.getString("heightEdit").length() > 0 ? bundle
							.getString("heightEdit") : "-"));
			buildtypeText
					.setText(bundle.getString("buildtypeStr").length() > 0 ? bundle
							.getString("buildtypeStr") : "-");
			break;
		case 1:
			nameText.setText(currentMsg.getDistrictName());
			// KEY_ESTIMATE_PRICE is an int extra in yuan, divided down to ten-thousand units just
			// as in type 0.
			totalpriceText.setText(""
					+ (bundle.getInt("KEY_ESTIMATE_PRICE") / 10000));
			if (currentMsg.getAddress() != null
					&& currentMsg.getAddress().length() > 0) {
				addressText.setText(currentMsg.getAddress());
			} else {
				addressText.setText("暂无资料");
			}
			// As in type 0, the area may be a decimal such as "89.5".
			avgpriceText.setText(""
					+ (int) (bundle
							.getInt("KEY_ESTIMATE_PRICE") / Double
							.parseDouble(currentMsg.getArea())) + "元/平米");
			areaText.setText(currentMsg.getArea() + "平米");
			// Null parts are left out along with their unit, so room "2", hall null and toilet "1"
			// give "2室1卫". Unlike type 0, no "-" placeholder is used.
			roomtypeText
					.setText((currentMsg.getRoom() != null ? currentMsg
							.getRoom() + "室" : "")
							+ (currentMsg.getHall() != null ? currentMsg
									.getHall() + "厅" : "")
							+ (currentMsg.getToilet() != null ? currentMsg
									.getToilet() + "卫" : ""));
			directionText.setText(currentMsg.getDirection());
			// String concatenation prints a null floor or height as the text "null".
			floorText
					.setText(currentMsg.getFloor() + "/" + currentMsg.getHeight());
			buildtypeText.setText(currentMsg.getFitment());
			break;
		}
	}
	
	/**
	 * Builds the district trend-chart request from the city, region and name of whichever source
	 * is loaded, then fetches JSON whose "chart" field is the image URL. Utility.getJSONData is
	 * called directly on the calling thread here, unlike getLikeHouses, which uses a worker
	 * thread.
	 */
	private void getNavigationPhoto(){
		
		//获取图片地址
		Bundle data = this.getIntent().getExtras();
		String URL = "";
		switch (data.getInt("KEY_ESTIMATE_TYPE")) {
		case 0:
			// The parameter values are concatenated raw, without URL encoding; the height and
			// width values fix the requested chart size at 160 by 280.
			URL = "http://open.housing.example/chart/districtTrend?"+Utility.URL_TOKEN+"&city="
					+ message.getCity() + "&region=" +message.getRegion()+"&name="+ message.getName()+"&height=160&width=280";
			
			break;
		case 1:
			URL = "http://open.housing.example/chart/districtTrend?"+Utility.URL_TOKEN+"&city="
					+ currentMsg.getCity() + "&region=" +
					currentMsg.getRegion()+"&name="+ currentMsg.getDistrictName()+"&height=160&width=280";
		
			break;
		}
		
		String photoURL="";
		try {
			photoURL = new JSONObject(Utility.getJSONData(
					this, URL)).getString("chart");
			// 编码图例参数之后的部分
			String sepStr="&chdl=";
			// Keeps everything up to and including "&chdl=" and URL-encodes only the rest. For
			// example, "...&chdl=A|B" becomes "...&chdl=A%7CB". If the separator is missing,
			// indexOf returns -1, so the first 5 characters are kept and everything after them is
			// encoded.
			photoURL=photoURL.substring(0, photoURL.indexOf(sepStr)+sepStr.length())
					+ URLEncoder.encode(photoURL.substring(photoURL.indexOf(sepStr)+sepStr.length()));
		} catch (Exception e) {
			// Any exception is only logged. photoURL keeps its last value: empty if the request or
			// parse failed, or the unencoded chart URL if only the re-encoding failed. Loading
			// still proceeds below.
			e.printStackTrace();
		}
		
		
		final ProgressBar navigationprogressBar=(ProgressBar) findViewById(R.id.disestimate_navigation_progressBar);
		final ImageView navigationImageView = (ImageView) findViewById(R.id.disestimate_navigation_img);
		imageLoader.loadImage(photoURL,navigationprogressBar,navigationImageView);
		
	}

	/**
	 * Looks up the similar-listing views and attaches their listeners, then hides the section and
	 * all four items. The GONE state is the default until successHandler reveals the slots it
	 * fills, so an empty or failed result leaves the section hidden.
	 */
	private void setLikeHousesLayout() {

		likeHousesLayout = (LinearLayout) findViewById(R.id.disestimate_photos_layout);
		moreButton = (Button) findViewById(R.id.disestimate_like_more);
		likeItem1 = (LinearLayout) findViewById(R.id.disestimate_like_item_1);
		likeItem2 = (LinearLayout) findViewById(R.id.disestimate_like_item_2);
		likeItem3 = (LinearLayout) findViewById(R.id.disestimate_like_item_3);
		likeItem4 = (LinearLayout) findViewById(R.id.disestimate_like_item_4);
		photoImage1 = (ImageView) findViewById(R.id.disestimate_photoImage1);
		photoImage2 = (ImageView) findViewById(R.id.disestimate_photoImage2);
		photoImage3 = (ImageView) findViewById(R.id.disestimate_photoImage3);
		photoImage4 = (ImageView) findViewById(R.id.disestimate_photoImage4);
		progressBar1 = (ProgressBar) findViewById(R.id.disestimate_like_progressBar_1);
		progressBar2 = (ProgressBar) findViewById(R.id.disestimate_like_progressBar_2);
		progressBar3 = (ProgressBar) findViewById(R.id.disestimate_like_progressBar_3);
		progressBar4 = (ProgressBar) findViewById(R.id.disestimate_like_progressBar_4);
		likeNameTV1 = (TextView) findViewById(R.id.disestimate_like_name_1);
		likeNameTV2 = (TextView) findViewById(R.id.disestimate_like_name_2);
		likeNameTV3 = (TextView) findViewById(R.id.disestimate_like_name_3);
		likeNameTV4 = (TextView) findViewById(R.id.disestimate_like_name_4);
		likeRoomTV1 = (TextView) findViewById(R.id.disestimate_like_room_1);
		likeRoomTV2 = (TextView) findViewById(R.id.disestimate_like_room_2);
		likeRoomTV3 = (TextView) findViewById(R.id.disestimate_like_room_3);
		likeRoomTV4 = (TextView) findViewById(R.id.disestimate_like_room_4);
		likePriceTV1 = (TextView) findViewById(R.id.disestimate_like_price_1);
		likePriceTV2 = (TextView) findViewById(R.id.disestimate_like_price_2);
		likePriceTV3 = (TextView) findViewById(R.id.disestimate_like_price_3);
		likePriceTV4 = (TextView) findViewById(R.id.disestimate_like_price_4);

		// Closes any list screen recorded in Utility.currentMoreListActivity, then opens
		// SellListActivity as a "more" list of type 1 over the same listings, handed over through
		// the static Utility.sellListMessage_List rather than through the intent.
		moreButton.setOnClickListener(new View.OnClickListener() {//更多

			public void onClick(View v) {
				if (Utility.currentMoreListActivity != null)
					Utility.currentMoreListActivity.finish();

				Utility.sellListMessage_List = likeListMessage;
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("KEY_TITLE_NAME", "相似房源");
				data.putInt("KEY_HOUSE_TYPE", 1);
				data.putBoolean("KEY_IF_MORE_LIST", true);
				intent.putExtras(data);
				intent.setClass(SellEstimateNoMapActivity.this,
						SellListActivity.class);
				SellEstimateNoMapActivity.this.startActivity(intent);
				SellEstimateNoMapActivity.this.finish();
			}

		});

		likeItem1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The slot number is the position in likeListMessage, matching the order in which
				// successHandler filled the slots.
				getLikeHouse(0);
			}
		});
		likeItem2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getLikeHouse(1);
			}

		});
		likeItem3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getLikeHouse(2);
			}

		});
		likeItem4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getLikeHouse(3);
			}

		});

		likeHousesLayout.setVisibility(LinearLayout.GONE);
		likeItem1.setVisibility(LinearLayout.GONE);
		likeItem2.setVisibility(LinearLayout.GONE);
		likeItem3.setVisibility(LinearLayout.GONE);
		likeItem4.setVisibility(LinearLayout.GONE);
	}

	/**
	 * Opens the detail page for one similar listing. The list is handed over through
	 * Utility.sellListMessage_List and the position goes in the "index" extra, with "type" set to
	 * "list". Data.supportMap chooses the map or no-map detail activity, and this screen is
	 * finished afterwards.
	 */
	private void getLikeHouse(int index) {
		Utility.sellListMessage_List = likeListMessage;
		Intent intent = new Intent();
		intent.putExtra("type", "list");
		intent.putExtra("index", index);
		if (Data.supportMap) {//判断是否支持google地图
			intent.setClass(this, SellHouseDetailActivity.class);
		} else {
			intent.setClass(this, SellHouseDetailNoMapActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 获得相似房源信息
	 */
	private void getLikeHouses() {
		// The network fetch and JSON parse run off the main thread. Their only route back to the
		// views is successHandler, which runs on the main thread because it was created there.
		new Thread() {
			public void run() {

				try {					

					String cpURL = "";
					Bundle data = SellEstimateNoMapActivity.this.getIntent()
							.getExtras();
					switch (data
							.getInt("KEY_ESTIMATE_TYPE")) {
					case 0:
						// Searches for listings within ±10% of the estimated total price and area.
						// The products are doubles, so they print with a decimal point; for
						// example, area "100" gives areaStart 90.0 and an areaEnd just over 110.
						cpURL = "http://open.housing.example/sellHouse/list?"+Utility.URL_TOKEN+"&city="
								+ message.getCity()
								+ "&totalPriceStart="
								+ (Integer.parseInt(newMessage.getTotalPrice()) * 0.9)
								+ "&totalPriceEnd="
								+ (Integer.parseInt(newMessage.getTotalPrice()) * 1.1)
								+ "&areaStart="
								+ (Double.parseDouble(data
										.getString("areaEdit")) * 0.9)
								+ "&areaEnd="
								+ +(Double.parseDouble(data
										.getString("areaEdit")) * 1.1);
						// The same search URL is also stored in Utility.SellHouseListActivity_URL,
						// where code reading that field can reuse this query.
						Utility.SellHouseListActivity_URL = cpURL;
						
						break;

					case 1:						

						cpURL = "http://open.housing.example/sellHouse/list?"+Utility.URL_TOKEN+"&city="
								+ currentMsg.getCity()
								+ "&totalPriceStart="
								+ (data.getInt("KEY_ESTIMATE_PRICE") * 0.9)
								+ "&totalPriceEnd="
								+ (data.getInt("KEY_ESTIMATE_PRICE") * 1.1)
								+ "&areaStart="
								+ (Double.parseDouble(currentMsg.getArea()) * 0.9)
								+ "&areaEnd="
								+ +(Double.parseDouble(currentMsg.getArea()) * 1.1);
						Utility.SellHouseListActivity_URL = cpURL;
						
						break;
					}
				
					// 从Web获取数据
					String jsonString = Utility.getJSONData(
							SellEstimateNoMapActivity.this, cpURL);

					// 获取需要的数据及JSON解析
					LikeHousesJSON json = new LikeHousesJSON(jsonString, "");
					// Written on the worker thread and later read on the main thread by
					// successHandler and by the click listeners. Before this assignment those
					// listeners see null.
					likeListMessage = json.getList();
					// A null result sends no message, so the section stays hidden. Only the two
					// caught exception types are logged here.
					if (likeListMessage!=null) {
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

	/**
	 * menu.clear after super removes any items the parent added, leaving only share (order 0) and
	 * feedback (order 1), both shown by icon with no title.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		menu.clear();
		MenuItem miShare=menu.add(Menu.NONE, MENU_SHARE,0,null);
		miShare.setIcon(R.drawable.menu_share);
		
		MenuItem miFeedback=menu.add(Menu.NONE, MEMU_FEEDBACK,1,null);
		miFeedback.setIcon(R.drawable.home_menu_icon2);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_SHARE:
			
			// Rows for the share dialog. SimpleAdapter binds each map's "icon" and "title" keys to
			// the row's icon and title views. The dialog's "which" is the row position, so 0 is
			// the first entry and 1 is the second.
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", R.drawable.share_sina);
			map.put("title", "新浪微博");
			listItem.add(map);

			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("icon", R.drawable.share_qq);
			map1.put("title", "腾讯微博");
			listItem.add(map1);

			new AlertDialog.Builder(this).setTitle("分享")
					.setAdapter(
							new SimpleAdapter(this, listItem,
									R.layout.share_dialog_item, new String[] {
											"icon", "title" },
									new int[] { R.id.share_dialog_item_icon,
											R.id.share_dialog_item_title }),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

									String link = "";
									Bundle data = SellEstimateNoMapActivity.this
											.getIntent().getExtras();
									switch (data
											.getInt("KEY_ESTIMATE_TYPE")) {
									case 0:

										// Both rows URL-encode the title once. They encode the
										// report link differently: row 0 encodes the whole
										// keyword-and-parameter string once, while row 1 encodes
										// each separator once and each value twice.
										switch (which) {
										case 0:
											// Because the whole tail is encoded once, "&" and "="
											// become %26 and %3D, so all the evaluation fields
											// travel inside the single url parameter instead of as
											// separate query fields.
											link = "http://v.t.sina.com.cn/share/share.php?appkey=YOUR_SINA_APP_KEY&title="

													+ URLEncoder
															.encode("#"
																	+ message
																			.getCity()
																	+ "房产评估##"
																	+ message
																			.getRegion()
																	+ "房产评估#"
																	+ message
																			.getName()
																	+ "，"
																	+ data.getString("roomEdit")
																	+ "室"
																	+ data.getString("hallEdit")
																	+ "厅"
																	+ data.getString("toiletEdit")
																	+ "卫，"
																	+ data.getString("areaEdit")
																	+ "平米，"
																	+ "评估总价"
																	+ (Integer
																			.parseInt(newMessage
																					.getTotalPrice()) / 10000)
																	+ "万")
													
													+ "&url="
													+ "http://"
													+ Utility.CURRENT_CITY_SPELL
													+ ".housing.example/evaluation/report?keyword="
													+ URLEncoder.encode(message
															.getName()
															+ "&evaluation.area="
															+ data.getString("areaEdit")
															+ "&evaluation.floor="
															+ data.getString("floorEdit")
															+ "&evaluation.height="
															+ data.getString("heightEdit")
															+ "&evaluation.room="
															+ data.getString("roomEdit")
															+ "&evaluation.hall="
															+ data.getString("hallEdit")
															+ "&evaluation.toilet="
															+ data.getString("toiletEdit")
															+ "&evaluation.buildType="
															+ data.getString("buildtypeStr")
															+ "&evaluation.direction="
															+ data.getString("directionStr"));
											break;

										case 1:
											// Each value is encoded twice. For example, "A B"
											// becomes "A+B" and then "A%2BB", and
											// "&evaluation.area=" becomes "%26evaluation.area%3D".
											link = "http://v.t.qq.com/share/share.php?"
											
													+ "title="
													+ (URLEncoder.encode("#"
															+ message
																	.getCity()
															+ "房产评估##"
															+ message
																	.getRegion()
															+ "房产评估#"
															+ message
																	.getName()
															+ "，"
															+ data.getString("roomEdit")
															+ "室"
															+ data.getString("hallEdit")
															+ "厅"
															+ data.getString("toiletEdit")
															+ "卫，"
															+ data.getString("areaEdit")
															+ "平米，"
															+ "评估总价"
															+ (Integer
																	.parseInt(newMessage
																			.getTotalPrice()) / 10000) + "万"))
													
													+ "&url="
													+ "http://"
													+ Utility.CURRENT_CITY_SPELL
													+ ".housing.example/evaluation/report?keyword="
													+ URLEncoder.encode(URLEncoder
															.encode(message
																	.getName()))
													+ (URLEncoder
															.encode("&evaluation.area="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(data.getString("areaEdit"))))
													+ (URLEncoder
															.encode("&evaluation.floor="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(data.getString("floorEdit"))))
													+ (URLEncoder
															.encode("&evaluation.height="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(data.getString("heightEdit"))))
													+ (URLEncoder
															.encode("&evaluation.room="))
													+ URLEncoder
															.encode(URLEncoder
																	.encode(data.getString("roomEdit")))
													+ (URLEncoder
															.encode("&evaluation.hall="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(data.getString("hallEdit"))))
													+ (URLEncoder
															.encode("&evaluation.toilet="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(data.getString("toiletEdit"))))
													+ (URLEncoder
															.encode("&evaluation.buildType="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(data.getString("buildtypeStr"))))
													+ (URLEncoder
															.encode("&evaluation.direction="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(data.getString("directionStr"))));
											break;
										}
										break;

									case 1:

										switch (which) {
										case 0:
											// Type 1 takes the title values from currentMsg and
											// KEY_ESTIMATE_PRICE. A null room or hall is dropped,
											// and a null toilet leaves only the "，" separator.
											link = "http://v.t.sina.com.cn/share/share.php?appkey=YOUR_SINA_APP_KEY&title="

													+ URLEncoder
															.encode("#"
																	+ currentMsg
																			.getCity()
																	+ "房产评估##"
																	+ currentMsg
																			.getRegion()
																	+ "房产评估#"
																	+ currentMsg
																			.getDistrictName()
																	+ "，"
																	+ (currentMsg
																			.getRoom() != null ? currentMsg
																			.getRoom()
																			+ "室"
																			: "")
																	+ (currentMsg
																			.getHall() != null ? currentMsg
																			.getHall()
																			+ "厅"
																			: "")
																	+ (currentMsg
																			.getToilet() != null ? currentMsg
																			.getToilet()
																			+ "卫，"
																			: "，")
																	+ currentMsg
																			.getArea()
																	+ "平米，"
																	+ "评估总价"
																	+ (data.getInt("KEY_ESTIMATE_PRICE") / 10000)
																	+ "万")

													+ "&url="
													+ "http://"
													+ Utility.CURRENT_CITY_SPELL
													+ ".housing.example/evaluation/report?keyword="
													+ URLEncoder
															.encode(currentMsg
																	.getDistrictName()
																	+ "&evaluation.area="
																	+ currentMsg
																			.getArea()
																	+ "&evaluation.floor="
																	+ currentMsg
																			.getFloor()
																	+ "&evaluation.height="
																	+ currentMsg
																			.getHeight()
																	+ "&evaluation.room="
																	+ currentMsg
																			.getRoom()
																	+ "&evaluation.hall="
																	+ currentMsg
																			.getHall()
																	+ "&evaluation.toilet="
																	+ currentMsg
																			.getToilet()
																	+ "&evaluation.buildType="
																	+ currentMsg
																			.getFitment()
																	+ "&evaluation.direction="
																	+ currentMsg
																			.getDirection());
											break;

										case 1:
											link = "http://v.t.qq.com/share/share.php?"
											
													+ "title="
													+ (URLEncoder.encode("#"
															+ currentMsg
																	.getCity()
															+ "房产评估##"
															+ currentMsg
																	.getRegion()
															+ "房产评估#"
															+ currentMsg
																	.getDistrictName()
															+ "，"
															+ (currentMsg
																	.getRoom() != null ? currentMsg
																	.getRoom()
																	+ "室"
																	: "")
															+ (currentMsg
																	.getHall() != null ? currentMsg
																	.getHall()
																	+ "厅"
																	: "")
															+ (currentMsg
																	.getToilet() != null ? currentMsg
																	.getToilet()
																	+ "卫，"
																	: "，")
															+ currentMsg
																	.getArea()
															+ "平米，"
															+ "评估总价"
															+ (data.getInt("KEY_ESTIMATE_PRICE") / 10000)
															+ "万"))

													+ "&url="
													+ "http://"
													+ Utility.CURRENT_CITY_SPELL
													+ ".housing.example/evaluation/report?keyword="
													+ URLEncoder
															.encode(URLEncoder
																	.encode(currentMsg
																			.getDistrictName()))
													+ (URLEncoder
															.encode("&evaluation.area="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(currentMsg
																			.getArea())))
													+ (URLEncoder
															.encode("&evaluation.floor="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(currentMsg
																			.getFloor())))
													+ (URLEncoder
															.encode("&evaluation.height="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(currentMsg
																			.getHeight())))
													+ (URLEncoder
															.encode("&evaluation.room="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(String.valueOf(currentMsg
																			.getRoom()))))
													+ (URLEncoder
															.encode("&evaluation.hall="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(String.valueOf(currentMsg
																			.getHall()))))
													+ (URLEncoder
															.encode("&evaluation.toilet="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(String.valueOf(currentMsg
																			.getToilet()))))
													+ (URLEncoder
															.encode("&evaluation.buildType="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(currentMsg
																			.getFitment())))
													+ (URLEncoder
															.encode("&evaluation.direction="))
													+ (URLEncoder
															.encode(URLEncoder
																	.encode(currentMsg
																			.getDirection())));
											break;
										}
										break;
									}

									
									// The link is opened with ACTION_VIEW, so an installed app
									// that handles the URI, such as a browser, shows the share
									// page.
									Uri uri = Uri.parse(link);  
								    Intent intent = new Intent(Intent.ACTION_VIEW,   
								    		uri);  
								    
									SellEstimateNoMapActivity.this.startActivity(intent);//打开共享							
								}
							}).show();
			break;

			
		case MEMU_FEEDBACK:
			// Feedback opens More_FeedBackActivity and, unlike the listing clicks, leaves this
			// screen open.
			Intent feedback=new Intent();
			feedback.setClass(this, More_FeedBackActivity.class);
			this.startActivity(feedback);
			
			break;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Every resume is paired with the onPause call below, keeping the MobclickAgent page
		// session balanced.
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

		// Calls setIfActive(false) on the loader created in onCreate when the screen is destroyed;
		// the null check covers a loader that was never created.
		if (imageLoader != null) {
			imageLoader.setIfActive(false);
		}
	}

	/**
	 * Fills one slot per listing, in list order, and makes that slot visible. The item at index 3
	 * returns, so any listing after the fourth is ignored. An empty list changes nothing, so the
	 * section stays GONE.
	 */
	private Handler successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (likeListMessage.size() > 0) {
				likeHousesLayout.setVisibility(LinearLayout.VISIBLE);
				for (int i = 0; i < likeListMessage.size(); i++) {
					SellListMessage slm = likeListMessage.get(i);
					if (i == 0) {
						likeNameTV1.setText(slm.getName());
						// Room, hall and toilet parts are each omitted when null, so room "3" with
						// hall and toilet null shows just "3室".
						likeRoomTV1.setText(((slm.getRoom() != null) ? slm.getRoom()
								+ "室" : "")
								+ ((slm.getHall() != null) ? slm.getHall() + "厅"
										: "")
								+ ((slm.getToilet() != null) ? slm.getToilet()
										+ "卫" : ""));
						// The total price must be a numeric string in yuan; it is shown in
						// ten-thousand units with integer division, so "1980000" shows "198万".
						likePriceTV1.setText((Integer.parseInt(slm
								.getTotalPrice()) / 10000)
								+ "万");
						likeItem1.setVisibility(LinearLayout.VISIBLE);
						imageLoader.loadImage(slm.getPic(), progressBar1,
								photoImage1);
					} else if (i == 1) {
						likeNameTV2.setText(slm.getName());
						likeRoomTV2.setText(((slm.getRoom() != null) ? slm.getRoom()
								+ "室" : "")
								+ ((slm.getHall() != null) ? slm.getHall() + "厅"
										: "")
								+ ((slm.getToilet() != null) ? slm.getToilet()
										+ "卫" : ""));
						likePriceTV2.setText((Integer.parseInt(slm
								.getTotalPrice()) / 10000)
								+ "万");
						likeItem2.setVisibility(LinearLayout.VISIBLE);
						imageLoader.loadImage(slm.getPic(), progressBar2,
								photoImage2);
					} else if (i == 2) {
						likeNameTV3.setText(slm.getName());
						likeRoomTV3.setText(((slm.getRoom() != null) ? slm.getRoom()
								+ "室" : "")
								+ ((slm.getHall() != null) ? slm.getHall() + "厅"
										: "")
								+ ((slm.getToilet() != null) ? slm.getToilet()
										+ "卫" : ""));
						likePriceTV3.setText((Integer.parseInt(slm
								.getTotalPrice()) / 10000)
								+ "万");
						likeItem3.setVisibility(LinearLayout.VISIBLE);
						imageLoader.loadImage(slm.getPic(), progressBar3,
								photoImage3);
					} else if (i == 3) {
						likeNameTV4.setText(slm.getName());
						likeRoomTV4.setText(((slm.getRoom() != null) ? slm.getRoom()
								+ "室" : "")
								+ ((slm.getHall() != null) ? slm.getHall() + "厅"
										: "")
								+ ((slm.getToilet() != null) ? slm.getToilet()
										+ "卫" : ""));
						likePriceTV4.setText((Integer.parseInt(slm
								.getTotalPrice()) / 10000)
								+ "万");
						likeItem4.setVisibility(LinearLayout.VISIBLE);
						imageLoader.loadImage(slm.getPic(), progressBar4,
								photoImage4);
						// Stops after the fourth slot, because only four slots exist.
						return;
					}
				}
			}
		}
	};

}
