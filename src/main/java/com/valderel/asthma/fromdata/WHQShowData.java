/*
 * Extends CommonData with a list of WHQHisData history groups.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class WHQShowData extends CommonData {

    public ArrayList<WHQHisData> whqList;
}
