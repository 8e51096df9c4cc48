package com.valderel.asthma.fromdata;

public class VariationListData {

    public String date;//记录日期

    /**
     * The variation is kept as text; parse it before any arithmetic.
     */
    public String variation;//记录当天PER Variation的值

    public String dayIndex;//天序
}
