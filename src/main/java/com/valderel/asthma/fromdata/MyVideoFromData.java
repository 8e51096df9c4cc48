/*
 * Holds an error code, an error message and a list of video entries.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class MyVideoFromData {

    public String errorCode;

    public String errorMsg;

    public List<MyVideoListData> dataList ;
}
