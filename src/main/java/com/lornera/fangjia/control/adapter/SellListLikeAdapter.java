/*
 * Backs the similar-listing screen. Each row shows a listing's name, its price in whole 万 and a
 * room/hall/area line. A row tap publishes the whole list through Utility.sellListLikeMessage_List
 * and opens a detail screen marked "listlike" with the row index. The estimate button shows a
 * progress dialog and fetches an evaluation on a new thread from the listing's encoded fields. The
 * reply goes to a failure Handler, which shows an alert, or to a success Handler, which sets
 * Utility.currentEstimateMessage and opens the map or no-map estimate screen chosen by
 * Data.supportMap.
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
import com.lornera.fangjia.activity.SellListLikeActivity;
import com.lornera.fangjia.common.Data;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.domain.SellListMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the similar-listing screen. It behaves like SellListAdapter but marks detail requests
 * as "listlike".
 */
public class SellListLikeAdapter  extends BaseAdapter {
	
	/**
	 * Serves as the inflater's context, the owner of the dialogs, and the starting point of the
	 * detail and estimate Intents.
	 */
	private SellListLikeActivity instance;
	
	/**
	 * Holds the rows; a null list yields 0 rows. Row positions index into it, both for the detail
	 * screen and for the estimate reply.
	 */
	private List<SellListMessage>  list;
	
	private LayoutInflater inflater;
	
