/*
 * Keeps a list of map markers for an ItemizedOverlay, each drawn with the default marker anchored
 * at its bottom center. addOverlay appends an item and calls populate, and the overlay then reads
 * the items back by position through size and createItem.
 */
package com.lornera.fangjia.control.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class DisDetailOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlayItems =new ArrayList<OverlayItem>();
	private Context context;
	private Drawable drawable;
	private MapView mapView;
	private GeoPoint geo;
	
	public DisDetailOverlay(Drawable defaultMarker){
		super(boundCenterBottom(defaultMarker));
	}
	
	public DisDetailOverlay(Drawable defaultMarker, Context context){
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}
	public DisDetailOverlay(Drawable defaultMarker, Context context, MapView mapView,
			GeoPoint geopoint){
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.mapView = mapView;
		this.geo = geopoint;
	}
		
	public void addOverlay(OverlayItem overlay){
		overlayItems.add(overlay);
		// populate has to run after every change to the list, so the overlay rebuilds its items
		// from size and createItem; an item added without it would not be drawn.
		this.populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}
	
	@Override
	public int size() {
		return overlayItems.size();
	}
}
