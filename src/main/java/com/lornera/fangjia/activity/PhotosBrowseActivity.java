/*
 * Shows the photo URLs passed in the launching Intent as one large image in an ImageSwitcher, with
 * a strip of thumbnails in a Gallery below it. The Gallery selection drives the screen. Swipes on
 * the large image and the four arrow buttons only move index and call gallery.setSelection.
 * onItemSelected then loads the large image and updates the counter text. Thumbnails and the main
 * view use separate ImageLoader instances, and both are switched off with setIfActive(false) in
 * onDestroy.
 */
package com.lornera.fangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.ImageLoader;
import com.lornera.fangjia.common.Utility;
import com.mobclick.android.MobclickAgent;

public class PhotosBrowseActivity extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory, View.OnClickListener {

	private TextView totalText;
	private TextView titleTV;
	private ImageLoader bottomImageLoader;
	private ImageLoader mainImageLoader;
	private Gallery gallery;

	
	private ImageButton backButton;
	private ImageButton homeButton;
	
	private Integer[] mImageIds = { R.drawable.home_item_1_unclick, R.drawable.home_item_2_unclick, R.drawable.home_item_3_unclick, R.drawable.home_item_4_unclick,
			R.drawable.home_item_5_unclick,R.drawable.home_item_6_unclick}; 
	private String[] arrPhotos;
	/**
	 * Starts at mImageIds.length (6), but onCreate replaces it with the number of photos in the
	 * Intent. That value bounds the adapter count, the swipe and button navigation, and the
	 * counter text.
	 */
	private int len=mImageIds.length;

	private ImageButton switcherFrontButton;
	private ImageButton switcherNextButton;
	private ImageButton galleryFrontButton;
	private ImageButton galleryNextButton;
	private ImageSwitcher imageSwitcher;
	
