/*
 * Holds a tab position fixed in the constructor; with no setter, it cannot change after posting.
 */
package com.valderel.asthma.ottomodel;

/**
 * 切换tab
 */
public class MainTabSwitchOtto {
    private int position;

    public MainTabSwitchOtto(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
