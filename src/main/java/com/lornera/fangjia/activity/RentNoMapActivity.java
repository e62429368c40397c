/*
 * Shows the rental screen used when no map is available. It has a title bar with back and home
 * buttons, the current location text, and a one-line summary of the filter choices held in
 * RentFilterActivity's static fields. The filter button passes those same static values to
 * RentFilterActivity in a Bundle, but only once Utility.filterDataMessage_List holds data;
 * otherwise it shows a toast. onCreate wires everything once through setTitleView, so the summary
 * shows the filter state at creation time.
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

/**
 * 租房没地图页面
 */
public class RentNoMapActivity extends NotitleActivity {
	
	private TextView positionText;
	private TextView filterText;
	private ImageButton backButton;
	private ImageButton homeButton;
	private ImageButton shaixuanButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.districtnomap);
		Utility.trackPageView("/RentMap");
		setTitleView();
	}
	
	//title
	private void setTitleView(){
		TextView titleTextView = (TextView) findViewById(R.id.dismap_title_name);
		titleTextView.setText("租房地图");
		positionText = (TextView) findViewById(R.id.dismap_position_txt);
		// The location is copied into the view once; later changes to Utility.locationAddress do
		// not reach this text.
		positionText.setText(Utility.locationAddress);
		backButton = (ImageButton) findViewById(R.id.dismap_title_backButton);
		homeButton = (ImageButton) findViewById(R.id.dismap_title_homeButton);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// With CLEAR_TOP, if HomeActivity is already in the task, the activities above it
				// are finished and it is brought forward rather than stacked again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				intent.setClass(RentNoMapActivity.this, HomeActivity.class);
				startActivity(intent);			
			}
		});
		
		filterText =(TextView) findViewById(R.id.filter_txt);
		filterText.setText(getFromFilter());
		filterText.setTextColor(Color.argb(255, 0, 0, 0));
		shaixuanButton = (ImageButton) findViewById(R.id.shuaixuan_button);
		shaixuanButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The filter screen is opened only when filter data has been loaded; a null or
				// empty list leads to the toast instead.
				if(Utility.filterDataMessage_List!=null&&Utility.filterDataMessage_List.size()>0){
					Intent intent = new Intent();
					intent.setClass(RentNoMapActivity.this, RentFilterActivity.class);
					//传值到筛选
					Bundle data = new Bundle();
					// Sends KEY_ACTIVITY_ID 3 together with the current selections, read back from
					// RentFilterActivity's own static fields.
					data.putInt("KEY_ACTIVITY_ID", 3);
					data.putString("areaStr", RentFilterActivity.areaStr);
					data.putString("blockStr", RentFilterActivity.blockStr);
					data.putString("rentpriceStr", RentFilterActivity.rentpriceStr);
					data.putString("acreageStr", RentFilterActivity.acreageStr);
					data.putString("typeStr", RentFilterActivity.typeStr);
					intent.putExtras(data);
					
					startActivity(intent);					
				}else{
					Toast t=Toast.makeText(RentNoMapActivity.this, "尚未加载筛选数据", Toast.LENGTH_SHORT);
					t.show();
				}
				
				
			}	
		});
	}
	//筛选
		private String getFromFilter(){
			StringBuilder filterTxt = new StringBuilder();
			// The prefix is followed by a comma only if at least one value is appended, and the
			// check at the end relies on that.
			filterTxt.append("您已经选择:");
			if(RentFilterActivity.keyword!=""){
				filterTxt.append(","+ RentFilterActivity.keyword);
			}
			if((RentFilterActivity.areaStr!=null)&&(RentFilterActivity.areaStr!="不限")){
				filterTxt.append(","+ RentFilterActivity.areaStr);
			}
			if((RentFilterActivity.blockStr!=null)&&(RentFilterActivity.blockStr!="不限")){
				
				filterTxt.append(","+ RentFilterActivity.blockStr);		
			}	
			if((RentFilterActivity.rentpriceStr!=null)&&(RentFilterActivity.rentpriceStr!="不限")){
				
				filterTxt.append(","+ RentFilterActivity.rentpriceStr);	
			}
			if((RentFilterActivity.acreageStr!=null)&&(RentFilterActivity.acreageStr!="不限")){
				filterTxt.append(","+ RentFilterActivity.acreageStr);					
			}
			if((RentFilterActivity.typeStr!=null)&&(RentFilterActivity.typeStr!="不限")){
				filterTxt.append(","+ RentFilterActivity.typeStr);
			}
			String tempText = filterTxt.toString();
			// Strips the prefix and its comma when something was appended; otherwise the result is
			// empty. For example, areaStr "A" and typeStr "B" give "您已经选择:,A,B", which becomes
			// "A,B".
			if(tempText.contains("您已经选择:,")){
				tempText =tempText.replaceFirst("您已经选择:,", "");
			}else{
				tempText = "";
			}
			return tempText;
		}

}