	/**
	 * Position of the photo shown. onItemSelected overwrites it with the Gallery's position, so it
	 * follows the selection however that selection changed.
	 */
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    //使title不显示屏幕上方
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photosbrows);
		Utility.trackPageView("/PhotosBrowse");

		backButton=(ImageButton) findViewById(R.id.photosbrows_title_backButton);
		homeButton=(ImageButton) findViewById(R.id.photosbrows_title_homeButton);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotosBrowseActivity.this.finish();
			}
		});
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(PhotosBrowseActivity.this, HomeActivity.class);
				startActivity(it);
			}
		});	
		
		//初始化图片获取类
		this.bottomImageLoader = new ImageLoader();
		this.mainImageLoader = new ImageLoader();
		
		//从Intent中获取对象
		Intent it = getIntent();
		this.arrPhotos = it.getStringArrayExtra("photos");
		// The "photos" extra must be present, because getStringArrayExtra returns null when it is
		// missing and reading its length would then throw.
		this.len = arrPhotos.length;
		
		//初始化所有变量
		this.totalText = (TextView) this.findViewById(R.id.photosbrows_bottom_txt);
		
		titleTV = (TextView) findViewById(R.id.photosbrows_label_name);
		titleTV.setText(getIntent().getExtras().getString("KEY_TITLE_NAME"));
		
		//创建ImageSwitcher并设置监听事件
		this.imageSwitcher = (ImageSwitcher) findViewById(R.id.photosbrows_switcher);
		
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		
		imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					first.set(event.getX(), event.getY());
					start.set(event.getX(), event.getY());
					break;
				// 手指离开屏幕
				case MotionEvent.ACTION_UP:
					// Distance is measured from the ACTION_DOWN point stored in first, so the
					// gesture is judged by its two end points only, and any travel of 20 pixels or
					// less counts as a tap and changes nothing.
					float distanceX = event.getX() - first.x;
					float distanceY = event.getY() - first.y;
					// 移动的距离
					float moveDis = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
					System.out.println("move==" + moveDis);
					// 当移动距离大于20的时候

					if (moveDis > 20) {
						// A positive horizontal distance means the finger moved right, which steps
						// back one photo; otherwise it steps forward. Example: down at (100,50)
						// and up at (160,60) gives distanceX 60, distanceY 10 and a distance of
						// about 60.8, so index 3 becomes 2. At index 0, or at len - 1 going
						// forward, nothing happens.
						if (distanceX > 0) {
							if (index > 0 && index <= len - 1) {
								index--;
								// 显示上一张
								gallery.setSelection(index);
							}
						} else {
							if (index >= 0 && index < len - 1) {
								index++;
								// 显示下一张
								gallery.setSelection(index);
							}
						}

					}
					break;
				default:
					break;

				}
				// Returning true consumes every event, including ACTION_DOWN, so the ACTION_UP of
				// the same gesture is delivered to this listener.
				return true;
			}
		});
		//创建 Gallery及其监听事件
		this.gallery = (Gallery) this.findViewById(R.id.photosbrows_gallery);
		ImageAdapter adapter = new ImageAdapter();
		this.gallery.setAdapter(adapter);
		this.gallery.setOnItemSelectedListener(this);
		
		//创建按钮并设置监听事件
		this.switcherFrontButton = (ImageButton) this.findViewById(R.id.photosbrows_switcher_frontbtn);
		this.switcherNextButton = (ImageButton) this.findViewById(R.id.photosbrows_switcher_nextbtn);
		this.galleryFrontButton = (ImageButton)this.findViewById(R.id.photosbrows_gallery_frontbtn);
		this.galleryNextButton = (ImageButton)this.findViewById(R.id.photosbrows_gallery__nextbtn);
		this.switcherFrontButton.setOnClickListener(this);
		this.switcherNextButton.setOnClickListener(this);
		this.galleryFrontButton.setOnClickListener(this);
		this.galleryNextButton.setOnClickListener(this);
	}

	
	public class ImageAdapter extends BaseAdapter {
		public int getCount() {
			return len;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled item views are reused when the Gallery offers one. Each call starts a thumbnail
		 * load for arrPhotos[position] into the item's ImageView, with that item's ProgressBar
		 * passed along.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(PhotosBrowseActivity.this);
				convertView = mInflater.inflate(R.layout.photosbrows_bottom_item, null);
			}
			ImageView iv=(ImageView) convertView.findViewById(R.id.photosbrows_bottom_item_photo);
			ProgressBar pb=(ProgressBar) convertView.findViewById(R.id.photosbrows_bottom_item_pb);
			//加载出底端图片
			bottomImageLoader.loadImage(arrPhotos[position], pb,iv);
			
			float density=Utility.getDensity(PhotosBrowseActivity.this);
			
			// Cells are 75 by 57 density-independent pixels converted by screen density. For
			// example, density 1.5 gives 112 by 85 pixels with 3 pixels of padding, after int
			// truncation.
			int gw=(int) (75*density);
			int gh=(int)(57*density);
			
			convertView.setLayoutParams(new Gallery.LayoutParams(gw, gh));
			int padding=(int) (2*density);
			iv.setPadding(padding, padding, padding, padding);
			
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			return convertView;
		}
	}
	
	//为ImageSwitcher创建显示用的视图
	@Override
	public View makeView() {
		// ImageSwitcher calls this factory for the two child views it alternates between during
		// the fade.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.image_switcher, null);
		return view;
	}
	
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		index=position;
		
		// A fresh ProgressBar is created for each selection and is not added to any layout; it
		// only fills the loader's progress argument.
		ProgressBar pb=new ProgressBar(this);
		mainImageLoader.loadImage(this.arrPhotos[position],pb, imageSwitcher);
		
		// For position 2 of 5 photos the text begins "3/5", followed by the total count again.
		this.totalText.setText((position + 1)+"/"+len+"   "+"共"+len+"张图片");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	

	/**
	 * The previous and next buttons of both the switcher and the gallery share this handler. At
	 * the first or last photo a click does nothing; otherwise the change reaches the screen
	 * through onItemSelected.
	 */
	public void onClick(View v) {
		if(v.equals(this.galleryFrontButton) || v.equals(this.switcherFrontButton)){
			if(index>0 && index<=len-1){
				index--;
				this.gallery.setSelection(index);
			}
		}
		else if(v.equals(this.switcherNextButton) || v.equals(this.galleryNextButton)){
			if(index>=0 && index<len-1){
				index++;
				this.gallery.setSelection(index);
			}
		}

	}

	/**
	 * first holds the ACTION_DOWN point that the swipe distance is measured from.
	 */
	PointF first=new PointF();
	PointF mid=new PointF();
	PointF start= new PointF();

	@Override
	public void onResume() {
		super.onResume();
		// The activity is reported to the analytics agent on every resume and every pause.
		MobclickAgent.onResume(this);
		}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each loader is told setIfActive(false) only if it was created.
		if (bottomImageLoader != null) {
			bottomImageLoader.setIfActive(false);
		}
		if (mainImageLoader != null) {
			mainImageLoader.setIfActive(false);
		}
	}

}
