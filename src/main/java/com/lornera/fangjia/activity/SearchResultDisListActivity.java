/*
 * Lists the districts a search found, loads more pages as the user scrolls to the end, and opens a
 * district detail screen on tap. The list is the static Utility.searchResultdisMessage_List filled
 * by the search screen, and the adapter shares that same object. Pages appended on the UI thread
 * therefore show after notifyDataSetChanged. A tap fetches the detail on a worker thread into
 * disdetail_json. If that thread is still the newest, it copies the detail list to Utility and
 * posts to successHandler. Paging uses the intent's URL plus pageIndex, and canAdd keeps only one
 * page request running.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.DistrictListAdapter;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.domain.DistrictMapMessage;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class SearchResultDisListActivity extends NotitleActivity implements OnScrollListener {

	private  ArrayList<DistrictMapMessage> messageList;
	private DistrictMapMessage message;
	private DistrictListAdapter adapter;
	private ListView listView;
	private String URL;
	// 标题
	private TextView titleText, title_numberText, filterText;
	/**
	 * title_number is the server's total, compared with the loaded size to decide whether more
	 * pages exist. lastItem is the last visible position from onScroll. index is the tapped
	 * position, which the worker reads and successHandler hands on to Utility.
	 */
	private  int title_number = 0, lastItem,index;
	
	private Thread dialogThread;
	private DistrictDetailJSON disdetail_json;
	// 控件
	private ImageButton backButton, homeButton,shaixuanButton;
	
	private LinearLayout addPageLayout;
	/**
	 * Page 1 is the one the search screen already fetched from the same URL, so the first scroll
	 * load asks for page 2.
	 */
	private int pageIndex = 1;
	private boolean canAdd = true;
    
	/**
	 * Id of the most recently started detail thread. A thread whose id no longer matches after its
	 * fetch drops its result.
	 */
	private long CURRENT_THREAD_ID = -1;
	public static boolean addPageAfterFilter=false;
	public static boolean addPageAfterSearch=false;
	public static String listURL;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.districtlist);
		
		Utility.trackPageView("/SearchResultDisList");
        
		messageList = Utility.searchResultdisMessage_List;
		URL = getIntent().getStringExtra("URL");

		initUI();

	}

	private void initUI() {
		setTitle();
		setListView();
	}
	
	private void setTitle() {
	
	    backButton = (ImageButton) findViewById(R.id.dislist_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dislist_title_homeButton);

		shaixuanButton = (ImageButton) findViewById(R.id.shuaixuan_button);
		shaixuanButton.setVisibility(View.GONE);
		
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		homeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent1 = new Intent();
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.setClass(SearchResultDisListActivity.this,HomeActivity.class);
				startActivity(intent1);
			}
		});

	    titleText = (TextView) findViewById(R.id.dislist_title_name);
		titleText.setText("小区列表");
		
		title_numberText = (TextView) findViewById(R.id.dislist_number_txt);
		// Needs at least one item, because the total and the filter label come from the first
		// element. parseInt needs a numeric total: "37" gives 37.
		title_number = Integer.parseInt(messageList.get(0).getTotleSize());
		title_numberText.setText("" +title_number);
		
		filterText = (TextView) findViewById(R.id.filter_txt);
		filterText.setText(messageList.get(0).getName()==null?"":messageList.get(0).getName());
	}
	
	private void setListView() {
	
		listView = (ListView) findViewById(R.id.dislist_listview);
		listView.setOnScrollListener(this);
		
		// Footer with the paging progress bar. It is made visible when a page request starts,
		// hidden when it ends, and removed once every result is loaded.
		addPageLayout = Utility.addPageProgressBarLayout(this);
		listView.addFooterView(addPageLayout);
		
		listView.setDividerHeight(0);

		adapter = new DistrictListAdapter(this, messageList);

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				index = position;
				// && binds tighter than ||, so while the footer is present a tap on the last
				// position, the footer, is ignored; without a footer any row counts. For example,
				// 20 items plus the footer give a count of 21, and a tap at position 20 does
				// nothing.
				if (position != listView.getCount() - 1 && listView.getFooterViewsCount() != 0|| listView.getFooterViewsCount() == 0) {
					Utility.showProgressDialog(SearchResultDisListActivity.this, "请稍候", "加载数据中...");
					dialogThread = new Thread() {
						@Override
						public void run() {
							try {
								long threadId = getId();
								// A second tap before the first finishes overwrites this id, so
								// only the newest thread reports. The older thread ends without a
								// message, and the newer thread's handler closes the dialog.
								CURRENT_THREAD_ID = threadId;
								
							
									getJSONList();

									if (threadId == CURRENT_THREAD_ID) {
										// If getJSONList failed, disdetail_json is null; that
										// throws here and is caught below, which closes the
										// progress dialog through failureHandler.
										Utility.districtdetailMessage_List = disdetail_json.getList();
										if (Utility.districtdetailMessage_List != null) {
											successHandler.sendMessage(successHandler
													.obtainMessage());
										} else {
											failureHandler.sendMessage(failureHandler
													.obtainMessage());
										}
									}
								
							} catch (Exception e) {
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

	private void getJSONList() {
		
		message = messageList.get(index);
		// A failed request leaves no detail from an earlier click behind.
		disdetail_json = null;

		// UnsupportedEncodingException is an IOException, so an encoding failure is also only
		// logged here. The caller then finds disdetail_json still null.
		try {
			String URL = "http://open.fangjia.com/district/show?" + Utility.URL_TOKEN
					+ Utility.URL_CITY + "&region="
					+ URLEncoder.encode(message.getRegion(), "UTF-8") + "&name="
					+ URLEncoder.encode(message.getName(), "UTF-8");
			String jsonStr = Utility.getJSONData(this, URL);
		    disdetail_json = new DistrictDetailJSON(jsonStr);
		   
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent = new Intent();
			// Data.supportMap picks the map or no-map detail screen. The detail list and the
			// position reach it only through the static Utility fields, not the intent.
			if (Data.supportMap)
				intent.setClass(SearchResultDisListActivity.this,
						DistrictDetailActivity.class);
			else
				intent.setClass(SearchResultDisListActivity.this,
						DistrictDetailNoMapActivity.class);
		    
			Utility.HouseList_index = index;
			
			startActivity(intent);
		}
	};
	private Handler failureHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(SearchResultDisListActivity.this,"连接失败", "返回");
		}
	};
	private Handler addPage_successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addPageLayout.setVisibility(View.GONE);
			messageList.addAll((ArrayList<DistrictMapMessage>) msg.obj);
			adapter.notifyDataSetChanged();
			// canAdd is reset only after the rows are in place, so the next scroll to the end can
			// ask for the following page.
			canAdd = true;
		}
	};
	// A failed page hides the footer and lets a later scroll ask for the same page again.
	private Handler addPage_failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addPageLayout.setVisibility(View.GONE);
			pageIndex--;
			canAdd = true;
			Utility.showAlertDialog(SearchResultDisListActivity.this,"连接失败", "返回");
		}
	};
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last visible row, counting the footer. For example, a first visible
		// position of 15 with 6 rows visible gives 20.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits right after the adapter's own rows, at position adapter.getCount(), so a
		// load starts only once the footer row is on screen. With 20 adapter rows, lastItem must
		// reach 20.
		if (lastItem >= adapter.getCount()) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (canAdd) {
					// Set to false so only one page load runs at a time; addPage_successHandler
					// or addPage_failureHandler resets it.
					canAdd = false;
					// More pages exist while fewer items are loaded than the server's total. Once
					// the two match, the footer is removed and canAdd is set back, so later
					// scrolls pass through without a request.
					if(messageList.size()<title_number)
					{
					pageIndex++;
					addPageLayout.setVisibility(View.VISIBLE);
					new Thread() {
						@Override
						public void run() {

							try {
								addPage();
							} catch (Exception e) {
								e.printStackTrace();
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

		// For example, pageIndex 2 gives URL + "&pageIndex=2". pageIndex is raised before the
		// request and rolled back by addPage_failureHandler if the request fails.
		String arrURL = URL + "&pageIndex=" + pageIndex;

		try {
			String addPageStr = Utility.getJSONData(arrURL);
			DistrictMapJSON addList_json = new DistrictMapJSON(addPageStr);
			ArrayList<DistrictMapMessage> addPageList = addList_json.getList();
			if (addPageList != null) {
				// The items are added to the list on the UI thread, right before the adapter is
				// notified.
				addPage_successHandler.sendMessage(addPage_successHandler.obtainMessage(0, addPageList));
			} else {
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


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The "URL" extra gives the intent extras. The flag defaults to false, so
		// Utility.currentMoreListActivity is cleared only when KEY_IF_MORE_LIST was set to true.
		if (getIntent().getExtras().getBoolean(
				"KEY_IF_MORE_LIST", false))
			Utility.currentMoreListActivity = null;
	}
}
