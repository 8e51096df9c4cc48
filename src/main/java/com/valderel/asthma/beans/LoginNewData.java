package com.valderel.asthma.beans;

/**
 * Every field is a String, even those noted int or boolean; parse them or compare with "true".
 */
public class LoginNewData extends CommonData {
    public String userId;  //	int	用户ID

    public String isFirst; //	boolean	是否首次登录, "true"表示登录	"true 或 false"

    public String patientId; //	int	患者ID

    public String account; //	String	账号

    public String gender; //	String	性别

    public String birthday; //	String	生日
    public String nickname; //	String	昵称
    public String fullname; //	String	姓名
    public String height; //	Integer	身高, cm为单位
    public String weight; //	Integer	体重, kg为单位

    public String avatar; //	String	头像url
    public String allergyHis; //	String	过敏史, "-1"表示无过敏史
    public String predictFEV1; //	int	预测FEV1, L为单位
    public String needOpenWelcomePage; //	boolean	"true"表示打开欢迎页boolean
    public String welcomePageUrl; //	String	欢迎页地址
    public String age;

    public String whqAutoSync;//string	whq是否自动同步 同age

    public String jyjAutoSync;//string	jyj是否自动同步

    public String sldAutoSync;//string	sld是否自动同步

    /**
     * bindDeviceTypes is one comma-separated string; split it before checking for a type.
     */
    public String bindDeviceTypes;//String	"VIRTUAL,ROCHE,HFD,HKD,NEBULIZER"
}
