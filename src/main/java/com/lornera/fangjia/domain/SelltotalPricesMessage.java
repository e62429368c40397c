package com.lornera.fangjia.domain;

/**
 * Mutable holder for one named range: a name plus lower and upper bounds, all strings, so whether
 * the bounds are numeric or inclusive is decided by the code that reads them.
 */
public class SelltotalPricesMessage {
	private String lower;
	private String name;
	private String upper;
	
	public String getLower() {
		return lower;
	}
	public void setLower(String lower) {
		this.lower = lower;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUpper() {
		return upper;
	}
	public void setUpper(String upper) {
		this.upper = upper;
	}

}
