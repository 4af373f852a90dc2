package com.elnovia.fly.model;

/**
 * A training certificate level: its id sent as credentialsLevel and its label.
 */
public class TrainLevelModel {
    private int id;
    private String title;

    public TrainLevelModel(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
