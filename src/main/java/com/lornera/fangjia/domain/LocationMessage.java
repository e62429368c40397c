/*
 * One result of the cell-tower location lookup, with position and address parts as strings.
 * Utility.getLocationData uses the first entry: it parses latitude and longitude with
 * Double.valueOf, and it joins country, region, city, street and street number into one address.
 * country_code, accuracy and access_token can be set but not read back.
 */
package com.lornera.fangjia.domain;

public class LocationMessage {
	/**
	 * Stored as text, and parsed by Double.valueOf only when the map center has to move.
	 */
	private String latitude;
	private String longitude;
	private String country;
	private String country_code;
	private String region;
	private String city;
	private String street;
	/**
	 * A null value is treated as empty when the address is joined.
	 */
	private String street_number;
	private String accuracy;
	private String access_token;
	
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getStreet_number() {
		return street_number;
	}
	public void setStreet_number(String street_number) {
		this.street_number = street_number;
	}
	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

}
