/*
 * Collects a second-hand home's details for a district chosen on an earlier screen, then requests
 * either a price estimate or the district's detail and map data. setView fills the district header
 * from one of two sources chosen by the launching intent and stores it in message1 or message2.
 * Every URL builder later branches on which of the two is non-null. Each button starts a worker
 * thread that clears a shared static result list, fetches and parses JSON into it, then posts to a
 * main-thread Handler according to whether the list is null, empty or filled. CURRENT_THREAD_ID
 * lets only the most recently started worker report, so a result from an earlier click is dropped.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.control.parseJSON.MoreEstimateOneJSON;
import com.lornera.fangjia.domain.DistrictMapMessage;
import com.lornera.fangjia.domain.MoreEstimateMessageOne;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class More_EstimateSecondActivity extends NotitleActivity{
	
	/**
	 * Set only when launched from More_EstimateActivity, and taken as the first entry of that
	 * screen's static list.
	 */
	private MoreEstimateMessageOne message1;
	/**
	 * Set only when launched from More_EstimateListActivity, and taken from Utility.moreDis_List
	 * at the index passed in the intent.
	 */
	private DistrictMapMessage message2;
	private ImageButton backButton;
	private ImageButton disdetailButton;
	private Button estimateButton;
	private TextView disNameText;
	private TextView averpriceText;
	private TextView addressText;
	
	private EditText houseNumberEdit;
	private EditText roomNumberEdit;
	private EditText areaEdit;
	private EditText roomEdit;
	private EditText hallEdit;
	private EditText toiletEdit;
	private EditText floorEdit;
	private EditText heightEdit;
	
	/**
	 * One listener is shared by all eight house fields. It is built with the sign disallowed and
	 * the decimal point allowed, so a value like 89.5 can be typed but -3 cannot.
	 */
	private DigitsKeyListener numericOnlyListener;
	
	/**
	 * Text of the current spinner choices, sent in the estimate URL and in the bundle for the
	 * result screen. Each stays null until its spinner reports a selection.
	 */
	private String buildtypeStr;
	private String directionStr;
	
	public Thread dialogThread;
	/**
	 * Id of the newest worker thread. Each worker writes its own id on start and reports only if
	 * the value is unchanged after its network calls, so a click that overlaps an earlier one
	 * silences the earlier result. -1 means no worker has started yet.
	 */
	public long CURRENT_THREAD_ID = -1;
	
	private String[] arrBuildStyle = {"公寓","独立别墅","双拼别墅","联排别墅","叠加别墅"}; //建筑类型
	private String[] arrDirectionStyle = {"南","东南","西南","西北","东北","东","西","北","东西","南北"}; //朝向
	
	/**
	 * Filled by getJSONList and read once the worker finishes. Null means the request or parse
	 * failed, an empty list means there is no estimate, and anything else opens the result screen.
	 * The successHandler bundle carries only the form values, not this list.
	 */
	public static ArrayList<MoreEstimateMessageOne> MoreEstimateMessageTwo_List;//二手房评估接口表
	private ArrayList<MoreEstimateMessageOne> messageList;//快速评估中二手房评估房屋集合
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_estimatesecond);
		Utility.trackPageView("/MoreEstimateSecond");
		
	    // Built before getView because setView attaches it to the edit fields.
	    numericOnlyListener = new DigitsKeyListener(false,true);
		
		getView();
	}
	
	//获得组件
	private void getView()
	{
		setTitleView();
		setMessageView();
		setButton();
	}
	
	//标题栏
	private void setTitleView()
	{
		backButton = (ImageButton)findViewById(R.id.more_estimatsecond_backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//小区信息及房屋信息
	private void setMessageView()
	{
		setView();
		setBuildTypeSpinner();
		setDirectionSpinner();
	}
	
	//查看小区详情，点击评估
	private void setButton()
	{
		disdetailButton = (ImageButton)findViewById(R.id.more_estimatesecond_disdetail);
		disdetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Utility.showProgressDialog(More_EstimateSecondActivity.this, "请稍候", "加载数据中...");
				// The worker runs both district requests in turn. Success needs both shared lists
				// to be non-null, so a failure in either one shows the connection-failed dialog.
				dialogThread= new Thread(){
					public void run(){
						try {
							// getId is this Thread's own id, recorded so that a later click can
							// supersede this worker.
							long mCurrentId = getId();
							CURRENT_THREAD_ID = mCurrentId;
							
							getDetailJSON();
							getDisMapJSON();
							
							// If another worker started in the meantime, this one posts nothing
							// and leaves the dialog for the newer worker to close.
							if (mCurrentId == CURRENT_THREAD_ID) {
								if(Utility.districtdetailMessage_List != null &&
								   Utility.districtMapMessage_List != null)
								{
									disdetail_successHandler.sendMessage(disdetail_successHandler.obtainMessage());
								}
								else{
									disdetail_failureHandler.sendMessage(disdetail_failureHandler.obtainMessage());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Exceptions not caught inside the fetch methods still close the
							// dialog through the failure handler.
							disdetail_failureHandler.sendMessage(disdetail_failureHandler.obtainMessage());
						}
					}
				};
				dialogThread.start();
			}
		});
		
        estimateButton = (Button)findViewById(R.id.more_estimatesecond_estimateButton);
		
		estimateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Area is the only required field. The other fields may be empty and are then sent
				// as empty parameters.
				if(areaEdit.getText().toString().equals("")){
					Toast t = Toast.makeText(More_EstimateSecondActivity.this, "请输入面积", Toast.LENGTH_LONG);
					t.show();
				}
				else{
					Utility.showProgressDialog(More_EstimateSecondActivity.this, "请稍等", "加载数据中.....");
					dialogThread = new Thread() {
						@Override
						public void run() {
							try {
								long mCurrentId = getId();
								CURRENT_THREAD_ID = mCurrentId;
								getJSONList();

								if (mCurrentId == CURRENT_THREAD_ID) {
									// There are three outcomes: null means the fetch or parse
									// failed, empty means the server had no estimate
									// (noneHandler's toast), and non-empty opens the result
									// screen.
									if (MoreEstimateMessageTwo_List != null) {
										if(MoreEstimateMessageTwo_List.size() > 0)
											successHandler.sendMessage(successHandler.obtainMessage());
										else
											noneHandler.sendMessage(noneHandler.obtainMessage());
									}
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
	
	//小区信息及房屋信息
	private void setView()
	{
		disNameText = (TextView)findViewById(R.id.more_estimatesecond_disname);
		averpriceText = (TextView)findViewById(R.id.more_estimatesecond_disprice);
		addressText = (TextView)findViewById(R.id.more_estimatesecond_disaddress);
		
		//传过来的位置个参数判断是哪个页面跳转过来的
		Intent intent = getIntent(); 
		// The "Activity" extra names the launching screen and decides which source fills the
		// header. If it matches neither name, both message fields stay null.
		if(intent.getExtras().get("Activity").equals("More_EstimateActivity"))
		{
			messageList = More_EstimateActivity.MoreEstimateMessageOne_List;
	        // Only the first entry of the list is used.
	        message1 = messageList.get(0);
			disNameText.setText(message1.getName());
			averpriceText.setText(message1.getDefaultAvgPrice());
			addressText.setText(message1.getAddress());
		}
		else if(intent.getExtras().get("Activity").equals("More_EstimateListActivity"))
		{
			// Read under the key "postion". If the key is missing, getInt returns its default of
			// 0, which selects the first district.
			int position = intent.getExtras().getInt("postion");
			message2 = Utility.moreDis_List.get(position);
			
			disNameText.setText(message2.getName());
			averpriceText.setText(message2.getDefaultAvgPrice());
			addressText.setText(message2.getAddress());
		}
		
		houseNumberEdit = (EditText)findViewById(R.id.more_estimatesecond_houseNumber);
		roomNumberEdit = (EditText)findViewById(R.id.more_estimatesecond_roomNumber);
		areaEdit = (EditText)findViewById(R.id.more_estimatesecond_area);
		roomEdit = (EditText)findViewById(R.id.more_estimatesecond_room);
		hallEdit = (EditText)findViewById(R.id.more_estimatesecond_hall);
		toiletEdit = (EditText)findViewById(R.id.more_estimatesecond_toilet);
		floorEdit = (EditText)findViewById(R.id.more_estimatesecond_floor);
		heightEdit = (EditText)findViewById(R.id.more_estimatesecond_height);
	    
	    // A key listener replaces the field's input handling, so only digits and a decimal point
	    // can be entered. This keeps the numeric values, which are appended to the estimate URL
	    // unencoded, free of characters that need escaping.
	    houseNumberEdit.setKeyListener(numericOnlyListener);
		roomNumberEdit.setKeyListener(numericOnlyListener);
		areaEdit.setKeyListener(numericOnlyListener);
		roomEdit.setKeyListener(numericOnlyListener);
		hallEdit.setKeyListener(numericOnlyListener);
		toiletEdit.setKeyListener(numericOnlyListener);
		floorEdit.setKeyListener(numericOnlyListener);
		heightEdit.setKeyListener(numericOnlyListener);
	}
	
	//建筑类型
	private void setBuildTypeSpinner() 
	{
		Spinner buildTyperSpinner = (Spinner) findViewById(R.id.more_estimatesecond_first_spinner);
		ArrayAdapter<String> buildadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrBuildStyle);
		buildadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		buildTyperSpinner.setAdapter(buildadapter);
		buildTyperSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// The position indexes the same array that was given to the adapter, so the stored
				// text is exactly the item shown.
				buildtypeStr = arrBuildStyle[position];
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	//朝向
	private void setDirectionSpinner() 
	{
		Spinner directionSpinner = (Spinner) findViewById(R.id.more_estimatesecond_second_spinner);
		ArrayAdapter<String> directionadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrDirectionStyle);
		directionadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		directionSpinner.setAdapter(directionadapter);
		directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				directionStr = arrDirectionStyle[position];
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}
	
	//二手房评估数据
	private void getJSONList()
	{
		// Cleared first so that a caught IOException leaves null. The worker then reports failure
		// instead of reusing an old result.
		MoreEstimateMessageTwo_List = null;
		try {
			String url;
			
			 // Both branches build the same query and differ only in where the region comes from.
			 // message1's region goes through String.valueOf, while message2's region is encoded
			 // directly.
			 if(message1 != null)
			 {
		          // Numeric fields are appended as typed. The district name, build type and
		          // direction are UTF-8 encoded, and String.valueOf turns a null spinner choice
		          // into the text null.
		          url = "http://open.estate-data.example/evaluation/evaluate?"
			    		+ Utility.URL_TOKEN 
			    		+ Utility.URL_CITY + "&region=" + URLEncoder.encode(String.valueOf(message1.getRegion()), "UTF-8")
					    + "&districtName="+URLEncoder.encode(disNameText.getText().toString(), "UTF-8")
					    + "&houseNumber="+houseNumberEdit.getText().toString()
					    + "&roomNumber=" + roomNumberEdit.getText().toString()
					    + "&area=" + areaEdit.getText().toString()
					    + "&room="+ roomEdit.getText().toString()
					    + "&hall="+ hallEdit.getText().toString()
					    + "&toilet="+ toiletEdit.getText().toString()
					    + "&buildType="+ URLEncoder.encode(String.valueOf(buildtypeStr), "UTF-8")
					    + "&floor="+ floorEdit.getText().toString()
					    + "&height="+ heightEdit.getText().toString()
					    + "&direction="+ URLEncoder.encode(String.valueOf(directionStr), "UTF-8");
			 }
			 else{
				    url = "http://open.estate-data.example/evaluation/evaluate?"
			    		+ Utility.URL_TOKEN 
			    		+ Utility.URL_CITY + "&region=" + URLEncoder.encode(message2.getRegion(), "UTF-8")
					    + "&districtName="+URLEncoder.encode(disNameText.getText().toString(), "UTF-8")
					    + "&houseNumber="+houseNumberEdit.getText().toString()
					    + "&roomNumber=" + roomNumberEdit.getText().toString()
					    + "&area=" + areaEdit.getText().toString()
					    + "&room="+ roomEdit.getText().toString()
					    + "&hall="+ hallEdit.getText().toString()
					    + "&toilet="+ toiletEdit.getText().toString()
					    + "&buildType="+ URLEncoder.encode(String.valueOf(buildtypeStr), "UTF-8")
					    + "&floor="+ floorEdit.getText().toString()
					    + "&height="+ heightEdit.getText().toString()
					    + "&direction="+ URLEncoder.encode(String.valueOf(directionStr), "UTF-8");
			 }
			
			// A blocking network call, run on the worker thread started by the estimate button.
			String jsonStr = Utility.getJSONData(this,url);
			MoreEstimateOneJSON more_json = new MoreEstimateOneJSON(jsonStr);
			MoreEstimateMessageTwo_List = more_json.getList();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//小区详情数据
	private void getDetailJSON()
	{
		// Reset so that a failure leaves null, which makes the worker's both-non-null check send
		// the failure message.
		Utility.districtdetailMessage_List = null;
		try {
			String URL;
			// Detail is looked up by region and district name. The map request in getDisMapJSON
			// also passes block.
			if (message1 != null) 
		          URL = "http://open.estate-data.example/district/show?"
			    		+ Utility.URL_TOKEN
			    		+ Utility.URL_CITY
			    		+ "&region="
			    		+ URLEncoder.encode(String.valueOf(message1.getRegion()), "UTF-8")
					    + "&name="
					    + URLEncoder.encode(String.valueOf(message1.getName()), "UTF-8");
			else
				  URL = "http://open.estate-data.example/district/show?"
			    		+ Utility.URL_TOKEN
			    		+ Utility.URL_CITY
			    		+ "&region="
			    		+ URLEncoder.encode(message2.getRegion(), "UTF-8")
					    + "&name="
					    + URLEncoder.encode(message2.getName(), "UTF-8");
				
			String jsonStr = Utility.getJSONData(this,URL);
			DistrictDetailJSON disdetail_json = new DistrictDetailJSON(jsonStr);
			Utility.districtdetailMessage_List = disdetail_json.getList();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//小区地图数据
	private void getDisMapJSON()
	{
		// Uses the same reset-then-fill pattern as getDetailJSON, writing to the shared map list.
		Utility.districtMapMessage_List = null;
		try {

			String URL;
			if (message1 != null)
		           URL = "http://open.estate-data.example/district/list?"
			    		+ Utility.URL_TOKEN
			    		+ Utility.URL_CITY
			    		+ "&region="
			    		+ URLEncoder.encode(String.valueOf(message1.getRegion()), "UTF-8")
					    + "&block="
					    + URLEncoder.encode(String.valueOf(message1.getBlock()), "UTF-8")
					    + "&name="
					    + URLEncoder.encode(String.valueOf(message1.getName()), "UTF-8");
			else
				   URL = "http://open.estate-data.example/district/list?"
			    		+ Utility.URL_TOKEN
			    		+ Utility.URL_CITY
			    		+ "&region="
			    		+ URLEncoder.encode(message2.getRegion(), "UTF-8")
					    + "&block="
					    + URLEncoder.encode(message2.getBlock(), "UTF-8")
					    + "&name="
					    + URLEncoder.encode(message2.getName(), "UTF-8");

			String jsonStr = Utility.getJSONData(this,URL);
			DistrictMapJSON dismap_json = new DistrictMapJSON(jsonStr);
			Utility.districtMapMessage_List = dismap_json.getList();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The handlers are created as fields while the activity is built on the main thread. Their
	 * messages therefore run on that thread and can touch the views and the progress dialog.
	 */
	private Handler disdetail_successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent ;
			
			// Data.supportMap chooses between the map and no-map versions of the detail screen.
			if(Data.supportMap)
		         intent = new Intent(More_EstimateSecondActivity.this,DistrictDetailActivity.class);
			else
				 intent = new Intent(More_EstimateSecondActivity.this,DistrictDetailNoMapActivity.class);
			
			// Shared value set to 3 before the detail screen is started.
			Utility.HouseList_type = 3;
			startActivity(intent);
		}
	};
	
	private Handler disdetail_failureHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(More_EstimateSecondActivity.this, "连接失败", "返回");
		}
	};

	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent = new Intent();
			if(Data.supportMap)
			    intent.setClass(More_EstimateSecondActivity.this, SellEstimateActivity.class);
			else
				intent.setClass(More_EstimateSecondActivity.this,SellEstimateNoMapActivity.class);			
			
			// The bundle carries the form values and KEY_ESTIMATE_TYPE 0. The estimate list itself
			// stays in MoreEstimateMessageTwo_List.
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_ESTIMATE_TYPE", 0);
			bundle.putString("houseNumberEdit", houseNumberEdit.getText().toString());
			bundle.putString("roomNumberEdit", roomNumberEdit.getText().toString());
			bundle.putString("areaEdit",areaEdit.getText().toString());
			bundle.putString("roomEdit",roomEdit.getText().toString());
			bundle.putString("hallEdit", hallEdit.getText().toString());
			bundle.putString("toiletEdit", toiletEdit.getText().toString());
			bundle.putString("buildtypeStr", buildtypeStr);
			bundle.putString("floorEdit", floorEdit.getText().toString());
			bundle.putString("heightEdit", heightEdit.getText().toString());
			bundle.putString("directionStr", directionStr);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	private Handler failureHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(More_EstimateSecondActivity.this, "连接失败", "返回");
		}
	};
	
	//无评估结果
	private Handler noneHandler = new Handler() {
		// Reached when the server returns an empty estimate list. The toast says the district has
		// no average price and so cannot be estimated.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast.makeText(More_EstimateSecondActivity.this, "该小区均价不存在，不能评估", Toast.LENGTH_SHORT).show();
		}
	};
}
