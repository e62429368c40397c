/*
 * Binds rental listings to rows that show the name, a summary of rooms and area, and the total
 * price. Tapping a row opens a detail screen, chosen at tap time from Data.supportMap, and passes
 * the row position as the "index" extra. Rows are inflated fresh on every getView call.
 */
package com.lornera.fangjia.control.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.activity.RentHouseDetailActivity;
import com.lornera.fangjia.activity.RentHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.RentHouseListActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.domain.RentListMessage;

import java.util.List;

public class RentHouseListAdapter extends BaseAdapter {

	private RentHouseListActivity instance;

	private LayoutInflater inflater;

	private List<RentListMessage> list;

	/**
	 * Overwritten on each getView call; holds the listing bound most recently.
	 */
	private RentListMessage message;

	public RentHouseListAdapter(RentHouseListActivity instance,
			List<RentListMessage> list) {
		this.instance = instance;
		this.list = list;
		inflater = LayoutInflater.from(instance);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (list != null) {
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout mainLayout = (LinearLayout) inflater
				.inflate(R.layout.renthouselist_item, null);
		TextView nameText = (TextView) mainLayout.findViewById(R.id.rentlist_item_name);
		TextView introduceText = (TextView) mainLayout.findViewById(R.id.rentlist_item_introduce);
		TextView priceText = (TextView) mainLayout.findViewById(R.id.rentlist_item_price);

		mainLayout.setId(position);
		message = list.get(position);
		nameText.setText(message.getName());
		// Each null part is left out. For example, room 2, hall 1, toilet null and area 80 give
		// "2室1厅  80平". If all parts are null, only the two spaces remain.
		introduceText.setText(new StringBuilder()
				.append(message.getRoom() == null ? "" : new StringBuilder().append(message.getRoom()).append("室").toString())
				.append(message.getHall() == null ? "" : new StringBuilder().append(message.getHall()).append("厅").toString())
				.append(message.getToilet() == null ? "" : new StringBuilder().append(message.getToilet()).append("卫").toString())
				.append("  ")
				.append(message.getArea() == null ? "" : new StringBuilder().append(message.getArea()).append("平").toString()).toString());
		priceText.setText(message.getTotalPrice());
		
		// Only the position goes to the detail screen, not any listing fields.
		final int index = position;
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// "type" is set to "map" whichever detail activity is chosen below.
				intent.putExtra("type", "map");
				intent.putExtra("index", index);
				// Data.supportMap is read when the row is tapped, not when it is bound.
				if (Data.supportMap) {
					intent.setClass(instance, RentHouseDetailActivity.class);
				} else {
					intent.setClass(instance, RentHouseDetailNoMapActivity.class);
				}
				instance.startActivity(intent);
			}
		});
		return mainLayout;
	}
}
