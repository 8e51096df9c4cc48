/*
 * Serializable share content made of a link, a title, a description and an image URL. Only getters
 * are defined, so no method here lets code that holds an instance change these values.
 */
package com.valderel.asthma.fromdata;

import java.io.Serializable;

public class TopShareData implements Serializable{

    private String url;// 链接

    private String title;// 标题

    private String desc;// 内容

    private String imgUrl ;//显示图片

    public String getUrl() {
        return url;
    }


    public String getTitle() {
        return title;
    }


    public String getDesc() {
        return desc;
    }


    public String getImgUrl() {
        return imgUrl;
    }



}
