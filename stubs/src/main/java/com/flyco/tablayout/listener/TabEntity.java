/*
 * Stand-in for the FlycoTabLayout library's tab entity (com.flyco.tablayout.listener), which
 * can't be had here: one tab's title and icons (0 for none).
 */
package com.flyco.tablayout.listener;

public interface TabEntity {

    String getTitle();

    int getSelectedIcon();

    int getUnselectedIcon();
}
