/*
 * Holds an error code and a list of NewReplyList1 reply entries.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class NewReplyData1 {

    public String errorCode;

    public List<NewReplyList1> dataList;
}
