/*
 * Builds the rent-listing filter screen from the first FilterDataMessage in
 * Utility.filterDataMessage_List, offering region, block, rent price, floor area and room type as
 * single-choice dialogs. Confirmed picks are kept in Utility static fields and in this class's
 * static URL strings, so later instances start from the same choices. On 确定 the URL_RENTFILTER_*
 * fields are filled on a worker thread, and a message is posted to successHandler. On the main
 * thread the handler updates RentListActivity or RentMapActivity and opens RentTabActivity. All
 * five dialogs share the index and selectedIndex fields, so only one dialog can be in progress at
 * a time.
 */
package com.lornera.fangjia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.domain.FilterDataMessage;
import com.lornera.fangjia.domain.RegionsMessge;
import com.lornera.fangjia.domain.RentareasMessage;
import com.lornera.fangjia.domain.RentroomsMessage;
import com.lornera.fangjia.domain.RenttotalPricesMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 功能描述：出租房源的筛选页面
 * 
 *
 * 功能列表：1.显示价格、面积、户型的列表页面
 * 
 *         2.筛选完后，提交服务器请求
 * 
 *         3.每个功能的具体的操作
 */
public class RentFilterActivity extends NotitleActivity {
	//控件
	private Button sureButton, resetButton;//页面的确定、重置按钮
	private ImageButton areaButton, blockButton, rentpriceButton, acreageButton,
			typeButton;//页面的各种选择按钮
	private ImageButton backButton, homeButton;//页面的回退和home键
	private TextView areaText, blockText, rentpriceText, acreageText,
			typeText;//页面的各文本显示框
	private EditText searchEditText;//搜索框控件

	//变量
	private AlertDialog.Builder dialog;//弹出窗体
	/**
	 * Last confirmed row of whichever dialog was confirmed most recently; all five listeners
	 * overwrite it, so it only has meaning right after a confirm.
	 */
	private int selectedIndex = 0;//选择的位置
	/**
	 * Row tapped but not yet confirmed. Each selector button sets it to -1 before showing its
	 * dialog, and each listener sets it back to -1 after a confirm, so 确定 with no tap changes
	 * nothing.
	 */
	private int index = -1;//选择的位置
	/**
	 * Shown in the search box by onResume when not empty; the reset button clears it.
	 */
	public static String keyword = "";//搜索的关键词

	//参数
	private String[] arealist;//区域的选择信息
	/**
	 * Parallel to arealist with the same length; slot 0 (不限) holds "0", and each slot is parsed
	 * with Double.valueOf when confirmed or restored.
	 */
	private String[] areaLatlist;//纬度列表
	private String[] areaLnglist;//经度列表
	private double areaLat;//纬度
	private double areaLng;//经度

	/**
	 * Replaced by getBlockList whenever a region is confirmed and rebuilt in setItem from the
	 * saved indexes; slot 0 is 不限, or the single entry 没有板块 for a region without blocks.
	 */
	private String[] blocklist;//板块的选择信息
	/**
	 * Slot 0 holds the current location formatted as text, so choosing 不限 for the block gives the
	 * current position.
	 */
	private String[] blockLatlist;//纬度列表
	private String[] blockLnglist;//经度列表
	private double blockLat;//纬度
	private double blockLng;//经度

	private String[] typelist;//户型的选择信息
	private String[] rentpricelist;//价格的选择信息
	private String[] acreagelist;//面积的选择信息

	/**
	 * Row k of the region dialog is element k-1 here, because row 0 is 不限.
	 */
	private ArrayList<RegionsMessge> regionslist;//地区的中心点信息
	private FilterDataMessage message;//筛选信息总类
	
	private ArrayList<RenttotalPricesMessage> totalPriceslist;//总价信息
	/**
	 * Parallel to rentpricelist. Slot 0 holds 不限 but is never sent, because the price listener
	 * maps row 0 to empty strings.
	 */
	private String [] totalPriceStartlist;//总价下限列表
	private String [] totalPriceEndlist;//总价上限列表
	
