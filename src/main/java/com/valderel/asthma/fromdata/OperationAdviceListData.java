package com.valderel.asthma.fromdata;

public class OperationAdviceListData {

    public String consultId;//随访信息ID

    /**
     * Only "0" and "1" are listed, so handle any other goType explicitly.
     */
    public String goType;//处理类型 0:第三方H5链接(pushTitle代表标题,h5Url为要跳转的链接) 1:评估页面

    public String h5Url;//h5链接

    public String pushTitle;//标题
}
