/*
 * Lists sale search results for SearchResultSellListActivity and lets the user request a price
 * estimate for a row. getView inflates a row with the name, a total price shown in ten-thousands
 * and a room/hall/area line. A tap on the row opens a sale detail screen with the row index and
 * the type tag. The row's estimate button shows a progress dialog and starts a worker thread that
 * builds an evaluation URL from the house's fields, fetches JSON through Utility.getJSONData and
 * posts to one of two handlers. The success handler stores the house in
 * Utility.currentEstimateMessage and opens the estimate screen with the price and the row
 * position. The failure handler shows an alert.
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
import com.lornera.fangjia.activity.SearchResultSellListActivity;
import com.lornera.fangjia.activity.SellEstimateActivity;
import com.lornera.fangjia.activity.SellEstimateNoMapActivity;
import com.lornera.fangjia.activity.SellHouseDetailActivity;
import com.lornera.fangjia.activity.SellHouseDetailNoMapActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.domain.SellListMessage;

import java.util.List;

import org.json.JSONObject;

// 购房中搜索结果的列表内容
public class SearchResultSellListAdapter extends BaseAdapter {

    /**
     * Serves as the context for the inflater, the dialogs and every activity start.
     */
    private SearchResultSellListActivity instance;
    private List<SellListMessage> list;
    private LayoutInflater inflater;

    public SearchResultSellListAdapter(SearchResultSellListActivity instance, List<SellListMessage> list) {
        this.instance = instance;     // 这个是列表页面
        this.list = list;
        this.inflater = LayoutInflater.from(instance);
    }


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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int index = position;

        // Each call inflates a new row from the layout; convertView is not reused.
        final LinearLayout mainLayout = (LinearLayout) this.inflater.inflate(R.layout.districthouselist_item, null);
        mainLayout.setId(position);

        SellListMessage message = this.list.get(position);

        TextView disnameText = (TextView) mainLayout.findViewById(R.id.districthouselist_item_name);
        TextView introduceText = (TextView) mainLayout.findViewById(R.id.districthouselist_item_introduce);
        TextView priceText = (TextView) mainLayout.findViewById(R.id.districthouselist_item_price);


        // With a null name the name text keeps whatever the layout gives it.
        if (message.getName() != null) {
            disnameText.setText(message.getName());
        }

        if (message.getTotalPrice() != null) {
            // A total price that is not a number is left out; integer division drops the
            // remainder, so 1,234,567 shows as 123.
            try {
                int price = (int) (Double.parseDouble(message.getTotalPrice()) / 10000);
                priceText.setText("" + price);
            } catch (NumberFormatException e) {
                priceText.setText("");
            }
        }

        // 居室、厅、面积
        introduceText.setText(   // 要转化成字符串类型
                (message.getRoom() == null ? "" : (message.getRoom() + "室")) +
                        (message.getHall() == null ? "" : (message.getHall() + "厅")) + " " +
                        (message.getArea() == null ? "" : (message.getArea() + "平")));

        // A tap on the row opens the sale detail screen for this index.
        mainLayout.setOnClickListener(new View.OnClickListener() {  // 监听点击
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "searchResult_sellList");
                intent.putExtra("index", index);

                // The map detail screen opens when Data.supportMap is true, otherwise the no-map
                // one.
                if (Data.supportMap) {
                    intent.setClass(SearchResultSellListAdapter.this.instance, SellHouseDetailActivity.class);
                } else {
                    intent.setClass(SearchResultSellListAdapter.this.instance, SellHouseDetailNoMapActivity.class);
                }

                SearchResultSellListAdapter.this.instance.startActivity(intent);
            }
        });

        // The estimate button gets the row position as its id, so its listener can recover which
        // house was tapped.
        ImageButton estimatebutton = (ImageButton) mainLayout.findViewById(R.id.districthouselist_item_estimatebutton);
        estimatebutton.setId(position);

        estimatebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is closed only by one of the two handlers; a request that throws, or a
                // reply with neither errorMessage nor totalPrice, sends the failure one.
                Utility.showProgressDialog(SearchResultSellListAdapter.this.instance, "请稍等", "加载数据中.....");

                // Reads back the position stored as the button id, which shadows the getView
                // parameter; for the fifth row this is 4, and list.get(4) is used below.
                final int position = v.getId();

                // The network request runs on a worker thread, and results go back through the
                // handlers, which run on the looper of the thread that created the adapter.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Reads the house from this adapter's list at the time the thread
                            // runs.
                            SellListMessage message = SearchResultSellListAdapter.this.list.get(position);

                            // The fields are URL-encoded; a null field is sent empty.
                            String url = "http://open.housedata.example/evaluation/evaluate?" + Utility.URL_TOKEN + Utility.URL_CITY +
                                    "&region=" + SellListAdapter.encodeParam(message.getRegion())
                                    + "&districtName=" + SellListAdapter.encodeParam(message.getDistrictName())
                                    + "&area=" + SellListAdapter.encodeParam(message.getArea()) + "&room=" + SellListAdapter.encodeParam(message.getRoom()) + "&hall=" +
                                    SellListAdapter.encodeParam(message.getHall()) + "&toilet=" + SellListAdapter.encodeParam(message.getToilet()) + "&floor=" + SellListAdapter.encodeParam(message.getFloor())
                                    + "&height=" + SellListAdapter.encodeParam(message.getHeight()) + "&direction=" + SellListAdapter.encodeParam(message.getDirection());

                            System.out.println("二手房列表的估价" + url);
                            // The JSON text returned is parsed next; a reply that does not parse
                            // throws and goes to the failure handler in the catch.
                            String jsonStr = Utility.getJSONData(SearchResultSellListAdapter.this.instance, url);  // 返回值就是 json 串
                            JSONObject jo = new JSONObject(jsonStr);

                            // errorMessage is checked first, so a reply that has both errorMessage
                            // and totalPrice counts as a failure.
                            if (jo.has("errorMessage")) {    // 错误信息
                                SearchResultSellListAdapter.this.estimatefailureHandler.sendMessage(
                                        // 只是一个空的 message，没有携带 bundle
                                        SearchResultSellListAdapter.this.estimatefailureHandler.obtainMessage());
                            } else if (jo.has("totalPrice")) {   // 这个是价格
                                Bundle data = new Bundle();
                                // The price is stored as an int, so a value beyond the int range
                                // makes getInt fail and the failure handler runs.
                                data.putInt("KEY_ESTIMATE_PRICE", jo.getInt("totalPrice"));  // 包含价格信息，是估价成功的结果信息
                                // The position goes back with the price because the success
                                // handler has to find the same row again.
                                data.putInt("KEY_SELECT_POSITION", position);

                                Message msg = SearchResultSellListAdapter.this.estimateSuccessHandler.obtainMessage();
                                msg.setData(data);   // 给 message 设置携带的数据
                                SearchResultSellListAdapter.this.estimateSuccessHandler.sendMessage(msg);
                                // 使用子类的实例来调用方法，而方法在子类中重写了。
                            } else {
                                SearchResultSellListAdapter.this.estimatefailureHandler.sendMessage(
                                        SearchResultSellListAdapter.this.estimatefailureHandler.obtainMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception, such as a network error, a parse error or a bad
                            // index, still sends the failure message so the dialog gets closed.
                            SearchResultSellListAdapter.this.estimatefailureHandler.sendMessage(
                                    SearchResultSellListAdapter.this.estimatefailureHandler.obtainMessage());
                        }
                    }
                }.start();   // 启动线程
            }
        });

        return mainLayout;
    }

    // 估价请求在子线程中完成，结果通过消息机制交给主线程处理
    private Handler estimatefailureHandler = new Handler() {
        // Closes the progress dialog and shows an alert; the empty message carries no data.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Utility.closeProgressDialog();
            Utility.showAlertDialog(SearchResultSellListAdapter.this.instance, "请求数据不合法", "返回");
        }
    };

    /**
     * Receives the Bundle with KEY_ESTIMATE_PRICE and KEY_SELECT_POSITION from the worker thread
     * and opens the estimate screen.
     */
    private Handler estimateSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utility.closeProgressDialog();

            Bundle data = msg.getData();    // bundle 里面是价格信息和选中的位置
            // Position saved by the worker; it is used to look up the house in the list at the
            // time the message is handled.
            int position = data.getInt("KEY_SELECT_POSITION");

            Utility.currentEstimateMessage = SearchResultSellListAdapter.this.list.get(position);   // 将列表中对应的 position 中的房子信息
            // 赋值给当前的估价信息
            Intent intent = new Intent();

            if (Data.supportMap) {
                intent.setClass(SearchResultSellListAdapter.this.instance, SellEstimateActivity.class);
            } else {
                intent.setClass(SearchResultSellListAdapter.this.instance, SellEstimateNoMapActivity.class);
            }

            // The same Bundle gets KEY_ESTIMATE_TYPE = 1 added, so the estimate screen receives
            // the price, the position and the type as extras.
            data.putInt("KEY_ESTIMATE_TYPE", 1);
            intent.putExtras(data);
            SearchResultSellListAdapter.this.instance.startActivity(intent);
        }
    };


}
