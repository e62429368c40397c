// A stand-in for the phone's Google Maps v1 library (com.google.android.maps); no tiles are drawn.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of markers, one per item, all drawn with the default marker at their points. The
 * subclass gives the items through size and createItem, read again on each populate.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private volatile List<Item> items = new ArrayList<Item>();
	private Item focus;
	private OnFocusChangeListener onFocusChangeListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds so that the bottom centre of the drawable sits on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		for (int i = 0, n = size(); i < n; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * A tap inside a marker's bounds (edges included; the topmost marker first) focuses that
	 * item and goes to onTap(index). A tap beside every marker takes the focus away.
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		List<Item> list = items;
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		Point p = new Point();
		Rect bounds = defaultMarker.getBounds();
		for (int i = list.size() - 1; i >= 0; i--) {
			projection.toPixels(list.get(i).getPoint(), p);
			int x = tap.x - p.x;
			int y = tap.y - p.y;
			if (x >= bounds.left && x <= bounds.right && y >= bounds.top
					&& y <= bounds.bottom) {
				setFocus(list.get(i));
				return onTap(i);
			}
		}
		setFocus(null);
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	private void setFocus(Item item) {
		if (item != focus) {
			focus = item;
			if (onFocusChangeListener != null) {
				onFocusChangeListener.onFocusChanged(this, item);
			}
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		this.onFocusChangeListener = listener;
	}

	public static interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}
}
