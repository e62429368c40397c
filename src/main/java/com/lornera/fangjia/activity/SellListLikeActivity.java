/*
 * Shows a paged list of houses taken from Utility.sellListLikeMessage_List, using
 * Utility.LikeHouseListActivity_URL as the base query. onCreate wires the views, plus the title
 * buttons and count when the shared list has rows; nothing is fetched at start. An idle scroll at
 * the end requests the next page on a worker thread while fewer rows are loaded than titleNumber.
 * Two Handlers, built with the activity, apply the page or the failure on its thread and share
 * messageList, pageIndex and canAdd with the scroll listener.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.SellListLikeAdapter;
import com.lornera.fangjia.control.parseJSON.SellHouseListJSON;
import com.lornera.fangjia.domain.SellListMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class SellListLikeActivity extends NotitleActivity implements OnScrollListener  {
	
	/**
	 * Set in each onCreate and returned by getInstance; onDestroy does not clear it.
	 */
	private static SellListLikeActivity instance;//得到该activity的唯一实例
	private TextView title_numberLabel,titleText,title_numberText;
	private ImageButton backButton,homeButton;
	/**
	 * Set only when the shared list has rows. addPage appends the page number to it.
	 */
	private String filterURL;
	
	private ListView listView;
	private SellListLikeAdapter adapter;
	private ArrayList<SellListMessage> messageList;
	/**
	 * 1-based number of the last page requested. The scroll listener raises it, and a failed
	 * request lowers it again.
	 */
	private int pageIndex = 1;	// 页数
	private int lastItem;// ListView 中最后一个值
	private LinearLayout addPageLayout;// 添加progress加载组件
	/**
	 * Total taken from the first row by setTitleButton. It stays 0 when no list is loaded, so
	 * scrolling removes the footer instead of fetching.
	 */
	private int titleNumber;
	//标识是否可以加载数据
	private boolean canAdd = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.districtlist);
		instance = this;
		//统计页面
		Utility.trackPageView("/SellList");
		
		backButton = (ImageButton) findViewById(R.id.dislist_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dislist_title_homeButton);
		title_numberLabel = (TextView) findViewById(R.id.dislist_number_label2);
		title_numberLabel.setText("套房源");
		listView = (ListView) findViewById(R.id.dislist_listview);
		listView.setOnScrollListener(this);
		


		// With a null or empty shared list, the title buttons stay unwired, filterURL stays null
		// and titleNumber stays 0.
		messageList = Utility.sellListLikeMessage_List;
		//第一次进来初始化
		if(messageList!=null&&messageList.size()>0){
			setTitleButton();
			filterURL = Utility.LikeHouseListActivity_URL;
		}
		

		
		
		//判断该算是否是其他活动社区列表有更多按钮后推入该活动
		if(getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST", false)){
			Utility.currentMoreListActivity = this;
		}
		
		// 取消列表分割线
		listView.setDividerHeight(0);
		
		addPageLayout = Utility.addPageProgressBarLayout(this);
		// The footer goes in before setAdapter, as ListView requires on platform versions before
		// 4.4.
		listView.addFooterView(addPageLayout);
		adapter = new SellListLikeAdapter(SellListLikeActivity.this, messageList);
		listView.setAdapter(adapter);
	
	}
  
	@Override
	public void onResume(){
		super.onResume();
		//设定小区名称
		titleText = (TextView) findViewById(R.id.dislist_title_name);
		titleText.setText(getIntent().getExtras().getString("KEY_TITLE_NAME"));
	}
	
	public static SellListLikeActivity getInstance(){
		return instance;
	}
	

	
	
	//初始化头部按钮
	private void setTitleButton(){
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				    finish();
			}
		});
		
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SellListLikeActivity.this, HomeActivity.class);
				SellListLikeActivity.this.startActivity(intent);
			}
		});
		
		title_numberText = (TextView) findViewById(R.id.dislist_number_txt);
		//此时messageList的值已经保存
		if(messageList!=null && messageList.size()>0){
			// KEY_HOUSE_TYPE selects how the total is shown. getInt returns 0 when the key is
			// absent.
			int type = getIntent().getExtras().getInt(
					"KEY_HOUSE_TYPE");
			switch (type) {
			case 0:
				// Type 0 hands the raw count string to Utility.setHouseNumberText for formatting.
				titleNumber = Integer.parseInt(messageList.get(0).getTotalCount());
				Utility.setHouseNumberText(messageList.get(0).getTotalCount(),title_numberText,title_numberLabel);
				break;
			case 1:
				titleNumber = Integer.parseInt(messageList.get(0).getTotalCount());
				// Integer division truncates: a total of 25300 shows as "2万".
				if (titleNumber>10000) {
					title_numberText.setText(titleNumber/10000 + "万");
				}else {
					title_numberText.setText(titleNumber+"");
				}
				break;
			case 2:
				titleNumber = Integer.valueOf(messageList.get(0).getTotalCount());
				title_numberText.setText(titleNumber+"");
				break;
			// Other types leave titleNumber at its field default of 0, since setTitleButton is
			// called only from onCreate, so the scroll listener never fetches.
			default:
				break;
			}
		}else{
			titleNumber = 0;
		}
	}
	
	//listView变动时执行
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: rows 4 to 9 visible gives 4 + 6 - 1 = 9, counted over the list view's rows,
		// footer included.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	/**
	 * 参数scrollState（public static final int SCROLL_STATE_FLING = 2;惯性
		public static final int SCROLL_STATE_IDLE = 0;静止没有滚动
		public static final int SCROLL_STATE_TOUCH_SCROLL = 1;正在滚动）
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Passes when scrolling stops with the last data row or the footer in view.
		if ((lastItem >= adapter.getCount() - 1)
				&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
			// 重置标识
			if (canAdd) {
				// Cleared before the fetch, so repeated idle events do nothing until a handler or
				// the else branch restores it.
				canAdd = false;
				// Pages are requested only while fewer rows are loaded than titleNumber; otherwise
				// the footer is removed for good.
				if (messageList.size() < titleNumber) {
					pageIndex = pageIndex + 1;
					addPageLayout.setVisibility(View.VISIBLE);
					Thread one = new Thread() {
						public void run() {
							try {
								addPage();
							} catch (Exception e) {}
						}
					}; 
					one.start();
				}else{
					// 去掉progressBar
					listView.removeFooterView(addPageLayout);
					// 恢复标识
					canAdd = true;
				}
			}
		}
	}

	/**
	 * Runs on a worker thread. The handler appends the page into the same list object that the
	 * shared static field holds, so that list grows across visits.
	 */
	private void addPage() {
		
		String URL = filterURL + "&pageIndex=" + pageIndex;
		try {
			String addPageStr = Utility.getJSONData(SellListLikeActivity.this,URL);
			SellHouseListJSON selllist_json = new SellHouseListJSON(addPageStr);
			ArrayList<SellListMessage> addPageList = selllist_json.getList();
			// A null page or a failed request shows a connection-failure dialog, hides the footer
			// and restores canAdd; a failed request also steps pageIndex back, so a later scroll
			// asks for the same page again.
			if(addPageList!=null){
				addPage_successHandler.sendMessage(addPage_successHandler
	                    .obtainMessage(0, addPageList));
			}else{
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			pageIndex = pageIndex - 1;
			failureHandler.sendMessage(failureHandler.obtainMessage());
		} catch (IOException e) {
			e.printStackTrace();
			pageIndex = pageIndex - 1;
			failureHandler.sendMessage(failureHandler.obtainMessage());
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		//判断该算是否是其他活动社区列表有更多按钮后推入该活动
		if(getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST", false)){
			Utility.currentMoreListActivity = null;
		}
		
	}
	/**
	 * 更新完信息后的操作,放在成功后的Handler中
	 */
	private Handler addPage_successHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            //去掉progressBar
	            addPageLayout.setVisibility(View.GONE);
	            // msg.obj is the list that addPage passed through obtainMessage(0, list).
	            ArrayList<SellListMessage> addPageList = (ArrayList<SellListMessage>) msg.obj;
	            int iLen = addPageList.size();
	            for(int i = 0;i<iLen;i++){
	                messageList.add(addPageList.get(i));
	            }
	            // The adapter was built over this same list object, so a notify is enough to show
	            // the new rows.
	            adapter.notifyDataSetChanged();
	            //恢复标识
	            canAdd = true;
	    }

	};
	/**
	 * 针对加载页面数据为空的操作
	 */
	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Unlike the sell list screen, a failure leaves the list and adapter as they are. It
			// only hides the footer, restores canAdd and shows an alert.
			Utility.closeProgressDialog();
			addPageLayout.setVisibility(View.GONE);
			canAdd = true;
			Utility.showAlertDialog(SellListLikeActivity.this, "连接失败","返回");
		}
	};
	

}
