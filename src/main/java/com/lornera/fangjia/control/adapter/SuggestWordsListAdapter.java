/*
 * Shows suggested words as rows and highlights a row when a touch goes down on it, remembering
 * that row so it can later be reset to white. Item clicks are handed to the owning activity by
 * position through dealWithItemClickEvent.
 */
package com.lornera.fangjia.control.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.fangjia.R;
import com.lornera.fangjia.activity.NotitleActivity;

import java.util.List;

public class SuggestWordsListAdapter extends BaseAdapter {
	
	private NotitleActivity instance;
	
	private List<String>  words;
	
	private LayoutInflater inflater;
	
	public SuggestWordsListAdapter(NotitleActivity context,List<String>  words){
		this.instance = context;
		this.words = words;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Swaps only the reference; the rows change once the list asks the adapter for its data again.
	 */
	public void setWords(List<String> words) {
		this.words = words;
	}

	@Override
	public int getCount() {
		int count = 0;
		if(null!=words){
			count =  words.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout mainLayout = (LinearLayout)inflater.inflate(R.layout.suggest_words_item, null);
		mainLayout.setId(position);
		TextView tv = (TextView)mainLayout.findViewById(R.id.suggest_words_item_text);
		tv.setText(words.get(position));
		
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					setSelItemUI(v);
					break;
				}	
				// Returning false leaves the touch unconsumed, so the list's own click handling
				// still runs after the highlight.
				return false;
			}
		});

		return mainLayout;
	}
	
	/**
	 * The row last highlighted by setSelItemUI, or null after initCurrentSelItemUI resets it.
	 */
	private View currentSelView;
	
	public void setNormalItemUI(View view){
		view.setBackgroundColor(Color.WHITE);
	}
	
	public void setSelItemUI(View view){
		view.setBackgroundResource(R.color.shine_yellow);
		currentSelView = view;
	}
	
	public void initCurrentSelItemUI(){
		if(null!=currentSelView){
			currentSelView.setBackgroundColor(Color.WHITE);
			currentSelView = null;
		}
	}
	
	/**
	 * Only the position is forwarded, to the activity's clickListItem.
	 */
	public void dealWithItemClickEvent(View view,int position){
		instance.clickListItem(position);
	}

}
