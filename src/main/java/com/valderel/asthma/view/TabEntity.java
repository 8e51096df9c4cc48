/*
 * Holds a title and two icon ints given at construction and returns them unchanged through the tab
 * layout library's TabEntity interface, named by full path because both types share a simple name.
 */
package com.valderel.asthma.view;

/**
 * One tab of the home screen's bottom bar: its title and the icons shown when it is selected and
 * when it is not.
 */
public class TabEntity implements com.healthcareinc.mytablayout.tab.TabEntity {

    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
