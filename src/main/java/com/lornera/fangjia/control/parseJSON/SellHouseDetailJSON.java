/*
 * Reads a single sale-house detail JSON object into one SellListMessage. Parsing runs once in the
 * constructor, so getMsg only returns the stored result. Fields are read straight from the
 * top-level object, and each is copied only when its key is present and not JSON null. The "pics"
 * array is copied whole, and its first entry also becomes the main picture. On a JSONException the
 * stack trace is printed, and the message keeps whatever fields were set before the failure.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.SellListMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SellHouseDetailJSON
 * @Description:出售详情页面解析类
 */
public class SellHouseDetailJSON {
    /**
     * Never null after construction: the constructor assigns an empty instance before parsing, and
     * parseMyMapJSON replaces it only once the JSON text has been parsed.
     */
    private SellListMessage message;

    //公用常量
    // 【区域】
    private String districtName_label = "districtName";
    // 【地址】
    private String address_label = "address";
    // 【面积】
    private String area_label = "area";
    // 【头像】
    private String avatar_label = "avatar";
    // 【小区】
    private String block_label = "block";
    // 【城市】
    private String city_label = "city";
    // 【公司】
    private String company_label = "company";
    // 【房源联系人】
    private String contactPeople_label = "contactPeople";
    // 【上架时间】
    private String creationDate_label = "creationDate";
    // 【特色描述】
    private String description_label = "description";
    // 【朝向】
    private String direction_label = "direction";
    // 【装修】
    private String fitment_label = "fitment";
    // 【楼层】
    private String floor_label = "floor";
    // 【客厅】
    private String hall_label = "hall";
    // 【高度】
    private String height_label = "height";
    // 【房源id】
    private String id_label = "id";
    // 【联系电话】
    private String mobile_label = "mobile";
    // 【房源名称】
    private String name_label = "name";
    // 【图】
    private String pics_label = "pics";
    // 【操作时间】
    private String publishDate_label = "publishDate";
    // 【区】
    private String region_label = "region";
    // 【卧室】
    private String room_label = "room";
    // 【卫生间】
    private String toilet_label = "toilet";
    // 【总价】
    private String totalPrice_label = "totalPrice";

    /**
     * Raw response text, read only by parseMyMapJSON during construction.
     */
    private String json;

    public SellHouseDetailJSON(String json) {
        super();
        this.json = json;
        // If new JSONObject throws, this empty message is what getMsg returns.
        message = new SellListMessage();
        parseMyMapJSON();
    }

    private void parseMyMapJSON() {
        JSONObject objectJSON = null;
        try {
            objectJSON = new JSONObject(json);
            // Created only after the text parses, so a malformed string still yields the
            // constructor's empty message rather than a partly filled one.
            message = new SellListMessage();
            // isNull covers both a missing key and an explicit JSON null; either one leaves the
            // field at the message's default.
            if (!objectJSON.isNull(address_label)) {
                message.setAddress(objectJSON.getString(address_label));
            }
            if (!objectJSON.isNull(area_label)) {
                message.setArea(objectJSON.getString(area_label));
            }
            if (!objectJSON.isNull(avatar_label)) {
                message.setAvatar(objectJSON.getString(avatar_label));
            }
            if (!objectJSON.isNull(block_label)) {
                message.setBlock(objectJSON.getString(block_label));
            }
            if (!objectJSON.isNull(city_label)) {
                message.setCity(objectJSON.getString(city_label));
            }
            if (!objectJSON.isNull(company_label)) {
                message.setCompany(objectJSON.getString(company_label));
            }
            if (!objectJSON.isNull(contactPeople_label)) {
                message.setContactPeople(objectJSON.getString(contactPeople_label));
            }
            if (!objectJSON.isNull(creationDate_label)) {
                message.setCreationDate(objectJSON.getString(creationDate_label));
            }
            if (!objectJSON.isNull(description_label)) {
                message.setDescription(objectJSON.getString(description_label));
            }
            if (!objectJSON.isNull(districtName_label)) {
                message.setDistrictName(objectJSON.getString(districtName_label));
            }
            if (!objectJSON.isNull(fitment_label)) {
                message.setFitment(objectJSON.getString(fitment_label));
            }
            if (!objectJSON.isNull(floor_label)) {
                message.setFloor(objectJSON.getString(floor_label));
            }
            if (!objectJSON.isNull(height_label)) {
                message.setHeight(objectJSON.getString(height_label));
            }
            if (!objectJSON.isNull(id_label)) {
                message.setId(objectJSON.getString(id_label));
            }
            if (!objectJSON.isNull(mobile_label)) {
                message.setMobile(objectJSON.getString(mobile_label));
            }
            if (!objectJSON.isNull(name_label)) {
                message.setName(objectJSON.getString(name_label));
            }
            if (!objectJSON.isNull(publishDate_label)) {
                message.setPublishDate(objectJSON.getString(publishDate_label));
            }
            if (!objectJSON.isNull(region_label)) {
                message.setRegion(objectJSON.getString(region_label));
            }
            if (!objectJSON.isNull(room_label)) {
                message.setRoom(objectJSON.getString(room_label));
            }
            if (!objectJSON.isNull(toilet_label)) {
                message.setToilet(objectJSON.getString(toilet_label));
            }
            if (!objectJSON.isNull(totalPrice_label)) {
                message.setTotalPrice(objectJSON.getString(totalPrice_label));
            }
            if (!objectJSON.isNull(hall_label)) {
                message.setHall(objectJSON.getString(hall_label));
            }
            if (!objectJSON.isNull(direction_label)) {
                message.setDirection(objectJSON.getString(direction_label));
            }
            // For pics ["x.jpg","y.jpg","z.jpg"] the message stores all three, and "x.jpg" becomes
            // the main picture. An empty array stores a zero-length array and leaves the main
            // picture unset.
            if (!(objectJSON.isNull(pics_label))) {
                JSONArray arr = objectJSON.getJSONArray(pics_label);
                String[] arrPhoto = new String[arr.length()];
                for (int j = 0; j < arr.length(); j++) {
                    arrPhoto[j] = arr.getString(j);
                }
                message.setPics(arrPhoto);
                if (arrPhoto != null && arrPhoto.length > 0) {
                    //  主图
                    message.setPic(arrPhoto
                            [0]);
                }
            }

        } catch (JSONException e) {
            // The exception is printed rather than rethrown, so getMsg still returns a message
            // after a failed parse.
            e.printStackTrace();
        }
    }



    /**
     * Returns the stored instance, not a copy.
     */
    public SellListMessage getMsg() {
        return message;
    }
}
