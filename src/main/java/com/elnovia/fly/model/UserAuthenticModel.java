/*
 * Holds a user's authentication submission and its review result, and lets Android pass it between
 * components as a Parcelable. writeToParcel writes every field in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order with matching int, long
 * and String calls, so the two lists form one wire format. Plain getters and setters expose the
 * fields, and getCredentialsLevelName derives a display label from the credential level.
 */
package com.elnovia.fly.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAuthenticModel implements Parcelable {

  /**
   * Declaration order does not affect parcelling; only the sequence in writeToParcel and the
   * Parcel constructor does.
   */
  private int id;
  private int userId;
  private String fullName;
  private String idCardNumber;
  private int sex;//性别，0-未知，1-男，2-女
  private int age;
  private String phone;
  private String address;
  private String uavType;
  /**
   * Stored as an int flag rather than a boolean, so parcelling uses writeInt and readInt for it.
   */
  private int hasExp;
  private int homeworkAcres;//作业亩数
  /**
   * The three card fields and the two aopa fields are Strings written with writeString, so null
   * values survive the parcel round trip as null.
   */
  private String cardFacePhote;
  private String cardBackPhote;
  private String cardHandPhote;
  private String aopaFacePhote;
  private String aopaBackPhote;
  private int authStatus;// 认证状态
  private String rejectReason;//驳回原因
  private long updateTime;
  private long auditTime;
  private long authTime;
  private int checkerId;
  /**
   * An int here, whereas UserModel keeps a field of the same name as a boolean, so values from one
   * do not convert to the other automatically.
   */
  private int isThor;
  /**
   * The Str fields are stored separately from the long timestamps, and this class derives neither
   * one from the other.
   */
  private String authTimeStr;
  private String auditTimeStr;
  private String nickName;
  private String headPortrait;// 头像url
  private int trainPlaceId;// 训练基地ID
  private String trainPlaceName;// 训练基地名称
  private int credentialsLevel; //证件等级
  private int basalStatus;// 基础是否通过 1：是，0：否

  /**
   * Leaves ints and longs at 0 and Strings null, for building an instance through setters.
   */
  public UserAuthenticModel() {
  }

  /**
   * Must read in exactly the order writeToParcel writes, with the same type in each slot. If one
   * call is skipped or swapped, for example readInt where writeLong was used, every later field is
   * read from the wrong bytes.
   */
  protected UserAuthenticModel(Parcel in) {
    id = in.readInt();
    userId = in.readInt();
    // readString returns null where null was written, so absent text fields stay null after
    // unmarshalling.
    fullName = in.readString();
    idCardNumber = in.readString();
    sex = in.readInt();
    age = in.readInt();
    phone = in.readString();
    address = in.readString();
    uavType = in.readString();
    hasExp = in.readInt();
    homeworkAcres = in.readInt();
    cardFacePhote = in.readString();
    cardBackPhote = in.readString();
    cardHandPhote = in.readString();
    aopaFacePhote = in.readString();
    aopaBackPhote = in.readString();
    authStatus = in.readInt();
    rejectReason = in.readString();
    // The three timestamps are longs and need readLong; reading them as ints would misalign every
    // field after them.
    updateTime = in.readLong();
    auditTime = in.readLong();
    authTime = in.readLong();
    checkerId = in.readInt();
    isThor = in.readInt();
    authTimeStr = in.readString();
    auditTimeStr = in.readString();
    nickName = in.readString();
    headPortrait = in.readString();
    trainPlaceId = in.readInt();
    trainPlaceName = in.readString();
    credentialsLevel = in.readInt();
    basalStatus = in.readInt();
  }

  /**
   * Zero because no field holds a file descriptor.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * The flags argument is ignored. A new field must be written here and read in the Parcel
   * constructor at the same position.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(userId);
    dest.writeString(fullName);
    dest.writeString(idCardNumber);
    dest.writeInt(sex);
    dest.writeInt(age);
    dest.writeString(phone);
    dest.writeString(address);
    dest.writeString(uavType);
    dest.writeInt(hasExp);
    dest.writeInt(homeworkAcres);
    dest.writeString(cardFacePhote);
    dest.writeString(cardBackPhote);
    dest.writeString(cardHandPhote);
    dest.writeString(aopaFacePhote);
    dest.writeString(aopaBackPhote);
    dest.writeInt(authStatus);
    dest.writeString(rejectReason);
    dest.writeLong(updateTime);
    dest.writeLong(auditTime);
    dest.writeLong(authTime);
    dest.writeInt(checkerId);
    dest.writeInt(isThor);
    dest.writeString(authTimeStr);
    dest.writeString(auditTimeStr);
    dest.writeString(nickName);
    dest.writeString(headPortrait);
    dest.writeInt(trainPlaceId);
    dest.writeString(trainPlaceName);
    dest.writeInt(credentialsLevel);
    dest.writeInt(basalStatus);
  }

  /**
   * Android looks up this public static CREATOR field to rebuild instances from a Parcel;
   * createFromParcel delegates to the Parcel constructor.
   */
  public static final Creator<UserAuthenticModel> CREATOR =
      new Creator<UserAuthenticModel>() {
        @Override public UserAuthenticModel createFromParcel(Parcel in) {
          return new UserAuthenticModel(in);
        }

        // Returns an array of the requested size with every slot null.
        @Override public UserAuthenticModel[] newArray(int size) {
          return new UserAuthenticModel[size];
        }
      };

  public String getAddress() {
    return address;
  }

  public int getAge() {
    return age;
  }

  public String getAopaBackPhote() {
    return aopaBackPhote;
  }

  public String getAopaFacePhote() {
    return aopaFacePhote;
  }

  public long getAuditTime() {
    return auditTime;
  }

  public String getAuditTimeStr() {
    return auditTimeStr;
  }

  public int getAuthStatus() {
    return authStatus;
  }

  public long getAuthTime() {
    return authTime;
  }

  public String getAuthTimeStr() {
    return authTimeStr;
  }

  public int getBasalStatus() {
    return basalStatus;
  }

  public String getCardBackPhote() {
    return cardBackPhote;
  }

  public String getCardFacePhote() {
    return cardFacePhote;
  }

  public String getCardHandPhote() {
    return cardHandPhote;
  }

  public int getCheckerId() {
    return checkerId;
  }

  public int getCredentialsLevel() {
    return credentialsLevel;
  }

  /**
   * Uses the same mapping as TraineeModel. credentialsLevel 1 returns the first label and 2 the
   * second. Any other value, such as the default 0, returns the empty string.
   */
  public String getCredentialsLevelName() {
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

  public String getFullName() {
    return fullName;
  }

  public int getHasExp() {
    return hasExp;
  }

  public String getHeadPortrait() {
    return headPortrait;
  }

  public int getHomeworkAcres() {
    return homeworkAcres;
  }

  public int getId() {
    return id;
  }

  public String getIdCardNumber() {
    return idCardNumber;
  }

  public int getIsThor() {
    return isThor;
  }

  public String getNickName() {
    return nickName;
  }

  public String getPhone() {
    return phone;
  }

  public String getRejectReason() {
    return rejectReason;
  }

  public int getSex() {
    return sex;
  }

  public int getTrainPlaceId() {
    return trainPlaceId;
  }

  public String getTrainPlaceName() {
    return trainPlaceName;
  }

  public String getUavType() {
    return uavType;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public int getUserId() {
    return userId;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public void setAopaBackPhote(String aopaBackPhote) {
    this.aopaBackPhote = aopaBackPhote;
  }

  public void setAopaFacePhote(String aopaFacePhote) {
    this.aopaFacePhote = aopaFacePhote;
  }

  public void setAuditTime(long auditTime) {
    this.auditTime = auditTime;
  }

  public void setAuditTimeStr(String auditTimeStr) {
    this.auditTimeStr = auditTimeStr;
  }

  public void setAuthStatus(int authStatus) {
    this.authStatus = authStatus;
  }

  public void setAuthTime(long authTime) {
    this.authTime = authTime;
  }

  public void setAuthTimeStr(String authTimeStr) {
    this.authTimeStr = authTimeStr;
  }

  public void setBasalStatus(int basalStatus) {
    this.basalStatus = basalStatus;
  }

  public void setCardBackPhote(String cardBackPhote) {
    this.cardBackPhote = cardBackPhote;
  }

  public void setCardFacePhote(String cardFacePhote) {
    this.cardFacePhote = cardFacePhote;
  }

  public void setCardHandPhote(String cardHandPhote) {
    this.cardHandPhote = cardHandPhote;
  }

  public void setCheckerId(int checkerId) {
    this.checkerId = checkerId;
  }

  /**
   * Not checked against the two mapped levels, so an unmapped value just yields an empty label.
   */
  public void setCredentialsLevel(int credentialsLevel) {
    this.credentialsLevel = credentialsLevel;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public void setHasExp(int hasExp) {
    this.hasExp = hasExp;
  }

  public void setHeadPortrait(String headPortrait) {
    this.headPortrait = headPortrait;
  }

  public void setHomeworkAcres(int homeworkAcres) {
    this.homeworkAcres = homeworkAcres;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setIdCardNumber(String idCardNumber) {
    this.idCardNumber = idCardNumber;
  }

  public void setIsThor(int isThor) {
    this.isThor = isThor;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setRejectReason(String rejectReason) {
    this.rejectReason = rejectReason;
  }

  public void setSex(int sex) {
    this.sex = sex;
  }

  public void setTrainPlaceId(int trainPlaceId) {
    this.trainPlaceId = trainPlaceId;
  }

  public void setTrainPlaceName(String trainPlaceName) {
    this.trainPlaceName = trainPlaceName;
  }

  public void setUavType(String uavType) {
    this.uavType = uavType;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }
}
