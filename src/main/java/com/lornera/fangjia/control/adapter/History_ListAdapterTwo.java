/*
 * Shows call-history rows (number, info, time) and turns a tap on a row into a new call. The tap
 * copies the tapped record into a fresh one stamped with the current time, stores it through
 * PhoneDBManager, dials the number, then inserts the record at the top of the list and redraws.
 * The list passed to the constructor is shared with the caller and changed in place by the click
 * handler. Each row keeps its position as its view id, which the handler uses to find its record.
 */
package com.lornera.fangjia.control.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.activity.HistoryActivity;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.sqlite.PhoneDBManager;
import com.lornera.fangjia.domain.PhoneRecordMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class History_ListAdapterTwo extends BaseAdapter {

	private HistoryActivity instance;
	
	private LayoutInflater inflater;
	
	private List<PhoneRecordMessage> messageList;
	
	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	public History_ListAdapterTwo(HistoryActivity instance,
			List<PhoneRecordMessage> messageList) {
		this.instance = instance;
		this.messageList = messageList;
		inflater = LayoutInflater.from(instance);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (messageList != null) {
			count = messageList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over from an earlier row.
		LinearLayout mainLayout = (LinearLayout) inflater
				.inflate(R.layout.history_item2, null);
		// The click handler looks up the record through v.getId(), so the id must match the row's
		// current position in messageList.
		mainLayout.setId(position);
		final PhoneRecordMessage message = messageList.get(position);
		TextView numTV = (TextView) mainLayout.findViewById(R.id.history_tab2_item_num);
		TextView infoTV = (TextView) mainLayout.findViewById(R.id.history_tab2_item_info);
		TextView timeTV = (TextView) mainLayout.findViewById(R.id.history_tab2_item_time);
		numTV.setText(message.getNum());
		infoTV.setText(message.getInfo());
		timeTV.setText(message.getTime());
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new record is built instead of reusing the tapped one, so the old history
				// entry keeps its own time and the new entry gets the current time.
				PhoneRecordMessage message = new PhoneRecordMessage();
				message.setNum(messageList.get(v.getId()).getNum());
				message.setInfo(messageList.get(v.getId()).getInfo());
				// The pattern gives minute precision on a 24-hour clock.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				message.setTime(sDateFormat.format(new Date()));
				PhoneDBManager manager = new PhoneDBManager(instance);
				manager.insert(message);
				Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + Utility.getRealNum(message.getNum())));
				instance.startActivity(phoneIntent);
				// Inserting at index 0 moves every existing row down one place.
				// notifyDataSetInvalidated makes the list rebuild its rows, so the view ids again
				// match the shifted positions.
				messageList.add(0,message);
				notifyDataSetInvalidated();
			}
		});
		return mainLayout;
	}
}
