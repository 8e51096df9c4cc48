/*
 * Extends CommonData with a list of SLD5ListData entries.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class SLD5Data extends CommonData {

    public ArrayList<SLD5ListData> dataList;

}
