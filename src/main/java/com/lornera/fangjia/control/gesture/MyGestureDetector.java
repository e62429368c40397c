/*
 * Handles a double tap by calling makeMapLarge and returning true, so the gesture is treated as
 * consumed.
 */
package com.lornera.fangjia.control.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	public boolean onDoubleTap(MotionEvent e) {
		makeMapLarge();
		return true;
	}

	public void makeMapLarge() {

	}
}
