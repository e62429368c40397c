/*
 * Turns one JSON reply into at most one MoreEstimateMessageOne, with all the parsing done inside
 * the constructor so the result is ready once the object exists. A reply carrying an
 * "errorMessage" key goes to ErrorJSON instead, whose list is published through the shared static
 * Utility.errorMessage_List, and no message is built. Otherwise each key is copied only when
 * present and not JSON null, so omitted keys keep MoreEstimateMessageOne's defaults. Callers read
 * the outcome through getList.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.common.Utility;
import com.lornera.fangjia.domain.MoreEstimateMessageOne;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreEstimateOneJSON {
	
	private String address_label="address";
	private String block_label="block";
	private String city_label="city";
	private String description_label="description";
	private String developer_label="developer";
	private String estateCompany_label="estateCompany";
	private String kind_label="kind";
	private String lat_label="lat";
	private String lng_label="lng";
	private String name_label="name";
	private String pics_label="pics";
	private String region_label="region";
	private String rentCount_label="rentCount";
	private String sellCount_label="sellCount";
	private String stat_label="stat";
	private String defaultAvgPrice_label="defaultAvgPrice";
	private String defaultMarkup_label="defaultMarkup";
	private String defaultWeekMarkup_label="defaultWeekMarkup";
	private String weekend_label="weekend";
	private String url_label="url";
	private String totalPrice_label="totalPrice";
	
	private String json;
	private ArrayList<MoreEstimateMessageOne> messageList;
	/**
	 * Filled key by key and added to messageList only after every key has been read without a
	 * JSONException.
	 */
	private MoreEstimateMessageOne message;
	private ErrorJSON error_json;
	
	/**
	 * Parsing runs after messageList exists because parseJSON adds to it; a malformed reply does
	 * not throw to the caller, it only leaves the list empty.
	 */
	public MoreEstimateOneJSON(String json){
		this.json=json;
		messageList=new ArrayList<MoreEstimateMessageOne>();
		parseJSON();
	}
	
	private void parseJSON(){
		try {
			JSONObject itemJSON = new JSONObject(json);
			// has is true even when errorMessage holds JSON null, so any reply carrying that key
			// takes the error path.
			if(itemJSON.has("errorMessage")){
				System.out.println("输入数据不合法");
				error_json=new ErrorJSON(json);
				// Replaces the static error list shared with other code and then prints its first
				// entry, so ErrorJSON is expected to return at least one item here.
				Utility.errorMessage_List=error_json.getList();
				System.out.println(Utility.errorMessage_List.get(0).getErrorMessage());
			}else {
				message=new MoreEstimateMessageOne();
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// case skips the setter; every field below follows this pattern.
				if(itemJSON.isNull(address_label)){
					
				}else {
					message.setAddress(itemJSON.getString(address_label));
				}
				
				if(itemJSON.isNull(block_label)){
					
				}else {
					message.setBlock(itemJSON.getString(block_label));
				}
				
				if(itemJSON.isNull(city_label)){
					
				}else {
					message.setCity(itemJSON.getString(city_label));
				}
				
				if(itemJSON.isNull(description_label)){
					
				}else {
					message.setDescription(itemJSON.getString(description_label));
				}
				
				if(itemJSON.isNull(developer_label)){
					
				}else {
					message.setDeveloper(itemJSON.getString(developer_label));
				}
				
				if(itemJSON.isNull(estateCompany_label)){
					
				}else {
					message.setEstateCompany(itemJSON.getString(estateCompany_label));
				}
				
				if(itemJSON.isNull(kind_label)){
					
				}else {
					message.setKind(itemJSON.getString(kind_label));
				}
				
				if(itemJSON.isNull(lat_label)){
					
				}else {
					// lat and lng are read as doubles, while the other fields are kept as strings.
					message.setLat(itemJSON.getDouble(lat_label));
				}
				
				if(itemJSON.isNull(lng_label)){
					
				}else {
					message.setLng(itemJSON.getDouble(lng_label));
				}
				
				if(itemJSON.isNull(name_label)){
					
				}else {
					message.setName(itemJSON.getString(name_label));
				}
				
				if(itemJSON.isNull(pics_label)){
					
				}else {
					// The whole array is kept, and its first element also becomes the single pic:
					// pics ["a","b"] gives picsArray {"a","b"} and pic "a", while an empty array
					// sets an empty picsArray and leaves pic unset.
					JSONArray picsArray=itemJSON.getJSONArray(pics_label);
					String[] picsStr=new String[picsArray.length()];
					for(int j=0;j<picsArray.length();j++){
						picsStr[j]=picsArray.getString(j);
					}
					message.setPicsArray(picsStr);
					if(picsStr!=null&&picsStr.length>0){
						message.setPic(picsStr[0]);
					}
				}
				
				if(itemJSON.isNull(region_label)){
					
				}else {
					message.setRegion(itemJSON.getString(region_label));
				}
				
				if(itemJSON.isNull(rentCount_label)){
					
				}else {
					message.setRentCount(itemJSON.getString(rentCount_label));
				}
				
				if(itemJSON.isNull(sellCount_label)){
					
				}else {
					message.setSellCount(itemJSON.getString(sellCount_label));
				}
				
				// Unlike the other fields this uses has, so a JSON null "stat" reaches
				// getJSONArray and throws; only the first stat entry is read, and an empty
				// stat array is skipped.
				if(itemJSON.has(stat_label) && itemJSON.getJSONArray(stat_label).length() > 0){
					JSONObject statitem=itemJSON.getJSONArray(stat_label).getJSONObject(0);
					if(statitem.isNull(defaultAvgPrice_label)){
						
					}else {
						message.setDefaultAvgPrice(statitem.getString(defaultAvgPrice_label));
					}
					
					if(statitem.isNull(defaultMarkup_label)){
						
					}else {
						message.setDefaultMarkup(statitem.getString(defaultMarkup_label));
					}
					
					if(statitem.isNull(defaultWeekMarkup_label)){
						
					}else {
						message.setDefaultWeekMarkup(statitem.getString(defaultWeekMarkup_label));
					}
					
					if(statitem.isNull(weekend_label)){
						
					}else {
						message.setWeekend(statitem.getString(weekend_label));
					}
				}
				
				if(itemJSON.isNull(url_label)){
					
				}else {
					message.setUrl(itemJSON.getString(url_label));
				}
				
				if(itemJSON.isNull(totalPrice_label)){
					
				}else {
					message.setTotalPrice(itemJSON.getString(totalPrice_label));
				}
				// Reached only when no key threw, so a JSONException anywhere above drops the
				// whole message and the list stays empty.
				messageList.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the list filled by the constructor, which holds one message on success and none
	 * after an error reply or a parse failure.
	 */
	public ArrayList<MoreEstimateMessageOne> getList(){
		if(messageList!=null){
			return messageList;
		}else {
			return null;
		}
	}

}
