/*
 * Base activity that removes the window title bar; screens showing a suggestion list override
 * clickListItem.
 */
package com.lornera.fangjia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 无标题栏的Activity
 */
public class NotitleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so subclasses call super.onCreate
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 联想词列表点击，由需要的界面重写
	 */
	public void clickListItem(int position) {
	}
}
