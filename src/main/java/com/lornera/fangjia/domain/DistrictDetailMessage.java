/*
 * Holds the details of one residential district as parsed values: location, descriptive text,
 * house counts, developer and management information, areas, price figures and pictures. Every
 * figure is a string, left for callers to parse. Utility.getDBRecordMessage copies the name,
 * address, default average price, city and region from it into a stored record.
 */
package com.lornera.fangjia.domain;

public class DistrictDetailMessage {
	private String address;
	private String block;
	private String city;
	/**
	 * Boxed Double, so a missing coordinate can be null, unlike the primitive fields in
	 * DistrictMapMessage.
	 */
	private Double lat;
	private Double lng;
	private String name;
	private String region;
	private String description;
	private String sellCount;
	private String rentCount;
	private String url;
	private String developer;
	private String estateCompany;
	private String buildArea;
	private String allArea;
	private String avgPrice;
	private String defaultAvgPrice;
	private String defaultMarkup;
	private String defaultWeekMarkup;
	private String weekMarkup;
	/**
	 * The full picture list, kept separately from the single pic value.
	 */
	private String[] pics;
	private String pic;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * block, url, avgPrice, defaultMarkup and weekMarkup have setters only, so this class cannot
	 * hand their values back.
	 */
	public void setBlock(String block) {
		this.block = block;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public Double getLat() {
		return lat;
	}
	public void setLat(Double lat) {
		this.lat = lat;
	}
	public Double getLng() {
		return lng;
	}
	public void setLng(Double lng) {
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getSellCount() {
		return sellCount;
	}
	public void setSellCount(String sellCount) {
		this.sellCount = sellCount;
	}
	public String getRentCount() {
		return rentCount;
	}
	public void setRentCount(String rentCount) {
		this.rentCount = rentCount;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDeveloper() {
		return developer;
	}
	public void setDeveloper(String developer) {
		this.developer = developer;
	}
	public String getEstateCompany() {
		return estateCompany;
	}
	public void setEstateCompany(String estateCompany) {
		this.estateCompany = estateCompany;
	}
	public String getBuildArea() {
		return buildArea;
	}
	public void setBuildArea(String buildArea) {
		this.buildArea = buildArea;
	}
	public String getAllArea() {
		return allArea;
	}
	public void setAllArea(String allArea) {
		this.allArea = allArea;
	}
	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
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
	public String getDefaultWeekMarkup() {
		return defaultWeekMarkup;
	}
	public void setDefaultWeekMarkup(String defaultWeekMarkup) {
		this.defaultWeekMarkup = defaultWeekMarkup;
	}
	public void setWeekMarkup(String weekMarkup) {
		this.weekMarkup = weekMarkup;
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

}
