/*
 * Extends CommonData with a list of WHQ5ListData entries.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class WHQ5Data extends CommonData {

    public ArrayList<WHQ5ListData> dataList;

}
