/*
 * Plain, non-Serializable task record with int prices and area and String times, exposed through
 * getters and setters that store values unchecked; it has no label method, so status stays a raw
 * int here.
 */
package com.elnovia.fly.model;

public class TaskModel2 {

    /**
     * id
     */
    private int id;
    /**
     * Raw status code; unlike TaskModel, this class does not implement TaskStatus and offers no
     * label mapping.
     */
    private int status;
    /**
     * 标题
     */
    private String title;
    private String farmer;
    /**
     * 报名截止时间
     */
    private String enrollEndTime;
    /**
     * 单价
     */
    private int unitPrice;
    /**
     * 作业面积
     */
    private int area;
    /**
     * 作业图片
     */
    private String picUrls;
    /**
     * 作业地址
     */
    private String jobAddress;
    /**
     * 报名人数
     */
    private int enrollment;
    /**
     * 报名剩余时间
     */
    private int enrollRestSec;
    /**
     * 作业开始时间
     */
    private String jobStartTime;
    /**
     * 作业结束时间
     */
    private String jobEndTime;
    /**
     * 支付定金
     */
    private int firstPayment;
    /**
     * 总价
     */
    private int totalPrice;
    /**
     * 额外信息
     */
    private String extraInfoDesc;
    /**
     * Paired with extraInfoDesc above but independent of it; no getter or setter keeps the two in
     * step.
     */
    private String extraInfoIds;
    /**
     * 无人机的描述
     */
    private String uavModelDesc;
    /**
     * uavModel and uavModelDesc are separate strings; setting one does not touch the other.
     */
    private String uavModel;

    /**
     * Returns an int, so an area with a fractional part cannot be held, unlike TaskModel's float
     * area.
     */
    public int getArea() {
        return area;
    }

    /**
     * Reads cropType, which is declared at the end of the class; where a field is declared has no
     * effect on access from methods.
     */
    public int getCropType() {
        return cropType;
    }

    public String getEnrollEndTime() {
        return enrollEndTime;
    }

    public int getEnrollRestSec() {
        return enrollRestSec;
    }

    public int getEnrollment() {
        return enrollment;
    }

    public String getExtraInfoDesc() {
        return extraInfoDesc;
    }

    public String getExtraInfoIds() {
        return extraInfoIds;
    }

    public String getFarmer() {
        return farmer;
    }

    /**
     * firstPayment, totalPrice and unitPrice are int here but long in TaskModel, so values above
     * Integer.MAX_VALUE (2,147,483,647) cannot be stored in this class.
     */
    public int getFirstPayment() {
        return firstPayment;
    }

    public int getId() {
        return id;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public String getJobEndTime() {
        return jobEndTime;
    }

    public String getJobStartTime() {
        return jobStartTime;
    }

    public String getPicUrls() {
        return picUrls;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public String getUavModel() {
        return uavModel;
    }

    public String getUavModelDesc() {
        return uavModelDesc;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    /**
     * Any int is accepted, including zero and negative values.
     */
    public void setArea(int area) {
        this.area = area;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    public void setEnrollEndTime(String enrollEndTime) {
        this.enrollEndTime = enrollEndTime;
    }

    public void setEnrollRestSec(int enrollRestSec) {
        this.enrollRestSec = enrollRestSec;
    }

    public void setEnrollment(int enrollment) {
        this.enrollment = enrollment;
    }

    public void setExtraInfoDesc(String extraInfoDesc) {
        this.extraInfoDesc = extraInfoDesc;
    }

    public void setExtraInfoIds(String extraInfoIds) {
        this.extraInfoIds = extraInfoIds;
    }

    public void setFarmer(String farmer) {
        this.farmer = farmer;
    }

    public void setFirstPayment(int firstPayment) {
        this.firstPayment = firstPayment;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public void setJobEndTime(String jobEndTime) {
        this.jobEndTime = jobEndTime;
    }

    public void setJobStartTime(String jobStartTime) {
        this.jobStartTime = jobStartTime;
    }

    public void setPicUrls(String picUrls) {
        this.picUrls = picUrls;
    }

    /**
     * Any int is stored; nothing checks it against the TaskStatus codes.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUavModel(String uavModel) {
        this.uavModel = uavModel;
    }

    public void setUavModelDesc(String uavModelDesc) {
        this.uavModelDesc = uavModelDesc;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Declared after the methods, but it is an ordinary instance field that stays at the default 0
     * until setCropType is called.
     */
    private int cropType;

}
