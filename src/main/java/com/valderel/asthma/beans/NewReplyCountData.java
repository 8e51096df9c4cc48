package com.valderel.asthma.beans;

public class NewReplyCountData {
    public String errorCode;//	string	0成功 1失败  10040未登录 10030未绑定或被剔除绑定关系
    /**
     * The count arrives as text; parse it before arithmetic, since non-numeric text fails to
     * parse.
     */
    public String newReplyCount;//	string	新回复数
}
