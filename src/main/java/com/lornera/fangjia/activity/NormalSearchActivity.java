/*
 * Search screen with a keyword box whose list shows either recent search words from a local
 * database or server autocomplete suggestions. An empty box shows up to 20 stored words. Any other
 * text starts a worker thread that queries the autocomplete service, and only the reply from the
 * most recently started thread reaches searchHandler, which moves the adapter onto the server
 * words on the UI thread. inDBStatus records which list is showing so clickListItem reads the
 * right one. The search button returns the box text to the caller as a result and then finishes.
 */
package com.lornera.fangjia.activity;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.SuggestWordsListAdapter;
import com.lornera.fangjia.control.sqlite.HomeSearchDBManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class NormalSearchActivity extends NotitleActivity {
	
	private ListView listView;
	private SuggestWordsListAdapter adapter;
	
	private List<String> dbWords = new ArrayList<String>();
	private List<String> serverWords = new ArrayList<String>();
	
	private HomeSearchDBManager dbManager;
	/**
	 * Placeholder rows shown when a list is empty; clickListItem compares against them so they are
	 * never copied into the box.
	 */
	private final String NO_DB_DATA = "没有相关记录";
	private final String NO_SERVER_DATA = "没有相匹配的内容";
	
	private ImageButton backButton;
	private EditText editText;
	private Button searchButton;
	public static String inputText="请输入关键字";
	/**
	 * True while the adapter shows dbWords and false after a server reply has been applied.
	 */
	private boolean inDBStatus=true;
	/**
	 * Id of the thread whose reply may still be shown; -1 means none. Because Java thread ids are
	 * positive, resetting to -1 drops every pending reply.
	 */
	private long CURRENT_THREAD_ID=-1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.normal_search);
		Utility.trackPageView("/NormalSearch");
		initView();
		setEditText();
		setOnclick();
	}
	
	private void initView(){
		dbManager=new HomeSearchDBManager(this);
		editText=(EditText)findViewById(R.id.normal_search_title_et);
		searchButton=(Button)findViewById(R.id.normal_search_title_btn);
		
		// Expects the starting intent to carry extras. A non-empty keyword starts in server mode,
		// and anything else starts with the stored words.
		String keywords=getIntent().getExtras().getString("KEY_KEYWORDS");
		if(keywords!=null&&keywords.length()>0){
			editText.setText(keywords);
			editText.setSelection(keywords.length());
			adapter=new SuggestWordsListAdapter(this, serverWords);
			// Runs synchronously on the calling thread with threadId equal to CURRENT_THREAD_ID
			// (-1), so its reply always passes the staleness check.
			setServerAdapter(Utility.replaceBlank(keywords), CURRENT_THREAD_ID);
		}else{
			adapter=new SuggestWordsListAdapter(this, dbWords);
			showManagerMessage();
		}
		
		setMainListView();
	}
	public void setMainListView() {
		listView=(ListView)findViewById(R.id.normal_search_listview);
		
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				adapter.initCurrentSelItemUI();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.dealWithItemClickEvent(view,position);
			}			
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					adapter.initCurrentSelItemUI();
					break;
				case MotionEvent.ACTION_UP:
					adapter.initCurrentSelItemUI();
					break;
				default: 
					break;
				}
				
				// Returning false lets the list still handle clicks and scrolling after this
				// listener has run.
				return false;
			}
		});
	}
	
	private void setEditText(){
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming means a box holding only spaces is treated as empty and shows the
				// stored words.
				final String text=s.toString().trim();
				
				if (text ==null|| text.equals("")) {
					// Cancels any in-flight server reply before switching back to the stored
					// words.
					CURRENT_THREAD_ID=-1;
					showManagerMessage();
					adapter.setWords(dbWords);
					adapter.notifyDataSetInvalidated();
					inDBStatus=true;
				}else {
					// A new thread is started on each text change so the network call runs off the
					// UI thread; only the newest thread's reply is shown.
					Thread thread=new Thread(){ 
						public void run() {
							try{
								setServerAdapter(Utility.replaceBlank(text), getId());	
							}catch(Exception e){
							}
					 	}
					};
					// The id is recorded before start, so a fast thread cannot reach its check
					// before it has been made current. For example, typing "a" starts thread 41,
					// then "ab" starts thread 42, and thread 41's reply fails 41 == 42 and is
					// dropped.
					CURRENT_THREAD_ID=thread.getId();
					thread.start();
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
	}
	
	
	private void setOnclick(){
		backButton=(ImageButton)findViewById(R.id.normal_search_title_backButton);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				InputMethodManager imm= (InputMethodManager) NormalSearchActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(NormalSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent=new Intent(NormalSearchActivity.this,
						More_EstimateActivity.class);
				Bundle bundle=new Bundle();
				// The caller reads the box text under KEY_KEYWORDS from the result intent.
				bundle.putString("KEY_KEYWORDS", editText.getText().toString());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				
				InputMethodManager imm= (InputMethodManager) NormalSearchActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(NormalSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
			}
		});
	}
	
	private void showManagerMessage(){
		// A null cursor leaves dbWords as it was.
		Cursor cursor=dbManager.select();
		if(cursor==null)
			return;
		dbWords.clear();
		cursor.moveToLast();

		// With zero rows the placeholder is added and the loop below does not run, so the
		// placeholder is the only entry.
		if (cursor.getCount()==0) dbWords.add(NO_DB_DATA);
		// Takes at most 20 words from column 1, starting at the last row and moving backward.
		for (int i = 0; i < 20 && !cursor.isBeforeFirst(); i++) {
			String item = cursor.getString(1);
			dbWords.add(item);
			cursor.moveToPrevious();
		}
		cursor.close();
	}

	/**
	 * Called from worker threads and, once, from initView. The words are gathered here, and
	 * serverWords and the adapter are switched to them only through searchHandler on the UI thread.
	 */
	private void setServerAdapter(String text, long threadId) {
		try {
			String URL = "http://open.housedata.example/sou/autocomplete?" + Utility.URL_TOKEN + Utility.URL_CITY +
					"&keyword=" + URLEncoder.encode(text, "UTF-8");
			String jsonStr = Utility.getJSONData(this, URL);
			// The reply must be a JSON array of strings; a parse failure is only logged, and the
			// list keeps its current words.
			JSONArray jsonArray = new JSONArray(jsonStr);
			List<String> words = new ArrayList<String>();
			// An empty array becomes the single placeholder row.
			if(jsonArray.length() == 0) 
				words.add(NO_SERVER_DATA);
			else {
				int iLen = jsonArray.length();
				for (int i = 0; i < iLen; i++)
					words.add(jsonArray.getString(i));
			}
			// A reply to a request that a newer one or an emptied box replaced is dropped.
			if(threadId==CURRENT_THREAD_ID)
				searchHandler.sendMessage(searchHandler.obtainMessage(0, words));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replaces serverWords with the posted list and points the adapter at it.
			serverWords = (List<String>) msg.obj;
			inDBStatus=false;
			adapter.setWords(serverWords);
			adapter.notifyDataSetInvalidated();
		}
	};

	public void clickListItem(int position) {
		if(inDBStatus){
			// Setting the box text fires the TextWatcher, which starts a server search for the
			// chosen word.
			if(dbWords.size()>0&&!dbWords.get(0).equals(NO_DB_DATA)){
				editText.setText(dbWords.get(position));
				InputMethodManager imm= (InputMethodManager) NormalSearchActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(NormalSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}else{
			// Guards against copying the "no match" placeholder into the box.
			if(serverWords.size()>0&&!serverWords.get(0).equals(NO_SERVER_DATA)){
				editText.setText(serverWords.get(position));
				InputMethodManager imm= (InputMethodManager) NormalSearchActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(NormalSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
				
		}
		
	}
}
