/*
 * Holds an error code and a list of WikiDataList article entries.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class WikiFromData {

    public String errorCode;

    public List<WikiDataList> dataList;

}
