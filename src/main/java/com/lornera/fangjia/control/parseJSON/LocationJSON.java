/*
 * Reads one JSON object describing a position into a single LocationMessage. Latitude, longitude
 * and accuracy come from the location object, country, country code, region, city, street and
 * street number from its nested address object, and access_token from the top level. Every key is
 * optional and checked with isNull, so absent parts leave fields unset. Any Exception, including
 * unparseable text, is printed and leaves the list returned by getList empty.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.LocationMessage;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocationJSON {
	private ArrayList<LocationMessage> messageList;
	private LocationMessage message;
	private String json;

	public LocationJSON(String json) {
		super();
		this.json = json;
		messageList = new ArrayList<LocationMessage>();
		// Parses during construction; the key fields declared below are initialized before this
		// body runs.
		parseJSON();
	}

	private String location_lable = "location";
	private String latitude_lable = "latitude";
	private String longitude_lable = "longitude";
	private String address_lable = "address";
	private String country_lable = "country";
	private String country_code_lable = "country_code";
	private String region_lable = "region";
	private String city_lable = "city";
	private String street_lable = "street";
	private String street_number_lable = "street_number";
	private String accuracy_lable = "accuracy";
	private String access_token_lable = "access_token";

	public void parseJSON() {

		try {
			JSONObject jsonObject = new JSONObject(json);
			message = new LocationMessage();

			// Without a location object only access_token can be filled, yet a message is still
			// added.
			if (!jsonObject.isNull(location_lable)) {
				JSONObject locationObject = jsonObject.getJSONObject(location_lable);
				if (!locationObject.isNull(latitude_lable)) {
					message.setLatitude(locationObject.getString(latitude_lable));
				}
				if (!locationObject.isNull(longitude_lable)) {
					message.setLongitude(locationObject.getString(longitude_lable));
				}
				if (!locationObject.isNull(address_lable)) {
					// The address is nested inside location, so it is read only when location is
					// present.
					JSONObject addressObject = locationObject.getJSONObject(address_lable);
					if (!addressObject.isNull(country_lable)) {
						message.setCountry(addressObject.getString(country_lable));
					}
					if (!addressObject.isNull(country_code_lable)) {
						message.setCountry_code(addressObject.getString(country_code_lable));
					}
					if (!addressObject.isNull(region_lable)) {
						message.setRegion(addressObject.getString(region_lable));
					}
					if (!addressObject.isNull(city_lable)) {
						message.setCity(addressObject.getString(city_lable));
					}
					if (!addressObject.isNull(street_lable)) {
						message.setStreet(addressObject.getString(street_lable));
					}
					if (!addressObject.isNull(street_number_lable)) {
						message.setStreet_number(addressObject.getString(street_number_lable));
					}
				}
				if (!locationObject.isNull(accuracy_lable)) {
					message.setAccuracy(locationObject.getString(accuracy_lable));
				}

			}
			if (!jsonObject.isNull(access_token_lable)) {
				message.setAccess_token(jsonObject.getString(access_token_lable));
			}

			// Added once per successful parse, so the list holds exactly one message even if every
			// field was absent.
			messageList.add(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ArrayList<LocationMessage> getList() {
		if (messageList != null) {
			return messageList;
		} else {
			return null;
		}
	}

}
