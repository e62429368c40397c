/*
 * Shows two locally stored lists, house browsing history and phone records, switched by two tab
 * buttons, and opens a house's detail screen after fetching it from a server. onCreate loads
 * favorites first, then history, then builds the views. That order matters because each history
 * row's favorite flag is judged against myFavoriteMessageList, and adapter1 is built over
 * houseMessageList. Each list is read from its database manager's cursor from the last row back.
 * Detail lookups run on a worker thread, keep the parsed result in static fields of Utility, and
 * report through successHandler or failureHandler, which close the progress dialog on the main
 * thread.
 */
package com.lornera.fangjia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.History_ListAdapterOne;
import com.lornera.fangjia.control.adapter.History_ListAdapterTwo;
import com.lornera.fangjia.control.parseJSON.RentHouseDetailJSON;
import com.lornera.fangjia.control.parseJSON.SellHouseDetailJSON;
import com.lornera.fangjia.control.sqlite.HistoryDBManager;
import com.lornera.fangjia.control.sqlite.MyFavoriteDBManager;
import com.lornera.fangjia.control.sqlite.PhoneDBManager;
import com.lornera.fangjia.domain.DBRecordMessage;
import com.lornera.fangjia.domain.PhoneRecordMessage;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends NotitleActivity {
	private ImageButton backButton;
	private ImageButton editButton;
	private Button button1;
	private Button button2;
	private ListView listView;
	private History_ListAdapterOne adapter1;
	private History_ListAdapterTwo adapter2;
	/**
	 * Browsing history shown by adapter1, at most 20 rows; it is cleared in place rather than
	 * replaced when the table is emptied, so the adapter keeps pointing at the same list.
	 */
	private List<DBRecordMessage> houseMessageList;
	public ArrayList<DBRecordMessage> myFavoriteMessageList;// 这个list存的是收藏表中的所有数据
	/**
	 * Phone records, rebuilt as a new list each time the second tab is chosen, together with a new
	 * adapter2.
	 */
	private List<PhoneRecordMessage> phoneMessageList;
	/**
	 * True while the history tab is shown; the edit dialog uses it to pick which table and list to
	 * clear, and it only becomes false in button2's listener, which also creates adapter2 before
	 * the dialog can use it.
	 */
	private boolean inHouseMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		// 统计页面
		Utility.trackPageView("/History");
		// Must run before getHistoryList, because judgeIfSetFavorite reads myFavoriteMessageList
		// for every history row.
		getMyFavoriteList();
		getHistoryList();
		getView();
	}

	private void getView() {
		setTitleView();
		setListView();
	}

	private void setTitleView() {
		backButton = (ImageButton) findViewById(R.id.history_title_backButton);
		editButton = (ImageButton) findViewById(R.id.history_title_editButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(HistoryActivity.this)
						.setIcon(android.R.drawable.btn_star).setTitle("编辑")
						.setMessage("您确定要全部删除吗？").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Both the table and the in-memory list behind the visible
										// adapter are emptied, then the adapter is invalidated so
										// the ListView redraws with no rows.
										if (inHouseMode) {
											HistoryDBManager manager = new HistoryDBManager(
													HistoryActivity.this);
											manager.clearDB();
											houseMessageList.clear();
											adapter1
													.notifyDataSetInvalidated();
										} else {
											PhoneDBManager pDBManager = new PhoneDBManager(
													HistoryActivity.this);
											pDBManager.clearDB();
											phoneMessageList.clear();
											adapter2
													.notifyDataSetInvalidated();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								}).create();
				dialog.show();
			}
		});
	}

	private void setListView() {
		button1 = (Button) findViewById(R.id.history_button1);
		button2 = (Button) findViewById(R.id.history_button2);
		listView = (ListView) findViewById(R.id.history_listview);
		// 设置初始状态
		button1.setClickable(false);
		button1.setTextColor(0xFFFF6600);// 橙色
		button1.setBackgroundResource(R.drawable.history_button_onclick);
		button2.setBackgroundResource(R.drawable.history_button_unclick);
		// 设置适配器
		adapter1 = new History_ListAdapterOne(this, houseMessageList);
		listView.setAdapter(adapter1);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		// 设置监听器
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inHouseMode = true;
				// Reuses adapter1 and the list loaded in onCreate, so history is not re-read when
				// switching back.
				listView.setAdapter(adapter1);
				button1.setTextColor(0xFFFF6600);
				// 0xFF000000 is opaque black, the colour of the unselected tab.
				button2.setTextColor(0xFF000000);
				button1.setClickable(false);
				button2.setClickable(true);
				button1.setBackgroundResource(R.drawable.history_button_onclick);
				button2.setBackgroundResource(R.drawable.history_button_unclick);
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inHouseMode = false;
				// The phone table is re-read on every switch, so records added since the last
				// visit appear; the new list needs a new adapter because the old adapter2 holds
				// the old list.
				getPhoneRecordList();
				adapter2 = new History_ListAdapterTwo(HistoryActivity.this,
						phoneMessageList);
				listView.setAdapter(adapter2);
				button1.setTextColor(0xFF000000);
				button2.setTextColor(0xFFFF6600);
				button1.setClickable(true);
				button2.setClickable(false);
				button1.setBackgroundResource(R.drawable.history_button_unclick);
				button2.setBackgroundResource(R.drawable.history_button_onclick);
			}
		});
	}

	// 获取所有的收藏记录，放到myFavoriteMessageList中
	private void getMyFavoriteList() {
		MyFavoriteDBManager manager = new MyFavoriteDBManager(this);
		myFavoriteMessageList = new ArrayList<DBRecordMessage>();
		Cursor cursor = manager.select();
		if (cursor != null && cursor.getCount() > 0) {
			// Walks from the last row back to the first, so the list holds rows in the reverse of
			// the cursor's order; moveToPrevious from row 0 leaves the cursor before the first
			// row, which ends the loop.
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()) {
				DBRecordMessage message = new DBRecordMessage();
				message.setdbID(cursor.getLong(0));
				message.setTypeId(cursor.getInt(1));
				message.setName(cursor.getString(2));
				message.setAddress(cursor.getString(5));
				message.setPrice(cursor.getString(6));
				message.setCity(cursor.getString(7));
				// Column use depends on the type: type 0 takes region and block from columns 8 and
				// 9, other types take room, area and id from columns 3, 4 and 10; the fields not
				// read keep whatever DBRecordMessage starts with.
				if (message.getTypeId() == 0) {
					message.setRegion(cursor.getString(8));
					message.setBlock(cursor.getString(9));
				} else {
					message.setRoom(cursor.getString(3));
					message.setArea(cursor.getString(4));
					message.setId(cursor.getString(10));
				}
				message.setServersId(cursor.getString(11));
				myFavoriteMessageList.add(message);
				cursor.moveToPrevious();
			}
		}
		cursor.close();
	}

	// 获取最近的浏览记录，放到houseMessageList中
	private void getHistoryList() {
		HistoryDBManager manager = new HistoryDBManager(this);
		houseMessageList = new ArrayList<DBRecordMessage>();
		Cursor cursor = manager.select();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()) {
				DBRecordMessage message = new DBRecordMessage();
				message.setdbID(cursor.getLong(0));
				message.setTypeId(cursor.getInt(1));
				message.setName(cursor.getString(2));
				message.setAddress(cursor.getString(5));
				message.setPrice(cursor.getString(6));
				message.setRoom(cursor.getString(3));
				message.setArea(cursor.getString(4));
				message.setId(cursor.getString(10));
				message.setCity(cursor.getString(7));
				// 判断收藏状态
				message.setIfSetFavorite(judgeIfSetFavorite(message));
				houseMessageList.add(message);
				// The check follows the add, so with 25 rows the loop adds rows 25 down to 6 and
				// stops at exactly 20; with fewer rows it runs until the cursor passes the first
				// row.
				if (houseMessageList.size() == 20)// 最多只取20条信息
					break;
				cursor.moveToPrevious();
			}
		}
		cursor.close();
	}

	/**
	 * Replaces phoneMessageList with a fresh list of at most 20 records, read from the last cursor
	 * row back like the other loaders.
	 */
	public void getPhoneRecordList() {
		PhoneDBManager manager = new PhoneDBManager(this);
		phoneMessageList = new ArrayList<PhoneRecordMessage>();
		Cursor cursor = manager.select();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()) {
				PhoneRecordMessage message = new PhoneRecordMessage();
				message.setdbID(cursor.getLong(0));
				message.setNum(cursor.getString(1));
				message.setInfo(cursor.getString(2));
				message.setTime(cursor.getString(3));
				phoneMessageList.add(message);
				if (phoneMessageList.size() == 20)// 最多只取20条信息
					break;
				cursor.moveToPrevious();
			}
		}
		cursor.close();
	}

	// 判断message是否被收藏
	private boolean judgeIfSetFavorite(DBRecordMessage msg) {
		// Linear scan where a match needs equal type and equal id string; the first match ends the
		// search, and an empty favorites list gives false.
		boolean flag = false;
		for (int i = 0; i < myFavoriteMessageList.size(); i++) {
			DBRecordMessage favoriteMsg = myFavoriteMessageList.get(i);
			// 先判断type，再判断id，当type和id都相同时返回true
			if (msg.getTypeId() == favoriteMsg.getTypeId()
					&& msg.getId().equals(favoriteMsg.getId())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 根据message提供的type和id去收藏表中删除记录
	public void deleteFavoriteMessage(DBRecordMessage msg) {
		MyFavoriteDBManager manager = new MyFavoriteDBManager(this);
		// For a favorite whose type and id match msg, the row is deleted by its stored database id
		// and dropped from the list, so later favorite checks see the same data as the table.
		for (int i = 0; i < myFavoriteMessageList.size(); i++) {
			DBRecordMessage favoriteMsg = myFavoriteMessageList.get(i);
			// 先判断type，再判断id，当type和id都相同执行删除办法，并将其从list中删除
			if (msg.getTypeId() == favoriteMsg.getTypeId()
					&& msg.getId().equals(favoriteMsg.getId())) {
				manager.delete(favoriteMsg.getdbID());
				myFavoriteMessageList.remove(i);
			}
		}
	}

	// 根据message向收藏表中添加记录
	public void addFavoriteMessage(DBRecordMessage msg) {
		MyFavoriteDBManager manager = new MyFavoriteDBManager(this);
		// The id returned by insert is stored on msg so deleteFavoriteMessage can later delete
		// this same row through getdbID.
		msg.setdbID(manager.insert(msg));
		myFavoriteMessageList.add(msg);
	}

	// 根据浏览记录从服务器查询房源的具体信息
	public void showHistoryDetail(final int position) {
		// The dialog shown here is closed by whichever handler the worker thread messages.
		Utility.showProgressDialog(this, "请稍候", "加载数据中...");
		new Thread() {
			public void run() {
				try {
					boolean flag = false;
					DBRecordMessage currentMsg = houseMessageList.get(position);
					// The city is kept as a query fragment in a static Utility field, for example
					// a city of Beijing gives "&city=Beijing".
					Utility.URL_CITY_TEMP = "&city=" + currentMsg.getCity();
					// Type 1 is looked up as a house for sale and type 2 as a rental. Any other
					// type ends in failureHandler.
					switch (currentMsg.getTypeId()) {
					case 1:
						// The URL joins the token from Utility and the record's id; the parsed
						// detail is kept in a static Utility field, and only the type travels to
						// the handler in the Bundle.
						String URL = "https://open.api.example/sellHouse/show?"
								+ Utility.URL_TOKEN + "&id="
								+ currentMsg.getId();
						String jsonStr = Utility.getJSONData(
								HistoryActivity.this, URL);
						SellHouseDetailJSON selldetail_json = new SellHouseDetailJSON(
								jsonStr);
						Utility.currentDBRecordSellMsg = selldetail_json
								.getMsg();
						if (Utility.currentDBRecordSellMsg != null) {
							flag = true;
						}
						break;
					case 2:
						URL = "https://open.api.example/rentHouse/show?" + Utility.URL_TOKEN
								+ "&id=" + currentMsg.getId();
						jsonStr = Utility.getJSONData(HistoryActivity.this,
								URL);
						RentHouseDetailJSON rentdetail_json = new RentHouseDetailJSON(
								jsonStr);
						Utility.currentDBRecordRentMsg = rentdetail_json
								.getMsg();
						if (Utility.currentDBRecordRentMsg != null) {
							flag = true;
						}
						break;
					default:
						break;
					}
					// successHandler is sent only when parsing gave a non-null result, so its
					// handleMessage always sees type 1 or 2 from this path.
					if (flag) {
						Bundle data = new Bundle();
						data.putInt("KEY_MY_FAVORITE_TYPE",
								currentMsg.getTypeId());
						Message msg = successHandler.obtainMessage();
						msg.setData(data);
						successHandler.sendMessage(msg);
					} else {
						failureHandler.sendMessage(failureHandler.obtainMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					failureHandler.sendMessage(failureHandler.obtainMessage());
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * worker thread are handled there, where starting activities and closing dialogs can be done.
	 */
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			int typeId = msg.getData().getInt("KEY_MY_FAVORITE_TYPE");
			switch (typeId) {
			case 1:
				Intent sellIntent = new Intent();
				sellIntent.putExtra("type", "TYPE_FOR_DB_RECORD");
				// Data.supportMap chooses between the map and no-map detail screens; both get the
				// same "type" extra.
				if (Data.supportMap)
					sellIntent.setClass(HistoryActivity.this,
							SellHouseDetailActivity.class);
				else
					sellIntent.setClass(HistoryActivity.this,
							SellHouseDetailNoMapActivity.class);
				startActivity(sellIntent);
				break;
			case 2:
				Intent rentIntent = new Intent();
				rentIntent.putExtra("type", "TYPE_FOR_DB_RECORD");
				if (Data.supportMap)
					rentIntent.setClass(HistoryActivity.this,
							RentHouseDetailActivity.class);
				else
					rentIntent.setClass(HistoryActivity.this,
							RentHouseDetailNoMapActivity.class);
				startActivity(rentIntent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reached on a null parse result, a type other than 1 or 2, or any exception in the worker; it
	 * closes the progress dialog and shows a connection-failed alert.
	 */
	private Handler failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(HistoryActivity.this, "连接失败", "返回");
		}
	};
}
