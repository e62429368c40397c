/*
 * Drives the home screen's six-cell image grid, routing a click by cell position to a loader. The
 * district, sell and rent loaders either open their tab activity at once when a filter is already
 * set, or build a map URL around the current location. They then show a progress dialog and fetch
 * on a background thread. Results go into Utility's static lists, and Handlers close the dialog
 * and start the activity or show a failure alert. CURRENT_THREAD_ID is shared by every worker, and
 * a worker publishes only while the id still equals its own. The other three cells open their
 * activities directly or after simple checks.
 */
package com.lornera.fangjia.control.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.activity.DisTabActivity;
import com.lornera.fangjia.activity.FilterActivity;
import com.lornera.fangjia.activity.HomeActivity;
import com.lornera.fangjia.activity.MoreActivity;
import com.lornera.fangjia.activity.More_EstimateActivity;
import com.lornera.fangjia.activity.MyFavoriteActivity;
import com.lornera.fangjia.activity.RentFilterActivity;
import com.lornera.fangjia.activity.RentTabActivity;
import com.lornera.fangjia.activity.SellFilterActivity;
import com.lornera.fangjia.activity.SellTabActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.control.parseJSON.RentMapJSON;
import com.lornera.fangjia.control.parseJSON.SellHouseMapJSON;

import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.client.ClientProtocolException;

public class GridViewAdapter extends BaseAdapter {
	/**
	 * Id of the worker whose result may still be published. -1 means none. A newer load overwrites
	 * it, and the back key resets it.
	 */
	public long CURRENT_THREAD_ID = -1;

	private HomeActivity instance;
	private LayoutInflater inflater;
	/**
	 * Cell position indexes this array, and getCount returns its length. The click switch
	 * therefore has one case for each of the six cells.
	 */
	private int[] imageResID = { R.drawable.home_item_1, R.drawable.home_item_2,
			R.drawable.home_item_3, R.drawable.home_item_4,
			R.drawable.home_item_5, R.drawable.home_item_6 };

	private DistrictMapJSON dismap_json;
	/**
	 * Static, so the last URL built persists across adapter instances. getDisTabJSONList reads it.
	 */
	public static String distab_URL;

	private SellHouseMapJSON sellmap_json;
	public static String selltabList_URL; // 出售的房源信息 列表 URL
	public static String selltabMap_URL; // 出售的房源信息 地图 URL

	private RentMapJSON rentmap_json;
	public static String rentMap_URL; // 出租房屋的 地图 URL
	public static String rentList_URL; // 出租房屋的 列表 URL

	private ProgressDialog dialog;
	public Thread dialogThread;

	public GridViewAdapter(HomeActivity homeActivity) {
		this.instance = homeActivity;
		this.inflater = LayoutInflater.from(this.instance);
	}

	/**
	 * Returns false only when every sell filter field and the keyword pass the == "" test. True
	 * makes LoadSellTabActivity skip the fetch and open the tab directly.
	 */
	private boolean hasSellFilterCondition() {
		if ((Utility.URL_SELLFILTER_REGION == "")
				&& (Utility.URL_SELLFILTER_BLOCK == "")
				&& (Utility.URL_SELLFILTER_TOTALPRICESTART == "")
				&& (Utility.URL_SELLFILTER_TOTALPRICEEND == "")
				&& (Utility.URL_SELLFILTER_AREASTART == "")
				&& (Utility.URL_SELLFILTER_AREAEND == "")
				&& (Utility.URL_SELLFILTER_ROOM == "")
				&& (SellFilterActivity.keyword == ""))
			return false;
		return true;
	}

	/**
	 * Same test as hasSellFilterCondition, applied to the rent filter fields and
	 * RentFilterActivity.keyword.
	 */
	private boolean hasRentFilterCondition() {
		if ((Utility.URL_RENTFILTER_REGION == "")
				&& (Utility.URL_RENTFILTER_BLOCK == "")
				&& (Utility.URL_RENTFILTER_TOTALPRICESTART == "")
				&& (Utility.URL_RENTFILTER_TOTALPRICEEND == "")
				&& (Utility.URL_RENTFILTER_AREASTART == "")
				&& (Utility.URL_RENTFILTER_AREAEND == "")
				&& (Utility.URL_RENTFILTER_ROOM == "")
				&& (RentFilterActivity.keyword == ""))
			return false;
		return true;
	}

