package com.elnovia.fly.model;

/**
 * A tab of my task list: the state id sent to the server and its label.
 */
public class TaskStateInfo {
    private String id;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
