package com.valderel.asthma.beans;

public class QueryPictureData {
    public String errorCode;  //	String	0成功，1失败
    /**
     * Picture address as text; null when the response leaves it out.
     */
    public String deviceManagePictureUrl;  //	String	自封器图片地址
}
