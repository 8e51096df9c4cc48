package com.valderel.asthma.beans;

public class QiNiuTokenFromData {
    public String errorCode;//	String	0成功,1失败
    /**
     * token is kept as an opaque string; nothing here checks or parses it.
     */
    public String token;//	String	七牛token
}
