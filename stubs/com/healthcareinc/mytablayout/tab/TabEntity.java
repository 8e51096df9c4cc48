// Stand-in for the unserved private library com.healthcareinc.mytablayout (working replacement):
// one tab of CommonTabLayout, its title and its two icons.
package com.healthcareinc.mytablayout.tab;

public interface TabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