	public SellListLikeAdapter(SellListLikeActivity context,List<SellListMessage>  list){
		this.instance = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(null!=list){
			count =  list.size();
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

	/**
	 * A new row view is inflated on every call and convertView is not used, so each row's
	 * listeners hold that row's own position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		LinearLayout mainLayout = (LinearLayout)inflater.inflate(R.layout.districthouselist_item, null);
		mainLayout.setId(position);
		SellListMessage message = list.get(position);
		TextView disnameText = (TextView)mainLayout.findViewById(R.id.districthouselist_item_name);
		TextView introduceText = (TextView)mainLayout.findViewById(R.id.districthouselist_item_introduce);
		TextView priceText = (TextView)mainLayout.findViewById(R.id.districthouselist_item_price);
		
		if(message.getName()!=null){
			disnameText.setText(message.getName());
		}
		if(message.getTotalPrice()!=null){
			// Shown in whole 万 by division by 10000, so 1250000 becomes 125; a price that is not a
			// number is left out.
			try {
				int price = (int) (Double.parseDouble(message.getTotalPrice())/10000);
				priceText.setText(price+"");
			} catch (NumberFormatException e) {
				priceText.setText("");
			}
		}
		// Null parts are skipped, e.g. room 2, hall 1, area 60 give "2室1厅 60平", and no data at all
		// gives " ".
		introduceText.setText((message.getRoom()!=null?message.getRoom()+"室":"")+(message.getHall()!=null?message.getHall()+"厅":"")+" "+(message.getArea()!=null?message.getArea()+"平":""));
		
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The detail screen reads rows from this shared field rather than from the Intent.
				// The cast requires the list handed to the constructor to be an ArrayList; any
				// other List type throws ClassCastException here.
				Utility.sellListLikeMessage_List = (ArrayList<SellListMessage>) list;
				intent.putExtra("type", "listlike");
				intent.putExtra("index", index);
				if(Data.supportMap){
					intent.setClass(instance, SellHouseDetailActivity.class);	
				}else{
					intent.setClass(instance, SellHouseDetailNoMapActivity.class);
				}
					
				instance.startActivity(intent);
				
			}
		});
		
		
		ImageButton estimatebutton = (ImageButton)mainLayout.findViewById(R.id.districthouselist_item_estimatebutton);
		// Only an explicit false hides the estimate button; null keeps it shown.
		if(Utility.supportDistrict!=null){
			if(!Utility.supportDistrict){
				estimatebutton.setVisibility(View.GONE);
			}
		}

		// Stores the position in the button's id, so the listener below recovers the row from
		// v.getId().
		estimatebutton.setId(position);
		estimatebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进度条
				Utility.showProgressDialog(instance, "请稍等","加载数据中.....");
				final int id = v.getId();
				// The network work runs on its own thread. Every path out of run, including an
				// exception, posts exactly one message to a Handler, and that Handler closes the
				// progress dialog.
				new Thread(){
					public void run(){
						try{
							SellListMessage message = list.get(id);
							
							// The token and city parts are concatenated unencoded right after "?";
							// each listing field is passed through encodeParam, so a null field
							// becomes an empty parameter.
							String url = "https://open.houseprice.example/evaluation/evaluate?"
									+Utility.URL_TOKEN
									+Utility.URL_CITY
									+"&region="+encodeParam(message.getRegion())
									+"&districtName="+encodeParam(message.getDistrictName())
									+"&area="+encodeParam(message.getArea())
									+"&room="+encodeParam(message.getRoom())
									+"&hall="+encodeParam(message.getHall())
									+"&toilet="+encodeParam(message.getToilet())
									+"&floor="+encodeParam(message.getFloor())
									+"&height="+encodeParam(message.getHeight())
									+"&direction="+encodeParam(message.getDirection());
					
							// the token is left out of the log
							System.out.println("二手房列表的估价"+(Utility.URL_TOKEN!=null?url.replace(Utility.URL_TOKEN, ""):url));
							String buf = Utility.getJSONData(instance, url);
							JSONObject jo = new JSONObject(buf);
							// An error reply wins over a price. A reply with neither key, or a failed
							// request, is a failure too.
							if(jo.has("errorMessage")){
								//请求数据不合法
								estimatefailureHandler.sendMessage(estimatefailureHandler.obtainMessage());	
							}else if(jo.has("totalPrice")){
								
	    						Bundle bundle = new Bundle();
	    						// A non-integer totalPrice makes getInt throw, and the catch then
	    						// sends a failure message.
	    						bundle.putInt("KEY_ESTIMATE_PRICE", jo.getInt("totalPrice"));
	    						bundle.putInt("KEY_SELECT_POSITION", id);
	    						Message msg = estimateSuccessHandler.obtainMessage();
	    						msg.setData(bundle);
	    						
	    						estimateSuccessHandler.sendMessage(msg);
	    					}else{
	    						estimatefailureHandler.sendMessage(estimatefailureHandler.obtainMessage());
	    					}
							
						}catch(Exception e){
							e.printStackTrace();
							estimatefailureHandler.sendMessage(estimatefailureHandler.obtainMessage());
						}
					}
				}.start();
				
			}
		});
				
		return mainLayout;
	}
	
	/**
	 * A null value is sent as empty.
	 */
	private static String encodeParam(Object value) throws UnsupportedEncodingException {
		// UTF-8 form encoding: a space turns into "+", and non-ASCII text becomes %XX sequences.
		return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
	}
	
	
	
	
	
	//估价失败的处理结果
	private Handler estimatefailureHandler = new Handler(){      
        // Created in a field initializer with the no-argument Handler constructor, so it is bound
        // to the looper of the thread constructing the adapter. The worker thread's message is
        // handled there, where the dialogs can be shown.
        @Override    
        public void handleMessage(Message msg) {
            super.handleMessage(msg);  
            
            Utility.closeProgressDialog();
            
            Utility.showAlertDialog(instance, "请求数据不合法", "返回");
          
        }    
    };
    
    //成功的处理结果
	private Handler estimateSuccessHandler = new Handler(){      
        @Override    
        public void handleMessage(Message msg) {
            super.handleMessage(msg);   
            
            Utility.closeProgressDialog();
            
            Bundle bundle = msg.getData();
            int position = bundle.getInt("KEY_SELECT_POSITION");
            
            // The listing at the position the reply carries is published through
            // Utility.currentEstimateMessage before the estimate screen starts.
            Utility.currentEstimateMessage = list.get(position);	
            
            Intent intent = new Intent();
            if(Data.supportMap){
				intent.setClass(instance, SellEstimateActivity.class);
			}else{
				intent.setClass(instance, SellEstimateNoMapActivity.class);
			}    
			// The reply's bundle, with price and position, also gets type 1 and is passed as the
			// extras; a totalPrice of 980000 for row 0 arrives as 980000, 0, 1.
			bundle.putInt("KEY_ESTIMATE_TYPE", 1);
			
			intent.putExtras(bundle);
			instance.startActivity(intent);            
        }    
    }; 
	
}
