/*
 * Response holder for an uploaded-video list, with the server's error code and message.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class MyVideoFromData {
    public String errorCode; //	String	0成功,1失败,10040未登录，错误码0,1,10040,10030均有错误提示。
    public String errorMsg;
    public List<MyVideoListData> dataList; //	List<Object>	我上传的视频列表
}