	/**
	 * Same test for the district filter, which has five Utility fields plus
	 * FilterActivity.keyword.
	 */
	private boolean hasDisFilterCondition() {
		if ((Utility.URL_FILTER_REGION == "")
				&& (Utility.URL_FILTER_BLOCK == "")
				&& (Utility.URL_FILTER_AVGPRICESTART == "")
				&& (Utility.URL_FILTER_AVGPRICEEND == "")
				&& (Utility.URL_FILTER_KIND == "")
				&& (FilterActivity.keyword == ""))
			return false;
		return true;
	}

	/**
	 * Checks run in this order: unsupported city alert, then existing filter shortcut, then
	 * network fetch.
	 */
	private void LoadDisTabActivity() { 
		 

		// 先判断一下是否存在筛选条件 如果不存在
		if ((Utility.supportDistrict != null) && (!Utility.supportDistrict)) {
			Utility.showAlertDialog(
					this.instance,
					"提示信息",
					"该城市暂不支持此功能!",
					"确定");
		} else if (hasDisFilterCondition()) {
			// Marks that filter data exists, then goes straight to successHandler with no request.
			Utility.isHasDisFilterData = true;
			this.successHandler.sendMessage(this.successHandler
					.obtainMessage());
		} else {
			// Records the current location as the district center before the request is built.
			Data.centerLat_dis = Utility.currentLat;
			Data.centerLng_dis = Utility.currentLng;
			// Latitude and longitude are multiplied by Utility.radio, formatted with
			// DecimalFormat, and sent with a fixed radius of 3000.
			distab_URL = "http://open.housedata.example/district/list?" + Utility.URL_TOKEN
					+ Utility.URL_CITY + "&lat="
					+ new DecimalFormat("").format(Utility.currentLat * Utility.radio)
					+ "&lng="
					+ new DecimalFormat("").format(Utility.currentLng * Utility.radio)
					+ "&radius=3000";
			Utility.URL_ADDLIST = distab_URL;
			System.out.println("Home小区房价：" + distab_URL);
			showProgressDialog("请稍候", "加载数据中...");
			// 当用户点击查看的时候 就可以马上发起请求
			dialogThread = new Thread() {
				public void run() {
					try {
						// Example: this worker has id 11. The back key sets the shared id to -1,
						// or a newer load sets it to 12. After the fetch, 11 no longer matches, so
						// the worker returns without storing lists or posting to a handler.
						long threadId = getId();
						CURRENT_THREAD_ID = threadId;
						GridViewAdapter.this.getDisTabJSONList();
						if (threadId != CURRENT_THREAD_ID) {
							return;
						}
						// The map list and the list-view list end up as the same list object.
						Utility.districtMapMessage_List = GridViewAdapter.this.dismap_json
								.getList();
						Utility.districtListMessage_List = Utility.districtMapMessage_List;
						if (Utility.districtMapMessage_List != null) {
							GridViewAdapter.this.successHandler
									.sendMessage(GridViewAdapter.this.successHandler
											.obtainMessage());
						} else
							GridViewAdapter.this.failureHandler
									.sendMessage(GridViewAdapter.this.failureHandler
											.obtainMessage());

					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("异常——————>" + e);
						GridViewAdapter.this.failureHandler
								.sendMessage(GridViewAdapter.this.failureHandler
										.obtainMessage());
					}
				}
			};
			dialogThread.start();
		}

	}

	private void LoadSellTabActivity() { 
		// 先判断一下是否存在筛选条件 如果不存在
		if (hasSellFilterCondition()) {
			Utility.isHasSellFilterData = true;
			this.sell_successHandler.sendMessage(this.sell_successHandler
					.obtainMessage());
		} else {
			// Saves the current location as the sell map center.
			Data.centerLat_sell = Utility.currentLat;
			Data.centerLng_sell = Utility.currentLng;
			// Requests at most 20 records per page within radius 3000 of the scaled location.
			selltabMap_URL = "http://open.housedata.example/map/sellHouse?" + Utility.URL_TOKEN
					+ Utility.URL_CITY + "&pageSize=20&lat="
					+ new DecimalFormat("").format(Utility.currentLat * Utility.radio)
					+ "&lng="
					+ new DecimalFormat("").format(Utility.currentLng * Utility.radio)
					+ "&radius=3000";
			showProgressDialog("请稍候", "加载数据中...");
			dialogThread = new Thread() {
				public void run() {
					try {
						long threadId = getId();
						CURRENT_THREAD_ID = threadId;
						GridViewAdapter.this.getSellTabJSONList();
						if (threadId != CURRENT_THREAD_ID) {
							return;
						}
						// If the fetch failed, sellmap_json is null. It throws here, and the
						// catch below sends the failure message.
						Utility.sellMapMessage_List = GridViewAdapter.this.sellmap_json
								.getList();
						if (Utility.sellMapMessage_List != null) {
							System.out
									.println(Utility.sellMapMessage_List.size());
							// Posts to sell_successHandler, which opens SellTabActivity.
							GridViewAdapter.this.sell_successHandler
									.sendMessage(GridViewAdapter.this.sell_successHandler
											.obtainMessage());
						} else {
							GridViewAdapter.this.failureHandler
									.sendMessage(GridViewAdapter.this.failureHandler
											.obtainMessage());
						}
					} catch (Exception e) {
						GridViewAdapter.this.failureHandler
								.sendMessage(GridViewAdapter.this.failureHandler
										.obtainMessage());
					}
				}
			};
			dialogThread.start();
		}

	}

