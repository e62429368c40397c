/*
 * Holds one block's name with its latitude and longitude, all kept as plain strings. The getters
 * and setters store and return the values unchanged, with no parsing or range check.
 */
package com.lornera.fangjia.domain;

public class BlocksMessge {
	
	private String blocksName;  		//区域名称
	private String blocksLat;   		//纬度
	private String blocksLng;   		//经度
	
	
	public String getBlocksName() {
		return blocksName;
	}
	
	public void setBlocksName(String blocksName) {
		this.blocksName = blocksName;
	}
	
	public String getBlocksLat() {
		return blocksLat;
	}
	
	public void setBlocksLat(String blocksLat) {
		this.blocksLat = blocksLat;
	}
	
	public String getBlocksLng() {
		return blocksLng;
	}
	
	public void setBlocksLng(String blocksLng) {
		this.blocksLng = blocksLng;
	}
	
}
