/*
 * Plain holder of three string fields: a title, its answer and a score.
 */
package com.valderel.asthma.beans;

public class ActDetailData {
    public String title;
    public String answer;
    public String score;
}
