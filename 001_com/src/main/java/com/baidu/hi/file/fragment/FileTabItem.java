/*
 * Immutable tab entry for the tab-layout library, holding a title plus selected and unselected
 * icon ints that are fixed at construction and returned unchanged by the three TabEntity getters.
 */
package com.baidu.hi.file.fragment;

import com.flyco.tablayout.listener.TabEntity;

public class FileTabItem implements TabEntity {

    private final String title;
    private final int selectedIcon;
    private final int unselectedIcon;

    public FileTabItem(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getUnselectedIcon() {
        return unselectedIcon;
    }
}
