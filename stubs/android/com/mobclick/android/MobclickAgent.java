// A stand-in for the Umeng analytics and update SDK (com.mobclick.android): it sends nothing.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Session and update calls of the screens. Nothing is recorded or sent, and no update is ever
 * offered; each call only writes a log line.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void update(Context context) {
		Log.d(TAG, "update: no update");
	}

	public static void update(Context context, long interval) {
		Log.d(TAG, "update every " + interval + " ms: no update");
	}
}
