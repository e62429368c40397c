/*
 * Collects a complaint about a listing or a residential area and sends it as a GET request to a
 * complaint endpoint. onCreate sets up the spinners, then the text fields, then the buttons. The
 * two spinners work as a pair. The first picks the category, swaps the second spinner's adapter
 * between two problem lists, and records the category and its position in typeStr1 and index. The
 * second uses index to look up its choice in the matching list and stores it in typeStr2. The send
 * button joins these as "category:problem" and sends them with the entered text. It shows a
 * progress dialog while Utility.getJSONData runs, then toasts success or failure.
 */
package com.lornera.fangjia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 我要举报
 */
public class ReportActivity  extends NotitleActivity {
	private Spinner styleSpinner;
	private ArrayAdapter<String> styleadapter;
	private Spinner problemSpinner;
	private ArrayAdapter<String> problemadapter1;
	private ArrayAdapter<String> problemadapter2;
	/**
	 * These arrays are both the spinner contents and the text that is sent, so reordering an entry
	 * changes what the selected position reports.
	 */
	private String[] arrStyleSpinner = {"房源问题","小区问题"};
	private String[] arrProblemSpinner1 = {"房源过期","房源虚假","无人接听","房源图片","其他"};
	private String[] arrProblemSpinner2 = {"小区位置错误","均价偏低","均价偏高","图片错误","其他"};
	private EditText contentEditText;
	private EditText callEditText;
	private EditText emailEditText;
	private ImageButton backButton;
	private ImageButton sendButton;
	private String contentStr;
	private String callStr;
	private String typeStr;
	private String typeStr1;
	private String typeStr2;
	/**
	 * index is 0 for listing problems and 1 for area problems. The style listener writes it and
	 * the problem listener reads it to pick the array that matches the adapter currently shown.
	 */
	private int index;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		Utility.trackPageView("/Report");

		getSpinner();
		getView();
		getButton();
		}
	
	/*
	 * 获取Spinner
	 */
	private void getSpinner() {
		styleSpinner =  (Spinner)findViewById(R.id.report_first_spinner);
		problemSpinner =  (Spinner)findViewById(R.id.report_second_spinner);
		styleadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrStyleSpinner);
		styleadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		problemadapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrProblemSpinner1);
		problemadapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		problemadapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrProblemSpinner2);
		problemadapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		styleSpinner.setAdapter(styleadapter);  
		// Android reports the initial selection to the listener once the spinner is laid out, even
		// though the listener is attached below. typeStr1 and index therefore start as "小区问题" and
		// 1 without any user action.
		styleSpinner.setSelection(1);
		
		styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long rowId) {
					switch(position){
					case 0:						
						problemSpinner.setAdapter(problemadapter1);
						typeStr1 = arrStyleSpinner[0];
						index = 0;
						break;
					case 1:
						problemSpinner.setAdapter(problemadapter2);
						typeStr1 = arrStyleSpinner[1];
						index = 1;
						break;
					}
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		problemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// position indexes the array chosen by index directly. Both problem arrays hold
				// five entries, so a position from either adapter stays in range.
				if(index ==0){
					typeStr2 = arrProblemSpinner1[position];
				}else if(index ==1 ){
					typeStr2 = arrProblemSpinner2[position];
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		}
	
	private void getView(){
		contentEditText = (EditText)findViewById(R.id.report_contentedit);
		callEditText = (EditText)findViewById(R.id.report_calledit);
		emailEditText = (EditText)findViewById(R.id.report_emailedit);
		contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(contentEditText.hasFocus()){
					// Focused fields use the onclick drawable and unfocused ones the unclick
					// drawable; the phone and email boxes share the edit2 pair.
					contentEditText.setBackgroundResource(R.drawable.more_feedback_edit1_onclick);
				}else{
					contentEditText.setBackgroundResource(R.drawable.more_feedback_edit1_unclick);
				}
				
			}
		});
		callEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(callEditText.hasFocus()){
					callEditText.setBackgroundResource(R.drawable.more_feedback_edit2_onclick);
				}else{
					callEditText.setBackgroundResource(R.drawable.more_feedback_edit2_unclick);
				}
			}
		});
		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(emailEditText.hasFocus()){
					emailEditText.setBackgroundResource(R.drawable.more_feedback_edit2_onclick);
				}else{
					emailEditText.setBackgroundResource(R.drawable.more_feedback_edit2_unclick);
				}
			}
		});
		
	}
	private static String encodeParam(String value) {
		try {
			// URLEncoder with UTF-8 turns spaces into '+' and other non-ASCII or reserved
			// characters into %XX bytes, so "a b" becomes "a+b". Every Java platform must support
			// UTF-8, so the raw-value fallback only satisfies the checked exception.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	private void  getButton(){
		backButton = (ImageButton)findViewById(R.id.report_backButton);
		sendButton = (ImageButton)findViewById(R.id.report_sendbtn);
		backButton.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
		});
		sendButton.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			 // Values are read at click time, so the text and spinner choices current at the press
			 // are what is sent.
			 contentStr = contentEditText.getText().toString();
			 callStr =callEditText.getText().toString();
			 // Produces, for example, "小区问题:均价偏低" when the area category and its second problem
			 // are selected.
			 typeStr = typeStr1+":"+typeStr2;	 
			 // Content, phone, type, region and name are URL-encoded (a listing's name has spaces);
			 // the token, IMEI and the other Utility values are inserted exactly as stored.
			 String URL="http://open.housing.example/mobileUserStat/complaint?"+Utility.URL_TOKEN+"&uid=001&ime="+Utility.getPhoneIMEI(ReportActivity.this)+"&content="+encodeParam(contentStr)+"&mobile="+encodeParam(callStr)+"&catgory="+Utility.URL_CATGORY+"&type="+encodeParam(typeStr)+"&reateId="+Utility.URL_REATE_ID+"&region="+encodeParam(String.valueOf(Utility.URL_REGION))+"&districtName="+encodeParam(String.valueOf(Utility.URL_DITRICTNAME));							
			try {	
				// The dialog is opened before the request and closed on both exits: inside the OK
				// branch before returning, or after the try block.
				Utility.showProgressDialog(ReportActivity.this,"请稍等","发送数据中....");
				String returnStr = Utility.getJSONData(ReportActivity.this,URL);
				// A reply that is not valid JSON makes this constructor throw, which leads to the
				// catch block and the failure toast.
				JSONObject jo = new JSONObject(returnStr);					 
				if (jo.has("message")) {
										
					if(jo.getString("message").equals("OK")){
						// Only a reply with message "OK" counts as sent; any other reply or an
						// exception closes the dialog below and says the report failed.
						Utility.closeProgressDialog();
						Toast t=Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT);
						t.show();
						// Returning here skips the failure toast and the second
						// closeProgressDialog call below.
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}														
			Utility.closeProgressDialog();
			Toast t=Toast.makeText(ReportActivity.this, "举报失败", Toast.LENGTH_SHORT);
			t.show();
			}
		});
	}
}
