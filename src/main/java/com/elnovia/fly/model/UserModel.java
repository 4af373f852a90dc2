/*
 * Holds a user's profile and qualification data and makes it Parcelable for passing between
 * Android components. Two helpers turn the numeric qualification state and type into display
 * labels, with the type codes taken from the constants declared in the class. writeToParcel and
 * the Parcel constructor share one field order, carrying booleans as single bytes and roles as a
 * String list.
 */
package com.elnovia.fly.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserModel implements Parcelable {
  private int sex;
  private String idCard;//身份证号
  private int bondState;//保证金状态
  private int qualificationState;//1:审核中 2:审核通过 3:认证失败

  /**
   * getQualificationTypeName compares these values against VISITOR, STUDENT, PILOT and FARMER.
   */
  private int qualificationType;
  private boolean nameAuth;//是否实名认证
  private String nickName;
  /**
   * A boolean here, parcelled as one byte: 1 for true, 0 for false.
   */
  private boolean isThor;
  private boolean newCustomer;//是否新客户

  /**
   * These codes are the cases in getQualificationTypeName, so changing a value here changes which
   * code gets which name.
   */
  public static final int VISITOR = 0;//游客
  public static final int STUDENT = 1;//学员
  public static final int PILOT = 2;//飞手
  public static final int FARMER = 3;//农户

  public boolean isNewCustomer() {
    return newCustomer;
  }

  public void setNewCustomer(boolean newCustomer) {
    this.newCustomer = newCustomer;
  }

  /**
   * Switches on qualificationState: 1, 2 and 3 each map to their own label. Any other value,
   * including the default 0, falls through and returns the empty string.
   */
  public String getQualificationStateName() {
    String qualificationStateName = "";
    switch (qualificationState) {
      case 1:
        qualificationStateName = "审核中";
        break;
      case 2:
        qualificationStateName = "审核通过";
        break;
      case 3:
        qualificationStateName = "认证失败";
        break;
    }
    return qualificationStateName;
  }

  /**
   * Uses the constants as case labels. For example, qualificationType 2 matches PILOT and returns
   * its label, while 4 or -1 match no case and return the empty string.
   */
  public String getQualificationTypeName() {
    String qualificationTypeName = "";
    switch (qualificationType) {
      case VISITOR:
        qualificationTypeName = "游客";
        break;
      case STUDENT:
        qualificationTypeName = "学员";
        break;
      case PILOT:
        qualificationTypeName = "飞手";
        break;
      case FARMER:
        qualificationTypeName = "农户";
        break;
    }
    return qualificationTypeName;
  }

  /**
   * Included in the parcel like the other profile fields, so it travels with every copy made
   * through writeToParcel.
   */
  private String salt;

  public boolean isIsThor() {
    return isThor;
  }

  public void setIsThor(boolean isThor) {
    this.isThor = isThor;
  }

  public boolean isNameAuth() {
    return nameAuth;
  }

  public void setNameAuth(boolean nameAuth) {
    this.nameAuth = nameAuth;
  }

  public int getBondState() {
    return bondState;
  }

  public void setBondState(int bondState) {
    this.bondState = bondState;
  }

  public int getSex() {
    return sex;
  }

  public void setSex(int sex) {
    this.sex = sex;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public Object getIdCard() {
    return idCard;
  }

  public void setIdCard(String idCard) {
    this.idCard = idCard;
  }

  public int getQualificationState() {
    return qualificationState;
  }

  public void setQualificationState(int qualificationState) {
    this.qualificationState = qualificationState;
  }

  public int getQualificationType() {
    return qualificationType;
  }

  public void setQualificationType(int qualificationType) {
    this.qualificationType = qualificationType;
  }

  private String headPortrait;
  private String realName;
  private String mobile;
  private List<String> roles;

  public String getHeadPortrait() {
    return headPortrait;
  }

  public void setHeadPortrait(String headPortrait) {
    this.headPortrait = headPortrait;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  /**
   * Returns the stored list itself, so callers that modify it change this model.
   */
  public List<String> getRoles() {
    return roles;
  }

  public void setRoles(List<String> roles) {
    this.roles = roles;
  }

  public String getSalt() {
    return salt;
  }

  public void setSalt(String salt) {
    this.salt = salt;
  }

  /**
   * Leaves booleans false, ints 0 and references null.
   */
  public UserModel() {
  }

  /**
   * Reads in the exact order writeToParcel writes. In both, nameAuth comes before
   * qualificationType, unlike the declaration order. Each boolean byte counts as true when
   * nonzero.
   */
  protected UserModel(Parcel in) {
    sex = in.readInt();
    idCard = in.readString();
    bondState = in.readInt();
    qualificationState = in.readInt();
    nameAuth = in.readByte() != 0;
    qualificationType = in.readInt();
    nickName = in.readString();
    isThor = in.readByte() != 0;
    newCustomer = in.readByte() != 0;
    realName = in.readString();
    headPortrait = in.readString();
    mobile = in.readString();
    salt = in.readString();
    // Returns null when writeStringList wrote null, so roles may stay null.
    roles = in.createStringArrayList();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The flags argument is ignored. Changing the order of any write requires the same change in the
   * Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(sex);
    dest.writeString(idCard);
    dest.writeInt(bondState);
    dest.writeInt(qualificationState);
    dest.writeByte((byte) (nameAuth ? 1 : 0));
    dest.writeInt(qualificationType);
    dest.writeString(nickName);
    dest.writeByte((byte) (isThor ? 1 : 0));
    dest.writeByte((byte) (newCustomer ? 1 : 0));
    dest.writeString(realName);
    dest.writeString(headPortrait);
    dest.writeString(mobile);
    dest.writeString(salt);
    dest.writeStringList(roles);
  }

  /**
   * Android looks up this CREATOR to rebuild instances. createFromParcel delegates to the Parcel
   * constructor, and newArray returns a null-filled array.
   */
  public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
    @Override public UserModel createFromParcel(Parcel in) {
      return new UserModel(in);
    }

    @Override public UserModel[] newArray(int size) {
      return new UserModel[size];
    }
  };
}
