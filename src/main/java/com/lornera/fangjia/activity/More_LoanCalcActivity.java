/*
 * Shows the loan calculator layout and records a page view for it; the view setup method it calls
 * has no body.
 */
package com.lornera.fangjia.activity;

import android.os.Bundle;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;

public class More_LoanCalcActivity extends NotitleActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_loancalc);
		Utility.trackPageView("/MoreLoanCalc");
		
		getView();
	}
	
	private void getView(){
	}
}
