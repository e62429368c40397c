/*
 * Hosts the sell section as a tab container with up to four tabs: a map or no-map screen, the
 * listing list, favourites and more. The first tab is added only when Utility.supportDistrict is
 * null or true, and Data.supportMap decides which activity backs it. After the tabs are added, tab
 * 0 is selected and coloured. A change listener then recolours every tab view on each later
 * switch, so the selected tab gets dis_tab_onColor and the others get dis_tab_unColor.
 */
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

public class SellTabActivity extends TabActivity{
	private TabHost tabHost;
	private TabWidget tabWidget;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.dis_tab);
        Utility.trackPageView("/SellTab");
        getView();
        setTabWidgetBackground();
    }
    
    private void getView() {
        tabHost = this.getTabHost();
        // Takes 5 pixels off the bottom padding and keeps the other sides unchanged.
        tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(), tabHost.getPaddingRight(), tabHost.getPaddingBottom()-5);
        tabWidget = tabHost.getTabWidget();
		// A null supportDistrict counts as supported; when the map tab is skipped, index 0 becomes
		// the list tab.
		if (Utility.supportDistrict==null || Utility.supportDistrict){
        	setTab1();
        }
        setTab2();
        setTab3();
        setTab4();
        tabHost.setCurrentTab(0);
        // Colours the initial tab because the tab listener only runs on later tab changes.
        for(int i = 0;i <tabWidget.getChildCount();i++) {
            View tabView = tabWidget.getChildAt(i);
        	if (i==0) {
        		tabView.setBackgroundResource(R.color.dis_tab_onColor);
        	} else {
	            tabView.setBackgroundResource(R.color.dis_tab_unColor);
        	}
        }
    }

    private void setTab1() {
        Intent intent1 = new Intent();
        // Unboxes the Boolean flag from Data to choose between the map activity and the no-map
        // fallback.
        if (Data.supportMap) {
        	intent1.setClass(this, SellMapActivity.class);
        } else {
        	intent1.setClass(this, SellNoMapActivity.class);
        }
        TabHost.TabSpec spec1 = tabHost.newTabSpec("Tab1");
        // The indicator label is null, so each tab shows only its drawable.
        spec1.setIndicator(null, getResources().getDrawable(R.drawable.dismap_table_map));
        spec1.setContent(intent1);
        tabHost.addTab(spec1);  
    }
    
    private void setTab2() {
    	Intent intent2 = new Intent();  
		Bundle data = new Bundle();  
		data.putString("KEY_TITLE_NAME", "房源列表");
		// The list activity reads these extras for its title and house type; 0 is the value this
		// tab sends.
		data.putInt("KEY_HOUSE_TYPE", 0);
		intent2.putExtras(data);
        intent2.setClass(this, SellListActivity.class);
        TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab2");
        spec2.setIndicator(null, getResources().getDrawable(R.drawable.dismap_table_list));
        spec2.setContent(intent2);
        tabHost.addTab(spec2);  
    }

    private void setTab3() {
        Intent intent3 = new Intent();  
        intent3.setClass(this, MyFavoriteActivity.class);
        TabHost.TabSpec spec3 = tabHost.newTabSpec("Tab3");
        spec3.setIndicator(null, getResources().getDrawable(R.drawable.dismap_table_collect_unclick));
        spec3.setContent(intent3);
        tabHost.addTab(spec3);  
    }
    
    private void setTab4() {
        Intent intent4 = new Intent();  
        intent4.setClass(this, MoreActivity.class);
        TabHost.TabSpec spec4 = tabHost.newTabSpec("Tab4");
        spec4.setIndicator(null, getResources().getDrawable(R.drawable.dismap_table_more_unclick));
        spec4.setContent(intent4);
        tabHost.addTab(spec4);  
    }
    
    private void setTabWidgetBackground() {
    	// Backgrounds are updated on every tab change.
    	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()  {  
        	public void onTabChanged(String tabId) {
        		getTabBg();
        	}  
       });  	
    }
    
    /**
     * Relies on the child views being in the same order the tabs were added, so child index i
     * matches the tab index returned by getCurrentTab.
     */
    private void getTabBg() {
        for(int i = 0;i <tabWidget.getChildCount();i++) {
            View tabView = tabWidget.getChildAt(i);
        	if ((tabHost.getCurrentTab()==i)) {
    	            tabView.setBackgroundResource(R.color.dis_tab_onColor);
        	} else {
	            tabView.setBackgroundResource(R.color.dis_tab_unColor);
        	}
        }
    }
}
