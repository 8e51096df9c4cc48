/*
 * Holds six user profile values as strings, set in the constructor in the order name, gender, age,
 * weight, height, remark; numeric values stay unparsed, and the public fields can be reassigned.
 */
package com.valderel.asthma.ottomodel;

/**
 * 编辑用户信息
 */

public class EditUserInfoOM {
    public String mUserName;
    public String mGender;
    public String mAge;
    public String mWeight;
    public String mHeight;
    public String mRemark;

    public EditUserInfoOM(String mUserName, String mGender, String mAge, String mWeight, String mHeight, String mRemark) {
        this.mUserName = mUserName;
        this.mGender = mGender;
        this.mAge = mAge;
        this.mWeight = mWeight;
        this.mHeight = mHeight;
        this.mRemark = mRemark;
    }
}
