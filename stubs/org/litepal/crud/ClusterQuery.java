/*
 * Working replacement stand-in for the unserved LitePal 1.x library: the query object that
 * DataSupport.where(...) returns. Only the member the project calls.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * The rows of modelClass's table that match the where conditions, in id order.
     */
    public <T> List<T> find(Class<T> modelClass) {
        // Rows always come back in id order here, whereas LitePal adds no ORDER BY unless order()
        // was called.
        return DataSupport.query(modelClass, DataSupport.whereClause(conditions), DataSupport.whereArgs(conditions), null);
    }
}