	private void LoadRentTabActivity() {

		// 先判断一下是否存在筛选条件 如果不存在
		if (hasRentFilterCondition()) {
			Utility.isHasRentFilterData = true;
			this.rent_successHandler.sendMessage(this.rent_successHandler
					.obtainMessage());
		} else {
			Data.centerLat_rent = Utility.currentLat;
			Data.centerLng_rent = Utility.currentLng;
			// Same scaled-location map query as the sell loader, with pageSize 20 and radius 3000.
			rentMap_URL = "http://open.housedata.example/map/rentHouse?" + Utility.URL_TOKEN
					+ Utility.URL_CITY + "&pageSize=20&lat="
					+ new DecimalFormat("").format(Utility.currentLat * Utility.radio)
					+ "&lng="
					+ new DecimalFormat("").format(Utility.currentLng * Utility.radio)
					+ "&radius=3000";

			System.out.println(rentMap_URL);
			// The rent list URL carries only the token and city, with no location.
			rentList_URL = "http://open.housedata.example/rentHouse/list?" + Utility.URL_TOKEN
					+ Utility.URL_CITY;
			showProgressDialog("请稍候", "加载数据中...");
			dialogThread = new Thread() {
				public void run() {
					try {
						long threadId = getId();
						CURRENT_THREAD_ID = threadId;
						GridViewAdapter.this.getRentTabJSONList();
						if (threadId != CURRENT_THREAD_ID) {
							return;
						}
						// A null rentmap_json makes getList throw, and the catch below then posts
						// the failure.
						Utility.rentMapMessage_List = GridViewAdapter.this.rentmap_json
								.getList();
						 
						
						if (Utility.rentMapMessage_List != null) {
							GridViewAdapter.this.rent_successHandler
									.sendMessage(GridViewAdapter.this.rent_successHandler
											.obtainMessage());
						} else
							GridViewAdapter.this.failureHandler
									.sendMessage(GridViewAdapter.this.failureHandler
											.obtainMessage());

					} catch (Exception e) {
						e.printStackTrace();
						GridViewAdapter.this.failureHandler
								.sendMessage(GridViewAdapter.this.failureHandler
										.obtainMessage());
					}
				}
			};
			dialogThread.start();
		}
	}

	/**
	 * Blocks with a toast while filterDataMessage_List is still null, then applies the same
	 * unsupported-city rule as the district loader.
	 */
	private void loadGujiaActivity() {
		if (Utility.filterDataMessage_List == null) {
			Toast t = Toast.makeText(this.instance, "正在加载数据中,请重试", Toast.LENGTH_SHORT);
			t.show();
		} else if ((Utility.supportDistrict != null) && (!Utility.supportDistrict)) {
			Utility.showAlertDialog(
					this.instance,
					"提示信息",
					"该城市暂不支持此功能!", "确定");
		} else {
			Intent intent = new Intent();
			intent.setClass(this.instance, More_EstimateActivity.class);
			this.instance.startActivity(intent);
		}
	}

	private void LoadMyFavorateActivity() {
		Intent intent = new Intent();
		intent.setClass(this.instance, MyFavoriteActivity.class);
		this.instance.startActivity(intent);
	}

	private void LoadMoreActivity() {
		Intent intent = new Intent();
		intent.setClass(this.instance, MoreActivity.class);
		this.instance.startActivity(intent);
	}

	@Override
	public int getCount() {
		return this.imageResID.length;
	}

