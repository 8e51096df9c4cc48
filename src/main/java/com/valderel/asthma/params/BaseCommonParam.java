/*
 * Holds the request fields shared by every params class here except RecordMonthParams, which
 * inherit them directly or through CommentParams; nothing in this class fills them in.
 */
package com.valderel.asthma.params;

/**
 * 请求参数集合
 */

public class BaseCommonParam {
    public String appId;
    public String systemTag;
    public String clientInfo;
    public String reqToken;
    public String sign;
    public String globalAppVersion;
    public String language;
}
