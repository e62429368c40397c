/*
 * Lets the user switch the app's current city by picking from the shared city list, shown in four
 * alphabetical groups that take turns in one ListView. getListView builds the groups by calling
 * getAGList, getHNList, getOTList and getUZList in that order; they share the index field as a
 * cursor, so each group is a consecutive slice of Utility.moreCityChangeMessage_List. Tapping a
 * row turns the group and row into currentPosition in the full list and asks for confirmation.
 * Confirming fetches the city's filter data on a background thread. Handlers on the main thread
 * then either apply the city to global state, reset every filter and return to HomeActivity, or
 * show an error.
 */
package com.lornera.fangjia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.FilterDataJSON;
import com.lornera.fangjia.domain.FilterDataMessage;
import com.lornera.fangjia.domain.MoreCityChangeMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class More_CityChangeActivity extends NotitleActivity {

	private ImageButton backButton;
	private ImageButton agButton, hnButton, otButton, uzButton;
	private ListView listView;
	/**
	 * Scratch references that the list-building loops overwrite; they hold no state that other
	 * methods read.
	 */
	private MoreCityChangeMessage message, agMessage, hnMessage, otMessage,
			uzMessage;
	private ArrayList<MoreCityChangeMessage> messageAGList, messageHNList,
			messageOTList, messageUZList;
	private TextView currentCityText;
	private String cityName;
	private String currentCitySpell;
	private double lat;
	private double lng;
	private ArrayAdapter<String> agAdapter, hnAdapter, otAdapter, uzAdapter;
	/**
	 * Which group the list shows, 0 to 3 in button order; the row-click handler uses it to choose
	 * the sublist and the offset into the full list.
	 */
	private int stat;
	/**
	 * Index into Utility.moreCityChangeMessage_List of the last tapped city; it stays -1 until a
	 * row is tapped and is read later by the background fetch and the success handler.
	 */
	private int currentPosition = -1;
	/**
	 * Cursor shared by the group builders; each one leaves it at the first entry of the next
	 * group.
	 */
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Matches the initial screen, where the first group's adapter is shown and its button is
		// highlighted.
		stat = 0;

		this.setContentView(R.layout.more_citychange);

		Utility.trackPageView("/MoreCityChange");
		
		getview();
		getButton();
	}

	private void getview() {
		currentCityText = (TextView) findViewById(R.id.more_citychange_currentcity);
		// Reads HomeActivity's static title view, so HomeActivity must have set it before this
		// screen opens.
		currentCityText.setText(HomeActivity.titleText.getText());
		cityName = HomeActivity.titleText.getText().toString();

		backButton = (ImageButton) findViewById(R.id.more_citychangetitle_backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Highlights the first group and builds the list, then wires the four group buttons. Each
	 * button highlights itself, unhighlights the other three, swaps the adapter and sets stat so
	 * that later row taps use the matching sublist.
	 */
	private void getButton() {

		agButton = (ImageButton) findViewById(R.id.more_citychange_ag_Button);
		agButton.setBackgroundResource(R.drawable.more_citychange_ag_onclick);
		hnButton = (ImageButton) findViewById(R.id.more_citychange_hn_Button);
		otButton = (ImageButton) findViewById(R.id.more_citychange_ot_Button);
		uzButton = (ImageButton) findViewById(R.id.more_citychange_uz_Button);
		getListView();

		// ABCDEFG
		agButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				agButton.setBackgroundResource(R.drawable.more_citychange_ag_onclick);
				hnButton.setBackgroundResource(R.drawable.more_citychange_hn_unclick);
				otButton.setBackgroundResource(R.drawable.more_citychange_ot_unclick);
				uzButton.setBackgroundResource(R.drawable.more_citychange_uz_unclick);
				listView.setAdapter(agAdapter);
				stat = 0;
			}
		});

		// HIJKLMN
		hnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hnButton.setBackgroundResource(R.drawable.more_citychange_hn_onclick);
				agButton.setBackgroundResource(R.drawable.more_citychange_ag_unclick);
				otButton.setBackgroundResource(R.drawable.more_citychange_ot_unclick);
				uzButton.setBackgroundResource(R.drawable.more_citychange_uz_unclick);
				listView.setAdapter(hnAdapter);
				stat = 1;
			}
		});

		// OPQRST
		otButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				otButton.setBackgroundResource(R.drawable.more_citychange_ot_onclick);
				agButton.setBackgroundResource(R.drawable.more_citychange_ag_unclick);
				hnButton.setBackgroundResource(R.drawable.more_citychange_hn_unclick);
				uzButton.setBackgroundResource(R.drawable.more_citychange_uz_unclick);
				listView.setAdapter(otAdapter);
				stat = 2;
			}
		});

		// UVWXYZ
		uzButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uzButton.setBackgroundResource(R.drawable.more_citychange_uz_onclick);
				agButton.setBackgroundResource(R.drawable.more_citychange_ag_unclick);
				hnButton.setBackgroundResource(R.drawable.more_citychange_hn_unclick);
				otButton.setBackgroundResource(R.drawable.more_citychange_ot_unclick);
				listView.setAdapter(uzAdapter);
				stat = 3;
			}
		});

	}

	/**
	 * Maps each entry to its name in list order, so row i of an adapter is entry i of its sublist;
	 * this is what lets row positions index the sublists directly.
	 */
	private List<String> getCityName(ArrayList<MoreCityChangeMessage> newMessageList) {
		List<String> cityName = new ArrayList<String>();
		for (int i = 0; i < newMessageList.size(); i++) {
			message = newMessageList.get(i);
			cityName.add(message.getName());
		}
		return cityName;
	}

	/**
	 * The four adapter constructions run in source order, and that order is required: each builder
	 * starts from the index left by the previous one.
	 */
	private void getListView() {
		listView = (ListView) findViewById(R.id.more_citychangelist);
		// A transparent cache colour hint keeps the list background from being painted solid while
		// scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		agAdapter = new ArrayAdapter<String>(More_CityChangeActivity.this,
				R.layout.more_citychangelist_item, getCityName(getAGList()));
		hnAdapter = new ArrayAdapter<String>(More_CityChangeActivity.this,
				R.layout.more_citychangelist_item, getCityName(getHNList()));
		otAdapter = new ArrayAdapter<String>(More_CityChangeActivity.this,
				R.layout.more_citychangelist_item, getCityName(getOTList()));
		uzAdapter = new ArrayAdapter<String>(More_CityChangeActivity.this,
				R.layout.more_citychangelist_item, getCityName(getUZList()));
		listView.setAdapter(agAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// position in the full city list = offset of the current group + position
				switch (stat) {
				case 0:
					currentPosition = position;
					AlertDialog.Builder dialog0 = new AlertDialog.Builder(
							More_CityChangeActivity.this);
					dialog0.setMessage("将城市切换至"
							+ messageAGList.get(position).getName() + "?");
					dialog0.setPositiveButton("确定",
							dialogOnclickListener);
					dialog0.setNegativeButton("取消", null);
					dialog0.show();
					break;
				case 1:
					// Example: with 10 cities in the first group, tapping row 2 of the second
					// group gives 10 + 2 = 12, the same city's index in the full list.
					currentPosition = messageAGList.size() + position;
					AlertDialog.Builder dialog1 = new AlertDialog.Builder(
							More_CityChangeActivity.this);
					dialog1.setMessage("将城市切换至"
							+ messageHNList.get(position).getName() + "?");
					dialog1.setPositiveButton("确定",
							dialogOnclickListener);
					dialog1.setNegativeButton("取消", null);
					dialog1.show();
					break;
				case 2:
					// Example: with groups of 10 and 8, row 3 here gives 10 + 3 + 8 = 21.
					currentPosition = messageAGList.size() + position
							+ messageHNList.size();
					AlertDialog.Builder dialog2 = new AlertDialog.Builder(
							More_CityChangeActivity.this);
					dialog2.setMessage("将城市切换至"
							+ messageOTList.get(position).getName() + "?");
					dialog2.setPositiveButton("确定",
							dialogOnclickListener);
					dialog2.setNegativeButton("取消", null);
					dialog2.show();
					break;
				case 3:
					currentPosition = messageAGList.size() + position
							+ messageHNList.size()
							+ messageOTList.size();
					AlertDialog.Builder dialog3 = new AlertDialog.Builder(
							More_CityChangeActivity.this);
					dialog3.setMessage("将城市切换至"
							+ messageUZList.get(position).getName() + "?");
					dialog3.setPositiveButton("确定",
							dialogOnclickListener);
					dialog3.setNegativeButton("取消", null);
					dialog3.show();
					break;
				}
				System.out.println("currentPosition:"+currentPosition);
			}
		});

	}

	/**
	 * Shared by all four dialogs and attached only as their positive button, so it relies on
	 * currentPosition having been set just before the dialog was shown.
	 */
	private DialogInterface.OnClickListener dialogOnclickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			if (which == DialogInterface.BUTTON_POSITIVE) {
				Utility.showProgressDialog(More_CityChangeActivity.this, "请稍等",
						"正在切换城市");
				currentCityText.setText("正在定位城市...");
				/**
				 * 重新获取新城市的筛选条件
				 */
				new Thread() {
					public void run() {
						try {
							getFilterDate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	};

	/**
	 * The handler is built during activity construction on the main thread, so handleMessage runs
	 * there and can touch views. It copies the chosen entry into the global city state.
	 */
	private Handler filter_successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			cityName = Utility.moreCityChangeMessage_List.get(currentPosition)
					.getName();
			currentCitySpell = Utility.moreCityChangeMessage_List.get(
					currentPosition).getSpell();
			lat = Utility.moreCityChangeMessage_List.get(currentPosition)
					.getLat();
			lng = Utility.moreCityChangeMessage_List.get(currentPosition)
					.getLng();
			// When the located city, with 市 stripped, differs from the chosen name, the flag is
			// cleared. If the names match or no city was located, the flag is left as it was.
			if(Utility.locationMessage_List!=null){
			if (Utility.locationMessage_List.get(0).getCity() != null
					&& !cityName
					.equals(Utility.locationMessage_List.get(0).getCity()
							.replaceAll("市", ""))) {
				Utility.iscurrentCityLocation = false;
			}
			}
			HomeActivity.titleText.setText(cityName);
			Utility.URL_CITY = "&city=" + cityName;
			Utility.CURRENT_CITY_SPELL = currentCitySpell;
			Utility.supportDistrict = Utility.moreCityChangeMessage_List.get(
					currentPosition).getSupportDistrict();
			
			// Must be set before reFreshCityFilterDataByCity, which copies these coordinates into
			// every map centre.
			Utility.currentLat = lat;
			Utility.currentLng = lng;
			
			reFreshCityFilterDataByCity();
			currentCityText.setText(cityName);
			Intent intent = new Intent();
			// CLEAR_TOP brings an existing HomeActivity forward and finishes the activities above
			// it, including this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(More_CityChangeActivity.this, HomeActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * On failure, cityName was never reassigned, so restoring it replaces the "locating" text with
	 * the previous city.
	 */
	private Handler filter_failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			currentCityText.setText(cityName);
			Utility.showAlertDialog(More_CityChangeActivity.this, "提示",
					"获取该城市数据失败", "返回");
		}
	};

	/**
	 * 获取该城市的筛选条件
	 */
	private void getFilterDate() {
		// Runs on the background thread and builds the request from the token and the tapped
		// city's name.
		String Url = "http://api.citydata.example/city/condition?" + Utility.URL_TOKEN
				+ "&city="
				+ Utility.moreCityChangeMessage_List.get(currentPosition).getName();

		try {
			// 从网络获取筛选数据
			String json = Utility.getJSONData(this, Url);
			// 解析JSON数据
			FilterDataJSON parseJSON = new FilterDataJSON(json);
			// 封装JSON数据到对应的集合中
			ArrayList<FilterDataMessage> mList = parseJSON.getList();
			// A null or empty result counts as failure. On success the global filter list is
			// replaced before the handler is signalled.
			if (mList != null && mList.size() > 0) {
				Utility.filterDataMessage_List = mList;
				filter_successHandler
						.sendMessage(filter_successHandler.obtainMessage());
			} else {
				filter_failureHandler
						.sendMessage(filter_failureHandler.obtainMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException also leads to the failure handler, so the progress dialog is closed
			// on that path as well.
			filter_failureHandler
					.sendMessage(filter_failureHandler.obtainMessage());
		}
	}

	/**
	 * 切换城市后，将原来筛选的条件全部清空
	 */
	private void reFreshCityFilterDataByCity() {
		/**
		 * 地图找房清空
		 */
		Data.centerLat_dis = Utility.currentLat;
		Data.centerLng_dis = Utility.currentLng;
		// All three maps (the dis, sell and rent groups below) are re-centred on the new city at
		// zoom 13, and their filter labels go back to 不限 with selection indices at 0.
		Data.zoom_dis = 13;
		
		FilterActivity.areaStr = "不限";
		FilterActivity.blockStr = "不限";
		FilterActivity.unitpriceStr = "不限";
		FilterActivity.typeStr = "不限";
		FilterActivity.keyword = "";
		
		Utility.dismap_filter_area_index = 0;
		Utility.dismap_filter_block_index = 0;
		Utility.dismap_filter_unitprice_index = 0;
		Utility.dismap_filter_type_index = 0;

		/**
		 * 出售地图清空
		 */
		Data.centerLat_sell = Utility.currentLat;
		Data.centerLng_sell = Utility.currentLng;
		Data.zoom_sell = 13;

		SellFilterActivity.areaStr = "不限";
		SellFilterActivity.blockStr = "不限";
		SellFilterActivity.sellpriceStr = "不限";
		SellFilterActivity.acreageStr = "不限";
		SellFilterActivity.typeStr = "不限";
		SellFilterActivity.keyword = "";

		Utility.sellmap_filter_area_index = 0;
		Utility.sellmap_filter_block_index = 0;

		Utility.sellist_filter_sellprice = "不限";
		Utility.sellist_filter_acreage = "不限";
		Utility.sellist_filter_type = "不限";
		/**
		 * 出租地图清空
		 */
		Data.centerLat_rent = Utility.currentLat;
		Data.centerLng_rent = Utility.currentLng;
		Data.zoom_rent = 13;

		RentFilterActivity.areaStr = "不限";
		RentFilterActivity.blockStr = "不限";
		RentFilterActivity.rentpriceStr = "不限";
		RentFilterActivity.acreageStr = "不限";
		RentFilterActivity.typeStr = "不限";
		RentFilterActivity.keyword = "";

		Utility.rentmap_filter_area_index = 0;
		Utility.rentmap_filter_block_index = 0;

		Utility.rentist_filter_rentprice = "不限";
		Utility.rentist_filter_acreage = "不限";
		Utility.rentlist_filter_type = "不限";

		// Cleared to empty so that query URLs built from these fragments carry no region, price,
		// area or room filter from the previous city.
		Utility.URL_FILTER_REGION = "";
		Utility.URL_FILTER_BLOCK = "";
		Utility.URL_FILTER_AVGPRICESTART = "";
		Utility.URL_FILTER_AVGPRICEEND = "";
		Utility.URL_FILTER_KIND = "";

		Utility.URL_SELLFILTER_REGION = "";
		Utility.URL_SELLFILTER_BLOCK = "";
		Utility.URL_SELLFILTER_TOTALPRICESTART = "";
		Utility.URL_SELLFILTER_TOTALPRICEEND = "";
		Utility.URL_SELLFILTER_AREASTART = "";
		Utility.URL_SELLFILTER_AREAEND = "";
		Utility.URL_SELLFILTER_ROOM = "";

		Utility.URL_RENTFILTER_REGION = "";
		Utility.URL_RENTFILTER_BLOCK = "";
		Utility.URL_RENTFILTER_TOTALPRICESTART = "";
		Utility.URL_RENTFILTER_TOTALPRICEEND = "";
		Utility.URL_RENTFILTER_AREASTART = "";
		Utility.URL_RENTFILTER_AREAEND = "";
		Utility.URL_RENTFILTER_ROOM = "";
	}

	/**
	 * Takes entries from the start while their first letter is below 'h', stopping at the first
	 * one that is not. The comparison is by char code, so any uppercase letter also counts as
	 * below. Example: letters a, c, h, k give a list of 2 and index 2. If every entry passes,
	 * index ends at the list size. A null global list returns null and leaves index unchanged.
	 */
	public ArrayList<MoreCityChangeMessage> getAGList() {
		if (Utility.moreCityChangeMessage_List != null) {
			messageAGList = new ArrayList<MoreCityChangeMessage>();
			for (int i = 0; i < Utility.moreCityChangeMessage_List.size(); i++) {
				if (compareChar(Utility.moreCityChangeMessage_List.get(i)
						.getFirstLetter().charAt(0), 'h')) {
					agMessage = Utility.moreCityChangeMessage_List.get(i);
					messageAGList.add(agMessage);
					index = i + 1;
				} else {
					index = i;
					break;
				}

			}
			return messageAGList;
		}
		return null;

	}

	/**
	 * Continues from index and takes entries below 'o', moving index the same way. If the first
	 * group consumed everything, the loop does not run and the list is empty.
	 */
	public ArrayList<MoreCityChangeMessage> getHNList() {
		if (Utility.moreCityChangeMessage_List != null) {
			messageHNList = new ArrayList<MoreCityChangeMessage>();
			for (int i = index; i < Utility.moreCityChangeMessage_List.size(); i++) {
				if (compareChar(Utility.moreCityChangeMessage_List.get(i)
						.getFirstLetter().charAt(0), 'o')) {
					hnMessage = Utility.moreCityChangeMessage_List.get(i);
					messageHNList.add(hnMessage);
					index = i + 1;
				} else {
					index = i;
					break;
				}
			}
			return messageHNList;
		}
		return null;

	}

	/**
	 * Continues from index and takes entries below 'u'.
	 */
	public ArrayList<MoreCityChangeMessage> getOTList() {
		if (Utility.moreCityChangeMessage_List != null) {
			messageOTList = new ArrayList<MoreCityChangeMessage>();
			for (int i = index; i < Utility.moreCityChangeMessage_List.size(); i++) {
				if (compareChar(Utility.moreCityChangeMessage_List.get(i)
						.getFirstLetter().charAt(0), 'u')) {
					otMessage = Utility.moreCityChangeMessage_List.get(i);
					messageOTList.add(otMessage);
					index = i + 1;
				} else {
					index = i;
					break;
				}
			}
			return messageOTList;
		}
		return null;

	}

	/**
	 * Takes every remaining entry from index to the end, with no letter check. It does not move
	 * index.
	 */
	public ArrayList<MoreCityChangeMessage> getUZList() {
		if (Utility.moreCityChangeMessage_List != null) {
			messageUZList = new ArrayList<MoreCityChangeMessage>();
			for (int i = index; i < Utility.moreCityChangeMessage_List.size(); i++) {
				uzMessage = Utility.moreCityChangeMessage_List.get(i);
				messageUZList.add(uzMessage);
			}
			return messageUZList;
		}
		return null;

	}

	/**
	 * True only when letter is strictly below capital by UTF-16 code, so an entry starting with
	 * the bound letter itself begins the next group.
	 */
	private boolean compareChar(char letter, char capital) {
		if (letter < capital) {
			return true;
		}
		return false;
	}
}
