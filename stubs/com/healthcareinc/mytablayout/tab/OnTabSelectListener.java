// Stand-in for the unserved private library com.healthcareinc.mytablayout (working replacement):
// told when the user taps a tab of CommonTabLayout.
package com.healthcareinc.mytablayout.tab;

public interface OnTabSelectListener {

    /** A tab other than the current one was tapped; it is now the current tab. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
