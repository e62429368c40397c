/*
 * Parses one JSON error object into a single ErrorMessage in a list, copying code, errorcode,
 * errorMessage and message when each is present and not null.
 */
package com.lornera.fangjia.control.parseJSON;

import com.lornera.fangjia.domain.ErrorMessage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * ErrorMessage Parse
 * */
public class ErrorJSON {
	
	private String json;	
	private String code_label = "code";
	private String errorcode_label = "errorcode";
	private String errorMessage_label = "errorMessage";
	private String message_label = "message";
	private ArrayList<ErrorMessage> messageList;
	
	private ErrorMessage message;
	
	/**
	 * Parsing runs once here; since parseJSON is public, calling it again appends a second
	 * ErrorMessage rather than replacing the first.
	 */
	public ErrorJSON(String json){
		this.json = json;
		messageList = new ArrayList<ErrorMessage>();
		parseJSON();
	}
	
	public void parseJSON(){
		try {
				JSONObject jsonitem = new JSONObject(json);
				message = new ErrorMessage();
				
				if (!jsonitem.isNull(code_label)){
					message.setCode(jsonitem.getString(code_label));
				}
				if (!jsonitem.isNull(errorcode_label)){
					message.setErrorcode(jsonitem.getString(errorcode_label));
				}
				if (!jsonitem.isNull(errorMessage_label)){
					message.setErrorMessage(jsonitem.getString(errorMessage_label));
				}
				if (!jsonitem.isNull(message_label)){
					message.setMessage(jsonitem.getString(message_label));
				}
				messageList.add(message);
		 	}
		 	catch (Exception e) {
		 		e.printStackTrace();
		 	}	
	}
	
	/**
	 * messageList is set in the constructor and never reassigned, so this returns a non-null list.
	 */
	public ArrayList<ErrorMessage> getList(){
		if(messageList!=null){
			return messageList;
		}else{
			return null;
		}
	}
	
	
}
