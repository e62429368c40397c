/*
 * Turns one JSON document of filter options into a single FilterDataMessage holding the city name,
 * the district price bands and kinds, the regions with their blocks, and the area, room and
 * total-price bands for rent and for sell. The constructor creates every list and then calls
 * parseMyMapJSON, which fills the per-section lists held in fields and hands each list to the
 * message. getList then returns the list that holds that one message. Parsing is all-or-nothing:
 * the message is added only after every required section has been read, so any JSONException
 * leaves the returned list empty.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.AvgPricesMessage;
import com.lornera.fangjia.domain.BlocksMessge;
import com.lornera.fangjia.domain.FilterDataMessage;
import com.lornera.fangjia.domain.RegionsMessge;
import com.lornera.fangjia.domain.RentareasMessage;
import com.lornera.fangjia.domain.RentroomsMessage;
import com.lornera.fangjia.domain.RenttotalPricesMessage;
import com.lornera.fangjia.domain.SellareasMessage;
import com.lornera.fangjia.domain.SellroomsMessage;
import com.lornera.fangjia.domain.SelltotalPricesMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterDataJSON {
	/**
	 * Raw JSON text that the constructor stores for parseMyMapJSON to read.
	 */
	private String json;

	/** 返回数据类 */
	private FilterDataMessage message;
	/**
	 * Holds at most one FilterDataMessage per parse, and stays empty if parsing throws before the
	 * end.
	 */
	private ArrayList<FilterDataMessage> messageList;

	/** 返回数据里有关均价的类 */
	private AvgPricesMessage avgPricesMessage;
	/**
	 * Filled by the avgPrices loop, and the same list object is handed to the message on every
	 * iteration. Nothing clears it, so another call to parseMyMapJSON would append the same bands
	 * again.
	 */
	private ArrayList<AvgPricesMessage> avgPricesMessageList;

	/** 返回数据里有关区域的类 */
	private ArrayList<RegionsMessge> regionsMessgeList;
	private RegionsMessge regionsMessge;

	/** 返回数据里有关区域里的板块的类 */
	private BlocksMessge blocksMessage;
	/**
	 * The regions loop swaps in a fresh list for each region, so the instance made in the
	 * constructor is never filled.
	 */
	private ArrayList<BlocksMessge> blocksMessageList;

	/** 返回数据里有关出租的面积 */
	private RentareasMessage rentareasMessage;
	private ArrayList<RentareasMessage> rentareasMessageList;

	/** 返回数据里有关出租的室 */
	private RentroomsMessage rentroomsMessage;
	private ArrayList<RentroomsMessage> rentroomsMessageList;

	/** 返回数据里有关出售的总价 */
	private SelltotalPricesMessage selltotalPricesMessage;
	private ArrayList<SelltotalPricesMessage> selltotalPricesMessageList;

	/** 返回数据里有关出售的面积 */
	private SellareasMessage sellareasMessage;
	private ArrayList<SellareasMessage> sellareasMessageList;

	/** 返回数据里有关出售的室 */
	private SellroomsMessage sellroomsMessage;
	private ArrayList<SellroomsMessage> sellroomsMessageList;

	/** 返回数据里有关出租的总价 */
	private RenttotalPricesMessage renttotalPricesMessage;
	private ArrayList<RenttotalPricesMessage> renttotalPricesMessageList;

	/**
	 * Parses right away, so results are ready through getList as soon as the object exists. A
	 * parse error only shows up as an empty list plus a printed stack trace.
	 */
	public FilterDataJSON(String json) {
		super();
		this.json = json;

		messageList = new ArrayList<FilterDataMessage>();

		avgPricesMessageList = new ArrayList<AvgPricesMessage>();
		regionsMessgeList = new ArrayList<RegionsMessge>();
		blocksMessageList = new ArrayList<BlocksMessge>();
		rentareasMessageList = new ArrayList<RentareasMessage>();
		rentroomsMessageList = new ArrayList<RentroomsMessage>();
		renttotalPricesMessageList = new ArrayList<RenttotalPricesMessage>();
		sellareasMessageList = new ArrayList<SellareasMessage>();
		sellroomsMessageList = new ArrayList<SellroomsMessage>();
		selltotalPricesMessageList = new ArrayList<SelltotalPricesMessage>();

		// The label fields are declared below this constructor, but Java runs field initializers
		// before the constructor body, so they already hold their key strings when parsing starts.
		parseMyMapJSON();
	}

	/**
	 * JSON key names; name, lower, upper, lat, lng, areas, rooms and totalPrices are reused under
	 * different parent objects.
	 */
	private String city_label = "city";
	private String district_label = "district";
	private String avgPrices_label = "avgPrices";
	private String lower_label = "lower";
	private String name_label = "name";
	private String upper_label = "upper";
	private String kinds_label = "kinds";
	private String regions_label = "regions";
	private String blocks_label = "blocks";
	private String lat_label = "lat";
	private String lng_label = "lng";
	private String rent_label = "rent";
	private String areas_label = "areas";
	private String rooms_label = "rooms";
	private String value_label = "value";
	private String totalPrices_label = "totalPrices";
	private String sell_label = "sell";

	/**
	 * Reads the sections in a fixed order: city, then district (avgPrices, then kinds), then
	 * regions, then rent and sell (each with areas, rooms, totalPrices). Those keys are fetched
	 * with get methods, so a missing one throws JSONException and skips the final add. Fields
	 * inside each item are guarded by isNull, so a missing or JSON-null item field just leaves
	 * that setter uncalled.
	 */
	public void parseMyMapJSON() {

		try {
			// Malformed text throws here, before any message is created, and lands in the catch
			// below.
			JSONObject jsonObject = new JSONObject(json);
			message = new FilterDataMessage();

			/** 城市 */
			message.setCity(jsonObject.getString(city_label));

			/** 分区域，价格区间 */
			JSONObject districtObject = jsonObject.getJSONObject(district_label);

			/** 均价，最大值，最小值 */
			JSONArray avgPricesJSONArray = districtObject.getJSONArray(avgPrices_label);
			// Each band keeps lower, name and upper as strings; for an item with only name and
			// lower, just two setters run.
			for (int avgPricesCount = 0; avgPricesCount < avgPricesJSONArray.length(); avgPricesCount++) {
				JSONObject itemJsonObject = avgPricesJSONArray.getJSONObject(avgPricesCount);
				avgPricesMessage = new AvgPricesMessage();

				if (!itemJsonObject.isNull(lower_label)) {
					avgPricesMessage.setLower(itemJsonObject.getString(lower_label));
				}
				if (!itemJsonObject.isNull(name_label)) {
					avgPricesMessage.setName(itemJsonObject.getString(name_label));
				}
				if (!itemJsonObject.isNull(upper_label)) {
					avgPricesMessage.setUpper(itemJsonObject.getString(upper_label));
				}

				avgPricesMessageList.add(avgPricesMessage);
				// Called inside the loop, so an empty avgPrices array never calls this setter and
				// the message keeps whatever it held by default.
				message.setAvgPricesMessageList(avgPricesMessageList);
			}

			/** 种类 */
			JSONArray kindsJSONArray = districtObject.getJSONArray(kinds_label);
			// Sized to the JSON array so each kind lands at the same index; an empty kinds array
			// gives a zero-length array, which is still set on the message.
			String[] s_kinds = new String[kindsJSONArray.length()];
			for (int kindsCount = 0; kindsCount < kindsJSONArray.length(); kindsCount++) {
				s_kinds[kindsCount] = kindsJSONArray.getString(kindsCount);
			}
			message.setKindsArray(s_kinds);

			/** 区域,板块 */
			JSONArray regionsjsonArray = jsonObject.getJSONArray(regions_label);
			for (int regionscount = 0; regionscount < regionsjsonArray.length(); regionscount++) {
				JSONObject itemregionsObject = regionsjsonArray.getJSONObject(regionscount);
				regionsMessge = new RegionsMessge();
				// A new list per region keeps blocks from piling up across regions. With two
				// regions holding 3 and 0 blocks, the first gets a list of 3 and the second an
				// empty list rather than the same 3.
				blocksMessageList = new ArrayList<BlocksMessge>();

				if (!itemregionsObject.isNull(name_label)) {
					regionsMessge.setName(itemregionsObject.getString(name_label));
				}
				if (!itemregionsObject.isNull(lat_label)) {
					regionsMessge.setLat(itemregionsObject.getString(lat_label));
				}
				if (!itemregionsObject.isNull(lng_label)) {
					regionsMessge.setLng(itemregionsObject.getString(lng_label));
				}
				/** 区域内的版块 */
				if (itemregionsObject.has(blocks_label)) {
					// The blocks key is optional and checked with has; a region without it still
					// gets the empty list made above.
					JSONArray blocksJSONArray = itemregionsObject.getJSONArray(blocks_label);
					for (int blockscount = 0; blockscount < blocksJSONArray.length(); blockscount++) {

						blocksMessage = new BlocksMessge();
						JSONObject itemblocksObject = blocksJSONArray.getJSONObject(blockscount);
						if (!itemblocksObject.isNull(name_label)) {
							blocksMessage.setBlocksName(itemblocksObject.getString(name_label));
						}
						if (!itemblocksObject.isNull(lat_label)) {
							blocksMessage.setBlocksLat(itemblocksObject.getString(lat_label));
						}
						if (!itemblocksObject.isNull(lng_label)) {
							blocksMessage.setBlocksLng(itemblocksObject.getString(lng_label));
						}

						blocksMessageList.add(blocksMessage);
					}
				}

				// Set even when there were no blocks, so every parsed region carries its own list.
				regionsMessge.setBlocksList(blocksMessageList);
				regionsMessgeList.add(regionsMessge);
				message.setRegionsMessgeList(regionsMessgeList);

			}

			/** 出租 */
			JSONObject rentJsonObject = jsonObject.getJSONObject(rent_label);

			/** 面积 */
			JSONArray rentareasjsonArray = rentJsonObject.getJSONArray(areas_label);
			// Rent and sell are required objects, and within each of them areas, rooms and
			// totalPrices are required arrays. Each array becomes its own list in document order.
			for (int areascount = 0; areascount < rentareasjsonArray.length(); areascount++) {
				JSONObject itemareasObject = rentareasjsonArray.getJSONObject(areascount);
				rentareasMessage = new RentareasMessage();
				if (!itemareasObject.isNull(lower_label)) {
					rentareasMessage.setLower(itemareasObject.getString(lower_label));
				}
				if (!itemareasObject.isNull(name_label)) {
					rentareasMessage.setName(itemareasObject.getString(name_label));
				}
				if (!itemareasObject.isNull(upper_label)) {
					rentareasMessage.setUpper(itemareasObject.getString(upper_label));
				}
				rentareasMessageList.add(rentareasMessage);
				message.setRentareasMessageList(rentareasMessageList);
			}

			/** 室 */
			JSONArray rentroomsJSONArray = rentJsonObject.getJSONArray(rooms_label);
			// Room options carry a name and a value instead of a lower/upper range.
			for (int roomscount = 0; roomscount < rentroomsJSONArray.length(); roomscount++) {
				JSONObject itemroomsObject = rentroomsJSONArray.getJSONObject(roomscount);
				rentroomsMessage = new RentroomsMessage();

				if (!itemroomsObject.isNull(name_label)) {
					rentroomsMessage.setName(itemroomsObject.getString(name_label));
				}
				if (!itemroomsObject.isNull(value_label)) {
					rentroomsMessage.setValue(itemroomsObject.getString(value_label));
				}

				rentroomsMessageList.add(rentroomsMessage);
				message.setRentroomsMessageList(rentroomsMessageList);
			}

			/** 总价 */
			JSONArray renttotalPricesJSONArray = rentJsonObject.getJSONArray(totalPrices_label);
			// Rent total-price bands are parsed the same way as the avgPrices bands.
			for (int totalPricescount = 0; totalPricescount < renttotalPricesJSONArray.length(); totalPricescount++) {

				JSONObject itemObject = renttotalPricesJSONArray.getJSONObject(totalPricescount);
				renttotalPricesMessage = new RenttotalPricesMessage();

				if (!itemObject.isNull(lower_label)) {
					renttotalPricesMessage.setLower(itemObject.getString(lower_label));
				}
				if (!itemObject.isNull(name_label)) {
					renttotalPricesMessage.setName(itemObject.getString(name_label));
				}
				if (!itemObject.isNull(upper_label)) {
					renttotalPricesMessage.setUpper(itemObject.getString(upper_label));
				}

				renttotalPricesMessageList.add(renttotalPricesMessage);
				message.setRenttotalPricesMessageList(renttotalPricesMessageList);
			}

			/** 出售 */
			JSONObject sellJsonObject = jsonObject.getJSONObject(sell_label);

			/** 面积 */
			JSONArray sellareasJSONArray = sellJsonObject.getJSONArray(areas_label);
			// Sell mirrors rent: areas, rooms and totalPrices in that order, each loop reusing its
			// own field for the current item.
			for (int areascount = 0; areascount < sellareasJSONArray.length(); areascount++) {
				JSONObject itemObject = sellareasJSONArray.getJSONObject(areascount);
				sellareasMessage = new SellareasMessage();

				if (!itemObject.isNull(lower_label)) {
					sellareasMessage.setLower(itemObject.getString(lower_label));
				}
				if (!itemObject.isNull(name_label)) {
					sellareasMessage.setName(itemObject.getString(name_label));
				}
				if (!itemObject.isNull(upper_label)) {
					sellareasMessage.setUpper(itemObject.getString(upper_label));
				}

				sellareasMessageList.add(sellareasMessage);
				message.setSellareasMessageList(sellareasMessageList);
			}

			/** 室 */
			JSONArray sellroomsJSONArray = sellJsonObject.getJSONArray(rooms_label);
			for (int roomscount = 0; roomscount < sellroomsJSONArray.length(); roomscount++) {
				JSONObject itemroomsObject = sellroomsJSONArray.getJSONObject(roomscount);
				sellroomsMessage = new SellroomsMessage();

				if (!itemroomsObject.isNull(name_label)) {
					sellroomsMessage.setName(itemroomsObject.getString(name_label));
				}
				if (!itemroomsObject.isNull(value_label)) {
					sellroomsMessage.setValue(itemroomsObject.getString(value_label));
				}

				sellroomsMessageList.add(sellroomsMessage);
				message.setSellroomsMessageList(sellroomsMessageList);
			}

			/** 总价 */
			JSONArray selltotalPricesJSONArray = sellJsonObject.getJSONArray(totalPrices_label);
			for (int totalPricescount = 0; totalPricescount < selltotalPricesJSONArray.length(); totalPricescount++) {
				JSONObject itemObject = selltotalPricesJSONArray.getJSONObject(totalPricescount);
				selltotalPricesMessage = new SelltotalPricesMessage();

				if (!itemObject.isNull(lower_label)) {
					selltotalPricesMessage.setLower(itemObject.getString(lower_label));
				}
				if (!itemObject.isNull(name_label)) {
					selltotalPricesMessage.setName(itemObject.getString(name_label));
				}
				if (!itemObject.isNull(upper_label)) {
					selltotalPricesMessage.setUpper(itemObject.getString(upper_label));
				}

				selltotalPricesMessageList.add(selltotalPricesMessage);
				message.setSelltotalPricesMessageList(selltotalPricesMessageList);
			}

			// Reached only when every required section parsed, so the list gets either one
			// complete message or nothing.
			messageList.add(message);

		} catch (JSONException e) {
			// Errors are only printed; callers find out through an empty list.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the list built during construction, holding zero or one message.
	 */
	public ArrayList<FilterDataMessage> getList() {
		if (messageList != null) {
			return messageList;
		} else {
			return null;
		}

	}
}
