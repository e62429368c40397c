package com.lornera.fangjia.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;

/**
 * 租房
 */
public class RentTabActivity extends TabActivity {
	private int tab_index = 0;
	private int from_index = 0;
	private TabHost tabHost;
	private TabWidget tabWidget;

	public static boolean loadList = false;
	public static boolean loadMap = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 			
		setContentView(R.layout.dis_tab);	
		Utility.trackPageView("/RentTab");

		getView();
		// 设置事件，Tab的背景色
		setTabWidgetBackground();

	}

	/*
	 * 初始化
	 */
	private void getView() {		
		tabHost = getTabHost();
		// Takes 5 pixels off the bottom padding; the value can go negative if the original padding
		// is below 5.
		tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(), tabHost.getPaddingRight(), tabHost
		.getPaddingBottom() - 5);
		tabWidget = tabHost.getTabWidget();
		// The map tab is added only when supportDistrict is null or true; without it the list tab
		// becomes index 0, which the tab handler below treats as the map-tab case.
		if(Utility.supportDistrict == null || Utility.supportDistrict){
			setTab1();
		}
		setTab2();
		setTab3();
		setTab4();

		tabHost.setCurrentTab(0);
		// Highlights tab 0 at startup because the tab listener has not fired yet.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View tabView = tabWidget.getChildAt(i);
			if(i==0){
				tabView.setBackgroundResource(R.color.dis_tab_onColor);
			}else{
				tabView.setBackgroundResource(R.color.dis_tab_unColor);
			}			
		}

	}
	
	/**
	 * Falls back to RentNoMapActivity when Data.supportMap is false.
	 */
	private void setTab1(){
		Intent intent = new Intent();
		if(Data.supportMap){
			intent.setClass(this, RentMapActivity.class);
		}else{
			intent.setClass(this, RentNoMapActivity.class);
		}
		TabHost.TabSpec tab1 = tabHost.newTabSpec("Tab1");// 设置第一个标签
		tab1.setIndicator(null,getResources().getDrawable(
				R.drawable.dismap_table_map));// 设置第一个标签标题
		tab1.setContent(intent);
	
		tabHost.addTab(tab1);
	}
	
	private void setTab2(){	    
		Intent intent = new Intent();
		Bundle data=new Bundle();
		data.putString("KEY_TITLE_NAME", "租房列表");
		data.putInt("KEY_HOUSE_TYPE", 0);//0租房列表
		intent.putExtras(data);
		intent.setClass(this, RentListActivity.class);
		TabHost.TabSpec tab2 = tabHost.newTabSpec("Tab2");// 设置第二个标签
		tab2.setIndicator(null,getResources().getDrawable(
				R.drawable.dismap_table_list));// 设置第二个标签标题
		tab2.setContent(intent);
		tabHost.addTab(tab2);
	}
	private void setTab3(){
		Intent intent = new Intent();
		intent.setClass(this, MyFavoriteActivity.class);
		TabHost.TabSpec tab3 = tabHost.newTabSpec("Tab3");// 设置第三个标签
		tab3.setIndicator(null,getResources().getDrawable(R.drawable.dismap_table_collect_unclick));// 设置第三个标签
		tab3.setContent(intent); 
		tabHost.addTab(tab3);
	}
	private void setTab4(){
		Intent intent= new Intent();
		intent.setClass(this, MoreActivity.class);
		TabHost.TabSpec tab4= tabHost.newTabSpec("Tab4");// 设置第四个标签
		tab4.setIndicator(null,getResources().getDrawable(R.drawable.dismap_table_more_unclick));// 设置第四个标签
		tab4.setContent(intent);
		tabHost.addTab(tab4);		
	}

	/*
	 * tabWidget背景的转变事件,改变Tab的title背景色
	 */
	private void setTabWidgetBackground() {
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// tab_index toggles 0/1 on every tab change, so only every other change records
				// the current tab and sets a load flag; tab 0 sets loadList and tab 1 sets
				// loadMap.
				switch (tab_index) {
					case 0:
						from_index = tabHost.getCurrentTab();
						tab_index = 1;

						if(from_index==0){
							loadList = true;
						}else if(from_index==1){
							loadMap = true;
						}
							
						break;
					case 1:
						tab_index = 0;
						
						break;
					default:
						break;

				}

				// The backgrounds are repainted on every tab change, whichever branch of the
				// switch ran.
				getTabBg();
			}
		});
	}

	/*
	 *  改变Tab的title背景色
	 */
	private void getTabBg() {
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View tabView = tabWidget.getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				tabView.setBackgroundResource(R.color.dis_tab_onColor);
			} else {
				tabView.setBackgroundResource(R.color.dis_tab_unColor);
			}
		}

	}
}
