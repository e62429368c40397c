/*
 * Builds the rows of the sale house list in SellHouseListActivity and starts a price estimate from
 * a row. getView inflates a row with name, a room/hall/area summary and the total price shown in
 * ten-thousands. A row tap opens a sale detail screen with the index and type "map". The estimate
 * button, hidden when Utility.supportDistrict is false, shows a progress dialog and fetches an
 * evaluation on a worker thread. The success handler then gets the house through msg.obj, stores
 * it in Utility.currentEstimateMessage and starts the estimate screen. The failure handler shows
 * an alert.
 */
package com.lornera.fangjia.control.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.activity.SellEstimateActivity;
import com.lornera.fangjia.activity.SellEstimateNoMapActivity;
import com.lornera.fangjia.activity.SellHouseDetailActivity;
import com.lornera.fangjia.activity.SellHouseDetailNoMapActivity;
import com.lornera.fangjia.activity.SellHouseListActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.domain.SellListMessage;

import java.util.List;

import org.json.JSONObject;

// 购房列表产生 item 时的适配器
public class SellHouseListAdapter extends BaseAdapter {
    /**
     * Holds the entry of the row that getView most recently built, replaced on each call; the
     * worker thread uses its own local message and not this field.
     */
    private SellListMessage message;

    /**
     * The context for the inflater and dialogs, and the activity that starts the detail and
     * estimate screens.
     */
    private SellHouseListActivity instance;
    private List<SellListMessage> list;

    private LayoutInflater inflater;

    public SellHouseListAdapter(SellHouseListActivity instance, List<SellListMessage> list) {
        this.instance = instance;     // 这个是列表页面
        this.list = list;
        this.inflater = LayoutInflater.from(instance);
    }

