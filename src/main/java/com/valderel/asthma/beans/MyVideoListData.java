package com.valderel.asthma.beans;

public class MyVideoListData {
    public String uploadId; //	String	上传视频id
    public String preImg; //	String	视频预览图
    public String createdAt; //	String	提交时间
    /**
     * correctStatus is one of three fixed strings; compare exactly, including case.
     */
    public String correctStatus; //	String	UNDER_REVIEW=审核中;PASSED=已通过;FAILED=未通过
    public String videoDesc; //	String	视频简介
    public String url;          //视频地址
}