	private ArrayList<RentareasMessage> acreageMessagelist;//面积信息
	private String [] areaStartlist;//面积下限列表
	private String [] areaEndlist;//面积上限列表
	
	private ArrayList<RentroomsMessage> typeMessagelist;//户型信息
	/**
	 * Holds each entry's getValue, which is what gets sent; typelist holds the labels shown in the
	 * dialog.
	 */
	private String [] roomlist;//户型
	
	private String filterURL;//生成的URL
	
	/**
	 * Static, so they outlive this activity; a new instance keeps the previous price, area and
	 * room bounds. An empty string means no limit, and the values are copied into
	 * Utility.URL_RENTFILTER_* on confirm.
	 */
	private static String totalPriceStart_url="",totalPriceEnd_url="";//总价的URL参数
	private static String areaStart_url="",areaEnd_url="";//面积的URL参数
	private static String room_url="";//户型的URL参数
	
	/**
	 * Read from the KEY_ACTIVITY_ID extra and passed on to MapSearchActivity; the confirm handler
	 * reads the same extra again, where 3 leads to the map and 5 to the list.
	 */
	private int Activity_key;//判断之前的界面是什么
	
	/**
	 * Copied from the text views only in the map branch of successHandler.
	 */
	public static String areaStr = "不限", blockStr = "不限",
			rentpriceStr = "不限", acreageStr = "不限", typeStr = "不限";
	
	/**
	 * Set in onCreate, so it holds the most recently created instance until another one is
	 * created.
	 */
	private static RentFilterActivity instance;

	/**
	 * Shared handler for the region dialog. Android passes -1 for the positive button, -2 for the
	 * negative one, and any value of 0 or more for the list row tapped, so a row tap is only
	 * remembered until 确定 is pressed or a dialog opens again.
	 */
	DialogInterface.OnClickListener areadialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Only a confirmed pick changes state. If no row was tapped since the dialog opened,
			// index is still -1 and nothing happens.
			case -1: // 确定
				if (index >= 0) {
					selectedIndex = index;
					Utility.rentmap_filter_area_index = selectedIndex;
					// Block positions belong to the previous region's list, so changing the region
					// resets the saved block index to 0.
					Utility.rentmap_filter_block_index = 0;
					areaText.setText(arealist[selectedIndex]);
					// Row 0 stores "0", so confirming 不限 sets both coordinates to 0; submission
					// then ignores them and uses the current location because the area text reads
					// 不限.
					areaLat = Double.valueOf(areaLatlist[selectedIndex]);
					areaLng = Double.valueOf(areaLnglist[selectedIndex]);
					index = -1;

					// Must follow the assignment to selectedIndex: confirming row 2 rebuilds the
					// block list from regionslist.get(1) and resets the block text.
					getBlockList(selectedIndex);
				}
				break;
			case -2: // 取消