    /**
     * A null list is reported as having no rows.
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

        // A fresh row is inflated on every call, without reusing convertView.
        LinearLayout mainLayout = (LinearLayout) this.inflater.inflate(R.layout.districthouselist_item, null);

        TextView nameText = (TextView) mainLayout.findViewById(R.id.districthouselist_item_name);
        TextView introduceText = (TextView) mainLayout.findViewById(R.id.districthouselist_item_introduce);
        TextView priceText = (TextView) mainLayout.findViewById(R.id.districthouselist_item_price);

        // The row view's id is the list position.
        mainLayout.setId(position);

        // 居室、厅、面积,分析居室的是否为空，但是用这种方式
        this.message = this.list.get(position);

        // A null name is passed to setText as it is.
        nameText.setText(this.message.getName());    // 名字
        introduceText.setText(
                ((this.message.getRoom() == null) ? "" : (this.message.getRoom() + "室")) +
                        ((this.message.getHall() == null) ? "" : (this.message.getHall() + "厅")) + " " +
                        ((this.message.getArea() == null) ? "" : (this.message.getArea() + "平")));
        // A null total price, or one that is not a number, is left out; division to whole
        // ten-thousands turns 2,350,000 into 235.
        try {
            priceText.setText((message.getTotalPrice() == null) ? "" : "" + (long) Double.parseDouble(message.getTotalPrice()) / 10000);   // 总价换算成万元
        } catch (NumberFormatException e) {
            priceText.setText("");
        }

        // Copied to a final local because both anonymous listeners below capture it.
        final int index = position;    // 将 position 给一个常量
        mainLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("index", index);
                // This adapter tags its detail launches with "map", unlike the other list
                // adapters.
                intent.putExtra("type", "map");

                if (Data.supportMap) {
                    intent.setClass(SellHouseListAdapter.this.instance, SellHouseDetailActivity.class);
                } else {
                    intent.setClass(SellHouseListAdapter.this.instance, SellHouseDetailNoMapActivity.class);
                }

                SellHouseListAdapter.this.instance.startActivity(intent);
            }
        });

        ImageButton estimatebutton = (ImageButton) mainLayout.findViewById(R.id.districthouselist_item_estimatebutton);
        // Only an explicit false hides the button; null or true leave it visible.
        if (Utility.supportDistrict != null && Utility.supportDistrict == false) {
            estimatebutton.setVisibility(View.GONE);
        }

        estimatebutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The dialog closes only through a handler; an exception or a reply with neither
                // key goes to the failure handler.
                Utility.showProgressDialog(SellHouseListAdapter.this.instance, "请稍等", "加载数据中.....");

                // The evaluation request runs off the UI thread; the results come back through the
                // two handlers.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The house is read from Utility.sellHouseListMessage_List at this
                            // row's index, not from this adapter's own list.
                            SellListMessage message = Utility.sellHouseListMessage_List.get(index);
                            // Field values are URL-encoded and null fields are sent empty.
                            String url = "http://open.housedata.example/evaluation/evaluate?" + Utility.URL_TOKEN + Utility.URL_CITY +
                                    "&region=" + SellListAdapter.encodeParam(message.getRegion()) + "&districtName=" + SellListAdapter.encodeParam(message.getDistrictName())
                                    + "&area=" + SellListAdapter.encodeParam(message.getArea()) + "&room=" + SellListAdapter.encodeParam(message.getRoom()) + "&hall=" +
                                    SellListAdapter.encodeParam(message.getHall()) + "&toilet=" + SellListAdapter.encodeParam(message.getToilet()) + "&floor=" + SellListAdapter.encodeParam(message.getFloor())
                                    + "&height=" + SellListAdapter.encodeParam(message.getHeight()) + "&direction=" + SellListAdapter.encodeParam(message.getDirection());
                            // A reply that is not valid JSON makes the parse below throw, and the
                            // catch sends the failure message.
                            String jsonStr = Utility.getJSONData(SellHouseListAdapter.this.instance, url);
                            JSONObject jo = new JSONObject(jsonStr);
                            // An errorMessage key wins over a totalPrice key, so a reply with both
                            // is treated as a failure.
                            if (jo.has("errorMessage")) {
                                SellHouseListAdapter.this.estimatefailureHandler.sendMessage(SellHouseListAdapter.this.estimatefailureHandler.obtainMessage());
                            } else if (jo.has("totalPrice")) {

                                Bundle data = new Bundle();
                                // Prices beyond the int range make getInt throw, which goes to the
                                // failure handler.
                                data.putInt("KEY_ESTIMATE_PRICE", jo.getInt("totalPrice"));
                                Message msg = SellHouseListAdapter.this.estimateSuccessHandler.obtainMessage();
                                msg.setData(data);
                                // The house travels with the message, so the success handler does
                                // not need to look up the index again.
                                msg.obj = message;    // 估价对应的房子信息
                                SellHouseListAdapter.this.estimateSuccessHandler.sendMessage(msg);
                            } else {
                                SellHouseListAdapter.this.estimatefailureHandler.sendMessage(SellHouseListAdapter.this.estimatefailureHandler.obtainMessage());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Every exception path ends in a failure message, so the progress
                            // dialog is always closed.
                            SellHouseListAdapter.this.estimatefailureHandler.sendMessage(SellHouseListAdapter.this.estimatefailureHandler.obtainMessage());
                        }
                    }
                }.start();
            }
        });

        return mainLayout;
    }

    /**
     * Runs on the looper of the thread that created the adapter: it closes the progress dialog and
     * shows the alert.
     */
    private Handler estimatefailureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utility.closeProgressDialog();  // 关闭进度条
            Utility.showAlertDialog(SellHouseListAdapter.this.instance, "请求数据不合法", "返回");  // 弹窗
        }
    };

    /**
     * Takes the house from msg.obj and the price Bundle from the worker and opens the estimate
     * screen.
     */
    private Handler estimateSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utility.closeProgressDialog();
            // The estimate screen reads the house from this shared static field, not from the
            // Intent.
            Utility.currentEstimateMessage = (SellListMessage) msg.obj;
            Intent intent = new Intent();
            if (Data.supportMap) {
                intent.setClass(SellHouseListAdapter.this.instance, SellEstimateActivity.class);
            } else {
                intent.setClass(SellHouseListAdapter.this.instance, SellEstimateNoMapActivity.class);
            }
            Bundle data = msg.getData();
            // Adds the estimate type to the Bundle that already holds KEY_ESTIMATE_PRICE, then
            // passes all of it as Intent extras.
            data.putInt("KEY_ESTIMATE_TYPE", 1);
            intent.putExtras(data);
            SellHouseListAdapter.this.instance.startActivity(intent);
        }
    };
}
