/*
 * CommonData plus an orgList of HosListData organisations.
 */
package com.valderel.asthma.fromdata;

import java.util.ArrayList;

public class HosData extends CommonData {
    public  ArrayList<HosListData> orgList;
}
