/*
 * Lists saved favorites read from a local SQLite table and lets the user open one or select and
 * delete several. The edit button flips isEdit, and doEdit swaps the list between a normal adapter
 * and an edit adapter, showing the bottom select-all and delete buttons only in edit mode. Leaving
 * edit mode reloads the rows from the database before building a fresh normal adapter. Opening a
 * row goes through showFavoriteDetail, which fetches detail JSON by the row's type on a worker
 * thread and stores the parsed result in static Utility fields. It then posts to successHandler,
 * which starts the matching detail screen, or to failureHandler, which shows an alert.
 */
package com.lornera.fangjia.activity;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.MyFavorateListAdapterEdit;
import com.lornera.fangjia.control.adapter.MyFavorateListAdapterNormal;
import com.lornera.fangjia.control.parseJSON.DistrictDetailJSON;
import com.lornera.fangjia.control.parseJSON.RentHouseDetailJSON;
import com.lornera.fangjia.control.parseJSON.SellHouseDetailJSON;
import com.lornera.fangjia.control.sqlite.MyFavoriteDBManager;
import com.lornera.fangjia.domain.DBRecordMessage;

import java.util.ArrayList;

public class MyFavoriteActivity extends NotitleActivity implements DialogInterface.OnClickListener{

	private MyFavorateListAdapterNormal adapter1;
	private MyFavorateListAdapterEdit adapter2;
	private ImageButton backButton, editButton;
	private LinearLayout bottomBtnsLayout;
	private Button bottomBtn1, bottomBtn2;
	/**
	 * True while the list shows the edit adapter; it is toggled before doEdit reads it.
	 */
	private boolean isEdit = false;
	/**
	 * Replaced by a new list on every getMessage call and left as an empty list when the table has
	 * no rows; showFavoriteDetail indexes it by the tapped row's position.
	 */
	private ArrayList<DBRecordMessage> messageList;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavorite);
		Utility.trackPageView("/MyFavorite");
		
		getView();
	}
	
	private void getView(){
		setTitleView();
		setListView();
		setBottomBtns();
	}
	
	
	private void setTitleView(){
		backButton=(ImageButton)findViewById(R.id.myfavorite_title_backButton);
		editButton=(ImageButton)findViewById(R.id.myfavorite_title_editButton);
		
		editButton.setBackgroundResource(R.drawable.favorate_editbutton);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit=!isEdit;
				if(listView!=null)
					doEdit();
			}
		});	
	}
	
	private void setListView(){
		listView=(ListView)findViewById(R.id.myfavorite_listview);
		
		// listView must already be found here, because getMessage hides it when the table is
		// empty.
		getMessage();
		
		// Both adapters are built on the list loaded just above.
		adapter1 = new MyFavorateListAdapterNormal(this, messageList);
		adapter2 = new MyFavorateListAdapterEdit(this, messageList);
		
		listView.setAdapter(adapter1);
		listView.setCacheColorHint(Color.TRANSPARENT);//根据ListView背景单独设置颜色
		listView.setDividerHeight(0);//去掉ListView默认的分割Slide
	}
	
	private void setBottomBtns(){
		bottomBtnsLayout=(LinearLayout)findViewById(R.id.myfavorite_bottom_btns);
		bottomBtn1=(Button)findViewById(R.id.myfavorite_bottom_btn_1);
		bottomBtn2=(Button)findViewById(R.id.myfavorite_bottom_btn_2);
		
		
		bottomBtnsLayout.setVisibility(View.GONE);
		bottomBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter2.checkAll();
			}
		});
		bottomBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹出提示框
				adapter2.showDeleteMessagesDialog();
			}
		});
	}

	private void doEdit(){
		if(isEdit==true){
			listView.setAdapter(adapter2);

			editButton.setBackgroundResource(R.drawable.favorate_finishbutton);
			bottomBtnsLayout.setVisibility(View.VISIBLE);
		}else{
			// Rereads the table so the normal list reflects whatever changed while editing, then
			// puts a new adapter on the new list.
			getMessage();
			adapter1 = new MyFavorateListAdapterNormal(this, messageList);
			adapter1.notifyDataSetChanged();
			listView.setAdapter(adapter1);

			editButton.setBackgroundResource(R.drawable.favorate_editbutton);
			bottomBtnsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles dialog buttons only by logging which one was pressed.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which== DialogInterface.BUTTON1) {
			System.out.println("确定");
		} else if (which== DialogInterface.BUTTON2) {
			System.out.println("取消");
		}
	}
	
	
	
	/**
	 * Rebuilds messageList from every row the database manager's select returns. With no rows, it
	 * hides the list, shows the empty-state text, and returns null, while messageList stays an
	 * empty list.
	 */
	public ArrayList<DBRecordMessage> getMessage(){
		MyFavoriteDBManager db=new MyFavoriteDBManager(this);
		messageList=new ArrayList<DBRecordMessage>();
		Cursor cursor=db.select();
		
		if (cursor == null || cursor.getCount() <= 0) {
			cursor.close();
			listView.setVisibility(View.GONE);
			
			TextView nullText=(TextView)findViewById(R.id.myfavorite_nullText);
			nullText.setText("您还没有添加收藏信息");
			nullText.setVisibility(View.VISIBLE);			
			
			return null;
		}
		
		// Walks the cursor from its last row back to its first. For example, rows A, B and C
		// become the list C, B, A.
		cursor.moveToLast();
		
		while(!cursor.isBeforeFirst()){
			DBRecordMessage msg = new DBRecordMessage();
			msg.setdbID(cursor.getLong(0));//SQLite local ID
			msg.setTypeId(cursor.getInt(1));
			msg.setName(cursor.getString(2));
			msg.setAddress(cursor.getString(5));
			msg.setPrice(cursor.getString(6));
			msg.setCity(cursor.getString(7));
			// Type 0 rows take region and block from columns 8 and 9. Every other type takes room,
			// area and the remote id from columns 3, 4 and 10 instead. Column 11 is read for all
			// types.
			if (msg.getTypeId()==0){
				msg.setRegion(cursor.getString(8));
				msg.setBlock(cursor.getString(9));
			}else {
				msg.setRoom(cursor.getString(3));
				msg.setArea(cursor.getString(4));
				msg.setId(cursor.getString(10));
			}
			msg.setServersId(cursor.getString(11));
			
			messageList.add(msg);
			cursor.moveToPrevious();
		}
	
		cursor.close();
		return messageList;
	}
	
	
	/**
	 * Fetches detail data on a worker thread and stores the parsed result in static Utility fields
	 * for the detail screen to read. successHandler is reached only when parsing gave a non-null
	 * result; a failed request or a null result reaches failureHandler.
	 */
	public void showFavoriteDetail(final int position){
		Utility.showProgressDialog(MyFavoriteActivity.this, "请稍候", "加载数据中...");
		new Thread(){
				public void run() {
					try {
						boolean flag=false;
						DBRecordMessage currentMsg=messageList.get(position);
						
						// This is a shared static value read elsewhere through Utility, so it is
						// set for every type, not only districts.
						Utility.URL_CITY_TEMP = "&city="+currentMsg.getCity();
						// Type 0 looks a district up by city, region and name. Type 1 fetches a
						// sale listing by id, and type 2 fetches a rental listing by id. Each
						// stores its parsed result in its own static Utility field, where the
						// detail screen finds it.
						switch (currentMsg.getTypeId()) {
							case 0:
								String URL0 = "http://open.housedata.example/district/show?"+
												Utility.URL_TOKEN+Utility.URL_CITY_TEMP+
												"&region="+currentMsg.getRegion()+
												"&name="+currentMsg.getName();
								String jsonStr0 = Utility.getJSONData(MyFavoriteActivity.this, URL0);
								
								DistrictDetailJSON disdetail_json = new DistrictDetailJSON(jsonStr0);
								
								Utility.districtdetailMessage_List=disdetail_json.getList();
								if(Utility.districtdetailMessage_List!=null) flag=true;
								break;
							case 1:
								String URL1 = "http://open.housedata.example/sellHouse/show?"+
												Utility.URL_TOKEN+
												"&id="+currentMsg.getId();
								String jsonStr1 = Utility.getJSONData(MyFavoriteActivity.this, URL1);
								
								SellHouseDetailJSON selldetail_json = new SellHouseDetailJSON(jsonStr1);
								
								Utility.currentDBRecordSellMsg =selldetail_json.getMsg();
								if(Utility.currentDBRecordSellMsg!=null) flag=true;
								break;
							case 2:
								String URL2 = "http://open.housedata.example/rentHouse/show?"+
												Utility.URL_TOKEN+
												"&id="+currentMsg.getId();
								String jsonStr2 = Utility.getJSONData(MyFavoriteActivity.this, URL2);
								
								RentHouseDetailJSON rentdetail_json = new RentHouseDetailJSON(jsonStr2);
								
								Utility.currentDBRecordRentMsg=rentdetail_json.getMsg();
								if(Utility.currentDBRecordRentMsg!=null) flag=true;
								break;
							// Any other type leaves flag false, so the user gets the failure
							// alert.
							default:
								break;
						}
						if (flag){
							Bundle data=new Bundle();
							// The type travels with the message so that successHandler, on the UI
							// thread, can choose which detail screen to open.
							data.putInt("KEY_MY_FAVORITE_TYPE", currentMsg.getTypeId());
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
	 * Created with the activity on the main thread, so its handleMessage runs there and may touch
	 * views and start activities.
	 */
	private Handler successHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Utility.closeProgressDialog();
			
			int typeId=msg.getData().getInt("KEY_MY_FAVORITE_TYPE");
			Intent intent=null;
			switch (typeId) {
			case 0:
				// Data.supportMap chooses between the map and no-map version of each detail
				// screen.
				if(Data.supportMap){
					intent = new Intent(MyFavoriteActivity.this,
							DistrictDetailActivity.class);
				}else{
					intent = new Intent(MyFavoriteActivity.this,
							DistrictDetailNoMapActivity.class);
				}
				startActivity(intent);
				break;
			case 1:
				Intent intent2=new Intent();
				// Only the sale and rental screens get the "type" extra; the district screen is
				// started without extras.
				intent2.putExtra("type", "TYPE_FOR_DB_RECORD");
				if(Data.supportMap){
					intent2.setClass(MyFavoriteActivity.this, SellHouseDetailActivity.class);
				}else{
					intent2.setClass(MyFavoriteActivity.this, SellHouseDetailNoMapActivity.class);
				}
				
				startActivity(intent2);
				break;
			case 2:
				Intent intent3=new Intent();
				intent3.putExtra("type", "TYPE_FOR_DB_RECORD");
				if(Data.supportMap){
					intent3.setClass(MyFavoriteActivity.this, RentHouseDetailActivity.class);
				}else{
					intent3.setClass(MyFavoriteActivity.this, RentHouseDetailNoMapActivity.class);
				}

				startActivity(intent3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reached both for a null parse result and for a thrown exception.
	 */
	private Handler failureHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(MyFavoriteActivity.this, "连接失败", "返回");
		}
	};

}
