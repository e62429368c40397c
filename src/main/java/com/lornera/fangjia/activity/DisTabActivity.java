/*
 * Hosts a four-tab screen: a district map (or a map-less page when Data.supportMap is false), the
 * district list opened as type 0, favorites, and a more page. onCreate builds the tabs once, in
 * index order. A tab-change listener then keeps the selected tab's background in the on color and
 * every other tab in the off color. Switching back to the first tab sets the static loadList flag,
 * which DistrictListActivity checks together with Data.listChanged to decide whether to restart
 * paging at page 1.
 */
package com.lornera.fangjia.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;

public class DisTabActivity extends TabActivity {
	
	private TabHost tabHost;
	private TabWidget tabWidget;
	/**
	 * Set when tab 0 becomes current. DistrictListActivity reloads from page 1 only
	 * when this and Data.listChanged are both set, then clears both.
	 */
	public static boolean  loadList;
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dis_tab);
		Utility.trackPageView("/DisTab");
		getView();
		setTabWidgetBackground();
		
	}
	
	private void getView() {
		tabHost = getTabHost();
		// Shrinks only the bottom padding, by 5 pixels, and keeps the other three sides as they
		// are.
		tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(),
				tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 5);
		tabWidget = tabHost.getTabWidget();
		// The tabs must be added in this order, because each setTab call colors the widget child
		// at a fixed index (0 to 3), and that child only exists once its own tab has been added.
		setTab1();
		setTab2();
		setTab3();
		setTab4();
	}
	
	private void setTab1() {
		Intent intent = new Intent();
		if(Data.supportMap) {
		   intent.setClass(this, DistrictMapActivity.class);
		}
		else 
			intent.setClass(this, DistrictNoMapActivity.class);
		TabHost.TabSpec tab1 = tabHost.newTabSpec("Tab1");
		tab1.setIndicator(null, getResources().getDrawable(
				R.drawable.dismap_table_map));
		tab1.setContent(intent);
		tabHost.addTab(tab1);
		// Tab 0 is selected here, before the change listener is registered, so this neither sets
		// loadList nor recolors; the next line gives it the on color by hand.
		tabHost.setCurrentTab(0);
		tabWidget.getChildAt(0).setBackgroundResource(R.color.dis_tab_onColor);
	}

	private void setTab2() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("KEY_TITLE_NAME","小区列表");
		// Type 0 makes DistrictListActivity show the shared main district list, with paging and
		// the filter button.
		data.putInt("KEY_DISTRICT_TYPE",0);
		intent.putExtras(data);
		intent.setClass(this, DistrictListActivity.class);
		TabHost.TabSpec tab2 = tabHost.newTabSpec("Tab2");
		tab2.setIndicator(null, getResources().getDrawable(
				R.drawable.dismap_table_list));
		tab2.setContent(intent);
		tabHost.addTab(tab2);
		tabWidget.getChildAt(1).setBackgroundResource(R.color.dis_tab_unColor);
	}

	private void setTab3(){
	    Intent intent = new Intent();
		intent.setClass(this, MyFavoriteActivity.class);
		TabHost.TabSpec tab3 = tabHost.newTabSpec("Tab3");
		tab3.setIndicator(null, getResources().getDrawable(
				R.drawable.dismap_table_collect_unclick));
		tab3.setContent(intent);
		tabHost.addTab(tab3);
		tabWidget.getChildAt(2).setBackgroundResource(R.color.dis_tab_unColor);
	}
	
	private void setTab4() {
		Intent intent = new Intent();
		intent.setClass(this, MoreActivity.class);
		TabHost.TabSpec tab4 = tabHost.newTabSpec("Tab4");
		tab4.setIndicator(null, getResources().getDrawable(
				R.drawable.dismap_table_more_unclick));
		tab4.setContent(intent);
		tabHost.addTab(tab4);
		tabWidget.getChildAt(3).setBackgroundResource(R.color.dis_tab_unColor);
	}

	private void setTabWidgetBackground() {
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The check uses the current index rather than tabId, so it fires for the first
				// tab whatever its tag is.
				if(tabHost.getCurrentTab() == 0)
					loadList = true;
				getTabBg();				
			}
		});
	}
	
	private void getTabBg(){
		// Every tab is repainted on each change, so only the current tab carries the on color.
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
