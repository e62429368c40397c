// A stand-in for the phone's Google Maps v1 library (com.google.android.maps); no tiles are drawn.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map: a plain light background with the overlays drawn over it in list order, and child
 * views (MapView.LayoutParams) placed at their points. Dragging moves the centre; a touch that
 * does not drag is a tap. Every touch event goes first to the overlays' onTouchEvent (last
 * overlay first, after the map has moved for that event), and a tap then to their
 * onTap(GeoPoint, MapView) (last overlay first, until one returns true). The android:apiKey
 * attribute is ignored. Centre and zoom may be read and set from any thread.
 */
public class MapView extends ViewGroup {
	private static final int MAX_ZOOM_LEVEL = 21;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoomLevel = 1;
	private ZoomButtonsController zoomButtonsController;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	private final Runnable relayout = new Runnable() {
		public void run() {
			requestLayout();
			invalidate();
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEDEAE2);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(center, zoomLevel, getWidth(), getHeight());
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	/**
	 * The zoom buttons are the phone's ZoomButtonsController of getZoomButtonsController(): a
	 * press on them goes to the OnZoomListener that the screen sets on it, which zooms through
	 * the MapController. The stand-in draws no buttons itself (under Robolectric that controller
	 * is a shadow whose simulateZoomInButtonClick and simulateZoomOutButtonClick press them), so
	 * this and displayZoomControls change nothing on screen.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtonsController == null) {
			zoomButtonsController = new ZoomButtonsController(this);
		}
		return zoomButtonsController;
	}

	/**
	 * Some screens set the centre from worker threads; layout and drawing then follow on the UI
	 * thread.
	 */
	void moveTo(GeoPoint point, int zoom) {
		center = point;
		zoomLevel = zoom;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			relayout.run();
		} else {
			post(relayout);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Each child is placed at its point with its alignment (a Gravity: BOTTOM_CENTER puts the
	 * child's bottom centre on the point).
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		Point p = new Point();
		Rect out = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			projection.toPixels(lp.point, p);
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(),
					new Rect(p.x, p.y, p.x, p.y), out);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
		} else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int dx = Math.round(lastX - x);
				int dy = Math.round(lastY - y);
				moveTo(getProjection().fromPixels(getWidth() / 2 + dx, getHeight() / 2 + dy),
						zoomLevel);
				lastX = x;
				lastY = y;
			}
		}
		Object[] snapshot = overlays.toArray();
		boolean handled = false;
		for (int i = snapshot.length - 1; i >= 0 && !handled; i--) {
			handled = ((Overlay) snapshot[i]).onTouchEvent(event, this);
		}
		if (action == MotionEvent.ACTION_UP && !dragging && !handled) {
			GeoPoint point = getProjection().fromPixels((int) x, (int) y);
			for (int i = snapshot.length - 1; i >= 0; i--) {
				if (((Overlay) snapshot[i]).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Size and place of a child view: its point on the map and its alignment to that point.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
