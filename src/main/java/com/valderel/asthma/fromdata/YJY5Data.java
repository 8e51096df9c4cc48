/*
 * Extends CommonData with a list of YJY5ListData entries.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class YJY5Data extends CommonData {

    public ArrayList<YJY5ListData> dataList;

}
