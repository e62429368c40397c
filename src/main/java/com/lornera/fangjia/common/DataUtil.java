/*
 * Static helpers that bucket prices into levels, count the days between formatted date strings and
 * strip HTML tags.
 */
package com.lornera.fangjia.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {
	
	/**
	 * Maps a price into levels 1 to 5 over [min, max]. For example, min 0 and max 100 give a range
	 * of 21, so 50 becomes level 3 and 100 becomes level 5. Unparseable input, min equal to max,
	 * or a price outside the range returns 1.
	 */
	public static int getPriceLevel(String price, int min, int max) {
		int _price, level = 1;
		try {
			_price = Integer.parseInt(price);
			if (min<0) {min = 0;};
			if (_price >= min && _price <= max && min != max) { 
				int range = ((max - min) / 5) + 1;
				level = ((_price - min) / range) + 1;
			}
		} catch (Exception e) {
		}
		return level;
	}
	
	/**
	 * Returns the whole days of dateStr1 minus dateStr2, truncated toward zero, so 36 hours gives
	 * 1 and the result is negative when dateStr1 is earlier. Returns 0 if either string fails to
	 * parse.
	 */
	public static Long getAfterDays(String dateStr1, String dateStr2) {
		long days = 0;
		try { 
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date date1 = myFormatter.parse(dateStr1);
			Date date2 = myFormatter.parse(dateStr2); 
			long diff = date1.getTime() - date2.getTime();
			days = diff / (1000 * 60 * 60 * 24);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return days;
	}
	
	public static String removeHtml(String html) {
		String result = "";
		if (html != null &&html != "") {
			String regEx = "<[^>]*>"; // 定义HTML标签的正则表达式
			result = html.replaceAll(regEx, ""); // 删除HTML标签
		}
		return result;
	}
	

	public static void main(String[] args ) {
		System.out.println("");
	}
}
