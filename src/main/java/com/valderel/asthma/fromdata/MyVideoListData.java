package com.valderel.asthma.fromdata;

public class MyVideoListData {

    /**
     * Status arrives as a String, so compare its value as text.
     */
    public String correctStatus;//上传视频是否被医生校准

    public String createdAt;    //上传时间

    public String preImg;      //预览图地址

    public String uploadId;     //上传ID

    public String url;          //视频地址

    public String videoDesc;  //视频描述
}
