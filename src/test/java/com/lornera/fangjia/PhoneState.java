package com.lornera.fangjia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lornera.fangjia.common.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;

/**
 * The phone's state, shared by the start and the tests: the stand-in API server on this machine, the proxy and
 * trust settings that point the app's host names at it, a SIM in a GSM cell, and the Google Maps library.
 */
public class PhoneState {

	public static final int CELL_BEIJING = 10001, LAC_BEIJING = 1001;
	public static final int CELL_SHANGHAI = 20001, LAC_SHANGHAI = 2001;
	public static final int CELL_SHENZHEN = 30001, LAC_SHENZHEN = 3001;

	private static ApiServer server;

	public static ApiServer server() throws Exception {
		if (server == null) {
			server = ApiServer.start(0);
			String port = String.valueOf(server.getPort());
			for (String scheme : new String[] { "http", "https" }) {
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", port);
			}
			System.setProperty("javax.net.ssl.trustStore", server.getKeyStorePath());
			System.setProperty("javax.net.ssl.trustStorePassword", server.getKeyStorePassword());
		}
		return server;
	}

	/** A SIM in the cell (no SIM when cid is 0), and the Google Maps library present or not. */
	public static void set(int cid, int lac, boolean maps) throws Exception {
		offline(false);
		Utility.initBeforeClose();
		Application app = RuntimeEnvironment.getApplication();
		final boolean sim = cid != 0;
		if (sim) {
			GsmCellLocation cell = new GsmCellLocation();
			cell.setLacAndCid(lac, cid);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		}
		sim(app, sim);
		// every screen's own TelephonyManager sees the same SIM, as on a phone
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity activity, Bundle state) {
				sim(activity, sim);
			}
			public void onActivityCreated(Activity activity, Bundle state) {
			}
			public void onActivityStarted(Activity activity) {
			}
			public void onActivityResumed(Activity activity) {
			}
			public void onActivityPaused(Activity activity) {
			}
			public void onActivityStopped(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
			public void onActivityDestroyed(Activity activity) {
			}
		});
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.READ_PHONE_STATE");
		if (maps) {
			shadowOf(app.getPackageManager()).addSystemSharedLibraryName("com.google.android.maps");
		}
	}

	/** The phone loses its network (true) or gets it back (false): the proxy then points at a port where nothing listens. */
	public static void offline(boolean off) throws Exception {
		String port = String.valueOf(server().getPort());
		if (off) {
			java.net.ServerSocket socket = new java.net.ServerSocket(0);
			port = String.valueOf(socket.getLocalPort());
			socket.close();
		}
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyPort", port);
		}
	}

	private static void sim(Context context, boolean sim) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (sim) {
			shadowOf(tm).setNetworkOperator("46000");
		}
		shadowOf(tm).setDeviceId("860000000000001");
	}

	/** Starts the app from its launcher, answers 是 to its first question (use my position), lets it load. */
	public static Activity home() throws Exception {
		Activity home = Start.launch();
		settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		if (ask != null && ask.isShowing()) {
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
		}
		return home;
	}

	/** Taps one of Home's six tiles and opens the screen that it starts. */
	public static Activity tile(Activity home, int index) throws Exception {
		GridView tiles = (GridView) home.findViewById(R.id.home_gridView);
		tiles.getChildAt(index).findViewById(R.id.home2_gridView_item_img).performClick();
		return open();
	}

	/** Starts, as the phone would, the activity that the app asked for last, and lets its loading finish. */
	public static Activity open() throws Exception {
		settle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the newest comes first; the older ones stay behind it, as screens under it do
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The phone coming back to a screen that was left for another screen. */
	public static void back(Activity screen) throws Exception {
		new Instrumentation().callActivityOnPause(screen);
		new Instrumentation().callActivityOnResume(screen);
		settle();
	}

	/** Runs the main looper until no thread is busy in the app's code any more. */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = appBusy() ? 0 : quiet + 1;
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().startsWith("com.lornera.fangjia.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a progress dialog is still showing, as one that a swallowed failure leaves open. */
	public static boolean progressShowing() {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types into a box that has the focus, as the phone's keyboard does, and lets the screen load. */
	public static void type(Activity screen, int box, String words) throws InterruptedException {
		TextView view = (TextView) screen.findViewById(box);
		view.requestFocus();
		shadowOf(screen).setCurrentFocus(view);
		view.setText(words);
		settle();
	}

	/** Taps a filter's button and picks a row of the list that it offers. */
	public static void choose(Activity filter, int button, int row) {
		filter.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getListView().performItemClick(null, row, row);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

}
