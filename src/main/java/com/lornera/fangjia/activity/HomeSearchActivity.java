/*
 * Search screen that shows recent keywords from HomeSearchDBManager while the box is blank and
 * server autocomplete words while the user types. Both lists share one SuggestWordsListAdapter.
 * Worker threads fetch the suggestions, and searchHandler swaps them in on the main thread. The
 * search button stores a new keyword, fetches per-category counts into the static fields, then
 * either successHandler opens SearchResultActivity or failureHandler shows an alert. inDBStatus
 * records which list is showing, so clickListItem indexes the matching list.
 */
package com.lornera.fangjia.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.SuggestWordsListAdapter;
import com.lornera.fangjia.control.sqlite.HomeSearchDBManager;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchActivity extends NotitleActivity
{
	/**
	 * Per-category result counts that getJson parses from the list reply. Within this class they
	 * are only ever assigned, so a category missing from a reply keeps the previous search's
	 * value.
	 */
	public static String disCount = "0";
	public static String sellCount = "0";
	public static String rentCount = "0";
	
	/**
	 * Holds the id of the most recently started autocomplete thread, or -1 once the box is
	 * cleared; a reply from any other thread is dropped.
	 */
	private long CURRENT_THREAD_ID = -1;
	/**
	 * Recent keywords loaded by gotoSearchLayout, or the single NO_DB_DATA row when the table is
	 * empty. The adapter is built on this list.
	 */
	private List<String> dbWords = new ArrayList<String>();
	private List<String> serverWords = new ArrayList<String>();
	/**
	 * Placeholder rows shown when there is nothing to list. clickListItem compares the first entry
	 * against them so that taps on a placeholder are ignored.
	 */
	private final String NO_DB_DATA = "没有相关记录";
	private final String NO_SERVER_DATA = "没有相匹配的内容";
	private EditText editText;
	private ListView listView;
	private ImageButton searchButton;
	private HomeSearchDBManager dbManager;
	private Button titleText;
	private String editString;
	private SuggestWordsListAdapter adapter;
	/**
	 * True while the adapter shows dbWords and false after searchHandler installs server words.
	 */
	private boolean inDBStatus = true; // 当前是从数据库查询出来的
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homesearch);
        
        Utility.trackPageView("/HomeSearch");
        
        // findView must run first, because setEditText and setOnclick use the views it assigns.
        findView();
        setEditText();
        setOnclick();
    }

    private void findView()
    {
    	dbManager = new HomeSearchDBManager(this);
    	adapter = new SuggestWordsListAdapter(this, dbWords);
    	
    	listView = (ListView)findViewById(R.id.homesearch_searchlayout_listview);
    	titleText = (Button) findViewById(R.id.homesearch_title_label);
    	// getExtras() is dereferenced directly, so the launching intent must carry the KEY_INFO
    	// extra.
    	titleText.setText(this.getIntent().getExtras().getString("KEY_INFO"));
        titleText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A null list means the city data is not ready yet, so a toast asks the user to
				// come back later instead of opening the city screen.
				if (Utility.moreCityChangeMessage_List == null)
				{
					Toast toast = Toast.makeText(HomeSearchActivity.this, "获取数据中,请稍后进入", Toast.LENGTH_SHORT);
					toast.show();
				} else
				{
					Intent intent = new Intent();
					intent.setClass(HomeSearchActivity.this, More_CityChangeActivity.class);
					startActivity(intent);
				}
			}
		});
        
    	editText = (EditText)findViewById(R.id.homesearch_title_editText);
    	searchButton = (ImageButton)findViewById(R.id.homesearch_title_seachButton);
    	// Fills dbWords before setMainListView attaches the adapter built on it.
    	gotoSearchLayout();
    	setMainListView();
    }
    
    public void setMainListView()
    {
    	listView = (ListView) findViewById(R.id.homesearch_searchlayout_listview);
    	listView.setAdapter(adapter);
    	// A scroll-state change, a finger lift or a cancel resets the adapter's highlighted row.
    	// onTouch returns false, so the list still receives the event.
    	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				adapter.initCurrentSelItemUI();
			}
		});
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.dealWithItemClickEvent(view, position);
			}
		});
    	listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					adapter.initCurrentSelItemUI();
				case MotionEvent.ACTION_DOWN:
				default:
					break;
				}
				return false;
			}
		});
    }
    
    private void setEditText()
    {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Because of trim, whitespace-only text counts as blank. Setting the id to -1
				// makes every in-flight reply fail the id check in setServerAdapter, and the
				// recent-keyword list comes back.
				final String text = s.toString().trim();
				if(null == text || text.equals("")) {
					CURRENT_THREAD_ID = -1;
					adapter.setWords(dbWords);
					adapter.notifyDataSetInvalidated();
					inDBStatus = true;
					return;
				}
				// A new thread starts on every keystroke with non-blank text, so several requests
				// can be in flight; only the newest one's reply sets the list.
				Thread thread = new Thread() {
					public void run() {
						try {
							// Failures not caught inside setServerAdapter are swallowed here,
							// leaving the current list unchanged.
							setServerAdapter(Utility.replaceBlank(text), this.getId());
						} catch(Exception e) {
						}
					}
				};
				// The id is recorded before start, so a reply that arrives quickly still matches.
				CURRENT_THREAD_ID = thread.getId();
				thread.start();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    }
    
    private void setOnclick()
    {
    	searchButton.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			// Kept in a field because successHandler reads it later for the "keyword" extra.
    			editString = editText.getText().toString().trim();
				if (editString != null && !editString.equals(""))
				{
					// Only keywords absent from the newest 20 rows are inserted. gotoSearchLayout
					// then reloads dbWords so the new keyword appears.
					if (!(EditStringhasexistent(editString)))
					{
						dbManager.insert(editString);					
					}
					gotoSearchLayout();
					// Whichever handler getJson signals closes this dialog.
					Utility.showProgressDialog(HomeSearchActivity.this, "请稍候", "加载中...");
					new Thread()
					{
					    public void run()
					    {
					        try
							{
					            getJson(editString);
							} catch (Exception e){}
					    }
					}.start();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),   InputMethodManager.HIDE_NOT_ALWAYS);   
				} else
				{
					Utility.showAlertDialog(HomeSearchActivity.this, "请输入搜索内容", "返回");
				}
    		}});
    }
    
    private void gotoSearchLayout()
    {
    	// Reads column 1 from the last row backward, stopping at 20 rows or before the first row.
    	// For example, with 3 rows it reads rows 3, 2 and 1, then isBeforeFirst ends the loop. A
    	// null cursor leaves dbWords untouched.
    	Cursor cursor = dbManager.select();
		if(cursor != null) {
			dbWords.clear();
			cursor.moveToLast();
    		if (cursor.getCount() != 0)
    		{
    			for (int i = 0; i < 20; i++)//将DB中最近的20条数据，付给集合，以备列表显示使用
    			{
    				if(!cursor.isBeforeFirst()) {
	        			String item = cursor.getString(1);
	        			dbWords.add(item);
	    				cursor.moveToPrevious();
    				} else {
    					break;
    				}
    			}
    		} else
    		{
    			dbWords.add(NO_DB_DATA);
    		}
    		cursor.close();
		}
    }
    /**
     * Created as a field initializer on the main thread, so handleMessage runs there even though
     * getJson posts from a worker thread.
     */
    Handler successHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Intent intent = new Intent();
			intent.putExtra("keyword", editString);
			intent.setClass(HomeSearchActivity.this, SearchResultActivity.class);
			startActivity(intent);
		}
	};
    Handler failureHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(HomeSearchActivity.this, "连接失败", "返回");
		}
	};
    /**获取JSON数据，得到页面显示数据，根据editString查询关键字*/
    private void getJson(String editString)
    {
    	// Builds the list URL from the token and city prefixes plus the URL-encoded keyword, and
    	// stores it in Utility.URL_ADDLIST. The success message is sent only after the whole array
    	// is parsed, and any exception sends the failure message instead.
    	String titleLabel = "category";
    	String countLabel = "count";
        try
		{
	    	String URL = "http://open.listings.example/sou/list?" + Utility.URL_TOKEN + Utility.URL_CITY + "&keyword="+ URLEncoder.encode(editString, "UTF-8");
	    	Utility.URL_ADDLIST = URL;
        	String json = Utility.getJSONData(HomeSearchActivity.this, URL);
        	JSONArray jsonArray = new JSONArray(json);
        	if (jsonArray != null)
    		{
    			int iLen = jsonArray.length();
    			for (int i = 0; i < iLen; i++)
    			{
    				JSONObject jsonObj = jsonArray.getJSONObject(i);
    				// org.json's get throws JSONException for a missing key, so an object without
    				// "category" ends in the failure path. For example,
    				// {"category":"sell","count":"12"} sets sellCount to "12" and leaves the other
    				// counts alone.
    				if (jsonObj.get(titleLabel) != null)
    				{
    					if (jsonObj.get(titleLabel).equals("district"))
    					{
    						disCount = jsonObj.getString(countLabel);
    					}
    					if (jsonObj.get(titleLabel).equals("sell"))
    					{
    						sellCount = jsonObj.getString(countLabel);
    					}
    					if (jsonObj.get(titleLabel).equals("rent"))
    					{
    						rentCount = jsonObj.getString(countLabel);
    					}
    				}
    			}
    		}
	        successHandler.sendMessage(successHandler.obtainMessage());
		} catch (Exception e)
		{
			e.printStackTrace();
			failureHandler.sendMessage(failureHandler.obtainMessage());
		}
    }
    
    private void setServerAdapter(String editstring, long threadId)
    {
        try
		{
	    	// Expects a JSON array of strings. An empty array gets the NO_SERVER_DATA placeholder
	    	// appended, which becomes the single word shown.
	    	String URL = "http://open.listings.example/sou/autocomplete?" + Utility.URL_TOKEN + Utility.URL_CITY + "&keyword="+ URLEncoder.encode(editstring, "UTF-8");
        	String jsonStr = Utility.getJSONData(HomeSearchActivity.this, URL);
        	JSONArray jsonArray = new JSONArray(jsonStr);
        	List<String> words = new ArrayList<String>();
        	if (jsonArray.length() == 0)
    		{
    			jsonArray.put(NO_SERVER_DATA);
    			words.add( jsonArray.getString(0));
    		} else
    		{
    			int iLen = jsonArray.length();
    			for (int i = 0; i < iLen; i++)
    			{
    				words.add(jsonArray.getString(i));
    			}
    		}
    		
    		// A newer keystroke or a cleared box has replaced this request meanwhile: its reply is
    		// dropped.
    		if (threadId == CURRENT_THREAD_ID)
    		{
    			searchHandler.sendMessage(searchHandler.obtainMessage(0, words));
    		}
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
    	
    }

    /**
     * Swaps the adapter to the reply's server words on the main thread, since the worker thread must
     * not touch the list.
     */
    Handler searchHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Replacing serverWords keeps clickListItem indexing the same list the adapter
			// displays.
			serverWords = (List<String>) msg.obj;
			inDBStatus = false;//不是数据库中获取的
			adapter.setWords(serverWords);
			adapter.notifyDataSetInvalidated();
		}
	};

	@Override
	public void clickListItem(int position) {
		// position indexes whichever list inDBStatus says is shown. If the first entry is a
		// placeholder, the tap does nothing.
		if(inDBStatus) {
			if(dbWords.size() > 0 && !dbWords.get(0).equals(NO_DB_DATA)) {
				editText.setText(dbWords.get(position));
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			if(serverWords.size() > 0 && !serverWords.get(0).equals(NO_SERVER_DATA)) {
				editText.setText(serverWords.get(position));
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),   InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}
	}
    
    //editstring是否在本地数据库中存在，若存在，不执行插入操作
    private boolean EditStringhasexistent(String editstring)
    {
    	// Scans the same newest 20 rows as gotoSearchLayout and returns true on the first equal
    	// keyword. Rows that don't match are appended to dbWords along the way. The button handler
    	// then calls gotoSearchLayout, which clears and rebuilds dbWords when its cursor is
    	// non-null.
    	boolean flag = false;
    	String item = "";
    	Cursor cursor = dbManager.select();
    	cursor.moveToLast();
    	for (int i = 0; i < 20; i++)//将20条数据，付给集合，以备列表显示使用
		{
    		if(!cursor.isBeforeFirst()) {
				item = cursor.getString(1);
					if (item.equals(editstring))
					{
						flag = true;
						break;
					} else
					{
						flag = false;
						dbWords.add(item);
					}
				cursor.moveToPrevious();
    		} else {
    			break;
    		}
		}
    	cursor.close();
    	return flag;
    }
    
    public void onResume() {
        super.onResume();
        // The analytics agent's session tracking needs onResume and onPause calls paired, as this
        // method and onPause supply.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
