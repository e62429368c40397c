/*
 * Mutable holder pairing an Android Bitmap with name and status strings; it keeps a reference to
 * the bitmap, so the bitmap stays reachable for as long as this object is.
 */
package com.lornera.fangjia.domain;

import android.graphics.Bitmap;

public class MoreMessage {
	private Bitmap bitmap;
	private String name;
	private String status;
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
