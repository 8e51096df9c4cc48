/*
 * Stores an update version code in one OtherDbModel row, inserting the row on first use and
 * rewriting it on later calls.
 */
package com.valderel.asthma.dbmodel;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.DataSupport;

public class OtherDbDao {

    private Context mContext;

    public OtherDbDao(Context mContext) {
        this.mContext = mContext;
    }

    public void updateCode(int verCode) {
        OtherDbModel dbModel = DataSupport.findFirst(OtherDbModel.class);
        // For example, a first call with 7 inserts a row; a later call with 8 rewrites that same
        // row by id. ContentValues writes the number even when it is 0.
        if (dbModel == null) {
            OtherDbModel model = new OtherDbModel();
            model.setUpdateVerCode(verCode);
            model.saveThrows();
        } else {
            ContentValues values = new ContentValues();
            values.put("updateVerCode", verCode);
            DataSupport.update(OtherDbModel.class, values, dbModel.getId());
        }
    }
}
