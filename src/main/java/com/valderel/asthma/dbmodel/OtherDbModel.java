/*
 * LitePal entity for the row that OtherDbDao inserts or updates; its id is assigned on save and is
 * what OtherDbDao passes to DataSupport.update.
 */
package com.valderel.asthma.dbmodel;

import org.litepal.crud.DataSupport;

public class OtherDbModel extends DataSupport {

    private long    id;
    private int     updateVerCode;

    public long getId() {
        return id;
    }

    public int getUpdateVerCode() {
        return updateVerCode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUpdateVerCode(int updateVerCode) {
        this.updateVerCode = updateVerCode;
    }
}
