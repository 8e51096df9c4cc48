/*
 * Pairs the current tab index with the tab data list, set by EventPost.recordTabSwitchEvent; the
 * list is held by reference, and the index is not bounds-checked.
 */
package com.valderel.asthma.ottomodel;

import com.valderel.asthma.beans.SlidingTabData;

import java.util.List;

/**
 * tab 切换事件
 */
public class SwitchEventOtto {
    private int currentTab;
    private List<SlidingTabData> list;

    public int getCurrentTab() {
        return currentTab;
    }

    public List<SlidingTabData> getList() {
        return list;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public void setList(List<SlidingTabData> list) {
        this.list = list;
    }
}
