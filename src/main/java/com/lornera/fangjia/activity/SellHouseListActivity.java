/*
 * Shows the sale listings of one district whose first page sits in
 * Utility.sellHouseListMessage_List, with a title bar filled from intent extras. Two background
 * tasks report back through main-thread handlers. Scrolling to the footer loads the next page from
 * Utility.SellHouseListActivity_URL and appends it to the shared list. The detail button fetches
 * district detail into Utility.districtdetailMessage_List and then opens a detail screen. Both
 * tasks share failureHandler, which closes the progress dialog, hides the footer and re-enables
 * paging. When launched from a detail screen, the activity registers itself in
 * Utility.currentSellOrRentActivityFromDetail, and onDestroy clears that reference under the same
 * flag.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.SellHouseListAdapter;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.SellHouseListJSON;
import com.lornera.fangjia.domain.SellListMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class SellHouseListActivity extends NotitleActivity implements
		AbsListView.OnScrollListener {

	private TextView titlenameText, titleAddressText, titleNumberText,
			titlePriceText;
	private ImageButton backButton, detailButton, homeButton;
	private ArrayList<SellListMessage> listViewMsgList;
	private ListView listView;
	private LinearLayout addPageLayout;
	private String titlename, titleAddress, titlePrice;
	private int titleNumber;
	private SellHouseListAdapter adapter;
	private int lastItem, pageIndex = 1;
	private String region;
	private boolean canAdd = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.districthouselist);
		Utility.trackPageView("/SellHouseList");
		if (getIntent().getBooleanExtra(
				"KEY_IF_SELL_OR_RENT_LIST_FROM_DETAIL", false)) {
			Utility.currentSellOrRentActivityFromDetail = this;
		}
		if (Utility.sellHouseListMessage_List != null
				&& Utility.sellHouseListMessage_List.size() > 0) {
			// The total count is read as text from the first row. If the shared list is null or
			// empty, titleNumber stays 0 and no further page is ever requested.
			titleNumber = Integer
					.parseInt(Utility.sellHouseListMessage_List.get(0)
							.getTotalCount());
		}
		titlename = getIntent().getStringExtra("name");
		titleAddress = getIntent().getStringExtra("address");
		titlePrice = getIntent().getStringExtra("defaultAvgPriceText");
		// The region is used only to build the district-detail URL in getJSON.
		region = getIntent().getStringExtra("region");
		getView();
	}

	private void getView() {
		setTitleView();
		setListView();
	}

	private void setTitleView() {
		titlenameText = (TextView) findViewById(R.id.districthouselist_title_name);
		titlenameText.setText(titlename);

		titleAddressText = (TextView) findViewById(R.id.districthouselist_title_address);
		titleAddressText.setText(titleAddress);

		titleNumberText = (TextView) findViewById(R.id.districthouselist_title_number);
		titleNumberText.setText(titleNumber + "");

		titlePriceText = (TextView) findViewById(R.id.districthouselist_title_pricenumber);
		titlePriceText.setText(titlePrice);

		backButton = (ImageButton) findViewById(R.id.districthouselist_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.districthouselist_title_homeButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SellHouseListActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});

		detailButton = (ImageButton) findViewById(R.id.districthouselist_title_detailbutton);
		detailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This dialog is closed by successHandler or failureHandler, whichever the
				// background thread reaches.
				Utility.showProgressDialog(SellHouseListActivity.this, "请稍候",
						"加载数据中...");
				new Thread() {
					@Override
					public void run() {
						try {
							Utility.districtdetailMessage_List = null;
							getJSON();
							// getJSON swallows its own exceptions. Success is therefore judged by
							// whether the shared detail list was filled, which is cleared just
							// before the request.
							if (Utility.districtdetailMessage_List != null) {
								successHandler.sendMessage(successHandler
										.obtainMessage());
							} else {
								failureHandler.sendMessage(failureHandler
										.obtainMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
	}

	private void setListView() {
		listView = (ListView) findViewById(R.id.districthouselist_listview);
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
		addPageLayout = Utility.addPageProgressBarLayout(this);
		listView.addFooterView(addPageLayout);
		// The adapter shares this list instance with addPage_successHandler, so appended rows
		// appear after notifyDataSetChanged.
		listViewMsgList = Utility.sellHouseListMessage_List;
		adapter = new SellHouseListAdapter(this, listViewMsgList);
		listView.setAdapter(adapter);
	}

	/**
	 * After closing the dialog, this handler opens the map-based or the map-less detail screen
	 * depending on Data.supportMap. It passes on the "type" extra only when that extra is
	 * "searchResult_disList".
	 */
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent = new Intent();
			if (Data.supportMap)
				intent.setClass(SellHouseListActivity.this,
						DistrictDetailActivity.class);
			else
				intent.setClass(SellHouseListActivity.this,
						DistrictDetailNoMapActivity.class);
			if (getIntent().getStringExtra("type") != null
					&& getIntent().getStringExtra("type").equals(
							"searchResult_disList")) {
				intent.putExtra("type", "searchResult_disList");
			}
			startActivity(intent);
		}
	};

	private void getJSON() throws UnsupportedEncodingException {
		// Both values are UTF-8 URL-encoded. String.valueOf turns a missing extra into the text
		// "null" rather than failing.
		String URL = "http://open.housing.example/district/show?" + Utility.URL_TOKEN
				+ Utility.URL_CITY + "&region=" + URLEncoder.encode(String.valueOf(region), "UTF-8")
				+ "&name=" + URLEncoder.encode(String.valueOf(titlename), "UTF-8");
		try {
			String jsonStr = Utility.getJSONData(this, URL);
			DistrictDetailJSON detail_json = new DistrictDetailJSON(jsonStr);
			// The shared list is assigned only when the request and parse complete. Any exception
			// leaves it null, and the caller then reports failure.
			Utility.districtdetailMessage_List = detail_json.getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			addPageLayout.setVisibility(View.GONE);
			canAdd = true;
			Toast t = Toast.makeText(SellHouseListActivity.this,
					"加载数据失败，请重试", Toast.LENGTH_LONG);
			t.show();
		}
	};

	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// For example, with first visible position 6 and 5 visible entries, lastItem is 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		// Here lastItem is compared with the adapter's own count, which is the footer's position,
		// so paging starts only when the footer itself is in view. With 10 rows at positions 0 to
		// 9 and the footer at position 10, lastItem must reach 10.
		if (lastItem >= adapter.getCount() && scrollState == SCROLL_STATE_IDLE && canAdd) {
			canAdd = false;
			// For example, holding 10 of 25 listings raises pageIndex to 2 and fetches that page
			// in the background.
			if (listViewMsgList.size() < titleNumber) {
				pageIndex++;
				addPageLayout.setVisibility(View.VISIBLE);
				new Thread() {
					@Override
					public void run() {
						try {
							addPage();
						} catch (Exception e) {
						}
					}
				}.start();
			} else {
				// canAdd is left false in this branch, so once all listings are held, later idle
				// scrolls do nothing.
				listView.removeFooterView(addPageLayout);
			}
		}
	}

	private void addPage() {
		// The page URL comes from a shared static field rather than from this activity's intent.
		// The page number is read on the background thread after the main thread has incremented
		// it.
		String URL = Utility.SellHouseListActivity_URL + "&pageIndex="
				+ pageIndex;
		try {
			String addPageStr = Utility.getJSONData(this, URL);
			SellHouseListJSON addList_json = new SellHouseListJSON(addPageStr);
			ArrayList<SellListMessage> addPageList = addList_json.getList();
			// A null parse result or a failed request shows the failure toast, hides the footer
			// and resets canAdd; a failed request also steps pageIndex back, so a later scroll asks
			// for the same page again.
			if (addPageList != null) {
				addPage_successHandler.sendMessage(addPage_successHandler
						.obtainMessage(0, addPageList));
			} else {
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			pageIndex--;
			failureHandler.sendMessage(failureHandler.obtainMessage());
		} catch (IOException e) {
			e.printStackTrace();
			pageIndex--;
			failureHandler.sendMessage(failureHandler.obtainMessage());
		}
	}

	/**
	 * This handler runs on the main thread. It appends the fetched rows to the same list instance
	 * the adapter reads, then notifies the adapter and re-enables paging.
	 */
	private Handler addPage_successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addPageLayout.setVisibility(View.GONE);
			ArrayList<SellListMessage> addPageList = (ArrayList<SellListMessage>) msg.obj;
			int iLen = addPageList.size();
			for (int i = 0; i < iLen; i++) {
				listViewMsgList.add(addPageList.get(i));
			}
			adapter.notifyDataSetChanged();
			canAdd = true;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getIntent().getBooleanExtra(
				"KEY_IF_SELL_OR_RENT_LIST_FROM_DETAIL", false)) {
			Utility.currentSellOrRentActivityFromDetail = null;
		}
	}

}
