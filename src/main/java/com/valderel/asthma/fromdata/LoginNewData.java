/*
 * Carries a user's login profile in public string fields added to CommonData. Every value,
 * including flags, height, weight, age and sync settings, is kept as text, so callers must parse
 * numbers and flags themselves.
 */
package com.valderel.asthma.fromdata;

public class LoginNewData extends CommonData {

    public String account;

    public String userId;;

    public String isFirst;

    public String fullname;

    public String predictFEV1;//病人预计值(FEV1)

    public String gender;

    public String height;

    public String weight;

    public String birthday;

    public String avatar;

    public String age;

    public String allergyHis;

    public String nickname;

    public String patientId;

    public String needOpenWelcomePage;// 是否需要打开欢迎页面 0-不需要 1-需要 2-强制需要

    public String welcomePageUrl;// 欢迎页面 url

    public String bindDeviceTypes;

    public String sldAutoSync;

    public String jyjAutoSync;

    public String whqAutoSync;
}
