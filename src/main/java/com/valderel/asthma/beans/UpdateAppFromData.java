package com.valderel.asthma.beans;

public class UpdateAppFromData{

    /**
     * Success is the string "0"; the other four fields are unchecked text.
     */
    public String errorCode;//	String	0成功 1失败
    public String errorMsg;
    public String ve;//	String	新版本号
    public String lk;//	String	下载链接
    public String cd;//	String	更新内容说明
    public String nt;//更新文案说明
}
