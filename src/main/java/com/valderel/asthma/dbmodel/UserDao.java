/*
 * Copies a logged-in user's LoginNewData into UserInfoDbModel rows through LitePal. insertUser
 * saves a new row. Each of the three update methods builds a fresh model and calls updateAll
 * without conditions, which applies to every row in the table. In those updates LitePal writes
 * only fields holding non-default values, so a null field in the input leaves its stored column
 * unchanged.
 */
package com.valderel.asthma.dbmodel;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.beans.LoginNewData;

/**
 * *当前登录人数据模型类*
 */

public class UserDao {

    private Context mContext;

    public UserDao(Context mContext) {
        this.mContext = mContext;
    }

    public UserInfoDbModel insertUser(LoginNewData data) {
        Logger.d("user_id 1 is:" + data.userId);
        UserInfoDbModel model = new UserInfoDbModel();
        model.setUserId(data.userId);
        model.setPatientId(data.patientId);
        model.setNickname(data.nickname);
        model.setAccount(data.account);
        model.setAge(data.age);
        model.setHeight(data.height);
        model.setWeight(data.weight);
        model.setGender(data.gender);
        model.setAvatar(data.avatar);
        model.setBirthday(data.birthday);
        model.setAllergyHis(data.allergyHis);
        model.setFev1(data.predictFEV1);
        // Null or empty input is stored as an empty string, so reads of this column see empty text
        // rather than null.
        model.setBindDeviceTypes(TextUtils.isEmpty(data.bindDeviceTypes) ? "" : data.bindDeviceTypes);
        model.setIsFirst(data.isFirst);
        // saveThrows raises an exception on failure; once it returns, the model carries the new
        // row id back to the caller.
        model.saveThrows();
        if (model.isSaved()) {
            Logger.d("insert true.");
        } else {
            Logger.d("insert false.");
        }
        return model;
    }

    //更新授权用户数据库
    public void updateAuthUser(LoginNewData data) {
        UserInfoDbModel model = new UserInfoDbModel();
        model.setUserId(data.userId);
        model.setPatientId(data.patientId);
        model.setNickname(data.nickname);
        model.setAccount(data.account);
        model.setAge(data.age);
        model.setHeight(data.height);
        model.setWeight(data.weight);
        model.setGender(data.gender);
        model.setAvatar(data.avatar);
        model.setBirthday(data.birthday);
        model.setAllergyHis(data.allergyHis);
        model.setBirthday(data.birthday);
        model.setFev1(data.predictFEV1);
        model.setBindDeviceTypes(TextUtils.isEmpty(data.bindDeviceTypes) ? "" : data.bindDeviceTypes);
        model.setIsFirst(data.isFirst);
        model.updateAll();
    }

    public void updateEditUserInfo(LoginNewData data) {
        UserInfoDbModel model = new UserInfoDbModel();

        // bindDeviceTypes and isFirst are never set here, so their stored values survive this
        // update.
        model.setUserId(data.userId);
        model.setPatientId(data.patientId);
        model.setNickname(data.nickname);
        model.setAccount(data.account);
        model.setAge(data.age);
        model.setHeight(data.height);
        model.setWeight(data.weight);
        model.setGender(data.gender);
        model.setAvatar(data.avatar);
        model.setAllergyHis(data.allergyHis);
        model.setBirthday(data.birthday);
        model.setFev1(data.predictFEV1);
        model.updateAll();
    }

    /**
     * 更新数据库绑定或取消绑定设备
     */

    public UserInfoDbModel updatebindDeviceTypes(String bindDeviceTypes) {
        UserInfoDbModel model = new UserInfoDbModel();
        // Empty input becomes an empty string, which LitePal writes because it is not null, so an
        // empty value clears the column instead of being skipped.
        model.setBindDeviceTypes(TextUtils.isEmpty(bindDeviceTypes) ? "" : bindDeviceTypes);

        model.updateAll();
        // The returned object is not a loaded record: only bindDeviceTypes is set, id is 0 and
        // every other field is null.
        return model;
    }
}
