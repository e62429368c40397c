/*
 * Mutable holder for one record: a long dbID set through setdbID, plus num, info and time strings;
 * time is kept as plain text and never parsed here.
 */
package com.lornera.fangjia.domain;

public class PhoneRecordMessage {
	private long dbID;
	private String num;
	private String info;
	private String time;
	
	public void setdbID(long dbID) {
		this.dbID = dbID;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

}
