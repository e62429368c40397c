/*
 * Shows history records in rows with a type icon, name, room and area, address, price and a
 * favorite toggle. Turning a favorite off looks up the server id in the activity's
 * myFavoriteMessageList, sends the removal on a background thread and updates the local state at
 * once. Turning it on shows a progress dialog, then on a background thread sends the request,
 * stores the returned server id, adds the record locally and posts to setFavoriteSuccessHandler.
 * That handler repaints the button saved in currentView. Clicking a row calls showHistoryDetail
 * with the row's position.
 */
package com.lornera.fangjia.control.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.activity.HistoryActivity;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.domain.DBRecordMessage;

import java.util.List;

public class History_ListAdapterOne extends BaseAdapter
{ 
    private List<DBRecordMessage> messageList;
    private LayoutInflater inflater;
    
    private HistoryActivity instance;
    /**
     * Written by an add worker just before it posts, and read by setFavoriteSuccessHandler. A
     * second add that starts before the first finishes overwrites it.
     */
    private View currentView;
    /**
     * Scratch slot for the removal lookup. It is reset to null on each removal click.
     */
    private String serversId;
    
    public History_ListAdapterOne(HistoryActivity activity, List<DBRecordMessage> list)
    {
        this.instance = activity;
    	this.messageList = list; 
    	this.inflater = LayoutInflater.from(activity); 
    }
 
    public int getCount()
    {
    	// A null list yields zero rows.
    	int size = 0;
    	
    	if(this.messageList!=null) 
    		size = this.messageList.size();
    	
        return size;
    }

    
    public Object getItem(int position)
    {
        return this.messageList.get(position);
    }

    
    public long getItemId(int position)
    {
        return position;
    }

    
    public View getView(int position, View convertView, ViewGroup parent)
    { 
    	DBRecordMessage message = this.messageList.get(position); 
		
		// A new row is inflated on every call, and convertView is ignored.
		LinearLayout mainLayout = (LinearLayout) this.inflater.inflate(R.layout.history_item1, null); 
		
		ImageView typeIconIV = (ImageView)mainLayout.findViewById(R.id.history_item1_type_icon);
		TextView nameTV = (TextView)mainLayout.findViewById(R.id.history_item1_name);
		TextView introduce1TV = (TextView)mainLayout.findViewById(R.id.history_item1_introduce1);
		TextView introduce2TV = (TextView)mainLayout.findViewById(R.id.history_item1_introduce2);
		TextView priceTV = (TextView)mainLayout.findViewById(R.id.history_item1_price);
		TextView priceUnitTV = (TextView)mainLayout.findViewById(R.id.history_item1_price_unit);
		Button favoriteBtn = (Button)mainLayout.findViewById(R.id.history_item1_favorite_btn);
		
		nameTV.setText(message.getName());
		// Joins room, a space, area and the 平 unit.
		introduce1TV.setText(message.getRoom()+" "+message.getArea()+"平");
		// A null or empty address shows "-".
		if(message.getAddress()!=null && message.getAddress().length()>0)
			introduce2TV.setText(message.getAddress());
		else 
			introduce2TV.setText("-");
    	// Only type 1 (sell) and type 2 (rent) set the icon and price. Any other type keeps the
    	// layout defaults.
    	switch(message.getTypeId())
    	{
    	case 1 : // 出售房源
    		typeIconIV.setImageResource(R.drawable.icon_sell_house); 
    		// Integer division by 10000. For example, "1250000" shows 125 with 万. A non-integer
    		// price string throws NumberFormatException.
    		priceTV.setText(Integer.parseInt(message.getPrice())/10000+"");
    		priceUnitTV.setText("万");
    		break;
    	case 2 : // 出租房源
    		typeIconIV.setImageResource(R.drawable.icon_rent_house); 
    		priceTV.setText(message.getPrice());
    		priceUnitTV.setText("元");
    		break;
    	}  
    	
    	if(message.getIfSetFavorite())
    		favoriteBtn.setBackgroundResource(R.drawable.history_favorite_btn_onclick);
    	else
    		favoriteBtn.setBackgroundResource(R.drawable.history_favorite_btn_unclick);
    	// The button's id carries the position, so the click handler re-reads the current record
    	// from messageList by v.getId().
    	favoriteBtn.setId(position);
    	favoriteBtn.setOnClickListener(new View.OnClickListener()
		{ 
			public void onClick(final View v)
			{
				int position = v.getId();
				final DBRecordMessage message = messageList.get(position);
				if(message.getIfSetFavorite())
				{ 
					// Finds the server-side id by matching both type and local id. If nothing
					// matches, serversId stays null.
					serversId = null;
					for(int i=0;i<instance.myFavoriteMessageList.size();i++)
        			{
        				DBRecordMessage msg = instance.myFavoriteMessageList.get(i);
        				if(message.getTypeId()==msg.getTypeId() && message.getId().equals(msg.getId()))
        				{
        					serversId = msg.getServersId();
        					break;
        				}
        			}  
					// A final copy lets the removal thread capture the id.
					final String removeId = serversId;
					
					// 发送删除收藏的请求 
		    		new Thread()
					{
						public void run()
						{ 
							Utility.sendRemoveFavoriteMessage(instance, removeId);
						}
					}.start();
					
					// 本地删除收藏
					instance.deleteFavoriteMessage(message);
					message.setIfSetFavorite(false);
					
					v.setBackgroundResource(R.drawable.history_favorite_btn_unclick);
				}
				else
				{ 
					// Shown before the worker starts, and closed by setFavoriteSuccessHandler.
					Utility.showProgressDialog(instance, "请稍候", "添加收藏中...");
					new Thread()
					{
						public void run()
						{ 
							// 先向服务端发送信息
			    			String serversId = Utility.sendSetFavoriteMessage(instance, message); 
			    			// The id returned by the server is kept on the record, so a later
			    			// removal can find it through myFavoriteMessageList.
			    			message.setServersId(serversId);  
			    			
			    			// 本地add收藏列表
			    			instance.addFavoriteMessage(message);
			    			message.setIfSetFavorite(true); 
			    			
			    			// The button is handed to the handler through this field, so it is
			    			// repainted by the handler rather than by the worker.
			    			currentView = v;
			    			setFavoriteSuccessHandler.sendMessage(setFavoriteSuccessHandler.obtainMessage());
						}
					}.start();
				}  
			}

		});
    	
    	mainLayout.setId(position);
		// A row click passes the row id, which is its position, to showHistoryDetail.
		mainLayout.setOnClickListener(new View.OnClickListener()
		{ 
			public void onClick(View v)
			{  
		        instance.showHistoryDetail(v.getId());
			}

		});
		
		return mainLayout;
    }
    
    

    // “添加收藏”成功时
  	public Handler setFavoriteSuccessHandler = new Handler()
  	{
  		public void handleMessage(Message msg)
  		{
  			super.handleMessage(msg);
  			Utility.closeProgressDialog();
  			currentView.setBackgroundResource(R.drawable.history_favorite_btn_onclick);
  		}
  	};
  	
  	/**
  	 * Closes the shared progress dialog and shows an add-failed toast.
  	 */
  	public Handler setFavoriteFailureHandler = new Handler()
  	{
  		public void handleMessage(Message msg)
  		{
  			super.handleMessage(msg);
  			Utility.closeProgressDialog();
  			Toast t = Toast.makeText(instance, "添加收藏失败！", Toast.LENGTH_SHORT);
  			t.show();
	    }
    };
    
}
