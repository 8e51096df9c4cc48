package com.valderel.asthma.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Holds a context and an untyped list for subclasses, which supply getView and getCount.
 */
public abstract class ListAdapterBase {
    public ListAdapterBase(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    protected Context context;
    protected List data;

    public abstract View getView(int position, View view);

    public abstract int getCount();
}
