package com.valderel.asthma.beans;

public class UnbindToDocData {
    /**
     * Success is the string "0"; any other code comes with errorMsg.
     */
    public String errorCode; //	String	"0"成功	1失败其他错误信息原因(跟错误码)
    public String errorMsg;
}
