/*
 * Shows a paged list of houses for sale, loaded from a JSON query and kept in
 * Utility.sellListMessage_List. onCreate wires the views and, for house types 1 and 2, reuses the
 * shared list. When Utility.isNeedRefresh_SellList is set, onResume starts a worker thread that
 * rebuilds filterURL from the Utility filter fields and loads page 1. An idle scroll at the end
 * fetches the next page while fewer rows are loaded than the total in the first row. Worker
 * threads report through three Handlers, which are built with the activity and so run on its
 * thread; they share messageList, pageIndex and canAdd with the scroll listener.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.SellListAdapter;
import com.lornera.fangjia.control.parseJSON.SellHouseListJSON;
import com.lornera.fangjia.domain.SellListMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class SellListActivity extends NotitleActivity implements OnScrollListener {

	/**
	 * Set in each onCreate and returned by getInstance. onDestroy does not clear it, so it keeps
	 * the most recently created instance.
	 */
	private static SellListActivity instance;// 得到该activity的唯一实例
	private TextView title_numberLabel, titleText, filterText;
	private ImageButton backButton, homeButton, shaixuanButton;
	/**
	 * The query without the page parameter. The filter button also passes it to
	 * SellFilterActivity, so it stays null there until a refresh has run.
	 */
	private String filterURL;

	private ListView listView;
	private SellListAdapter adapter;
	private ArrayList<SellListMessage> messageList;
	/**
	 * 1-based number of the last page requested. The scroll listener raises it before a fetch, and
	 * a failed fetch lowers it again.
	 */
	private int pageIndex = 1; // 页数
	/**
	 * Index of the last visible row as reported by onScroll. It counts the list view's own rows,
	 * footer included, and is compared with the adapter's count to detect the end.
	 */
	private int lastItem;// ListView 中最后一个值
	private LinearLayout progressBarLayout, listViewLayout, addPageLayout;// progress加载、listview组件、添加progress加载组建
	/**
	 * Total taken from the first row in setTitleButton. It is 0 when no list is loaded, which
	 * makes the scroll listener remove the footer instead of fetching.
	 */
	private int titleNumber;
	// 标识是否可以加载数据
	private boolean canAdd = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.districtlist);
		instance = this;
		// 统计页面
		Utility.trackPageView("/SellList");

		backButton = (ImageButton) findViewById(R.id.dislist_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dislist_title_homeButton);
		// 筛选btn
		shaixuanButton = (ImageButton) findViewById(R.id.shuaixuan_button);
		title_numberLabel = (TextView) findViewById(R.id.dislist_number_label2);
		title_numberLabel.setText("套房源");
		listView = (ListView) findViewById(R.id.dislist_listview);
		listView.setOnScrollListener(this);
		progressBarLayout = (LinearLayout) findViewById(R.id.dislist_progressbarlayout);
		listViewLayout = (LinearLayout) findViewById(R.id.dislist_listviewlayout);

		// getExtras() is read without a null check, so the starting intent must carry extras. A
		// missing KEY_HOUSE_TYPE reads as 0 and skips the branch below.
		int type = getIntent().getExtras().getInt("KEY_HOUSE_TYPE");
		if (type == 1 || type == 2) {
			// Types 1 (similar houses) and 2 take the shared list and wire the title buttons at
			// this point. With any other type, messageList stays null until a refresh finishes.
			messageList = Utility.sellListMessage_List;
			// 第一次进来初始化
			if (messageList != null && messageList.size() > 0) {
				setTitleButton();
			}
			adapter = new SellListAdapter(this, messageList);
			listView.setAdapter(adapter);
			// 没有筛选按钮
			shaixuanButton.setVisibility(View.GONE);
		}

		// 判断该算是否是其他活动社区列表有更多按钮后推入该活动
		if (getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST",
				false)) {
			Utility.currentMoreListActivity = this;
		}

		// 取消列表分割线
		listView.setDividerHeight(0);

		// The load-more footer is added before setAdapter, as ListView requires on platform
		// versions before 4.4.
		addPageLayout = Utility.addPageProgressBarLayout(this);
		listView.addFooterView(addPageLayout);
		// Replaces any adapter set above with one over the same list. For other types it wraps
		// null until a refresh handler swaps it.
		adapter = new SellListAdapter(this, messageList);
		listView.setAdapter(adapter);

		// A null list (any type other than 1 or 2, or no shared list yet) makes onResume load page
		// 1.
		if (messageList == null) {
			Utility.isNeedRefresh_SellList = true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// 设定小区名称
		titleText = (TextView) findViewById(R.id.dislist_title_name);
		titleText.setText(getIntent().getExtras().getString(
				"KEY_TITLE_NAME"));

		// The flag is cleared right after the worker starts, so a later resume shows the current
		// list instead of fetching again.
		if (Utility.isNeedRefresh_SellList) {
			// 加载progressBar
			progressBarLayout = (LinearLayout) findViewById(R.id.dislist_progressbarlayout);
			listViewLayout = (LinearLayout) findViewById(R.id.dislist_listviewlayout);
			progressBarLayout.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
			// The network call stays off the UI thread. Any exception from refreshListView,
			// including from URL encoding, becomes a failureHandler message.
			Thread one = new Thread() {
				public void run() {
					try {
						// 页数加载肯定从1
						pageIndex = 1;
						refreshListView();
					} catch (Exception e) {
						failureHandler.sendMessage(failureHandler.obtainMessage());
					}
				}
			};
			one.start();
			Utility.isNeedRefresh_SellList = false;
		} else {
			// Without a refresh, this list is copied back to the shared field, so the field holds
			// this screen's rows, including appended pages.
			Utility.sellListMessage_List = messageList;
		}

	}

	public static SellListActivity getInstance() {
		return instance;
	}

	/**
	 * 设置筛选条件并重新设置列表
	 */
	public void changeLocationStatus(String areaStr, String blockStr,
			String sellpriceStr, String acreageStr, String typeStr, String url) {
		// 页数加载肯定从1
		pageIndex = 1;
		// 存入筛选变量
		SellFilterActivity.areaStr = areaStr;
		// getFromFilter reads these static labels back to build the summary text.
		SellFilterActivity.blockStr = blockStr;
		SellFilterActivity.sellpriceStr = sellpriceStr;
		SellFilterActivity.acreageStr = acreageStr;
		SellFilterActivity.typeStr = typeStr;
		// Shows whatever list is in the shared field, so the caller must put the filtered rows
		// there first. filterText is only assigned in setTitleButton, so that must have run before
		// this.
		messageList = Utility.sellListMessage_List;
		filterText.setText(getFromFilter());// 设置选择筛选的字符

		// 筛选完,重新设置ListView
		adapter = new SellListAdapter(this, messageList);
		listView.setAdapter(adapter);
	}

	// 初始化头部按钮
	private void setTitleButton() {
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
				// CLEAR_TOP returns to an existing HomeActivity in the task and finishes the
				// activities above it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SellListActivity.this, HomeActivity.class);
				SellListActivity.this.startActivity(intent);
			}
		});

		filterText = (TextView) findViewById(R.id.filter_txt);
		filterText.setText(getFromFilter());// 设置选择筛选的字符

		// 此时messageList的值已经保存
		if (messageList != null && messageList.size() > 0) {
			// getTotalCount is a string, and parseInt throws NumberFormatException unless it is a
			// plain integer. For example, "135" gives 135, so paging goes on until 135 rows are
			// loaded.
			titleNumber = Integer.parseInt(messageList.get(0).getTotalCount());
		} else {
			titleNumber = 0;
		}
		shaixuanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filter options come from Utility.filterDataMessage_List. Until they are
				// loaded, the button only shows a toast.
				if (Utility.filterDataMessage_List != null
						&& Utility.filterDataMessage_List.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(SellListActivity.this,
							SellFilterActivity.class);
					Bundle daMap = new Bundle();
					// The current labels and filterURL go along, so the filter screen opens with
					// the present choices.
					daMap.putInt("KEY_ACTIVITY_ID", 4);
					// 判断以何种形式进入筛选活动
					daMap.putString("areaStr",
							SellFilterActivity.areaStr);
					daMap.putString("blockStr",
							SellFilterActivity.blockStr);
					daMap.putString("sellpriceStr",
							SellFilterActivity.sellpriceStr);
					daMap.putString("acreageStr",
							SellFilterActivity.acreageStr);
					daMap.putString("typeStr",
							SellFilterActivity.typeStr);
					daMap.putString("url", filterURL);
					intent.putExtras(daMap);

					SellListActivity.this.startActivity(intent);
				} else {// 没加载清数据,Toast提示
					Toast t = Toast.makeText(SellListActivity.this, "尚未加载筛选数据",
							Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});
	}

	// 刷新ListView数据
	private void refreshListView() throws UnsupportedEncodingException {
		// filterURL is rebuilt from the Utility filter fields on every refresh, and addPage later
		// appends pageIndex to this same string.
		filterURL = "http://api.property-data.example/sellHouse/list?"
				+ Utility.URL_TOKEN
				+ Utility.URL_CITY
				+ "&region="
				+ Utility.URL_SELLFILTER_REGION
				+ "&block="
				+ Utility.URL_SELLFILTER_BLOCK
				+ "&totalPriceStart="
				+ Utility.URL_SELLFILTER_TOTALPRICESTART
				+ "&totalPriceEnd="
				+ Utility.URL_SELLFILTER_TOTALPRICEEND
				+ "&areaStart="
				+ Utility.URL_SELLFILTER_AREASTART
				+ "&areaEnd="
				+ Utility.URL_SELLFILTER_AREAEND
				+ "&room="
				+ Utility.URL_SELLFILTER_ROOM
				+ "&keyword=" + URLEncoder.encode(SellFilterActivity.keyword, "UTF-8");
		String URL = filterURL + "&pageIndex=" + pageIndex;
		System.out.println(URL);
		try {
			// A blocking network call, which is why it only runs from the worker thread started in
			// onResume.
			String selllistStr = Utility.getJSONData(SellListActivity.this,URL);
			SellHouseListJSON selllist_json = new SellHouseListJSON(selllistStr);
			// 得到解析好的数据(如果Activity被销毁则需要重新通过如下方式赋值)
			Utility.sellListMessage_List = selllist_json.getList();
			// A null or empty result counts as failure. failureHandler then shows the not-found
			// toast and rebuilds the adapter over the shared field.
			if (Utility.sellListMessage_List != null
					&& Utility.sellListMessage_List.size() > 0) {
				messageList = Utility.sellListMessage_List;
				refresh_successHandler.sendMessage(refresh_successHandler
						.obtainMessage());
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

	// listView变动时执行
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: rows 10 to 15 visible gives firstVisibleItem 10 and visibleItemCount 6, so
		// lastItem is 15.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 参数scrollState（public static final int SCROLL_STATE_FLING = 2;惯性 public
	 * static final int SCROLL_STATE_IDLE = 0;静止没有滚动 public static final int
	 * SCROLL_STATE_TOUCH_SCROLL = 1;正在滚动）
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("********addPage************11");
		// Passes only when scrolling stops with the last data row or the footer in view. Example:
		// with 20 loaded rows, getCount() is 20, so lastItem 19 or 20 (the footer) passes.
		if ((lastItem >= adapter.getCount() - 1)
				&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
			System.out.println("********addPage************222");
			// 重置标识
			if (canAdd) {
				System.out.println("********addPage************333");
				// Cleared before the fetch, so further idle events do nothing until a handler or
				// the else branch sets it back.
				canAdd = false;
				// Once every row reported by titleNumber is loaded, or no list came at all, the
				// footer is removed for good and canAdd is restored.
				if (messageList != null && messageList.size() < titleNumber) {
					System.out.println("********addPage************444");
					pageIndex = pageIndex + 1;
					addPageLayout.setVisibility(View.VISIBLE);
					Thread one = new Thread() {
						public void run() {
							try {
								addPage();
							} catch (Exception e) {
								// addPage itself catches only ClientProtocolException and
								// IOException. Any other exception ends up here and steps the page
								// back the same way.
								pageIndex = pageIndex - 1;
								failureHandler.sendMessage(failureHandler.obtainMessage());
							}
						}
					};
					one.start();
				} else {
					// 去掉progressBar
					listView.removeFooterView(addPageLayout);
					// 恢复标识
					canAdd = true;
				}
			}
		}
	}

	/**
	 * Fetches the next page on the worker thread. The handler appends it to messageList and
	 * notifies the adapter on the UI thread. A failure steps pageIndex back, hides the footer and
	 * restores canAdd, so a later scroll asks for the same page again.
	 */
	private void addPage() {

		String URL = filterURL + "&pageIndex=" + pageIndex;
		try {
			String addPageStr = Utility.getJSONData(SellListActivity.this, URL);
			SellHouseListJSON selllist_json = new SellHouseListJSON(addPageStr);
			ArrayList<SellListMessage> addPageList = selllist_json.getList();
			if (addPageList != null) {
				addPage_successHandler.sendMessage(addPage_successHandler
						.obtainMessage(0, addPageList));
			} else {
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
	public void onDestroy() {
		super.onDestroy();
		// 判断该算是否是其他活动社区列表有更多按钮后推入该活动
		if (getIntent().getExtras().getBoolean("KEY_IF_MORE_LIST",
				false)) {
			Utility.currentMoreListActivity = null;
		}
	}

	/**
	 * 拼接已选择的筛选条件文字
	 */
	private String getFromFilter() {
		StringBuilder result = new StringBuilder();
		result.append("您已经选择:");
		if (!"".equals(SellFilterActivity.keyword)) {
			result.append("," + SellFilterActivity.keyword);
		}
		// Null labels and labels equal to "不限" are left out of the summary.
		if (SellFilterActivity.areaStr != null
				&& !"不限".equals(SellFilterActivity.areaStr)) {
			result.append("," + SellFilterActivity.areaStr);
		}
		if (SellFilterActivity.blockStr != null
				&& !"不限".equals(SellFilterActivity.blockStr)) {
			result.append("," + SellFilterActivity.blockStr);
		}
		if (SellFilterActivity.sellpriceStr != null
				&& !"不限".equals(SellFilterActivity.sellpriceStr)) {
			result.append("," + SellFilterActivity.sellpriceStr);
		}
		if (SellFilterActivity.acreageStr != null
				&& !"不限".equals(SellFilterActivity.acreageStr)) {
			result.append("," + SellFilterActivity.acreageStr);
		}
		if (SellFilterActivity.typeStr != null
				&& !"不限".equals(SellFilterActivity.typeStr)) {
			result.append("," + SellFilterActivity.typeStr);
		}

		// Every appended part starts with a comma, so the prefix followed by a comma means at
		// least one choice. Stripping it turns choices A and B into "A,B"; no choice yields an
		// empty string.
		String str = result.toString();
		if (str.contains("您已经选择:,")) {
			str = str.replaceFirst("您已经选择:,", "");

		} else {// 没有筛选条件
			str = "";
		}
		return str;
	}

	/**
	 * 更新完信息后的操作,放在成功后的Handler中
	 */
	private Handler addPage_successHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 去掉progressBar
			addPageLayout.setVisibility(View.GONE);
			// msg.obj is the list that addPage passed through obtainMessage(0, list). Its rows are
			// appended to messageList, which can be the same object as the shared field, and the
			// current adapter is notified.
			ArrayList<SellListMessage> addPageList = (ArrayList<SellListMessage>) msg.obj;
			int iLen = addPageList.size();
			for (int i = 0; i < iLen; i++) {
				messageList.add(addPageList.get(i));
			}
			adapter.notifyDataSetChanged();
			// 恢复标识
			canAdd = true;
		}

	};
	/**
	 * 更新完信息后的操作,放在成功后的Handler中
	 */
	private Handler refresh_successHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//取消该页面dialog
			progressBarLayout.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
			// Reads the shared field rather than msg, since refreshListView stored the parsed list
			// there before posting.
			messageList = Utility.sellListMessage_List;
			// 第一次进来初始化
			setTitleButton();
			// A new adapter is set because messageList now refers to a different list object than
			// the old adapter holds.
			adapter = new SellListAdapter(SellListActivity.this, messageList);
			listView.setAdapter(adapter);
			
		}

	};
	/**
	 * 针对加载页面数据为空的操作
	 */
	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes any progress dialog opened through Utility before the list is shown again.
			Utility.closeProgressDialog();
			//取消该页面dialog
			progressBarLayout.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
			addPageLayout.setVisibility(View.GONE);
			// Lets the next idle scroll at the end try again.
			canAdd = true;
			// Also runs on a load-more failure, where it rebuilds the list from the shared field.
			messageList = Utility.sellListMessage_List;
			// 第一次进来初始化
			setTitleButton();
			adapter = new SellListAdapter(SellListActivity.this, messageList);
			listView.setAdapter(adapter);
			Toast toast = Toast.makeText(SellListActivity.this, "抱歉,未找到符合条件的房源...",
					10);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	};

}
