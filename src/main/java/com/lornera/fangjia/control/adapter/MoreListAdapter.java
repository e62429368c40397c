/*
 * Binds MoreMessage items (bitmap, name, status) to menu rows and turns a tap into an action
 * chosen only by the row's position. getView copies the position into a final local for the click
 * listener. enterDetailActivity maps positions 0 to 6 to screens, except position 2, which calls
 * MobclickAgent.update. Taps on positions 7 and above do nothing.
 */
package com.lornera.fangjia.control.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.activity.HistoryActivity;
import com.lornera.fangjia.activity.MoreActivity;
import com.lornera.fangjia.activity.More_AboutUSActivity;
import com.lornera.fangjia.activity.More_CityChangeActivity;
import com.lornera.fangjia.activity.More_EstimateActivity;
import com.lornera.fangjia.activity.More_FeedBackActivity;
import com.lornera.fangjia.activity.More_LoanCalcActivity;
import com.lornera.fangjia.domain.MoreMessage;
import com.mobclick.android.MobclickAgent;

import java.util.List;

/**
 * Adapter for the static "more" menu; each fixed position opens its function.
 */
public class MoreListAdapter extends BaseAdapter {
	
	private MoreActivity instance;
	/**
	 * This field is overwritten on every getView call, so it holds only the item bound most
	 * recently. It is read only inside getView.
	 */
	private MoreMessage moreMessage;

	private LayoutInflater inflater;

	private List<MoreMessage> moreList;

	public MoreListAdapter(MoreActivity instance, List<MoreMessage> moreList) {
		this.instance = instance;
		this.moreList = moreList;
		inflater = LayoutInflater.from(instance);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (moreList != null) {
			count = moreList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return moreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored.
		LinearLayout mainLayout = (LinearLayout) inflater
				.inflate(R.layout.more_item_layout, null);
		mainLayout.setId(position);
		moreMessage = moreList.get(position);
		ImageView imageView = (ImageView) mainLayout.findViewById(R.id.more_item_image);
		TextView nameView = (TextView) mainLayout.findViewById(R.id.more_item_name);
		TextView statusView = (TextView) mainLayout.findViewById(R.id.more_item_status);
		imageView.setImageBitmap(moreMessage.getBitmap());
		nameView.setText(moreMessage.getName());
		statusView.setText(moreMessage.getStatus());
		// The position is copied to a final local so the anonymous listener can capture it.
		final int checkIndex = position;
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterDetailActivity(checkIndex);
			}
		});
		return mainLayout;
	}
	
	/**
	 * Uses the hosting activity as the context and starter for each Intent. The Intent is created
	 * up front but used only by the cases that give it a target class.
	 */
	private void enterDetailActivity(int checkIndex) {
		Intent intent = new Intent();
		// Matching is by row position, so reordering moreList changes which rows open which
		// screen.
		switch (checkIndex) {
		case 0:
			intent.setClass(instance, More_CityChangeActivity.class);
			instance.startActivity(intent);
			break;
		case 1:
			intent.setClass(instance, More_FeedBackActivity.class);
			instance.startActivity(intent);
			break;
		case 2:
			// Position 2 starts no activity; it passes the activity to MobclickAgent.update, and
			// the prepared Intent is left unused.
			MobclickAgent.update(instance);
			break;
		case 3:
			intent.setClass(instance, More_AboutUSActivity.class);
			instance.startActivity(intent);
			break;
		case 4:
			intent.setClass(instance, More_EstimateActivity.class);
			instance.startActivity(intent);
			break;
		case 5:
			intent.setClass(instance, More_LoanCalcActivity.class);
			instance.startActivity(intent);
			break;
		case 6:
			intent.setClass(instance, HistoryActivity.class);
			instance.startActivity(intent);
			break;
		// An item at position 7 or later still renders, but its tap does nothing.
		default:
			break;
		} 
	}
}
