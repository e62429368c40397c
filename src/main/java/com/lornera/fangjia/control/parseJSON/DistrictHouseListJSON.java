/*
 * Parses a top-level JSON array into DistrictHouseListMessage entries, reading only each element's
 * address. Parsing happens in the constructor, and getList returns the resulting list.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.DistrictHouseListMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictHouseListJSON{
	
	private String json;
	private String address_label = "address";

	private String developer_label = "developer";
	private String estateCompany_label = "estateCompany";
	private String buildArea_label = "buildArea";
	private String allArea_label = "allArea";
	
	private ArrayList<DistrictHouseListMessage> messageList;
	
	public DistrictHouseListJSON(String json){
		this.json = json;
		messageList = new ArrayList<DistrictHouseListMessage>();
		parseJSON();
	}
	
	private void parseJSON(){
		try {
			// A document that is not an array throws here and leaves the list empty.
			JSONArray arrayJSON = new JSONArray(json);
			for(int i = 0; i < arrayJSON.length(); i++){
				DistrictHouseListMessage message = new DistrictHouseListMessage();
				JSONObject itemJson = arrayJSON.optJSONObject(i);
				// A missing address throws JSONException and ends the loop, but entries parsed
				// before it stay; e.g. a failure at element 3 keeps elements 0 to 2.
				message.setAddress(itemJson.getString(address_label));
				
				messageList.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<DistrictHouseListMessage> getList(){
		if(messageList!=null){
			return messageList;
		}else{
			return null;
		}
	}
}
