/*
 * Lists the districts found by More_EstimateActivity and, when one is tapped, fetches that
 * district's detail on a worker thread and opens More_EstimateSecondActivity. The list comes from
 * the static Utility.moreDis_List, which the previous screen fills before starting this one. The
 * detail goes into the static More_EstimateActivity.MoreEstimateMessageOne_List. As on the search
 * screen, CURRENT_THREAD_ID lets a back press or a newer tap discard an older request's result,
 * and Handlers bring results back to the main thread.
 */
package com.lornera.fangjia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.DistrictListAdapter;
import com.lornera.fangjia.control.parseJSON.MoreEstimateOneJSON;
import com.lornera.fangjia.domain.DistrictMapMessage;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class More_EstimateListActivity extends NotitleActivity {
	private ImageButton backButton;
	private ListView listView;
	private DistrictListAdapter esitmateAdapter;
	private TextView numberText;
	private MoreEstimateOneJSON moreOne_json;
	private ArrayList<DistrictMapMessage> messageList;
	private ProgressDialog dialog;			//弹出图层 
	public Thread dialogThread;
	/**
	 * Set on the main thread at click time and read later by the worker and by successHandler,
	 * which forwards it as the "postion" extra.
	 */
	private int index; 						//点击的item序号
	public long CURRENT_THREAD_ID = -1;		//当前线程id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_estimate_list);
		
		Utility.trackPageView("/MoreEstimateList");
		// The same list object as Utility.moreDis_List, not a copy.
		messageList = Utility.moreDis_List;
		getView();
		getList();
	}
	
	private void getView(){
		numberText = (TextView)findViewById(R.id.dislist_number_txt);
		// Reads the total from the first element, so the list must not be empty;
		// More_EstimateActivity opens this screen only when more than one district matched.
		numberText.setText(messageList.get(0).getTotleSize());

		backButton = (ImageButton)findViewById(R.id.dislist_title_backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				More_EstimateListActivity.this.finish();
				
			}
		});
	}
	
	private void getList(){
		listView = (ListView)findViewById(R.id.dislist_listview);
		esitmateAdapter = new DistrictListAdapter(this, messageList);
		listView.setAdapter(esitmateAdapter);		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				index = position; // 将点击的po值全局化
				// Evaluates as (not the last row and a footer exists) or no footer: with no footer
				// every row opens a detail, and with one the last row is ignored.
				if(position != listView.getCount()-1
					&& listView.getFooterViewsCount() != 0
					|| listView.getFooterViewsCount() == 0){ 
					//非尾项和非FootView才能点击跳转
					showProgressDialog("请稍候", "加载数据中...");
					dialogThread = new Thread(){
						public void run() {
							try {
								long threadID = this.getId();
								// A back press resets this to -1 and a later tap overwrites it, so
								// only the newest request reaches a handler.
								CURRENT_THREAD_ID = threadID;
								getJSONList(index);
								
								if(threadID == CURRENT_THREAD_ID){
									// If the fetch threw IOException, moreOne_json is null here
									// and the resulting exception is routed to failureHandler.
									More_EstimateActivity.MoreEstimateMessageOne_List = moreOne_json.getList();
									// An empty detail list counts as a server error rather than
									// opening an empty screen.
									if(More_EstimateActivity.MoreEstimateMessageOne_List.size() != 0)					
										successHandler.sendMessage(successHandler.obtainMessage());
									else
										failureHandler.sendMessage(failureHandler.obtainMessage());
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
	
	// 查询所选小区的详细数据
	private void getJSONList(int position) {
		// Reset so that a failed request leaves null instead of a previously tapped district's
		// data.
		moreOne_json = null;
		try {
			String URL = "http://open.fangjia.com/district/show?" + Utility.URL_TOKEN + Utility.URL_CITY + "&region="
					+ URLEncoder.encode(messageList.get(position).getRegion(), "UTF-8")
					+ "&name="
					+ URLEncoder.encode(messageList.get(position).getName(), "UTF-8");
			String jsonStr = Utility.getJSONData(this, URL);
			moreOne_json = new MoreEstimateOneJSON(jsonStr);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/***
	 * ProgressDialog的弹出功能
	 * @param title
	 * @param text
	 */
	public void showProgressDialog(String title,String text){

		dialog = new ProgressDialog(this){

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {

				//捕获back键，设置当前的子线程标记为-1，以中断进程
				if(keyCode == KeyEvent.KEYCODE_BACK){

					// Makes the worker's id check fail, so its result is dropped.
					CURRENT_THREAD_ID = -1;
				}

				return super.onKeyDown(keyCode, event);
			}

		};

		dialog.setTitle(title);
		dialog.setMessage(text);

		dialog.show();

	}
	
	/***
	 * ProgressDialog的关闭函数
	 */
	public void closeProgressDialog(){

		if(dialog != null){
			dialog.dismiss();
		}
	}
		
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			Intent i = new Intent(More_EstimateListActivity.this,
					More_EstimateSecondActivity.class);
			i.putExtra("Activity","More_EstimateListActivity");
			i.putExtra("postion",index);
			startActivity(i);
		};
	};

	/**
	 * Shown both for an empty detail list and for any exception in the worker.
	 */
	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			String text = "服务器数据错误";
			Toast toast = Toast.makeText(More_EstimateListActivity.this,
					text, Toast.LENGTH_SHORT);
			toast.show();
		};
	};
}
