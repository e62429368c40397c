/*
 * Parses a top-level JSON array of cities into MoreCityChangeMessage objects, one per element in
 * array order. First letter, name and spelling are read as strings, lat and lng as doubles, and
 * supportDistrict as a boolean. The constructor parses at once and getList returns the list.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.MoreCityChangeMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCityChangeJSON {
	private ArrayList<MoreCityChangeMessage> messageList;
	private MoreCityChangeMessage message;
	private String json;

	public MoreCityChangeJSON(String json) {
		super();
		this.json = json;
		messageList = new ArrayList<MoreCityChangeMessage>();
		parseJSON();
	}

	private String firstLetter_label = "firstLetter";
	private String lat_label = "lat";
	private String lng_label = "lng";
	private String name_label = "name";
	private String spell_label = "spell";
	private String support_district = "supportDistrict";

	private void parseJSON() {
		try {
			// Text that is not a JSON array throws here and leaves the list empty.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				message = new MoreCityChangeMessage();
				if (!jsonObject.isNull(firstLetter_label)) {
					message.setFirstLetter(jsonObject.getString(firstLetter_label));
				}
				if (!jsonObject.isNull(lat_label)) {
					// getDouble makes lat and lng numeric, unlike the string coordinates the other
					// parsers keep.
					message.setLat(jsonObject.getDouble(lat_label));
				}
				if (!jsonObject.isNull(lng_label)) {
					message.setLng(jsonObject.getDouble(lng_label));
				}
				if (!jsonObject.isNull(name_label)) {
					message.setName(jsonObject.getString(name_label));
				}
				if (!jsonObject.isNull(spell_label)) {
					message.setSpell(jsonObject.getString(spell_label));
				}
				if (!jsonObject.isNull(support_district)) {
					message.setSupportDistrict(jsonObject.getBoolean(support_district));
				}
				// Each city is added as soon as it is read, so a wrong-typed value in a later
				// element keeps the earlier cities and drops the rest.
				messageList.add(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<MoreCityChangeMessage> getList() {
		if (messageList != null) {
			return messageList;
		} else {
			return null;
		}

	}
}
