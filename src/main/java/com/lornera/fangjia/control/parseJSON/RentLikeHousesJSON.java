/*
 * Converts the reply's "houses" array into RentListMessage objects and leaves out the one whose id
 * equals the house passed in. The constructor does the whole parse, and getList returns the
 * result. Every entry must carry an id, which is read before any other key; the other keys are
 * copied only when present and not JSON null. The top-level totalCount is stamped on every kept
 * message. A JSONException ends the loop, and messages already added are kept.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.RentListMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentLikeHousesJSON {
	
	/**
	 * Top-level key whose array holds one object per house.
	 */
	private String houses_label="houses";
	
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
	
	private String totalCount_label="totalCount";
	
	private String json;
	/**
	 * Id of the house to exclude; an entry with an equal id is skipped. If it is null, no id
	 * matches and every entry is kept.
	 */
	private String currentId;
	
	private ArrayList<RentListMessage> messageList;
	/**
	 * A fresh instance is created for each kept entry, so list items do not share state even
	 * though this field is reused.
	 */
	private RentListMessage message;
	
	public RentLikeHousesJSON(String json,String houseId){
		this.json=json;
		this.currentId=houseId;
		messageList=new ArrayList<RentListMessage>();
		
		parseMyMapJSON();
	}
	
	private void parseMyMapJSON() {
		try {
			JSONObject objectJSON=new JSONObject(json);
			
			JSONArray arrayJSON=objectJSON.getJSONArray(houses_label);
			
			for (int i = 0; i < arrayJSON.length(); i++) {
				JSONObject itemJson=arrayJSON.optJSONObject(i);
				// id is read with getString before the comparison, so an entry without an id
				// throws and stops the whole parse. For example, ids "1","2","3" with houseId "2"
				// yield messages for 1 and 3, in array order.
				String id=itemJson.getString(id_label);
				if(!id.equals(currentId)){
					message=new RentListMessage();
					// Each remaining key is skipped when absent or JSON null, which leaves the
					// RentListMessage default in place.
					if(itemJson.isNull(address_label)){
						
					}else {
						message.setAddress(itemJson.getString(address_label));
					}
					
					if(itemJson.isNull(area_label)){
						
					}else {
						message.setArea(itemJson.getString(area_label));
					}
					
					if(itemJson.isNull(avatar_label)){
						
					}else {
						message.setAvatar(itemJson.getString(avatar_label));
					}
					
					if(itemJson.isNull(block_label)){
						
					}else {
						message.setBlock(itemJson.getString(block_label));
					}
					
					if(itemJson.isNull(city_label)){
						
					}else {
						message.setCity(itemJson.getString(city_label));
					}
					
					if(itemJson.isNull(company_label)){
						
					}else {
						message.setCompany(itemJson.getString(company_label));
					}
					
					if(itemJson.isNull(contactPeople_label)){
						
					}else {
						message.setContactPeople(itemJson.getString(contactPeople_label));
					}
					
					if(itemJson.isNull(creationDate_label)){
						
					}else {
						message.setCreationDate(itemJson.getString(creationDate_label));
					}
					
					if(itemJson.isNull(description_label)){
						
					}else {
						message.setDescription(itemJson.getString(description_label));
					}
					
					if(itemJson.isNull(districtName_label)){
						
					}else {
						message.setDistrictName(itemJson.getString(districtName_label));
					}
					
					if(itemJson.isNull(fitment_label)){
						
					}else {
						message.setFitment(itemJson.getString(fitment_label));
					}
					
					if(itemJson.isNull(floor_label)){
						
					}else {
						message.setFloor(itemJson.getString(floor_label));
					}
					
					if(itemJson.isNull(height_label)){
						
					}else {
						message.setHeight(itemJson.getString(height_label));
					}
					
					if(itemJson.isNull(id_label)){
						
					}else {
						// Reuses the id already read for the comparison instead of reading the key
						// again.
						message.setId(id);
					}
					
					if(itemJson.isNull(mobile_label)){
						
					}else {
						message.setMobile(itemJson.getString(mobile_label));
					}
					
					if(itemJson.isNull(name_label)){
						
					}else {
						message.setName(itemJson.getString(name_label));
					}
					
					if(itemJson.isNull(publishDate_label)){
						
					}else {
						message.setPublishDate(itemJson.getString(publishDate_label));
					}
					
					if(itemJson.isNull(region_label)){
						
					}else {
						message.setRegion(itemJson.getString(region_label));
					}
					
					if(itemJson.isNull(room_label)){
						
					}else {
						message.setRoom(itemJson.getString(room_label));
					}
					
					if(itemJson.isNull(toilet_label)){
						
					}else {
						message.setToilet(itemJson.getString(toilet_label));
					}
					
					if(itemJson.isNull(totalPrice_label)){
						
					}else {
						message.setTotalPrice(itemJson.getString(totalPrice_label));
					}
					
					if(itemJson.isNull(hall_label)){
						
					}else {
						message.setHall(itemJson.getString(hall_label));
					}
					
					if(itemJson.isNull(direction_label)){
						
					}else {
						message.setDirection(itemJson.getString(direction_label));
					}
					
					// totalCount is read from the top-level object, not from the entry, so each
					// kept message gets the same count.
					if(objectJSON.isNull(totalCount_label)){
						
					}else {
						message.setTotalCount(objectJSON.getString(totalCount_label));
					}
					
					if(itemJson.isNull(pics_label)){
						
					}else{
						// pics keeps the full array and pic its first entry; an empty array sets
						// an empty pics and leaves pic unset.
						JSONArray photosArray=itemJson.getJSONArray(pics_label);
						String[] arrPhoto=new String[photosArray.length()];
						for(int j=0;j<photosArray.length();j++){
							arrPhoto[j]=photosArray.getString(j);
						}
						message.setPics(arrPhoto);
						if(arrPhoto!=null&&arrPhoto.length>0){
							message.setPic(arrPhoto[0]);	
						}
					}
					
					// Reached only when no key in this entry threw; a failure partway through an
					// entry drops that entry and every one after it.
					messageList.add(message);
				}
			}
		} catch (JSONException e) {
			
			// The exception is only printed, so callers see a shorter list rather than an error.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the list from the constructor in the order of the houses array; it is empty when the
	 * excluded house was the only entry.
	 */
	public ArrayList<RentListMessage> getList(){
		if(messageList!=null){
			return messageList;
		}else {
			return null;
		}
	}

}
