/*
 * Extends CommonData with a list of YJY5ListData readings.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class YJY5Data extends CommonData {
    public  ArrayList<YJY5ListData>dataList;

}
