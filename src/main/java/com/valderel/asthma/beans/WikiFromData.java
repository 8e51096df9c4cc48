package com.valderel.asthma.beans;

import java.util.List;

public class WikiFromData {
    public String errorCode; //	String	0成功,1失败

    /**
     * Null, not empty, when absent; check errorCode "0" before reading.
     */
    public List<WikiDataList> dataList; //	List<dataListEntity>	疾患课堂列表
}
