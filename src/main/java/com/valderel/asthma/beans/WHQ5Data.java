/*
 * Extends CommonData with a list of WHQ5ListData duration records.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class WHQ5Data extends CommonData {
    public ArrayList<WHQ5ListData>dataList;
}
