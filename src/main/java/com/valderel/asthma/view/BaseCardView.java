/*
 * Abstract base for a card built on RelativeLayout. The constructor calls init, where a subclass
 * sets up its view, and findView looks up children of that view. Subclasses also take a default
 * value string and a PEF action listener.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 基本卡片展示
 */
public abstract class BaseCardView extends RelativeLayout {

    public Context context;

    protected View view;

    public BaseCardView(Context context) {
        super(context);
        init(context);
    }

    protected abstract void init(Context context);

    protected <T extends View> T findView(int id) {
        return (T) view.findViewById(id);
    }

    public abstract void setDefValue(String s);

    public abstract void setPefClickListener(OnPefClickListener pefClickListener);

    public interface OnPefClickListener {
        void onMore();

        void onNoRecord();

        void onPefClick();

        void onAnimate();
    }
}
