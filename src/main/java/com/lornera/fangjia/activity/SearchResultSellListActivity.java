/*
 * Shows a paged list of second-hand sale listings whose first page was already fetched elsewhere
 * and left in Utility.searchResult_sellListMessage_List. Setup reads the total count from the
 * first row, fills the title bar and binds the adapter to that shared list. When scrolling stops
 * with the last row in view and fewer rows are held than the total, a background thread fetches
 * the next page from the intent's URL plus a pageIndex parameter. One of two main-thread handlers
 * then either appends the rows or rolls the page number back. The canAdd flag keeps at most one
 * page request in flight.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.SearchResultSellListAdapter;
import com.lornera.fangjia.control.parseJSON.SellHouseListJSON;
import com.lornera.fangjia.domain.SellListMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class SearchResultSellListActivity extends NotitleActivity implements
		AbsListView.OnScrollListener {

	public static int radius;

	private TextView titleText, title_numberLabel, title_numberText,
			filterText;
	private ImageButton backButton, homeButton, shaixuanButton;
	private ListView listView;
	private LinearLayout addPageLayout;
	private SearchResultSellListAdapter adapter;
	/**
	 * lastItem is the position of the last visible list entry, footer included, refreshed on every
	 * scroll event; titleNumber is the server's total listing count and is the point where paging
	 * stops.
	 */
	private int lastItem, titleNumber;
	private String URL;
	/**
	 * The number of the last page requested; it starts at 1 because the first page is already in
	 * the shared list.
	 */
	private int pageIndex = 1;
	private ArrayList<SellListMessage> messageList;
	/**
	 * Cleared when a page request starts and set again by either handler, so a second idle scroll
	 * cannot start an overlapping request.
	 */
	private boolean canAdd = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.districtlist);
		Utility.trackPageView("/SearchResult_SellList");
		// addPage appends "&pageIndex=n" to this value, so it is expected to already carry a query
		// string.
		URL = getIntent().getStringExtra("URL");
		initUI();
	}

	private void initUI() {
		setTitle();
		setListView();
	}

	private void setTitle() {
		titleText = (TextView) findViewById(R.id.dislist_title_name);
		titleText.setText("二手房列表");
		title_numberLabel = (TextView) findViewById(R.id.dislist_number_label2);
		title_numberLabel.setText("套房源");
		backButton = (ImageButton) findViewById(R.id.dislist_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dislist_title_homeButton);
		shaixuanButton = (ImageButton) findViewById(R.id.shuaixuan_button);
		shaixuanButton.setVisibility(View.GONE);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SearchResultSellListActivity.this,
						HomeActivity.class);
				startActivity(intent);
			}
		});

		title_numberText = (TextView) findViewById(R.id.dislist_number_txt);
		// The adapter is built on this same list instance, so pages appended to messageList in
		// addPage_successHandler show up after notifyDataSetChanged.
		messageList = Utility.searchResult_sellListMessage_List;
		if (messageList != null && messageList.size() > 0) {
			// Every row carries the total as text, and the first row's value is used; it must
			// parse as an int. For example, "45" allows paging until 45 rows are held.
			titleNumber = Integer.parseInt(messageList.get(0).getTotalCount());

			filterText = (TextView) findViewById(R.id.filter_txt);
			filterText.setText(messageList.get(0).getDistrictName());
		} else {
			// With a total of zero, the size check in onScrollStateChanged never requests another
			// page.
			titleNumber = 0;
		}
		title_numberText.setText(titleNumber + "");
	}

	private void setListView() {
		listView = (ListView) findViewById(R.id.dislist_listview);
		listView.setOnScrollListener(this);
		listView.setDividerHeight(0);
		addPageLayout = Utility.addPageProgressBarLayout(this);
		listView.addFooterView(addPageLayout);
		adapter = new SearchResultSellListAdapter(this, messageList);
		listView.setAdapter(adapter);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, if the first visible position is 3 and 5 entries are visible, lastItem is
		// 7.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This fires once scrolling has settled, no request is pending, and the last data row or
		// the footer is in view. With 20 rows, the adapter count is 20, so lastItem must be at
		// least 19.
		if (lastItem >= adapter.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && canAdd) {
			canAdd = false;
			// For example, holding 20 of 45 listings moves pageIndex from 1 to 2 and fetches page
			// 2 in the background.
			if (messageList.size() < titleNumber) {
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
				// Once every listing is held, the footer spinner is removed. canAdd is restored,
				// so later idle scrolls only repeat this size check.
				listView.removeFooterView(addPageLayout);
				canAdd = true;
			}
		}
	}

	private void addPage() {
		String addURL = URL + "&pageIndex=" + pageIndex;
		System.out.println(addURL);
		try {
			String addPageStr = Utility.getJSONData(this, addURL);
			SellHouseListJSON selllist_json = new SellHouseListJSON(addPageStr);
			ArrayList<SellListMessage> addPageList = selllist_json.getList();
			if (addPageList != null) {
				// The rows are added to the list on the UI thread, right before the adapter is
				// notified.
				addPage_successHandler.sendMessage(addPage_successHandler
						.obtainMessage(0, addPageList));
			} else {
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			failureHandler.sendMessage(failureHandler.obtainMessage());
		} catch (IOException e) {
			e.printStackTrace();
			failureHandler.sendMessage(failureHandler.obtainMessage());
		}
	}

	/**
	 * It is created as a field while the activity is constructed, so it is bound to the main
	 * thread's looper and may touch views and the adapter's list.
	 */
	private Handler addPage_successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addPageLayout.setVisibility(View.GONE);
			messageList.addAll((ArrayList<SellListMessage>) msg.obj);
			adapter.notifyDataSetChanged();
			canAdd = true;
		}
	};

	/**
	 * A failed page hides the footer and lets a later scroll ask for the same page again.
	 */
	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			addPageLayout.setVisibility(View.GONE);
			pageIndex--;
			canAdd = true;
			Utility.showAlertDialog(SearchResultSellListActivity.this, "连接失败",
					"返回");
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getIntent().getExtras()
				.getBoolean("KEY_IF_MORE_LIST", false)) {
			Utility.currentMoreListActivity = null;
		}
	}

}
