/*
 * Parses one JSON object describing a single district into a DistrictDetailMessage held in a list.
 * The constructor parses at once, so getList is ready right after construction. A non-null
 * errorMessage key makes the list null, while a malformed document leaves it empty, because the
 * exception is caught before the message is added. Otherwise each other field is copied only when
 * present and not JSON null, with the first stat entry supplying prices and pics supplying the
 * photo list.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.DistrictDetailMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictDetailJSON{
	
	private String json;
	private String address_label = "address";
	private String block_label = "block";
	private String city_label = "city";
	private String description_label = "description";
	private String kind_label = "kind";
	private String lat_label = "lat";
	private String lng_label= "lng";
	private String name_label = "name";
	private String pics_label = "pics";
	private String region_label = "region";
	private String rentCount_label = "rentCount";
	private String sellCount_label = "sellCount";
	private String stat_label = "stat";
	private String url_label = "url";
	private String avgPrice_label = "avgPrice";
	private String defaultAvgPrice_label = "defaultAvgPrice";
	private String defaultMarkup_label = "defaultMarkup";
	private String defaultWeekMarkup_label = "defaultWeekMarkup";
	private String weekMarkup_label = "weekMarkup";
	
	private String developer_label = "developer";
	private String estateCompany_label = "estateCompany";
	private String buildArea_label = "buildArea";
	private String allArea_label = "allArea";
	
	private DistrictDetailMessage message;
	private ArrayList<DistrictDetailMessage> messageList;
	
	public DistrictDetailJSON(String json){
		this.json = json;
		messageList = new ArrayList<DistrictDetailMessage>();
		parseJSON();
	}
	
	private void parseJSON(){
		try {
			JSONObject itemJson = new JSONObject(json);
			// isNull is true for a missing key as well as for JSON null, so only a real error
			// value selects the null list.
			if(!itemJson.isNull("errorMessage")){
				messageList = null;
			}else{
				message = new DistrictDetailMessage();
				// Each field uses the same isNull guard, so absent keys leave the message's
				// defaults untouched; getString also turns numbers into text, e.g. sellCount 35
				// becomes "35".
				if (!itemJson.isNull(address_label)){
					message.setAddress(itemJson.getString(address_label));
				}
				if (!itemJson.isNull(block_label)){
					message.setBlock(itemJson.getString(block_label));
				}
				if (!itemJson.isNull(city_label)){
					message.setCity(itemJson.getString(city_label));
				}
				// getDouble accepts a number or a numeric string; any other value throws and ends
				// the parse with an empty list.
				if (!itemJson.isNull(lat_label)){
					message.setLat(itemJson.getDouble(lat_label));
				}
				if (!itemJson.isNull(lng_label)){
					message.setLng(itemJson.getDouble(lng_label));
				}
				if (!itemJson.isNull(name_label)){
					message.setName(itemJson.getString(name_label));
				}
				if (!itemJson.isNull(region_label)){
					message.setRegion(itemJson.getString(region_label));
				}
				if (!itemJson.isNull(description_label)){
					message.setDescription(itemJson.getString(description_label));
				}
				if (!itemJson.isNull(sellCount_label)){
					message.setSellCount(itemJson.getString(sellCount_label));
				}
				if (!itemJson.isNull(rentCount_label)){
					message.setRentCount(itemJson.getString(rentCount_label));
				}
				if (!itemJson.isNull(url_label)){
					message.setUrl(itemJson.getString(url_label));
				}
				if (!itemJson.isNull(developer_label)){
					message.setDeveloper(itemJson.getString(developer_label));
				}
				if (!itemJson.isNull(estateCompany_label)){
					message.setEstateCompany(itemJson.getString(estateCompany_label));
				}
				if (!itemJson.isNull(buildArea_label)){
					message.setBuildArea(itemJson.getString(buildArea_label));
				}
				if (!itemJson.isNull(allArea_label)){
					message.setAllArea(itemJson.getString(allArea_label));
				}
				
				// stat holds an array; only its first element is read. An empty array is skipped
				// like a missing one.
				if (!itemJson.isNull(stat_label) && new JSONArray(itemJson.getString(stat_label)).length() > 0){
					// stat is read back as text and reparsed, so an array value works through its
					// JSON form; a value that is not array text throws JSONException.
					JSONArray jsonArr = new JSONArray(itemJson.getString(stat_label));
					JSONObject statJson = (JSONObject)jsonArr.get(0);
					
					if (!statJson.isNull(avgPrice_label)){
						message.setAvgPrice(statJson.getString(avgPrice_label));
					}
					if (!statJson.isNull(defaultAvgPrice_label)){
						message.setDefaultAvgPrice(statJson.getString(defaultAvgPrice_label));
					}
					if (!statJson.isNull(defaultMarkup_label)){
						message.setDefaultMarkup(statJson.getString(defaultMarkup_label));
					}
					if (!statJson.isNull(defaultWeekMarkup_label)){
						message.setDefaultWeekMarkup(statJson.getString(defaultWeekMarkup_label));
					}
					if (!statJson.isNull(weekMarkup_label)){
						message.setWeekMarkup(statJson.getString(weekMarkup_label));
					}
				}
					
				if (!itemJson.isNull(pics_label)){
					JSONArray photosArray = itemJson.getJSONArray(pics_label);
					
					// Every photo is kept in pics and the first also becomes pic; an empty array
					// gives an empty pics array and leaves pic unset.
					String[] arrPhoto = new String[photosArray.length()];
					 
					for(int j = 0; j < photosArray.length(); j++) {
						arrPhoto[j] = photosArray.getString(j);
				    }
					message.setPics(arrPhoto);
					
					if(arrPhoto != null && arrPhoto.length>0){
						message.setPic(arrPhoto[0]);
					}
				}
				// Reached only when nothing threw, so the list ends with exactly one message or
				// none.
				messageList.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the list itself: null for an error response, otherwise one element or empty.
	 */
	public ArrayList<DistrictDetailMessage> getList(){
		if(messageList!=null){
			return messageList;
		}else{
			return null;
		}
	}
}
