/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not served): the request's settings.
 * Only the scan span is kept; the stand-in has one mode (the GPS provider) and passes fixes on as given.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
