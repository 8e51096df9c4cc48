/*
 * One post: author, content, picUrls and createdAt, with commentNum, zanNum and myZanFlag also
 * strings, so numeric use needs parsing.
 */
package com.valderel.asthma.fromdata;

public class CircleListData {
    public String id;
    public String userId;
    public String content;
    public String picUrls;
    public String createdAt;
    public String nickname;
    public String avatar;
    public String commentNum;
    public String zanNum;
    public String myZanFlag;
}
