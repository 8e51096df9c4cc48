/*
 * CommonData plus CircleListData posts, a totalCount string and OperationAdviceListData entries.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class CircleFromData extends CommonData {

    public String totalCount;
    public List<CircleListData> dataList;
    public List<OperationAdviceListData> operationAdviceList;
}
