/*
 * Builds one DistrictMapMessage per entry of the reply's "districts" array and leaves out the
 * entry whose name equals the district passed in, so the list holds only the other districts.
 * Parsing happens in the constructor, and results are read with getList. Every key except block,
 * stat and pics is required. A missing required key throws a JSONException that ends the loop, and
 * messages added before it are kept.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.DistrictMapMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearDistrictsJSON {
	
	private String districts_label="districts";
	
	private String address_label="address";
	private String block_label="block";
	private String city_label="city";
	private String description_label="description";
	private String lat_label="lat";
	private String lng_label="lng";
	private String name_label="name";
	private String region_label="region";
	private String stat_label="stat";
	private String defaultAvgPrice_label="defaultAvgPrice";
	private String defaultMarkup_label="defaultMarkup";
	private String defaultWeekMarkup_label="defaultWeekMarkup";
	private String weekend_label="weekend";
	private String totleSize_label="totleSize";
	private String pics_label="pics";
	
	private String json;
	private String currentDistrictName;
	
	
	private ArrayList<DistrictMapMessage> messageList;
	private DistrictMapMessage message;
	
	/**
	 * With district names "A","B","C" and district "B", the list ends as A then C; a null district
	 * matches no name, so nothing is skipped.
	 */
	public NearDistrictsJSON(String json,String district){
		this.json=json;
		this.currentDistrictName=district;
		messageList=new ArrayList<DistrictMapMessage>();
		
		parseMyMapJSON();
	}
	
	private void parseMyMapJSON() {
		try {
			JSONObject objectJSON=new JSONObject(json);
			
			JSONArray arrayJSON=objectJSON.getJSONArray(districts_label);
			
			for (int i = 0; i < arrayJSON.length(); i++) {
				JSONObject itemJson=arrayJSON.optJSONObject(i);
				String nameStr=itemJson.getString(name_label);
				if(!nameStr.equals(currentDistrictName)){
					message=new DistrictMapMessage();
					// totleSize comes from the top-level object, not from the entry, so every
					// message carries the same value.
					message.setTotleSize(objectJSON.getString(totleSize_label));
					message.setAddress(itemJson.getString(address_label));
					if(itemJson.has(block_label)){
						message.setBlock(itemJson.getString(block_label));
					}else {
						// Entries without block get "--" instead of staying unset.
						message.setBlock("--");
					}
					message.setCity(itemJson.getString(city_label));
					message.setDescription(itemJson.getString(description_label));
					message.setLat(itemJson.getDouble(lat_label));
					message.setLng(itemJson.getDouble(lng_label));
					message.setName(nameStr);
					message.setRegion(itemJson.getString(region_label));
					
					if(itemJson.has(stat_label) && itemJson.getJSONArray(stat_label).length() > 0){
						// When "stat" has an entry, all four values must be present in the first
						// one or the parse stops. An empty "stat" counts as a missing one.
						message.setDefaultAvgPrice(itemJson.getJSONArray(stat_label).getJSONObject(0).getString(defaultAvgPrice_label));
						message.setDefaultMarkup(itemJson.getJSONArray(stat_label).getJSONObject(0).getString(defaultMarkup_label));
						message.setDefaultWeekMarkup(itemJson.getJSONArray(stat_label).getJSONObject(0).getString(defaultWeekMarkup_label));
						message.setWeekend(itemJson.getJSONArray(stat_label).getJSONObject(0).getString(weekend_label));
					}else {
						// The same placeholder fills all four stat values, so each of them is set
						// whatever the reply holds.
						message.setDefaultAvgPrice("--");
						message.setDefaultMarkup("--");
						message.setDefaultWeekMarkup("--");
						message.setWeekend("--");
					}
					
					if(itemJson.isNull(pics_label)){
						
					}else {
						// Only the first picture is kept; an empty pics array leaves pic unset.
						JSONArray photosArray=itemJson.getJSONArray(pics_label);
						String[] arrPhoto=new String[photosArray.length()];
						for(int j=0;j<photosArray.length();j++){
							arrPhoto[j]=photosArray.getString(j);
						}
						if(arrPhoto!=null&&arrPhoto.length>0){
							message.setPic(arrPhoto[0]);
						}
					}
					
					messageList.add(message);
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the list built in the constructor; after a parse failure it holds the entries
	 * processed before the failing one.
	 */
	public ArrayList<DistrictMapMessage> getList(){
		
		if(messageList!=null){
			return messageList;
		}else {
			return null;
		}
		
	}

}
