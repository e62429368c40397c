/*
 * Shows the full detail page for one listing of a home for sale. onCreate picks a summary listing
 * either from a shared static list chosen by the "type" extra or from a stored record, then
 * replaces it with a fresh server copy. getView then fills the title bar, main photo, contact row,
 * attribute fields and similar-listings section. Estimate, district and similar-listing requests
 * run on plain threads, which only send Messages to Handlers; those Handlers close the progress
 * dialog and update views or start the next activity on the main thread. State that other screens
 * read later is handed over through static fields on Utility, set just before the matching
 * startActivity.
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
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.DataUtil;
import com.lornera.fangjia.common.ImageLoader;
import com.lornera.fangjia.common.ImageLoader.ImageCallback;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.LikeHousesJSON;
import com.lornera.fangjia.control.parseJSON.SellHouseDetailJSON;
import com.lornera.fangjia.domain.SellListMessage;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * Every view is looked up once in getView and its helpers, so the layout sell_house_detail_nomap
 * must contain every id used below.
 */
public class SellHouseDetailNoMapActivity extends NotitleActivity {
	// 视图
	private ImageView imageSwitcher;
	/**
	 * Shown while the main photo loads; the image loader or the no-photo branch hides it and
	 * reveals photoLayout.
	 */
	private LinearLayout progressBarLayout;
	private LinearLayout photoLayout;
	/**
	 * Used only for the similar-listing thumbnails in loadImage and switched off in onDestroy; the
	 * main photo uses its own loader instance.
	 */
	private ImageLoader imageLoader;
	private LinearLayout likeHousesLayout;
	/**
	 * Shows how many photos the listing has, not which one is displayed.
	 */
	private TextView photoNumberText;
	private Button moreButton;

	private TextView priceText;
	private TextView unitpriceText;
	private TextView areaText;
	private TextView roomtypeText;
	private TextView lookAtText;
	private TextView descriptionText;
	private TextView floorText;
	private TextView addressText;
	private TextView fitmentText;
	private TextView titleText;
	private TextView contactPeopleName;
	private TextView phoneNumber;
	private ImageButton phoneButton;
	private ImageButton backButton;
	private ImageButton homeButton;
	private ImageButton districtDetailButton;
	private ImageButton gujiaButton;
	private ImageView contactPeopleImg;

