/*
 * Holds app-wide location defaults as public, non-final statics, along with a shared lock object
 * and a default location instance; getAreaCode reads areaCode on each call, so any reassignment
 * elsewhere shows up there.
 */
package com.elnovia.fly.location;

import com.elnovia.fly.model.map.QFlyDefaultLocation;
import com.elnovia.fly.model.map.QFlyLocation;

public class LocationConfig {
    private  static String TAG =  LocationConfig.class.getName();

    public static Object lock = new Object();
    public static QFlyLocation defaultLocation = new QFlyDefaultLocation();

    public static String city = "上海市";
    public static String province = "上海市";
    public static String areaCode = "021";
    public static String district = "闵行区";

    public static String street = "示例路";
    public static String building = "100号";

    /**
     * @title: 返回默认的区号
     */
    public static String getAreaCode(){
        return LocationConfig.areaCode ;
    };

}
