/*
 * Parcelable record of one enrolled pilot, so that it can travel in a Parcel. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, because a Parcel is read
 * back by position. CREATOR is how Android rebuilds instances from that stream.
 */
package com.elnovia.fly.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: 报名的飞手
 */
public class PilotUserModel implements Parcelable {
    private String address;
    private String company;
    private int enrollId;
    /**
     * isAvailable and isSelected are ints rather than booleans and go through the Parcel as ints.
     */
    private int isAvailable;
    private int isSelected;
    private String name;
    private int orderNum;
    private String picUrl;
    private int pilotId;
    private int taskId;
    private String uavModel;

    public PilotUserModel() {}
    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not the declaration
     * order: picUrl comes after uavModel, and isSelected comes last. Adding a field means
     * inserting it at the same position in both methods, or every later field is read from the
     * wrong slot.
     */
    protected PilotUserModel(Parcel in) {
        address = in.readString();
        company = in.readString();
        enrollId = in.readInt();
        isAvailable = in.readInt();
        name = in.readString();
        orderNum = in.readInt();
        pilotId = in.readInt();
        taskId = in.readInt();
        uavModel = in.readString();
        picUrl = in.readString();
        isSelected = in.readInt();
    }

    /**
     * Android looks this field up by the name CREATOR through reflection, so it must stay public
     * static final under this name.
     */
    public static final Creator<PilotUserModel> CREATOR = new Creator<PilotUserModel>() {
        @Override
        public PilotUserModel createFromParcel(Parcel in) {
            return new PilotUserModel(in);
        }

        @Override
        public PilotUserModel[] newArray(int size) {
            return new PilotUserModel[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getCompany() {
        return company;
    }

    public int getEnrollId() {
        return enrollId;
    }

    public int getIsAvailable() {
        return isAvailable;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public String getName() {
        return name;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getPilotId() {
        return pilotId;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getUavModel() {
        return uavModel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEnrollId(int enrollId) {
        this.enrollId = enrollId;
    }

    public void setIsAvailable(int isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPilotId(int pilotId) {
        this.pilotId = pilotId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setUavModel(String uavModel) {
        this.uavModel = uavModel;
    }

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(company);
        dest.writeInt(enrollId);
        dest.writeInt(isAvailable);
        dest.writeString(name);
        dest.writeInt(orderNum);
        dest.writeInt(pilotId);
        dest.writeInt(taskId);
        dest.writeString(uavModel);
        dest.writeString(picUrl);
        dest.writeInt(isSelected);
    }
}
