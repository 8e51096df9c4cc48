/*
 * Pairs a tab title with its fragment, both fixed at construction, so a pager can read a page's
 * title and content from one object.
 */
package com.valderel.asthma.beans;

import androidx.fragment.app.Fragment;

/**
 * One page of the monthly report: its tab title and the fragment that shows it.
 */
public class ReportSlidingTab {
    private String title;
    private Fragment fragment;

    public ReportSlidingTab(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
