/*
 * Holds one scored item as three strings: score, title and answer.
 */
package com.valderel.asthma.fromdata;

public class ActDetailData {
    public String score;
    public String title;
    public String answer;
}
