/*
 * Shows the rental listings a search found and loads more pages as the user scrolls to the bottom.
 * The list is the static Utility.searchResult_rentListMessage_List filled by the search screen,
 * and the adapter shares it. Rows appended by addPage_successHandler therefore appear after
 * notifyDataSetChanged. A page load runs addPage on a worker thread, which requests URL plus
 * pageIndex, parses the reply with RentListJSON, and posts either the rows or a failure to
 * Handlers on the main thread. canAdd keeps only one load running at a time.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.SearchResultRentListAdapter;
import com.lornera.fangjia.control.parseJSON.RentListJSON;
import com.lornera.fangjia.domain.RentListMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * 租房列表
 */
public class SearchResultRentListActivity extends NotitleActivity implements OnScrollListener {

	private ListView listView;

	// 控件
	private ImageButton backButton, shaixuanButton, homeButton;

	//service
	private String URL;
	// 数据
	private ArrayList<RentListMessage> messageList;
	private SearchResultRentListAdapter adapter;

	// 标题
	private TextView titleText,title_number_label2, filterText, title_number_text;
	/**
	 * Total listing count taken from the first row, or 0 when the list is null or empty. Paging
	 * stops once the loaded size reaches it.
	 */
	private int titleNumber;

	private LinearLayout addPageLayout;
	/**
	 * Page 1 is the page the search screen already fetched from the same URL, so the first scroll
	 * load asks for page 2.
	 */
	private int pageIndex = 1, lastItem = 0;
	private boolean canAdd = true;

	public static final String[] arrSpinner ={"500米", "1公里", "2公里","3公里"};

	public static int radius;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.districtlist);
		
		Utility.trackPageView("/SearchResultRentList");
        
		URL = getIntent().getStringExtra("URL");

		messageList = Utility.searchResult_rentListMessage_List;

		initUI();

	}

	private void initUI() {
		setTitle();
		setListView();
	}
	private void setTitle(){
	
		titleText = (TextView) findViewById(R.id.dislist_title_name);
		titleText.setText("租房列表");

		title_number_label2 = (TextView) findViewById(R.id.dislist_number_label2);
		title_number_label2.setText("套房源");
		
		backButton = (ImageButton) findViewById(R.id.dislist_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dislist_title_homeButton);

		shaixuanButton = (ImageButton) findViewById(R.id.shuaixuan_button);
		shaixuanButton.setVisibility(View.GONE);
		backButton = (ImageButton) findViewById(R.id.dislist_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dislist_title_homeButton);

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				}
		});

		homeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				Intent intent1 = new Intent();
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.setClass(SearchResultRentListActivity.this, HomeActivity.class);
				startActivity(intent1);
				}
		});

		title_number_text = (TextView) findViewById(R.id.dislist_number_txt);
		// A null or empty list is allowed here. The count shows "0", titleNumber stays 0, and the
		// filter label is left untouched.
		if(messageList!=null&&messageList.size()>0){
		// parseInt needs a numeric total: "128" gives 128, and anything else throws
		// NumberFormatException.
		titleNumber =Integer.parseInt( messageList.get(0).getTotalCount()) ;
		Utility.setHouseNumberText(""+titleNumber, title_number_text, title_number_label2);		
	
		filterText = (TextView)findViewById(R.id.filter_txt);
		filterText.setText(messageList.get(0).getDistrictName());
	}else{
		Utility.setHouseNumberText("0", title_number_text, title_number_label2);
		
	}
	}
	private void setListView() {
		
		listView = (ListView) findViewById(R.id.dislist_listview);

		listView.setOnScrollListener(this);
		addPageLayout = Utility.addPageProgressBarLayout(this);
		listView.addFooterView(addPageLayout);
		
		listView.setDividerHeight(0);
		// The adapter shares the static list, so pages appended in addPage_successHandler show up
		// after notifyDataSetChanged.
		adapter = new SearchResultRentListAdapter(this, messageList);
		listView.setAdapter(adapter);
	
	}
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last visible row. For example, a first visible position of 10 with 8
		// rows visible gives 17.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The check uses getCount() - 1, so a load can start as soon as the last data row is
		// visible, before the footer shows. With an adapter count of 20, a lastItem of 19 is
		// enough.
		if (lastItem >= adapter.getCount() -1) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (canAdd) {
					canAdd = false;
					// Another page is requested while fewer rows are loaded than titleNumber.
					// Otherwise the footer is removed and canAdd reset, so later scrolls make no
					// request.
					if(messageList.size()<titleNumber)
					{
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
					listView.removeFooterView(addPageLayout);
					canAdd = true;	
					
				}
				}
			}
		}
	}
	private void addPage() {

		String arrURL = URL + "&pageIndex=" + pageIndex;

		try {
			// The request and the parse run on the worker thread. A null page list and both
			// network exceptions go to failureHandler, which rolls pageIndex back.
			String addPageStr = Utility.getJSONData(this, arrURL);
			RentListJSON rentlist_json = new RentListJSON(addPageStr);
			ArrayList<RentListMessage> addPageList = rentlist_json.getList();
			if (addPageList != null) {
				// The rows are added to the list on the UI thread, right before the adapter is
				// notified.
				addPage_successHandler.sendMessage(addPage_successHandler.obtainMessage(0, addPageList));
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
	private Handler addPage_successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addPageLayout.setVisibility(View.GONE);
			messageList.addAll((ArrayList<RentListMessage>) msg.obj);
			adapter.notifyDataSetChanged();
			// canAdd is reset only after the new rows are in place, so the next idle scroll at the
			// end can request the following page.
			canAdd = true;
		}
	};
	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// closeProgressDialog is called even though this screen opens no progress dialog of
			// its own for paging. A failed page hides the footer and lets a later scroll ask for
			// the same page again.
			Utility.closeProgressDialog();
			addPageLayout.setVisibility(View.GONE);
			pageIndex--;
			canAdd = true;
			Utility.showAlertDialog(SearchResultRentListActivity.this,"连接失败", "返回");
		}
	};


	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag defaults to false, so Utility.currentMoreListActivity is cleared only when the
		// starting intent set KEY_IF_MORE_LIST to true.
		if (getIntent().getExtras().getBoolean(
				"KEY_IF_MORE_LIST", false))
			Utility.currentMoreListActivity = null;
	}
}
