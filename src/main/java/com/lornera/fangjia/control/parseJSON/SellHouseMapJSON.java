/*
 * Converts a sale map response into SellListMessage objects, one per entry of the top-level
 * "districts" array. Parsing runs once in the constructor, and getList returns the result. Each
 * entry must have address, city, description, lat, lng, name, region and sellCount, and the
 * top-level object must have totleSize. A missing one throws, which is printed and ends parsing
 * with the earlier districts kept. Only block and the stat figures fall back to "--" when their
 * key is absent.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.SellListMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SellHouseMapJSON
 * @Description::出售地图页面解析类
 */
public class SellHouseMapJSON {

    private ArrayList<SellListMessage> messageList;
    /**
     * Reassigned per district, so after parsing it refers to the last message added.
     */
    private SellListMessage message;
    private String districts_label = "districts";
    private String address_label = "address";
    private String block_label = "block";
    private String city_label = "city";
    private String description_label = "description";
    private String lat_label = "lat";
    private String lng_label = "lng";
    private String name_label = "name";
    private String region_label = "region";
    private String sellCount_label = "sellCount";
    private String stat_label = "stat";
    private String defaultAvgPrice_label = "defaultAvgPrice";
    private String defaultMarkup_label = "defaultMarkup";
    private String defaultWeekMarkup_label = "defaultWeekMarkup";
    private String weekend_label = "weekend";
    private String totleSize_label = "totleSize";

    private String json;

    public SellHouseMapJSON(String json) {
        super();
        this.json = json;
        messageList = new ArrayList<SellListMessage>();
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
                message = new SellListMessage();
                // totleSize comes from the top-level object, so every message carries the same
                // value.
                message.setTotleSize(objectJSON.getString(totleSize_label));
                message.setAddress(itemJson.getString(address_label));
                // has() is true even when the value is JSON null, so only a missing key gets the
                // "--" placeholder.
                if (itemJson.has(block_label)) {
                    message.setBlock(itemJson.getString(block_label));
                } else {
                    message.setBlock("--");
                }
                message.setCity(itemJson.getString(city_label));
                message.setDescription(itemJson.getString(description_label));
                // Coordinates are read as doubles. A missing or non-numeric value throws and stops
                // the loop here.
                message.setLat(itemJson.getDouble(lat_label));
                message.setLng(itemJson.getDouble(lng_label));
                message.setName(itemJson.getString(name_label));
                message.setRegion(itemJson.getString(region_label));
                message.setSellCount(itemJson.getString(sellCount_label));
                // All four figures come from the first object of the stat array, and an empty
                // array throws at getJSONObject(0) and ends parsing. When stat is absent, all four
                // fields are set to "--".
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
                // A district is added only after every read succeeds, so one that throws partway
                // is not in the list.
                messageList.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list instance itself, which is never null because the constructor allocates it.
     */
    public ArrayList<SellListMessage> getList() {
        return (messageList != null) ? (messageList) : (null);
    }
}
