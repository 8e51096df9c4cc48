package com.valderel.asthma.params;

/**
 * 创建一个咨询订单，不创建关联的支付信息
 * 参数
 */

public class CreateConsultFeeParams extends BaseCommonParam {
    /**
     * Several pictures share one comma-separated String, e.g. three images as "a,b,c".
     */
    public String pictureUrl;//Yes	String	图片集(字符串;多张用逗号分割)
    public String content;//	Yes	String	内容
    public String contentType;//	Yes	String	type (图寻医问药 1，咨询医生 2)
    public String avatar;//	Yes	String	就诊人头像地址
    public String nickname;//	Yes	String	就诊人姓名
    public String patientHeight;//	Yes	String	患者身高(单位cm)
    public String patientWeight;//	Yes	String	患者体重(单位kg)
    /**
     * Gender is "1" or "0" as a String, not a boolean.
     */
    public String patientGender; //Yes	String	性别(1:男;0:女)
    public String patientAge; //Yes	String	就诊人年龄
    public String allergyHis; //Yes	String	就诊人过敏史
    public String invitationCode; //	Yes	String	邀请码
    public String birthday; //Yes	String	yyyy-MM-dd 精确到天

    /**
     * Copies all twelve arguments into the matching fields without any checks, so null, empty or
     * badly formatted values, such as a birthday not in yyyy-MM-dd, pass through unchanged.
     */
    public CreateConsultFeeParams(String pictureUrl,
     String content,//	Yes	String	内容
    String contentType,//	Yes	String	type (图寻医问药 1，咨询医生 2)
    String avatar,//	Yes	String	就诊人头像地址
    String nickname,//	Yes	String	就诊人姓名
    String patientHeight,//	Yes	String	患者身高(单位cm)
    String patientWeight,//	Yes	String	患者体重(单位kg)
    String patientGender, //Yes	String	性别(1:男;0:女)
    String patientAge, //Yes	String	就诊人年龄
    String allergyHis, //Yes	String	就诊人过敏史
    String invitationCode, //	Yes	String	邀请码
    String birthday //Yes	String	yyyy-MM-dd 精确到天
            ){
        this.pictureUrl = pictureUrl;
        this.content = content;
        this.contentType = contentType;
        this.avatar = avatar;
        this.nickname = nickname;
        this.patientHeight = patientHeight;
        this.patientWeight = patientWeight;
        this.patientGender = patientGender;
        this.patientAge = patientAge;
        this.allergyHis = allergyHis;
        this.invitationCode = invitationCode;
        this.birthday = birthday;
    }
}
