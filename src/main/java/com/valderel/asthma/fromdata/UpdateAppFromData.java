package com.valderel.asthma.fromdata;

public class UpdateAppFromData {

    /**
     * errorCode is a String, so compare it with equals, not ==.
     */
    public String errorCode ; //错误码

    public String errorMsg;

    public String cd;//更新状态  update-按版本号  compulsory-强制更新 no-不用更新

    public String ve;//当前应用最新版本，手机客户端应与此进行比较

    public String lk;//应用在各自市场的下载地址

    public String nt;//更新文案说明
}