				break;
			default:
				index = which; // 没有按下确定按钮前，一直保留用户一次选择的结果
				break;
			}
		}
	};
	
	/**
	 * Follows the same tap-then-confirm pattern as the region listener, but only updates the saved
	 * block index, the block text and the block centre.
	 */
	DialogInterface.OnClickListener blockdialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case -1: // 确定
				if (index >= 0) {
					selectedIndex = index;
					Utility.rentmap_filter_block_index = selectedIndex;
					blockText.setText(blocklist[selectedIndex]);
					// When row 0 is confirmed these values come from the current-location strings
					// that getBlockList writes into slot 0.
					blockLat = Double
							.valueOf(blockLatlist[selectedIndex]);
					blockLng = Double
							.valueOf(blockLnglist[selectedIndex]);
					index = -1;
				}
				break;
			case -2: // 取消

				break;
			default:
				index = which; // 没有按下确定按钮前，一直保留用户一次选择的结果
				break;
			}
		}
	};
	/**
	 * Stores the label in Utility.rentist_filter_rentprice, so a later instance of this screen can
	 * restore the text.
	 */
	DialogInterface.OnClickListener rentpricedialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case -1: // 确定
				if (index >= 0) {
					selectedIndex = index;
					rentpriceText.setText((rentpricelist[selectedIndex]));
					Utility.rentist_filter_rentprice = rentpricelist[selectedIndex];
					//第一项为不限
					if(selectedIndex == 0){
						// Row 0 becomes empty bounds rather than the 不限 held in slot 0. For
						// example, row 2 sends the lower and upper values of
						// totalPriceslist.get(1).
						totalPriceStart_url = "";
						totalPriceEnd_url = "";
					}else{
						totalPriceStart_url = totalPriceStartlist[selectedIndex];
						totalPriceEnd_url = totalPriceEndlist[selectedIndex];
					}
					index = -1;
				}
				break;
			case -2: // 取消

				break;
			default:
				index = which; // 没有按下确定按钮前，一直保留用户一次选择的结果
				break;
			}
		}
	};
	/**
	 * Same flow as the price listener, applied to floor area; the label goes to
	 * Utility.rentist_filter_acreage.
	 */
	DialogInterface.OnClickListener acreagedialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case -1: // 确定
				if (index >= 0) {
					selectedIndex = index;
					acreageText.setText((acreagelist[selectedIndex]));
					Utility.rentist_filter_acreage = acreagelist[selectedIndex];
					//第一项为不限
					if(selectedIndex == 0){
						areaStart_url = "";
						areaEnd_url = "";
					}else{
						areaStart_url = areaStartlist[selectedIndex];
						areaEnd_url = areaEndlist[selectedIndex];
					}
					index = -1;
				}
				break;
			case -2: // 取消

				break;
			default:
				index = which; // 没有按下确定按钮前，一直保留用户一次选择的结果
				break;
			}
		}
	};
	/**
	 * Same flow as the price listener, applied to room type, with a single URL value instead of a
	 * pair of bounds.
	 */
	DialogInterface.OnClickListener typedialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case -1: // 确定
				if (index >= 0) {
					selectedIndex = index;
					typeText.setText((typelist[selectedIndex]));
					Utility.rentlist_filter_type = typelist[selectedIndex];
					//第一项为不限
					if(selectedIndex == 0){
						room_url = "";
					}else{
						// The value sent is the entry's getValue, not the label shown in the
						// dialog.
						room_url = roomlist[selectedIndex];
					}
					
					index = -1;
				}
				break;
			case -2: // 取消

				break;
			default:
				index = which; // 没有按下确定按钮前，一直保留用户一次选择的结果
				break;
			}
		}
	};

	/**
	 * The layout must be set before getView, because each setup step looks controls up by id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentfilter);
		Utility.trackPageView("/RentFilter");
		instance = this;
		getView();//得到页面的控件
	}
	
	@Override
	public void onResume(){
		// Runs on every return to this screen, including after MapSearchActivity. A non-empty
		// keyword takes precedence; otherwise the search screen's inputText is shown.
		searchEditText.setText(keyword == "" ? MapSearchActivity.inputText
				: keyword);
		super.onResume();
	}
	
	/**
	 * Returns null if onCreate has not yet run on any instance.
	 */
	public static RentFilterActivity getInstance() {
		return instance;
	}
	
	/**
	 * 得到页面的控件
	 */
	private void getView() {
		// Order matters. setItem finds the confirm and reset buttons and reads the intent before
		// setButtonOnclickListener attaches handlers to them. setTitle finds the search box that
		// onResume fills.
		setItem();
		setTitle();
		setButtonOnclickListener();
	}

	/**
	 * 点击会执行的事件
	 */
	private void setTitle() {
		backButton = (ImageButton) findViewById(R.id.rentfilter_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.rentfilter_title_homeButton);
		searchEditText = (EditText) findViewById(R.id.rentfilter_input);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
				// activities above it are finished.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClass(RentFilterActivity.this, HomeActivity.class);
				startActivity(i);

			}
		});
		// Opens the search screen when the finger lifts and passes Activity_key along. Returning
		// false lets the EditText handle the touch as usual.
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("KEY_ACTIVITY_ID", Activity_key);
					i.setClass(RentFilterActivity.this, MapSearchActivity.class);
					startActivity(i);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 加载各项数据，为页面上的文本和列表选项赋值
	 */
	private void setItem() {
		sureButton = (Button) findViewById(R.id.rentfilter_surebutton);
		resetButton = (Button) findViewById(R.id.rentfilter_resetbutton);
		areaButton = (ImageButton) findViewById(R.id.rentfilter_areabutton);
		blockButton = (ImageButton) findViewById(R.id.rentfilter_blockbutton);
		rentpriceButton = (ImageButton) findViewById(R.id.rentfilter_rentpricebutton);
		acreageButton = (ImageButton) findViewById(R.id.rentfilter_acreagebutton);
		typeButton = (ImageButton) findViewById(R.id.rentfilter_typebutton);
		areaText = (TextView) findViewById(R.id.rentfilter_areatext);
		blockText = (TextView) findViewById(R.id.rentfilter_blocktext);
		rentpriceText = (TextView) findViewById(R.id.rentfilter_sellpricetext);
		acreageText = (TextView) findViewById(R.id.rentfilter_acreagetext);
		typeText = (TextView) findViewById(R.id.rentfilter_typetext);

		Intent i = getIntent();
		// Requires the intent to carry extras; if KEY_ACTIVITY_ID is absent, getInt gives 0.
		Activity_key = i.getExtras().getInt("KEY_ACTIVITY_ID");
		/***** 根据地图状态为 区域、板块和其它选项赋值 ******/
		message = Utility.filterDataMessage_List.get(0);
		
		//地区赋值			
		regionslist = message.getRegionsMessgeList();
		// One extra slot is reserved at position 0 for 不限, so list item k lands in slot k+1; three
		// regions give four slots. The price, area and room arrays below follow the same layout.
		arealist = new String[regionslist.size() + 1];
		areaLatlist = new String[regionslist.size() + 1];
		areaLnglist = new String[regionslist.size() + 1];
		if (regionslist != null) {
			arealist[0] = "不限";
			areaLatlist[0] = "0";
			areaLnglist[0] = "0";
			for (int i1 = 1; i1 <= regionslist.size(); i1++) {
				arealist[i1] = regionslist.get(i1 - 1).getName();
				areaLatlist[i1] = regionslist.get(i1 - 1).getLat();
				areaLnglist[i1] = regionslist.get(i1 - 1).getLng();
			}
		}
		
		//价格赋值
		totalPriceslist = message.getRenttotalPricesMessageList();
		rentpricelist = new String[totalPriceslist.size()+1];
		totalPriceStartlist = new String[totalPriceslist.size()+1];
		totalPriceEndlist = new String[totalPriceslist.size()+1];
		if(totalPriceslist != null){
			rentpricelist[0] = "不限";
			totalPriceStartlist[0] = "不限";
			totalPriceEndlist[0] = "不限";
			for(int i2 = 1;i2 <= totalPriceslist.size();i2++){
				rentpricelist[i2] = totalPriceslist.get(i2-1).getName();
				totalPriceStartlist[i2] = totalPriceslist.get(i2-1).getLower();
				totalPriceEndlist[i2] = totalPriceslist.get(i2-1).getUpper();
			}
		}
		
		//面积赋值
		acreageMessagelist = message.getRentareasMessageList();
		acreagelist = new String[acreageMessagelist.size()+1];
		areaStartlist = new String[acreageMessagelist.size()+1];
		areaEndlist = new String[acreageMessagelist.size()+1];
		if(acreageMessagelist != null){
			acreagelist[0] = "不限";
			areaStartlist[0] = "不限";
			areaEndlist[0] = "不限";
			for(int i3 = 1;i3 <= acreageMessagelist.size();i3++){
				acreagelist[i3] = acreageMessagelist.get(i3-1).getName();
				areaStartlist[i3] = acreageMessagelist.get(i3-1).getLower();
				areaEndlist[i3] = acreageMessagelist.get(i3-1).getUpper();
			}
		}
		
		//户型赋值
		typeMessagelist = message.getRentroomsMessageList();
		typelist = new String[typeMessagelist.size()+1];
		roomlist = new String[typeMessagelist.size()+1];
		if(typeMessagelist != null){
			typelist[0] = "不限";
			roomlist[0] = "不限";
			for(int i4 = 1;i4 <= typeMessagelist.size() ;i4++){
				typelist[i4] = typeMessagelist.get(i4-1).getName();
				roomlist[i4] = typeMessagelist.get(i4-1).getValue();
			}
		}

		// 各选择列表的数据设置完成，板块列表根据所选区域再获取
		areaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new builder is made on every click, with no row preselected (-1); the same
				// listener receives both the row taps and the button presses.
				dialog = new AlertDialog.Builder(RentFilterActivity.this);
				dialog.setTitle("选择");
				index = -1;
				dialog.setSingleChoiceItems(arealist, -1, areadialogListener);
				dialog.setPositiveButton("确定", areadialogListener);
				dialog.setNegativeButton("取消", areadialogListener);
				dialog.show();
			}
		});

		blockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(RentFilterActivity.this);
				dialog.setTitle("选择");
				index = -1;
				dialog.setSingleChoiceItems(blocklist, -1, blockdialogListener);
				dialog.setPositiveButton("确定", blockdialogListener);
				dialog.setNegativeButton("取消", blockdialogListener);
				dialog.show();
			}
		});

		rentpriceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(RentFilterActivity.this);
				dialog.setTitle("选择");
				index = -1;
				dialog.setSingleChoiceItems(rentpricelist, -1, rentpricedialogListener);
				dialog.setPositiveButton("确定", rentpricedialogListener);
				dialog.setNegativeButton("取消", rentpricedialogListener);
				dialog.show();
			}
		});

		acreageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(RentFilterActivity.this);
				dialog.setTitle("选择");
				index = -1;
				dialog.setSingleChoiceItems(acreagelist, -1, acreagedialogListener);
				dialog.setPositiveButton("确定", acreagedialogListener);
				dialog.setNegativeButton("取消", acreagedialogListener);
				dialog.show();
			}
		});

		typeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(RentFilterActivity.this);
				dialog.setTitle("选择");
				index = -1;
				dialog.setSingleChoiceItems(typelist, -1, typedialogListener);
				dialog.setPositiveButton("确定", typedialogListener);
				dialog.setNegativeButton("取消", typedialogListener);
				dialog.show();
			}
		});

		// Restores the saved region. A saved index of 0 or -1 shows 不限, and saved index k reads
		// regionslist.get(k-1).
		if (Utility.rentmap_filter_area_index != -1&&Utility.rentmap_filter_area_index > 0) {
			
			areaText.setText(arealist[Utility.rentmap_filter_area_index]);
			areaLat = Double
					.valueOf(areaLatlist[Utility.rentmap_filter_area_index]);
			areaLng = Double
					.valueOf(areaLnglist[Utility.rentmap_filter_area_index]);
			
			RegionsMessge selRegionsMessge = regionslist
					.get(Utility.rentmap_filter_area_index - 1);
			
			if (selRegionsMessge.getBlocksList() != null) {
				blocklist = new String[selRegionsMessge
						.getBlocksList().size() + 1];
				blockLnglist = new String[selRegionsMessge
						.getBlocksList().size() + 1];
				blockLatlist = new String[selRegionsMessge
						.getBlocksList().size() + 1];
				blocklist[0] = "不限";
				// As in getBlockList, block slot 0 is the current location so that 不限 has
				// coordinates.
				blockLatlist[0] = new DecimalFormat("").format(Utility.currentLat);
				blockLnglist[0] = new DecimalFormat("").format(Utility.currentLng);
				for (int i1 = 1; i1 < blocklist.length; i1++) {
					blocklist[i1] = selRegionsMessge
							.getBlocksList().get(i1 - 1)
							.getBlocksName();
					blockLatlist[i1] = selRegionsMessge
							.getBlocksList().get(i1 - 1)
							.getBlocksLat();
					blockLnglist[i1] = selRegionsMessge
							.getBlocksList().get(i1 - 1)
							.getBlocksLng();
				}
			}
		} else
			areaText.setText(arealist[0]);
		// Reads blockLatlist before rebuilding it, so it relies on the region branch above having
		// built the list. The region listener keeps this consistent by resetting the block index
		// to 0 whenever the region changes.
		if (Utility.rentmap_filter_block_index!= -1&&Utility.rentmap_filter_block_index > 0) {
			blockLat = Double
					.valueOf(blockLatlist[Utility.rentmap_filter_block_index]);
			blockLng = Double
					.valueOf(blockLnglist[Utility.rentmap_filter_block_index]);
			
			RegionsMessge selRegionsMessge = regionslist
					.get(Utility.rentmap_filter_area_index - 1);
			
			if (selRegionsMessge.getBlocksList() != null) {
				blocklist = new String[selRegionsMessge
						.getBlocksList().size() + 1];
				blockLnglist = new String[selRegionsMessge
						.getBlocksList().size() + 1];
				blockLatlist = new String[selRegionsMessge
						.getBlocksList().size() + 1];
				blocklist[0] = "不限";
				blockLatlist[0] = new DecimalFormat("").format(Utility.currentLat);
				blockLnglist[0] = new DecimalFormat("").format(Utility.currentLng);
				for (int i2 = 1; i2 < blocklist.length; i2++) {
					blocklist[i2] = selRegionsMessge
							.getBlocksList().get(i2 - 1)
							.getBlocksName();
					blockLatlist[i2] = selRegionsMessge
							.getBlocksList().get(i2 - 1)
							.getBlocksLat();
					blockLnglist[i2] = selRegionsMessge
							.getBlocksList().get(i2 - 1)
							.getBlocksLng();
				}
				blockText.setText(blocklist[Utility.rentmap_filter_block_index]);
			}
		} else
			blockText.setText("不限");
		// These Utility strings hold either a confirmed label or 不限, so the texts match the static
		// URL bounds kept from earlier instances.
		rentpriceText.setText(Utility.rentist_filter_rentprice);
		acreageText.setText(Utility.rentist_filter_acreage);
		typeText.setText(Utility.rentlist_filter_type);
	}
	
	/**
	 * 设置按钮的点击事件，获取参数，打开不同的页面
	 */
	private void setButtonOnclickListener() {
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every confirm resets the rent map zoom to 16.
				Data.zoom_rent=16;
				// The map centre is chosen from the most specific pick: the block centre if a
				// block is set, otherwise the region centre (also for a region without blocks),
				// otherwise the current location.
				// Stored centres are divided by 1E10, so a stored 312000000000 becomes 31.2.
				if ((blockText.getText().toString().equals("不限") || blockText.getText().toString().equals("没有板块"))
						&& !areaText.getText().toString().equals("不限")) {
					Data.centerLat_rent = areaLat/Utility.radio;
					Data.centerLng_rent = areaLng/Utility.radio;
				}else if(blockText.getText().toString().equals("不限")
						&& areaText.getText().toString().equals("不限")){
					Data.centerLat_rent = Utility.currentLat;
					Data.centerLng_rent = Utility.currentLng;
				} else {
					Data.centerLat_rent = blockLat/Utility.radio;
					Data.centerLng_rent = blockLng/Utility.radio;
				}
				// Nothing happens without extras, and only ids 3 and 5 lead anywhere.
				Bundle data = getIntent().getExtras();
				if (data != null) {

					int id = data.getInt("KEY_ACTIVITY_ID", -1);
					// A named region sends its label, and the block goes through the rule below;
					// when the region is 不限 or empty, both parameters are cleared regardless of
					// the block text.
					if (!areaText.getText().toString().equals("不限")
							&& !areaText.getText().toString().equals("")) {
						Utility.showProgressDialog(RentFilterActivity.this, "请稍候", "加载中...");//预加载时
						// The parameters are written on a worker thread. The follow-up goes
						// through successHandler so that the view updates and startActivity run on
						// the main thread.
						new Thread() {
							public void run() {
								// 不限 and 没有板块 are sent as an empty block parameter. Otherwise
								// the block label itself is sent as the parameter.
								if(blockText.getText().toString().equals("不限") || blockText.getText().toString().equals("没有板块")){
									Utility.URL_RENTFILTER_BLOCK = "";
								}else{
									Utility.URL_RENTFILTER_BLOCK = blockText
											.getText().toString();
								}
								Utility.URL_RENTFILTER_REGION = areaText.getText().toString();
								Utility.URL_RENTFILTER_TOTALPRICESTART = totalPriceStart_url;
								Utility.URL_RENTFILTER_TOTALPRICEEND = totalPriceEnd_url;
								Utility.URL_RENTFILTER_AREASTART = areaStart_url;
								Utility.URL_RENTFILTER_AREAEND = areaEnd_url;
								Utility.URL_RENTFILTER_ROOM = room_url;
								switch (id) {
								case 3:
									goBackRentMap();
									break;
								case 5:
									goBackRentList();
									break;
								}
							};
						}.start();
					} else {
						// Reached when the region is 不限 or empty, so region and block are both
						// sent empty whatever block label is shown.
						Utility.showProgressDialog(RentFilterActivity.this, "请稍候", "加载中...");//预加载时
						new Thread() {
							public void run() {
								Utility.URL_RENTFILTER_REGION = "";
								Utility.URL_RENTFILTER_BLOCK = "";
								Utility.URL_RENTFILTER_TOTALPRICESTART = totalPriceStart_url;
								Utility.URL_RENTFILTER_TOTALPRICEEND = totalPriceEnd_url;
								Utility.URL_RENTFILTER_AREASTART = areaStart_url;
								Utility.URL_RENTFILTER_AREAEND = areaEnd_url;
								Utility.URL_RENTFILTER_ROOM = room_url;
								switch (id) {
								case 3:
									goBackRentMap();
									break;
								case 5:
									goBackRentList();
									break;
								}
							};
						}.start();
					}
				}
			}
		});
		// Resets the labels, saved indexes and URL bounds but leaves the stored coordinates and
		// block list untouched. Because both region and block now read 不限, a later confirm uses
		// the current location. The search box reverts to MapSearchActivity.inputText.
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				areaText.setText("不限");

				blockText.setText("不限");
				rentpriceText.setText("不限");
				acreageText.setText("不限");
				typeText.setText("不限");

				Utility.rentmap_filter_area_index = 0;
				Utility.rentmap_filter_block_index = 0;
				Utility.rentist_filter_rentprice ="不限";
				Utility.rentist_filter_acreage = "不限";
				Utility.rentlist_filter_type = "不限";
				
				totalPriceStart_url = "";
				totalPriceEnd_url = "";
				areaStart_url = "";
				areaEnd_url = "";
				room_url = "";
				searchEditText.setText(MapSearchActivity.inputText);
				keyword = "";
			}
		});
	}

	/**
	 * Sets both refresh flags and posts arg1 = 1, which selects the map branch of successHandler;
	 * it can be called from the worker thread.
	 */
	private void goBackRentMap() {
		Utility.isNeedRefresh_RentList = true;
		Utility.isNeedRefresh_RentMap=true;
		Message msg = new Message();
		msg.arg1 = 1;
		successHandler.sendMessage(msg);
	}
	/**
	 * Same as goBackRentMap but posts arg1 = 0, which selects the list branch.
	 */
	private void goBackRentList() {
		Utility.isNeedRefresh_RentList = true;
		Utility.isNeedRefresh_RentMap=true;
		Message msg = new Message();
		msg.arg1 = 0;
		successHandler.sendMessage(msg);
	}
	/**
	 * 筛选条件设置完成后更新页面并跳转
	 */
	private Handler successHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 comes from goBackRentList (0) or goBackRentMap (1); any other value does
			// nothing.
			switch (msg.arg1) {
			case 0:// 返回到出租列表界面
				// This needs RentListActivity to have been created already, because getInstance is
				// called without a check. filterURL is never assigned here; the list reloads with
				// the URL that it builds from the filter.
				RentListActivity.getInstance().changeLocationStatus(
						areaText.getText().toString(),
						blockText.getText().toString(),
						rentpriceText.getText().toString(),
						acreageText.getText().toString(),
						typeText.getText().toString(),
						filterURL);
				Utility.closeProgressDialog();
				Intent i_list = new Intent();
				i_list.putExtra("NONE", "");
				i_list.setClass(RentFilterActivity.this, RentTabActivity.class);
				startActivity(i_list);
				break;
			case 1:// 返回到出租地图界面
				// The current labels are copied into the static strings before the map is told to
				// refresh its view.
				areaStr = areaText.getText().toString();
				blockStr = blockText.getText().toString();
				rentpriceStr = rentpriceText.getText().toString();
				acreageStr = acreageText.getText().toString();
				typeStr = typeText.getText().toString();
				// RentMapActivity's instance is looked up only when Data.supportMap is true.
				if(Data.supportMap){
	                //给地图设置 
					RentMapActivity.getInstance().setMapView();
				}
				Utility.closeProgressDialog();
				Intent i_map = new Intent();
				i_map.putExtra("NONE", "");
				i_map.setClass(RentFilterActivity.this, RentTabActivity.class);
				startActivity(i_map);
				break;
			}
		}
	};

	/**
	 * 得到当前地区的板块列表
	 * 
	 * @param i 选中地区的位置，0为不限
	 */
	private void getBlockList(int i) {

		// Position 0 is 不限 and gives a one-item list. A region without a block list gives a single
		// 没有板块 entry, whose coordinates are the current location as for a 不限 slot.
		if (i != 0) {
			// i is a row in arealist, so the region is element i-1; row 3 reads
			// regionslist.get(2).
			RegionsMessge selRegionsMessge = regionslist.get(i - 1);
			if (selRegionsMessge.getBlocksList() != null) {
				blocklist = new String[selRegionsMessge.getBlocksList().size() + 1];
				blockLatlist = new String[selRegionsMessge.getBlocksList().size() + 1];
				blockLnglist = new String[selRegionsMessge.getBlocksList().size() + 1];
				blocklist[0] = "不限";
				blockLatlist[0] = new DecimalFormat("").format(Utility.currentLat);
				blockLnglist[0] = new DecimalFormat("").format(Utility.currentLng);
				for (int i1 = 1; i1 < blocklist.length; i1++) {
					blocklist[i1] = selRegionsMessge.getBlocksList().get(i1 - 1)
							.getBlocksName();
					blockLatlist[i1] = selRegionsMessge.getBlocksList()
							.get(i1 - 1).getBlocksLat();
					blockLnglist[i1] = selRegionsMessge.getBlocksList()
							.get(i1 - 1).getBlocksLng();
				}
				blockText.setText(blocklist[0]);
			} else {
				// Uses one-item arrays, so the block dialog shows only 没有板块. The confirm handler
				// treats this label like 不限 and falls back to the region centre.
				blocklist = new String[] { "没有板块" };
				blockLatlist = new String[] { new DecimalFormat("").format(Utility.currentLat) };
				blockLnglist = new String[] { new DecimalFormat("").format(Utility.currentLng) };
				blockText.setText(blocklist[0]);
			}
		} else {
			// Only the label list is replaced here; the block coordinate lists keep their previous
			// contents.
			blocklist = new String[] { "不限" };
			blockText.setText(blocklist[0]);
		}
	}
}
