/*
 * Shows a paged list of rental listings. It starts from the shared list in Utility and fetches
 * further pages of JSON from a URL built out of the shared filter values. onResume decides whether
 * to reload: when the refresh flag is set it shows the progress layout and runs refreshListView on
 * a background thread, which posts to refresh_successHandler or failureHandler so the views are
 * rebuilt on the UI thread. Scrolling to the end while idle fetches the next page on another
 * thread and appends it through addPage_successHandler. The filter strings live in static fields
 * of RentFilterActivity and go to that screen as extras.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.GridViewAdapter;
import com.lornera.fangjia.control.adapter.RentListAdapter;
import com.lornera.fangjia.control.parseJSON.RentListJSON;
import com.lornera.fangjia.domain.RentListMessage;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class RentListActivity extends NotitleActivity implements AbsListView.OnScrollListener{
	private ImageButton backButton;
	private ImageButton homeButton;
	private ImageButton shaixuanButton;
	
	private LinearLayout progressBarLayout;
	private LinearLayout listViewLayout;
	
	private TextView titleText;
	private TextView filterText;
	private ListView listView;
	private RentListAdapter adapter;
	private ArrayList<RentListMessage> messageList;
	
	private int titleNumber;
	
	/**
	 * Page number sent as the pageIndex query parameter. It starts at 1, is reset to 1 on a full
	 * refresh, is raised before each page load and is lowered again when that load fails.
	 */
	private int pageIndex = 1;
	/**
	 * Position of the last visible row in the list view. Positions count the footer too, so the
	 * check against adapter.getCount() - 1 passes once the last data row or the footer is on
	 * screen.
	 */
	private int lastItem = 0;
	private boolean canAdd = true;
	/**
	 * Base query URL without pageIndex; addPage appends the page number to it, and the filter
	 * screen receives it as the url extra.
	 */
	private String filterURL;
	
	private LinearLayout addPageLayout;
	private TextView title_number_label2;
	
	/**
	 * Set in onCreate so other screens can reach the newest instance through getInstance; nothing
	 * in this class clears it.
	 */
	private static RentListActivity instance = null;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.districtlist);
        instance = this;
        Utility.trackPageView("/RentList");
        shaixuanButton = (ImageButton)findViewById(R.id.shuaixuan_button);
        title_number_label2 = (TextView)findViewById(R.id.dislist_number_label2);
		title_number_label2.setText("套房源");
        
        listView = (ListView)findViewById(R.id.dislist_listview);
        listView.setOnScrollListener(this);
        
        // Footer with a progress bar, shown while a page load runs and removed from the list once
        // the loaded rows reach the total.
        addPageLayout = Utility.addPageProgressBarLayout(this);
		listView.addFooterView(addPageLayout);
		listView.setDividerHeight(0);
		
		// KEY_HOUSE_TYPE 1 and 2 both start from the shared rent list and hide the filter button;
		// only type 1 also sets filterURL, to the liked-house URL. getExtras() must return a
		// bundle here, or the call throws.
		if( getIntent().getExtras().getInt("KEY_HOUSE_TYPE") == 1 ) {
			messageList = Utility.rentListMessage_List;
			// setTitleView reads the total count from the first row, so here it only runs when
			// there is at least one row; otherwise a handler runs it after the first load.
			if( null != messageList && messageList.size() > 0 ) {
				setTitleView();
			}
			shaixuanButton.setVisibility(View.GONE);
			adapter = new RentListAdapter(this, messageList);
			listView.setAdapter(adapter);
			filterURL = Utility.LikeHouseListActivity_URL;
		}
		if( getIntent().getExtras().getInt("KEY_HOUSE_TYPE") == 2 ) {
			messageList = Utility.rentListMessage_List;
			if( null != messageList && messageList.size() > 0 ) {
				setTitleView();
			}
			adapter = new RentListAdapter(this, messageList);
			listView.setAdapter(adapter);
			shaixuanButton.setVisibility(View.GONE);
		}
		
		if( getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST", false) ){
			Utility.currentMoreListActivity = this;
		}
		
		// With no cached list, the next onResume loads the first page.
		if(messageList==null)Utility.isNeedRefresh_RentList = true;   //默认通路
    }
	
	@Override
	public void onResume() {
		
		super.onResume();
		 titleText = (TextView)findViewById(R.id.dislist_title_name);
		 titleText.setText(getIntent().getExtras().getString("KEY_TITLE_NAME"));
		 // The flag is cleared right after the thread starts, not when it ends, so a second
		 // onResume during the load does not start another one.
		 if(Utility.isNeedRefresh_RentList) {
			 progressBarLayout = (LinearLayout) findViewById(R.id.dislist_progressbarlayout);
			 listViewLayout = (LinearLayout) findViewById(R.id.dislist_listviewlayout);
			 progressBarLayout.setVisibility(View.VISIBLE);
			 listViewLayout.setVisibility(View.GONE);
			 new Thread() {
					public void run() {
						try {
							pageIndex = 1;
							refreshListView();
						} catch (Exception e) {
	
						}
					}
				}.start();
				Utility.isNeedRefresh_RentList = false;
		 } else {
			 // Hands the current list, including appended pages, back to the shared field.
			 Utility.rentListMessage_List = messageList;
		 }
	}
	
	public static RentListActivity getInstance() {
		return instance;
	}
	
	public static final String[] arrSpinner = { "500米", "1公里", "2公里", "3公里" };
	/**
	 * Stores the new filter strings in RentFilterActivity's static fields and reloads page 1 on
	 * the calling thread. It then rebinds the adapter to the shared list. The request URL comes
	 * from refreshListView, which builds it from Utility's filter fields.
	 */
	public void changeLocationStatus(String areaStr, String blockStr, String rentpriceStr, String acreageStr, String typeStr, String uRL){
		
		pageIndex=1;
		
		RentFilterActivity.areaStr = areaStr;
		RentFilterActivity.blockStr = blockStr;
		RentFilterActivity.rentpriceStr = rentpriceStr;
		RentFilterActivity.acreageStr = acreageStr;
		RentFilterActivity.typeStr = typeStr;
		
		refreshListView();
		
		messageList = Utility.rentListMessage_List;
	
		// filterText is only assigned in setTitleView, so that must have run before this call.
		filterText.setText(getFromFilter());
		
		adapter = new RentListAdapter(this, messageList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Wires the back, home and filter buttons and shows the chosen filters. It reads the total
	 * from the first row's getTotalCount into titleNumber, which is the paging limit used by
	 * onScrollStateChanged. It runs again after each reload so the limit follows the new results.
	 * A count that is not a number makes parseInt throw.
	 */
	private void setTitleView() {
		backButton = (ImageButton)findViewById(R.id.dislist_title_backButton);
		homeButton = (ImageButton)findViewById(R.id.dislist_title_homeButton);
        
        backButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				finish();
			}	
		});
        
        homeButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent();
				// CLEAR_TOP reuses a HomeActivity already in the task and closes the screens above
				// it instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(RentListActivity.this, HomeActivity.class);
				startActivity(intent);	
			}
		});
        filterText=(TextView)this.findViewById(R.id.filter_txt);
        filterText.setText(getFromFilter());
        
        if( null != messageList && messageList.size() > 0 ) {
			 titleNumber = Integer.parseInt(messageList.get(0).getTotalCount());
		}
	
		shaixuanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Filter options come from Utility.filterDataMessage_List; while it is null or
				// empty the filter screen is not opened and a toast is shown.
				if (null != Utility.filterDataMessage_List
						&& Utility.filterDataMessage_List.size() > 0) {

					Intent intent = new Intent();
					intent.setClass(RentListActivity.this,
							RentFilterActivity.class);
					Bundle data = new Bundle();
					data.putInt("KEY_ACTIVITY_ID", 5);
					data.putString("areaStr", RentFilterActivity.areaStr);
					data.putString("blockStr", RentFilterActivity.blockStr);
					data.putString("rentpriceStr",
							RentFilterActivity.rentpriceStr);
					data.putString("acreageStr", RentFilterActivity.acreageStr);
					data.putString("typeStr", RentFilterActivity.typeStr);
					data.putString("url", filterURL);

					intent.putExtras(data);
					startActivity(intent);

				} else {
					

					Toast t = Toast.makeText(RentListActivity.this, "尚未加载筛选数据",
							Toast.LENGTH_SHORT);
					t.show();
				}

			}
		});  
	}
	
	/**
	 * Builds the query from Utility's filter fields plus the UTF-8 encoded keyword, fetches page
	 * pageIndex, parses it and stores the rows in Utility.rentListMessage_List. A page with rows
	 * goes to refresh_successHandler. An empty or null page, or a network error, goes to
	 * failureHandler. Views are touched only in those handlers, because the call from onResume
	 * runs on a background thread.
	 */
	private void refreshListView() {
		try {	
		filterURL = GridViewAdapter.rentList_URL
	
		+"&region=" + Utility.URL_RENTFILTER_REGION
				+"&block=" + Utility.URL_RENTFILTER_BLOCK
				+"&totalPriceStart=" + Utility.URL_RENTFILTER_TOTALPRICESTART
				+"&totalPriceEnd=" + Utility.URL_RENTFILTER_TOTALPRICEEND
				+"&areaStart=" + Utility.URL_RENTFILTER_AREASTART
				+"&areaEnd=" + Utility.URL_RENTFILTER_AREAEND
				+"&room=" + Utility.URL_RENTFILTER_ROOM
				+"&keyword=" + URLEncoder.encode(RentFilterActivity.keyword, "UTF-8");
		Utility.SellHouseListActivity_URL = filterURL;
		// For example, with pageIndex 3 the request is the filter URL followed by &pageIndex=3.
		String URL = filterURL + "&pageIndex=" + pageIndex;
			String rentlistStr = Utility.getJSONData(this, URL);
			RentListJSON rentlist_json = new RentListJSON(rentlistStr);	
			Utility.rentListMessage_List = rentlist_json.getList();   
			if( Utility.rentListMessage_List != null && Utility.rentListMessage_List.size() > 0 ) {
				messageList = Utility.rentListMessage_List;
				refresh_successHandler.sendMessage(refresh_successHandler.obtainMessage());	
			}else{
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		}catch (ClientProtocolException e) {
			e.printStackTrace();		
			failureHandler.sendMessage(failureHandler.obtainMessage());
		} catch (IOException e) {
			e.printStackTrace();
			failureHandler.sendMessage(failureHandler.obtainMessage());
		}   
	}
	
	/**
	 * Example: with rows 5 to 14 on screen, firstVisibleItem is 5 and visibleItemCount is 10, so
	 * lastItem is 14.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(lastItem >= adapter.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && canAdd) {
			// canAdd stays false until addPage_successHandler or failureHandler runs, which
			// blocks overlapping loads.
			canAdd = false;
			// titleNumber is the server's total. For example, 20 rows loaded of 45 fetches the
			// next page; at 45 of 45 the footer is removed and nothing is fetched.
			if( messageList != null && messageList.size() < titleNumber ) {
				pageIndex++;
				addPageLayout.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						try {
							addPage();
						} catch (Exception e) {
						}
					}
				}.start();
			} else {
				// canAdd is set again so later scrolls come back here, but without a footer no
				// spinner shows.
				listView.removeFooterView(addPageLayout);
				canAdd = true;
			}
		}
	}
	
	/**
	 * msg.obj is the list addPage passed to obtainMessage(0, list). Loading is only re-enabled
	 * after the rows are appended.
	 */
	private Handler addPage_successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addPageLayout.setVisibility(View.GONE);
			ArrayList<RentListMessage> addPageList = (ArrayList<RentListMessage>) msg.obj;
			int iLen = addPageList.size();
			for (int i = 0; i < iLen; i++) {
				messageList.add(addPageList.get(i));
			}
			adapter.notifyDataSetChanged();
			canAdd = true;
		}
	};
	
	/**
	 * Runs on a background thread. The page goes to the handler, which appends its rows to
	 * messageList on the UI thread and tells the adapter that the data changed. A failed page
	 * is asked for again by the next scroll.
	 */
	private void addPage() {
		String URL = filterURL + "&pageIndex=" + pageIndex;
		System.out.println(URL);
		try {
			String addPageStr = Utility.getJSONData(this, URL);	
			RentListJSON rentlist_json = new RentListJSON(addPageStr);
			ArrayList<RentListMessage> addPageList = rentlist_json.getList();
			// A page that is not null but has no rows still counts as success; it appends nothing.
			if(addPageList != null) {
				addPage_successHandler.sendMessage(addPage_successHandler.obtainMessage(0, addPageList));
			}else{
				pageIndex--;
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		}catch (ClientProtocolException e) {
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
	 * Swaps the progress layout for the list, then rebuilds the title, paging limit and adapter
	 * from the shared list that refreshListView just filled.
	 */
	private Handler refresh_successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBarLayout.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
			messageList = Utility.rentListMessage_List;
			setTitleView();
			adapter = new RentListAdapter(RentListActivity.this, messageList);
			listView.setAdapter(adapter);
		}
	};
	
	/**
	 * Shows the list even when nothing was found or the request failed: an empty or null shared
	 * list is bound and a centered toast is shown. A page load ends here too.
	 */
	private Handler failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			addPageLayout.setVisibility(View.GONE);
			canAdd = true;
			progressBarLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            messageList = Utility.rentListMessage_List;
			setTitleView();
			 adapter = new RentListAdapter(RentListActivity.this, messageList);
			 listView.setAdapter(adapter);
			Toast toast = Toast.makeText(RentListActivity.this ,"抱歉,未找到符合条件的房源...",10);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();	
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the more-list pointer only when onCreate set it, decided by the same extra.
		if( getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST", false) ){
			Utility.currentMoreListActivity = null;
		}
	}
	
	/**
	 * Joins the keyword and each filter value that passes its check into a comma list after a
	 * prefix, then strips the prefix together with the first comma. For example, appended values A
	 * and B give "您已经选择:,A,B", which becomes "A,B". When nothing was appended, the prefix has no
	 * comma after it and the result is empty.
	 */
	private String getFromFilter(){
		String str="";
		StringBuilder result=new StringBuilder();
		result.append("您已经选择:");
		if (RentFilterActivity.keyword != "") {
			result.append("," + RentFilterActivity.keyword);
		}
		if (RentFilterActivity.areaStr != null && RentFilterActivity.areaStr != "不限") {
			result.append("," + RentFilterActivity.areaStr);
		}
		if (RentFilterActivity.blockStr != null && RentFilterActivity.blockStr != "不限") {
			result.append("," + RentFilterActivity.blockStr);
		}
		if (RentFilterActivity.rentpriceStr != null && RentFilterActivity.rentpriceStr != "不限") {
			result.append("," + RentFilterActivity.rentpriceStr);
		}
		if (RentFilterActivity.acreageStr != null && RentFilterActivity.acreageStr != "不限") {
			result.append("," + RentFilterActivity.acreageStr);
		}
		if (RentFilterActivity.typeStr != null && RentFilterActivity.typeStr != "不限") {
			result.append("," + RentFilterActivity.typeStr);
		}
		str=result.toString();
		if(str.contains("您已经选择:,")){
			str=str.replaceFirst("您已经选择:,", "");
		}else {
			str="";
		}
		return str;
	}
}
