/*
 * Carries a wiki id, a zanNum count and an int zanType; the id and the count are strings, stored
 * as given with no parsing.
 */
package com.valderel.asthma.ottomodel;

public class WebZanOttoModel {
    private String wikiId;
    private String zanNum;
    private int zanType;

    public String getWikiId() {
        return wikiId;
    }

    public String getZanNum() {
        return zanNum;
    }

    public int getZanType() {
        return zanType;
    }

    public void setWikiId(String wikiId) {
        this.wikiId = wikiId;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }

    public void setZanType(int zanType) {
        this.zanType = zanType;
    }
}
