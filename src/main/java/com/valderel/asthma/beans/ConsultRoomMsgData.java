/*
 * Wraps a list of ConsultRoomList entries with an error code, but has no errorMsg.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class ConsultRoomMsgData {
    public List<ConsultRoomList> dataList;
    public String errorCode;
}
