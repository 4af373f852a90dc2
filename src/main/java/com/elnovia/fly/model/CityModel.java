/*
 * Serializable province, city and district tree with a total count; setCityMode caches a whole
 * tree together with an expiry time.
 */
package com.elnovia.fly.model;

import com.elnovia.fly.util.CacheStore;

import java.io.Serializable;
import java.util.ArrayList;

public class CityModel implements Serializable{
    public int total;

    public ArrayList<ProvinceBean> rows = new ArrayList<>();

    public static void setCityMode(CityModel cityModel){
        // The expiry is now plus 30 days in milliseconds: 30*24*60*60*1000 = 2,592,000,000, which
        // exceeds Integer.MAX_VALUE, so the leading 30L keeps the product from overflowing.
        CacheStore.getInstance().put("city_time", System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
        // The model goes into the "lskt" store while the expiry went into the default store, so a
        // reader has to consult both.
        CacheStore.getInstance("lskt").put("city", cityModel);
    }

    public static class ProvinceBean implements Serializable{
        public int id;
        public int parentId;
        public String name;
        public ArrayList<CityBean> childList = new ArrayList<>();

        public ProvinceBean() {}
        public ProvinceBean(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class CityBean implements Serializable{
        public int id;
        public int parentId;
        public String name;

        public ArrayList<DistrictBean> childList = new ArrayList<>();
    }

    public static class DistrictBean implements Serializable{
        public int id;
        public int parentId;
        public String name;
        /**
         * DistrictBean nests within itself, so the tree can go deeper than district level.
         */
        public ArrayList<DistrictBean> childList = new ArrayList<>();
    }
}
