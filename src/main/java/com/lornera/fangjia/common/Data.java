/*
 * Holds process-wide static state for the map screens: a separate zoom and centre for the sell,
 * district and rent views, a list-changed flag, and whether maps are supported.
 */
package com.lornera.fangjia.common;

public class Data {
	public static boolean listChanged = false;
	public static int zoom_sell = 13;
	/**
	 * The primitive values are copied from Utility once, when Data is first loaded, so later
	 * changes to Utility do not show up here.
	 */
	public static double centerLat_sell = Utility.currentLat;
	public static double centerLng_sell = Utility.currentLng;
	
	public static int zoom_dis = 13;
	public static double centerLat_dis = Utility.currentLat;
	public static double centerLng_dis = Utility.currentLng;
	
	public static int zoom_rent = 13;
	public static double centerLat_rent = Utility.currentLat;
	public static double centerLng_rent = Utility.currentLng;
	
	public static Boolean supportMap = true;
}
