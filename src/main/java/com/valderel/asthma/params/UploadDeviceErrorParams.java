package com.valderel.asthma.params;

/**
 * 上传设备错误信息参数
 */

public class UploadDeviceErrorParams extends BaseCommonParam {
    /**
     * All seven fields are Strings, including power; none is checked here.
     */
    public String errorDesc;//错误描述
    public String deviceType;//设备类型
    public String autoSync;//自动同步
    public String power;//电量
    public String deviceMac;//设备Mac 为有 则无
    public String terminal;//设备品牌-型号
    public String appVersion;//app版本号
}
