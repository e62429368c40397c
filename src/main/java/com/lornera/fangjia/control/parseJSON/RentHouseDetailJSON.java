/*
 * Maps a single house-detail JSON object onto one RentListMessage, parsing inside the constructor
 * and exposing the result through getMsg. Each key is copied only when present and not JSON null,
 * so fields the reply omits keep RentListMessage's defaults. The message is created before
 * parsing, so getMsg never returns null. After a malformed reply or a failing key, it holds
 * whatever fields were set before the failure.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.RentListMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentHouseDetailJSON {
	
	private String address_label="address";
	private String area_label="area";
	private String avatar_label="avatar";
	private String block_label="block";
	private String city_label="city";
	private String company_label="company";
	private String contactPeople_label="contactPeople";
	private String creationDate_label="creationDate";
	private String description_label="description";
	private String direction_label="direction";
	private String districtName_label="districtName";
	private String fitment_label="fitment";
	private String floor_label="floor";
	private String hall_label="hall";
	private String height_label="height";
	private String id_label="id";
	private String mobile_label="mobile";
	private String name_label="name";
	private String pics_label="pics";
	private String publishDate_label="publishDate";
	private String region_label="region";
	private String room_label="room";
	private String toilet_label="toilet";
	private String totalPrice_label="totalPrice";
	
	private String json;
	/**
	 * Created once in the constructor and filled in place by parseMyMapJSON; it is not replaced
	 * afterwards.
	 */
	private RentListMessage message;
	
	public RentHouseDetailJSON(String json){
		this.json=json;
		// Must exist before parseMyMapJSON runs, since every setter below writes into it.
		message=new RentListMessage();
		parseMyMapJSON();
	}
	
	private void parseMyMapJSON() {
		try {
			JSONObject objectJSON = new JSONObject(json);
			
			// isNull covers both an absent key and a JSON null, so either one leaves the field
			// unset; every block below uses this test. The order of the blocks matters only when
			// one throws: fields read earlier are kept and later ones are not.
			if(objectJSON.isNull(districtName_label)){
				
			}else {
				message.setDistrictName(objectJSON.getString(districtName_label));
			}
			
			if(objectJSON.isNull(address_label)){
				
			}else {
				message.setAddress(objectJSON.getString(address_label));
			}
			
			if(objectJSON.isNull(area_label)){
				
			}else {
				message.setArea(objectJSON.getString(area_label));
			}
			
			if(objectJSON.isNull(avatar_label)){
				
			}else {
				message.setAvatar(objectJSON.getString(avatar_label));
			}
			
			if(objectJSON.isNull(totalPrice_label)){
				
			}else {
				message.setTotalPrice(objectJSON.getString(totalPrice_label));
			}
			
			if(objectJSON.isNull(block_label)){
				
			}else {
				message.setBlock(objectJSON.getString(block_label));
			}
			
			if(objectJSON.isNull(city_label)){
				
			}else {
				message.setCity(objectJSON.getString(city_label));
			}
			
			if(objectJSON.isNull(hall_label)){
				
			}else {
				message.setHall(objectJSON.getString(hall_label));
			}
			
			if(objectJSON.isNull(height_label)){
				
			}else {
				message.setHeight(objectJSON.getString(height_label));
			}
			
			if(objectJSON.isNull(id_label)){
				
			}else {
				message.setId(objectJSON.getString(id_label));
			}
			
			if(objectJSON.isNull(mobile_label)){
				
			}else {
				message.setMobile(objectJSON.getString(mobile_label));
			}
			
			if(objectJSON.isNull(region_label)){
				
			}else {
				message.setRegion(objectJSON.getString(region_label));
			}
			
			if(objectJSON.isNull(room_label)){
				
			}else {
				message.setRoom(objectJSON.getString(room_label));
			}
			
			if(objectJSON.isNull(toilet_label)){
				
			}else {
				message.setToilet(objectJSON.getString(toilet_label));
			}
			
			if(objectJSON.isNull(name_label)){
				
			}else {
				message.setName(objectJSON.getString(name_label));
			}
			
			if(objectJSON.isNull(fitment_label)){
				
			}else {
				message.setFitment(objectJSON.getString(fitment_label));
			}
			
			if(objectJSON.isNull(floor_label)){
				
			}else {
				message.setFloor(objectJSON.getString(floor_label));
			}
			
			if(objectJSON.isNull(contactPeople_label)){
				
			}else {
				message.setContactPeople(objectJSON.getString(contactPeople_label));
			}
			
			if(objectJSON.isNull(creationDate_label)){
				
			}else {
				message.setCreationDate(objectJSON.getString(creationDate_label));
			}
			
			if(objectJSON.isNull(description_label)){
				
			}else {
				message.setDescription(objectJSON.getString(description_label));
			}
			
			if(objectJSON.isNull(publishDate_label)){
				
			}else {
				message.setPublishDate(objectJSON.getString(publishDate_label));
			}
			
			if(objectJSON.isNull(company_label)){
				
			}else {
				message.setCompany(objectJSON.getString(company_label));
			}
			
			if(objectJSON.isNull(direction_label)){
				
			}else {
				message.setDirection(objectJSON.getString(direction_label));
			}
			
			if(objectJSON.isNull(pics_label)){
				
			}else {
				// Both forms are stored: pic gets the first entry and pics the whole array, so
				// ["x","y"] gives pic "x" and pics {"x","y"}, while an empty array gives an empty
				// pics and leaves pic unset.
				JSONArray photosArray=objectJSON.getJSONArray(pics_label);
				String[] arrPhoto=new String[photosArray.length()];
				for(int j=0;j<photosArray.length();j++){
					arrPhoto[j]=photosArray.getString(j);
				}
				if(arrPhoto!=null&&arrPhoto.length>0){
					message.setPic(arrPhoto[0]);
				}
				message.setPics(arrPhoto);
			}
			
		} catch (JSONException e) {
			// The exception is only printed, so the caller gets a partly filled message rather
			// than an error.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the same instance on each call, as filled by the constructor's parse.
	 */
	public RentListMessage getMsg(){
		return message;
	}

}
