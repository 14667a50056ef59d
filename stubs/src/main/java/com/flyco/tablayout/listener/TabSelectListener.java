/*
 * Stand-in for the FlycoTabLayout library's tab select listener (com.flyco.tablayout.listener),
 * which can't be had here: told when the user picks another tab, or the current one again.
 */
package com.flyco.tablayout.listener;

public interface TabSelectListener {

    void selectTab(int position);

    void onTabReselected(int position);
}
