/*
 * Builds the rows of a rent list for a ListView from the RentListMessage list given by
 * RentListActivity. getCount and getItem read that list, and getView inflates a new row, fills in
 * the name, a room/hall/area summary and the total price, and attaches a click listener. A click
 * starts a house detail screen with the row index and the type tag "list". Data.supportMap picks
 * the map or the no-map detail screen.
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
import com.lornera.fangjia.activity.RentListActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.domain.RentListMessage;

import java.util.List;

// 租房列表产生 item 时的适配器
public class RentListAdapter extends BaseAdapter {
	
	/**
	 * Serves as the context for the inflater and as the activity that starts the detail screen.
	 */
	private RentListActivity instance;
	private List<RentListMessage> list;
	private LayoutInflater inflater;
	
	public RentListAdapter(RentListActivity instance, List<RentListMessage> list) {
		this.instance = instance;
		this.list = list;
		this.inflater = LayoutInflater.from(instance);
	}

	/**
	 * A null list counts as zero rows, so the ListView shows nothing instead of failing.
	 */
	public int getCount() {
		int count = 0;
		if (this.list != null) {
			count = this.list.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * The id is the position itself, so it identifies a row only while the list order stays the
	 * same.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not used.
		LinearLayout mainLayout = (LinearLayout) this.inflater.inflate(R.layout.renthouselist_item, null);
		mainLayout.setId(position);
		
		TextView nameTV = (TextView) mainLayout.findViewById(R.id.rentlist_item_name);
		TextView introTV = (TextView) mainLayout.findViewById(R.id.rentlist_item_introduce);
		TextView priceTV = (TextView) mainLayout.findViewById(R.id.rentlist_item_price);
		
		RentListMessage msg = this.list.get(position);
		
		nameTV.setText(msg.getName());
		// Null parts are left out: room 3, hall 2 and area 89 give "3室2厅 89平", and all three null
		// give a single space.
		introTV.setText((msg.getRoom()==null?"":(msg.getRoom()+"室")) + 
				(msg.getHall()==null?"":(msg.getHall()+"厅")) + " " +
				(msg.getArea()==null?"":(msg.getArea()+"平")));
		priceTV.setText(msg.getTotalPrice());
		
		final int index = position;    // 将 position 给一个常量
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("index", index);
				intent.putExtra("type", "list");
				// A true flag opens the map detail screen and a false one opens the no-map screen;
				// both get the same extras.
				if (Data.supportMap) {
					intent.setClass(RentListAdapter.this.instance, RentHouseDetailActivity.class);
				} else {
					intent.setClass(RentListAdapter.this.instance, RentHouseDetailNoMapActivity.class);
				}
				RentListAdapter.this.instance.startActivity(intent);
			}
		});
		
		return mainLayout;
	}

}
