/*
 * Serializable share payload of a URL, title, description and image URL; only getters are
 * declared, and nothing in this class assigns the fields.
 */
package com.valderel.asthma.beans;

import java.io.Serializable;

public class TopShareData implements Serializable {

    private String url;
    private String title;
    private String desc;
    private String imgUrl;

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
