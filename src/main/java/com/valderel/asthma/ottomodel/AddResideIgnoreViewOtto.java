/*
 * Carries one view, set through its setter; no getter is declared.
 */
package com.valderel.asthma.ottomodel;

import android.view.View;

/**
 * 侧滑菜单忽略的视图
 */
public class AddResideIgnoreViewOtto {

    private View view;

    public void setView(View view) {
        this.view = view;
    }
}
