/*
 * Carries a set of filter values as strings, such as city, district, price, area and room choices,
 * alongside eight lists of typed message objects. Each field is private and reached through a
 * plain getter and setter pair, with no validation, defaults or derived values. Setters keep the
 * reference they are given and getters hand back that same reference, so list and array contents
 * are shared with whoever set them. Nothing here requires any field to be filled or any order of
 * calls.
 */
package com.lornera.fangjia.domain;

import java.util.ArrayList;

public class FilterDataMessage {
	private String city;
	private String district;
	private String avgPrices; //平均单价
	private String regions;
	/**
	 * Rent and sell are independent strings; nothing here links them to the rent- or sell-prefixed
	 * lists below or stops both from being set.
	 */
	private String rent;
	private String areas;
	private String rooms;
	private String totalPrices;
	private String sell;
	private String kinds;
	/**
	 * Kept apart from kinds: setting either one leaves the other untouched, so callers that need
	 * both to match must set both.
	 */
	private String[] kindsArray;
	private String blocks;
	/**
	 * Each list field starts null and stays null until its setter is called, so readers must
	 * handle a missing list.
	 */
	private ArrayList<AvgPricesMessage> avgPricesMessageList;
	private ArrayList<RegionsMessge> regionsMessgeList;
	private ArrayList<RentareasMessage> rentareasMessageList;
	private ArrayList<RenttotalPricesMessage> renttotalPricesMessageList;
	private ArrayList<RentroomsMessage> rentroomsMessageList;
	private ArrayList<SellareasMessage> sellareasMessageList;
	private ArrayList<SellroomsMessage> sellroomsMessageList;
	private ArrayList<SelltotalPricesMessage> selltotalPricesMessageList;
	
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getAvgPrices() {
		return avgPrices;
	}
	public void setAvgPrices(String avgPrices) {
		this.avgPrices = avgPrices;
	}
	public String getRegions() {
		return regions;
	}
	public void setRegions(String regions) {
		this.regions = regions;
	}
	public String getRent() {
		return rent;
	}
	public void setRent(String rent) {
		this.rent = rent;
	}
	public String getAreas() {
		return areas;
	}
	public void setAreas(String areas) {
		this.areas = areas;
	}
	public String getRooms() {
		return rooms;
	}
	public void setRooms(String rooms) {
		this.rooms = rooms;
	}
	public String getTotalPrices() {
		return totalPrices;
	}
	public void setTotalPrices(String totalPrices) {
		this.totalPrices = totalPrices;
	}
	public String getSell() {
		return sell;
	}
	public void setSell(String sell) {
		this.sell = sell;
	}
	public String getKinds() {
		return kinds;
	}
	public void setKinds(String kinds) {
		this.kinds = kinds;
	}
	/**
	 * Returns the stored array itself, so writing into it changes this object's kindsArray.
	 */
	public String[] getKindsArray() {
		return kindsArray;
	}
	public void setKindsArray(String[] kindsArray) {
		this.kindsArray = kindsArray;
	}
	public String getBlocks() {
		return blocks;
	}
	public void setBlocks(String blocks) {
		this.blocks = blocks;
	}
	public ArrayList<AvgPricesMessage> getAvgPricesMessageList() {
		return avgPricesMessageList;
	}
	/**
	 * Keeps the caller's list rather than a copy; later adds or removes on that list show up
	 * through the getter.
	 */
	public void setAvgPricesMessageList(
			ArrayList<AvgPricesMessage> avgPricesMessageList) {
		this.avgPricesMessageList = avgPricesMessageList;
	}
	public ArrayList<RegionsMessge> getRegionsMessgeList() {
		return regionsMessgeList;
	}
	public void setRegionsMessgeList(ArrayList<RegionsMessge> regionsMessgeList) {
		this.regionsMessgeList = regionsMessgeList;
	}
	public ArrayList<RentareasMessage> getRentareasMessageList() {
		return rentareasMessageList;
	}
	public void setRentareasMessageList(
			ArrayList<RentareasMessage> rentareasMessageList) {
		this.rentareasMessageList = rentareasMessageList;
	}
	public ArrayList<RenttotalPricesMessage> getRenttotalPricesMessageList() {
		return renttotalPricesMessageList;
	}
	public void setRenttotalPricesMessageList(
			ArrayList<RenttotalPricesMessage> renttotalPricesMessageList) {
		this.renttotalPricesMessageList = renttotalPricesMessageList;
	}
	public ArrayList<RentroomsMessage> getRentroomsMessageList() {
		return rentroomsMessageList;
	}
	public void setRentroomsMessageList(
			ArrayList<RentroomsMessage> rentroomsMessageList) {
		this.rentroomsMessageList = rentroomsMessageList;
	}
	public ArrayList<SellareasMessage> getSellareasMessageList() {
		return sellareasMessageList;
	}
	public void setSellareasMessageList(
			ArrayList<SellareasMessage> sellareasMessageList) {
		this.sellareasMessageList = sellareasMessageList;
	}
	public ArrayList<SellroomsMessage> getSellroomsMessageList() {
		return sellroomsMessageList;
	}
	public void setSellroomsMessageList(
			ArrayList<SellroomsMessage> sellroomsMessageList) {
		this.sellroomsMessageList = sellroomsMessageList;
	}
	/**
	 * Like the other list getters, returns the same list object that was last set, or null if none
	 * was.
	 */
	public ArrayList<SelltotalPricesMessage> getSelltotalPricesMessageList() {
		return selltotalPricesMessageList;
	}
	public void setSelltotalPricesMessageList(
			ArrayList<SelltotalPricesMessage> selltotalPricesMessageList) {
		this.selltotalPricesMessageList = selltotalPricesMessageList;
	}

}
