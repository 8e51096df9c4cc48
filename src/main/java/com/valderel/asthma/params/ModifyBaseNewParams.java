package com.valderel.asthma.params;

/**
 * 修改新版基本信息 参数
 */


public class ModifyBaseNewParams extends BaseCommonParam {
    /**
     * Same patient fields as CreateConsultFeeParams, but set directly with no constructor.
     */
    public String avatar;//就诊人头像地址
    public String nickname;//就诊人姓名
    public String patientHeight;//患者身高(单位cm)
    public String patientWeight;//患者体重(单位kg)
    public String patientGender; //性别(1:男;0:女)
    public String patientAge; //就诊人年龄
    public String allergyHis; //就诊人过敏史
    public String invitationCode; //邀请码
    public String birthday; //yyyy-MM-dd

}
