package com.valderel.asthma.beans;

public class NewBindDevice {
    public String devName;//设备名称
    public int devType;//设备type 1:血氧仪 2:血糖，3:血压，4:体重，5:体温 6:雾化器
    public String devDesc;//详细介绍
    public int imgRes;//设备图片资源
    /**
     * Integer, unlike devType, so an unset binding type is null rather than 0.
     */
    public Integer bindType;//0:提交绑定单,1：推荐转诊,2：二维码绑定,3：激活码绑定(固定有线设备),4：有线设备绑定
}
