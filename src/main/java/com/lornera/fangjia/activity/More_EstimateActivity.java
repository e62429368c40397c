/*
 * Lets the user enter a residential district name, looks it up through a remote API and sends them
 * to a matching result screen, while also showing a city price-trend chart. Pressing the start
 * button adds the name to a local search history. A worker thread then fetches the matching
 * district list into the static Utility.moreDis_List, and one of three Handlers opens the list
 * screen, fetches and opens a single district's detail, or shows a not-found toast. Results reach
 * other screens only through static fields, so they must be set before the next activity starts.
 * CURRENT_THREAD_ID ties each result to the latest request, so a cancelled or superseded one is
 * dropped.
 */
package com.lornera.fangjia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lornera.fangjia.R;
import com.lornera.fangjia.common.ImageLoader;
import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.control.parseJSON.DistrictMapJSON;
import com.lornera.fangjia.control.parseJSON.MoreEstimateOneJSON;
import com.lornera.fangjia.control.sqlite.HomeSearchDBManager;
import com.lornera.fangjia.domain.MoreEstimateMessageOne;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class More_EstimateActivity extends NotitleActivity {
	private ImageLoader imageLoader;
	private ProgressDialog dialog;
	private Button estimateButton;
	private EditText estimateEdit;
	private ImageButton backButton; // 返回按钮

	private MoreEstimateOneJSON moreOne_json;
	private DistrictMapJSON more_dislistJSON;
	private HomeSearchDBManager dbManager;
	public Thread dialogThread;
	/**
	 * Holds the id of the only worker whose result is still wanted; -1 means none, and the back
	 * key in the progress dialog sets it.
	 */
	public long CURRENT_THREAD_ID = -1; // 当前线程id
	/**
	 * Also filled by More_EstimateListActivity before it starts More_EstimateSecondActivity.
	 */
	public static ArrayList<MoreEstimateMessageOne> MoreEstimateMessageOne_List;
	/**
	 * Last searched name, kept static; the not-found toast reads it too.
	 */
	public static String nameURL; // 小区名

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_estimate);

		Utility.trackPageView("/MoreEstimate");

		// History store read by EditStringhasexistent and written when the start button is
		// pressed.
		dbManager = new HomeSearchDBManager(this);
		getView();
	}

	private void getView() {
		setTitleView(); // 标题部分
		setEditText();
		setButton(); // 按钮部分
		// Must exist before getEstimatePhoto runs, because loadImage calls it.
		imageLoader = new ImageLoader();
		getEstimatePhoto(); // 城市走势图
	}

	// 标题部分
	private void setTitleView() {
		backButton = (ImageButton) findViewById(R.id.more_estimate_backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				More_EstimateActivity.this.finish();
			}
		});
	}

	private void setEditText() {
		estimateEdit = (EditText) findViewById(R.id.more_estimate_edit);

		estimateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Swaps the background so the field looks highlighted only while it has focus.
				if (estimateEdit.hasFocus()) {
					estimateEdit
							.setBackgroundResource(R.drawable.more_feedback_edit2_onclick);
				} else {
					estimateEdit
							.setBackgroundResource(R.drawable.more_feedback_edit2_unclick);
				}
			}
		});

		estimateEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				// Tapping the field opens the search screen with the current text filled in; the
				// chosen keyword comes back through onActivityResult.
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent();
					// If the search screen is already in the task, the activities above it are
					// cleared instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(More_EstimateActivity.this,
							NormalSearchActivity.class); // 转跳到搜索页面
					Bundle bundle = new Bundle();
					bundle.putString("KEY_KEYWORDS", estimateEdit.getText()
							.toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
					break;
				}
				// Returning false leaves the event unconsumed, so the EditText still handles the
				// touch itself.
				return false;
			}
		});
	}

	private void setButton() {
		estimateButton = (Button) findViewById(R.id.more_estimate_start);
		estimateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameURL = estimateEdit.getText().toString();

				if (!nameURL.equals("")) {
					showProgressDialog("请稍候", "加载数据中...");
					// Avoids duplicate history rows, but only the last 20 rows of the cursor are
					// compared, so a match further back is not detected.
					if (EditStringhasexistent(nameURL) == false) { // 如果历史纪录没有该字符串
						dbManager.insert(nameURL);
					}

					dialogThread = new Thread() {
						public void run() {
							try {
								long threadID = this.getId();
								// Claims the request; a later click overwrites this value, and the
								// back key resets it to -1.
								CURRENT_THREAD_ID = threadID;
								getDisListJSON();

								// Results are published only if no newer request or cancel
								// happened during the network fetch; otherwise the thread ends
								// without sending anything.
								if (threadID == CURRENT_THREAD_ID) {
									// Stored statically because More_EstimateListActivity builds
									// its list from Utility.moreDis_List.
									Utility.moreDis_List = more_dislistJSON
											.getList();
									if (Utility.moreDis_List != null) {
										if (Utility.moreDis_List.size() > 1) { // 小区不止一个
											disList_successHandler
													.sendMessage(disList_successHandler
															.obtainMessage());

										} else if (Utility.moreDis_List.size() == 1) { // 检索出的结果就一个小区
											// With exactly one match the detail is fetched at once
											// and the list screen is skipped.
											getDiatrictJSON(0);
											MoreEstimateMessageOne_List = moreOne_json
													.getList();
											successHandler
													.sendMessage(successHandler
															.obtainMessage());
										} else if (Utility.moreDis_List.size() == 0) { // 该小区不存在
											disList_failureHandler
													.sendMessage(disList_failureHandler
															.obtainMessage());
										}
									} else { // 检索出的结果JSON为空
										disList_failureHandler
												.sendMessage(disList_failureHandler
														.obtainMessage());

									}
								}
							} catch (Exception e) {
								// This catch also covers more_dislistJSON or moreOne_json being
								// null after an IOException in the fetch methods, so every failure
								// ends in the not-found toast.
								e.printStackTrace();
								disList_failureHandler.sendMessage(disList_failureHandler
										.obtainMessage());
							}
						}
					};

					dialogThread.start();

				} else if (nameURL.equals("")) {
					Toast toast = Toast.makeText(More_EstimateActivity.this,
							"必须输入小区名和区域", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

	// 查询指定小区的详细数据
	private void getDiatrictJSON(int position) {
		// Reset first so that a failed request leaves null rather than the previous district's
		// data.
		moreOne_json = null;
		try {
			// Example: region "A B" and name "C" become "&region=A+B&name=C", since URLEncoder
			// encodes spaces as '+'.
			String URL = "http://open.fangjia.com/district/show?"
					+ Utility.URL_TOKEN + Utility.URL_CITY + "&region="
					+ URLEncoder.encode(Utility.moreDis_List.get(position).getRegion(), "UTF-8") + "&name="
					+ URLEncoder.encode(Utility.moreDis_List.get(position).getName(), "UTF-8");
			System.out.println(URL);
			String jsonStr = Utility.getJSONData(this, URL);
			moreOne_json = new MoreEstimateOneJSON(jsonStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getDisListJSON() {
		// Reset for the same reason as in getDiatrictJSON; the name is encoded as UTF-8 percent
		// escapes so non-ASCII input survives in the query.
		more_dislistJSON = null;
		try {
			String URL = "http://open.fangjia.com/district/list?"
					+ Utility.URL_TOKEN + Utility.URL_CITY + "&name=" + URLEncoder.encode(nameURL, "UTF-8");
			String jsonStr = Utility.getJSONData(this, URL);
			more_dislistJSON = new DistrictMapJSON(jsonStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * ProgressDialog的弹出功能
	 * 
	 * @param title
	 * @param text
	 */
	public void showProgressDialog(String title, String text) {

		// The subclass only observes the back key and still passes it on, so the dialog closes as
		// usual.
		dialog = new ProgressDialog(this) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {

				// 捕获back键，设置当前的子线程标记为-1，以中断进程
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The worker's later id check then fails, so its result is discarded.
					CURRENT_THREAD_ID = -1;
				}

				return super.onKeyDown(keyCode, event);
			}

		};

		dialog.setTitle(title);
		dialog.setMessage(text);

		dialog.show();

	}

	/***
	 * ProgressDialog的关闭函数
	 */
	public void closeProgressDialog() {

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Handlers created as fields here handle messages on the main thread, which lets the worker
	 * close the dialog and start activities through them.
	 */
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			Intent i = new Intent();
			i.setClass(More_EstimateActivity.this,
					More_EstimateSecondActivity.class);
			// Tells the next screen which activity started it; More_EstimateListActivity sends its
			// own name plus the tapped position.
			i.putExtra("Activity", "More_EstimateActivity");
			startActivity(i);
		};
	};

	/**
	 * Sent when more than one district matched.
	 */
	private Handler disList_successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			Intent i = new Intent();
			i.setClass(More_EstimateActivity.this,
					More_EstimateListActivity.class);
			startActivity(i);
		};
	};

	/**
	 * Used for zero matches, a null list and any exception, and all of these are reported as a
	 * missing district.
	 */
	private Handler disList_failureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			String text = "小区" + nameURL + "不存在,请检查!";
			Toast toast = Toast.makeText(More_EstimateActivity.this, text,
					Toast.LENGTH_SHORT);
			toast.show();

		};
	};

	private void getEstimatePhoto() {
		// The reply is JSON whose "chart" field holds an image URL.
		String URL = "http://open.fangjia.com/chart/cityTrend?"
				+ Utility.URL_TOKEN + Utility.URL_CITY
				+ "&height=160&width=280";
		String chartUrl = "";
		try {
			chartUrl = new JSONObject(Utility.getJSONData(this, URL))
					.getString("chart");
			// Only the text after "&chdl=" is URL-encoded, so "...&chdl=A|B" becomes
			// "...&chdl=A%7CB" while the query before it is kept as it is.
			String marker = "&chdl=";
			chartUrl = chartUrl.substring(0,
					chartUrl.indexOf(marker) + marker.length())
					+ URLEncoder.encode(chartUrl.substring(chartUrl
							.indexOf(marker) + marker.length()));

		} catch (Exception e) {
			// If the request or getString fails, chartUrl stays empty and loadImage shows the
			// built-in image.
			e.printStackTrace();
		}

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.more_estimate_progressBar);
		final ImageView imageView = (ImageView) findViewById(R.id.more_estimate_imgeview);
		loadImage(chartUrl, progressBar, imageView);

	}

	private void loadImage(final String url, final ProgressBar progressBar,
			final ImageView imageView) {
		// A null or empty URL shows the default picture and hides the spinner.
		if (null == url || url.length() <= 0) { // 没有图片用内置图片代替
			imageView.setImageResource(R.drawable.default_head_img);
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		} else {
			Drawable cacheImage = imageLoader.loadDrawable(url,
					new ImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable) {
							imageView.setImageDrawable(imageDrawable);
							progressBar.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					});

			// A non-null return is shown at once; otherwise the image appears when the callback
			// runs.
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
				progressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the search screen finishes without setting a result, so the field
		// keeps its text.
		if (data != null) {
			String keyword = data.getExtras().getString("KEY_KEYWORDS");
			estimateEdit.setText(keyword);
		}
	}

	/**
	 * Walks the history cursor backwards from its last row and checks column 1 of up to 20 rows
	 * for an exact match; once the cursor passes the first row, the remaining iterations do
	 * nothing.
	 */
	private boolean EditStringhasexistent(String str) {
		boolean found = false;
		Cursor cursor = dbManager.select();
		// With an empty history, isBeforeFirst is true from the start, so false is returned.
		cursor.moveToLast();

		for (int i = 0; i < 20; i++) {
			if (cursor.isBeforeFirst() == false) {
				String names = cursor.getString(1);
				if (names.equals(str)) {
					found = true;
					break;
				}
				cursor.moveToPrevious();
			} else {
				continue;
			}

		}

		// Reached on every path, because the loop only breaks and never returns.
		cursor.close();

		return found;
	}

	public void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			// Marks the loader inactive when the screen is destroyed.
			imageLoader.setIfActive(false);
		}
	}
}
