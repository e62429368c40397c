/*
 * Shows saved favorites in an edit mode. Tapping a row toggles its checkbox and shows or hides
 * that row's own delete button. Per-row state lives in four parallel arrays sized to the list in
 * the constructor and rebuilt by refreshMessage after each deletion. A single delete asks for
 * confirmation, deletes the local record on the calling thread and sends the server removal on a
 * background thread. The bulk path, reached through checkAll and showDeleteMessagesDialog, does
 * both removals for every checked row on a worker thread and reports back through two Handlers
 * bound to the thread that built the adapter. Either path ends by reloading the list from the
 * activity and redrawing.
 */
package com.lornera.fangjia.control.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.lornera.fangjia.activity.MyFavoriteActivity;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.sqlite.MyFavoriteDBManager;
import com.lornera.fangjia.domain.DBRecordMessage;

import java.util.List;

public class MyFavorateListAdapterEdit extends BaseAdapter {

	/**
	 * Holds the row being built so setAdapterText can find its child views. It is meaningful only
	 * during a getView call.
	 */
	private LinearLayout mainLayout;
	private LayoutInflater inflater;
	private List<DBRecordMessage> list;
	private MyFavoriteActivity instance;
	/**
	 * Holds the item being bound; like mainLayout, setAdapterText reads it during getView.
	 */
	private DBRecordMessage message;
	/**
	 * All four arrays are indexed by row position and must be as long as list. The constructor
	 * calls list.size(), so it needs a non-null list even though getCount tolerates null.
	 */
	private ImageView[] checkImg;
	private Button[] delButton;
	private boolean[] isChecked;
	private long[] deleteID;
	/**
	 * Position of the row whose delete button was tapped last. deleteMessage reads it once the
	 * user confirms.
	 */
	private int deleteIndex;
	
	public MyFavorateListAdapterEdit(MyFavoriteActivity instance,
			List<DBRecordMessage> list) {
		this.instance = instance;
		this.list = list;
		inflater = LayoutInflater.from(instance);
		checkImg = new ImageView[list.size()];
		delButton = new Button[list.size()];
		isChecked = new boolean[list.size()];
		deleteID = new long[list.size()];
	}

