/*
 * Event carrying a consult id together with a zanNum count, a comment count, a zanFlag and an
 * entry status; the counts are kept as strings exactly as set, not as numbers.
 */
package com.valderel.asthma.ottomodel;

/**
 * 更改评论模型
 */
public class CommentOrLikeOttoModel {
    private String consultId;
    private String zanNum;
    private String commentNum;
    /**
     * enterStatus has a setter but no getter in this class, so subscribers cannot read it back
     * through an accessor.
     */
    private int enterStatus;

    public String getCommentNum() {
        return commentNum;
    }

    public String getConsultId() {
        return consultId;
    }

    public String getZanFlag() {
        return zanFlag;
    }

    public String getZanNum() {
        return zanNum;
    }

    /**
     * Declared after the getters but still an ordinary instance field; getZanFlag returns null
     * until setZanFlag has been called.
     */
    private String zanFlag;

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setConsultId(String consultId) {
        this.consultId = consultId;
    }

    public void setEnterStatus(int enterStatus) {
        this.enterStatus = enterStatus;
    }

    public void setZanFlag(String zanFlag) {
        this.zanFlag = zanFlag;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }
}
