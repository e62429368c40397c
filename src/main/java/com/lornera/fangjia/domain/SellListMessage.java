/*
 * Mutable holder for one listing for sale: location text, room, hall and toilet counts, area,
 * floor, height, fitment, direction, contact and mobile, creation and publish dates, a picture
 * array with a single pic, a double lat and lng, and sellCount, price, markup and weekend figures.
 * Every field except lat, lng and pics is a String, so numbers arrive and leave as text and any
 * parsing or formatting is the caller's job. Nothing is computed or checked; each setter just
 * stores its argument.
 */
package com.lornera.fangjia.domain;

public class SellListMessage {
	private String totalCount;
	private String address;
	private String area;
	private String avatar;
	private String block;
	private String city;
	private String company;
	private String contactPeople;
	private String creationDate;
	private String description;
	private String districtName;
	private String fitment;
	/**
	 * floor and height are separate strings, and no relation between them is checked.
	 */
	private String floor;
	private String height;
	/**
	 * id is text, so two listings match only when their id strings are equal by equals; == on them
	 * compares references.
	 */
	private String id;
	private String mobile;
	private String name;
	private String publishDate;
	private String region;
	private String room;
	private String toilet;
	private String totalPrice;
	private String hall;
	private String direction;
	/**
	 * setPics keeps the caller's array and getPics returns that same array, so edits to its
	 * elements show through both.
	 */
	private String[] pics;
	/**
	 * pic is a single string held apart from pics; nothing here keeps it in step with the array.
	 */
	private String pic;
	private String totleSize;
	/**
	 * lat and lng are primitives, so a listing whose coordinates were never set reads 0.0 rather
	 * than null.
	 */
	private double lat;
	private double lng;
	private String sellCount;
	/**
	 * The average price, both markups and weekend are strings with getters and setters here; a
	 * reader must parse a markup before testing its sign or doing arithmetic with it.
	 */
	private String defaultAvgPrice;
	private String defaultMarkup;
	private String defaultWeekMarkup;
	private String weekend;
	private String stat;
	
	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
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
	public void setCompany(String company) {
		this.company = company;
	}
	public String getContactPeople() {
		return contactPeople;
	}
	public void setContactPeople(String contactPeople) {
		this.contactPeople = contactPeople;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDistrictName() {
		return districtName;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public String getFitment() {
		return fitment;
	}
	public void setFitment(String fitment) {
		this.fitment = fitment;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public String getToilet() {
		return toilet;
	}
	public void setToilet(String toilet) {
		this.toilet = toilet;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getHall() {
		return hall;
	}
	public void setHall(String hall) {
		this.hall = hall;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String[] getPics() {
		return pics;
	}
	public void setPics(String[] pics) {
		this.pics = pics;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setTotleSize(String totleSize) {
		this.totleSize = totleSize;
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
	public String getSellCount() {
		return sellCount;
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
	public String getStat() {
		return stat;
	}

}
