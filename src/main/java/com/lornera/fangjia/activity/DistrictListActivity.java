/*
 * Lists districts from a Utility list chosen by the KEY_DISTRICT_TYPE extra: 1 is the nearby list,
 * 2 the main list without filter button or paging, and any other value the main list with both.
 * Tapping a row fetches that district's detail on a worker thread, and Handlers bring the result
 * back to the UI thread to open a detail screen or show a not-found toast. For paged types,
 * stopping with the footer in view loads the next page from filterURL, one load at a time, until
 * the row count reaches the total from the first row. Static flags set elsewhere make onResume
 * restart at page 1.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.DistrictListAdapter;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.domain.DistrictMapMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class DistrictListActivity extends NotitleActivity implements
		OnScrollListener {
	private ImageButton backButton;
	private ImageButton homeButton;
	private ImageButton shaixuanButton;
	private ListView listView;
	private TextView titleText;
	private TextView title_numberText;
	private TextView filterText;
	private DistrictListAdapter adapter;
	private int index;
	private ArrayList<DistrictMapMessage> messageList;
	private DistrictDetailJSON disdetail_json;
	private DistrictMapMessage message;
	private Bundle data;
	private Intent intent;
	/**
	 * Id of the latest detail-fetch thread. A thread only posts its result while it is still the
	 * latest, so a second tap wins over a slow first one.
	 */
	private long CURRENT_THREAD_ID = -1;
	private Thread dialogThread;
	/**
	 * Holds the most recently created instance, which getInstance returns to other screens.
	 */
	private static DistrictListActivity instance;
	/**
	 * Set by other screens; the next onResume resets pageIndex to 1 and clears the flag, and after
	 * a search it also sets filterURL back to URL_ADDLIST.
	 */
	public static boolean addPageAfterFilter = false;
	public static boolean addPageAfterSearch = false;
	/**
	 * Number of the last page requested. Page 1 is already shown, so the first scroll to the
	 * footer asks for page 2.
	 */
	private int pageIndex = 1;
	/**
	 * Total row count parsed from the first row's getTotleSize. Paging stops once messageList
	 * reaches it, and the value stays 0 when the nearby list is empty.
	 */
	private int title_number;
	private int lastItem;
	private String filterURL;
	private LinearLayout addPageLayout;
	/**
	 * False while a page load is in flight, so further scrolls to the footer start no second load.
	 */
	private boolean canAdd = true;
	public static String listURL;
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent;
			if(Data.supportMap)
			    intent = new Intent(DistrictListActivity.this,
					DistrictDetailActivity.class);
			else 
				intent = new Intent(DistrictListActivity.this,DistrictDetailNoMapActivity.class);
			// The tapped position is stored in Utility.HouseList_index before the detail screen
			// starts.
			Utility.HouseList_index = index;
			startActivity(intent);

		}
	};

	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast toast = Toast.makeText(DistrictListActivity.this,
					"抱歉,未找到符合条件的小区...", 10);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	};

	private Handler addPage_successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addPageLayout.setVisibility(View.GONE);
			// The page's rows are added here on the UI thread, just before the adapter is told.
			messageList.addAll((ArrayList<DistrictMapMessage>) msg.obj);
			adapter.notifyDataSetChanged();
			canAdd = true;
		}
	};

	private Handler addPage_failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The same page is asked for again on the next scroll to the footer.
			addPageLayout.setVisibility(View.GONE);
			pageIndex--;
			canAdd = true;
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.districtlist);
		instance = this;
		Utility.trackPageView("/DistrictList");
		backButton = (ImageButton) findViewById(R.id.dislist_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dislist_title_homeButton);
		shaixuanButton = (ImageButton) findViewById(R.id.shuaixuan_button);
		listView = (ListView) findViewById(R.id.dislist_listview);
		intent = getIntent();
		data = intent.getExtras();
		if (data.getInt("KEY_DISTRICT_TYPE") == 1) {
			messageList = Utility.districtNearListMessage_List;
			// 去掉筛选,带翻页功能
			shaixuanButton.setVisibility(View.GONE);
			filterURL = Utility.nearListMessageURL;
			listView.setOnScrollListener(this);
			addPageLayout = Utility.addPageProgressBarLayout(this);
			listView.addFooterView(addPageLayout);
		} else if (data.getInt("KEY_DISTRICT_TYPE") == 2) {
            messageList = Utility.districtMapMessage_List;
            shaixuanButton.setVisibility(View.GONE);
			filterURL = Utility.URL_ADDLIST;
        }
		else 
		{
		    
			// Any other type, including 0, keeps the filter button and pages; messageList is
			// assigned later, in setListView.
			listView.setOnScrollListener(this);
			addPageLayout = Utility.addPageProgressBarLayout(this);
			listView.addFooterView(addPageLayout);
			filterURL = Utility.URL_ADDLIST;
		}
		if (getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST", false))
			Utility.currentMoreListActivity = this;
        listView.setDividerHeight(0);
	}

	public void onResume() {
		super.onResume();
		// No footer means either it was removed once every row was loaded, or it was never added
		// (type 2). In both cases a new footer is added and paging restarts at page 1.
		if (listView.getFooterViewsCount() == 0) {
			canAdd = true;
			pageIndex = 1;
			addPageLayout = Utility.addPageProgressBarLayout(this);
			listView.addFooterView(addPageLayout);
		}
		if (addPageAfterFilter) {
			pageIndex = 1;
			addPageAfterFilter = false;
		}
		if (addPageAfterSearch) {
			filterURL = Utility.URL_ADDLIST;
			pageIndex = 1;
			addPageAfterSearch = false;
		}
		// Acts only when the user came back to the first tab and the shared list changed. Both
		// flags are cleared so the reset happens once.
		if (DisTabActivity.loadList && Data.listChanged) {
			pageIndex = 1;
			DisTabActivity.loadList = false;
			Data.listChanged = false;
		}
		// Runs on every resume, so the title, count, filter text and adapter are rebuilt from the
		// current shared data.
		getView();
	}

	public static DistrictListActivity getInstance() {
		return instance;
	}

	private void getView() {
		setTitleButton();
		setListView();
	}

	public void changeLocationStatus(String areaStr, String blockStr,
			String unitpriceStr, String typeStr, String filterURL) {
		// Stores the URL that the next page will be fetched from, and the filter labels that
		// getFromFilter shows.
		this.filterURL = filterURL;
		FilterActivity.areaStr = areaStr;
		FilterActivity.blockStr = blockStr;
		FilterActivity.unitpriceStr = unitpriceStr;
		FilterActivity.typeStr = typeStr;
	}

	private void setTitleButton() {
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		homeButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(DistrictListActivity.this,HomeActivity.class);
				startActivity(intent);
			}
			
		});
		filterText = (TextView) findViewById(R.id.filter_txt);
		filterText.setText(getFromFilter());
		titleText = (TextView) findViewById(R.id.dislist_title_name);
		titleText.setText(getIntent().getExtras().getString("KEY_TITLE_NAME"));
		title_numberText = (TextView) findViewById(R.id.dislist_number_txt);
		
		// For type 1 with an empty nearby list, the count text is left as the layout set it.
		if (data.getInt("KEY_DISTRICT_TYPE") == 1) {
			if(Utility.districtNearListMessage_List.size() > 0){
				filterText.setText(getFromFilter());
				title_number = Integer
					    .parseInt(Utility.districtNearListMessage_List.get(0).getTotleSize());
				title_numberText.setText(title_number + "");
			}
		} 
		else {
			filterText.setText(getFromFilter());
			if(Utility.districtMapMessage_List.size() > 0){
				title_number = Integer
				    .parseInt(Utility.districtMapMessage_List.get(0).getTotleSize());
		           title_numberText.setText(title_number + "");
			}
			else {
				title_numberText.setText("0");
			}
		}
			
		shaixuanButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (Utility.filterDataMessage_List != null
						&& Utility.filterDataMessage_List.size() > 0) {
					// The filter screen gets a base URL chosen by the title text; for any other
					// title, listURL keeps its previous value.
					if (titleText.getText().toString().equals("周边小区")) {
						listURL = Utility.nearListMessageURL;
					} else if (titleText.getText().toString().equals("小区列表")) {
						listURL = Utility.URL_ADDLIST;
					}
					Intent intent = new Intent();
					intent.setClass(DistrictListActivity.this,
							FilterActivity.class);
					Bundle data = new Bundle();
					data.putInt("KEY_ACTIVITY_ID", 0);
					data.putString("areaStr", FilterActivity.areaStr);
					data.putString("blockStr", FilterActivity.blockStr);
					data.putString("unitpriceStr", FilterActivity.unitpriceStr);
					data.putString("typeStr", FilterActivity.typeStr);
					data.putString("url", listURL);
					intent.putExtras(data);
					startActivity(intent);
				} else {
					Toast t = Toast.makeText(DistrictListActivity.this,
							"尚未加载筛选数据", Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});

	}

	private void setListView() {
		// Types 0 and 1 rebind to the Utility lists each time, so a list reassigned there is
		// picked up; type 2 keeps the list chosen in onCreate.
		switch (getIntent().getExtras().getInt("KEY_DISTRICT_TYPE")) {
		case 0:
			messageList = Utility.districtMapMessage_List;
			break;
		case 1:
			messageList = Utility.districtNearListMessage_List;
			break;
		default:
			break;
		}
		adapter = new DistrictListAdapter(this, messageList);
		listView.setAdapter(adapter);
		// An empty or missing list shows the not-found toast straight away.
		if (messageList == null || messageList.size() == 0)
			failureHandler.sendMessage(failureHandler.obtainMessage());
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				index = position;
				// Reads as: no footer, or the tapped row is not the last position. A tap on the
				// footer row therefore starts no fetch.
				if (position != listView.getCount() - 1
						&& listView.getFooterViewsCount() != 0
						|| listView.getFooterViewsCount() == 0) {
					Utility.showProgressDialog(DistrictListActivity.this, "请稍候",
							"加载数据中...");
					dialogThread = new Thread() {
						public void run() {
							try {
								long threadId = getId();
								CURRENT_THREAD_ID = threadId;
								getJSONList();
								// If a later tap has replaced CURRENT_THREAD_ID, this thread posts
								// nothing.
								if (threadId == CURRENT_THREAD_ID) {
									Utility.districtdetailMessage_List = disdetail_json.getList();
									if (Utility.districtdetailMessage_List != null)
										successHandler
												.sendMessage(successHandler
														.obtainMessage());
									else
										failureHandler
												.sendMessage(failureHandler
														.obtainMessage());
								}
							} catch (Exception e) {
								// Any exception, including the one raised when getJSONList leaves
								// the parser null after a failed request, ends in the not-found
								// toast.
								e.printStackTrace();
								failureHandler.sendMessage(failureHandler.obtainMessage());
							}
						}
					};
					dialogThread.start();
				}
			}
		});
	}

	// 获取详情数据
	private void getJSONList() {
		System.out.println(" size: " + messageList.size());
		// index is the list position of the tapped row; with no header view it maps straight to
		// messageList.
		message = messageList.get(index);
		String URL = "http://api.listing-service.example/district/show?"
		        + Utility.URL_TOKEN
				+ Utility.URL_CITY
				+ "&region=" + message.getRegion() + "&name="
				+ message.getName();
		String jsonStr;
		// Cleared first, so a failed request leaves it null instead of holding the previous
		// district's data.
		disdetail_json = null;
		try {
			jsonStr = Utility
					.getJSONData(DistrictListActivity.this,URL);
			disdetail_json = new DistrictDetailJSON(jsonStr);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last row on screen. With 20 rows, 12 as the first visible and 9 visible,
		// it is 20, which is the footer's position.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs only when scrolling stops with a position past the adapter's rows (the footer) in
		// view and no page load running.
		if (lastItem >= adapter.getCount() && scrollState == SCROLL_STATE_IDLE 
				&& canAdd) {
			canAdd = false;
			if (messageList.size() < title_number) {
				// Incremented before the request; addPage_failureHandler undoes it if the page
				// fails.
				pageIndex++;
				addPageLayout.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						try {
							System.out.println("addPage");
							addPage();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				// All rows are in, so the footer is removed. canAdd stays false; onResume later
				// re-adds the footer and resets paging.
				listView.removeFooterView(addPageLayout);
			}
		}
	}

	private void addPage() {
		// With pageIndex 3 this requests filterURL followed by &pageIndex=3.
		String URL = filterURL + "&pageIndex=" + pageIndex;
		String addPageStr;
		try {
			System.out.println(URL);
			addPageStr = Utility.getJSONData(URL);
			DistrictMapJSON addList_json = new DistrictMapJSON(addPageStr);
			ArrayList<DistrictMapMessage> addPageList = addList_json.getList();
			// The rows are handed to the UI thread inside the message rather than added to the
			// list here.
			if (addPageList != null) {
				addPage_successHandler.sendMessage(addPage_successHandler
						.obtainMessage(0, addPageList));
			} else {
				// A null page shows the toast; the footer goes and the page is asked for again on
				// the next scroll.
				failureHandler.sendMessage(failureHandler.obtainMessage());
				addPage_failureHandler.sendMessage(addPage_failureHandler.obtainMessage());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			addPage_failureHandler.sendMessage(addPage_failureHandler.obtainMessage());
		} catch (IOException e) {
			e.printStackTrace();
			addPage_failureHandler.sendMessage(addPage_failureHandler.obtainMessage());
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Clears the registration that onCreate made for the same extra.
		if (getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST", false))
			Utility.currentMoreListActivity = null;
	}

	private String getFromFilter() {
		StringBuilder result = new StringBuilder();
		result.append("您已经选择:");
		
		if (FilterActivity.keyword != ""){
			result.append(","+FilterActivity.keyword);
		}
		if (FilterActivity.areaStr != null && FilterActivity.areaStr != "不限") {
			result.append("," + FilterActivity.areaStr);
		}
		if (FilterActivity.blockStr != null && FilterActivity.blockStr != "不限") {
			result.append("," + FilterActivity.blockStr);
		}
		if (FilterActivity.unitpriceStr != null
				&& FilterActivity.unitpriceStr != "不限") {
			result.append("," + FilterActivity.unitpriceStr);
		}
		if (FilterActivity.typeStr != null && FilterActivity.typeStr != "不限") {
			result.append("," + FilterActivity.typeStr);
		}
		String str = result.toString();
		// If anything was added, the prefix and leading comma are cut: area A and type B give
		// "您已经选择:,A,B" and then "A,B". With nothing added, the result is empty.
		if (str.contains("您已经选择:,")) {
			str = str.replaceFirst("您已经选择:,", "");
		} else {
			str = "";
		}
		return str;
	}

}
