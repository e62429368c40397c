/*
 * Fills the rows of a liked-rentals list for RentListLikeActivity from a list of RentListMessage.
 * Each getView call inflates a new row and sets the name, a room/hall/area line and the total
 * price from the entry at that position. Tapping a row starts a house detail screen with extras
 * "index" and "type" = "listlike". Data.supportMap chooses between the map and no-map versions of
 * that screen.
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
import com.lornera.fangjia.activity.RentListLikeActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.domain.RentListMessage;

import java.util.List;

public class RentListLikeAdapter extends BaseAdapter {
	
	/**
	 * Both the inflater context and the activity used to launch the detail screen.
	 */
	private RentListLikeActivity instance;
	private List<RentListMessage> list;
	private LayoutInflater inflater;
	
	public RentListLikeAdapter(RentListLikeActivity instance, List<RentListMessage> list) {
		this.instance = instance;
		this.list = list;
		this.inflater = LayoutInflater.from(instance);
	}

	/**
	 * A null list gives a count of 0, so no rows are requested.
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

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout mainLayout = (LinearLayout) this.inflater.inflate(R.layout.renthouselist_item, null);
		// The row view's id is set to its list position.
		mainLayout.setId(position);
		
		TextView nameTV = (TextView) mainLayout.findViewById(R.id.rentlist_item_name);
		TextView introTV = (TextView) mainLayout.findViewById(R.id.rentlist_item_introduce);
		TextView priceTV = (TextView) mainLayout.findViewById(R.id.rentlist_item_price);
		
		RentListMessage msg = this.list.get(position);    
		
		nameTV.setText(msg.getName());
		// Each part appears only when non-null; with room 2, hall null and area 60 the text is "2室
		// 60平".
		introTV.setText((msg.getRoom()==null?"":(msg.getRoom()+"室")) + 
				(msg.getHall()==null?"":(msg.getHall()+"厅")) + " " +
				(msg.getArea()==null?"":(msg.getArea()+"平")));
		priceTV.setText(msg.getTotalPrice());
		
		// Each row's listener keeps its own copy of the position, so a tap opens that row's entry.
		final int index = position;    // 将 position 给一个常量
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("index", index);
				// This tag differs from the one the plain rent list sends and goes along with the
				// index.
				intent.putExtra("type", "listlike");
				if (Data.supportMap) {
					intent.setClass(RentListLikeAdapter.this.instance, RentHouseDetailActivity.class);
				} else {
					intent.setClass(RentListLikeAdapter.this.instance, RentHouseDetailNoMapActivity.class);
				}
				RentListLikeAdapter.this.instance.startActivity(intent);
			}
		});
		
		return mainLayout;
	}

}
