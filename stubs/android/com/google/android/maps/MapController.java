// A stand-in for the phone's Google Maps v1 library (com.google.android.maps); no tiles are drawn.
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	/**
	 * Clamps the level to 1..getMaxZoomLevel() and returns the level set.
	 */
	public int setZoom(int zoomLevel) {
		int zoom = Math.max(1, Math.min(zoomLevel, mapView.getMaxZoomLevel()));
		mapView.moveTo(mapView.getMapCenter(), zoom);
		return zoom;
	}
}
