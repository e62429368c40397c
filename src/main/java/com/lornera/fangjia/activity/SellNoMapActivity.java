/*
 * Builds the no-map version of the sell screen: a title bar with the current location, a line
 * summarising the active sell filters, and back, home and filter buttons. The summary and the
 * filter button both read static filter strings held on SellFilterActivity, so the summary shows
 * whatever was last chosen there when this screen is created. The filter button opens the filter
 * screen only after Utility.filterDataMessage_List has been loaded.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;

public class SellNoMapActivity extends NotitleActivity{ 
	private ImageButton shaixuanButton;
	private ImageButton backButton;
	private ImageButton homeButton;
	/**
	 * Static, so all instances share it; it is forwarded to the filter screen under the "url" key.
	 */
	private static String sellMapUrl;
	private TextView positionText;
	private TextView filterText;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Must run before setContentView, which is why it comes after super.onCreate but before
		// the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.districtnomap);
		Utility.trackPageView("/SellMap");
		setTitleView();
	}
	
	private void setTitleView() {
		TextView titleNameText = (TextView) findViewById(R.id.dismap_title_name);
		positionText = (TextView) findViewById(R.id.dismap_position_txt);
		// Shows the address already stored in Utility; nothing here refreshes it while the screen
		// is open.
		positionText.setText(Utility.locationAddress);
		titleNameText.setText("二手房地图");
		backButton = (ImageButton) findViewById(R.id.dismap_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dismap_title_homeButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SellNoMapActivity.this.finish();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// With CLEAR_TOP, an existing HomeActivity in the task is reused and the
				// activities above it are finished, so a second copy is not stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
				intent.setClass(SellNoMapActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});
		
		filterText = (TextView) findViewById(R.id.filter_txt);
		filterText.setText(getFromFilter());
		filterText.setTextColor(Color.argb(255, 0, 0, 0));
		
		shaixuanButton = (ImageButton) findViewById(R.id.shuaixuan_button);
		shaixuanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without loaded filter data the filter screen has nothing to offer, so a short
				// toast is shown instead.
				if (Utility.filterDataMessage_List!=null && Utility.filterDataMessage_List.size()>0) {
					Intent intent = new Intent();
					intent.setClass(SellNoMapActivity.this, SellFilterActivity.class);
					Bundle data = new Bundle();
					// The current selections are passed along so the filter screen can start from
					// them; 2 is the identifier this screen sends as KEY_ACTIVITY_ID.
					data.putInt("KEY_ACTIVITY_ID", 2);
					data.putString("areaStr", SellFilterActivity.areaStr);
					data.putString("blockStr", SellFilterActivity.blockStr);
					data.putString("sellpriceStr", SellFilterActivity.sellpriceStr);
					data.putString("acreageStr", SellFilterActivity.acreageStr);
					data.putString("typeStr", SellFilterActivity.typeStr);
					data.putString("url", sellMapUrl);
					intent.putExtras(data);
					startActivity(intent);
				} else {
					Toast t = Toast.makeText(SellNoMapActivity.this, "尚未加载筛选数据", Toast.LENGTH_SHORT); 
					t.show();
				}
			}
		});
	}
	
	/**
	 * Appends the keyword when it is not the empty string, then each filter string that is
	 * non-null and not "不限", each with a leading comma. If anything was appended, the labelled
	 * prefix and the first comma are removed; otherwise an empty string is returned so no summary
	 * is shown. Example: areaStr "A", typeStr "B", the rest "不限" and an empty keyword gives
	 * "您已经选择:,A,B", which becomes "A,B".
	 */
	private String getFromFilter() {
		StringBuilder sb = new StringBuilder();
		String result = "";
		sb.append("您已经选择:");
		if (!"".equals(SellFilterActivity.keyword)) {
			sb.append("," + SellFilterActivity.keyword);
		}
		if (SellFilterActivity.areaStr!=null && !"不限".equals(SellFilterActivity.areaStr)) {
			sb.append("," + SellFilterActivity.areaStr);
		}
		if (SellFilterActivity.blockStr!=null && !"不限".equals(SellFilterActivity.blockStr)) {
			sb.append("," + SellFilterActivity.blockStr);
		}
		if (SellFilterActivity.sellpriceStr!=null && !"不限".equals(SellFilterActivity.sellpriceStr)) {
			sb.append("," + SellFilterActivity.sellpriceStr);
		}
		if (SellFilterActivity.acreageStr!=null && !"不限".equals(SellFilterActivity.acreageStr)) {
			sb.append("," + SellFilterActivity.acreageStr);
		}
		if (SellFilterActivity.typeStr!=null && !"不限".equals(SellFilterActivity.typeStr)) {
			sb.append("," + SellFilterActivity.typeStr);
		}
		result = sb.toString();
		if (result.contains("您已经选择:,")) {
			result = result.replaceFirst("您已经选择:,", "");
		} else {
			result = "";
		}
		return result;
	}

}
