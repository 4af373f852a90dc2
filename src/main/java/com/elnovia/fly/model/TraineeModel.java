/*
 * Holds one trainee's record as plain fields, each with a getter and setter, plus one derived
 * value. getCredentialsLevelName turns the numeric credential level into a display label. Setters
 * store values without checks, so any int, null String or arbitrary Object is kept as given and
 * returned unchanged by its getter. The fields typed as Object accept anything, so callers must
 * know what they stored there.
 */
package com.elnovia.fly.model;

public class TraineeModel {
    private String applyTime;
    private int basalStatus;	//训练基础是否通过 1：是，0：否
    /**
     * createTime is a long while applyTime is a String, and nothing in this class converts one
     * into the other.
     */
    private long createTime;
    private int credentialsLevel;
    /**
     * Typed as Object, like the remark fields and updateTime, so the getter hands back whatever
     * was set and callers must cast it.
     */
    private Object dealUser;
    private int id;
    private String idCard;
    private String mobile;
    private String realName;
    private Object remark1;
    private Object remark2;
    private Object remark3;
    private int status;
    private int trainPlaceId;
    private String trainPlaceName;
    private Object updateTime;
    private int userAge;
    private int userId;
    private String userName;
    private int userSex;

    public String getApplyTime() {
        return applyTime;
    }

    public int getBasalStatus() {
        return basalStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCredentialsLevel() {
        return credentialsLevel;
    }

    /**
     * Maps credentialsLevel to a label with a switch. Level 1 gives the first label and level 2
     * the second. Any other value, such as the default 0 or a 3, falls through both cases and
     * returns the empty string.
     */
    public String getCredentialsLevelName() {
        // This empty default is the result for unmapped levels, so callers get an empty string
        // rather than null.
        String levelName = "";
        switch (credentialsLevel) {
            case 1:
                levelName = "驾驶员";
                break;
            case 2:
                levelName = "机长";
                break;
        }
        return levelName;
    }

    public Object getDealUser() {
        return dealUser;
    }

    public int getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealName() {
        return realName;
    }

    public Object getRemark1() {
        return remark1;
    }

    public Object getRemark2() {
        return remark2;
    }

    public Object getRemark3() {
        return remark3;
    }

    public int getStatus() {
        return status;
    }

    public int getTrainPlaceId() {
        return trainPlaceId;
    }

    public String getTrainPlaceName() {
        return trainPlaceName;
    }

    public Object getUpdateTime() {
        return updateTime;
    }

    public int getUserAge() {
        return userAge;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setBasalStatus(int basalStatus) {
        this.basalStatus = basalStatus;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * There is no range check, so values other than 1 or 2 are stored and later yield an empty
     * label.
     */
    public void setCredentialsLevel(int credentialsLevel) {
        this.credentialsLevel = credentialsLevel;
    }

    public void setDealUser(Object dealUser) {
        this.dealUser = dealUser;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRemark1(Object remark1) {
        this.remark1 = remark1;
    }

    public void setRemark2(Object remark2) {
        this.remark2 = remark2;
    }

    public void setRemark3(Object remark3) {
        this.remark3 = remark3;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTrainPlaceId(int trainPlaceId) {
        this.trainPlaceId = trainPlaceId;
    }

    public void setTrainPlaceName(String trainPlaceName) {
        this.trainPlaceName = trainPlaceName;
    }

    public void setUpdateTime(Object updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }
}
