/*
 * Shows how many sell, rent and district results a keyword search found, and opens the matching
 * list screen when a row with a nonzero count is tapped. onCreate reads the keyword, wires the
 * title buttons, and fills the counts from static fields of HomeSearchActivity. It then enables
 * only the rows whose counts are above zero. A tap starts a worker thread that builds the request
 * into the static URL field, parses the reply into a static Utility list and posts to a Handler.
 * That Handler closes the progress dialog and opens the list screen with URL as an extra.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.control.parseJSON.RentListJSON;
import com.lornera.fangjia.control.parseJSON.SellHouseListJSON;

import java.net.URLEncoder;

public class SearchResultActivity extends NotitleActivity {
	
	private String keyword="";
	
	private ImageButton backButton;
	private ImageButton homeButton;
	
	/**
	 * Written by the fetch that ran last and passed on by the success handlers as the "URL" extra.
	 * The list screens append "&pageIndex=N" to it to load more pages. It is static, so every
	 * instance of this screen shares it.
	 */
	public static String URL="";
	private TextView keywordText;
	private LinearLayout disLayout,rentLayout,sellLayout;
	private TextView disCountText,rentCountText,sellCountText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_searchresult);
		
		Utility.trackPageView("/SearchResult");

		keyword = getIntent().getStringExtra("keyword");
    
		// setTextView must run before setLayoutOnclick, because setLayoutOnclick parses the count
		// text views that setTextView fills.
		setTitleButton();
		setTextView();
		setLayoutOnclick();
		
	}

	private void setTitleButton() {
		    
		backButton=(ImageButton)findViewById(R.id.home_searchresult_backButton);
		homeButton=(ImageButton)findViewById(R.id.home_searchresult_homeButton);
		   
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
		}});

		homeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				Intent intent1 = new Intent();
				// If HomeActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes every
				// activity above it, this one included, so Home returns to it rather than piling
				// another copy on top.
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.setClass(SearchResultActivity.this, HomeActivity.class);
				startActivity(intent1);
		}});
	}
	
	private void setTextView() {
		keywordText = (TextView) findViewById(R.id.searchresult_title_keyword);
		keywordText.setText("搜索的“"+keyword+" ”共为您找到");
		
		sellCountText=(TextView) findViewById(R.id.searchresult_sellCount);
		rentCountText=(TextView) findViewById(R.id.searchresult_rentCount);
		disCountText=(TextView) findViewById(R.id.searchresult_disCount);
		// The counts come as strings from static fields of HomeSearchActivity. setLayoutOnclick
		// reads them back from these views to decide which rows respond.
		sellCountText.setText(HomeSearchActivity.sellCount);
		rentCountText.setText(HomeSearchActivity.rentCount);
		disCountText.setText(HomeSearchActivity.disCount);
	}
	
	private void setLayoutOnclick() {
		
		sellLayout=(LinearLayout) findViewById(R.id.searchresult_sellLayout);
		rentLayout=(LinearLayout) findViewById(R.id.searchresult_rentLayout);
		disLayout=(LinearLayout) findViewById(R.id.searchresult_disLayout);
		
		// Integer.parseInt throws NumberFormatException for text that is not a plain whole number,
		// such as an empty string, which would end onCreate here.
		int sellCount = Integer.parseInt(sellCountText.getText().toString());
		int rentCount = Integer.parseInt(rentCountText.getText().toString());
		int disCount = Integer.parseInt(disCountText.getText().toString());
		// A row with a zero count gets no listener, so tapping it does nothing. For example,
		// counts 3, 0 and 12 make the sell and district rows active and leave the rent row inert.
		if(sellCount>0){
		sellLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Utility.showProgressDialog(SearchResultActivity.this,
						"请稍候", "加载中...");
				// The fetch runs off the UI thread. The worker reaches the UI only through the
				// Handler fields below, which are created with this activity and so handle
				// messages on its main thread.
				new Thread(){
		    		@Override
		    		public void run() {
		    		  getSellListJson();
		    	    }
		        }.start();
			}
		});
		}
		
		if(rentCount>0){
			rentLayout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Utility.showProgressDialog(SearchResultActivity.this,
							"请稍候", "加载中...");
					new Thread() {
						@Override
						public void run() {
							getRentListJson();
						}
					}.start();
				}
			});
		}
		
		if(disCount>0){
			disLayout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Utility.showProgressDialog(SearchResultActivity.this,
							"请稍候", "加载中...");
					new Thread(){
			    		@Override
			    		public void run() {
			    			getDisListJson();
			    	    }
					}.start();
				}
			});
		}

	}
	
	private void getDisListJson() {
		 
		// On a failed fetch the failure dialog is shown and nothing goes on to the parser.
		String jsonStr = "";
		try {
			// The keyword is percent-encoded as UTF-8. This URL, without a page number, gives the
			// first page, which the list screen later extends with &pageIndex.
			URL = "http://open.fangjia.com/district/list?" + Utility.URL_TOKEN + Utility.URL_CITY + "&keyword="
					+ URLEncoder.encode(keyword, "UTF-8");
			jsonStr = Utility.getJSONData(this, URL);
		} catch (Exception e) {
			e.printStackTrace();
			failureHandler.sendMessage(failureHandler.obtainMessage());
			return;
		}
		
		// The list is stored on Utility before the message is sent, so the next screen can pick it
		// up as soon as it opens.
		DistrictMapJSON dismap_json = new DistrictMapJSON(jsonStr);
		Utility.searchResultdisMessage_List = dismap_json.getList();
		// The parser was just built with new, so this branch always takes the success path; a
		// failed fetch has already sent failureHandler above.
		if (dismap_json != null) {
			dis_successHandler.sendMessage(dis_successHandler.obtainMessage());
		} else {
			failureHandler.sendMessage(failureHandler.obtainMessage());
		}
	}
	
	// 卖房相关结果
		private void getSellListJson() {
		      
			String jsonStr = "";
			try {
				URL = "http://open.fangjia.com/sellHouse/list?" + Utility.URL_TOKEN + Utility.URL_CITY
					+ "&keyword=" + URLEncoder.encode(keyword, "UTF-8");
				jsonStr = Utility.getJSONData(this, URL);		// 获得返回的数据
			} catch (Exception e) {
				e.printStackTrace();
				failureHandler.sendMessage(failureHandler.obtainMessage());
				return;
			}
				
			SellHouseListJSON selllist_json = new SellHouseListJSON(jsonStr);
			Utility.searchResult_sellListMessage_List = selllist_json.getList();
			if (selllist_json != null) {
				sell_successHandler.sendMessage(sell_successHandler.obtainMessage());
			} else {
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		}
		
		// 租房相关结果
		private void getRentListJson() {
		    
			String jsonStr = "";
			try {
				URL = "http://open.fangjia.com/rentHouse/list?" + Utility.URL_TOKEN + Utility.URL_CITY
						+ "&keyword=" + URLEncoder.encode(keyword, "UTF-8");
				jsonStr = Utility.getJSONData(this, URL);// 获得返回的数据
			} catch (Exception e) {
				e.printStackTrace();
				failureHandler.sendMessage(failureHandler.obtainMessage());
				return;
			}
			// Stored for SearchResultRentListActivity, which uses this same list object and
			// appends later pages to it.
			RentListJSON rentlist_json = new RentListJSON(jsonStr);
			Utility.searchResult_rentListMessage_List = rentlist_json.getList();
			if (rentlist_json != null) {
				rent_successHandler
						.sendMessage(rent_successHandler.obtainMessage());
			} else {
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		}
		
		// 小区
		private Handler dis_successHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Utility.closeProgressDialog();
				Intent intent = new Intent();
				// The next screen gets only the request URL through the intent and uses it as the
				// base for paging; the first page travels through the static Utility list.
				intent.putExtra("URL", URL);
				intent.setClass(SearchResultActivity.this, SearchResultDisListActivity.class);
				startActivity(intent);
			}
		};
		
		// 卖房
		private Handler sell_successHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Utility.closeProgressDialog();
				Intent intent = new Intent();
				intent.putExtra("URL", URL);
                intent.setClass(SearchResultActivity.this, SearchResultSellListActivity.class);
                startActivity(intent);
			}
		};

		// 租房
		private Handler rent_successHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Utility.closeProgressDialog();
				Intent intent = new Intent();
				intent.putExtra("URL", URL);
				intent.setClass(SearchResultActivity.this, SearchResultRentListActivity.class);
				startActivity(intent);
			}
		};
		
		/**
		 * Shared by all three fetches. It closes the dialog opened by the tap and shows a
		 * connection-failed alert, leaving the user on this screen.
		 */
		private Handler failureHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Utility.closeProgressDialog();
				Utility.showAlertDialog(SearchResultActivity.this,"连接失败", "返回");
			}
		};
		
}
