/*
 * Shows rent search results in a ListView, one inflated row per RentListMessage in the list handed
 * in by SearchResultRentListActivity. getView fills name, room/hall/area summary and total price
 * for the entry at that position. It also sets a click listener that opens a house detail screen,
 * passing the row index and the type "searchResult_rentList". Which detail screen opens depends on
 * Data.supportMap.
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
import com.lornera.fangjia.activity.SearchResultRentListActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.domain.RentListMessage;

import java.util.List;

// 在 item 展示出来后，监听屏幕，并且启动响应的动作
public class SearchResultRentListAdapter extends BaseAdapter {
    /**
     * Activity that provides the inflater context and starts the detail screen on a click.
     */
    private SearchResultRentListActivity instance;
    private List<RentListMessage> list;
    private LayoutInflater inflater;

    public SearchResultRentListAdapter(SearchResultRentListActivity instance, List<RentListMessage> list) {
        this.instance = instance;
        this.list = list;
        this.inflater = LayoutInflater.from(instance);
    }

    /**
     * With a null list the adapter reports no rows rather than throwing.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (this.list != null) {
            count = this.list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every call inflates a fresh row; convertView is ignored, so no old views are reused.
        LinearLayout mainLayout = (LinearLayout) this.inflater.inflate(R.layout.renthouselist_item, null);
        mainLayout.setId(position);

        TextView nameTV = (TextView) mainLayout.findViewById(R.id.rentlist_item_name);
        TextView introTV = (TextView) mainLayout.findViewById(R.id.rentlist_item_introduce);
        TextView priceTV = (TextView) mainLayout.findViewById(R.id.rentlist_item_price);

        // An out-of-range position makes the list's get throw.
        RentListMessage msg = this.list.get(position);

        nameTV.setText(msg.getName());
        // Missing room, hall or area parts are dropped; room 1, hall 1 and area 45 give "1室1厅
        // 45平".
        introTV.setText((msg.getRoom() == null ? "" : (msg.getRoom() + "室")) +
                (msg.getHall() == null ? "" : (msg.getHall() + "厅")) + " " +
                (msg.getArea() == null ? "" : (msg.getArea() + "平")));
        priceTV.setText(msg.getTotalPrice());

        final int index = position;    // 将 position 给一个常量
        mainLayout.setOnClickListener(new View.OnClickListener() {  // 监听点击，并且启动响应的动作
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("index", index);
                // Sent along with the index so the opened screen gets the search-result type tag.
                intent.putExtra("type", "searchResult_rentList");
                // Chooses the map detail screen when the flag is true, otherwise the no-map one.
                if (Data.supportMap) {
                    intent.setClass(SearchResultRentListAdapter.this.instance, RentHouseDetailActivity.class);
                } else {
                    intent.setClass(SearchResultRentListAdapter.this.instance, RentHouseDetailNoMapActivity.class);
                }

                SearchResultRentListAdapter.this.instance.startActivity(intent);
            }
        });

        return mainLayout;
    }
}
