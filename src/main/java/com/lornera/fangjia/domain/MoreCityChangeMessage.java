/*
 * Mutable holder for one city entry: a display name, spell and firstLetter strings, a double
 * lat/lng position and a supportDistrict flag, each read and written through its own plain getter
 * and setter.
 */
package com.lornera.fangjia.domain;

public class MoreCityChangeMessage {
	private String firstLetter;
	private double lat;
	private double lng;
	private String name;
	private String spell;
	/**
	 * Defaults to false until setSupportDistrict runs, just as lat and lng read 0.0 until set.
	 */
	private boolean supportDistrict;
	
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSpell() {
		return spell;
	}
	public void setSpell(String spell) {
		this.spell = spell;
	}
	public boolean getSupportDistrict() {
		return supportDistrict;
	}
	public void setSupportDistrict(boolean supportDistrict) {
		this.supportDistrict = supportDistrict;
	}

}
