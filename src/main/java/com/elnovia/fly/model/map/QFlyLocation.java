/*
 * Serializable map point: latitude and longitude as doubles, both 0.0 until set, plus an address
 * string, with plain getters and setters. It also shares a request code and several location mode
 * codes as public static values.
 */
package com.elnovia.fly.model.map;

import java.io.Serializable;

/**
 * 地图对象
 *
 */
public class QFlyLocation implements Serializable {

	/**
	 * 请求地理信息标示
	 */
	public static final int LOCATION = 100;


	/**
	 * 请求地理模式
	 */
	public static int SHOW_LOCATION_MODE = 0;
	public static int SHOW_ME_LOCATION_MODE = 4;
	public static int SHOW_FRIEND_LOCATION_MODE = 5;
	public static int GET_LOCATION_MODE = 1;
	public static int LOCATION_MODE_ERROR = 2;
	public static int SHOW_CINEMA_LOCATION_MODE = 3;
	public static int SHOW_IM_LOCATION_MODE = 4;

	/**
	 * 纬度
	 */
	public  double latitude = 0.0d;

	/**
	 * 经度
	 */
	public double longitude = 0.0d;

	/**
	 * 地址
	 */
	public String addStr;

	/**
	 * Leaves both coordinates at 0.0 and the address null.
	 */
	public QFlyLocation() {
	}

	/**
	 * Takes latitude first and longitude second; QFlyDefaultLocation passes its values in this
	 * order.
	 */
	public QFlyLocation(double latitude, double longitude, String addrs) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addStr = addrs;
	}

	public String getAddStr() {
		return addStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setAddStr(String addStr) {
		this.addStr = addStr;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		// Renders both coordinates and the address in one bracketed line.
		return "QBikeMap [latitude=" + latitude + ", longitude=" + longitude
				+ ", addStr=" + addStr + "]";
	}

}
