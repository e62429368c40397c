// A stand-in for the phone's Google Maps v1 library (com.google.android.maps); no tiles are drawn.
package com.google.android.maps;

import android.app.Activity;

/**
 * The Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
