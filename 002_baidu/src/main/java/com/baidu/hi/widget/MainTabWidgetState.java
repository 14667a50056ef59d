/*
 * Static fields that any code reads and writes directly; the private constructor keeps the class
 * from being instantiated.
 */
package com.baidu.hi.widget;

/**
 * The main screen's tab bar as the logic layer reads it: the tab in front (1 contacts, 2 apps,
 * 3 me) and the bar's status (0 while the conversations tab is in front).
 */
public class MainTabWidgetState {

    public static int currentTab;

    public static int tabStatus;

    private MainTabWidgetState() {
    }
}
