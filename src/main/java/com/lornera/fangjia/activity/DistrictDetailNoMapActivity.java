/*
 * Shows the detail page of one residential district, taken from the first entry of the shared
 * Utility.districtdetailMessage_List, with a header photo, price and company text, a trend chart,
 * and up to four nearby districts. onCreate fills the views on the main thread, including the
 * blocking trend-chart request inside setMessageText, and then starts a background thread that
 * fetches nearby districts and posts to successHandler. Taps on the sell, rent and nearby items
 * each start a worker thread. That thread stores its fetched data in static Utility fields and
 * sends an empty Message to a Handler. The Handler then runs on the main thread, closes the
 * progress dialog, launches the next page and usually finishes this one.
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
import com.lornera.fangjia.common.ImageLoader;
import com.lornera.fangjia.common.ImageLoader.ImageCallback;
import com.lornera.fangjia.common.Utility;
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

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class DistrictDetailNoMapActivity extends NotitleActivity {

	private ImageButton backButton, homeButton; // 返回
	private ImageLoader imageLoader;
	private ProgressBar progressBar, nearPB1, nearPB2, nearPB3, nearPB4;
	private LinearLayout nearLayout, nearItem1, nearItem2, nearItem3, nearItem4;
	private ImageView headImageView, nearImg1, nearImg2, nearImg3, nearImg4,
			nearLine2, nearLine3, nearLine4;
	private Button headBtn, moreBtn;
	/**
	 * The district being shown, read once in onCreate. Every handler, listener and request builder
	 * reads it, so it must be set before any of them run.
	 */
	private DistrictDetailMessage message;

	private Button sellButton, rentButton;
	/**
	 * Written and then read by the sell worker thread. If the request throws, it keeps its
	 * previous value, which is null on the first tap.
	 */
	private SellHouseListJSON disdetail_json;
	private RentListJSON rentdisdetail_json;

	/**
	 * Holds the sell or rent worker started most recently. The field is only assigned and started;
	 * the stale-result check relies on CURRENT_THREAD_ID.
	 */
	private Thread dialogThread;
	// 只处理最后一次启动的加载线程的结果
	private long CURRENT_THREAD_ID = -1;

	/**
	 * Taken from the "index" extra, defaulting to 0, and passed on unchanged to the sell and rent
	 * list pages.
	 */
	private int messageIndex;
	private TextView addressText,imgCountTV;
	private DistrictDetailJSON nearDistrictJSON;
	/**
	 * Assigned on the nearby-districts worker thread and read on the main thread. It stays null
	 * until that request succeeds.
	 */
	private ArrayList<DistrictMapMessage> nearListMessage;

	private TextView descriptionText;
	private TextView nameText, defaultAvgPriceText, weekMarkupLabelText,
			defaultWeekMarkup, developerText, estateCompanyText,
			buildAreaText, allAreaText;
	private TextView nearTitle1, nearTitle2, nearTitle3, nearTitle4;

	/**
	 * Position 0–3 of the tapped nearby slot. It is written on the main thread in getNearDistrict
	 * before the worker reads it in getJSONList.
	 */
	private int index;

	// 获取周边小区数据
	private Handler getNearDistrictSuccessHandler = new Handler() {
		// Opens a fresh instance of this same class, which reads the newly stored
		// Utility.districtdetailMessage_List in its onCreate. finish() drops the current page, so
		// back does not return to the previous district.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent = new Intent(DistrictDetailNoMapActivity.this,
					DistrictDetailNoMapActivity.class);
			startActivity(intent);
			finish();
		}
	};

	// 在售列表数据
	private Handler sellHouseList_successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Utility.closeProgressDialog();

			// An earlier sell or rent list opened from a detail page is finished before the new
			// one opens.
			if (Utility.currentSellOrRentActivityFromDetail != null) {
				Utility.currentSellOrRentActivityFromDetail.finish();
			}

			// The list page gets only display fields as extras. The listings themselves are in
			// Utility.sellHouseListMessage_List, which the worker stored before sending this
			// message.
			Intent intent = new Intent(DistrictDetailNoMapActivity.this,
					SellHouseListActivity.class);
			intent.putExtra("index", messageIndex);
			intent.putExtra("KEY_IF_SELL_OR_RENT_LIST_FROM_DETAIL", true);

			intent.putExtra("name", message.getName());
			intent.putExtra("address", message.getAddress());
			intent.putExtra("region", message.getRegion());
			intent.putExtra("defaultAvgPriceText",
					message.getDefaultAvgPrice());

			startActivity(intent);

			finish();
		}
	};

	/**
	 * Mirrors the sell handler for RentHouseListActivity. The rent listings are in
	 * Utility.rentHouseListMessage_List.
	 */
	private Handler rentHouseList_successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Utility.closeProgressDialog();

			if (Utility.currentSellOrRentActivityFromDetail != null) {
				Utility.currentSellOrRentActivityFromDetail.finish();
			}

			Intent intent = new Intent(DistrictDetailNoMapActivity.this,
					RentHouseListActivity.class);

			intent.putExtra("index", messageIndex);

			intent.putExtra("name", message.getName());
			intent.putExtra("address", message.getAddress());
			intent.putExtra("region", message.getRegion());
			intent.putExtra("defaultAvgPriceText",
					message.getDefaultAvgPrice());

			intent.putExtra("KEY_IF_SELL_OR_RENT_LIST_FROM_DETAIL", true);

			startActivity(intent);

			finish();
		}
	};

	private Handler successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An empty list keeps the whole nearby section hidden.
			if (nearListMessage.size() > 0) {
				nearLayout.setVisibility(View.VISIBLE);

				for (int i = 0; i < nearListMessage.size(); i++) {
					DistrictMapMessage dmm = nearListMessage.get(i);
					if (i == 0) {
						nearTitle1.setText(dmm.getName());
						nearItem1.setVisibility(View.VISIBLE);
						loadImage(dmm.getPic(), nearPB1, nearImg1);
					} else if (i == 1) {
						nearTitle2.setText(dmm.getName());
						nearItem2.setVisibility(View.VISIBLE);
						nearLine2.setVisibility(View.VISIBLE);
						loadImage(dmm.getPic(), nearPB2, nearImg2);
					} else if (i == 2) {
						nearTitle3.setText(dmm.getName());
						nearItem3.setVisibility(View.VISIBLE);
						nearLine3.setVisibility(View.VISIBLE);
						loadImage(dmm.getPic(), nearPB3, nearImg3);
					} else if (i == 3) {
						nearTitle4.setText(dmm.getName());
						nearItem4.setVisibility(View.VISIBLE);
						nearLine4.setVisibility(View.VISIBLE);
						loadImage(dmm.getPic(), nearPB4, nearImg4);
						break;
					} else {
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
			Utility.showAlertDialog(DistrictDetailNoMapActivity.this, "连接失败", "返回");
		}
	};

	/**
	 * Closes the progress dialog opened by the favorite menu action and confirms with a short
	 * toast.
	 */
	public Handler setFavoriteSuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(DistrictDetailNoMapActivity.this,
					"添加收藏成功！", Toast.LENGTH_SHORT);
			t.show();
		}
	};

	/**
	 * Counterpart of the success handler: it closes the same dialog and shows the failure toast.
	 */
	public Handler setFavoriteFailureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(DistrictDetailNoMapActivity.this,
					"添加收藏失败！", Toast.LENGTH_SHORT);
			t.show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.districtdetailnomap);

		Utility.trackPageView("/DistrictDetail");

		// Without a shared detail list, only the layout is shown. No views are bound, no listeners
		// are attached and imageLoader stays null.
		if (Utility.districtdetailMessage_List != null) {
			// Only element 0 is used; other entries in the list never reach this page.
			message = Utility.districtdetailMessage_List.get(0);
			messageIndex = getIntent().getIntExtra("index", 0);

			// 初始化页面
			setTitleView();
			// The order matters here. setButton creates imageLoader, which the chart load in
			// setMessageText and the later successHandler need. setNearLayout must bind the nearby
			// views before getNearDistricts can post to successHandler, which writes to them.
			setButton();
			setMessageText();
			setNearLayout();

			getNearDistricts();
		}
	}

	private void setTitleView() {
		backButton = (ImageButton) findViewById(R.id.districtdetail_title_backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		homeButton = (ImageButton) findViewById(R.id.districtdetail_title_homeButton);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
				// activities above it, this page included, are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(DistrictDetailNoMapActivity.this,
						HomeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置按钮事件
	 */
	private void setButton() {
		// One loader per page; onDestroy deactivates it.
		imageLoader = new ImageLoader();

		progressBar = (ProgressBar) findViewById(R.id.districtdetail_head_progressBar);
		headImageView = (ImageView) findViewById(R.id.districtdetail_head_img);
		headBtn = (Button) findViewById(R.id.districtdetail_head_btn);
		imgCountTV = (TextView) findViewById(R.id.districtdetail_img_count);
		// With a picture URL, the progress bar shows and the photo button stays hidden until the
		// four-argument loadImage reveals it. Without one, the default image is shown and the
		// button is INVISIBLE: it keeps its space but takes no clicks.
		if (message.getPic() != null && message.getPic().length() > 0) {
			progressBar.setVisibility(View.VISIBLE);
			headBtn.setVisibility(View.GONE);
			loadImage(message.getPic(), progressBar, headImageView, headBtn);
		} else {
			headImageView.setImageResource(R.drawable.default_head_img);

			progressBar.setVisibility(View.GONE);
			headImageView.setVisibility(View.VISIBLE);
			headBtn.setVisibility(View.INVISIBLE);
		}
		// The count label shows the array length even when it is 0. The browse listener is
		// attached only for a non-empty array, so with no pictures the visible header button does
		// nothing.
		if (message.getPics() != null) {
			imgCountTV.setText(message.getPics().length + "");
			if (message.getPics().length > 0) {
				final String[] arrPhotos = message.getPics();
				headBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();

						intent.putExtra("photos", arrPhotos);
						intent.putExtra("KEY_TITLE_NAME", message.getName());
						intent.setClass(DistrictDetailNoMapActivity.this,
								PhotosBrowseActivity.class);
						startActivity(intent);
					}
				});
			}
		}

		// "在售"/"在租"按钮
		sellButton = (Button) findViewById(R.id.districtdetail_sellButton);
		rentButton = (Button) findViewById(R.id.districtdetail_rentButton);

		// Counts arrive as strings, and a null one counts as 0. A non-numeric string makes
		// Integer.parseInt throw NumberFormatException out of onCreate.
		int sellCount = 0, rentCount = 0;
		if (message.getSellCount() != null) {
			sellCount = Integer.parseInt(message.getSellCount());
		}
		if (message.getRentCount() != null) {
			rentCount = Integer.parseInt(message.getRentCount());
		}

		sellButton.setText("在售");
		rentButton.setText("在租");

		// A zero count leaves the button with no listener and swaps in the disabled background, so
		// it cannot start a request.
		if (sellCount != 0) {
			sellButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.showProgressDialog(DistrictDetailNoMapActivity.this,
							"请稍候", "加载数据中...");

					// The blocking request runs off the main thread. Views are touched only in
					// sellHouseList_successHandler, which this thread reaches by sending a
					// Message.
					dialogThread = new Thread() {
						@Override
						public void run() {
							try {
								long threadId = this.getId();
								CURRENT_THREAD_ID = threadId;

								getsellHouseListJSON();
								// A superseded tap's result is dropped here, before the shared
								// static list is overwritten. If getList throws because
								// disdetail_json is null, the catch-all below sends the failure
								// message.
								if (threadId == CURRENT_THREAD_ID) {
									Utility.sellHouseListMessage_List = disdetail_json
											.getList();

									if (Utility.sellHouseListMessage_List != null) {
										sellHouseList_successHandler
												.sendMessage(sellHouseList_successHandler
														.obtainMessage());
									} else {
										failureHandler
												.sendMessage(failureHandler
														.obtainMessage());
									}
								}
							} catch (Exception e) {
								failureHandler.sendMessage(failureHandler.obtainMessage());
							}
						}
					};

					dialogThread.start();
				}
			});
		} else {
			sellButton
					.setBackgroundResource(R.drawable.districtdetail_sellbutton_unable);
		}

		if (rentCount != 0) {
			rentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.showProgressDialog(DistrictDetailNoMapActivity.this,
							"请稍候", "加载数据中...");

					// Same pattern as the sell worker, using rentdisdetail_json and the rent
					// handlers.
					dialogThread = new Thread() {
						@Override
						public void run() {
							try {

								long threadId = this.getId();
								CURRENT_THREAD_ID = threadId;

								getrentHouseListJSON();

								if (threadId == CURRENT_THREAD_ID) {
									Utility.rentHouseListMessage_List = rentdisdetail_json
											.getList();

									if (Utility.rentHouseListMessage_List != null) {
										rentHouseList_successHandler
												.sendMessage(rentHouseList_successHandler
														.obtainMessage());
									} else {
										failureHandler
												.sendMessage(failureHandler
														.obtainMessage());
									}
								}
							} catch (Exception e) {
								failureHandler.sendMessage(failureHandler.obtainMessage());
							}
						}
					};

					dialogThread.start();

				}
			});
		} else {
			rentButton
					.setBackgroundResource(R.drawable.districtdetail_sellbutton_unable);
		}

		// 周边小区更多列表按钮
		moreBtn = (Button) findViewById(R.id.districtdetail_more_btn);
		// Hands the current nearby list to DistrictListActivity through
		// Utility.districtNearListMessage_List; that list is null if the nearby request has not
		// succeeded. Any earlier more-list page is finished first, and this page finishes after
		// launching.
		moreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utility.currentMoreListActivity != null)
					Utility.currentMoreListActivity.finish();

				Utility.districtNearListMessage_List = nearListMessage;
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("KEY_TITLE_NAME", "周边小区");
				data.putInt("KEY_DISTRICT_TYPE", 1);
				data.putBoolean("KEY_IF_MORE_LIST", true);
				intent.putExtras(data);
				intent.setClass(DistrictDetailNoMapActivity.this,
						DistrictListActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 设置小区概述信息
	 */
	private void setMessageText() {
		// 走势图
		getNavigationPhoto();

		// getNavigationPhoto has already run above, and its image goes into views it looks up
		// itself, so its order relative to these lookups does not matter.
		nameText = (TextView) findViewById(R.id.districtdetail_districtname);
		defaultAvgPriceText = (TextView) findViewById(R.id.districtdetail_unitprice);
		weekMarkupLabelText = (TextView) findViewById(R.id.districtdetail_comparepriceLabel);
		defaultWeekMarkup = (TextView) findViewById(R.id.districtdetail_compareprice);

		developerText = (TextView) findViewById(R.id.districtdetail_developer_name);
		estateCompanyText = (TextView) findViewById(R.id.districtdetail_estateCompany_name);

		buildAreaText = (TextView) findViewById(R.id.districtdetail_buildArea_txt);
		allAreaText = (TextView) findViewById(R.id.districtdetail_allArea_txt);

		// 描述文字
		descriptionText = (TextView) findViewById(R.id.disdetail_detail_description);

		// Each field is set only when non-null, so a missing value leaves the layout's default
		// text. The description also skips empty strings.
		if (message != null) {
			if (message.getDescription() != null
					&& !"".equals(message.getDescription())) {
				descriptionText.setText(message.getDescription());
			}

			if (message.getName() != null) {
				nameText.setText(message.getName());
			}

			if (message.getDefaultAvgPrice() != null) {
				defaultAvgPriceText.setText(message.getDefaultAvgPrice());
			}

			if (message.getDefaultWeekMarkup() != null) {
				setWeekMarkupText(message.getDefaultWeekMarkup());
			}

			if (message.getDeveloper() != null) {
				developerText.setText(message.getDeveloper());
			}

			if (message.getEstateCompany() != null) {
				estateCompanyText.setText(message.getEstateCompany());
			}

			if (message.getBuildArea() != null) {
				buildAreaText.setText(message.getBuildArea());
			}

			if (message.getAllArea() != null) {
				allAreaText.setText(message.getAllArea());
			}
		}
		// The address is set outside the null check, so a null address is passed to setText as is.
		addressText = (TextView) findViewById(R.id.disdetail_title_address);
		addressText.setText(message.getAddress());
	}

	private void setNearLayout() {
		nearLayout = (LinearLayout) findViewById(R.id.districtdetail_near_layout);

		nearItem1 = (LinearLayout) findViewById(R.id.districtdetail_near_item_1);
		nearItem2 = (LinearLayout) findViewById(R.id.districtdetail_near_item_2);
		nearItem3 = (LinearLayout) findViewById(R.id.districtdetail_near_item_3);
		nearItem4 = (LinearLayout) findViewById(R.id.districtdetail_near_item_4);

		nearImg1 = (ImageView) findViewById(R.id.districtdetail_near_img_1);
		nearImg2 = (ImageView) findViewById(R.id.districtdetail_near_img_2);
		nearImg3 = (ImageView) findViewById(R.id.districtdetail_near_img_3);
		nearImg4 = (ImageView) findViewById(R.id.districtdetail_near_img_4);

		nearPB1 = (ProgressBar) findViewById(R.id.districtdetail_near_progressBar_1);
		nearPB2 = (ProgressBar) findViewById(R.id.districtdetail_near_progressBar_2);
		nearPB3 = (ProgressBar) findViewById(R.id.districtdetail_near_progressBar_3);
		nearPB4 = (ProgressBar) findViewById(R.id.districtdetail_near_progressBar_4);

		nearTitle1 = (TextView) findViewById(R.id.districtdetail_near_title_1);
		nearTitle2 = (TextView) findViewById(R.id.districtdetail_near_title_2);
		nearTitle3 = (TextView) findViewById(R.id.districtdetail_near_title_3);
		nearTitle4 = (TextView) findViewById(R.id.districtdetail_near_title_4);

		nearLine2 = (ImageView) findViewById(R.id.districtdetail_near_line_2);
		nearLine3 = (ImageView) findViewById(R.id.districtdetail_near_line_3);
		nearLine4 = (ImageView) findViewById(R.id.districtdetail_near_line_4);

		// Everything starts hidden; successHandler reveals only as many slots as there are
		// results.
		nearLayout.setVisibility(View.GONE);
		nearItem1.setVisibility(View.GONE);
		nearItem2.setVisibility(View.GONE);
		nearItem3.setVisibility(View.GONE);
		nearItem4.setVisibility(View.GONE);

		nearLine2.setVisibility(View.GONE);
		nearLine3.setVisibility(View.GONE);
		nearLine4.setVisibility(View.GONE);

		// Each slot passes its fixed position, which matches the order in which successHandler
		// filled the slots from nearListMessage.
		nearItem1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getNearDistrict(0);
			}
		});
		nearItem2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getNearDistrict(1);
			}
		});
		nearItem3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getNearDistrict(2);
			}
		});
		nearItem4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getNearDistrict(3);
			}
		});
	}

	/**
	 * Runs on the sell worker thread. The URL is also saved in Utility.SellHouseListActivity_URL.
	 * On an HTTP or I/O failure the stack trace is printed and disdetail_json keeps its previous
	 * value.
	 */
	private void getsellHouseListJSON() {
		String URL = "http://open.estate.example/sellHouse/list?"
				+ Utility.URL_TOKEN + Utility.URL_CITY + "&region="
				+ message.getRegion() + "&districtName=" + message.getName();

		Utility.SellHouseListActivity_URL = URL;

		try {
			String jsonStr = Utility.getJSONData(
					DistrictDetailNoMapActivity.this, URL);
			disdetail_json = new SellHouseListJSON(jsonStr);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getrentHouseListJSON() {
		// The map list is fetched only while Utility.rentMapMessage_List is empty. A failed fetch
		// leaves it null, so the next rent tap tries again.
		if (Utility.rentMapMessage_List == null) {
			String rentMap_URL = "http://open.estate.example/rentHouse/list?"
					+ Utility.URL_TOKEN + Utility.URL_CITY + "&districtName="
					+ message.getName();

			// This district-only URL is saved to Utility.SellHouseListActivity_URL only when the map
			// list was not cached; the region-filtered URL below replaces it.
			Utility.SellHouseListActivity_URL = rentMap_URL;

			// Stays null if either the request or the parse throws; the catch here covers every
			// exception type.
			RentMapJSON rentmap_json = null;
			try {
				String mapJson = Utility.getJSONData(
						DistrictDetailNoMapActivity.this, rentMap_URL);
				rentmap_json = new RentMapJSON(mapJson);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (rentmap_json != null) {
				Utility.rentMapMessage_List = rentmap_json.getList();
			}
		}

		// The second request adds the region filter, and its parsed result is what the rent worker
		// reads.
		String URL = "http://open.estate.example/rentHouse/list?"
				+ Utility.URL_TOKEN + Utility.URL_CITY + "&region="
				+ message.getRegion() + "&districtName=" + message.getName();
		Utility.SellHouseListActivity_URL = URL;

		try {
			String jsonStr = Utility.getJSONData(
					DistrictDetailNoMapActivity.this, URL);
			rentdisdetail_json = new RentListJSON(jsonStr);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the detail request from the nearby entry at index, so index must be set first. The
	 * result goes to nearDistrictJSON, which is left unchanged on failure.
	 */
	private void getJSONList() {
		String URL = "http://open.estate.example/district/show?"
				+ Utility.URL_TOKEN + Utility.URL_CITY + "&region="
				+ nearListMessage.get(index).getRegion() + "&name="
				+ nearListMessage.get(index).getName();

		try {
			String jsonStr = Utility.getJSONData(
					DistrictDetailNoMapActivity.this, URL);
			nearDistrictJSON = new DistrictDetailJSON(jsonStr);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getNearDistrict(int i) {
		// Written before the thread starts. Thread.start makes this write visible to the new
		// thread.
		index = i;
		Utility.showProgressDialog(this, "请稍候", "加载数据中...");

		new Thread() {
			@Override
			public void run() {
				try {
					getJSONList();

					// The shared detail list is replaced before the null check, so a null result
					// also clears it. Only a non-null list reopens this page; a failure closes the
					// dialog and says so.
					Utility.districtdetailMessage_List = nearDistrictJSON
							.getList();
					if (Utility.districtdetailMessage_List != null) {
						getNearDistrictSuccessHandler
								.sendMessage(getNearDistrictSuccessHandler
										.obtainMessage());
					} else {
						failureHandler.sendMessage(failureHandler.obtainMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					failureHandler.sendMessage(failureHandler.obtainMessage());
				}
			}
		}.start();
	}

	/**
	 * The sign is decided by a minus anywhere in the string. Example: "-1.2" gets the 跌 label in a
	 * fixed RGB color, and "0.8" gets 涨 in red. The value keeps its own sign and gains "%", giving
	 * "-1.2%".
	 */
	private void setWeekMarkupText(String weekMarkup) {
		// 周均涨跌颜色判断
		if (weekMarkup.contains("-")) {
			weekMarkupLabelText.setText("跌： ");
			weekMarkupLabelText.setTextColor(Color.rgb(0x4A, 0xD0, 0x40));
			defaultWeekMarkup.setText(weekMarkup + "%");
			defaultWeekMarkup.setTextColor(Color.rgb(0x4A, 0xD0, 0x40));
		} else {
			weekMarkupLabelText.setText("涨： ");
			weekMarkupLabelText.setTextColor(Color.RED);
			defaultWeekMarkup.setText(weekMarkup + "%");
			defaultWeekMarkup.setTextColor(Color.RED);
		}
	}

	// 添加走势图
	private void getNavigationPhoto() {
		// Called from onCreate, so this request runs on the main thread and the page waits for it.
		String URL = "http://open.estate.example/chart/districtTrend?"
				+ Utility.URL_TOKEN + "&city=" + message.getCity() + "&region="
				+ message.getRegion() + "&name=" + message.getName()
				+ "&height=160&width=280";

		try {
			JSONObject navigationJson = new JSONObject(Utility.getJSONData(
					this, URL));
			if (navigationJson.has("chart")) {
				// The "chart" value is loaded as an image URL. Only the text after the first
				// "&chdl=" is URL-encoded and the prefix is kept. Example: "a?x=1&chdl=b c"
				// becomes "a?x=1&chdl=b+c".
				String photoURL = navigationJson.getString("chart");

				String sepStr = "&chdl=";
				photoURL = photoURL.substring(0,
						photoURL.indexOf(sepStr) + sepStr.length())
						+ URLEncoder.encode(photoURL.substring(photoURL
								.indexOf(sepStr) + sepStr.length()));

				ProgressBar navigationprogressBar = (ProgressBar) findViewById(R.id.districtdetail_navigation_progressBar);
				ImageView navigationImageView = (ImageView) findViewById(R.id.districtdetail_navigation_img);

				loadImage(photoURL, navigationprogressBar, navigationImageView);
			} else {
				// No "chart" key hides the whole chart section. A failed request or bad JSON is
				// only printed and leaves the section as laid out.
				LinearLayout navigation = (LinearLayout) findViewById(R.id.districtdetail_navigation_layout);
				navigation.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles both ways loadDrawable can deliver. A non-null return value is applied at once, and
	 * the callback applies a drawable passed to it later. Either way the progress bar hides and
	 * the image shows. A null or empty URL shows the default image.
	 */
	private void loadImage(final String url, final ProgressBar progressBar,
			final ImageView imageView) {
		if (url != null && url.length() > 0) {
			Drawable cacheImage = imageLoader.loadDrawable(url,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable) {
							imageView.setImageDrawable(imageDrawable);

							progressBar.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					});
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
				progressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		} else {
			imageView.setImageResource(R.drawable.default_head_img);

			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Header variant of loadImage: in every outcome, including an empty URL, it also reveals
	 * clickBtn. That is the only point where setButton's hidden photo button becomes visible.
	 */
	private void loadImage(final String url, final ProgressBar progressBar,
			final ImageView imageView, final Button clickBtn) {
		if (url != null && url.length() > 0) {
			Drawable cacheImage = imageLoader.loadDrawable(url,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable) {
							imageView.setImageDrawable(imageDrawable);

							progressBar.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
							clickBtn.setVisibility(View.VISIBLE);
						}
					});
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
				progressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				clickBtn.setVisibility(View.VISIBLE);
			}
		} else {
			imageView.setImageResource(R.drawable.default_head_img);

			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			clickBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取周边小区数据
	 */
	private void getNearDistricts() {
		// Requests districts within radius 3000 of the current district's latitude and longitude,
		// and keeps the URL in Utility.nearListMessageURL. NearDistrictsJSON also receives the
		// current name. A district without coordinates requests none.
		if (message.getLat() == null || message.getLng() == null)
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					DecimalFormat decimalFormat = new DecimalFormat("");
					String path = "http://open.estate.example/district/list?"
							+ Utility.URL_TOKEN
							+ Utility.URL_CITY
							+ "&lat="
							+ decimalFormat.format(message.getLat())
							+ "&lng="
							+ decimalFormat.format(message.getLng()) + "&radius=3000";

					Utility.nearListMessageURL = path;
					String jsonStr = Utility.getJSONData(
							DistrictDetailNoMapActivity.this, path);
					NearDistrictsJSON json = new NearDistrictsJSON(jsonStr,
							message.getName());
					nearListMessage = json.getList();

					// A null list sends nothing, so the nearby section stays hidden. The Message
					// send also orders the write above before successHandler reads the list on the
					// main thread.
					if (nearListMessage != null) {
						successHandler.sendMessage(successHandler
								.obtainMessage());
					}
				} catch (ClientProtocolException cpe) {
					cpe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}.start();
	}

	// 添加menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items have null titles, so only their icons identify them. Their ids Menu.FIRST, +1 and
		// +2 are what onOptionsItemSelected switches on.
		menu.clear();

		MenuItem favoriteItem = menu.add(Menu.NONE, Menu.FIRST,
				Menu.FIRST + 0, null);
		favoriteItem.setIcon(R.drawable.menu_favorite);
		MenuItem shareItem = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.FIRST
				+ 1, null);
		shareItem.setIcon(R.drawable.menu_share);
		MenuItem reportItem = menu.add(Menu.NONE, Menu.FIRST + 2, Menu.FIRST
				+ 2, null);
		reportItem.setIcon(R.drawable.menu_report);

		return true;
	}

	// menu 点击事件监听
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST: // 收藏小区
			// Utility.addFavoriteMessage runs off the main thread with this district and 0. Each
			// setFavorite handler closes a progress dialog.
			Utility.showProgressDialog(this, "请稍候", "添加收藏中...");
			new Thread() {
				@Override
				public void run() {
					Utility.addFavoriteMessage(DistrictDetailNoMapActivity.this,
							message, 0);
				}
			}.start();
			break;
		case Menu.FIRST + 1: // 分享
		{
			// Two rows in this order. The dialog's index i maps 0 to the first row and 1 to the
			// second.
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", R.drawable.share_sina);
			map.put("title", "新浪微博");
			listItem.add(map);
			map = new HashMap<String, Object>();
			map.put("icon", R.drawable.share_qq);
			map.put("title", "腾讯微博");
			listItem.add(map);

			SimpleAdapter shareAdapter = new SimpleAdapter(this, listItem,
					R.layout.share_dialog_item, new String[] { "icon", "title" },
					new int[] { R.id.share_dialog_item_icon,
							R.id.share_dialog_item_title });

			new AlertDialog.Builder(this)
					.setTitle("分享")
					.setAdapter(shareAdapter,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									String link = "";
									// Unlike setWeekMarkupText, only a leading "-" selects 跌. The
									// value follows with its own sign, so "-1.2" reads 跌-1.2%.
									String markUpType = "涨";
									if (message.getDefaultWeekMarkup() != null
											&& message.getDefaultWeekMarkup()
													.startsWith("-")) {
										markUpType = "跌";
									}
									// The link is built only for the two rows shown; any other
									// index leaves it empty.
									switch (i) {
									case 0: {
										link = "http://v.t.sina.com.cn/share/share.php?"
												+ "appkey=YOUR_SINA_APP_KEY&title="
												+ URLEncoder
														.encode("#"
																+ message.getCity()
																+ "楼盘##"
																+ message.getRegion()
																+ "楼盘#"
																+ message.getName()
																+ "，"
																+ message.getAddress()
																+ "，本周均价："
																+ message.getDefaultAvgPrice()
																+ "元/平比上周"
																+ markUpType
																+ message.getDefaultWeekMarkup()
																+ "%");
										link += "&url=http://"
												+Utility.CURRENT_CITY_SPELL
												+".estate.example"
												+ "/xiaoqu-xinxi-"
												+ URLEncoder
														.encode(message.getName()
																+ "-"
																+ message.getRegion());
									}
										break;
									case 1: {
										link = "http://v.t.qq.com/share/share.php?"
												+ "title="
												+ URLEncoder
														.encode("#"
																+ message.getCity()
																+ "楼盘##"
																+ message.getRegion()
																+ "楼盘#"
																+ message.getName()
																+ "，"
																+ message.getAddress()
																+ "，本周均价："
																+ message.getDefaultAvgPrice()
																+ "元/平比上周"
																+ markUpType
																+ message.getDefaultWeekMarkup()
																+ "%");
										link += "&url=http://"
												+Utility.CURRENT_CITY_SPELL
												+".estate.example"
												+ "/xiaoqu-xinxi-"
												+ URLEncoder
														.encode(URLEncoder
																.encode(message.getName()
																		+ "-"
																		+ message.getRegion()));
									}
										break;
									}

									// Opened with ACTION_VIEW, so whatever app handles the link
									// shows the share page.
									Uri uri = Uri.parse(link);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}).show();
		}
			break;
		case Menu.FIRST + 2:
			// 报错
			Utility.URL_CATGORY = "District";
			Utility.URL_REATE_ID = null;
			Utility.URL_REGION = message.getRegion();
			Utility.URL_DITRICTNAME = message.getName();

			Intent intent = new Intent();
			intent.setClass(this, ReportActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return true;
	}

	public void onResume() {
		super.onResume();
		// MobclickAgent needs each onResume paired with an onPause for the same activity.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onDestroy() {
		// imageLoader is null only when onCreate skipped setup because the shared detail list was
		// null.
		super.onDestroy();
		// Stop to load images.
		if (imageLoader != null) {
			imageLoader.setIfActive(false);
		}
	}
}
