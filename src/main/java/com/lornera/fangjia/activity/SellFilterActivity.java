/*
 * Lets the user narrow sale listings by region, block, total price, floor area and room type, then
 * applies the choice to the sale list or sale map screen. Each row opens a single-choice dialog
 * built from the first FilterDataMessage in Utility.filterDataMessage_List; confirming a row
 * updates its label, the matching index or label in Utility, and the static URL fragments of this
 * class, so a later instance can restore the same state in setItem. The confirm button picks a map
 * centre, copies the fragments into Utility's URL fields on a worker thread, and posts to
 * successHandler. successHandler then updates SellListActivity or SellMapActivity on the main
 * thread and opens SellTabActivity. The caller's KEY_ACTIVITY_ID extra (2 or 4) decides which
 * screen is updated.
 */
package com.lornera.fangjia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.domain.FilterDataMessage;
import com.lornera.fangjia.domain.RegionsMessge;
import com.lornera.fangjia.domain.SellareasMessage;
import com.lornera.fangjia.domain.SellroomsMessage;
import com.lornera.fangjia.domain.SelltotalPricesMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SellFilterActivity extends NotitleActivity {

    /**
     * Set in onCreate and returned by getInstance, so it refers to the most recently created
     * filter screen.
     */
    private static SellFilterActivity instance;
    private ImageButton backButton;
    private ImageButton homeButton;
    private EditText searchEditText;

    /**
     * KEY_ACTIVITY_ID from the starting intent, passed on to MapSearchActivity when the search box
     * is touched.
     */
    private int Activity_key;

    private Button sureButton;
    private Button resetButton;

    private ImageButton areaButton;
    private ImageButton blockButton;
    private ImageButton sellpriceButton;
    private ImageButton acreageButton;
    private ImageButton typeButton;
    private TextView areaText;
    private TextView blockText;
    private TextView sellpriceText;
    private TextView acreageText;
    private TextView typeText;

    /**
     * A new builder is made each time a row button is tapped, so every dialog opens with no row
     * checked.
     */
    private AlertDialog.Builder dialog;
    /**
     * selectedIndex is the confirmed row and index is a tapped row not yet confirmed, with -1
     * meaning none. Each dialog starts with index at -1.
     */
    private int selectedIndex = 0; // 已选定索引
    private int index = -1; // 临时索引

    /**
     * Display arrays for the dialogs: slot 0 is "不限" and slot i holds server entry i - 1, so a
     * dialog position can index every parallel array directly.
     */
    private String[] arealist;
    private String[] blocklist;
    /**
     * Parallel to blocklist and rebuilt whenever blocklist is rebuilt for a region that has
     * blocks.
     */
    private String[] blockLatlist;
    private String[] blockLnglist;
    /**
     * Coordinates of the confirmed block, parsed from blockLatlist/blockLnglist and scaled by
     * Utility.radio when used as the map centre.
     */
    private double blockLat;
    private double blockLng;
    /**
     * Coordinates of the confirmed region, parsed from areaLatlist/areaLnglist; slot 0 parses to
     * 0.0.
     */
    private double areaLat;
    private double areaLng;
    private String[] areaLatlist;
    private String[] areaLnglist;
    private String[] sellpricelist;
    private String[] acreagelist;
    private String[] typelist;
    private ArrayList<RegionsMessge> regionslist;
    private ArrayList<SelltotalPricesMessage> totalPriceslist;
    private ArrayList<SellareasMessage> acreageMessagelist;
    private ArrayList<SellroomsMessage> typeMessagelist;

    /**
     * The first entry of Utility.filterDataMessage_List; setItem reads all four option lists from
     * it.
     */
    private FilterDataMessage message;

    /**
     * Passed as the last argument to SellListActivity.changeLocationStatus.
     */
    private String filterURL;
    /**
     * Query fragments for the confirmed price, area and room choices. An empty string means no
     * bound. They are static so they survive with the labels restored from Utility when the screen
     * is opened again.
     */
    private static String totalPriceStart_url = "";
    private static String totalPriceEnd_url = "";
    private static String areaStart_url = "";
    private static String areaEnd_url = "";
    private static String room_url = "";

    /**
     * Bounds and room values parallel to sellpricelist, acreagelist and typelist. Slot 0 holds
     * "不限", but the dialogs turn position 0 into empty fragments, so that text is never sent.
     */
    private String[] totalPriceStartlist;
    private String[] totalPriceEndlist;
    private String[] areaStartlist;
    private String[] areaEndlist;
    private String[] roomlist;

    // Textview显示值
    public static String areaStr = "不限";
    /**
     * Label texts copied in successHandler case 1 for the map path.
     */
    public static String blockStr = "不限";
    public static String sellpriceStr = "不限";
    public static String acreageStr = "不限";
    public static String typeStr = "不限";

    /**
     * Shown in the search box. resetButton clears it.
     */
    public static String keyword = "";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sellfilter);
        // Assigned before getView so getInstance returns this screen once it starts building its
        // views.
        instance = this;
        Utility.trackPageView("/SellFilter");

        getView();
    }

    @Override
    public void onResume() {
        // Runs on every return to the front, so text typed on MapSearchActivity shows here unless
        // keyword holds text.
        searchEditText.setText(keyword == "" ? MapSearchActivity.inputText
                : keyword);
        super.onResume();
    }

    private void getView() {
        // setItem must run first: it finds sureButton and resetButton, which
        // setButtonOnclickListener uses, and reads Activity_key, which the search-box listener
        // sends.
        setItem();
        setTitle();
        setButtonOnclickListener();
    }

    public static SellFilterActivity getInstance() {
        // Null until the first onCreate.
        return instance;
    }

    private void setTitle() {
        backButton = (ImageButton) findViewById(R.id.sellfilter_title_backButton);
        homeButton = (ImageButton) findViewById(R.id.sellfilter_title_homeButton);
        searchEditText = (EditText) findViewById(R.id.sellfilter_input);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
                // activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(SellFilterActivity.this, HomeActivity.class);
                startActivity(intent);
            }

        });

        searchEditText.setText(keyword);
        // The box acts as a launcher: lifting the finger opens MapSearchActivity. Returning false
        // lets the EditText also handle the touch.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Tells MapSearchActivity which screen opened it.
                    intent.putExtra("KEY_ACTIVITY_ID", Activity_key);
                    intent.setClass(SellFilterActivity.this,
                            MapSearchActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
                }
                return false;
            }
        });
    }

    private void setItem() {
        sureButton = (Button) findViewById(R.id.sellfilter_surebutton);
        resetButton = (Button) findViewById(R.id.sellfilter_resetbutton);
        areaButton = (ImageButton) findViewById(R.id.sellfilter_areabutton);
        blockButton = (ImageButton) findViewById(R.id.sellfilter_blockbutton);
        sellpriceButton = (ImageButton) findViewById(R.id.sellfilter_sellpricebutton);
        acreageButton = (ImageButton) findViewById(R.id.sellfilter_acreagebutton);
        typeButton = (ImageButton) findViewById(R.id.sellfilter_typebutton);
        areaText = (TextView) findViewById(R.id.sellfilter_areatext);
        blockText = (TextView) findViewById(R.id.sellfilter_blocktext);
        sellpriceText = (TextView) findViewById(R.id.sellfilter_sellpricetext);
        acreageText = (TextView) findViewById(R.id.sellfilter_acreagetext);
        typeText = (TextView) findViewById(R.id.sellfilter_typetext);

        Intent intent = this.getIntent();
        // The starting intent must carry extras; if getExtras() returned null, this line would
        // throw.
        Activity_key = intent.getExtras().getInt("KEY_ACTIVITY_ID");
        // Requires Utility.filterDataMessage_List to be filled and non-empty before this screen
        // opens.
        message = Utility.filterDataMessage_List.get(0);

        // 区域列表
        regionslist = message.getRegionsMessgeList();
        // One extra slot for "不限". With 3 regions the arrays hold 4 entries, and region get(2)
        // sits at slot 3.
        arealist = new String[regionslist.size() + 1];
        areaLatlist = new String[regionslist.size() + 1];
        areaLnglist = new String[regionslist.size() + 1];
        if (regionslist != null) {
            arealist[0] = "不限";
            // "0" keeps slot 0 parseable. Choosing "不限" centres on the current position, not on
            // these values.
            areaLatlist[0] = "0";
            areaLnglist[0] = "0";
            for (int i = 1; i <= regionslist.size(); i++) {
                arealist[i] = regionslist.get(i - 1).getName();
                areaLatlist[i] = regionslist.get(i - 1).getLat();
                areaLnglist[i] = regionslist.get(i - 1).getLng();
            }
        }

        // 售价列表
        totalPriceslist = message.getSelltotalPricesMessageList();
        // Same layout as the region arrays; the lower and upper bounds of entry i - 1 go to slot
        // i.
        sellpricelist = new String[totalPriceslist.size() + 1];
        totalPriceStartlist = new String[totalPriceslist.size() + 1];
        totalPriceEndlist = new String[totalPriceslist.size() + 1];
        if (totalPriceslist != null) {
            sellpricelist[0] = "不限";
            totalPriceStartlist[0] = "不限";
            totalPriceEndlist[0] = "不限";
            for (int i = 1, iLen = totalPriceslist.size(); i <= iLen; i++) {
                sellpricelist[i] = totalPriceslist.get(i - 1).getName();
                totalPriceStartlist[i] = totalPriceslist.get(i - 1).getLower();
                totalPriceEndlist[i] = totalPriceslist.get(i - 1).getUpper();
            }
        }

        // 面积列表
        acreageMessagelist = message.getSellareasMessageList();
        // Floor-area options follow the same slot layout as the price options.
        acreagelist = new String[acreageMessagelist.size() + 1];
        areaStartlist = new String[acreageMessagelist.size() + 1];
        areaEndlist = new String[acreageMessagelist.size() + 1];
        if (acreageMessagelist != null) {
            acreagelist[0] = "不限";
            areaStartlist[0] = "不限";
            areaEndlist[0] = "不限";
            for (int i = 1, iLen = acreageMessagelist.size(); i <= iLen; i++) {
                acreagelist[i] = acreageMessagelist.get(i - 1).getName();
                areaStartlist[i] = acreageMessagelist.get(i - 1).getLower();
                areaEndlist[i] = acreageMessagelist.get(i - 1).getUpper();
            }
        }

        // 房型列表
        typeMessagelist = message.getSellroomsMessageList();
        // roomlist holds each entry's getValue(), which becomes room_url; typelist holds the
        // display names.
        typelist = new String[typeMessagelist.size() + 1];
        roomlist = new String[typeMessagelist.size() + 1];
        if (typeMessagelist != null) {
            typelist[0] = "不限";
            roomlist[0] = "不限";
            for (int i = 1, iLen = typeMessagelist.size(); i <= iLen; i++) {
                typelist[i] = typeMessagelist.get(i - 1).getName();
                roomlist[i] = typeMessagelist.get(i - 1).getValue();
            }
        }

        areaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears any tap left over from an earlier dialog, so confirming this one without
                // a tap changes nothing.
                index = -1;
                dialog = new AlertDialog.Builder(SellFilterActivity.this);
                dialog.setTitle("选择");
                dialog.setSingleChoiceItems(arealist, -1, areadialogListener);
                dialog.setPositiveButton("确定", areadialogListener);
                dialog.setNegativeButton("取消", areadialogListener);
                dialog.show();
            }
        });
        blockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = -1;
                dialog = new AlertDialog.Builder(SellFilterActivity.this);
                dialog.setTitle("选择");
                // Lists whatever blocklist the restore code below or getBlockList last built.
                dialog.setSingleChoiceItems(blocklist, -1, blockdialogListener);
                dialog.setPositiveButton("确定", blockdialogListener);
                dialog.setNegativeButton("取消", blockdialogListener);
                dialog.show();
            }
        });
        sellpriceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = -1;
                dialog = new AlertDialog.Builder(SellFilterActivity.this);
                dialog.setTitle("选择");
                dialog.setSingleChoiceItems(sellpricelist, -1,
                        sellpricedialogListener);
                dialog.setPositiveButton("确定", sellpricedialogListener);
                dialog.setNegativeButton("取消", sellpricedialogListener);
                dialog.show();
            }
        });
        acreageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = -1;
                dialog = new AlertDialog.Builder(SellFilterActivity.this);
                dialog.setTitle("选择");
                dialog.setSingleChoiceItems(acreagelist, -1,
                        acreagedialogListener);
                dialog.setPositiveButton("确定", acreagedialogListener);
                dialog.setNegativeButton("取消", acreagedialogListener);
                dialog.show();
            }
        });
        typeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                index = -1;
                dialog = new AlertDialog.Builder(SellFilterActivity.this);
                dialog.setTitle("选择");
                dialog.setSingleChoiceItems(typelist, -1, typedialogListener);
                dialog.setPositiveButton("确定", typedialogListener);
                dialog.setNegativeButton("取消", typedialogListener);
                dialog.show();
            }
        });
        // A positive index means a specific region was confirmed earlier. This restores its label
        // and coordinates and rebuilds the block arrays, so the block dialog offers that region's
        // blocks.
        if (Utility.sellmap_filter_area_index != -1
                && Utility.sellmap_filter_area_index > 0) {
            areaText.setText(arealist[Utility.sellmap_filter_area_index]);
            // Double.valueOf throws NumberFormatException if the stored coordinate string is not
            // numeric.
            areaLat = Double
                    .valueOf(areaLatlist[Utility.sellmap_filter_area_index]);
            areaLng = Double
                    .valueOf(areaLnglist[Utility.sellmap_filter_area_index]);
            // Dialog position p maps to regionslist.get(p - 1), because position 0 is "不限".
            RegionsMessge selRegionsMessge = regionslist
                    .get(Utility.sellmap_filter_area_index - 1);
            if (selRegionsMessge.getBlocksList() != null) {
                blocklist = new String[selRegionsMessge.getBlocksList().size() + 1];
                blockLnglist = new String[selRegionsMessge.getBlocksList()
                        .size() + 1];
                blockLatlist = new String[selRegionsMessge.getBlocksList()
                        .size() + 1];
                blocklist[0] = "不限";
                blockLatlist[0] = new DecimalFormat("")
                        .format(Utility.currentLat);
                blockLnglist[0] = new DecimalFormat("")
                        .format(Utility.currentLat);

                // Runs from 1 to size, filling slot i from block i - 1. Slot 0 was set above.
                for (int i = 1, iLen = blocklist.length; i < iLen; i++) {
                    blocklist[i] = selRegionsMessge.getBlocksList().get(i - 1)
                            .getBlocksName();
                    blockLatlist[i] = selRegionsMessge.getBlocksList()
                            .get(i - 1).getBlocksLat();
                    blockLnglist[i] = selRegionsMessge.getBlocksList()
                            .get(i - 1).getBlocksLng();
                }
            }
        } else {
            areaText.setText(arealist[0]);
        }
        // Relies on the region branch above. The block arrays read here were built there, and
        // regionslist.get(area_index - 1) needs a positive region index. The area dialog and reset
        // set the block index to 0 whenever the region changes, which keeps that pairing.
        if (Utility.sellmap_filter_block_index != -1
                && Utility.sellmap_filter_block_index > 0) {
            blockLat = Double
                    .valueOf(blockLatlist[Utility.sellmap_filter_block_index]);
            blockLng = Double
                    .valueOf(blockLnglist[Utility.sellmap_filter_block_index]);
            RegionsMessge selRegionsMessge = regionslist
                    .get(Utility.sellmap_filter_area_index - 1);
            if (selRegionsMessge.getBlocksList() != null) {
                blocklist = new String[selRegionsMessge.getBlocksList().size() + 1];
                blockLnglist = new String[selRegionsMessge.getBlocksList()
                        .size() + 1];
                blockLatlist = new String[selRegionsMessge.getBlocksList()
                        .size() + 1];
                blocklist[0] = "不限";
                blockLatlist[0] = new DecimalFormat("")
                        .format(Utility.currentLat);
                blockLnglist[0] = new DecimalFormat("")
                        .format(Utility.currentLat);

                for (int i = 1, iLen = blocklist.length; i < iLen; i++) {
                    blocklist[i] = selRegionsMessge.getBlocksList().get(i - 1)
                            .getBlocksName();
                    blockLatlist[i] = selRegionsMessge.getBlocksList()
                            .get(i - 1).getBlocksLat();
                    blockLnglist[i] = selRegionsMessge.getBlocksList()
                            .get(i - 1).getBlocksLng();
                }
                // Only this branch sets a real block label; otherwise the label stays "不限".
                blockText.setText(blocklist[Utility.sellmap_filter_block_index]);
            }
        } else {
            blockText.setText("不限");
        }
        // Price, area and type are restored by label from Utility. Their query fragments are still
        // held in this class's static fields.
        sellpriceText.setText(Utility.sellist_filter_sellprice);
        acreageText.setText(Utility.sellist_filter_acreage);
        typeText.setText(Utility.sellist_filter_type);
    }

    private void setButtonOnclickListener() {
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each confirm sets the sale map zoom to 16.
                Data.zoom_sell = 16;

                // The centre is chosen from the labels: a region with block "不限" uses the region's
                // coordinates, both "不限" uses the current position, and any chosen block uses the
                // block's coordinates. A region with no blocks keeps block "不限", so its own centre
                // is used.
                if ((blockText.getText().toString()).equals("不限")
                        && !(areaText.getText().toString()).equals("不限")) {
                    Data.centerLat_sell = areaLat / Utility.radio;
                    Data.centerLng_sell = areaLng / Utility.radio;
                } else if ((blockText.getText().toString()).equals("不限")
                        && (areaText.getText().toString()).equals("不限")) {
                    Data.centerLat_sell = Utility.currentLat;
                    Data.centerLng_sell = Utility.currentLng;
                } else {
                    Data.centerLat_sell = blockLat / Utility.radio;
                    Data.centerLng_sell = blockLng / Utility.radio;
                }

                Bundle data = getIntent().getExtras();
                if (data != null) {
                    // Only 2 (map) and 4 (list) lead to navigation in the switch statements below.
                    final int id = data.getInt("KEY_ACTIVITY_ID", -1);
                    // With no region chosen, the region and block parameters are cleared, so the
                    // search is not limited by place even if a block label was left over.
                    if ((areaText.getText().toString()).equals("不限")
                            || (areaText.getText().toString()).equals("")) {
                        Utility.showProgressDialog(SellFilterActivity.this,
                                "请稍候", "加载中...");
                        // The fields are set on a worker thread. goBackSellMap or goBackSellList
                        // then posts to successHandler, which does the UI work on the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                Utility.URL_SELLFILTER_REGION = "";
                                Utility.URL_SELLFILTER_BLOCK = "";
                                Utility.URL_SELLFILTER_TOTALPRICESTART = totalPriceStart_url;
                                Utility.URL_SELLFILTER_TOTALPRICEEND = totalPriceEnd_url;
                                Utility.URL_SELLFILTER_AREASTART = areaStart_url;
                                Utility.URL_SELLFILTER_AREAEND = areaEnd_url;
                                Utility.URL_SELLFILTER_ROOM = room_url;
                                switch (id) {
                                case 2:
                                    goBackSellMap();
                                    break;

                                case 4:
                                    goBackSellList();
                                    break;
                                }
                            }
                        }.start();

                    } else {
                        Utility.showProgressDialog(SellFilterActivity.this,
                                "请稍候", "加载中...");
                        new Thread() {
                            @Override
                            public void run() {
                                // Region and block are sent as their label text. Block "不限"
                                // becomes an empty parameter.
                                if ((blockText.getText().toString())
                                        .equals("不限"))
                                    Utility.URL_SELLFILTER_BLOCK = "";
                                else
                                    Utility.URL_SELLFILTER_BLOCK = blockText
                                            .getText().toString();
                                Utility.URL_SELLFILTER_REGION = areaText
                                        .getText().toString();
                                Utility.URL_SELLFILTER_TOTALPRICESTART = totalPriceStart_url;
                                Utility.URL_SELLFILTER_TOTALPRICEEND = totalPriceEnd_url;
                                Utility.URL_SELLFILTER_AREASTART = areaStart_url;
                                Utility.URL_SELLFILTER_AREAEND = areaEnd_url;
                                Utility.URL_SELLFILTER_ROOM = room_url;
                                switch (id) {
                                case 2:
                                    goBackSellMap();
                                    break;

                                case 4:
                                    goBackSellList();
                                    break;
                                }
                            }
                        }.start();
                    }
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Labels, Utility indexes and labels, and URL fragments are cleared together, so
                // setItem restores defaults on the next visit. Region index 0 takes the "不限"
                // branch there.
                areaText.setText("不限");
                blockText.setText("不限");
                sellpriceText.setText("不限");
                acreageText.setText("不限");
                typeText.setText("不限");
                Utility.sellmap_filter_area_index = 0;
                Utility.sellmap_filter_block_index = 0;
                Utility.sellist_filter_sellprice = "不限";
                Utility.sellist_filter_acreage = "不限";
                Utility.sellist_filter_type = "不限";
                totalPriceStart_url = "";
                totalPriceEnd_url = "";
                areaStart_url = "";
                areaEnd_url = "";
                room_url = "";
                // The search box falls back to the text last typed on MapSearchActivity.
                searchEditText.setText(MapSearchActivity.inputText);
                keyword = "";
            }
        });
    }

    private void goBackSellMap() {
        // Both screens are marked for refresh whichever one is shown; arg1 1 selects the map
        // branch of successHandler.
        Utility.isNeedRefresh_SellList = true;
        Utility.isNeedRefresh_SellMap = true;
        Message msg = new Message();
        msg.arg1 = 1;
        successHandler.sendMessage(msg);
    }

    private void goBackSellList() {
        // arg1 0 selects the list branch of successHandler.
        Utility.isNeedRefresh_SellList = true;
        Utility.isNeedRefresh_SellMap = true;
        Message msg = new Message();
        msg.arg1 = 0;
        successHandler.sendMessage(msg);
    }

    /**
     * Uses the same tap-then-confirm pattern as the other listeners. Confirming position 1 resets
     * both the region and the block label to "不限".
     */
    DialogInterface.OnClickListener locationdialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // BUTTON1 is the positive button and BUTTON2 the negative one. Any other which value
            // is the position of a tapped row, kept until confirm.
            if (which == AlertDialog.BUTTON1) {
                if (index >= 0) {
                    selectedIndex = index;
                    index = -1;
                    if (selectedIndex == 1) {
                        areaText.setText("不限");
                        blockText.setText("不限");
                    }
                }
            } else if (which != AlertDialog.BUTTON2) {
                index = which;
            }
        }
    };

    /**
     * Rebuilds the block arrays for the region at dialog position index. Position 0 is the "不限"
     * region, so the region itself is regionslist.get(index - 1). Slot 0 of each block array is
     * the "不限" entry, so block i maps to getBlocksList().get(i - 1). A region with no block list
     * gets a single "没有板块" entry and no coordinate arrays, and the block text stays "不限".
     */
    private void getBlockList(final int index) {
        if (index != 0) {
            RegionsMessge selRegionsMessge = regionslist.get(index - 1);
            if (selRegionsMessge.getBlocksList() != null) {
                blocklist = new String[selRegionsMessge.getBlocksList().size() + 1];
                blockLatlist = new String[selRegionsMessge.getBlocksList()
                        .size() + 1];
                blockLnglist = new String[selRegionsMessge.getBlocksList()
                        .size() + 1];
                blocklist[0] = "不限";
                blockLatlist[0] = new DecimalFormat("")
                        .format(Utility.currentLat);
                blockLnglist[0] = new DecimalFormat("")
                        .format(Utility.currentLat);

                for (int i = 1, iLen = blocklist.length; i < iLen; i++) {
                    blocklist[i] = selRegionsMessge.getBlocksList().get(i - 1)
                            .getBlocksName();
                    blockLatlist[i] = selRegionsMessge.getBlocksList()
                            .get(i - 1).getBlocksLat();
                    blockLnglist[i] = selRegionsMessge.getBlocksList()
                            .get(i - 1).getBlocksLng();
                }
                // The previous block belonged to another region, so the label returns to "不限".
                blockText.setText(blocklist[0]);
            } else {
                // The single row keeps the dialog non-empty. Confirming it takes the position-0
                // branch of blockdialogListener.
                blocklist = new String[1];
                blocklist[0] = "没有板块";
                blockText.setText("不限");
            }
        } else {
            // Region "不限" has no blocks, so only a "不限" row is offered.
            blocklist = new String[1];
            blocklist[0] = "不限";
            blockText.setText(blocklist[0]);
        }
    }

    DialogInterface.OnClickListener areadialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == AlertDialog.BUTTON1) {
                // index is -1 unless a row was tapped in this dialog, so pressing confirm without
                // picking a row changes nothing. index is shared by all five dialogs and is reset
                // to -1 when each opens.
                if (index >= 0) {
                    selectedIndex = index;
                    // The block index is reset because block positions belong to one region; a
                    // stale index could point past the new region's block list.
                    Utility.sellmap_filter_area_index = selectedIndex;
                    Utility.sellmap_filter_block_index = 0;
                    areaText.setText(arealist[selectedIndex]);
                    // Slot 0 parses "0" to 0.0. Any other slot must hold a numeric string, or
                    // Double.valueOf throws.
                    areaLat = Double.valueOf(areaLatlist[selectedIndex]);
                    areaLng = Double.valueOf(areaLnglist[selectedIndex]);
                    index = -1;
                    // Rebuilds the block options and resets the block label for the newly chosen
                    // region.
                    getBlockList(selectedIndex);
                }
            } else if (which != AlertDialog.BUTTON2) {
                index = which;
            }
        }
    };

    DialogInterface.OnClickListener blockdialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == AlertDialog.BUTTON1) {
                if (index >= 0) {
                    selectedIndex = index;
                    // Stored so setItem can restore the block label and coordinates on a later
                    // visit.
                    Utility.sellmap_filter_block_index = selectedIndex;
                    // Row 0 ("不限", or "没有板块" for a region without blocks) sets no block.
                    if (selectedIndex == 0) {
                        blockText.setText("不限");
                    } else {
                        blockText.setText(blocklist[selectedIndex]);
                        // Only positions above 0 have real coordinates. For example, position 2
                        // reads block get(1) of the current region.
                        blockLat = Double.valueOf(blockLatlist[selectedIndex]);
                        blockLng = Double.valueOf(blockLnglist[selectedIndex]);
                    }
                    index = -1;
                }
            } else if (which != AlertDialog.BUTTON2) {
                index = which;
            }
        }
    };

    DialogInterface.OnClickListener sellpricedialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == AlertDialog.BUTTON1) {
                if (index >= 0) {
                    selectedIndex = index;
                    sellpriceText.setText(sellpricelist[selectedIndex]);
                    // The label goes to Utility for restoring; the bounds go to the static fields.
                    // For example, position 2 takes the lower and upper bounds of
                    // totalPriceslist.get(1).
                    Utility.sellist_filter_sellprice = sellpricelist[selectedIndex];
                    if (selectedIndex == 0) {
                        totalPriceStart_url = "";
                        totalPriceEnd_url = "";
                    } else {
                        totalPriceStart_url = totalPriceStartlist[selectedIndex];
                        totalPriceEnd_url = totalPriceEndlist[selectedIndex];
                    }
                    index = -1;
                }
            } else if (which != AlertDialog.BUTTON2) {
                index = which;
            }
        }
    };

    DialogInterface.OnClickListener acreagedialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == AlertDialog.BUTTON1) {
                if (index >= 0) {
                    selectedIndex = index;
                    acreageText.setText(acreagelist[selectedIndex]);
                    // The label is kept in Utility; position 0 clears both area bounds, and any
                    // other position copies the entry's lower and upper values.
                    Utility.sellist_filter_acreage = acreagelist[selectedIndex];
                    if (selectedIndex == 0) {
                        areaStart_url = "";
                        areaEnd_url = "";
                    } else {
                        areaStart_url = areaStartlist[selectedIndex];
                        areaEnd_url = areaEndlist[selectedIndex];
                    }
                    index = -1;
                }
            } else if (which != AlertDialog.BUTTON2) {
                index = which;
            }
        }
    };

    DialogInterface.OnClickListener typedialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (which == AlertDialog.BUTTON1) {
                if (index >= 0) {
                    selectedIndex = index;
                    typeText.setText(typelist[selectedIndex]);
                    // The label is kept in Utility; room_url gets the entry's value, or empty for
                    // position 0.
                    Utility.sellist_filter_type = typelist[selectedIndex];
                    if (selectedIndex == 0)
                        room_url = "";
                    else
                        room_url = roomlist[selectedIndex];
                    index = -1;
                }
            } else if (which != AlertDialog.BUTTON2) {
                index = which;
            }
        }
    };

    // 全局Handler控制UI更新
    private Handler successHandler = new Handler() {
        // The handler is created with the activity on the main thread, so this runs there even
        // though the message is sent from the worker thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int id = msg.arg1;
            switch (id) {
            case 0:
                // Requires a live SellListActivity instance; getInstance returning null would
                // throw here. All five labels are passed as displayed.
                SellListActivity.getInstance().changeLocationStatus(
                        areaText.getText().toString(),
                        blockText.getText().toString(),
                        sellpriceText.getText().toString(),
                        acreageText.getText().toString(),
                        typeText.getText().toString(), filterURL);
                Utility.closeProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("NONE", "");
                // Both branches end by opening SellTabActivity after the progress dialog is
                // closed.
                intent.setClass(SellFilterActivity.this, SellTabActivity.class);
                startActivity(intent);
                break;

            case 1:
                // Copies the labels into the static strings for the map path before the map is
                // redrawn.
                areaStr = areaText.getText().toString();
                blockStr = blockText.getText().toString();
                sellpriceStr = sellpriceText.getText().toString();
                acreageStr = acreageText.getText().toString();
                typeStr = typeText.getText().toString();
                // The map view is rebuilt only when Data.supportMap is set; otherwise only the
                // labels and refresh flags change.
                if (Data.supportMap) {
                    SellMapActivity.getInstance().setMapView();
                }
                Utility.closeProgressDialog();
                Intent intent2 = new Intent();
                intent2.putExtra("NONE", "");
                intent2.setClass(SellFilterActivity.this, SellTabActivity.class);
                startActivity(intent2);
                break;

            default:
                break;
            }
        }
    };
}
