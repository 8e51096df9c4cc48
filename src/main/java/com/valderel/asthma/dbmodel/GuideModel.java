/*
 * LitePal entity holding five int guide fields plus an id assigned on save; each int is 0 on a
 * fresh instance. setGuideModel assigns all five in one call, while each single setter changes one
 * field. Neither kind of setter touches the database until the object is saved or updated through
 * LitePal.
 */
package com.valderel.asthma.dbmodel;

import org.litepal.crud.DataSupport;

/**
 * *引导页数据库类*
 */

public class GuideModel extends DataSupport {

    private long    id;
    private int     mainGuide;
    private int     recordGuide;
    private int     hcyGuide;
    private int     hcdGuide;
    private int     reportGuide;

    public int getHcdGuide() {
        return hcdGuide;
    }

    public int getHcyGuide() {
        return hcyGuide;
    }

    public long getId() {
        return id;
    }

    public int getMainGuide() {
        return mainGuide;
    }

    public int getRecordGuide() {
        return recordGuide;
    }

    public int getReportGuide() {
        return reportGuide;
    }

    /**
     * The argument order is main, record, hcy, hcd, report. Swapping two of these same-typed ints
     * still compiles but stores the values under the wrong columns.
     */
    public void setGuideModel(int mainGuide, int recordGuide, int hcyGuide, int hcdGuide, int reportGuide) {
        this.mainGuide = mainGuide;
        this.recordGuide = recordGuide;
        this.hcyGuide = hcyGuide;
        this.hcdGuide = hcdGuide;
        this.reportGuide = reportGuide;
    }

    public void setHcdGuide(int hcdGuide) {
        this.hcdGuide = hcdGuide;
    }

    public void setHcyGuide(int hcyGuide) {
        this.hcyGuide = hcyGuide;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMainGuide(int mainGuide) {
        this.mainGuide = mainGuide;
    }

    public void setRecordGuide(int recordGuide) {
        this.recordGuide = recordGuide;
    }

    public void setReportGuide(int reportGuide) {
        this.reportGuide = reportGuide;
    }
}
