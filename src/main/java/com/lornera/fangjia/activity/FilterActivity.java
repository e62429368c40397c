/*
 * Lets the user pick four district filters (area, block, average price band and property kind)
 * from single-choice dialogs, then reloads the district list or map with them. Filter options come
 * from the first entry of Utility.filterDataMessage_List, with a "不限" row prepended to each option
 * array, so dialog row k maps to list item k-1. Confirmed choices go into static Utility indices
 * and static URL fragments that outlive this screen, and are restored from them in initView. The
 * confirm button copies the fragments into Utility.URL_FILTER_* on a worker thread. It then either
 * fetches the list or only flags a refresh. The Handlers then update the target screen on the main
 * thread and start DisTabActivity.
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
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.domain.AvgPricesMessage;
import com.lornera.fangjia.domain.FilterDataMessage;
import com.lornera.fangjia.domain.RegionsMessge;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FilterActivity extends NotitleActivity
{
	/**
	 * Set in onCreate and handed out by getInstance; it is null until the first onCreate and holds
	 * the most recently created screen.
	 */
	private static FilterActivity instance;

	public long CURRENT_THREAD_ID = -1;
	private FilterDataMessage message;
	private ArrayList<RegionsMessge> regionslist;
	private String[] arealist;
	private String[] areaLatlist;
	private String[] areaLnglist;
	private double areaLat;
	private double areaLng;
	private String[] blocklist;
	private String[] blockLatlist;
	private String[] blockLnglist;
	private double blockLat;
	private double blockLng;
	private ArrayList<AvgPricesMessage> avgPriceslist;
	private String[] unitpricelist;
	private String[] avgPriceStartlist;
	private String[] avgPriceEndlist;
	/**
	 * Static, so the chosen price bounds outlive this screen and are still in effect the next time
	 * it opens; an empty string means no bound.
	 */
	private static String avgPriceStart_url = "";
	private static String avgPriceEnd_url = "";
	private String[] typelist;
	/**
	 * Holds the chosen kind name itself (typelist[row]), or an empty string for "不限"; static for
	 * the same reason as the price bounds.
	 */
	private static String kind_url = "";
	/**
	 * Row of the last confirmed choice; shared by every dialog listener, so it only means
	 * something right after a confirm.
	 */
	private int selectedIndex = 0;
	/**
	 * Row tapped in the open dialog but not yet confirmed; -1 means nothing pending. Every dialog
	 * listener reads and writes this one field.
	 */
	private int index = -1;
	private AlertDialog.Builder dialog;

	private String jsonStr;
	private ImageButton areaButton, blockButton, unitpriceButton, typeButton;
	private TextView areaText, blockText, unitpriceText, typeText;
	private Button surebutton,resetbutton;
	private ImageButton backButton, homeButton;
	private EditText searchEditText;
	/**
	 * Written in successHandler when the map path succeeds, so other screens can read the labels
	 * of the last applied filter.
	 */
	public static String areaStr = "不限",blockStr = "不限", unitpriceStr = "不限", typeStr = "不限";
	/**
	 * Extra search term appended to the list request; cleared by the reset button.
	 */
	public static String keyword = "";
	/**
	 * Last request built by goBackDisList, passed on to DistrictListActivity.changeLocationStatus
	 * in successHandler.
	 */
	private String URL;
	
	/**
	 * Which screen opened this one (0 for the list, 1 for the map, going by successHandler);
	 * passed on to the search screen and back through successHandler.
	 */
	private int Activity_Key;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disfilter);

		instance = this;
		Utility.trackPageView("/Filter");

		getView();

	}

	@Override
	public void onResume() {
		// Shows the stored keyword, or the search screen's text when keyword is empty;
		// searchEditText must already be bound, which onCreate does through getView.
		searchEditText.setText(keyword == "" ? MapSearchActivity.inputText
				: keyword);
		super.onResume();
	}

	public static FilterActivity getInstance() {
		return instance;
	}

	/**
	 * 获取界面控件
	 */
	private void getView() {
		// initView must run first: it reads the intent and fills the option arrays that the
		// dialogs and saved-state restore depend on.
		initView();
		setTitle();
		setButtonOnclickListener();
	}

	private void setTitle() {
		searchEditText = (EditText) findViewById(R.id.filter_inputbox);
		backButton = (ImageButton) findViewById(R.id.filter_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.filter_title_homeButton);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(FilterActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});

		// Returning false leaves the touch unconsumed, so the EditText still handles it normally
		// while the search screen is started on finger-up.
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			// 设置当前View被触摸时所触发的事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 当触点离开View平面时
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("KEY_ACTIVITY_ID", Activity_Key);
					intent.setClass(FilterActivity.this, MapSearchActivity.class);
					startActivity(intent);
					break;
				}
				return false;
			}
		});
	}

	DialogInterface.OnClickListener locationdialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// “确定”按钮
				if (index >= 0) {
					selectedIndex = index;
					index = -1;
					if (selectedIndex == 1) {
						areaText.setText("不限");
						blockText.setText("不限");
					}
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:// “取消”第二个按钮取消对话框
				break;
			default:// 对应ListView项被选中的情况
				index = which;
				break;
			}
		}
	};

	DialogInterface.OnClickListener areadialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// “确定”按钮
				// A tap on a list row arrives with which >= 0 and only records it in index; the
				// positive button (a negative constant) applies it. Pressing OK with no row tapped
				// changes nothing.
				if (index >= 0) {
					selectedIndex = index;
					// Picking a new area invalidates any saved block, so the block index goes back
					// to row 0.
					Utility.dismap_filter_area_index = selectedIndex;
					Utility.dismap_filter_block_index = 0;
					areaText.setText(arealist[selectedIndex]);
					// The coordinate strings must parse as doubles, or Double.valueOf throws
					// NumberFormatException.
					areaLat = Double.valueOf(areaLatlist[selectedIndex]);
					areaLng = Double.valueOf(areaLnglist[selectedIndex]);
					index = -1;
					// Rebuilds the block arrays for this area so the block dialog offers only its
					// blocks; row 0 ("不限") clears them to a single entry.
					getBlockList(selectedIndex);

				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:// “取消”第二个按钮取消对话框
				break;
			default:// 对应ListView项被选中的情况
				// Both button constants are negative, so every value reaching default is a row
				// position.
				index = which;
				break;
			}
		}
	};

	DialogInterface.OnClickListener blockdialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// “确定”按钮
				if (index >= 0) {
					selectedIndex = index;
					Utility.dismap_filter_block_index = selectedIndex;
					// blocklist here is whatever getBlockList or the restore in initView last
					// built, so the row must be read against that array.
					blockText.setText(blocklist[selectedIndex]);
					blockLat = Double.valueOf(blockLatlist[selectedIndex]);
					blockLng = Double.valueOf(blockLnglist[selectedIndex]);
					index = -1;

				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:// “取消”第二个按钮取消对话框
				break;
			default:// 对应ListView项被选中的情况
				index = which;
				break;
			}
		}
	};

	DialogInterface.OnClickListener unitpricedialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// “确定”按钮
				if (index >= 0) {
					selectedIndex = index;
					Utility.dismap_filter_unitprice_index = selectedIndex;
					unitpriceText.setText(unitpricelist[selectedIndex]);
					// Row 0 is "不限", so both bounds are cleared; for example row 2 gives the lower
					// and upper bounds of avgPriceslist item 1.
					if (selectedIndex == 0) {
						avgPriceStart_url = "";
						avgPriceEnd_url = "";
					} else {
						avgPriceStart_url = avgPriceStartlist[selectedIndex];
						avgPriceEnd_url = avgPriceEndlist[selectedIndex];
					}

					index = -1;
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:// “取消”第二个按钮取消对话框
				break;
			default:// 对应ListView项被选中的情况
				index = which;
				break;
			}
		}
	};

	DialogInterface.OnClickListener typedialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// “确定”按钮
				if (index >= 0) {
					selectedIndex = index;
					Utility.dismap_filter_type_index = selectedIndex;
					typeText.setText(typelist[selectedIndex]);
					// Row 0 clears the kind filter; any other row sends the kind's display name as
					// the filter value.
					if (selectedIndex == 0) {
						kind_url = "";
					} else {
						kind_url = typelist[selectedIndex];
					}
					index = -1;
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:// “取消”第二个按钮取消对话框
				break;
			default:// 对应ListView项被选中的情况
				index = which;
				break;
			}
		}
	};

	private void initView() {
		areaButton = (ImageButton) findViewById(R.id.filter_areabutton);
		blockButton = (ImageButton) findViewById(R.id.filter_blockbutton);
		unitpriceButton = (ImageButton) findViewById(R.id.filter_unitpricebutton);
		typeButton = (ImageButton) findViewById(R.id.filter_typebutton);
		surebutton = (Button) findViewById(R.id.filter_surebutton);
		resetbutton = (Button) findViewById(R.id.filter_resetbutton);

		areaText = (TextView) findViewById(R.id.filter_areatext);
		blockText = (TextView) findViewById(R.id.filter_blocktext);
		unitpriceText = (TextView) findViewById(R.id.filter_unitpricetext);
		typeText = (TextView) findViewById(R.id.filter_typetext);
		
		Intent intent = getIntent();
		// The screen expects a KEY_ACTIVITY_ID extra; getExtras() returning null would throw
		// NullPointerException here.
		Activity_Key = intent.getExtras().getInt("KEY_ACTIVITY_ID");

		// 获取区域信息
		message = Utility.filterDataMessage_List.get(0);
		regionslist = message.getRegionsMessgeList();
		// Each array is one longer than the region list because row 0 is the "不限" entry; with 3
		// regions the arrays have length 4 and row 3 is regionslist item 2.
		arealist = new String[regionslist.size() + 1];
		areaLatlist = new String[regionslist.size() + 1];
		areaLnglist = new String[regionslist.size() + 1];

		if (regionslist != null) {
			arealist[0] = "不限";
			// For "不限" the area coordinates are the current position, formatted as text so they
			// share the string arrays with the region values.
			areaLatlist[0] = new DecimalFormat("").format(Utility.currentLat);
			areaLnglist[0] = new DecimalFormat("").format(Utility.currentLng);
			// Copies region i-1 into row i, keeping names and coordinates aligned by index.
			for (int i = 1; i <= regionslist.size(); i++) {
				arealist[i] = regionslist.get(i - 1).getName();
				areaLatlist[i] = regionslist.get(i - 1).getLat();
				areaLnglist[i] = regionslist.get(i - 1).getLng();
			}

		}
		// 获取价格信息
		avgPriceslist = message.getAvgPricesMessageList();
		// Same one-row offset as the regions: "不限" sits at row 0 and price band i-1 at row i.
		unitpricelist = new String[avgPriceslist.size() + 1];
		avgPriceStartlist = new String[avgPriceslist.size() + 1];
		avgPriceEndlist = new String[avgPriceslist.size() + 1];

		if (avgPriceslist != null) {
			unitpricelist[0] = "不限";
			avgPriceStartlist[0] = "不限";
			avgPriceEndlist[0] = "不限";
			for (int i = 1, iLen = avgPriceslist.size(); i <= iLen; i++) {
				unitpricelist[i] = avgPriceslist.get(i - 1).getName();
				avgPriceStartlist[i] = avgPriceslist.get(i - 1).getLower();
				avgPriceEndlist[i] = avgPriceslist.get(i - 1).getUpper();

			}
		}
		// 获取物业类型
		if (message.getKindsArray() != null) {
			String[] kinds = message.getKindsArray();
			// typelist stays null when the data has no kinds array; the later label restore reads
			// typelist[0] either way.
			typelist = new String[kinds.length + 1];
			typelist[0] = "不限";
			for (int i = 1, iLen = typelist.length; i < iLen; i++) {
				typelist[i] = kinds[i - 1];
			}

		}

		// 区域的筛选
		areaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new builder on each click; checked item -1 means no row is preselected, so the
				// user must tap a row before OK applies anything.
				dialog = new AlertDialog.Builder(FilterActivity.this);
				dialog.setTitle("选择");
				dialog.setSingleChoiceItems(arealist, -1, areadialogListener);
				dialog.setPositiveButton("确定", areadialogListener);
				dialog.setNegativeButton("取消", areadialogListener);
				dialog.show();
			}
		});

		// 板块的筛选
		blockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(FilterActivity.this);
				dialog.setTitle("选择");
				// Uses the block arrays as last rebuilt; until an area is confirmed or restored
				// below, they are only filled by getBlockList.
				dialog.setSingleChoiceItems(blocklist, -1, blockdialogListener);
				dialog.setPositiveButton("确定", blockdialogListener);
				dialog.setNegativeButton("取消", blockdialogListener);
				dialog.show();
			}
		});

		// 均价的筛选
		unitpriceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(FilterActivity.this);
				dialog.setTitle("选择");
				dialog.setSingleChoiceItems(unitpricelist, -1,
						unitpricedialogListener);
				dialog.setPositiveButton("确定", unitpricedialogListener);
				dialog.setNegativeButton("取消", unitpricedialogListener);
				dialog.show();
			}
		});

		// 物业类型的筛选
		typeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog = new AlertDialog.Builder(FilterActivity.this);
				dialog.setTitle("选择");
				dialog.setSingleChoiceItems(typelist, -1, typedialogListener);
				dialog.setPositiveButton("确定", typedialogListener);
				dialog.setNegativeButton("取消", typedialogListener);
				dialog.show();
			}
		});
		

		// 设置之前选中的区域和板块
		if (Utility.dismap_filter_area_index != -1
				&& Utility.dismap_filter_area_index > 0) {
			// A saved area index above 0 restores that area's label and coordinates, then rebuilds
			// its block arrays so the block dialog and block restore below have data.
			areaText.setText(arealist[Utility.dismap_filter_area_index]);
			areaLat = Double.valueOf(areaLatlist[Utility.dismap_filter_area_index]);
			areaLng = Double.valueOf(areaLnglist[Utility.dismap_filter_area_index]);
			
			// Dialog row n corresponds to region n-1 because of the "不限" row.
			RegionsMessge selRegionsMessge=regionslist.get(Utility.dismap_filter_area_index-1);
			if(selRegionsMessge.getBlocksList()!=null){
				blocklist = new String[selRegionsMessge.getBlocksList().size()+1];	
				blockLnglist = new String[selRegionsMessge.getBlocksList().size()+1];	
				blockLatlist = new String[selRegionsMessge.getBlocksList().size()+1];			
				blocklist[0] = "不限";
				blockLatlist[0] = new DecimalFormat("").format(Utility.currentLat);
				blockLnglist[0] = new DecimalFormat("").format(Utility.currentLat);
				
				for (int i = 1, iLen = blocklist.length; i < iLen; i++) {
					blocklist[i] = selRegionsMessge.getBlocksList().get(i - 1).getBlocksName();
					blockLatlist[i] = selRegionsMessge.getBlocksList().get(i - 1).getBlocksLat();
					blockLnglist[i] = selRegionsMessge.getBlocksList().get(i - 1).getBlocksLng();					
				}
			}
			
		} else {
			areaText.setText(arealist[0]);
		}

		if (Utility.dismap_filter_block_index != -1
				&& Utility.dismap_filter_block_index > 0) {
			// Coordinates are read from the block arrays the area restore just built; the arrays
			// are then rebuilt with the same content before the saved block label is shown.
			blockLat = Double.valueOf(blockLatlist[Utility.dismap_filter_block_index]);
			blockLng = Double.valueOf(blockLnglist[Utility.dismap_filter_block_index]);
			
			// Relies on the saved area index, since a block only has meaning inside its area.
			RegionsMessge selRegionsMessge=regionslist.get(Utility.dismap_filter_area_index-1);
			if(selRegionsMessge.getBlocksList()!=null){
				blocklist = new String[selRegionsMessge.getBlocksList().size()+1];	
				blockLnglist = new String[selRegionsMessge.getBlocksList().size()+1];	
				blockLatlist = new String[selRegionsMessge.getBlocksList().size()+1];			
				blocklist[0] = "不限";
				blockLatlist[0] = new DecimalFormat("").format(Utility.currentLat);
				blockLnglist[0] = new DecimalFormat("").format(Utility.currentLat);
				
				for (int i = 1, iLen = blocklist.length; i < iLen; i++) {
					blocklist[i] = selRegionsMessge.getBlocksList().get(i - 1).getBlocksName();
					blockLatlist[i] = selRegionsMessge.getBlocksList().get(i - 1).getBlocksLat();
					blockLnglist[i] = selRegionsMessge.getBlocksList().get(i - 1).getBlocksLng();					
				}
				
				blockText.setText(blocklist[Utility.dismap_filter_block_index]);
			}	
		} else {
			blockText.setText("不限");
		}

		// A saved index above 0 only restores the label; the static bounds keep the values set
		// when that row was confirmed.
		if (Utility.dismap_filter_unitprice_index != -1
				&& Utility.dismap_filter_unitprice_index > 0) {
			unitpriceText.setText(unitpricelist[Utility.dismap_filter_unitprice_index]);
		} else {
			// After the app's exit the saved indices are back at "不限", and so are the bounds.
			unitpriceText.setText(unitpricelist[0]);
			avgPriceStart_url = avgPriceEnd_url = "";
		}
		if (Utility.dismap_filter_type_index != -1
				&& Utility.dismap_filter_type_index > 0) {
			// A saved kind row above 0 restores only the label; kind_url keeps its earlier value,
			// while row 0 clears it.
			typeText.setText(typelist[Utility.dismap_filter_type_index]);
		} else {
			typeText.setText(typelist[0]);
			kind_url = "";
		}

	}

	/**
	 * 设置监听器
	 */
	private void setButtonOnclickListener() {
		// 点击sure，跳转。
		surebutton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The map is zoomed to a fixed level of 16 whenever the filter is applied.
				Data.zoom_dis=16;
				// With no block chosen (or none in the area) but an area chosen, the map centres on
				// the area's coordinates. Any other non-default choice centres on the block's
				// coordinates. Both are divided by 1e10, so a stored value of 312345678900 becomes
				// 31.23456789.
				if((blockText.getText().toString().equals("不限")||blockText.getText().toString().equals("没有板块"))&&!areaText.getText().toString().equals("不限"))
				{
					Data.centerLat_dis=areaLat/Utility.radio;
					Data.centerLng_dis=areaLng/Utility.radio;
				}
				else if(!blockText.getText().toString().equals("不限")||!areaText.getText().toString().equals("不限"))
				{
					// Reached when a block is chosen, or when the area is "不限" but the block label
					// is something else; with both labels "不限" neither branch runs and the
					// previous centre is kept.
					Data.centerLat_dis=blockLat/Utility.radio;
					Data.centerLng_dis=blockLng/Utility.radio;
				}

				Bundle data = getIntent().getExtras();
				if (null != data) 
				{
					// Defaults to -1 when absent, which matches neither case below, so nothing is
					// loaded.
					final int id = data.getInt("KEY_ACTIVITY_ID", -1);

					// Only a real area name becomes a region filter; "不限" or an empty label falls
					// to the branch that clears region and block.
					if (!areaText.getText().toString().equals("不限")&&!areaText.getText().toString().equals(""))
					{
						Utility.showProgressDialog(FilterActivity.this, "请稍候", "加载中...");

						// Runs off the main thread because goBackDisList does a blocking network
						// call; results come back through the Handlers.
						new Thread() 
						{
							public void run() 
							{
								// "没有板块" is the placeholder row for an area without blocks, so it
								// is treated like "不限" and sends no block.
								if (blockText.getText().toString().equals("不限") || blockText.getText().toString().equals("没有板块")) 
								{
									Utility.URL_FILTER_BLOCK = "";
								} 
								else 
								{
									Utility.URL_FILTER_BLOCK = blockText.getText().toString();
								}
								Utility.URL_FILTER_REGION = areaText.getText().toString();
								Utility.URL_FILTER_AVGPRICESTART = avgPriceStart_url;
								Utility.URL_FILTER_AVGPRICEEND = avgPriceEnd_url;
								Utility.URL_FILTER_KIND = kind_url;
								// 0 means the list path and 1 the map path, matching Activity_Key.
								switch (id) 
								{
									case 0:
										goBackDisList();
										break;
									case 1:
										goBackDisMap();
										break;
										
									default:
										break;
								}
							}
						}.start();
					} 
					else 
					{
						Utility.showProgressDialog(FilterActivity.this, "请稍候", "加载中...");

						new Thread() 
						{
							public void run() 
							{
								// No area means no block either, so both are cleared regardless of
								// the block label; price and kind still apply.
								Utility.URL_FILTER_REGION = "";
								Utility.URL_FILTER_BLOCK = "";
								Utility.URL_FILTER_AVGPRICESTART = avgPriceStart_url;
								Utility.URL_FILTER_AVGPRICEEND = avgPriceEnd_url;
								Utility.URL_FILTER_KIND = kind_url;
								switch (id) 
								{
									case 0:
										goBackDisList();
										break;
									case 1:
										goBackDisMap();
										break;
									default:
										break;
								}
							}
						}.start();
					}
				}
			}
		});

		resetbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resets labels, saved indices and URL fragments together so a later confirm and a
				// later restore both see "不限" everywhere; the block arrays and stored coordinates
				// are left as they are.
				areaText.setText("不限");
				blockText.setText("不限");
				unitpriceText.setText("不限");
				typeText.setText("不限");
				Utility.dismap_filter_area_index = 0;
				Utility.dismap_filter_block_index = 0;
				Utility.dismap_filter_unitprice_index = 0;
				Utility.dismap_filter_type_index = 0;
				avgPriceStart_url = "";
				avgPriceEnd_url = "";
				kind_url="";
				// The search box falls back to the search screen's text once keyword is cleared.
				searchEditText.setText(MapSearchActivity.inputText);
				keyword = "";
			}
		});
	}

	private void goBackDisList()
	{
		try 
		{
			// The query is a plain concatenation of token, city and filter values; empty values
			// still add their parameter names.
			URL = "http://open.housing.example/district/list?" + Utility.URL_TOKEN + Utility.URL_CITY + "&region="
			+ Utility.URL_FILTER_REGION + "&block="+ Utility.URL_FILTER_BLOCK
			+ "&avgPriceStart="+ avgPriceStart_url + "&avgPriceEnd=" + avgPriceEnd_url
			+ "&kind=" + kind_url + "&keyword=" + keyword;
			Utility.URL_ADDLIST = URL;
			// Blocking network call, so this method must only run on a worker thread; an
			// IOException is routed to failureHandler below.
			jsonStr = Utility.getJSONData(this, URL);
			DistrictMapJSON dismap_json = new DistrictMapJSON(jsonStr);
			Utility.districtMapMessage_List = dismap_json.getList();
			// Both Utility fields end up pointing at the same parsed list object.
			Utility.districtNearListMessage_List = Utility.districtMapMessage_List;

			// A null parsed list or an IOException counts as failure, and an alert is shown.
			if (dismap_json.getList() != null) 
			{
				Message msg = new Message();
				// Carries the calling screen's key so successHandler knows which screen to update;
				// on the map fallback path this is still the map's key.
				msg.arg1 = Activity_Key;
				successHandler.sendMessage(msg);
			}
			else 
			{
				failureHandler.sendMessage(failureHandler.obtainMessage());
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			failureHandler.sendMessage(failureHandler.obtainMessage());
		}
	}

	/**
	 * The map path makes no request here. It only flags both the list and the map for a refresh.
	 * Without a map nothing would reload, so the list request runs instead.
	 */
	private void goBackDisMap() 
	{
		if (!Data.supportMap) {
			goBackDisList();
			return;
		}
		Utility.isNeedRefresh_DisList = true;
		Utility.isNeedRefresh_DisMap = true;
		Message msg = new Message();
		// Always the map case, since this path is only used when a map is supported.
		msg.arg1 = 1;
		successHandler.sendMessage(msg);
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs on the main thread and
	 * may touch views even though the messages are sent from the worker thread.
	 */
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// arg1 picks the screen to update; values other than 0 and 1 fall through the switch
			// untouched.
			int activityId = msg.arg1;
			switch (activityId) 
			{
				case 0:
					// Set before changeLocationStatus so the list screen knows the next page load
					// follows a filter change.
					DistrictListActivity.addPageAfterFilter = true;
					DistrictListActivity.getInstance().changeLocationStatus(
						areaText.getText().toString(),
						blockText.getText().toString(),
						unitpriceText.getText().toString(),
						typeText.getText().toString(), URL);
					Utility.closeProgressDialog();
					Intent intent = new Intent();
					intent.putExtra("NONE", "");
					intent.setClass(FilterActivity.this, DisTabActivity.class);
					startActivity(intent);
					break;
				case 1:
					// Saves the applied labels in static fields so they are still readable after
					// this screen is gone.
					areaStr = FilterActivity.this.areaText.getText().toString();
					blockStr = FilterActivity.this.blockText.getText().toString();
					unitpriceStr = FilterActivity.this.unitpriceText.getText().toString();
					typeStr = FilterActivity.this.typeText.getText().toString();
					
					// getInstance on the map screen is only used when a map is supported;
					// otherwise the map path went through the list request instead.
					if(Data.supportMap)
					{
						DistrictMapActivity.getInstance().setMapView();					
					}

					Utility.closeProgressDialog();
					Intent intent2 = new Intent();
					intent2.putExtra("NONE", "");
					intent2.setClass(FilterActivity.this, DisTabActivity.class);
					startActivity(intent2);
					break;
			}
		}
	};

	/**
	 * Shared by both failure cases in goBackDisList: a null parsed list or an IOException.
	 */
	private Handler failureHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Utility.showAlertDialog(FilterActivity.this, "连接失败", "返回");
		}
	};

	/**
	 * Fills the block dialog's arrays for the region at the given dialog index. Index 0 ("不限")
	 * leaves a single "不限" entry. A region with no block list gets the single entry "没有板块".
	 * A single entry takes the area's coordinates.
	 */
	private void getBlockList(int index)
	{
		if(index!=0)
		{
			// Dialog row index maps to region index-1 because row 0 is "不限".
			RegionsMessge selRegionsMessge=regionslist.get(index-1);
	
			if(selRegionsMessge.getBlocksList()!=null)
			{
				// Rows are one more than the block count, with "不限" at row 0, so three blocks give
				// arrays of length 4.
				blocklist = new String[selRegionsMessge.getBlocksList().size()+1];				
				blockLatlist = new String[selRegionsMessge.getBlocksList().size()+1];
				blockLnglist = new String[selRegionsMessge.getBlocksList().size()+1];				
				blocklist[0]="不限";
				blockLatlist[0] = new DecimalFormat("").format(Utility.currentLat);
				blockLnglist[0] = new DecimalFormat("").format(Utility.currentLat);
				
				for(int i=1,iLen=blocklist.length;i<iLen;i++)
				{
					blocklist[i]=selRegionsMessge.getBlocksList().get(i-1).getBlocksName();
					blockLatlist[i]=selRegionsMessge.getBlocksList().get(i-1).getBlocksLat();
					blockLnglist[i]=selRegionsMessge.getBlocksList().get(i-1).getBlocksLng();
				}
				blockText.setText(blocklist[0]);				
			}
			else
			{
				blocklist = new String[]{"没有板块"};
				blockLatlist = new String[]{areaLatlist[index]};
				blockLnglist = new String[]{areaLnglist[index]};
				blockText.setText(blocklist[0]);
			}				
		}
		else
		{
			blocklist=new String[]{"不限"};
			// Here index is 0, so the single entry takes the coordinates stored in row 0 of the
			// area arrays, the current position.
			blockLatlist = new String[]{areaLatlist[index]};
			blockLnglist = new String[]{areaLnglist[index]};
			blockText.setText(blocklist[0]);
		}
	}
}
