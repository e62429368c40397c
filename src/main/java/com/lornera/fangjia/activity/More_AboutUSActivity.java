/*
 * Shows a fixed about screen from the more_aboutus layout, records a page view, and closes when
 * its back button is tapped.
 */
package com.lornera.fangjia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;

public class More_AboutUSActivity extends NotitleActivity {
	private ImageButton backButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_aboutus);
		Utility.trackPageView("/MoreAboutUS");
		getView();
	}

	/**
	 * Runs after setContentView, since findViewById only finds views in the inflated layout.
	 */
	private void getView() {
		backButton = (ImageButton) findViewById(R.id.more_aboutus_backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

	}

}
