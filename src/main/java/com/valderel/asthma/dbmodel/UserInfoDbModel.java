/*
 * LitePal entity for the logged-in user's profile, with one column per field and every value
 * stored as a string. UserDao fills it from LoginNewData and writes it with saveThrows or
 * updateAll. Because updateAll writes only non-null fields, calling a setter with null does not
 * clear a stored column.
 */
package com.valderel.asthma.dbmodel;

import org.litepal.crud.DataSupport;

public class UserInfoDbModel extends DataSupport {

    /**
     * Primary key that LitePal assigns when the row is first saved; UserDao's updates do not
     * filter by it.
     */
    private long   id;
    private String userId;
    private String patientId;
    private String nickname;
    /**
     * Numeric-looking values such as age, height and weight are strings, so callers must parse
     * them before doing arithmetic.
     */
    private String age;
    private String account;
    private String birthday;
    private String avatar;
    private String gender;
    private String height;
    private String weight;
    private String allergyHis;
    /**
     * UserDao fills this from LoginNewData.predictFEV1, a source field with a different name.
     */
    private String fev1;
    /**
     * Whenever UserDao writes this field, it substitutes an empty string for null or empty input.
     */
    private String bindDeviceTypes;
    /**
     * Stored as text like every other profile field; UserDao copies it unchanged from
     * LoginNewData.isFirst.
     */
    private String isFirst;


    public String getAge() {
        return age;
    }

    public String getAccount() {
        return account;
    }

    public String getAllergyHis() {
        return allergyHis;
    }

    public String getBindDeviceTypes() {
        return bindDeviceTypes;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getFev1() {
        return fev1;
    }

    public long getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public String getHeight() {
        return height;
    }

    public String getUserId() {
        return userId;
    }

    public String getWeight() {
        return weight;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIsFirst() {
        return isFirst;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAllergyHis(String allergyHis) {
        this.allergyHis = allergyHis;
    }

    public void setBindDeviceTypes(String bindDeviceTypes) {
        this.bindDeviceTypes = bindDeviceTypes;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setFev1(String fev1) {
        this.fev1 = fev1;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
    }
}
