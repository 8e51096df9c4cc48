/*
 * Carries an answer, scores and a type as three strings through plain getters and setters; values
 * are stored as given, with no parsing or checks, so a null passes through unchanged.
 */
package com.valderel.asthma.ottomodel;

public class ActTestOttoModel {
    private String actAnswer;
    private String actScores;
    private String actType;

    public String getActAnswer() {
        return actAnswer;
    }

    public String getActScores() {
        return actScores;
    }

    public String getActType() {
        return actType;
    }

    public void setActAnswer(String actAnswer) {
        this.actAnswer = actAnswer;
    }

    public void setActScores(String actScores) {
        this.actScores = actScores;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }
}
