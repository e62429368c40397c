/*
 * Shows a district map page used when map support is off: a title, the current address from
 * Utility.locationAddress, back and home buttons, and a one-line summary of the active filters.
 * The filter button opens FilterActivity with the current filter labels and activity id 1, or
 * shows a toast when filter data has not been loaded yet. getFromFilter builds the summary the
 * same way DistrictListActivity's does.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;

public class DistrictNoMapActivity extends NotitleActivity{
	private ImageButton shaixuanButton;
	private ImageButton backButton;
	private ImageButton homeButton;
	private TextView filterText;
    private TextView titleNameText;
    private TextView positionText;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.districtnomap);
		Utility.trackPageView("/RentMap");
		setTitleView();
	}
	
	private void setTitleView() {
		titleNameText = (TextView) findViewById(R.id.dismap_title_name);
		titleNameText.setText("小区地图");
		positionText = (TextView) findViewById(R.id.dismap_position_txt);
		positionText.setText(Utility.locationAddress);
		backButton = (ImageButton) findViewById(R.id.dismap_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dismap_title_homeButton);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		homeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing HomeActivity in
				// the task instead of stacking a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(DistrictNoMapActivity.this, HomeActivity.class);
				startActivity(intent);
			}

		});
		
		filterText = (TextView) findViewById(R.id.filter_txt);
		filterText.setText(getFromFilter());
		filterText.setTextColor(Color.argb(255, 0, 0, 0));

		shaixuanButton = (ImageButton) findViewById(R.id.shuaixuan_button);
		shaixuanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Filter options come from Utility.filterDataMessage_List; until it holds items,
				// the filter screen is not opened.
				if (Utility.filterDataMessage_List != null
						&& Utility.filterDataMessage_List.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(DistrictNoMapActivity.this,FilterActivity.class);
					Bundle data = new Bundle();
					// Id 1 marks this screen as the caller; unlike the list screen, no url extra
					// is passed.
					data.putInt("KEY_ACTIVITY_ID",1);
					data.putString("areaStr", FilterActivity.areaStr);
					data.putString("blockStr", FilterActivity.blockStr);
					data.putString("unitpriceStr", FilterActivity.unitpriceStr);
					data.putString("typeStr", FilterActivity.typeStr);
					intent.putExtras(data);
					startActivity(intent);
				} 
				else {
					Toast t = Toast.makeText(DistrictNoMapActivity.this, "尚未加载筛选数据",
							Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});
	}
	
	private String getFromFilter() {
		StringBuilder result = new StringBuilder();
		result.append("您已经选择:");
		if (FilterActivity.keyword != "") {
			result.append("," + FilterActivity.keyword);
		}
		if (FilterActivity.areaStr != null && FilterActivity.areaStr != "不限") {
			result.append("," + FilterActivity.areaStr);
		}
		if (FilterActivity.blockStr != null && FilterActivity.blockStr != "不限") {
			result.append("," + FilterActivity.blockStr);
		}
		if (FilterActivity.unitpriceStr != null
				&& FilterActivity.unitpriceStr != "不限") {
			result.append("," + FilterActivity.unitpriceStr);
		}
		if (FilterActivity.typeStr != null && FilterActivity.typeStr != "不限") {
			result.append("," + FilterActivity.typeStr);
		}
		// Example: with only block B set, the builder holds "您已经选择:,B", which is cut to "B". If no
		// field added anything, the prefix has no comma after it and an empty string is returned.
		String str = result.toString();
		if (str.contains("您已经选择:,")) {
			str = str.replaceFirst("您已经选择:,", "");
		} else {
			str = "";
		}
		return str;
	}
}
