/*
 * Runs the home screen: it loads the location and city data on a background thread and shows the
 * results in the title and position text. On first entry with a network, getAllData may ask
 * whether location can be used, then starts a worker that reads the cell location and runs
 * getCityInfo. getCityInfo fetches a token, the city list, filter data and a price range. Workers
 * never touch views directly; they post to Handlers that update the UI and the static fields in
 * Utility that other screens read. Each worker stores its thread id in
 * Utility.compareCityThreadId, so only the newest load's city-match result is applied.
 */
package com.lornera.fangjia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.GridViewAdapter;
import com.lornera.fangjia.control.parseJSON.FilterDataJSON;
import com.lornera.fangjia.control.parseJSON.MoreCityChangeJSON;
import com.lornera.fangjia.domain.FilterDataMessage;
import com.lornera.fangjia.domain.LocationMessage;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends NotitleActivity {
	

	/**
	 * Set in onCreate, so getInstance returns the most recently created home activity, or null
	 * before any has been created.
	 */
	private static HomeActivity instance;
	public Thread dialogThread;
	private String json;
	private String currentCity;
	private String currentCitySpell;
	/**
	 * Overwritten on every pass of the loop in compareCurrenCity, so after a match it holds the
	 * matched city's flag.
	 */
	private Boolean currentCitySupportDistrict = true;
	private ImageButton titleEdit ;
	private ImageButton refreshButton;
	private GridViewAdapter adapter;
	/**
	 * Public static, assigned in setTitleView; the location handlers write the address or a
	 * failure text into it.
	 */
	public static TextView postionText; 
	private FilterDataJSON parseJSON;
	private MoreCityChangeJSON more_cityJSON;
	private AlertDialog.Builder positionDialog;
	public static Button titleText;
	
	/**
	 * Menu ids offset from Menu.FIRST; the separate order values 0 to 5 passed to menu.add fix the
	 * display order.
	 */
	private static final int MEMU_CITYCHANGE = Menu.FIRST + 10;
	private static final int MEMU_FEEDBACK = Menu.FIRST + 11;
	private static final int MEMU_ABOUTUS = Menu.FIRST + 12;
	private static final int MEMU_EVALUATE = Menu.FIRST + 13;
	private static final int MEMU_COUNT = Menu.FIRST + 14;
	private static final int MEMU_UPDATE = Menu.FIRST + 15;
	private GridView gridView;
	/**
	 * Cleared when the user declines location; getCityDate then skips city matching and opens the
	 * city picker instead.
	 */
	private boolean allowLocation = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		Utility.trackPageView("/Home");
		instance = this;
		// True only when the device's shared-library list contains the maps library name.
		Data.supportMap = Arrays.asList(getPackageManager().getSystemSharedLibraryNames()).contains("com.google.android.maps");
		
		// Offline start loads nothing here; onResume retries later when Utility.netWorkOk is set.
		if (Utility.getNetWorkStatus(instance)) {
			getAllData();
		}
		
		getView();
		
		//友盟自动更新实现
		MobclickAgent.update(instance, 518400000L);
	}
	
	public static HomeActivity getInstance(){
		return instance;
	}
		
	/***
	 * 启动获取位置信息及城市信息
	 */
	private void getAllData(){
		// KEY_LOCATION defaults to false, so the prompt appears until the user answers yes. Only
		// the yes branch stores true; answering no stores nothing, so the question returns on the
		// next load.
		final SharedPreferences sp = getSharedPreferences("USE_LOCATION", Context.MODE_PRIVATE);
		boolean locationAllowed = sp.getBoolean("KEY_LOCATION", false);
		if(!locationAllowed){
			Dialog locationDialog = new AlertDialog.Builder(HomeActivity.this)
			.setIcon(android.R.drawable.btn_star)
			.setTitle("位置服务提示：")
			.setMessage("是否允许使用当前位置？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("KEY_LOCATION", true);
					editor.commit();
					new Thread(){
						public void run(){
							try {
								// Each worker records its own id before doing any work, so a later
								// worker overwrites it and makes the handlers ignore this one's
								// city-match result.
								Utility.compareCityThreadId = getId();
								getLocationData();
								getCityInfo(getId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			})
			.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Set on the UI thread before the worker starts, so getCityDate in that worker
					// sees false and goes straight to the city picker.
					allowLocation = false;
					postionText.setText("未获取到当前位置");

					new Thread(){
						public void run(){
							try {
								Utility.compareCityThreadId = getId();
								getCityInfo(getId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			})
			.create();
			locationDialog.show();
		}else{
			// Permission was already stored, so the load starts without a prompt.
			new Thread(){
				public void run(){
					try {
						Utility.compareCityThreadId = getId();
						getLocationData();
						getCityInfo(getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		
	}
	
	private void getView(){
		setTitleView();
	
		gridView = (GridView)findViewById(R.id.home_gridView);
		adapter = new GridViewAdapter(this);
		gridView.setAdapter(adapter);

	}
	
	/**
	 * 设置home界面title
	 */
	private void setTitleView(){
		titleText = (Button)findViewById(R.id.home_title_label);
		titleEdit = (ImageButton)findViewById(R.id.home_title_editText);
		postionText = (TextView)findViewById(R.id.dismap_position_txt);
		
		titleText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Utility.getNetWorkStatus(HomeActivity.this)){
					// getCityDate fills this list on a worker thread; null means the city list has
					// not arrived yet.
					if (Utility.moreCityChangeMessage_List == null){
						Toast toast = Toast.makeText(HomeActivity.this, "获取数据中,请稍后进入", Toast.LENGTH_SHORT);
						toast.show();
					}else{
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, More_CityChangeActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		titleEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Utility.getNetWorkStatus(HomeActivity.this)){
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, HomeSearchActivity.class);
					Bundle data = new Bundle();
					// Passes the city currently shown in the title to the search screen.
					data.putString("KEY_INFO", titleText.getText().toString());
					intent.putExtras(data);
					startActivity(intent);
				}
			}
		});
		
		refreshButton = (ImageButton)findViewById(R.id.dismap_refreshbutton);
		refreshButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Utility.getNetWorkStatus(HomeActivity.this)){
					// Refresh reruns the whole pipeline: location, token, city list, filters and
					// price range. The progress dialog is closed from the worker once all steps
					// return.
					postionText.setText("正在获取当前位置");
					Utility.showProgressDialog(HomeActivity.this, "请稍候", "数据刷新中...");
					new Thread(){
						public void run(){
							// Taking a new id makes any earlier load that is still running drop
							// its city-match result.
							Utility.compareCityThreadId = getId();
							getLocationData();
							getCityInfo(getId());
							Utility.closeProgressDialog();
						}
					}.start();
				}
			}
		});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Titles are null, so each item shows only its icon.
		menu.add(0, MEMU_CITYCHANGE, 0, null).setIcon(R.drawable.home_menu_icon1);
		menu.add(0, MEMU_FEEDBACK, 1, null).setIcon(R.drawable.home_menu_icon2); 
		menu.add(0, MEMU_ABOUTUS, 2, null).setIcon(R.drawable.home_menu_icon3);
		menu.add(0, MEMU_EVALUATE, 3, null).setIcon(R.drawable.home_menu_icon4);
		menu.add(0, MEMU_COUNT, 4, null).setIcon(R.drawable.home_menu_icon5); 
		menu.add(0, MEMU_UPDATE, 5, null).setIcon(R.drawable.home_menu_icon6);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case MEMU_CITYCHANGE:
			intent.setClass(this, More_CityChangeActivity.class);
			startActivity(intent); 	
			break;
		case MEMU_FEEDBACK:
			intent.setClass(this, More_FeedBackActivity.class);
			startActivity(intent); 	
			break;
		case MEMU_ABOUTUS:
			intent.setClass(this, More_AboutUSActivity.class);
			startActivity(intent); 	
			break;
		case MEMU_EVALUATE:
			intent.setClass(this, More_EstimateActivity.class);
			startActivity(intent); 	
			break;
		case MEMU_COUNT:
			intent.setClass(this, More_MortgageActivity.class);
			startActivity(intent); 	
			break;
		case MEMU_UPDATE:
			// Manual update check; onCreate starts the automatic one.
			MobclickAgent.update(instance);
			break;
		}
		return true;
	}
	
	/**
	 * 检查是否有可用的定位提供者
	 */
	public boolean isGpsEnabled(Context context){
		
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		List<String> accessibleProviders = locationManager.getProviders(true);
		return accessibleProviders != null && accessibleProviders.size() > 0;
	}
	
	/**
	 * Either button of the dialog using this listener leads to getUserPosition.
	 */
	DialogInterface.OnClickListener gpsDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			getUserPosition();
		}
	};
	
	private void getUserPosition(){
		positionDialog = new AlertDialog.Builder(this);
		positionDialog.setTitle("是否允许获取用户位置信息 ？");
		positionDialog.setPositiveButton("允许",
				positionDialogListener);
		positionDialog.setNegativeButton("不允许", positionDialogListener);
		positionDialog.show();
	}

	/**
	 * Neither button does anything beyond closing the dialog.
	 */
	DialogInterface.OnClickListener positionDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	

	DialogInterface.OnClickListener backDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button exits: the activity finishes, then Utility clears its state
			// and sends and stops the tracker.
			if(which == DialogInterface.BUTTON_POSITIVE){
				finish();
				Utility.initBeforeClose();
				Utility.dispatchTracker();
				Utility.stopTracker();
			}
		}
	};

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back asks for confirmation instead of closing, and Menu opens the options menu; both
        // return true so the system does nothing more. Other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            
        	AlertDialog.Builder backDialog = new AlertDialog.Builder(this);
    		backDialog.setMessage("确认退出房价网?");
    		backDialog.setPositiveButton("退出", backDialogListener);
    		backDialog.setNegativeButton("返回", backDialogListener);
    		backDialog.show();
    		
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
        	this.openOptionsMenu();
        }else{
        	return super.onKeyDown(keyCode, event);
        }
         return true;
    }
	
	  /***
	    * 加载城市信息
	    */
	  private void getCityInfo(long threadId){
			getToken();//获取token url
			getCityDate(threadId);//获取城市列表，并验证当前定位
			getFilterDate();//获取筛选参数
			getCityAvgPriceRange();//获取城市价格区间
		}
		
		/**
		 * 获取Token
		 */
		private void getToken(){
			
			// On success URL_TOKEN becomes "token=" plus the returned value; on any failure it
			// keeps its previous value.
			String tokenUrl = "https://api.housing.example/fetchToken?username=YOUR_USERNAME&password=YOUR_PASSWORD&appKey=YOUR_APP_KEY";
            try {
            	String jsonStr = Utility.getJSONData(this, tokenUrl);
            	JSONObject jsonObj = new JSONObject(jsonStr);
            	try
				{
					Utility.URL_TOKEN = "token="+jsonObj.getString("token");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
            }catch(Exception e){
            	e.printStackTrace();
            }
           
		}
	  
		/**
		 * 获取城市平均价格区间
		 */
		private void getCityAvgPriceRange(){
			
			// Query pieces are concatenated directly; with URL_TOKEN "token=abc" and URL_CITY
			// "&city=X" the query reads "?token=abc&city=X".
			String url = "http://api.housing.example/city/avgPriceRange?"+Utility.URL_TOKEN+Utility.URL_CITY;
			try {
				String jsonStr = Utility.getJSONData(this, url);
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray jsons = (JSONArray) jsonObj.get("point");
				for(int i = 0;i < jsons.length();i++){
					// Element i of "point" goes to CITY_PRICE_POINT[i]; a parse failure ends the
					// loop, and entries written before it stay.
					Utility.CITY_PRICE_POINT[i] = Integer.parseInt(jsons.get(i).toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	  
		/**
		 * 获取城市列表，并匹配当前城市
		 * @param threadId 发起请求的线程Id
		 */
		private void getCityDate(long threadId){

			try {
				//       	城市列表
				if (!("".equals(Utility.URL_TOKEN))) {
					
					String url = "http://api.housing.example/city/list?"+Utility.URL_TOKEN;
					String jsonStr = Utility.getJSONData(this, url);
					more_cityJSON = new MoreCityChangeJSON(jsonStr);
					Utility.moreCityChangeMessage_List = more_cityJSON.getList();
	
					// Matching needs a parsed list, location allowed, and a located city name.
					// Otherwise, if this thread is still the newest load, the screen is marked as
					// not located and the city picker opens from this worker thread.
					if(Utility.moreCityChangeMessage_List != null && allowLocation && Utility.locationMessage_List != null 
							  && Utility.locationMessage_List.size() > 0 && Utility.locationMessage_List.get(0).getCity() != null) {
						// The 市 suffix is stripped so a located name such as 北京市 compares equal to
						// the list entry 北京.
						compareCurrenCity(Utility.locationMessage_List.get(0).getCity().replaceAll("市", ""), threadId);
					} else {
						if(threadId == Utility.compareCityThreadId){
							Utility.iscurrentCityLocation = false;
							Intent intent = new Intent(HomeActivity.this, More_CityChangeActivity.class);
							startActivity(intent);
						}
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
					
		}
			
		/**
		 * 获取筛选参数
		 */
		private void getFilterDate(){
			// Cleared first so readers see null while loading and after any failure.
			Utility.filterDataMessage_List = null;
			String Url = "http://api.housing.example/city/condition?"+Utility.URL_TOKEN+Utility.URL_CITY;
			System.out.println(Url);
			try {
				json = Utility.getJSONData(this, Url);
				
				parseJSON = new FilterDataJSON(json);
			    ArrayList<FilterDataMessage> mList = parseJSON.getList();
			    // A null or empty list counts as failure and shows the failure toast.
			    if(mList!=null&&mList.size()>0){
			    	Utility.filterDataMessage_List = mList;
			    	filter_successHandler.sendMessage(filter_successHandler.obtainMessage());
			    }else{
			    	filter_failureHandler.sendMessage(filter_failureHandler.obtainMessage());
			    }

			} catch (IOException e) {
				e.printStackTrace();
			}
				
		}

		/**
		 * 列表中比较当前城市
		 * @param City 当前城市
		 * @param threadId 发起请求的线程Id
		 */
		private void compareCurrenCity(String City, long threadId) {

			/**************
			 * 遍历当前城市列表，获取当前城市
			 */
			boolean hasCity = false;
			
			// On a match the loop stops with the current* fields holding that entry. Without a
			// match they hold the last entry's values, and with an empty list they are unchanged.
			for (int i = 0; i < Utility.moreCityChangeMessage_List.size(); i++) {

				currentCity = Utility.moreCityChangeMessage_List.get(i).getName();
				currentCitySpell = Utility.moreCityChangeMessage_List.get(i).getSpell();
				currentCitySupportDistrict = Utility.moreCityChangeMessage_List.get(i).getSupportDistrict();
				
				if (currentCity.equals(City)) {
					hasCity = true;
					break;
				}
			}

			/******************
			 * 匹配到当前城市
			 */
			if (hasCity) {
				// Set here on the worker thread, so getFilterDate and getCityAvgPriceRange, which
				// run right after, already use the matched city before the handler runs.
				Utility.URL_CITY = "&city="+currentCity;
				Message msg = cityCompare_successHandler.obtainMessage();
				Bundle data = new Bundle();
				// The thread id travels with the message so the handler can compare it against
				// Utility.compareCityThreadId.
				data.putLong("KEY_THREAD_ID", threadId);
				msg.setData(data);
				cityCompare_successHandler.sendMessage(msg);
			} else {
				Message msg = cityCompare_failureHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putLong("KEY_THREAD_ID", threadId);
				msg.setData(data);
				cityCompare_failureHandler.sendMessage(msg);
			}
		}
		
	  /****
	   * 获取位置信息
	   */
		
		private void getLocationData() {
			// A null cell location is reported as no SIM card. Otherwise success is judged only by
			// whether Utility.locationMessage_List is non-null, not by gcl itself.
			GsmCellLocation gcl = Utility.getLocationData(this);
			if(gcl==null){
				Message msg = new Message();
				// failureHandler shows msg.obj as a toast text.
				msg.obj="请插入SIM卡";
				failureHandler.sendMessage(msg);
			}else{
				if(Utility.locationMessage_List!=null){
					location_successHandler.sendMessage(location_successHandler.obtainMessage());
				}else{
					location_failureHandler.sendMessage(location_failureHandler.obtainMessage());
				}
			}
		}
		/**
		 * 显示位置信息
		 */
		private Handler location_successHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				LocationMessage message = Utility.locationMessage_List.get(0);
				
				String city = null;
				
				String region = null;
				
				if(message.getCity() == null){
					city = "";
				}else{
					city = message.getCity();
				}
				
				if(message.getRegion() == null){
					region = "";
				}else{
					region = message.getRegion();
				}
				
				// A city equal to its region is dropped so the name appears once, e.g. region "X"
				// and city "X" give "X".
				if(city.equals(region)){
					city = "";
				}
				
				// The address is built as country, region, city, street and street number; a null
				// street number adds nothing.
				Utility.locationAddress = message.getCountry()+region+city+message.getStreet()+(message.getStreet_number() == null?"":message.getStreet_number());
				
				// Only the country decides whether the address or the failure text is shown.
				if(message.getCountry()!=null){
					postionText.setText(Utility.locationAddress);
				}else{
					postionText.setText("未获取到当前位置");
				}
			}
		};
		
		/**
		 * 定位加载失败
		 */
		private Handler location_failureHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				postionText.setText("未获取到当前位置");
			}
		};
		
		/**
		 * 筛选参数加载成功
		 */
		private Handler filter_successHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		
		/**
		 * 筛选参数加载失败
		 */
		private Handler filter_failureHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast toast = Toast.makeText(HomeActivity.this, "加载筛选数据失败", Toast.LENGTH_SHORT);
				toast.show();
			}
		};

		/**
		 * Used for the no-SIM case; the toast text arrives in msg.obj.
		 */
		private Handler failureHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String text = (String) msg.obj;
				Toast toast = Toast.makeText(HomeActivity.this, text, Toast.LENGTH_SHORT);
				toast.show();
				postionText.setText("未获取到当前位置");
			}
		};

		/**
		 * 匹配城市handler
		 */
		private Handler cityCompare_successHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Results from an older load, superseded by a refresh or a new getAllData, are
				// ignored here.
				if(msg.getData().getLong("KEY_THREAD_ID") == Utility.compareCityThreadId ) {
					Toast toast = Toast.makeText(HomeActivity.this, "匹配到当前城市", Toast.LENGTH_SHORT);
					toast.show();
					Utility.iscurrentCityLocation = true;
					Utility.URL_CITY = "&city="+currentCity;
					
					Utility.CURRENT_CITY_SPELL = currentCitySpell;
					Utility.supportDistrict = currentCitySupportDistrict;
					// Coordinates of the first location entry are kept both as Doubles and as the
					// values returned by the getters.
					Utility.currentLat = Double.valueOf(Utility.locationMessage_List.get(0).getLatitude());
					Utility.currentLng = Double.valueOf(Utility.locationMessage_List.get(0).getLongitude());
					Utility.mylocationLat = Utility.locationMessage_List.get(0).getLatitude();
					Utility.mylocationLng = Utility.locationMessage_List.get(0).getLongitude();

					// The title shows the located name with 市 removed, the same form used for the
					// match.
					titleText.setText(Utility.locationMessage_List.get(0).getCity().replaceAll("市", ""));
					
				}
			}
		};

		/**
		 * 匹配城市失败
		 */
		private Handler cityCompare_failureHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Same guard: only the newest load may open the city picker.
				if(msg.getData().getLong("KEY_THREAD_ID") == Utility.compareCityThreadId ) {
					Utility.iscurrentCityLocation = false;
					Toast toast = Toast.makeText(HomeActivity.this, "当前城市不在服务范围内", Toast.LENGTH_SHORT);
					toast.show();
					Intent intent = new Intent(HomeActivity.this, More_CityChangeActivity.class);
					startActivity(intent);
				}
			}
		};
	  
		@Override
		public void onResume(){
			super.onResume();
			// Utility.netWorkOk is cleared before reloading, so later resumes do not repeat the
			// load. If the network is still down, the status is only checked again.
			if(Utility.netWorkOk){
				if(Utility.getNetWorkStatus(instance)){	
					Utility.netWorkOk = false;
					getAllData();
				}else{
					Utility.getNetWorkStatus(instance);
				}
			}
		}
}
