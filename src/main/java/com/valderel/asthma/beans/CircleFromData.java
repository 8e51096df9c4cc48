/*
 * A page of circle posts plus operation advice items, extending CommonData; totalCount is kept as
 * a string.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class CircleFromData extends CommonData {
    public List<CircleListData> dataList;
    public List<OperationAdviceListData> operationAdviceList;
    /**
     * 总条数
     */
    public String totalCount;
}
