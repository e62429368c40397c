/*
 * Flat record written to the local history and favorite tables, built by Utility from a district,
 * sale or rental object. It keeps three separate identifiers: the local row id, the house id, and
 * the id returned by the server when a favorite is synced. Price and size values stay as strings.
 */
package com.lornera.fangjia.domain;

public class DBRecordMessage {
	/**
	 * Local database row id, separate from id and serversId.
	 */
	private long dbID;
	private int typeId;
	private String name;
	private String address;
	private String price;
	private String city;
	private String region;
	private String block;
	private String room;
	private String area;
	private String id;
	/**
	 * Null when the server favorite request failed.
	 */
	private String serversId;
	private boolean ifSetFavorite;
	
	public long getdbID() {
		return dbID;
	}
	public void setdbID(long dbID) {
		this.dbID = dbID;
	}
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getBlock() {
		return block;
	}
	public void setBlock(String block) {
		this.block = block;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getServersId() {
		return serversId;
	}
	public void setServersId(String serversId) {
		this.serversId = serversId;
	}
	public boolean getIfSetFavorite() {
		return ifSetFavorite;
	}
	public void setIfSetFavorite(boolean ifSetFavorite) {
		this.ifSetFavorite = ifSetFavorite;
	}

}
