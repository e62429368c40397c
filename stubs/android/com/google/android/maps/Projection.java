// A stand-in for the phone's Google Maps v1 library (com.google.android.maps); no tiles are drawn.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between points on the earth and pixels of the map view, in Web Mercator: at zoom
 * level z the world is 256 * 2^z pixels wide, and the map centre sits at pixel (width / 2,
 * height / 2) of the view.
 */
public class Projection {
	private final double centerX;
	private final double centerY;
	private final double worldSize;
	private final int halfWidth;
	private final int halfHeight;

	Projection(GeoPoint center, int zoomLevel, int width, int height) {
		worldSize = 256.0 * Math.pow(2, zoomLevel);
		centerX = worldX(center.getLongitudeE6());
		centerY = worldY(center.getLatitudeE6());
		halfWidth = width / 2;
		halfHeight = height / 2;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(in.getLongitudeE6()) - centerX + halfWidth);
		out.y = (int) Math.round(worldY(in.getLatitudeE6()) - centerY + halfHeight);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double wx = centerX + x - halfWidth;
		double wy = centerY + y - halfHeight;
		double lng = wx / worldSize * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
	}

	private double worldX(int longitudeE6) {
		return (longitudeE6 / 1e6 + 180.0) / 360.0 * worldSize;
	}

	private double worldY(int latitudeE6) {
		double lat = Math.toRadians(latitudeE6 / 1e6);
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * worldSize;
	}
}
