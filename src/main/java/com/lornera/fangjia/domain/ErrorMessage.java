/*
 * Holds an error reply's fields as strings; code and errorcode can be set but not read back, while
 * errorMessage and message have both accessors.
 */
package com.lornera.fangjia.domain;

public class ErrorMessage {
	private String code;
	private String errorcode;
	private String errorMessage;
	private String message;
	
	public void setCode(String code) {
		this.code = code;
	}
	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
