package com.valderel.asthma.beans;

public class RefundData  {
    /**
     * errorCode "0" means success; errorMsg carries the error text otherwise.
     */
    public String errorCode;//         string	0	状态码 0成功1失败
    public String errorMsg;//         string	0	错误信息
}