	// 房源
	private LinearLayout likeItem1, likeItem2, likeItem3, likeItem4;
	private ImageView photoImage1, photoImage2, photoImage3, photoImage4;
	private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4;
	private TextView likeNameTV1, likeNameTV2, likeNameTV3, likeNameTV4;
	private TextView likeRoomTV1, likeRoomTV2, likeRoomTV3, likeRoomTV4;
	private TextView likePriceTV1, likePriceTV2, likePriceTV3, likePriceTV4;
	// 对象
	private SellListMessage message;
	/**
	 * The static list named by the "type" extra; left unset for stored records, which take their
	 * listing directly.
	 */
	private ArrayList<SellListMessage> messageList;
	/**
	 * Written by the getLikeHouses thread, then read by successHandler and by the "more" and slot
	 * click listeners.
	 */
	private ArrayList<SellListMessage> likeListMessage;
	// 标识
	private String type = "";// 上级页面标识
	/**
	 * City query fragment appended right after the token in the estimate and district requests.
	 */
	private String URL_CITY = "";
	/**
	 * Kept as a field and reused for the report screen in onOptionsItemSelected.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sell_house_detail_nomap);
		Utility.trackPageView("/SellHouseDetail");
		intent = getIntent();
		// Defaults to 0, so a missing extra opens the first listing of the chosen list.
		int index = intent.getIntExtra("index", 0);
		type = intent.getStringExtra("type");
		// "TYPE_FOR_DB_RECORD" matches none of these branches; it takes its listing from
		// currentDBRecordSellMsg just below.
		if (type.equals("map"))
			messageList = Utility.sellHouseListMessage_List;
		else if (type.equals("list"))
			messageList = Utility.sellListMessage_List;
		else if (type.equals("listlike"))
			messageList = Utility.sellListLikeMessage_List;
		else if (type.equals("searchResult_sellList"))
			messageList = Utility.searchResult_sellListMessage_List;
		if (type.equals("TYPE_FOR_DB_RECORD")) {
			URL_CITY = Utility.URL_CITY_TEMP;
			message = Utility.currentDBRecordSellMsg;
		} else {
			URL_CITY = Utility.URL_CITY;
			message = messageList.get(index);
		}
		// Replaces the summary with the server's full detail; when getSellHouseDetail hits an
		// IOException, it returns the summary unchanged.
		message = getSellHouseDetail(message);
		// Runs after the detail fetch, so the history entry stores the refreshed message; the 1
		// matches the house type passed to the favourite call.
		Utility.addHistoryMessage(this, message, 1);// 添加历史浏览记录
		// Created before getView so the loader exists by the time the similar-listings request can
		// deliver results to successHandler.
		imageLoader = new ImageLoader();
		this.getView();
	}

	/**
	 * Order matters only in that every step reads the already resolved message;
	 * setLikeHousesLayout hides the similar section before any request could fill it.
	 */
	private void getView() {
		this.setTitleView();
		this.setImageSwicher();
		contactPeopleName = (TextView) this
				.findViewById(R.id.contact_people_name);
		contactPeopleName.setText("经纪人:"
				+ DataUtil.removeHtml(message.getContactPeople()));
		phoneNumber = (TextView) this
				.findViewById(R.id.sell_house_detail_phone);
		phoneNumber.setText(message.getMobile());
		phoneButton = (ImageButton) this
				.findViewById(R.id.sell_house_phone_btn);
		// Records the call through addPhoneMessage, then opens the dialer with the number
		// pre-filled; unlike menu item 0, it does not place the call.
		phoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.addPhoneMessage(SellHouseDetailNoMapActivity.this,
						message.getMobile(), message.getId());
				Intent phoneIntent = new Intent(
						"android.intent.action.DIAL",
						Uri.parse("tel:"
								+ Utility.getRealNum(message.getMobile())));
				startActivity(phoneIntent);
			}
		});
		this.setMessageView();
		this.setLikeHousesLayout();
		// Stored records never request similar listings, so their similar section stays hidden.
		if (!type.equals("TYPE_FOR_DB_RECORD"))
			this.getLikeHouses();
	}

	/**
	 * Back only finishes this page; Home uses FLAG_ACTIVITY_CLEAR_TOP so an existing HomeActivity
	 * is brought forward and the activities above it are closed.
	 */
	private void setTitleView() {
		backButton = (ImageButton) this
				.findViewById(R.id.sell_house_detail_title_backButton);
		homeButton = (ImageButton) this
				.findViewById(R.id.sell_house_detail_title_homeButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SellHouseDetailNoMapActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		titleText = (TextView) this.findViewById(R.id.sell_house_detail_text);
		// A null or empty name leaves the title text from the layout.
		if (message.getName() != null) {
			if (!message.getName().equals(""))
				titleText.setText(message.getName());
		}
	}

	/**
	 * Loads only the first photo; tapping it opens the full set in PhotosBrowseActivity.
	 */
	private void setImageSwicher() {
		imageSwitcher = (ImageView) this
				.findViewById(R.id.sell_house_detail_photoimageview);
		progressBarLayout = (LinearLayout) this
				.findViewById(R.id.sell_house_detail_photoimageview_progressBarLayout);
		photoLayout = (LinearLayout) this
				.findViewById(R.id.sell_house_detail_photoimageview_layout);
		photoNumberText = (TextView) this
				.findViewById(R.id.sell_house_detail_photoNumber);
		String[] arrPhotos;
		String photoURL = "";
		arrPhotos = message.getPics();
		// With no photos photoURL stays "", so the default image branch below runs and the count
		// reads "0".
		if (arrPhotos.length > 0)
			photoURL = arrPhotos[0];
		photoNumberText.setText(arrPhotos.length + "");
		if (photoURL != null && photoURL.length() > 0) {
			ImageLoader loader = new ImageLoader();
			loader.loadImage(photoURL, progressBarLayout, imageSwitcher,
					photoLayout);
		} else {
			imageSwitcher.setImageResource(R.drawable.default_head_img);
			progressBarLayout.setVisibility(View.GONE);
			photoLayout.setVisibility(View.VISIBLE);
		}
		// The click listener is attached only when there is at least one photo, so an empty
		// gallery is never opened.
		if (arrPhotos.length > 0) {
			// Final copy so the anonymous listener can capture the array.
			final String[] _arrPhotos = arrPhotos;
			imageSwitcher.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("photos", _arrPhotos);
					intent.putExtra("KEY_TITLE_NAME", message.getName());
					intent.setClass(SellHouseDetailNoMapActivity.this,
							PhotosBrowseActivity.class);
					SellHouseDetailNoMapActivity.this.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Wires the estimate button, fills the attribute texts and wires the district button, each
	 * text only when its source field is non-null and non-empty.
	 */
	private void setMessageView() {
		gujiaButton = (ImageButton) this.findViewById(R.id.sell_house_detail_gu);
		// supportDistrict is a Boolean: null counts as supported, and only an explicit false hides
		// the button.
		if(Utility.supportDistrict != null && Utility.supportDistrict == false)
			gujiaButton.setVisibility(View.GONE);
		// Stored records always hide the estimate button, whatever supportDistrict says.
		if (type.equals("TYPE_FOR_DB_RECORD")) {
			gujiaButton.setVisibility(View.GONE);
		}
		gujiaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.showProgressDialog(SellHouseDetailNoMapActivity.this,
						"请稍等", "加载数据中....."); // 显示进度框
				// The request runs off the main thread; the Handlers were created on the main
				// thread, so their handleMessage runs there and may touch views.
				new Thread() {
					public void run() {
						try {
							String url = "http://open.housing.example/evaluation/evaluate?"
									+ Utility.URL_TOKEN
									+ URL_CITY
									+ "&region="
									+ message.getRegion()
									+ "&districtName="
									+ message.getDistrictName()
									+ "&area="
									+ message.getArea()
									+ "&room="
									+ message.getRoom()
									+ "&hall="
									+ message.getHall()
									+ "&toilet="
									+ message.getToilet()
									+ "&floor="
									+ message.getFloor()
									+ "&height="
									+ message.getHeight()
									+ "&direction="
									+ message.getDirection(); // 请求估价URL

							String jsonStr = Utility.getJSONData(
									SellHouseDetailNoMapActivity.this, url);
							JSONObject jo = new JSONObject(jsonStr);
							// A reply carrying errorMessage goes to the failure dialog; otherwise
							// success is sent only when totalPrice is present, and a reply with
							// neither, like a failed request, goes to the failure dialog too.
							if (jo.has("errorMessage")) {
								estimatefailureHandler
										.sendMessage(estimatefailureHandler
												.obtainMessage());
							} else {
								if (jo.has("totalPrice")) {
									// The price goes to the estimate screen under
									// KEY_ESTIMATE_PRICE inside the Message's Bundle.
									Bundle data = new Bundle();
									data.putInt("KEY_ESTIMATE_PRICE",
											jo.getInt("totalPrice"));
									Message msg = estimateSuccessHandler
											.obtainMessage();
									msg.setData(data);
									estimateSuccessHandler.sendMessage(msg);
								} else {
									estimatefailureHandler
											.sendMessage(estimatefailureHandler
													.obtainMessage());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							estimatefailureHandler
									.sendMessage(estimatefailureHandler
											.obtainMessage());
						}
					}
				}.start();
			}
		});

		priceText = (TextView) this
				.findViewById(R.id.sell_house_detail_priceText);
		unitpriceText = (TextView) this
				.findViewById(R.id.sell_house_detail_unitpriceText);
		areaText = (TextView) this
				.findViewById(R.id.sell_house_detail_areaText);
		roomtypeText = (TextView) this
				.findViewById(R.id.sell_house_detail_roomtypeText);
		lookAtText = (TextView) this
				.findViewById(R.id.sell_house_detail_lookAtText);
		floorText = (TextView) this
				.findViewById(R.id.sell_house_detail_floorText);
		fitmentText = (TextView) this
				.findViewById(R.id.sell_house_detail_fitUpText);
		addressText = (TextView) this
				.findViewById(R.id.sell_house_detail_title_address);
		descriptionText = (TextView) this
				.findViewById(R.id.sell_house_detail_descriptionText);
		if (message.getDescription() != null) {
			if (!message.getDescription().equals(""))
				descriptionText.setText(message.getDescription());
		}
		if (message.getTotalPrice() != null) {
			if (!message.getTotalPrice().equals("")) {
				// Price is stored in yuan and shown in units of ten thousand with integer
				// division: "1250000" gives "125万元", and "1259999" also gives 125.
				int price = Integer.parseInt(message.getTotalPrice());
				priceText. setText(price / 10000 + "万元");
			}
		}
		if (message.getArea() != null) {
			if (!message.getArea().equals("")) {
				areaText.setText(message.getArea() + "平米");
			}
		}
		// Both strings must be present and non-empty before parsing, because each one is a divisor
		// or dividend below.
		if (message.getTotalPrice() != null && message.getArea() != null) {
			if (!message.getTotalPrice().equals("")
					&& !message.getArea().equals("")) {
				int totalPrice = Integer.parseInt(message.getTotalPrice());
				float area = Float.parseFloat(message.getArea());
				// Area is truncated to whole square metres before dividing: price 1250000 and area
				// "89.6" give _area 89 and 1250000 / 89 = 14044元.
				int _area = (int) area;
				unitpriceText.setText(totalPrice / _area + "元");
			}
		}
		// Each part is added only when non-null: room "3", hall "2" and toilet null give "3室2厅".
		roomtypeText.setText((message.getRoom() != null ? message.getRoom()
				+ "室" : "")
				+ (message.getHall() != null ? message.getHall() + "厅" : "")
				+ (message.getToilet() != null ? message.getToilet() + "卫"
						: ""));
		if (message.getDirection() != null) {
			if (message.getDirection().length() > 0) {
				lookAtText.setText(message.getDirection());
			}
		}
		if (message.getFloor() != null) {
			if (message.getFloor().length() > 0) {
				// Floor "5" with height "18" shows "5/18"; a missing height shows "5/-"; an empty
				// floor leaves the layout text.
				if (message.getHeight() != null
						&& message.getHeight().length() > 0)
					floorText
							.setText(message.getFloor() + "/"
									+ message.getHeight());
				else
					floorText.setText(message.getFloor() + "/-");
			}
		}
		if (message.getFitment() != null) {
			if (message.getFitment().length() > 0) {
				fitmentText.setText(message.getFitment());
			}
		}
		if (message.getAddress() != null) {
			if (message.getAddress().length() > 0) {
				addressText.setText(message.getAddress());
			}
		}
		districtDetailButton = (ImageButton) this
				.findViewById(R.id.sell_house_detail_title_detailbutton);
		// Hidden under the same supportDistrict rule as the estimate button, but stored records
		// keep this one.
		if(Utility.supportDistrict != null && Utility.supportDistrict == false)
			districtDetailButton.setVisibility(View.GONE);
		districtDetailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.showProgressDialog(SellHouseDetailNoMapActivity.this,
						"请稍候", "加载数据中...");
				new Thread() {
					public void run() {
						try {
							// getDisDetailJSON fills Utility.districtdetailMessage_List; a
							// non-null list is taken as success and opens the district page, and a
							// null list shows the error toast.
							getDisDetailJSON();

							if (Utility.districtdetailMessage_List != null)
								disdetailsuccessHandler
										.sendMessage(disdetailsuccessHandler
												.obtainMessage());
							else
								disdetailfailureHandler
										.sendMessage(disdetailfailureHandler
												.obtainMessage());

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		contactPeopleImg = (ImageView) this
				.findViewById(R.id.contact_people_img);
		contactPeopleImg.setImageResource(R.drawable.default_contract_people);
	}

	/**
	 * Binds the four fixed similar-listing slots and their "more" button, then hides the section
	 * and every slot until successHandler reveals those it fills.
	 */
	private void setLikeHousesLayout() {
		likeHousesLayout = (LinearLayout) this
				.findViewById(R.id.sell_house_detail_photos_layout);
		moreButton = (Button) this.findViewById(R.id.sell_house_detail_like_more);
		likeItem1 = (LinearLayout) this
				.findViewById(R.id.sell_house_detail_like_item_1);
		likeItem2 = (LinearLayout) this
				.findViewById(R.id.sell_house_detail_like_item_2);
		likeItem3 = (LinearLayout) this
				.findViewById(R.id.sell_house_detail_like_item_3);
		likeItem4 = (LinearLayout) this
				.findViewById(R.id.sell_house_detail_like_item_4);
		photoImage1 = (ImageView) this
				.findViewById(R.id.sell_house_detail_photoImage1);
		photoImage2 = (ImageView) this
				.findViewById(R.id.sell_house_detail_photoImage2);
		photoImage3 = (ImageView) this
				.findViewById(R.id.sell_house_detail_photoImage3);
		photoImage4 = (ImageView) this
				.findViewById(R.id.sell_house_detail_photoImage4);
		progressBar1 = (ProgressBar) this
				.findViewById(R.id.sell_house_detail_like_progressBar_1);
		progressBar2 = (ProgressBar) this
				.findViewById(R.id.sell_house_detail_like_progressBar_2);
		progressBar3 = (ProgressBar) this
				.findViewById(R.id.sell_house_detail_like_progressBar_3);
		progressBar4 = (ProgressBar) this
				.findViewById(R.id.sell_house_detail_like_progressBar_4);

		likeNameTV1 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_name_1);
		likeNameTV2 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_name_2);
		likeNameTV3 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_name_3);
		likeNameTV4 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_name_4);

		likeRoomTV1 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_room_1);
		likeRoomTV2 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_room_2);
		likeRoomTV3 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_room_3);
		likeRoomTV4 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_room_4);

		likePriceTV1 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_price_1);
		likePriceTV2 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_price_2);
		likePriceTV3 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_price_3);
		likePriceTV4 = (TextView) this
				.findViewById(R.id.sell_house_detail_like_price_4);

		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes any more-list page that is already open, so only one stays on the
				// stack, before publishing the current similar list to it.
				if (Utility.currentMoreListActivity != null)
					Utility.currentMoreListActivity.finish();
				Utility.sellListLikeMessage_List = likeListMessage;
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("KEY_TITLE_NAME", "相似房源");
				// House type 1 and the more-list flag tell SellListLikeActivity how to treat the
				// published list, titled with the similar-listings label.
				data.putInt("KEY_HOUSE_TYPE", 1);
				data.putBoolean("KEY_IF_MORE_LIST", true);
				intent.putExtras(data);
				intent.setClass(SellHouseDetailNoMapActivity.this,
						SellListLikeActivity.class);
				startActivity(intent);
			}
		});
		// Slot n opens list position n-1, matching the order successHandler fills the slots.
		likeItem1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getLikeHouse(0);
			}
		});
		likeItem2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getLikeHouse(1);
			}
		});
		likeItem3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getLikeHouse(2);
			}
		});
		likeItem4.setOnClickListener(new OnClickListener() {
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
	 * Publishes the similar list as Utility.sellListLikeMessage_List and opens a new instance of
	 * this activity with type "listlike", so its onCreate finds the listing at index in that list.
	 */
	private void getLikeHouse(int index) {
		Utility.sellListLikeMessage_List = likeListMessage;
		Intent intent = new Intent();
		intent.putExtra("type", "listlike");
		intent.putExtra("index", index);
		intent.setClass(SellHouseDetailNoMapActivity.this,
				SellHouseDetailNoMapActivity.class);
		startActivity(intent);
	}

	/**
	 * loadDrawable returns a cached drawable at once or null, then calls imageLoaded later; both
	 * paths show the image, hide the progress view and show the slot.
	 */
	private void loadImage(String url, final View progressBarLayout,
			final LinearLayout photoLayout, final ImageView imageView) {
		if (url != null && url.length() > 0) {
			Drawable cacheImage = imageLoader.loadDrawable(url,
					new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable) {
							imageView.setImageDrawable(imageDrawable);
							progressBarLayout.setVisibility(View.GONE);
							photoLayout.setVisibility(View.VISIBLE);
						}
					});
			// Handles a cache hit, where the callback is not needed to update the view.
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
				progressBarLayout.setVisibility(View.GONE);
				photoLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// With no URL only the progress view is hidden; the slot's own visibility is left as
			// the caller set it.
			imageView.setImageResource(R.drawable.default_head_img);
			progressBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the listing's district by region and district name and stores the parsed list in
	 * Utility.districtdetailMessage_List; the list is cleared first, so on any exception it stays
	 * null.
	 */
	private void getDisDetailJSON() {
		String URL = "http://open.housing.example/district/show?"
				+ Utility.URL_TOKEN + URL_CITY + "&region=" + message.getRegion()
				+ "&name=" + message.getDistrictName();
		Utility.districtdetailMessage_List = null;
		try {
			String jsonStr = Utility.getJSONData(
					SellHouseDetailNoMapActivity.this, URL);
			DistrictDetailJSON detail_json = new DistrictDetailJSON(jsonStr);
			Utility.districtdetailMessage_List = detail_json.getList();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for listings in the same city whose price and area fall within 10% of this one, then
	 * hands the parsed list to successHandler.
	 */
	private void getLikeHouses() {
		new Thread() {
			public void run() {
				try {
					// Bounds are truncated to int: price "1000000" gives 900000 to 1100000, and
					// area "90" gives 81 to 99.
					String path = "http://open.housing.example/sellHouse/list?"
							+ Utility.URL_TOKEN
							+ "&city="
							+ message.getCity()
							+ "&totalPriceStart="
							+ (int) (Float.parseFloat(message.getTotalPrice()) * 0.9)
							+ "&totalPriceEnd="
							+ (int) (Float.parseFloat(message.getTotalPrice()) * 1.1)
							+ "&areaStart="
							+ (int) (Float.parseFloat(message.getArea()) * 0.9)
							+ "&areaEnd="
							+ (int) (Float.parseFloat(message.getArea()) * 1.1);
					// The same query is published for other screens through
					// LikeHouseListActivity_URL.
					Utility.LikeHouseListActivity_URL = path;
					String jsonStr = Utility.getJSONData(
							SellHouseDetailNoMapActivity.this, path);
					// The current id is passed along with the JSON text to LikeHousesJSON.
					LikeHousesJSON json = new LikeHousesJSON(jsonStr,
							message.getId());
					likeListMessage = json.getList();
					// A null list sends nothing, so the similar section stays hidden.
					if (likeListMessage != null)
						successHandler.sendMessage(successHandler
								.obtainMessage());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Fills slots in list order and stops after the fourth; with two results only slots 1 and 2
	 * appear, and with none the whole section stays hidden.
	 */
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (likeListMessage.size() > 0) {
				likeHousesLayout.setVisibility(View.VISIBLE);
				SellListMessage slm;
				for (int i = 0; i < likeListMessage.size(); i++) {
					slm = likeListMessage.get(i);
					if (i == 0) {
						likeNameTV1.setText(slm.getName());
						likeRoomTV1.setText((slm.getRoom() != null ? slm
								.getRoom() + "室" : "")
								+ (slm.getHall() != null ? slm.getHall() + "厅"
										: "")
								+ (slm.getToilet() != null ? slm.getToilet()
										+ "卫" : ""));
						// Same ten-thousand division as the main price: "980000" shows "98万".
						likePriceTV1.setText(Integer.parseInt(slm
								.getTotalPrice())
								/ 10000 + "万");
						likeItem1.setVisibility(View.VISIBLE);
						// Passes the slot's ProgressBar as the progress view and the slot itself
						// as the layout to reveal.
						loadImage(slm.getPic(), progressBar1, likeItem1,
								photoImage1);
					} else if (i == 1) {
						likeNameTV2.setText(slm.getName());
						likeRoomTV2.setText((slm.getRoom() != null ? slm
								.getRoom() + "室" : "")
								+ (slm.getHall() != null ? slm.getHall() + "厅"
										: "")
								+ (slm.getToilet() != null ? slm.getToilet()
										+ "卫" : ""));
						likePriceTV2.setText(Integer.parseInt(slm
								.getTotalPrice())
								/ 10000 + "万");
						likeItem2.setVisibility(View.VISIBLE);
						loadImage(slm.getPic(), progressBar2, likeItem2,
								photoImage2);
					} else if (i == 2) {
						likeNameTV3.setText(slm.getName());
						likeRoomTV3.setText((slm.getRoom() != null ? slm
								.getRoom() + "室" : "")
								+ (slm.getHall() != null ? slm.getHall() + "厅"
										: "")
								+ (slm.getToilet() != null ? slm.getToilet()
										+ "卫" : ""));
						likePriceTV3.setText(Integer.parseInt(slm
								.getTotalPrice())
								/ 10000 + "万");
						likeItem3.setVisibility(View.VISIBLE);
						loadImage(slm.getPic(), progressBar3, likeItem3,
								photoImage3);
					} else if (i == 3) {
						likeNameTV4.setText(slm.getName());
						likeRoomTV4.setText((slm.getRoom() != null ? slm
								.getRoom() + "室" : "")
								+ (slm.getHall() != null ? slm.getHall() + "厅"
										: "")
								+ (slm.getToilet() != null ? slm.getToilet()
										+ "卫" : ""));
						likePriceTV4.setText(Integer.parseInt(slm
								.getTotalPrice())
								/ 10000 + "万");
						likeItem4.setVisibility(View.VISIBLE);
						loadImage(slm.getPic(), progressBar4, likeItem4,
								photoImage4);
						break;
					}
				}
			}
		}
	};

	/**
	 * Closes the progress dialog from the district click, then opens the district page, which
	 * reads Utility.districtdetailMessage_List.
	 */
	private Handler disdetailsuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent = new Intent();
			intent.setClass(SellHouseDetailNoMapActivity.this,
					DistrictDetailNoMapActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Runs when the estimate reply carries errorMessage or no price, or the request fails; it
	 * closes the dialog and shows an alert with a single return button.
	 */
	private Handler estimatefailureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(SellHouseDetailNoMapActivity.this,
					"请求数据不合法", "返回");
		}
	};
	/**
	 * Publishes this listing as Utility.currentEstimateMessage, then opens the map or no-map
	 * estimate screen according to Data.supportMap.
	 */
	private Handler estimateSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.currentEstimateMessage = message;
			Intent intent = new Intent();
			if (Data.supportMap)
				intent.setClass(SellHouseDetailNoMapActivity.this,
						SellEstimateActivity.class);
			else
				intent.setClass(SellHouseDetailNoMapActivity.this,
						SellEstimateNoMapActivity.class);
			// Reuses the Bundle with KEY_ESTIMATE_PRICE and adds estimate type 1 before forwarding
			// it as extras.
			Bundle data = msg.getData();
			data.putInt("KEY_ESTIMATE_TYPE", 1);
			intent.putExtras(data);
			startActivity(intent);
		}
	};
	/**
	 * Runs when the district list is null; it closes the dialog and shows a short toast.
	 */
	private Handler disdetailfailureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast toast = Toast.makeText(SellHouseDetailNoMapActivity.this, "服务器内部错误",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	};

	/**
	 * Closes the shared progress dialog opened by the favourite menu item and confirms success
	 * with a toast.
	 */
	public Handler setFavoriteSuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(SellHouseDetailNoMapActivity.this,
					"添加收藏成功！", Toast.LENGTH_SHORT);
			t.show();
		}
	};
	/**
	 * Counterpart for a failed favourite save; it closes the same dialog and shows a failure
	 * toast.
	 */
	public Handler setFavoriteFailureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast
					.makeText(SellHouseDetailNoMapActivity.this, "添加收藏失败！", Toast.LENGTH_SHORT);
			t.show();
		}
	};

	/**
	 * Four icon-only items whose ids 0 to 3 match the switch in onOptionsItemSelected; clear stops
	 * duplicates when the menu is rebuilt.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Utility.addPhoneMessage(this, message.getMobile(), message.getId());
			// ACTION_CALL places the call directly, which Android allows only with the CALL_PHONE
			// permission, unlike the page's dial button.
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + Utility.getRealNum(message.getMobile())));
			startActivity(phoneIntent);
			break;
		case 1:
			Utility.showProgressDialog(this, "请稍候", "添加收藏中..."); // 显示进度框
			// The favourite save runs off the main thread while the progress dialog stays up.
			new Thread() {
				@Override
				public void run() {
					Utility.addFavoriteMessage(SellHouseDetailNoMapActivity.this,message, 
							1);
				}
			}.start();
			break;
		case 2:
			// Each map becomes one dialog row through the SimpleAdapter keys "icon" and "title";
			// row order sets the which value handled below.
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", R.drawable.share_sina);
			map.put("title", "新浪微博");
			listItem.add(map);

			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("icon", R.drawable.share_qq);
			map1.put("title", "腾讯微博");
			listItem.add(map1);

			new AlertDialog.Builder(this)
					.setTitle("分享")
					.setAdapter(
							new SimpleAdapter(this, listItem,
									R.layout.share_dialog_item, new String[] {
											"icon", "title" }, new int[] {
											R.id.share_dialog_item_icon,
											R.id.share_dialog_item_title }),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String link = "";
									switch (which) {
									case 0:
										// The encoded title reads city, region, district, rooms,
										// area and price in units of ten thousand, and the page
										// URL is built from CURRENT_CITY_SPELL and the listing id.
										link = "http://v.t.sina.com.cn/share/share.php?appkey=YOUR_SINA_APP_KEY&title="
												+ URLEncoder.encode("#"
														+ message.getCity()
														+ "二手房##"
														+ message.getRegion()
														+ "二手房#"
														+ message
																.getDistrictName()
														+ "，"
														+ (message.getRoom() != null ? message
																.getRoom() + "室"
																: "")
														+ (message.getHall() != null ? message
																.getHall() + "厅"
																: "")
														+ (message.getToilet() != null ? message
																.getToilet()
																+ "卫，" : "，")
														+ message.getArea()
														+ "平米，售价"
														+ Integer
																.parseInt(message
																		.getTotalPrice())
														/ 10000 + "万")
												+ "&url=http://"
												+ Utility.CURRENT_CITY_SPELL
												+ ".housing.example/ershoufang-xinxi-"
												+ message.getId();
										break;
									case 1:
										// Same title and page URL as the first option, sent to the
										// second share service.
										link = "http://v.t.qq.com/share/share.php?title="
												+ URLEncoder.encode("#"
														+ message.getCity()
														+ "二手房##"
														+ message.getRegion()
														+ "二手房#"
														+ message
																.getDistrictName()
														+ "，"
														+ (message.getRoom() != null ? message
																.getRoom() + "室"
																: "")
														+ (message.getHall() != null ? message
																.getHall() + "厅"
																: "")
														+ (message.getToilet() != null ? message
																.getToilet()
																+ "卫，" : "，")
														+ message.getArea()
														+ "平米，售价"
														+ Integer
																.parseInt(message
																		.getTotalPrice())
														/ 10000 + "万")
												+ "&url=http://"
												+ Utility.CURRENT_CITY_SPELL
												+ ".housing.example/ershoufang-xinxi-"
												+ message.getId();
										break;
									default:
										break;
									}
									// Opens the built link in whatever app handles ACTION_VIEW for
									// it.
									Uri uri = Uri.parse(link);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}).show();
			break;
		case 3:
			// The report fields are set only when id, region and name are all present; otherwise
			// the previous static values stay in place for ReportActivity.
			if (message.getId() != null && message.getRegion() != null
					&& message.getName() != null) {
				Utility.URL_CATGORY = "sell";
				Utility.URL_REATE_ID = message.getId();
				Utility.URL_REGION = message.getRegion();
				// The district field takes the listing's name, not getDistrictName.
				Utility.URL_DITRICTNAME = message.getName();
			}
			intent = new Intent();
			intent.setClass(SellHouseDetailNoMapActivity.this,
					ReportActivity.class);
			startActivity(intent);

			break;
		}
		// Returns true for every item, so the selection is never passed on.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent can track time spent on this page.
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
		// Only the thumbnail loader is switched off; the main photo's loader from setImageSwicher
		// is a separate instance.
		if (imageLoader != null) {
			imageLoader.setIfActive(false);
		}
	}

	/**
	 * Called from onCreate on the main thread, so the page waits for this request; only an
	 * IOException falls back to the given summary.
	 */
	private SellListMessage getSellHouseDetail(SellListMessage mess) {
		SellListMessage result = mess;
		try {
			String url = "http://open.housing.example/sellHouse/show?"
					+ Utility.URL_TOKEN + "&id=" + mess.getId();
			String jsonStr = Utility.getJSONData(this, url);
			SellHouseDetailJSON selldetail_json = new SellHouseDetailJSON(
					jsonStr);
			result = selldetail_json.getMsg();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
