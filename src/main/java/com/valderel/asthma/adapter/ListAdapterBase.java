package com.valderel.asthma.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Holds a context and an untyped list for subclasses, which supply getView2 and getCount2.
 */
public abstract class ListAdapterBase {
    public ListAdapterBase(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    protected Context context;
    protected List data;

    public abstract View getView2(int position, View view);

    public abstract int getCount2();
}
