/*
 * Shows the liked rental list from Utility.rentListLikeMessage_List, with the same layout and
 * paging scheme as the plain rent list. It never requests the first page itself: that list is
 * taken as given, and filterURL comes from Utility.LikeHouseListActivity_URL. Filter values are
 * instance fields here; changeLocationStatus replaces them together with the URL and rebinds the
 * adapter to the shared list. Scrolling to the end while idle fetches the next page on a
 * background thread and appends it via addPage_successHandler; errors go to failureHandler.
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
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.RentListLikeAdapter;
import com.lornera.fangjia.control.parseJSON.RentListJSON;
import com.lornera.fangjia.domain.RentListMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class RentListLikeActivity extends NotitleActivity implements AbsListView.OnScrollListener{
	private ImageButton backButton;
	private ImageButton homeButton;
	private ImageButton shaixuanButton;
	
	private TextView titleText;
	private ListView listView;
	private RentListLikeAdapter adapter;
	private ArrayList<RentListMessage> messageList;
	
	private int titleNumber;
	private TextView title_number_text;
	
	private int pageIndex = 1;
	/**
	 * Filter values passed to the filter screen as extras; each starts as "不限" and is replaced by
	 * changeLocationStatus.
	 */
	private String areaStr = "不限";
	private String blockStr = "不限";
	private String rentpriceStr = "不限";
	private String acreageStr = "不限";
	private String typeStr = "不限";
	private int lastItem = 0;
	private boolean canAdd = true;
	private String filterURL;
	public static int radius;
	
	private LinearLayout addPageLayout;
	private TextView title_number_label2;
	
	/**
	 * Set in onCreate so other screens can reach the newest instance through getInstance; nothing
	 * in this class clears it.
	 */
	private static RentListLikeActivity instance = null;
	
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
        addPageLayout = Utility.addPageProgressBarLayout(this);
		listView.addFooterView(addPageLayout);
		listView.setDividerHeight(0);
		
		// Unlike the plain rent list, setTitleView runs even when this list is null or empty; it
		// then shows a count of 0.
		messageList = Utility.rentListLikeMessage_List;
		setTitleView();
		shaixuanButton.setVisibility(View.GONE);
		adapter = new RentListLikeAdapter(this, messageList);
		listView.setAdapter(adapter);
		filterURL = Utility.LikeHouseListActivity_URL;
		if( getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST", false) ){
			Utility.currentMoreListActivity = this;
		}
		// Sets the shared flag that RentListActivity reads in onResume; this class does not read
		// it.
		if(messageList==null)Utility.isNeedRefresh_RentList = true;   //默认通路
    }
	
	public void onResume() {
		 super.onResume();
		 titleText = (TextView)findViewById(R.id.dislist_title_name);
		 titleText.setText(getIntent().getExtras().getString("KEY_TITLE_NAME"));
		 // Re-reads the shared list on every resume, so a list replaced elsewhere is picked up.
		 // Writing it back leaves the field as it was.
		 messageList = Utility.rentListLikeMessage_List;
		 Utility.rentListLikeMessage_List = messageList;
	}
	
	public static RentListLikeActivity getInstance() {
		return instance;
	}
	
	public static final String[] arrSpinner = { "500米", "1公里", "2公里", "3公里" };
	/**
	 * Replaces the filter values and base URL and takes the shared liked list as it stands; no
	 * request is made here. It updates the count label and paging limit from the first row, then
	 * rebinds the adapter. A null or empty list shows 0 and leaves titleNumber at its old value.
	 */
	public void changeLocationStatus(String areaStr, String blockStr, String rentpriceStr, String acreageStr, String typeStr, String uRL){
		
		pageIndex=1;
		
		this.areaStr = areaStr;
		this.blockStr = blockStr;
		this.rentpriceStr = rentpriceStr;
		this.acreageStr = acreageStr;
		this.typeStr = typeStr;
		
		filterURL = uRL;
		
		messageList = Utility.rentListLikeMessage_List;	
		
		if( null != messageList && messageList.size() > 0 ) {
			titleNumber = Integer.parseInt(messageList.get(0).getTotalCount());
			Utility.setHouseNumberText(messageList.get(0).getTotalCount(), title_number_text, title_number_label2);
		}else{
			Utility.setHouseNumberText("0", title_number_text, title_number_label2);
		}
		
		adapter = new RentListLikeAdapter(this, messageList);
		listView.setAdapter(adapter);
	}
	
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
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(RentListLikeActivity.this, HomeActivity.class);
				startActivity(intent);	
			}
		});
      
        title_number_text = (TextView)this.findViewById(R.id.dislist_number_txt);
        if( null != messageList && messageList.size() > 0 ) {
        
        	// The count source depends on KEY_HOUSE_TYPE. Type 0 uses Utility's formatter. Type 1
        	// writes the total itself, abbreviating above 10000 by integer division, so 123456
        	// shows "12万". Type 2 shows getRentCount and leaves titleNumber unset, so paging stays
        	// off unless titleNumber is set elsewhere. Any other type leaves the label and
        	// titleNumber unchanged.
        	switch(getIntent().getExtras().getInt("KEY_HOUSE_TYPE")){
	        	case 0:
	        		 titleNumber = Integer.parseInt(messageList.get(0).getTotalCount());
	        		 Utility.setHouseNumberText(messageList.get(0).getTotalCount(), title_number_text, title_number_label2);
	        		 break;
	        	case 1:
	        		titleNumber = Integer.parseInt(messageList.get(0).getTotalCount());
        			if (titleNumber > 10000) {
        				title_number_text.setText(new StringBuilder(String.valueOf(titleNumber / 10000)).append("万")
        								.toString());
        			} else{
        				title_number_text.setText("" + titleNumber);
        			}	
	        		break;
	        	case 2:
	        		int totalSize = Integer.valueOf(messageList.get(0).getRentCount());
					title_number_text.setText("" + totalSize);
	        		break;
        	}
        }else{
        	Utility.setHouseNumberText("0", title_number_text, title_number_label2);
        }
	
		shaixuanButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if( null != Utility.filterDataMessage_List && Utility.filterDataMessage_List.size() > 0){
					
					Intent intent = new Intent();
					intent.setClass(RentListLikeActivity.this, RentFilterActivity.class);
					Bundle data = new Bundle();
					data.putInt("KEY_ACTIVITY_ID", 5);
					data.putString("areaStr", areaStr);
					data.putString("blockStr", blockStr);
					data.putString("rentpriceStr", rentpriceStr);
					data.putString("acreageStr", acreageStr);
					data.putString("typeStr", typeStr);
					data.putString("url", filterURL);
					
					intent.putExtras(data);
					startActivity(intent);	
					
				}else{
					
					Toast t=Toast.makeText(RentListLikeActivity.this, "尚未加载筛选数据", Toast.LENGTH_SHORT);
					t.show();
				}
				
			}
		});  
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Example: with rows 5 to 14 on screen, lastItem is 5 + 10 - 1 = 14. The position counts
		// the footer, so the >= check below also passes when only the footer is showing.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped with the end in view and no other page load
		// is running.
		if(lastItem >= adapter.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && canAdd) {
			canAdd = false;
			// Paging stops once the loaded rows reach titleNumber. If titleNumber is 0 or unset,
			// or there is no list, no further page is fetched.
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
				listView.removeFooterView(addPageLayout);
				canAdd = true;
			}
		}
	}
	
	/**
	 * msg.obj is the page list addPage sent. An empty page appends nothing but still re-enables
	 * loading.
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
	 * Runs on a background thread. The page goes to the handler, which appends its rows to the
	 * shared liked list on the UI thread. A failed page is asked for again by the next scroll.
	 */
	private void addPage() {
		String URL = filterURL + "&pageIndex=" + pageIndex;
		System.out.println(URL);
		try {
			String addPageStr = Utility.getJSONData(this, URL);
			RentListJSON rentlist_json = new RentListJSON(addPageStr);
			ArrayList<RentListMessage> addPageList = rentlist_json.getList();
			if(addPageList != null) {
				addPage_successHandler.sendMessage(addPage_successHandler.obtainMessage(0, addPageList));
			}else{
				// Undoes the increment made in onScrollStateChanged. The change happens on this
				// background thread while the UI thread also reads pageIndex.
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
	 * Unlike the plain list, failure only closes the dialog, ends the page load and shows an
	 * alert. The list is left unchanged.
	 */
	private Handler failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			addPageLayout.setVisibility(View.GONE);
			canAdd = true;
			Utility.showAlertDialog(RentListLikeActivity.this, "连接失败", "返回");
		}
	};
	
	/**
	 * Clears the more-list pointer only when onCreate set it, decided by the same extra.
	 */
	public void onDestroy() {
		super.onDestroy();
		if( getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST", false) ){
			Utility.currentMoreListActivity = null;
		}
	}
}
