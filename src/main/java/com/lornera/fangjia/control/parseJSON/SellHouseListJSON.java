/*
 * Turns a sale-listing JSON response into a list of SellListMessage objects, one per entry of the
 * top-level "houses" array. All parsing is done in the constructor, and getList returns the
 * result. Each listing field is copied only when it is present and not JSON null, and the first
 * "pics" entry also becomes the main picture. The top-level "totalCount" is required here: it is
 * read with getString before any item field, so a response without it yields an empty list. Any
 * JSONException is printed, which ends parsing and keeps the items already added.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.SellListMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SellHouseListJSON
 * @Description:出售列表页面解析类
 */
public class SellHouseListJSON {

    /**
     * Built in place by parseMyMapJSON. It is allocated before parsing, so it is never null.
     */
    private ArrayList<SellListMessage> messageList;
    /**
     * Reassigned per house, so after parsing it refers to the last message added.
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
    // 【房源总数】
    private String totalCount_label = "totalCount";

    /**
     * Top-level key whose array holds one object per house.
     */
    private String houses_label = "houses";

    /**
     * Raw response text, read only during construction.
     */
    private String json;

    public SellHouseListJSON(String json) {
        super();
        this.json = json;
        messageList = new ArrayList<SellListMessage>();
        // Must come after the list is allocated, because parsing appends to it.
        parseMyMapJSON();
    }

    private void parseMyMapJSON() {
        JSONArray arrayJSON;
        try {
            JSONObject objectJSON = new JSONObject(json);
            // getJSONArray throws if "houses" is missing or not an array, which leaves the list
            // empty.
            arrayJSON = objectJSON.getJSONArray(houses_label);
            for (int i = 0; i < arrayJSON.length(); i++) {
                // Each house gets a fresh message, so no field carries over from the previous
                // entry.
                JSONObject itemJson = arrayJSON.optJSONObject(i);
                message = new SellListMessage();
                // Unlike the optional fields below, this read has no null check. With 4 houses and
                // totalCount "120", each of the 4 messages carries "120".
                message.setTotalCount(objectJSON.getString(totalCount_label));
                // isNull is true for a missing key or an explicit JSON null; in both cases the
                // field keeps the message's default.
                if (!itemJson.isNull(address_label)) {
                    message.setAddress(itemJson.getString(address_label));
                }
                if (!itemJson.isNull(area_label)) {
                    message.setArea(itemJson.getString(area_label));
                }
                if (!itemJson.isNull(avatar_label)) {
                    message.setAvatar(itemJson.getString(avatar_label));
                }
                if (!itemJson.isNull(block_label)) {
                    message.setBlock(itemJson.getString(block_label));
                }
                if (!itemJson.isNull(city_label)) {
                    message.setCity(itemJson.getString(city_label));
                }
                if (!itemJson.isNull(company_label)) {
                    message.setCompany(itemJson.getString(company_label));
                }
                if (!itemJson.isNull(contactPeople_label)) {
                    message.setContactPeople(itemJson.getString(contactPeople_label));
                }
                if (!itemJson.isNull(creationDate_label)) {
                    message.setCreationDate(itemJson.getString(creationDate_label));
                }
                if (!itemJson.isNull(description_label)) {
                    message.setDescription(itemJson.getString(description_label));
                }
                if (!itemJson.isNull(districtName_label)) {
                    message.setDistrictName(itemJson.getString(districtName_label));
                }
                if (!itemJson.isNull(fitment_label)) {
                    message.setFitment(itemJson.getString(fitment_label));
                }
                if (!itemJson.isNull(floor_label)) {
                    message.setFloor(itemJson.getString(floor_label));
                }
                if (!itemJson.isNull(height_label)) {
                    message.setHeight(itemJson.getString(height_label));
                }
                if (!itemJson.isNull(id_label)) {
                    message.setId(itemJson.getString(id_label));
                }
                if (!itemJson.isNull(mobile_label)) {
                    message.setMobile(itemJson.getString(mobile_label));
                }
                if (!itemJson.isNull(name_label)) {
                    message.setName(itemJson.getString(name_label));
                }
                if (!itemJson.isNull(publishDate_label)) {
                    message.setPublishDate(itemJson.getString(publishDate_label));
                }
                if (!itemJson.isNull(region_label)) {
                    message.setRegion(itemJson.getString(region_label));
                }
                if (!itemJson.isNull(room_label)) {
                    message.setRoom(itemJson.getString(room_label));
                }
                if (!itemJson.isNull(toilet_label)) {
                    message.setToilet(itemJson.getString(toilet_label));
                }
                if (!itemJson.isNull(totalPrice_label)) {
                    message.setTotalPrice(itemJson.getString(totalPrice_label));
                }
                if (!itemJson.isNull(hall_label)) {
                    message.setHall(itemJson.getString(hall_label));
                }
                if (!itemJson.isNull(direction_label)) {
                    message.setDirection(itemJson.getString(direction_label));
                }
                if (!(objectJSON.isNull(totalCount_label))) {
                    message.setTotalCount(objectJSON.getString(totalCount_label));
                }
                // For pics ["a.jpg","b.jpg"] the message stores both paths and uses "a.jpg" as the
                // main picture. An empty array stores a zero-length array and sets no main
                // picture.
                if (!(itemJson.isNull(pics_label))) {
                    JSONArray photosArray = itemJson
                            .getJSONArray(pics_label);
                    String[] arrPhoto = new String[photosArray.length()];
                    for (int j = 0; j < photosArray.length(); j++) {
                        arrPhoto[j] = photosArray.getString(j);
                    }
                    message.setPics(arrPhoto);
                    if (arrPhoto != null && arrPhoto.length > 0) {
                        //  主图
                        message.setPic(arrPhoto
                                [0]);
                    }
                }
                // A message is appended only after all its fields are read, so an item whose read
                // throws is not added.
                messageList.add(message);
            }
        } catch (JSONException e) {
            // The exception is printed rather than rethrown, so the caller sees the list cut off
            // at the failing item.
            e.printStackTrace();
        }
    }

    /**
     * Returns the list instance itself, so changes made by the caller show through repeated calls.
     */
    public ArrayList<SellListMessage> getList() {
        return (messageList != null) ? messageList : null;
    }
}
