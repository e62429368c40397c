/*
 * Builds a list of house listings from a JSON object whose houses array holds one object per
 * house, leaving out the house whose id equals currentId. The constructor stores both inputs and
 * parses at once, and getList returns the result. Each kept house becomes a SellListMessage with
 * every present, non-null field copied as a string. The top-level totalCount is copied onto each
 * one, and its pictures become an array whose first entry is also set as the main picture.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.SellListMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeHousesJSON {
	private ArrayList<SellListMessage> messageList;
	private SellListMessage message;
	private String json;
	/**
	 * Id of the house to exclude. If it is null, id.equals returns false for every house, so none
	 * are skipped.
	 */
	private String currentId;

	public LikeHousesJSON(String json, String currentId) {
		super();
		this.json = json;
		this.currentId = currentId;
		messageList = new ArrayList<SellListMessage>();
		// Field initializers for the labels below run before this constructor body, so the keys
		// are set when parsing starts.
		parseMyMapJSON();
	}

	private String houses_label = "houses";
	private String address_label = "address";
	private String area_label = "area";
	private String avatar_label = "avatar";
	private String block_label = "block";
	private String city_label = "city";
	private String company_label = "company";
	private String contactPeople_label = "contactPeople";
	private String creationDate_label = "creationDate";
	private String description_label = "description";
	private String direction_label = "direction";
	private String districtName_label = "districtName";
	private String fitment_label = "fitment";
	private String floor_label = "floor";
	private String hall_label = "hall";
	private String height_label = "height";
	private String id_label = "id";
	private String mobile_label = "mobile";
	private String name_label = "name";
	private String pics_label = "pics";
	private String publishDate_label = "publishDate";
	private String region_label = "region";
	private String room_label = "room";
	private String toilet_label = "toilet";
	private String totalPrice_label = "totalPrice";
	private String totalCount_label = "totalCount";

	private void parseMyMapJSON() {
		try {

			JSONObject jsonobject = new JSONObject(json);
			// A missing array throws and yields an empty list.
			JSONArray jsonarray = jsonobject.getJSONArray(houses_label);
			// Houses are added one by one. A JSONException partway through, such as a house with
			// no id, keeps the houses already added and drops the rest.
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject districtsObject = jsonarray.optJSONObject(i);
				// The id is read with getString before the skip test, so it is required for every
				// house, including the one being excluded.
				String id = districtsObject.getString(id_label);

				/** 跳过当前房源 */
				if (!id.equals(currentId)) {

					// Example: ids a, b and c with currentId b give a list of a and c, in that
					// order.
					message = new SellListMessage();
					/** 地址 */
					if (!districtsObject.isNull(address_label)) {
						message.setAddress(districtsObject.getString(address_label));
					}

					/** 面积 */
					if (!districtsObject.isNull(area_label)) {
						message.setArea(districtsObject.getString(area_label));
					}

					/** 经纪人头像的路径 */
					if (!districtsObject.isNull(avatar_label)) {
						message.setAvatar(districtsObject.getString(avatar_label));
					}

					/** 板块 */
					if (!districtsObject.isNull(block_label)) {
						message.setBlock(districtsObject.getString(block_label));
					}

					/** 城市 */
					if (!districtsObject.isNull(city_label)) {
						message.setCity(districtsObject.getString(city_label));
					}

					/** 经纪人公司 */
					if (!districtsObject.isNull(company_label)) {
						message.setCompany(districtsObject.getString(company_label));
					}

					/** 经纪人名字 */
					if (!districtsObject.isNull(contactPeople_label)) {
						message.setContactPeople(districtsObject.getString(contactPeople_label));
					}

					/** 创建时间 */
					if (!districtsObject.isNull(creationDate_label)) {
						message.setCreationDate(districtsObject.getString(creationDate_label));
					}

					/** 房源描述 */
					if (!districtsObject.isNull(description_label)) {
						message.setDescription(districtsObject.getString(description_label));
					}

					/** 区域名称 */
					if (!districtsObject.isNull(districtName_label)) {
						message.setDistrictName(districtsObject.getString(districtName_label));
					}

					/** 装修 */
					if (!districtsObject.isNull(fitment_label)) {
						message.setFitment(districtsObject.getString(fitment_label));
					}

					/** 楼层 */
					if (!districtsObject.isNull(floor_label)) {
						message.setFloor(districtsObject.getString(floor_label));
					}

					/** 楼高 */
					if (!districtsObject.isNull(height_label)) {
						message.setHeight(districtsObject.getString(height_label));
					}

					/** 房源id */
					if (!districtsObject.isNull(id_label)) {
						// Reuses the id already read above rather than reading the key again.
						message.setId(id);
					}

					/** 经纪人手机号码 */
					if (!districtsObject.isNull(mobile_label)) {
						message.setMobile(districtsObject.getString(mobile_label));
					}

					/** 房源名字 */
					if (!districtsObject.isNull(name_label)) {
						message.setName(districtsObject.getString(name_label));
					}

					/** 发布时间 */
					if (!districtsObject.isNull(publishDate_label)) {
						message.setPublishDate(districtsObject.getString(publishDate_label));
					}

					/** 房源区域 */
					if (!districtsObject.isNull(region_label)) {
						message.setRegion(districtsObject.getString(region_label));
					}

					/** 室 */
					if (!districtsObject.isNull(room_label)) {
						message.setRoom(districtsObject.getString(room_label));
					}

					/** 卫 */
					if (!districtsObject.isNull(toilet_label)) {
						message.setToilet(districtsObject.getString(toilet_label));
					}

					/** 总价 */
					if (!districtsObject.isNull(totalPrice_label)) {
						message.setTotalPrice(districtsObject.getString(totalPrice_label));
					}

					/** 厅 */
					if (!districtsObject.isNull(hall_label)) {
						message.setHall(districtsObject.getString(hall_label));
					}

					/** 朝向 */
					if (!districtsObject.isNull(direction_label)) {
						message.setDirection(districtsObject.getString(direction_label));
					}

					/** 房源总数 */
					if (!jsonobject.isNull(totalCount_label)) {
						// totalCount lives on the top-level object, not on the house, so every
						// kept house gets the same value.
						message.setTotalCount(jsonobject.getString(totalCount_label));
					}

					/** 房源的图片路径 */
					if (!districtsObject.isNull(pics_label)) {
						JSONArray picsJsonArray = districtsObject.getJSONArray(pics_label);
						// Copied into a String array in order. An empty pics array gives a
						// zero-length array and leaves the main picture unset.
						String[] arrPhoto = new String[picsJsonArray.length()];
						for (int j = 0; j < picsJsonArray.length(); j++) {
							arrPhoto[j] = picsJsonArray.getString(j);
						}
						message.setPics(arrPhoto);
						if (arrPhoto != null && arrPhoto.length > 0) {
							// The first picture doubles as the single picture; for example, pics
							// [p1, p2] sets pic to p1.
							message.setPic(arrPhoto[0]);
						}
					}

					messageList.add(message);
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Returns the list filled in the constructor, which may be empty, or partial after a parse
	 * error.
	 */
	public ArrayList<SellListMessage> getList() {
		if (messageList != null) {
			return messageList;
		} else {
			return null;
		}
	}
}