	/**
	 * Cells carry no data object, since behavior is chosen from the position captured in getView.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, and its id is set to its position.
		LinearLayout itemLayout = (LinearLayout) this.inflater.inflate(
				R.layout.home_gridview_item, null);
		itemLayout.setId(position);

		ImageButton itemButton = (ImageButton) itemLayout
				.findViewById(R.id.home2_gridView_item_img);

		itemButton.setBackgroundResource(this.imageResID[position]);
		// A final copy lets the click listener capture the position.
		final int index = position;
		itemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, the click does nothing and shows no message.
				if (Utility.getNetWorkStatus(instance)) {
					// All three loaders put URL_TOKEN into their URLs, so clicks are refused with
					// a toast until it is set.
					if (Utility.URL_TOKEN == null) {
						Toast t = Toast.makeText(instance, "获取数据中,请稍后进入", Toast.LENGTH_SHORT);
						t.show();
					} else {
						switch (index) { 
						case 0:
							LoadDisTabActivity();
							break;
						case 1:
							LoadSellTabActivity();
							break;
						case 2:
							LoadRentTabActivity();
							break;
						case 3:
							loadGujiaActivity();
							break;
						case 4:
							LoadMyFavorateActivity();
							break;
						case 5:
							LoadMoreActivity();
							break; 
						}
					}
				}
			}

		});
		return itemLayout;
	}

	public void showProgressDialog(String title, String text) {
		// Each call replaces this.dialog, so closeProgressDialog dismisses only the most recent
		// dialog.
		this.dialog = new ProgressDialog(this.instance) {
			public boolean onKeyDown(int keyCode,
					KeyEvent event) {
				// Resetting the id makes the running load discard its
				// result when it finishes.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					CURRENT_THREAD_ID = -1;
				}
				// The back key still gets the dialog's default handling after the id reset.
				return super.onKeyDown(keyCode, event);
			}
		};
		this.dialog.setTitle(title);
		this.dialog.setMessage(text);
		this.dialog.show();
	}

	public void closeProgressDialog() {
		if (this.dialog != null)
			this.dialog.dismiss();
	}

	/**
	 * Starts from null so a failed fetch leaves null rather than the previous result. Protocol and
	 * IO errors are printed and swallowed here, and the worker then sees the null.
	 */
	private void getDisTabJSONList() {
		this.dismap_json = null;
		try {
			System.out.println("gridview----小区房价URL:" + distab_URL);
			String districtInfo = Utility.getJSONData(this.instance, distab_URL);
			this.dismap_json = new DistrictMapJSON(districtInfo);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getSellTabJSONList() { 
		this.sellmap_json = null;
		try {
			// Points URL_ADDLIST at the sell map URL before fetching.
			Utility.URL_ADDLIST = selltabMap_URL;
			String sellmapStr = Utility.getJSONData(this.instance,
					selltabMap_URL);
			this.sellmap_json = new SellHouseMapJSON(sellmapStr);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getRentTabJSONList() {
		this.rentmap_json = null;
		try { 
			// Points URL_ADDLIST at the rent map URL before fetching.
			Utility.URL_ADDLIST = rentMap_URL;
			String mapJson = Utility.getJSONData(this.instance, rentMap_URL);
			this.rentmap_json = new RentMapJSON(mapJson);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each Handler is created while the adapter is constructed and runs its messages on that
	 * thread's Looper. Workers post here so the dialog and activity calls happen on that thread.
	 */
	private Handler successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GridViewAdapter.this.closeProgressDialog();
			Intent srcIntent = new Intent();
			srcIntent.setClass(GridViewAdapter.this.instance, DisTabActivity.class);
			GridViewAdapter.this.instance.startActivity(srcIntent);
			// HouseList_type is 0 for district, 1 for sell and 2 for rent. It is set after
			// startActivity is called.
			Utility.HouseList_type = 0;// 小区房价
		}
	};

	private Handler sell_successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GridViewAdapter.this.closeProgressDialog();
			Intent intent = new Intent();
			intent.setClass(GridViewAdapter.this.instance, SellTabActivity.class);
			GridViewAdapter.this.instance.startActivity(intent);
			Utility.HouseList_type = 1;

		}
	};

	private Handler rent_successHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GridViewAdapter.this.closeProgressDialog();
			Intent intent = new Intent();
			intent.setClass(GridViewAdapter.this.instance, RentTabActivity.class);
			GridViewAdapter.this.instance.startActivity(intent);
			Utility.HouseList_type = 2;
		}
	};

	/**
	 * Shared by all three loaders for null results and exceptions.
	 */
	private Handler failureHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GridViewAdapter.this.closeProgressDialog();
			Utility.showAlertDialog(GridViewAdapter.this.instance,
					"连接失败", "返回");
		}
	};
}
