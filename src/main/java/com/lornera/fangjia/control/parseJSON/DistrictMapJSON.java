/*
 * Parses a map response object into one DistrictMapMessage per element of its districts array,
 * each also carrying the response-wide totleSize. Parsing runs in the constructor, and getList
 * returns the result. Missing block or stat values are filled with "--", while address, city,
 * description, lat, lng, name and region are required.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.DistrictMapMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictMapJSON {
	
	private String json;
	private String districts_label = "districts";
	private String address_label = "address";
	private String block_label = "block";		//商圈
	private String city_label = "city";
	private String description_label = "description";
	private String lat_label = "lat";
	private String lng_label= "lng";
	private String name_label = "name";
	private String region_label = "region";
	private String stat_label = "stat";
	//JSON stat_label下的参数
	private String defaultAvgPrice_label = "defaultAvgPrice";
	private String defaultMarkup_label = "defaultMarkup";
	private String defaultWeekMarkup_label = "defaultWeekMarkup";
	private String weekend_label = "weekend";
	private String totleSize_label = "totleSize";
	
	private String pics_label = "pics";
	
	private DistrictMapMessage message;
	private ArrayList<DistrictMapMessage> messageList;
	
	public DistrictMapJSON(String json){
		this.json = json;
		messageList = new ArrayList<DistrictMapMessage>();
		parseMyMapJSON();
	}
	
	private void parseMyMapJSON(){
		try {
			JSONObject objectJSON = new JSONObject(json);
			JSONArray arrayJSON = objectJSON.getJSONArray(districts_label);
			for(int i = 0; i < arrayJSON.length(); i++){
				JSONObject itemJson = arrayJSON.optJSONObject(i);
				message = new DistrictMapMessage();
				
				// totleSize is read from the outer object, not the district, so every message gets
				// the same value; if that key is missing, the first iteration throws and the list
				// stays empty.
				message.setTotleSize(objectJSON.getString(totleSize_label));
				// A missing required key throws JSONException and stops the loop, keeping the
				// districts already added; e.g. a fault in the fifth district leaves four.
				message.setAddress(itemJson.getString(address_label));
				// has() is also true for a key holding JSON null, so only an absent block becomes
				// "--".
				if(itemJson.has(block_label)){
					message.setBlock(itemJson.getString(block_label));
				}else{
					message.setBlock("--");
				}
				message.setCity(itemJson.getString(city_label));
				message.setDescription(itemJson.getString(description_label));
				message.setLat(itemJson.getDouble(lat_label));
				message.setLng(itemJson.getDouble(lng_label));
				message.setName(itemJson.getString(name_label));
				message.setRegion(itemJson.getString(region_label));
				
				if(itemJson.has(stat_label) && itemJson.getJSONArray(stat_label).length() > 0){
					// Only the first stat entry is used, and all four keys must be in it. An empty
					// stat counts as a missing one.
					message.setDefaultAvgPrice(itemJson.getJSONArray(stat_label).getJSONObject(0).getString(defaultAvgPrice_label));
					message.setDefaultMarkup(itemJson.getJSONArray(stat_label).getJSONObject(0).getString(defaultMarkup_label));
					message.setDefaultWeekMarkup(itemJson.getJSONArray(stat_label).getJSONObject(0).getString(defaultWeekMarkup_label));
					message.setWeekend(itemJson.getJSONArray(stat_label).getJSONObject(0).getString(weekend_label));
				}else{
					message.setDefaultAvgPrice("--");
					message.setDefaultMarkup("--");
					message.setDefaultWeekMarkup("--");
					message.setWeekend("--");
				}
				
				if (!itemJson.isNull(pics_label)){
					JSONArray photosArray = itemJson.getJSONArray(pics_label);
					
					// All photos are collected, but only the first is kept, as pic; an empty pics
					// array leaves pic unset.
					String[] arrPhoto = new String[photosArray.length()];
					 
					for(int j = 0; j < photosArray.length(); j++) {
						arrPhoto[j] = photosArray.getString(j);
				    }
					
					if(arrPhoto != null && arrPhoto.length>0){
						message.setPic(arrPhoto[0]);
					}
				}
				
				messageList.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<DistrictMapMessage> getList(){
		if(messageList!=null){
			return messageList;
		}else{
			return null;
		}
	}

}
