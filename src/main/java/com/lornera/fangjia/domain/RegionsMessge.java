/*
 * Mutable holder for a region: a name, lat and lng kept as strings rather than doubles, and a list
 * of BlocksMessge entries.
 */
package com.lornera.fangjia.domain;

import java.util.ArrayList;

public class RegionsMessge {
	private String name;
	private String lat;
	private String lng;
	/**
	 * Stored and returned by reference, so edits made through getBlocksList change this region's
	 * blocks; it is null until setBlocksList runs.
	 */
	private ArrayList<BlocksMessge> blocksList;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public ArrayList<BlocksMessge> getBlocksList() {
		return blocksList;
	}
	public void setBlocksList(ArrayList<BlocksMessge> blocksList) {
		this.blocksList = blocksList;
	}

}
