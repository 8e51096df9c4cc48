/*
 * Carries an int ACT score, an int ACT type and an answer string, filled by
 * EventPost.postHomeMenuResearchEvent; unlike in ActTestOttoModel, score and type are ints here.
 */
package com.valderel.asthma.ottomodel;

/**
 * 首页刷新
 */
public class HomeMenuRefreshOtto {
    private int actScore;
    private int actType;
    private String answer;

    public int getActScore() {
        return actScore;
    }

    public int getActType() {
        return actType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setActScore(int actScore) {
        this.actScore = actScore;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
