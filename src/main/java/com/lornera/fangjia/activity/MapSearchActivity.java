/*
 * Lets the user type a search keyword, offering recent saved searches when the box is empty and
 * server suggestions while typing. History comes from HomeSearchDBManager into dbWords. Each text
 * change starts a worker thread that fetches suggestions and posts them through searchHandler,
 * which switches the shared adapter to serverWords on the UI thread. inDBStatus records which list
 * is showing, so clickListItem knows which list a tapped position indexes. The search button saves
 * the keyword to history unless it is already among the newest 20, stores it in the static keyword
 * field of the filter screen chosen by Activity_ID, and starts that screen.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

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

public class MapSearchActivity extends NotitleActivity {
	public static String inputText = "请输入关键字";

	/**
	 * Caller's id from the KEY_ACTIVITY_ID extra, 0 when absent; it picks the filter screen whose
	 * keyword is read in onResume and written in getSearchResult. An id above 5 matches no case
	 * there, so a search is saved to history but opens nothing.
	 */
	private int Activity_ID;
	private ListView listView;
	private SuggestWordsListAdapter adapter;
	private HomeSearchDBManager dbManager;
	private EditText editText;
	private ImageButton backButton;
	private ImageButton homeButton;
	private ImageButton searchButton;
	private String editString;

	/**
	 * Filled in place by showManagerMessage, newest first; when the history table is empty it
	 * holds only NO_DB_DATA.
	 */
	private List<String> dbWords = new ArrayList<String>();
	/**
	 * Replaced as a whole by searchHandler with each list a worker posts.
	 */
	private List<String> serverWords = new ArrayList<String>();

	/**
	 * Placeholder rows shown as the only entry of a list; clickListItem checks the first entry
	 * against them, so tapping a placeholder does nothing.
	 */
	private final String NO_DB_DATA = "没有相关记录";
	private final String NO_SERVER_DATA = "没有相匹配的内容";

	/**
	 * True while history is shown; searchHandler clears it, and emptying the box sets it again.
	 */
	private boolean inDBStatus = true;
	/**
	 * Id of the newest suggestion thread; -1 means no reply is wanted, and it can never match
	 * because Java thread ids are positive.
	 */
	private long CURRENT_THREAD_ID = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature can no longer be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapsearch);
		Utility.trackPageView("/MapSearch");
		Activity_ID = getIntent().getIntExtra("KEY_ACTIVITY_ID", 0);
		// initView has to come first, because setEditText and setOnclick use the editText and
		// searchButton it looks up.
		initView();
		setEditText();
		setOnclick();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Restores the last keyword kept in the calling filter (ids 0,1 district, 2,4 sell, 3,5
		// rent), then rebuilds the history list so searches made on other screens appear.
		editText.setText(Activity_ID < 2 ? FilterActivity.keyword
				: Activity_ID % 2 == 0 ? SellFilterActivity.keyword : RentFilterActivity.keyword);
		showManagerMessage();
		setMainListView();
	}

	private void initView() {
		dbManager = new HomeSearchDBManager(this);
		adapter = new SuggestWordsListAdapter(this, dbWords);
		editText = (EditText) findViewById(R.id.mapsearch_title_editText);
		searchButton = (ImageButton) findViewById(R.id.mapsearch_title_seachButton);
		
		// onResume repeats these two calls, so each return to the screen reloads history and
		// reattaches the adapter.
		showManagerMessage();
		setMainListView();
	}

	public void setMainListView() {
		// Looks the list up again on every call and re-sets the adapter and listeners. The
		// listeners call initCurrentSelItemUI when the scroll state changes or a touch ends, so
		// the adapter can reset its selection look.
		listView = (ListView) findViewById(R.id.mapsearch_searchlayout_listview);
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
				adapter.dealWithItemClickEvent(view, position);
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					adapter.initCurrentSelItemUI();
					break;
				case MotionEvent.ACTION_CANCEL:
					adapter.initCurrentSelItemUI();
					break;
				}
				// Returning false leaves the touch unconsumed, so the list still scrolls and item
				// clicks still reach onItemClick.
				return false;
			}
		});
	}

	private void setEditText() {
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				final String text = s.toString().trim();
				// Spaces alone count as empty. The switch back to history happens here on the UI
				// thread, and the -1 makes any lookup still running drop its reply.
				if (text == null || text.equals("")) {
					CURRENT_THREAD_ID = -1;
					adapter.setWords(dbWords);
					adapter.notifyDataSetInvalidated();
					inDBStatus = true;
					return;
				}
				// Each keystroke starts a new thread and records its id; a reply from an older
				// thread, or one that comes after the box was cleared, is dropped.
				Thread thread = new Thread() {
					public void run() {
						try {
							setServerAdapter(Utility.replaceBlank(text), getId());
						} catch (Exception e) {
						}
					}
				};
				// Set before start, so the worker's check in setServerAdapter never runs against
				// the previous thread's id.
				CURRENT_THREAD_ID = thread.getId();
				thread.start();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setOnclick() {
		backButton = (ImageButton) findViewById(R.id.filter_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.filter_title_homeButton);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// CLEAR_TOP finishes the activities above an existing HomeActivity in the task,
				// this screen included, instead of stacking another one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(MapSearchActivity.this, HomeActivity.class);
				startActivity(intent);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editString = editText.getText().toString().trim();
				// The same empty check is repeated in getSearchResult; here it keeps the progress
				// dialog and the worker from starting.
				if (editString == null || editString.equals("")) {
					Utility.showAlertDialog(MapSearchActivity.this,
							"请输入搜索内容", "返回");
				} else {
					Utility.showProgressDialog(MapSearchActivity.this, "请稍候",
							"加载中...");
					// getSearchResult reads the history table and starts the next screen on this
					// worker; the progress dialog is closed after it returns.
					new Thread() {
						public void run() {
							try {
								getSearchResult();
								Utility.closeProgressDialog();
							} catch (Exception e) {
							}
						}
					}.start();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	private void showManagerMessage() {
		// A null cursor leaves dbWords as it was. Column 1 of each row holds the keyword, and rows
		// are read from the last one backward.
		Cursor cursor = dbManager.select();
		if (cursor != null) {
			dbWords.clear();
			cursor.moveToLast();
			if (cursor.getCount() != 0) {
				// newest entries first, at most 20
				for (int i = 0; i < 20; i++) {
					if (cursor.isBeforeFirst()){
						break;
					}else {
						String item = cursor.getString(1);
						dbWords.add(item);
						cursor.moveToPrevious();	
					}
				}
			} else {
				dbWords.add(NO_DB_DATA);
			}
			cursor.close();
		}
	}

	private void setServerAdapter(String text, long threadId) {
		try {
			// Token and city query parts come from Utility; the keyword is URL-encoded as UTF-8 so
			// non-ASCII characters survive in the query.
			String URL = "http://api.homes.example/sou/autocomplete?"
					+ Utility.URL_TOKEN + Utility.URL_CITY + "&keyword=" + URLEncoder.encode(text, "UTF-8");
			String jsonStr = Utility.getJSONData(this, URL);
			// The response is read as a JSON array whose items are taken as strings; an empty
			// array becomes a single NO_SERVER_DATA row.
			JSONArray jsonArray = new JSONArray(jsonStr);
			// The words are gathered only after parsing succeeds; on a network or JSON error the
			// previous suggestions stay shown.
			List<String> words = new ArrayList<String>();
			if (jsonArray.length() == 0) {
				words.add(NO_SERVER_DATA);
			} else {
				for (int i = 0, iLen = jsonArray.length(); i < iLen; i++) {
					words.add(jsonArray.getString(i));
				}
			}
			// The list adapter may only be touched on the UI thread, so the worker thread posts a
			// message and searchHandler swaps in the words there.
			if (threadId == CURRENT_THREAD_ID) {
				searchHandler.sendMessage(searchHandler.obtainMessage(0, words));
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void clickListItem(int position) {
		if (inDBStatus) {
			if (dbWords.size() > 0 && !dbWords.get(0).equals(NO_DB_DATA)) {
				editText.setText(dbWords.get(position));
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			if (serverWords.size() > 0
					&& !serverWords.get(0).equals(NO_SERVER_DATA)) {
				editText.setText(serverWords.get(position));
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage runs where the adapter may be changed.
	 */
	private Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The only message sent carries the List<String> built in setServerAdapter.
			serverWords = (List<String>) msg.obj;
			inDBStatus = false;
			adapter.setWords(serverWords);
			adapter.notifyDataSetInvalidated();
		};
	};

	/**
	 * Checks the newest 20 history entries for an exact match so a repeated search is not inserted
	 * twice.
	 */
	private boolean EditStringhasexistent(String editString) {
		boolean isExistent = false;
		Cursor cursor = dbManager.select();
		cursor.moveToLast();
		int loopItemTimes = 0;
		int DB_MAX_CAPACITY = 20;
		// Stops after 20 rows or once it moves past the first row; a match older than the newest
		// 20 is not found, so that keyword is inserted again.
		while (loopItemTimes < DB_MAX_CAPACITY && !cursor.isBeforeFirst()) {
			String item = cursor.getString(1);
			if (item.equals(editString)) {
				isExistent = true;
				break;
			}
			isExistent = false;
			cursor.moveToPrevious();
			loopItemTimes++;
		}
		cursor.close();
		return isExistent;
	}

	private void getSearchResult() {
		// Runs on the search button's worker thread and re-reads the box, which may have changed
		// since the click.
		editString = editText.getText().toString().trim();
		if (editString == null || editString.equals("")) {
			Utility.showAlertDialog(MapSearchActivity.this, "请输入搜索内容", "返回");
		} else {
			// Saving happens before the switch, so the keyword reaches history even when
			// Activity_ID matches no case.
			if(!EditStringhasexistent(editString))
			{	
				dbManager.insert(editString);
			}
			// Ids 0 and 1 go to FilterActivity, 2 and 4 to SellFilterActivity, and 3 and 5 to
			// RentFilterActivity. Each case passes its own id on and sets the static keyword that
			// onResume reads back.
			switch (Activity_ID) {
			case 0:
				try {
					FilterActivity.keyword = editString;
					Intent intent = new Intent();
					intent.putExtra("KEY_ACTIVITY_ID", Activity_ID);
					intent.setClass(MapSearchActivity.this, FilterActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					FilterActivity.keyword = editString;
					Intent intent = new Intent();
					intent.putExtra("KEY_ACTIVITY_ID", Activity_ID);
					intent.setClass(MapSearchActivity.this, FilterActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					SellFilterActivity.keyword = editString;
					Intent intent = new Intent();
					intent.putExtra("KEY_ACTIVITY_ID", Activity_ID);
					intent.setClass(MapSearchActivity.this, SellFilterActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					RentFilterActivity.keyword = editString;
					Intent intent = new Intent();
					intent.putExtra("KEY_ACTIVITY_ID", Activity_ID);
					intent.setClass(MapSearchActivity.this, RentFilterActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					SellFilterActivity.keyword = editString;
					Intent intent = new Intent();
					intent.putExtra("KEY_ACTIVITY_ID", Activity_ID);
					intent.setClass(MapSearchActivity.this, SellFilterActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					RentFilterActivity.keyword = editString;
					Intent intent = new Intent();
					intent.putExtra("KEY_ACTIVITY_ID", Activity_ID);
					intent.setClass(MapSearchActivity.this, RentFilterActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			
		}
	}
}
