/*
 * Mutable holder for one estate record: location text (address, block, city, region), a double
 * lat/lng, a name, descriptive strings, a picture array plus a single pic string, and price and
 * count figures kept as strings. Objects are filled field by field through setters and read
 * through the getters the class offers; nothing is computed or checked, and each setter just
 * stores its argument.
 */
package com.lornera.fangjia.domain;

public class MoreEstimateMessageOne {
	private String address;
	private String block;
	private String city;
	private String description;
	private String developer;
	private String estateCompany;
	private String kind;
	/**
	 * lat and lng are primitives, so an unset record reads 0.0, which cannot be told apart here
	 * from a real zero coordinate.
	 */
	private double lat;
	private double lng;
	private String name;
	/**
	 * getPicsArray hands back the very array given to setPicsArray, not a copy, so changing its
	 * elements changes what this object holds.
	 */
	private String[] picsArray;
	/**
	 * pic is a separate single string next to picsArray; nothing here keeps the two in step.
	 */
	private String pic;
	private String region;
	/**
	 * Counts, prices and markups are strings stored as given and null until their setters run, so
	 * any arithmetic needs the reader to parse them first.
	 */
	private String rentCount;
	private String sellCount;
	private String defaultAvgPrice;
	private String defaultMarkup;
	private String defaultWeekMarkup;
	private String weekend;
	private String url;
	private String totalPrice;
	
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
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDeveloper(String developer) {
		this.developer = developer;
	}
	public void setEstateCompany(String estateCompany) {
		this.estateCompany = estateCompany;
	}
	public void setKind(String kind) {
		this.kind = kind;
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
	public String[] getPicsArray() {
		return picsArray;
	}
	public void setPicsArray(String[] picsArray) {
		this.picsArray = picsArray;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public void setRentCount(String rentCount) {
		this.rentCount = rentCount;
	}
	public void setSellCount(String sellCount) {
		this.sellCount = sellCount;
	}
	public String getDefaultAvgPrice() {
		return defaultAvgPrice;
	}
	public void setDefaultAvgPrice(String defaultAvgPrice) {
		this.defaultAvgPrice = defaultAvgPrice;
	}
	public void setDefaultMarkup(String defaultMarkup) {
		this.defaultMarkup = defaultMarkup;
	}
	public void setDefaultWeekMarkup(String defaultWeekMarkup) {
		this.defaultWeekMarkup = defaultWeekMarkup;
	}
	public void setWeekend(String weekend) {
		this.weekend = weekend;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

}
