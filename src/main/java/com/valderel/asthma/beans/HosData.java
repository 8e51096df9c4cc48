/*
 * Extends CommonData with an orgList of HosListData entries.
 */
package com.valderel.asthma.beans;

import java.util.ArrayList;

/**
 * 医院列表数据model
 */
public class HosData extends CommonData {
    public ArrayList<HosListData> orgList;
}
