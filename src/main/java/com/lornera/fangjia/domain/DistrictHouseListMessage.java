/*
 * Holds a single address string that can only be set.
 */
package com.lornera.fangjia.domain;

public class DistrictHouseListMessage {
	private String address;
	
	public void setAddress(String address) {
		this.address = address;
	}

}
