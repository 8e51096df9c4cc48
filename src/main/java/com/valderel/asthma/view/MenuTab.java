/*
 * Adds nothing to TabEntity: the constructor passes title, selected icon and unselected icon
 * straight through, so the two names behave alike.
 */
package com.valderel.asthma.view;

/**
 * The name MenuMainActivity gives {@link TabEntity}: that screen already imports the tab layout's
 * TabEntity interface under the simple name, so it builds its tabs as MenuTab.
 */
public class MenuTab extends TabEntity {

    public MenuTab(String title, int selectedIcon, int unselectedIcon) {
        super(title, selectedIcon, unselectedIcon);
    }
}
