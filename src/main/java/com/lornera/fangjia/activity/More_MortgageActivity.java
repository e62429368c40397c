/*
 * Mortgage calculator screen with three tabbed forms: one loan at the rate in the first form, one
 * at the rate in the second form, and a combined form that takes two amounts and two rates. The
 * title buttons swap which pre-inflated form sits in contentLayout, and each swap rebinds that
 * form's listeners. A calculate click reads the form, fills shared double fields with a per-month
 * schedule total and a fixed monthly payment, formats them into the String fields, zeroes the
 * accumulators, then replaces the form with a freshly inflated result layout that reads those
 * strings. The term and discount spinners of each form write suggested rates into its rate fields.
 */
package com.lornera.fangjia.activity;

import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.Utility;

public class More_MortgageActivity extends NotitleActivity{

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_mortgage);
		
		Utility.trackPageView("/MoreMortgage");
		
		
		// Created before getView() because every getButton*View method attaches this listener to
		// its inputs; the arguments mean no sign and a decimal point allowed.
		numericOnlyListener = new DigitsKeyListener(false,true);
		
		// Order matters: setTitleView inflates layout1 to layout3, and setMessageView then looks
		// up views inside layout1 and layout2.
		getView();
		
	}
	
	private void getView(){
		setTitleView();
		setMessageView();
		setButtonView();
	}
	
	/**
	 * All three forms are inflated once here and kept in fields; switching tabs re-adds the same
	 * instances, so text typed into a form survives a switch. Only layout1 is attached at start.
	 */
	private void setTitleView(){
		//find ID
		backButton = (ImageButton) findViewById(R.id.more_mortgage_backButton);
		titleText = (TextView) findViewById(R.id.more_mortgage_titleText);
		titleButton1 = (Button) findViewById(R.id.more_mortgage_titlebutton1);
		titleButton2 = (Button) findViewById(R.id.more_mortgage_titlebutton2);
		titleButton3 = (Button) findViewById(R.id.more_mortgage_titlebutton3);
		//监听事件
		backButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				More_MortgageActivity.this.finish();
			}
			
		});
		
		//初始化其焦点状态  = Button0
		titleButton1.setBackgroundResource(R.drawable.history_button_onclick);
		titleButton2.setBackgroundResource(R.drawable.history_button_unclick);
		titleButton3.setBackgroundResource(R.drawable.history_button_unclick);
		titleButton1.setClickable(false);
		titleButton2.setClickable(true);
		titleButton3.setClickable(true);
		titleButton1.setTextColor(buttonTextColor_Onclick);
		titleButton2.setTextColor(buttonTextColor_Unclick);
		titleButton3.setTextColor(buttonTextColor_Unclick);
		
		//初始化layout中里面的集合与布局 ，以及buttone的状态和监听事件
		contentLayout = (LinearLayout) findViewById(R.id.more_mortgage_contentlayout);
		// Inflated with a null parent, so the views are detached until addView places them in
		// contentLayout.
		layout1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.more_mortgage_first, null);
		contentLayout.addView(layout1);
		getButtonOneView();
		layout2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.more_mortgage_second, null);
		layout3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.more_mortgage_third, null);
		
		//点击title中的三个button进行界面切换
		titleButton1.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				titleButton1Onfocus();
			}
			
		});
		titleButton2.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				titleButton2Onfocus();
			}
			
		});
		titleButton3.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				titleButton3Onfocus();
			}
			
		});
			
	}
	
	/**
	 * Only the drawable of the two check boxes is changed; no code here reads their checked state.
	 */
	private void setMessageView(){
		//获取并且对checkbox的样式进行更改
		checkBox11 = (CheckBox) layout1.findViewById(R.id.more_mortgage_first_checkbox1);
		checkBox11.setButtonDrawable(R.drawable.more_mortgage_checkbox_onclick);
		
		checkBox21 = (CheckBox) layout2.findViewById(R.id.more_mortgage_second_checkbox1);
		checkBox21.setButtonDrawable(R.drawable.more_mortgage_checkbox_onclick);
		
	}
	
	private void setButtonView(){
		
	}
	
	/**
	 * Highlights the first tab, makes it unclickable and the others clickable, then puts layout1
	 * back in place of whatever form or result view was showing.
	 */
	private void titleButton1Onfocus(){
		//设置焦点状态
		titleButton1.setBackgroundResource(R.drawable.history_button_onclick);
		titleButton2.setBackgroundResource(R.drawable.history_button_unclick);
		titleButton3.setBackgroundResource(R.drawable.history_button_unclick);
		titleButton1.setClickable(false);
		titleButton2.setClickable(true);
		titleButton3.setClickable(true);
		titleButton1.setTextColor(buttonTextColor_Onclick);
		titleButton2.setTextColor(buttonTextColor_Unclick);
		titleButton3.setTextColor(buttonTextColor_Unclick);
		
		//获取、显示对应的控件
		contentLayout.removeAllViews();
		contentLayout.addView(layout1);
		// Re-running the setup re-finds the views, replaces their listeners and re-selects the
		// default term and discount positions on the spinners.
		getButtonOneView();
	}
	
	/**
	 * Same tab switch as titleButton1Onfocus, with the second button highlighted and layout2
	 * shown.
	 */
	private void titleButton2Onfocus(){
		//设置焦点状态
		titleButton1.setBackgroundResource(R.drawable.history_button_unclick);
		titleButton2.setBackgroundResource(R.drawable.history_button_onclick);
		titleButton3.setBackgroundResource(R.drawable.history_button_unclick);
		titleButton1.setClickable(true);
		titleButton2.setClickable(false);
		titleButton3.setClickable(true);
		titleButton1.setTextColor(buttonTextColor_Unclick);
		titleButton2.setTextColor(buttonTextColor_Onclick);
		titleButton3.setTextColor(buttonTextColor_Unclick);
		//获取、显示对应的控件
		contentLayout.removeAllViews();
		contentLayout.addView(layout2);
		getButtonTwoView();
	}
	
	/**
	 * Same tab switch for the third button and the combined form layout3.
	 */
	private void titleButton3Onfocus(){
		//设置焦点状态
		titleButton1.setBackgroundResource(R.drawable.history_button_unclick);
		titleButton2.setBackgroundResource(R.drawable.history_button_unclick);
		titleButton3.setBackgroundResource(R.drawable.history_button_onclick);
		titleButton1.setClickable(true);
		titleButton2.setClickable(true);
		titleButton3.setClickable(false);
		titleButton1.setTextColor(buttonTextColor_Unclick);
		titleButton2.setTextColor(buttonTextColor_Unclick);
		titleButton3.setTextColor(buttonTextColor_Onclick);
		//获取、显示对应的控件
		contentLayout.removeAllViews();
		contentLayout.addView(layout3);
		getButtonThirdView();
	}
	
	
	/**
	 * Binds the first form: two numeric inputs (amount and yearly rate percent), a term spinner, a
	 * discount spinner, a calculate button and a clear button.
	 */
	private void getButtonOneView(){
		edit11 = (EditText) layout1.findViewById(R.id.more_mortgage_first_edittext1);
		edit11.setKeyListener(numericOnlyListener);
		// Swaps the input box background on focus gain and loss; the same pattern is repeated for
		// every input on all three forms.
		edit11.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View arg0, boolean arg1) {
				if(edit11.hasFocus())
					edit11.setBackgroundResource(R.drawable.more_mortgage_inputbox_onclick);
				else
					edit11.setBackgroundResource(R.drawable.more_mortgage_inputbox_unclick);
			}
			
		});
		
		edit12 = (EditText) layout1.findViewById(R.id.more_mortgage_first_edittext2);
		edit12.setKeyListener(numericOnlyListener);
		edit12.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View arg0, boolean arg1) {
				if(edit12.hasFocus())
					edit12.setBackgroundResource(R.drawable.more_mortgage_inputbox_onclick);
				else
					edit12.setBackgroundResource(R.drawable.more_mortgage_inputbox_unclick);
			}
			
		});
		
		spinner11 = (Spinner) layout1.findViewById(R.id.more_mortgage_first_spinner1);
		// Term spinner over arrSpinnerLayout11; the selected position later decides the month
		// count.
		ArrayAdapter<String> adapter11 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrSpinnerLayout11);
		adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner11.setAdapter(adapter11);
		// Position 19 is the 20-year, 240-period entry, the default term.
		spinner11.setSelection(19, true);
		spinner11.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The spinner background is chosen by focus at the time a selection is delivered.
				if(spinner11.hasFocus())
					spinner11.setBackgroundResource(R.drawable.more_mortgage_spinner_onclick);
				else
					spinner11.setBackgroundResource(R.drawable.more_mortgage_spinner_unclick);
				
				// Picking a term overwrites the rate field: positions 0 to 2 (1 to 3 years) give
				// "6.1", 3 and 4 (4 and 5 years) give "6.45", any longer term gives
				// shangyelilv_static. This ignores the discount spinner's current choice.
				switch(position){
				case 0: edit12.setText("6.1");
				  	 	break;
				case 1: edit12.setText("6.1");
	          			break;
				case 2: edit12.setText("6.1");
	          			break;
				case 3: edit12.setText("6.45");
	      				break;
				case 4: edit12.setText("6.45");
						break;
				default: edit12.setText(String.valueOf(shangyelilv_static));
						 break;
				}
				
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		spinner12 = (Spinner) layout1.findViewById(R.id.more_mortgage_first_spinner2);
		ArrayAdapter<String> adapter12 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrSpinnerLayout12);
		adapter12.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner12.setAdapter(adapter12);
		// Position 6 is the base-rate entry, which gives a multiplier of exactly 1.0.
		spinner12.setSelection(6, true);
		spinner12.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(spinner12.hasFocus())
					spinner12.setBackgroundResource(R.drawable.more_mortgage_spinner_onclick);
				else
					spinner12.setBackgroundResource(R.drawable.more_mortgage_spinner_unclick);
				
				// Multiplier steps 0.05 per position: position 0 gives 0.7, position 6 gives 1.0,
				// position 12 gives 1.3. With the base 6.8, position 0 writes convert(4.76) into
				// the rate field.
				zhekoulv = 0.7+0.05*position;
				lilv = shangyelilv_static*zhekoulv;
				edit12.setText(String.valueOf(convert(lilv)));
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		calculateButton11 = (Button) layout1.findViewById(R.id.more_mortgage_first_calculatebtn);
		calculateButton11.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// Amount and rate are both required; a field holding only "." counts as empty.
				if(!edit11.getText().toString().replace(".", "").equals("") && !edit12.getText().toString().replace(".", "").equals("")){
					// The amount field is in units of ten thousand, so 12 becomes 120000; the
					// totals are divided back by 10000 for display.
					total = Double.valueOf(edit11.getText().toString())*10000;
					
					// Positions 0 to 19 map to 1 to 20 years times 12; position 20 (the 25-year
					// entry) gives 300 and position 21 (the 30-year entry) gives 360, matching the
					// period counts in the labels.
					if((spinner11.getSelectedItemPosition()+1) <= 20)
						month = (spinner11.getSelectedItemPosition()+1)*12;	//单位：月
					else if((spinner11.getSelectedItemPosition()+1) == 21)
						month = 300;
					else if((spinner11.getSelectedItemPosition()+1) == 22)
						month = 360;
					
					zhekoulv = 0.7+spinner12.getSelectedItemPosition()*0.05;
					// The field holds a yearly percent, so it is divided by 100 to get a fraction.
					lilv = Double.valueOf(edit12.getText().toString())/100;
					
					// Walks every month to capture the first and last schedule payments and sum
					// them all. For 120000 over 12 months at 0.06: principal share 10000, month 0
					// pays 10600, month 11 pays 10050, and the sum is 123900.
					for(int i=0; i<month; i++){
						if(i==0)
							benjinfirstMonth = getBenjinMonthMoney(lilv,total,month,i);
						if(i==(month-1))
							benjinlastMonth = getBenjinMonthMoney(lilv,total,month,i);
						benjintotalRepayment += getBenjinMonthMoney(lilv,total,month,i);
					}
					
					// Fixed monthly payment for the same loan; the total is that payment times the
					// month count. For the example above this is about 10327.97 a month.
					benxiperMonth = getBenxiMonthMoney(lilv,total,month);
					benxitotalRepayment = getBenxiMonthMoney(lilv,total,month)*month;
					
					// Totals are shown in units of ten thousand rounded to two places, so 123900
					// becomes 12.39.
					result1 = String.valueOf(convert(benjintotalRepayment/10000));
					benjinFirst = String.valueOf(convert(benjinfirstMonth));
					benjinLast = String.valueOf(convert(benjinlastMonth));
					
					result2 = String.valueOf(convert(benxitotalRepayment/10000));
					benxiPer = String.valueOf(convert(benxiperMonth));
					
					// These fields are accumulated with += in the loop, so they must be zero
					// before the next click or each result would include the previous one.
					benjinfirstMonth = 0;
					benjinlastMonth = 0;
					benxiperMonth = 0;
					benjintotalRepayment = 0;
					benxitotalRepayment = 0;
					
					// Must run after the strings above are set, since the result view reads
					// result1, result2, benxiPer, benjinFirst and benjinLast.
					getFirstResult();
				}
				else{
					// Shown when the amount or the rate is empty or only a dot.
					Toast toast = Toast.makeText(More_MortgageActivity.this, "请输入贷款金额", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			
		});
		
		// Restores the form defaults; "6.8" matches shangyelilv_static and the spinners return to
		// the 20-year term and the base-rate position.
		clearButton12 = (Button) layout1.findViewById(R.id.more_mortgage_first_clearbtn);
		clearButton12.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				edit11.setText("");
				edit12.setText("6.8");
				spinner11.setSelection(19, true);
				spinner12.setSelection(6, true);
			}
			
		});
		
	}
	
	/**
	 * Binds the second form the same way as the first, but its rate suggestions come from
	 * gongjijinlilv_static.
	 */
	private void getButtonTwoView(){
		edit21 = (EditText) layout2.findViewById(R.id.more_mortgage_second_edittext1);
		edit21.setKeyListener(numericOnlyListener);
		edit21.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View arg0, boolean arg1) {
				if(edit21.hasFocus())
					edit21.setBackgroundResource(R.drawable.more_mortgage_inputbox_onclick);
				else
					edit21.setBackgroundResource(R.drawable.more_mortgage_inputbox_unclick);
			}
			
		});
		
		edit22 = (EditText) layout2.findViewById(R.id.more_mortgage_second_edittext2);
		edit22.setKeyListener(numericOnlyListener);
		edit22.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View arg0, boolean arg1) {
				if(edit22.hasFocus())
					edit22.setBackgroundResource(R.drawable.more_mortgage_inputbox_onclick);
				else
					edit22.setBackgroundResource(R.drawable.more_mortgage_inputbox_unclick);
			}
			
		});
		
		spinner21 = (Spinner) layout2.findViewById(R.id.more_mortgage_second_spinner1);
		ArrayAdapter<String> adapter21 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrSpinnerLayout11);
		adapter21.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner21.setAdapter(adapter21);
		spinner21.setSelection(19,true);
		spinner21.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(spinner21.hasFocus())
					spinner21.setBackgroundResource(R.drawable.more_mortgage_spinner_onclick);
				else
					spinner21.setBackgroundResource(R.drawable.more_mortgage_spinner_unclick);
				
				// Every term in positions 0 to 4 gives "4"; longer terms give
				// gongjijinlilv_static.
				switch(position){
				case 0: edit22.setText("4");
				  	 	break;
				case 1: edit22.setText("4");
	          			break;
				case 2: edit22.setText("4");
	          			break;
				case 3: edit22.setText("4");
	      				break;
				case 4: edit22.setText("4");
						break;
				default: edit22.setText(String.valueOf(gongjijinlilv_static));
						 break;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		spinner22 = (Spinner) layout2.findViewById(R.id.more_mortgage_second_spinner2);
		ArrayAdapter<String> adapter22 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrSpinnerLayout12);
		adapter22.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner22.setAdapter(adapter22);
		spinner22.setSelection(6, true);
		spinner22.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(spinner22.hasFocus())
					spinner22.setBackgroundResource(R.drawable.more_mortgage_spinner_onclick);
				else
					spinner22.setBackgroundResource(R.drawable.more_mortgage_spinner_unclick);
			
				// Same multiplier as the first form applied to 4.7: position 0 gives 3.29,
				// position 6 gives 4.7.
				zhekoulv = 0.7+0.05*position;
				lilv = gongjijinlilv_static*zhekoulv;
				edit22.setText(String.valueOf(convert(lilv)));
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		calculateButton21 = (Button) layout2.findViewById(R.id.more_mortgage_second_calculatebtn);
		calculateButton21.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// Same required-field check as the first form, then the same schedule and
				// fixed-payment steps on the second form's inputs.
				if(!edit21.getText().toString().replace(".", "").equals("") && !edit22.getText().toString().replace(".", "").equals("")){
					total = Double.valueOf(edit21.getText().toString())*10000;
					
					if((spinner21.getSelectedItemPosition()+1) <= 20)
						month = (spinner21.getSelectedItemPosition()+1)*12;	//单位：月
					else if((spinner21.getSelectedItemPosition()+1) == 21)
						month = 300;
					else if((spinner21.getSelectedItemPosition()+1) == 22)
						month = 360;

					zhekoulv = 0.7+spinner22.getSelectedItemPosition()*0.05;
					lilv = Double.valueOf(edit22.getText().toString())/100;
					
					for(int i=0; i<month; i++){
						if(i==0)
							benjinfirstMonth = getBenjinMonthMoney(lilv,total,month,i);
						if(i==(month-1))
							benjinlastMonth = getBenjinMonthMoney(lilv,total,month,i);
						benjintotalRepayment += getBenjinMonthMoney(lilv,total,month,i);
					}
					
					benxiperMonth = getBenxiMonthMoney(lilv,total,month);
					benxitotalRepayment = getBenxiMonthMoney(lilv,total,month)*month;
					
					result1 = String.valueOf(convert(benjintotalRepayment/10000));
					benjinFirst = String.valueOf(convert(benjinfirstMonth));
					benjinLast = String.valueOf(convert(benjinlastMonth));
					
					result2 = String.valueOf(convert(benxitotalRepayment/10000));
					benxiPer = String.valueOf(convert(benxiperMonth));
					
					benjinfirstMonth = 0;
					benjinlastMonth = 0;
					benxiperMonth = 0;
					benjintotalRepayment = 0;
					benxitotalRepayment = 0;
					
					getSecondResult();
				}
				else{
					Toast toast = Toast.makeText(More_MortgageActivity.this, "请输入贷款金额", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			
		});
		
		// Restores the second form's defaults; "4.7" matches gongjijinlilv_static.
		clearButton22 = (Button) layout2.findViewById(R.id.more_mortgage_second_clearbtn);
		clearButton22.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				edit21.setText("");
				edit22.setText("4.7");
				spinner21.setSelection(19,true);
				spinner22.setSelection(6,true);
			}
			
		});
	}
	
	/**
	 * Binds the combined form: two amounts (edit31, edit32) and two rates (edit33 at the first
	 * form's rates, edit34 at the second form's), sharing one term spinner and one discount
	 * spinner.
	 */
	private void getButtonThirdView(){
		edit31 = (EditText) layout3.findViewById(R.id.more_mortgage_third_edittext1);
		edit31.setKeyListener(numericOnlyListener);
		edit31.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View arg0, boolean arg1) {
				if(edit31.hasFocus())
					edit31.setBackgroundResource(R.drawable.more_mortgage_inputbox_onclick);
				else
					edit31.setBackgroundResource(R.drawable.more_mortgage_inputbox_unclick);
			}
			
		});
		
		edit32 = (EditText) layout3.findViewById(R.id.more_mortgage_third_edittext2);
		edit32.setKeyListener(numericOnlyListener);
		edit32.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View arg0, boolean arg1) {
				if(edit32.hasFocus())
					edit32.setBackgroundResource(R.drawable.more_mortgage_inputbox_onclick);
				else
					edit32.setBackgroundResource(R.drawable.more_mortgage_inputbox_unclick);
			}
			
		});
		
		spinner31 = (Spinner) layout3.findViewById(R.id.more_mortgage_third_spinner1);
		ArrayAdapter<String> adapter31 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrSpinnerLayout11);
		adapter31.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner31.setAdapter(adapter31);
		spinner31.setSelection(19,true);
		// The callback reads edit33 and edit34 from the fields when it runs; those fields are
		// assigned further down in this method.
		spinner31.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(spinner31.hasFocus())
					spinner31.setBackgroundResource(R.drawable.more_mortgage_spinner_onclick);
				else
					spinner31.setBackgroundResource(R.drawable.more_mortgage_spinner_unclick);
				
				// Sets both rate fields at once, using the same position rules as the first and
				// second forms.
				switch(position){
				case 0: edit33.setText("6.1");
				  		edit34.setText("4");
				  		break;
				case 1: edit33.setText("6.1");
	  		 			edit34.setText("4");
	  		 			break;
				case 2: edit33.setText("6.1");
	  		 			edit34.setText("4");
	  		 			break;
				case 3: edit33.setText("6.45");
			  			edit34.setText("4");
			  			break;
				case 4: edit33.setText("6.45");
	  		 			edit34.setText("4");
	  		 			break;
				default: 	edit33.setText(String.valueOf(shangyelilv_static));
				  			edit34.setText(String.valueOf(gongjijinlilv_static));
				  			break;
				}
				
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		spinner32 = (Spinner) layout3.findViewById(R.id.more_mortgage_third_spinner2);
		ArrayAdapter<String> adapter32 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrSpinnerLayout12);
		adapter32.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner32.setAdapter(adapter32);
		spinner32.setSelection(6, true);
		spinner32.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(spinner32.hasFocus())
					spinner32.setBackgroundResource(R.drawable.more_mortgage_spinner_onclick);
				else
					spinner32.setBackgroundResource(R.drawable.more_mortgage_spinner_unclick);
			
				// One multiplier scales both base rates: position 0 gives 4.76 and 3.29, position
				// 6 gives 6.8 and 4.7.
				zhekoulv = 0.7+0.05*position;
				edit33.setText(String.valueOf(convert(shangyelilv_static*zhekoulv)));
				
				edit34.setText(String.valueOf(convert(gongjijinlilv_static*zhekoulv)));
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		edit33 = (EditText) layout3.findViewById(R.id.more_mortgage_third_edittext3);
		edit33.setKeyListener(numericOnlyListener);
		edit33.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View arg0, boolean arg1) {
				if(edit33.hasFocus())
					edit33.setBackgroundResource(R.drawable.more_mortgage_inputbox_onclick);
				else
					edit33.setBackgroundResource(R.drawable.more_mortgage_inputbox_unclick);
			}
			
		});
		
		edit34 = (EditText) layout3.findViewById(R.id.more_mortgage_third_edittext4);
		edit34.setKeyListener(numericOnlyListener);
		edit34.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View arg0, boolean arg1) {
				if(edit34.hasFocus())
					edit34.setBackgroundResource(R.drawable.more_mortgage_inputbox_onclick);
				else
					edit34.setBackgroundResource(R.drawable.more_mortgage_inputbox_unclick);
			}
			
		});
		
		calculateButton31 = (Button) layout3.findViewById(R.id.more_mortgage_third_calculatebtn);
		calculateButton31.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// Both loan amounts and both rates are required. A part with no value must be entered as 0.
				if((!edit31.getText().toString().replace(".", "").equals(""))&&(!edit32.getText().toString().replace(".", "").equals(""))
						&&(!edit33.getText().toString().replace(".", "").equals(""))&&(!edit34.getText().toString().replace(".", "").equals(""))){
					// Both parts use the ten-thousand unit; a part entered as 0 becomes 0 and adds
					// nothing to the sums below.
					shangyeTotal = Double.valueOf(edit31.getText().toString())*10000;
					gonjijinTotal = Double.valueOf(edit32.getText().toString())*10000;
					
					if((spinner31.getSelectedItemPosition()+1) <= 20)
						month = (spinner31.getSelectedItemPosition()+1)*12;	//单位：月
					else if((spinner31.getSelectedItemPosition()+1) == 21)
						month = 300;
					else if((spinner31.getSelectedItemPosition()+1) == 22)
						month = 360;
					
					zhekoulv = 0.7+spinner32.getSelectedItemPosition()*0.05;
					shangyeLilv = Double.valueOf(edit33.getText().toString())/100;
					gonjijinLilv = Double.valueOf(edit34.getText().toString())/100;
					
					// The two parts share a term, so each month's schedule payment is the sum of
					// both; the per-part running totals are added together after the loop.
					for(int i=0; i<month; i++){
						if(i==0)
							benjinfirstMonth = getBenjinMonthMoney(shangyeLilv,shangyeTotal,month,i)+getBenjinMonthMoney(gonjijinLilv,gonjijinTotal,month,i);
						if(i==(month-1))
							benjinlastMonth = getBenjinMonthMoney(shangyeLilv,shangyeTotal,month,i)+getBenjinMonthMoney(gonjijinLilv,gonjijinTotal,month,i);
						shanagyeBenjinTotalRepayment += getBenjinMonthMoney(shangyeLilv,shangyeTotal,month,i);
						gonjijinBenjinTotalRepayment += getBenjinMonthMoney(gonjijinLilv,gonjijinTotal,month,i);
					}
					benjintotalRepayment = shanagyeBenjinTotalRepayment+gonjijinBenjinTotalRepayment;
					
					// The fixed monthly payment is the sum of each part's fixed payment; the total
					// is that sum times the month count.
					benxiperMonth = getBenxiMonthMoney(shangyeLilv,shangyeTotal,month)+getBenxiMonthMoney(gonjijinLilv,gonjijinTotal,month);
					benxitotalRepayment = benxiperMonth*month;
					
					result1 = String.valueOf(convert(benjintotalRepayment/10000));
					benjinFirst = String.valueOf(convert(benjinfirstMonth));
					benjinLast = String.valueOf(convert(benjinlastMonth));
					
					result2 = String.valueOf(convert(benxitotalRepayment/10000));
					benxiPer = String.valueOf(convert(benxiperMonth));
					
					// Includes the two per-part accumulators, which this form alone adds into with
					// +=.
					benjinfirstMonth = 0;
					benjinlastMonth = 0;
					benxiperMonth = 0;
					shanagyeBenjinTotalRepayment = 0;
					gonjijinBenjinTotalRepayment = 0;
					benjintotalRepayment = 0;
					benxitotalRepayment = 0;
					
					getThirdResult();
				}
				else{
					Toast toast = Toast.makeText(More_MortgageActivity.this, "请输入贷款金额", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			
		});
		
		// Clears both amounts and restores the two base rates and the default spinner positions.
		clearButton32 = (Button) layout3.findViewById(R.id.more_mortgage_third_clearbtn);
		clearButton32.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				edit31.setText("");
				edit32.setText("");
				edit33.setText("6.8");
				edit34.setText("4.7");
				spinner31.setSelection(19,true);
				spinner32.setSelection(6,true);
			}
			
		});
	}
	/**
	 * Replaces the first form with a newly inflated result layout; the previous result view, if
	 * any, is dropped by removeAllViews.
	 */
	private void getFirstResult(){
		//改变title中的内容
		titleText.setText("房贷计算结果");
		
		//更改其中布局的内容
		contentLayout.removeAllViews();
		result1layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.more_mortgage_first_result, null);
		contentLayout.addView(result1layout);
		number1FirstText = (TextView) result1layout.findViewById(R.id.more_mortgage_first_result_number1);
		number2FirstText = (TextView) result1layout.findViewById(R.id.more_mortgage_first_result_number2);
		number3FirstText = (TextView) result1layout.findViewById(R.id.more_mortgage_first_result_number3);
		number4FirstText = (TextView) result1layout.findViewById(R.id.more_mortgage_first_result_number4);
		number5FirstText = (TextView) result1layout.findViewById(R.id.more_mortgage_first_result_number5);
		number6FirstText = (TextView) result1layout.findViewById(R.id.more_mortgage_first_result_number6);
		
		number1FirstText.setText(edit11.getText().toString()+"万元");
		// ArrayAdapter item ids equal positions, so the id indexes the label array; stripping the
		// dashes turns "-20年(240期)-" into "20年(240期)".
		number2FirstText.setText(arrSpinnerLayout11[(int) spinner11.getSelectedItemId()].replaceAll("-", ""));
		number3FirstText.setText(edit12.getText().toString()+"%");
		// The discount label is shown as is, without the dash stripping.
		number4FirstText.setText(arrSpinnerLayout12[(int) spinner12.getSelectedItemId()]);
		number5FirstText.setText(result1+"万元");
		number6FirstText.setText(result2+"万元");
		
		benxiText = (TextView) result1layout.findViewById(R.id.more_mortgage_benxi_permonth);
		benjinFirstText = (TextView) result1layout.findViewById(R.id.more_mortgage_benjinfirstmonth);
		benjinLastText = (TextView) result1layout.findViewById(R.id.more_mortgage_benjinlastmonth);
		
		benxiText.setText(benxiPer+"元");
		benjinFirstText.setText(benjinFirst+"元");
		benjinLastText.setText(benjinLast+"元");
	}
	
	/**
	 * Result view for the second form, filled from edit21, edit22 and the second form's spinners.
	 */
	private void getSecondResult(){
		
		//改变title中的内容
		titleText.setText("房贷计算结果");
		
		//更改其中布局的内容
		contentLayout.removeAllViews();
		// A new result layout is inflated on every calculation rather than reused.
		result2layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.more_mortgage_second_result, null);
		contentLayout.addView(result2layout);
		number1SecondText = (TextView) result2layout.findViewById(R.id.more_mortgage_second_result_number1);
		number2SecondText = (TextView) result2layout.findViewById(R.id.more_mortgage_second_result_number2);
		number3SecondText = (TextView) result2layout.findViewById(R.id.more_mortgage_second_result_number3);
		number4SecondText = (TextView) result2layout.findViewById(R.id.more_mortgage_second_result_number4);
		number5SecondText = (TextView) result2layout.findViewById(R.id.more_mortgage_second_result_number5);
		number6SecondText = (TextView) result2layout.findViewById(R.id.more_mortgage_second_result_number6);
		
		number1SecondText.setText(edit21.getText().toString()+"万元");
		number2SecondText.setText(arrSpinnerLayout11[(int) spinner21.getSelectedItemId()].replaceAll("-", ""));
		number3SecondText.setText(edit22.getText().toString()+"%");
		number4SecondText.setText(arrSpinnerLayout12[(int) spinner22.getSelectedItemId()]);
		number5SecondText.setText(result1+"万元");
		number6SecondText.setText(result2+"万元");
		
		benxiText = (TextView) result2layout.findViewById(R.id.more_mortgage_benxi_permonth);
		benjinFirstText = (TextView) result2layout.findViewById(R.id.more_mortgage_benjinfirstmonth);
		benjinLastText = (TextView) result2layout.findViewById(R.id.more_mortgage_benjinlastmonth);
		
		benxiText.setText(benxiPer+"元");
		benjinFirstText.setText(benjinFirst+"元");
		benjinLastText.setText(benjinLast+"元");
		
	}
	
	/**
	 * Result view for the combined form; the amount and rate lines list both parts.
	 */
	private void getThirdResult(){
		//改变title中的内容
		titleText.setText("房贷计算结果");
		
		//更改其中布局的内容
		contentLayout.removeAllViews();
		result3layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.more_mortgage_third_result, null);
		contentLayout.addView(result3layout);
		number1ThirdText = (TextView) result3layout.findViewById(R.id.more_mortgage_third_result_number1);
		number2ThirdText = (TextView) result3layout.findViewById(R.id.more_mortgage_third_result_number2);
		number3ThirdText = (TextView) result3layout.findViewById(R.id.more_mortgage_third_result_number3);
		number4ThirdText = (TextView) result3layout.findViewById(R.id.more_mortgage_third_result_number4);
		number5ThirdText = (TextView) result3layout.findViewById(R.id.more_mortgage_third_result_number5);
		number6ThirdText = (TextView) result3layout.findViewById(R.id.more_mortgage_third_result_number6);
		
		// Two lines in one view, the first form's part then the second form's part.
		number1ThirdText.setText("商业："+edit31.getText().toString()+"万元"+"\n公积金："+edit32.getText().toString()+"万元");
		number2ThirdText.setText(arrSpinnerLayout11[(int) spinner31.getSelectedItemId()].replaceAll("-", ""));
		number3ThirdText.setText("商业："+edit33.getText().toString()+"%"+"\n公积金："+edit34.getText().toString()+"%");
		number4ThirdText.setText(arrSpinnerLayout12[(int) spinner32.getSelectedItemId()]);
		number5ThirdText.setText(result1+"万元");
		number6ThirdText.setText(result2+"万元");
		
		benxiText = (TextView) result3layout.findViewById(R.id.more_mortgage_benxi_permonth);
		benjinFirstText = (TextView) result3layout.findViewById(R.id.more_mortgage_benjinfirstmonth);
		benjinLastText = (TextView) result3layout.findViewById(R.id.more_mortgage_benjinlastmonth);
		
		benxiText.setText(benxiPer+"元");
		benjinFirstText.setText(benjinFirst+"元");
		benjinLastText.setText(benjinLast+"元");
		
	}
	
	/**
	 * Payment for zero-based month cur_month under a schedule that repays an equal share of
	 * principal each month: share total/month plus a month's interest on the balance left after
	 * cur_month shares. For 120000, 12 months, 0.06: month 0 gives 10000+120000*0.005=10600.
	 */
	private double getBenjinMonthMoney(double lilv,double total,double month,double cur_month){
		double lilv_month = lilv/12;
		double benjin_money = total/month;
		// The remaining balance shrinks by one share per month, so each payment is smaller than
		// the one before.
		return (benjin_money+(total-benjin_money*cur_month)*lilv_month);
	}
	
	/**
	 * Fixed payment that clears the loan in month payments: P*r*(1+r)^n/((1+r)^n-1) with r the
	 * monthly rate. For 120000, r=0.005, n=12 this is about 10327.97. A rate of 0 makes the
	 * expression 0/0.
	 */
	private double getBenxiMonthMoney(double lilv,double total,double month){
		double lilv_month = lilv/12;
		return (total*lilv_month*Math.pow(1+lilv_month,month)/(Math.pow(1+lilv_month,month)-1));
	}
	
	/**
	 * Rounds half up to two decimals via a long: 10327.9687 becomes round(1032796.87)=1032797,
	 * then 10327.97.
	 */
	private double convert(double value) {
        long l1 = Math.round(value * 100); // 四舍五入
        double ret = (double) l1 / 100;
        return ret;
    }
	
	/**
	 * View references are re-fetched each time a tab's setup method runs, so they always point
	 * into layout1 to layout3.
	 */
	private EditText edit11, edit12, edit21, edit22, edit31, edit32, edit33, edit34;
	private CheckBox checkBox11, checkBox21;
	private Spinner spinner11, spinner12, spinner21, spinner22, spinner31, spinner32;
	private LinearLayout layout1,layout2, layout3;
	private ImageButton backButton;
	private TextView titleText;
	private Button titleButton1, titleButton2, titleButton3, calculateButton11, clearButton12, calculateButton21, clearButton22, calculateButton31,
			clearButton32;
	/**
	 * Set by the result methods; each calculate click inflates a new one.
	 */
	private LinearLayout result1layout ,result2layout, result3layout;
	/**
	 * Shared by all three result methods and reassigned to the newest result layout each time.
	 */
	private TextView benxiText, benjinFirstText, benjinLastText;
	private TextView number1FirstText, number2FirstText, number3FirstText, number4FirstText, number5FirstText, number6FirstText,
			number1SecondText, number2SecondText, number3SecondText, number4SecondText, number5SecondText, number6SecondText,
			number1ThirdText, number2ThirdText, number3ThirdText, number4ThirdText, number5ThirdText, number6ThirdText;
	private LinearLayout contentLayout;
	private DigitsKeyListener numericOnlyListener;
	
	/**
	 * Term labels: positions 0 to 19 are 1 to 20 years, 20 and 21 are 25 and 30 years. The month
	 * mapping in each calculate handler depends on this order and count of 22.
	 */
	public static final String[] arrSpinnerLayout11 = {
	        "-1年(12期)-","-2年(24期)-","-3年(36期)-",
	        "-4年(48期)-","-5年(60期)-","-6年(72期)-",
	        "-7年(84期)-","-8年(96期)-","-9年(108期)-",
	        "-10年(120期)-","-11年(132期)-","-12年(144期)-",
	        "-13年(156期)-","-14年(168期)-","-15年(180期)-",
	        "-16年(192期)-","-17年(204期)-","-18年(216期)-",
	        "-19年(228期)-","-20年(240期)-","-25年(300期)-",
	        "-30年(360期)-",
	      };
	
	/**
	 * Thirteen discount labels; position p maps to multiplier 0.7+0.05p, with the base rate at
	 * position 6 in the middle.
	 */
	public static final String[] arrSpinnerLayout12 = {
			"首套房30%优惠","首套房25%优惠","首套房20%优惠","首套房15%优惠","首套房10%优惠","首套房5%优惠","基准利率",
			"二套房上浮5%","二套房上浮10%","二套房上浮15%","二套房上浮20%","二套房上浮25%","二套房上浮30%",
			};
	
	/**
	 * Opaque ARGB text colors for the selected and unselected title buttons.
	 */
	private final int buttonTextColor_Onclick = 0xFFFF6600;
	private final int buttonTextColor_Unclick = 0xFF000000;
	
	/**
	 * Base yearly rates in percent: used for terms past position 4 and as the value the discount
	 * multiplier scales.
	 */
	private double gongjijinlilv_static = 4.7;
	private double shangyelilv_static = 6.8;
	/**
	 * Shared calculation state; lilv and zhekoulv are written both by the discount spinner
	 * callbacks and by the calculate handlers, and the handlers take the rate from the field text,
	 * not from lilv's earlier value.
	 */
	private double total,month,lilv,zhekoulv;
	private double shangyeTotal, gonjijinTotal, shangyeLilv, gonjijinLilv;
	
	/**
	 * Running sums for one calculation; every calculate handler zeroes the ones it used after
	 * formatting them.
	 */
	private double benjinfirstMonth,benjinlastMonth,benxiperMonth,benjintotalRepayment,benxitotalRepayment,
					shanagyeBenjinTotalRepayment,gonjijinBenjinTotalRepayment;
	/**
	 * Formatted results handed from a calculate handler to the matching result method; they hold
	 * the last calculation until the next one.
	 */
	private String result1,result2,benxiPer, benjinFirst, benjinLast;
}
