/*
 * Shows saved favorites in read-only form and chooses the row layout by type id. Type 0 uses a
 * district layout with name, address and price. Every other type uses the general layout with
 * icon, room, area and price. Type 1 prices are shown in units of ten thousand with 万, and all
 * other non-zero types show the price as given with 元. Tapping a row passes its position to the
 * activity's showFavoriteDetail.
 */
package com.lornera.fangjia.control.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.activity.MyFavoriteActivity;
import com.lornera.fangjia.domain.DBRecordMessage;

import java.util.List;

public class MyFavorateListAdapterNormal extends BaseAdapter {

	private MyFavoriteActivity instance;
	private LayoutInflater inflater;
	private List<DBRecordMessage> list;
	/**
	 * Overwritten on each getView call; holds the item bound most recently.
	 */
	private DBRecordMessage message;

	public MyFavorateListAdapterNormal(MyFavoriteActivity instance,
			List<DBRecordMessage> list) {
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
		LinearLayout mainLayout = null;
		message = list.get(position);
		TextView nameText = null;
		TextView addressText = null;
		// The district layout has no room, area, icon or unit views, so only name, address and
		// price are filled.
		if (message.getTypeId() == 0) {
			mainLayout = (LinearLayout) inflater.inflate(R.layout.myfavorate_item_normal_for_district, null);
			nameText = (TextView) mainLayout.findViewById(R.id.myfavorite_normal_for_district_name);
			addressText = (TextView) mainLayout.findViewById(R.id.myfavorite_normal_for_district_address);
			TextView priceText = (TextView) mainLayout.findViewById(R.id.myfavorite_normal_for_district_price);
			priceText.setText(message.getPrice());
		} else {
			mainLayout = (LinearLayout) inflater.inflate(R.layout.myfavorate_item_normal, null);
			ImageView typeIconIV = (ImageView) mainLayout.findViewById(R.id.myfavorite_normal_type_icon);
			nameText = (TextView) mainLayout.findViewById(R.id.myfavorite_normal_name);
			TextView roomText = (TextView) mainLayout.findViewById(R.id.myfavorite_normal_room);
			TextView areaText = (TextView) mainLayout.findViewById(R.id.myfavorite_normal_area);
			addressText = (TextView) mainLayout.findViewById(R.id.myfavorite_normal_address);
			TextView priceText = (TextView) mainLayout.findViewById(R.id.myfavorite_normal_price);
			TextView priceUnitText = (TextView) mainLayout.findViewById(R.id.myfavorite_normal_price_unit);
			roomText.setText(message.getRoom());
			areaText.setText(new StringBuilder().append(message.getArea()).append("平").toString());
			if (message.getTypeId() == 1) {
				typeIconIV.setImageResource(R.drawable.icon_sell_house);
				// Integer division truncates: "865000" becomes 86. A non-integer price string
				// makes parseInt throw.
				priceText.setText(String.valueOf(Integer.parseInt(message.getPrice()) / 10000));
				priceUnitText.setText("万");
			} else {
				typeIconIV.setImageResource(R.drawable.icon_rent_house);
				priceText.setText(message.getPrice());
				priceUnitText.setText("元");
			}
		}
		// The id is set after either layout is inflated, because the click handler reads the
		// position back from v.getId().
		mainLayout.setId(position);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.showFavoriteDetail(v.getId());
			}
		});
		nameText.setText(message.getName());
		// A null or empty address is shown as "-".
		if (message.getAddress() != null &&	message.getAddress().length() > 0) {
			addressText.setText(message.getAddress());
		} else {
			addressText.setText("-");
		}
		return mainLayout;
	}
}
