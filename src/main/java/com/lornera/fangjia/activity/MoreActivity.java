/*
 * Builds the "More" menu screen: a back button that finishes, a home button that returns to
 * HomeActivity, and a list with one row per entry of names. Each row pairs a label with the icon
 * at the same index and is drawn by MoreListAdapter. Only the first row carries a status text,
 * which is the current city name taken from the shared Utility.URL_CITY fragment.
 */
package com.lornera.fangjia.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.adapter.MoreListAdapter;
import com.lornera.fangjia.domain.MoreMessage;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends NotitleActivity {

	/**
	 * names and icons are parallel arrays, so the label at index i and the drawable at index i
	 * form one row; adding or reordering an entry in one array requires the same change in the
	 * other.
	 */
	private static final String[] names = { "切换城市", "意见反馈", "检查更新", "关于我们", "估价", "房贷计算", "浏览历史" };
	private static final int[] icons = { R.drawable.more_item_icon1, R.drawable.more_item_icon2,
			R.drawable.more_item_icon3, R.drawable.more_item_icon4, R.drawable.more_item_icon5,
			R.drawable.more_item_icon6, R.drawable.more_item_icon7 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		Utility.trackPageView("/More");

		findViewById(R.id.more_title_backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.more_title_homeButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// With CLEAR_TOP, if HomeActivity is already in the task, every activity above it
				// is finished instead of a second home screen being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(MoreActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});

		List<MoreMessage> moreList = new ArrayList<MoreMessage>();
		// icons[i] is read for every index of names, so icons must be at least as long as names or
		// this loop throws; the row-0 status strips the prefix, e.g. "&city=北京" becomes "北京".
		for (int i = 0; i < names.length; i++) {
			MoreMessage message = new MoreMessage();
			message.setBitmap(BitmapFactory.decodeResource(getResources(), icons[i]));
			message.setName(names[i]);
			// 切换城市显示当前城市
			message.setStatus(i == 0 ? Utility.URL_CITY.replace("&city=", "") : "");
			moreList.add(message);
		}
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(new MoreListAdapter(this, moreList));
	}
}
