// A stand-in for the phone's Google Maps v1 library (com.google.android.maps); no tiles are drawn.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn over the map. MapView draws its overlays in list order and hands touches and
 * taps to them from the last one down.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap (a touch that did not drag the map) at point. Returning true stops the tap there.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	/**
	 * Every touch event on the map; the map has already moved for it. Returning true stops the
	 * event there.
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
