/*
 * Extends CommonData with a list of WHQHisData day summaries.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

public class WHQShowData extends CommonData {
    public ArrayList<WHQHisData> whqList;
}
