/*
 * Lists rental houses from the shared Utility.rentHouseListMessage_List, with a header filled from
 * Intent extras, and loads more pages as the user scrolls to the bottom. Paging and the
 * district-detail request both run their network call on a new Thread. They report back through
 * Handlers, so list and view changes happen on the main thread. canAdd and pageIndex are shared by
 * the scroll listener, the worker thread and the handlers: the listener clears canAdd and advances
 * pageIndex, addPage steps pageIndex back before reporting a failure, and a handler sets canAdd
 * again. When started with KEY_IF_SELL_OR_RENT_LIST_FROM_DETAIL, the activity registers itself in
 * Utility.currentSellOrRentActivityFromDetail.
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
import com.lornera.fangjia.control.adapter.RentHouseListAdapter;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.RentListJSON;
import com.lornera.fangjia.domain.RentListMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class RentHouseListActivity extends NotitleActivity implements AbsListView.OnScrollListener{

	private ImageButton backButton;
	private ImageButton homeButton;
	
	private ImageButton detailButton;
	
	private String region;
	private String titlename;
	private String titleAddress;
	private int titleNumber;
	private String titlePrice;
	 private LinearLayout shaixuanLayout;
	
	private TextView titlenameText;
	private TextView titleAddressText;
    private TextView titleNumberText;
    private TextView titlePriceText;
   
	private ListView listView;
	
	private LinearLayout addPageLayout;
	private boolean canAdd;     
	/**
	 * Starts at 1, so the first scroll-triggered request asks for page 2, treating the shared list
	 * as page 1.
	 */
	private int pageIndex=1;
	private RentHouseListAdapter adapter;

	private ArrayList<RentListMessage> listViewMsgList;
	private int   lastItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.districthouselist);	
		Utility.trackPageView("/RentHouseList");
		// Set here and cleared in onDestroy under the same extra, so the field points at this
		// instance until it is destroyed.
		if(getIntent().getBooleanExtra("KEY_IF_SELL_OR_RENT_LIST_FROM_DETAIL", false)==true){
			Utility.currentSellOrRentActivityFromDetail=this;
		}
		
		canAdd=true;
		getView();
	}
	
	private void getView() {
		setTitleView();
		setListView();
	}

	private void setTitleView() {
		this.shaixuanLayout=(LinearLayout) findViewById(R.id.districthouselist_shaixuan_layout);
    	
		this.titlenameText= (TextView) findViewById(R.id.districthouselist_title_name);
		this.titleAddressText= (TextView) findViewById(R.id.districthouselist_title_address);
		this.titleNumberText=(TextView) findViewById(R.id.districthouselist_title_number);
		this.titlePriceText=(TextView) findViewById(R.id.districthouselist_title_pricenumber);
		
		String type=getIntent().getStringExtra("type");
		
		// In map search mode the filter bar is hidden and no header extras are read, so
		// titleNumber stays 0. The scroll handler then finds the list size not below 0 and removes
		// the footer instead of paging.
		if(type!=null&&type.equals("mapsearch")){
			titlenameText.setText("\u641c\u7d22\u5217\u8868");
			this.shaixuanLayout.setVisibility(View.GONE);
			
		}else{
			if(Utility.rentHouseListMessage_List.size()>0){
				// The total comes from the first entry's getTotalCount string, and
				// Integer.parseInt throws NumberFormatException if that is not a plain integer.
				// With an empty list, titleNumber stays 0.
				titleNumber=Integer.parseInt(Utility.rentHouseListMessage_List.get(0).getTotalCount());
			}
			
			titlename=getIntent().getStringExtra("name");
			titleAddress=getIntent().getStringExtra("address");
			titlePrice=getIntent().getStringExtra("defaultAvgPriceText");
			region=getIntent().getStringExtra("region");

			titlenameText.setText(titlename);
			titleAddressText.setText(titleAddress);
			titleNumberText.setText(titleNumber+"");
			titlePriceText.setText(titlePrice);
			
		}
		

		this.backButton=(ImageButton) findViewById(R.id.districthouselist_title_backButton);	
		this.homeButton=(ImageButton) findViewById(R.id.districthouselist_title_homeButton);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RentHouseListActivity.this.finish();
			}
		});
		this.homeButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing HomeActivity
				// in the task, so going home unwinds the stack down to it.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				it.setClass(RentHouseListActivity.this, HomeActivity.class);
				startActivity(it);
			}
		});
		
		this.detailButton=(ImageButton) findViewById(R.id.districthouselist_title_detailbutton);	
		this.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opened here is closed by successHandler or failureHandler.
				Utility.showProgressDialog(RentHouseListActivity.this, "\u8bf7\u7a0d\u5019", "\u52a0\u8f7d\u6570\u636e\u4e2d...");
				new Thread(){
					public void run(){
						
						try{
							getJSON();
							// getJSON catches its own exceptions, so the outcome is judged by
							// whether the shared detail list is non-null after the call.
							if(Utility.districtdetailMessage_List!=null){
								successHandler.sendMessage(successHandler.obtainMessage());
								
							}else{
								failureHandler.sendMessage(failureHandler.obtainMessage());
							}
						}catch(Exception e){
							e.printStackTrace();
						}

					}		
					
				}.start();		

			}
		});
		
	}
	
    
    private void setListView() {
    	this.listView=(ListView) findViewById(R.id.districthouselist_listview);
    	listView.setDividerHeight(0);
    	listView.setOnScrollListener(this);
    	this.addPageLayout=Utility.addPageProgressBarLayout(this);
    	this.listView.addFooterView(addPageLayout);
    	listViewMsgList=Utility.rentHouseListMessage_List;
    	adapter=new RentHouseListAdapter(this, listViewMsgList);
    	this.listView.setAdapter(adapter);
	}
    
    private void getJSON() {
		// The query carries the token and city prefixes from Utility plus the region and name read
		// from the Intent in setTitleView, so setTitleView must run first. In map search mode both
		// fields stay null.
		String URL="http://open.house-data.example/district/show?"+Utility.URL_TOKEN+Utility.URL_CITY+"&region="+region+"&name="+titlename;	

		try {
			String districtdetailJSON=Utility.getJSONData(this, URL);
			DistrictDetailJSON detail_json=new DistrictDetailJSON(districtdetailJSON);
			Utility.districtdetailMessage_List=detail_json.getList();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * These handlers are built as fields while the activity is constructed on the main thread, so
	 * their handleMessage runs there and can touch views.
	 */
	private Handler successHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent=new Intent();
			// Data.supportMap chooses between the detail screen with a map and the one without.
			if(Data.supportMap==true){
				intent.setClass(RentHouseListActivity.this, DistrictDetailActivity.class);
			}else{
				intent.setClass(RentHouseListActivity.this, DistrictDetailNoMapActivity.class);
			}
			RentHouseListActivity.this.startActivity(intent);
			
		}
	};
	
	private Handler failureHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			// failureHandler serves both the detail request and paging, so it also hides the
			// paging footer and reopens canAdd.
			addPageLayout.setVisibility(View.GONE);
			canAdd=true;
			Toast	t= Toast.makeText(RentHouseListActivity.this, "\u52a0\u8f7d\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG);
			t.show();
		}
	};
	


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem is the adapter position of the last visible row, counting the footer.
		lastItem=firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// canAdd keeps paging to one request at a time. It is cleared here and set again by
		// addPage_successHandler or failureHandler.
		if(lastItem>=adapter.getCount()&& scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && canAdd==true){
			canAdd=false;
			// Paging continues only while fewer rows are loaded than titleNumber. Once all are
			// loaded the footer is removed, and because canAdd stays false no further request
			// starts.
			if(listViewMsgList.size()<titleNumber){
				pageIndex++;
				addPageLayout.setVisibility(View.VISIBLE);
				new Thread(){
					public void run(){
						try{
							// A network failure inside addPage goes to failureHandler, and the
							// next scroll asks for the same page again.
							addPage();
						}catch(Exception e){
							
						}
					}
					
				}.start();
			}else{
				listView.removeFooterView(addPageLayout);
			}
		}
		
	}

	private void addPage() {
		// The page number is appended to the base URL kept in Utility; for example, pageIndex 3
		// adds "&pageIndex=3".
		String URL=Utility.SellHouseListActivity_URL+"&pageIndex="+pageIndex;

		try {
			String addPageStr=Utility.getJSONData(this, URL);
			RentListJSON addList_json= new RentListJSON(addPageStr);
			ArrayList<RentListMessage> addPageList=addList_json.getList();
			if(addPageList!=null){
				// The rows are added to the adapter's list on the UI thread, in the handler.
				this.addPage_successHandler.sendMessage(addPage_successHandler.obtainMessage(0, addPageList));
			}else
			{
				// A null page is reported through the same failure toast as the detail request.
				pageIndex--;
				this.failureHandler.sendMessage(failureHandler.obtainMessage());
			}					
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			pageIndex--;
			this.failureHandler.sendMessage(failureHandler.obtainMessage());
		} catch (IOException e) {
			e.printStackTrace();
			pageIndex--;
			this.failureHandler.sendMessage(failureHandler.obtainMessage());
		}
	}

	
	private Handler addPage_successHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addPageLayout.setVisibility(View.GONE);
			// msg.obj carries the page list that addPage sent through obtainMessage(0,
			// addPageList).
			ArrayList<RentListMessage> addPageList=(ArrayList<RentListMessage>) msg.obj;
			int iLen=addPageList.size();
			for(int i=0;i<iLen;i++){
				// Rows go into listViewMsgList, the same list object handed to the adapter in
				// setListView and held in Utility, so the shared list grows too.
				listViewMsgList.add(addPageList.get(i));
			}
			adapter.notifyDataSetChanged();
			// canAdd is set only after notifyDataSetChanged, so the next scroll check compares
			// against the enlarged count.
			canAdd=true;
		}
	};
	
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The same extra check as onCreate applies, so an instance that never registered leaves
		// the field alone.
		if(getIntent().getBooleanExtra("KEY_IF_SELL_OR_RENT_LIST_FROM_DETAIL", false)==true){
			Utility.currentSellOrRentActivityFromDetail=null;
		}
		
	}

}
