/*
 * Converts a rental map response into RentListMessage objects, one per entry of the top-level
 * "districts" array; parsing happens in the constructor and getList returns the result. Each entry
 * must have address, city, description, lat, lng, name, region and rentCount, and the top-level
 * object must have totleSize. A missing one throws, which is printed and ends parsing with the
 * earlier districts kept. Only block and the stat figures fall back to "--".
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.RentListMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RentMapJSON
 * @Description::出租地图页面解析类
 */
public class RentMapJSON {

	private ArrayList<RentListMessage> messageList;
	/**
	 * Reassigned for each district, so after parsing it refers to the last message added.
	 */
	private RentListMessage message;
	private String districts_label = "districts";
	private String address_label = "address";
	private String block_label = "block";
	private String city_label = "city";
	private String description_label = "description";
	private String lat_label = "lat";
	private String lng_label = "lng";
	private String name_label = "name";
	private String region_label = "region";
	private String rentCount_label = "rentCount";
	private String stat_label = "stat";
	private String defaultAvgPrice_label = "defaultAvgPrice";
	private String defaultMarkup_label = "defaultMarkup";
	private String defaultWeekMarkup_label = "defaultWeekMarkup";
	private String weekend_label = "weekend";
	private String totleSize_label = "totleSize";

	private String json;

	public RentMapJSON(String json) {
		super();
		this.json = json;
		messageList = new ArrayList<RentListMessage>();
		parseMyMapJSON();
	}

	private void parseMyMapJSON() {
		JSONObject objectJSON;
		JSONArray arrayJSON;
		try {
			objectJSON = new JSONObject(json);
			arrayJSON = objectJSON.getJSONArray(districts_label);
			for (int i = 0; i < arrayJSON.length(); i++) {
				JSONObject itemJson = arrayJSON.optJSONObject(i);
				message = new RentListMessage();
				// The same top-level totleSize is copied onto every message.
				message.setTotleSize(objectJSON.getString(totleSize_label));
				message.setAddress(itemJson.getString(address_label));
					// has() is true even for a key whose value is JSON null, so only an absent
					// block gets the "--" placeholder.
					if(itemJson.has(block_label)){
						message.setBlock(itemJson.getString(block_label));
					}else {
						message.setBlock("--");
					}
				message.setCity(itemJson.getString(city_label));
				message.setDescription(itemJson.getString(description_label));
				// lat and lng are read as doubles. A missing or non-numeric value throws here and
				// stops the loop.
				message.setLat(itemJson.getDouble(lat_label));
				message.setLng(itemJson.getDouble(lng_label));
				message.setName(itemJson.getString(name_label));
				message.setRegion(itemJson.getString(region_label));
				message.setRentCount(itemJson.getString(rentCount_label));
				// Only the first object of the stat array is read. An empty stat array throws at
				// getJSONObject(0) and ends parsing.
				if (itemJson.has(stat_label)) {
					message.setDefaultAvgPrice(itemJson.getJSONArray(stat_label)
							.getJSONObject(0).getString(defaultAvgPrice_label));
					message.setDefaultMarkup(itemJson.getJSONArray(stat_label)
							.getJSONObject(0).getString(defaultMarkup_label));
					message.setDefaultWeekMarkup(itemJson
							.getJSONArray(stat_label).getJSONObject(0)
							.getString(defaultWeekMarkup_label));
					message.setWeekend(itemJson.getJSONArray(stat_label)
							.getJSONObject(0).getString(weekend_label));
				} else {
					message.setDefaultAvgPrice("--");
					message.setDefaultMarkup("--");
					message.setDefaultWeekMarkup("--");
					message.setWeekend("--");
				}
				messageList.add(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<RentListMessage> getList() {
		return (messageList != null) ? (messageList) : (null);
	}
}
