/*
 * Response holder for an error code plus a list of NewReplyList1 message entries.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class NewReplyData1 {
    public String errorCode;
    public List<NewReplyList1> dataList; //	List<Object>	消息列表
}
