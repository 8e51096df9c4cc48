/*
 * Exposes a record time and a length through getters only, because no setter exists.
 */
package com.valderel.asthma.fromdata;

public class WHQ5ListData {

    private String recordTime;//	    【YES】记录时间

    private String length;//	    行走时间
    public String getLength() {
        return length;
    }

    public String getRecordTime() {
        return recordTime;
    }

}
