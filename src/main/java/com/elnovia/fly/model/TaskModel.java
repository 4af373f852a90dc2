/*
 * Serializable task record with pricing, schedule, enrollment and review fields, exposed through
 * getters and setters that store values unchecked. It implements TaskStatus, which brings the
 * status constants into scope unqualified, and getStatusDesc maps the numeric status to a Chinese
 * label by switching on them. No serialVersionUID is declared, so the JVM derives one from the
 * class shape, and changing the fields makes previously serialized instances unreadable.
 */
package com.elnovia.fly.model;

import java.io.Serializable;

public class TaskModel implements TaskStatus,Serializable{

    private String title;
    private String farmer;
    private int cropType;
    /**
     * A float, unlike the int area in TaskModel2, so fractional areas are kept.
     */
    private float area;
    private String enrollEndTime;
    /**
     * Read by getStatusDesc; setStatus accepts any int, and a value that is not one of the
     * TaskStatus codes gives an empty label.
     */
    private int status;
    /**
     * unitPrice, totalPrice, firstPayment and firstPaymentAmount are long, while estimatedPrice
     * and proposedUnitPrice are int, so code copying between them must allow for the narrower
     * type.
     */
    private long unitPrice;
    /**
     * All pictures are held in one String; this class does no splitting.
     */
    private String picUrls;
    /**
     * uavModelNames, uavModelDesc and uavModel are three independent strings, and none is derived
     * from another here.
     */
    private String uavModelNames;
    private String jobAddress;
    /**
     * Stored as received; nothing in this class counts it down.
     */
    private int enrollRestSec;
    private int enrollment;
    private String jobStartTime;
    private String jobEndTime;
    private long totalPrice;
    private long firstPayment;
    /**
     * extraInfoIds and extraInfoDesc are separate strings, and nothing here keeps them consistent
     * with each other.
     */
    private String extraInfoIds;
    private String extraInfoDesc;
    private String uavModelDesc;
    private String cropName;
    /**
     * Stored and returned as given; no format is checked.
     */
    private String createUserMobile;
    /**
     * taskId and id are two distinct long fields with their own getters and setters; setting one
     * leaves the other unchanged.
     */
    private long taskId;
    private String cropTypeName;
    private String uavModel;
    /**
     * A long here, whereas TaskModel2 uses an int id, so copying a large id into TaskModel2 needs
     * a narrowing cast.
     */
    private long id;
    /**成交金额*/
    private long firstPaymentAmount;
    /**是否需要先付款*/
    private int isPayFirst;
    /**
     * No range is enforced by setPercentage.
     */
    private int percentage;
    /**是否需要确认回款*/
    private int isConfimeReceivables;
    /**预估工价*/
    private int estimatedPrice;
    /**工价*/
    private int proposedUnitPrice;
    /**
     * createTime, enrollEndTime, jobStartTime and jobEndTime are Strings, so this class does no
     * parsing or time comparison.
     */
    private String createTime;
    /**立即出价飞手展示字段,是否被选中:1:被选中;0:未被选中*/
    private int selectedMe;
    /**拒绝理由*/
    private String rejectionReason;

    public float getArea() {
        return area;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUserMobile() {
        return createUserMobile;
    }

    public String getCropName() {
        return cropName;
    }

    public int getCropType() {
        return cropType;
    }

    public String getCropTypeName() {
        return cropTypeName;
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

    public int getEstimatedPrice() {
        return estimatedPrice;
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

    public long getFirstPayment() {
        return firstPayment;
    }

    public long getFirstPaymentAmount() {
        return firstPaymentAmount;
    }

    public long getId() {
        return id;
    }

    public int getIsConfimeReceivables() {
        return isConfimeReceivables;
    }

    public int getIsPayFirst() {
        return isPayFirst;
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

    public int getPercentage() {
        return percentage;
    }

    public String getPicUrls() {
        return picUrls;
    }

    public int getProposedUnitPrice() {
        return proposedUnitPrice;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }

    public int getSelectedMe() {
        return selectedMe;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Picks a label by switching on status. For example, 71 (FINISHED) gives 交易关闭 while 70 gives
     * 交易成功; 0, or any other unlisted value, leaves desc at the empty string, so callers get a
     * non-null result every time.
     */
    public String getStatusDesc() {
        String desc = "";
        // Each case ends in break; removing one would let the next case overwrite the label.
        switch (status) {
            case AUDITING:
                desc = "审核中";
                break;

            case REJECTED:
                desc = "审核驳回";
                break;

            case AUDITING_PASS:
                desc = "报名中";
                break;
            case ASSIGNED:
                desc = "已指定";
                break;
            case WORKING:
                desc = "作业中";
                break;

            case TO_ASSIGN:
                desc = "待指定";
                break;

            case TRADE_SUCCESS:
                desc = "交易成功";
                break;
            case FINISHED:
                desc = "交易关闭";
                break;
            case SOLD_OUT:
                desc = "下架";
                break;
            // Codes 90, 91 and 92 share the 交易关闭 text with 71 but add an underscore and a suffix,
            // so code that matches on the label must compare the whole string.
            case FARMER_CANCELED:
                desc = "交易关闭_农户取消";
                break;
            case PILOT_CANCELED:
                desc = "交易关闭_飞手取消";
                break;
            case FARMER_NOT_ASSIGNED:
                desc = "交易关闭_农户未指定";
                break;
            default:
                break;
        }
        return desc;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public String getUavModel() {
        return uavModel;
    }

    public String getUavModelDesc() {
        return uavModelDesc;
    }

    public String getUavModelNames() {
        return uavModelNames;
    }

    public long getUnitPrice() {
        return unitPrice;
    }

    public void setArea(float area) {
        this.area = area;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUserMobile(String createUserMobile) {
        this.createUserMobile = createUserMobile;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    public void setCropTypeName(String cropTypeName) {
        this.cropTypeName = cropTypeName;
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

    public void setEstimatedPrice(int estimatedPrice) {
        this.estimatedPrice = estimatedPrice;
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

    public void setFirstPayment(long firstPayment) {
        this.firstPayment = firstPayment;
    }

    public void setFirstPaymentAmount(long firstPaymentAmount) {
        this.firstPaymentAmount = firstPaymentAmount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsConfimeReceivables(int isConfimeReceivables) {
        this.isConfimeReceivables = isConfimeReceivables;
    }

    public void setIsPayFirst(int isPayFirst) {
        this.isPayFirst = isPayFirst;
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

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setPicUrls(String picUrls) {
        this.picUrls = picUrls;
    }

    public void setProposedUnitPrice(int proposedUnitPrice) {
        this.proposedUnitPrice = proposedUnitPrice;
    }

    public void setRejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }

    public void setSelectedMe(int selectedMe) {
        this.selectedMe = selectedMe;
    }

    /**
     * Any int is stored; getStatusDesc is computed on each call, so the label follows the new
     * value at once.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUavModel(String uavModel) {
        this.uavModel = uavModel;
    }

    public void setUavModelDesc(String uavModelDesc) {
        this.uavModelDesc = uavModelDesc;
    }

    public void setUavModelNames(String uavModelNames) {
        this.uavModelNames = uavModelNames;
    }

    public void setUnitPrice(long unitPrice) {
        this.unitPrice = unitPrice;
    }
}
