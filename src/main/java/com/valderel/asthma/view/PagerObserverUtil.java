/*
 * Static wrapper that registers a DataSetObserver on a PagerAdapter so it is notified when the
 * adapter reports data changes.
 */
package com.valderel.asthma.view;

import android.database.DataSetObserver;

import androidx.viewpager.widget.PagerAdapter;

public final class PagerObserverUtil {
    public static void registerObserver(PagerAdapter adapter, DataSetObserver observer){
        //just expose this method
        adapter.registerDataSetObserver(observer);
    }
}
