/*
 * Extends CommonData with a showSmooth string and a list of SLD5ListData records.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class SLD5Data extends CommonData {

    public String showSmooth;
    public ArrayList<SLD5ListData>dataList;
}
