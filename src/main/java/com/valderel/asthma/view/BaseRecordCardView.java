/*
 * Abstract base for a record card. The constructor stores the context and the record data before
 * calling initView, so a subclass can read both while it builds its views. Subclasses supply the
 * empty, more and animation states.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.valderel.asthma.beans.YJY5ListData;

public abstract class BaseRecordCardView extends RelativeLayout {

    protected Context context;
    protected YJY5ListData listData;

    protected View rootView;

    public BaseRecordCardView(Context context, YJY5ListData yjy5ListData) {
        super(context);

        this.context = context;
        this.listData = yjy5ListData;
        initView();
    }


    public abstract void showEmpty();

    public abstract void showMore();

    public abstract void playAnimation();

    protected abstract void initView();
}
