/*
 * One district as shown on the map and in district lists, with position, location names, price
 * figures and a picture reference. Utility keeps lists of these for the map, the list, nearby
 * results, search results and more.
 */
package com.lornera.fangjia.domain;

public class DistrictMapMessage {
	/**
	 * Kept as a string like the other counts and prices, so callers parse it themselves.
	 */
	private String totleSize;
	private String address;
	private String block;
	private String city;
	private String description;
	/**
	 * Primitive doubles, so an unset coordinate reads as 0.0 rather than null.
	 */
	private double lat;
	private double lng;
	private String name;
	private String region;
	/**
	 * The price and markup figures are strings taken as received, with no parsing or checks here.
	 */
	private String defaultAvgPrice;
	private String defaultMarkup;
	private String defaultWeekMarkup;
	private String weekend;
	private String pic;
	private String stat;
	
	public String getTotleSize() {
		return totleSize;
	}
	public void setTotleSize(String totleSize) {
		this.totleSize = totleSize;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBlock() {
		return block;
	}
	public void setBlock(String block) {
		this.block = block;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * description can be set but has no getter.
	 */
	public void setDescription(String description) {
		this.description = description;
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
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getDefaultAvgPrice() {
		return defaultAvgPrice;
	}
	public void setDefaultAvgPrice(String defaultAvgPrice) {
		this.defaultAvgPrice = defaultAvgPrice;
	}
	public String getDefaultMarkup() {
		return defaultMarkup;
	}
	public void setDefaultMarkup(String defaultMarkup) {
		this.defaultMarkup = defaultMarkup;
	}
	public String getDefaultWeekMarkup() {
		return defaultWeekMarkup;
	}
	public void setDefaultWeekMarkup(String defaultWeekMarkup) {
		this.defaultWeekMarkup = defaultWeekMarkup;
	}
	public String getWeekend() {
		return weekend;
	}
	public void setWeekend(String weekend) {
		this.weekend = weekend;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getStat() {
		return stat;
	}

}
