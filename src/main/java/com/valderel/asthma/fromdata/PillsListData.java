/*
 * Pairs a record date and a day index with a medication count, all stored as strings.
 */
package com.valderel.asthma.fromdata;

public class PillsListData {

    public String date;//记录日期

    public String pillsCount;//用药数

    public String dayIndex;
}
