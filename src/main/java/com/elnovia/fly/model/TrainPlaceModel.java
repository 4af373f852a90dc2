package com.elnovia.fly.model;

/**
 * A training place (/api/training/place/get): its id sent as trainPlaceId and its name.
 */
public class TrainPlaceModel {
    private int id;
    private String place;

    public int getId() {
        return id;
    }

    public String getPlace() {
        return place;
    }
}
