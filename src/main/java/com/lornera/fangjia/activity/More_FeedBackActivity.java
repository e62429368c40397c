/*
 * Sends user feedback text, with an optional phone number and email, to a server and shows the
 * reply as a toast. Focus changes swap each input box's background drawable. The send button
 * checks that the content is non-empty, reads the device id, and starts a worker thread that
 * builds the request in getJSON, parses it into error_json and publishes the parsed list to
 * Utility.errorMessage_List. Success is chosen when the first reply message ends with OK. Any
 * other reply or any exception goes to failureHandler, which shows either the connection-failed
 * text or the server's error message.
 */
package com.lornera.fangjia.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.net.URLEncoder;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.ErrorJSON;

public class More_FeedBackActivity extends NotitleActivity {
	private ImageButton backButton;
	private EditText contentText;      //意见反馈内容
	
	private EditText callText;         //联系电话
	private EditText emailText;        //邮箱地址
	private ImageButton sendButton;
	
	private String content;			  //反馈信息
	private String mobile;            //联系电话
	private String email;             //邮箱地址
	/**
	 * Device id, read from TelephonyManager at send time and sent as the ime parameter.
	 */
	private String ime;
	
	/**
	 * Parsed reply from the last send. It is null when the request threw.
	 */
	private ErrorJSON error_json;

	public Thread dialogThread;
	/**
	 * Id of the newest worker. A worker reports only while it is still the newest, so an earlier
	 * overlapping send is silenced.
	 */
	public long CURRENT_THREAD_ID = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		Utility.trackPageView("/MoreFeedBack");
		
		getview();
		
		backButton = (ImageButton) findViewById(R.id.more_feedbacktitle_backButton);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
	}
	
	private void getview(){
		contentText = (EditText) findViewById(R.id.more_feedback_contentedit);
		contentText.setText("");
		contentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While focused the box shows the highlighted background, otherwise the plain one.
				// The phone and email boxes share the second pair of drawables.
				if(contentText.hasFocus()){
					contentText.setBackgroundResource(R.drawable.more_feedback_edit1_onclick);
				}
				else{
					contentText.setBackgroundResource(R.drawable.more_feedback_edit1_unclick);
				}
			}
		});
		callText = (EditText) findViewById(R.id.more_feedback_calledit);
		callText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(callText.hasFocus()){
					callText.setBackgroundResource(R.drawable.more_feedback_edit2_onclick);
				}
				else{
					callText.setBackgroundResource(R.drawable.more_feedback_edit2_unclick);
				}
			}
		});
		callText.setText("");
		emailText = (EditText) findViewById(R.id.more_feedback_emailedit);
		emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(emailText.hasFocus()){
					emailText.setBackgroundResource(R.drawable.more_feedback_edit2_onclick);
				}
				else{
					emailText.setBackgroundResource(R.drawable.more_feedback_edit2_unclick);
				}
			}
		});
		emailText.setText("");
		
		sendButton = (ImageButton) findViewById(R.id.more_feedback_sendbtn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content = contentText.getText().toString().trim();
				mobile = callText.getText().toString().trim();
				email = emailText.getText().toString().trim();
				
				// Only the content is required. Phone and email may be empty and are then sent as
				// empty parameters.
				if(content.equals("")){
					Toast.makeText(More_FeedBackActivity.this, "输入数据不能为空，请检查！", Toast.LENGTH_SHORT).show();
				}
				else {
					TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// Read on the main thread before the worker starts, so getJSON sees the value.
					ime = mTelephonyMgr.getDeviceId();
					
					Utility.showProgressDialog(More_FeedBackActivity.this, "请稍候", "加载数据中...");
					dialogThread= new Thread(){
						public void run(){
							try {
								long mCurrentId = getId();
								CURRENT_THREAD_ID = mCurrentId;
								getJSON();
								
								if (mCurrentId == CURRENT_THREAD_ID) {
								   // If getJSON caught an exception, error_json is null here and
								   // this line throws. Control then lands in the catch below,
								   // which sends the connection-failed text.
								   Utility.errorMessage_List = error_json.getList();
								   System.out.println(Utility.errorMessage_List.get(0).getMessage());
								   // Success depends only on whether the first entry's message
								   // ends with OK. An empty list throws and also ends in the
								   // catch.
								   if(Utility.errorMessage_List.get(0).getMessage().endsWith("OK"))
									  successHandler.sendMessage(successHandler.obtainMessage());
								   else
									  failureHandler.sendMessage(failureHandler.obtainMessage());
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = failureHandler.obtainMessage();
								// Setting obj tells failureHandler to show this text instead of
								// reading the reply list.
								msg.obj = "连接失败";
								failureHandler.sendMessage(msg);
							}
						}
					};
					dialogThread.start();
				}
			}
		});
	}
	
	private void getJSON(){
		error_json = null;
		try {
			
			// uid is sent as the literal text null, and String.valueOf turns a null device id into
			// null as well. Content, mobile and email are trimmed strings and are encoded
			// directly.
			String URL = "https://open.estate-data.example/mobileUserStat/feedback?" + 
			             Utility.URL_TOKEN + "&uid=null" 
			             + "&ime="+URLEncoder.encode(String.valueOf(ime), "UTF-8")
			             + "&content="+URLEncoder.encode(content, "UTF-8")
			             + "&mobile="+URLEncoder.encode(mobile, "UTF-8")
			             + "&email="+URLEncoder.encode(email, "UTF-8");
			
			String jsonStr = Utility.getJSONData(More_FeedBackActivity.this, URL);
			error_json = new ErrorJSON(jsonStr);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private Handler successHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.closeProgressDialog();
			// Even on success, the toast shows the first reply entry's error-message text.
			Toast toast1 = Toast.makeText(More_FeedBackActivity.this, Utility.errorMessage_List.get(0).getErrorMessage(), Toast.LENGTH_SHORT);
			toast1.show();
		}
	};
	
	private Handler failureHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			// obj is set only on the exception path. Otherwise the server's error message from the
			// first reply entry is shown.
			String text = msg.obj != null ? (String) msg.obj : Utility.errorMessage_List.get(0).getErrorMessage();
			Toast toast2 =  Toast.makeText(More_FeedBackActivity.this, text, Toast.LENGTH_SHORT);
			toast2.show();
		}
	};
}
