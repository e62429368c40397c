/*
 * Binds a list of DistrictMapMessage records to ListView rows that show name, default average
 * price and address. getView inflates a new row, stores the row and its record in fields, then
 * calls setAdapterText, which reads those fields to fill the three text views.
 */
package com.lornera.fangjia.control.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.domain.DistrictMapMessage;

import java.util.List;

//小区房价列表 Activity中的ListView适配器
public class DistrictListAdapter extends BaseAdapter {
	public static final String JSON_LABEL_NAME = "name";
	public static final String JSON_LABEL_AVGPRICE = "defaultAvgPrice";

	private List<DistrictMapMessage> messageList;
	private LayoutInflater inflater;

	private Activity instance;
	private LinearLayout mainLayout;
	private int index;
	private DistrictMapMessage message;

	public DistrictListAdapter(Activity activity,
			List<DistrictMapMessage> list) {
		this.instance = activity;
		this.messageList = list;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than throwing.
		int i = 0;
		if (this.messageList != null)
			i = this.messageList.size();
		return i;
	}

	@Override
	public Object getItem(int position) {
		return this.messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row. The row's id is set to its
		// position.
		this.mainLayout = ((LinearLayout) this.inflater.inflate(
				R.layout.dislist_item, null));
		this.mainLayout.setId(position);
		// These fields must be set before setAdapterText runs, because it reads the row and record
		// from them rather than from parameters.
		this.message = this.messageList.get(position);
		this.index = position;
		// A null entry keeps the layout's default texts.
		if (this.message != null)
			setAdapterText();
		return this.mainLayout;
	}

	private void setAdapterText() {
		TextView nameText = (TextView) this.mainLayout
				.findViewById(R.id.dislist_item_name);
		TextView defaultAvgPriceText = (TextView) this.mainLayout
				.findViewById(R.id.dislist_item_unitprice);
		TextView addressText = (TextView) this.mainLayout
				.findViewById(R.id.dislist_item_address);
		nameText.setText(this.message.getName());
		defaultAvgPriceText.setText(this.message.getDefaultAvgPrice());
		addressText.setText(this.message.getAddress());
	}
}
