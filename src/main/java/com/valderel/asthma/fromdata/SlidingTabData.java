/*
 * Pairs a tab title with its Fragment, a sort order and a device type number.
 */
package com.valderel.asthma.fromdata;

import androidx.fragment.app.Fragment;

public class SlidingTabData {
    public String title;
    public Fragment fragment;
    public Integer order;

    public int deviceType;
}