	/**
	 * Both dialog buttons share this listener, and only the positive button triggers the deletion.
	 */
	private DialogInterface.OnClickListener delDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				deleteMessage();
			}
		}
	};
	
	private DialogInterface.OnClickListener delMessagesDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Utility.showProgressDialog(instance, "请稍候", "删除收藏中...");
				// The database deletes and server messages run off the UI thread. The result is
				// posted to a Handler so the dialog and list updates run on the Handler's thread.
				new Thread() {
					public void run() {
						boolean flag = deleteMessages();
						if (flag) {
							removeFavoritesSuccessHandler.sendMessage(removeFavoritesSuccessHandler.obtainMessage());
						} else {
							removeFavoritesFailureHandler.sendMessage(removeFavoritesFailureHandler.obtainMessage());
						}
					}
				}.start();
			}
		}
	}; 
	
	/**
	 * Handler() with no arguments binds to the Looper of the thread that constructs the adapter.
	 * That thread must have a Looper, and these callbacks then run there.
	 */
	public Handler removeFavoritesSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			refreshMessage();
			notifyDataSetChanged();
		}
	};

	/**
	 * After showing the failure toast, this still reloads and redraws, so the list reflects
	 * whatever was deleted before the failure.
	 */
	public Handler removeFavoritesFailureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utility.closeProgressDialog();
			Toast t = Toast.makeText(instance, "删除收藏失败！",Toast.LENGTH_SHORT);
			t.show();
			refreshMessage();
			notifyDataSetChanged();
		}
	};
	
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
		mainLayout = (LinearLayout) inflater.inflate(R.layout.myfavorate_item_edit, null);
		mainLayout.setId(position);
		message = list.get(position);
		setAdapterText();
		
		final int index = position;
		// The database id is captured at bind time. deleteMessage uses the id of the row as it was
		// last drawn, not a fresh lookup.
		deleteID[index] = message.getdbID();
		checkImg[index] = (ImageView) mainLayout.findViewById(R.id.myfavorite_edit_checkImg);
		// Every freshly inflated row starts unchecked and is switched to the checked look only
		// when isChecked says so. This keeps rows correct after notifyDataSetChanged.
		checkImg[index].setBackgroundResource(R.drawable.myfavorate_adapter2_item_checkbox_unclick);
		delButton[index] = (Button) mainLayout.findViewById(R.id.myfavorite_edit_delbutton);
		
		if (isChecked[index]) {
			checkImg[index].setBackgroundResource(R.drawable.myfavorate_adapter2_item_checkbox_onclick);
			delButton[index].setVisibility(View.VISIBLE);
		}
		
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling updates the flag and the stored views directly without
				// notifyDataSetChanged. checkImg and delButton must therefore still refer to this
				// row's views.
				isChecked[index] = !isChecked[index];
				if (isChecked[index]) {
					checkImg[index].setBackgroundResource(R.drawable.myfavorate_adapter2_item_checkbox_onclick);
					delButton[index].setVisibility(View.VISIBLE);
				} else {
					checkImg[index].setBackgroundResource(R.drawable.myfavorate_adapter2_item_checkbox_unclick);
					delButton[index].setVisibility(View.GONE);
				}
			}
		});
		delButton[index].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show() returns at once, so deleteIndex is already set before the user can press
				// the positive button.
				showDeleteDialog();
				deleteIndex = index;
			}
		});
		return mainLayout;
	}
	
	private void setAdapterText() {
		ImageView typeIconIV = (ImageView) mainLayout.findViewById(R.id.myfavorite_edit_type_icon);
		TextView priceText = (TextView) mainLayout.findViewById(R.id.myfavorite_edit_price);
		TextView priceUnitText = (TextView) mainLayout.findViewById(R.id.myfavorite_edit_price_unit);
		TextView roomText = (TextView) mainLayout.findViewById(R.id.myfavorite_edit_room);
		TextView areaText = (TextView) mainLayout.findViewById(R.id.myfavorite_edit_area);
		TextView nameText = (TextView) mainLayout.findViewById(R.id.myfavorite_edit_name);
		TextView addressText = (TextView) mainLayout.findViewById(R.id.myfavorite_edit_address);
		
		// Type 0 shows the price as given, per square metre. Type 2 shows it as given in 元. Any
		// other type id leaves the icon, price and unit at their layout defaults.
		switch (message.getTypeId()) {
		case 0: // 小区
			typeIconIV.setImageResource(R.drawable.icon_district);
			priceText.setText(message.getPrice());
			priceUnitText.setText("元/平米");
			roomText.setVisibility(View.GONE);
			areaText.setVisibility(View.GONE);
			break;
		case 1: // 二手房
			typeIconIV.setImageResource(R.drawable.icon_sell_house);
			// Integer division truncates: a price string of "1259000" shows as 125 with unit 万. A
			// price that is not an integer string makes parseInt throw.
			priceText.setText(String.valueOf(Integer
					.parseInt(message.getPrice()) / 10000));
			priceUnitText.setText("万");
			roomText.setVisibility(View.VISIBLE);
			areaText.setVisibility(View.VISIBLE);
			roomText.setText(message.getRoom());
			areaText.setText(new StringBuilder().append(message.getArea()).append("平").toString());
			break;
		case 2: // 租房
			typeIconIV.setImageResource(R.drawable.icon_rent_house);
			priceText.setText(message.getPrice());
			priceUnitText.setText("元");
			roomText.setVisibility(View.VISIBLE);
			areaText.setVisibility(View.VISIBLE);
			roomText.setText(message.getRoom());
			areaText.setText(new StringBuilder().append(message.getArea()).append("平").toString());
			break;
		default:
			break;
		}
		nameText.setText(message.getName());
		// A null or empty address is shown as "-".
		if (message.getAddress() != null &&	message.getAddress().length() > 0) {
			addressText.setText(message.getAddress());
		} else {
			addressText.setText("-");
		}
	}
	
	private void showDeleteDialog() {
		AlertDialog.Builder delDialog = new AlertDialog.Builder(instance);
		delDialog.setMessage("确认删除此条收藏?");
		delDialog.setPositiveButton("删除", delDialogListener);
		delDialog.setNegativeButton("取消", delDialogListener);
		delDialog.show();
	}
	
	/**
	 * The dialog appears only if at least one row is checked; otherwise the call does nothing.
	 */
	public void showDeleteMessagesDialog() {
		boolean flag = false;
		for (int i = 0; i < isChecked.length; i++) {
			if (isChecked[i]) {
				flag = true;
				break;
			}
		}
		if (flag) {
			AlertDialog.Builder delDialog = new AlertDialog.Builder(instance);
			delDialog.setMessage("确认删除选中的收藏?");
			delDialog.setPositiveButton("删除", delMessagesDialogListener);
			delDialog.setNegativeButton("取消", delMessagesDialogListener);
			delDialog.show();
		}
	}
	
	private void deleteMessage() {
		// The server id is read before the thread starts, so the thread does not depend on list
		// after refreshMessage replaces it.
		final String serversId = list.get(deleteIndex).getServersId();
		Thread removeFavoritesThread = new Thread() {
			public void run() {
				Utility.sendRemoveFavoriteMessage(instance, serversId);
			};
		};
		removeFavoritesThread.start();
		MyFavoriteDBManager manager = new MyFavoriteDBManager(instance);
		// The local record is deleted synchronously on the calling thread.
		manager.delete(deleteID[deleteIndex]);
		refreshMessage();
		notifyDataSetChanged();
	}
	
	/**
	 * Only the flags are set here; notifyDataSetChanged makes getView redraw each row with the
	 * checked image and a visible delete button.
	 */
	public void checkAll() {
		for (int i = 0; i < isChecked.length; i++) {
			isChecked[i] = true;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Runs on the worker thread. For each checked position in order, it sends the server removal
	 * and deletes the local record, then returns true after the loop.
	 */
	private boolean deleteMessages() {
		MyFavoriteDBManager manager = new MyFavoriteDBManager(instance);
		for (int i = 0; i < isChecked.length; i++) {
			if (isChecked[i]) {
				Utility.sendRemoveFavoriteMessage(instance, list.get(i).getServersId());
				manager.delete(list.get(i).getdbID());
			}
		}
		return true;
	}
	
	/**
	 * Reloads from the activity and resets every per-row array, which clears all selections. If
	 * the reload returns null (no favorites left), only the selections are cleared.
	 */
	private void refreshMessage() {
		list = instance.getMessage();
		if (list != null) {
			checkImg = new ImageView[list.size()];
			delButton = new Button[list.size()];
			isChecked = new boolean[list.size()];
			deleteID = new long[list.size()];
		} else {
			// With no list, the view arrays keep their old contents, but getCount returns 0, and
			// loops over the empty isChecked do nothing.
			isChecked = new boolean[0];
		}
	}
}
