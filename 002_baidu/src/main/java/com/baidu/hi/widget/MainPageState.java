/*
 * Keeps static fields shared across screens. pageState is the page shown. Three request fields are
 * set by callers; init copies the first non-negative request, in field order, into pageState and
 * then resets all three to -1.
 */
package com.baidu.hi.widget;

import com.baidu.hi.ui.MainActivity;

/**
 * Which page of the main screen is shown (0 conversations, 1 contacts, 2 apps, 3 me), and the page
 * another screen asks the main screen to open on next (by any of the three names those screens
 * use). init takes the first request and clears them all.
 */
public class MainPageState {

    /** The page shown now. */
    public static int pageState;

    /** A request for the page to open on; -1 asks for none. */
    public static int currentPage = -1;
    /**
     * Other names for the same kind of request as currentPage; -1 means none.
     */
    public static int currentTab = -1;
    public static int currentTabIndex = -1;

    private MainPageState() {
    }

    /** Called as the main screen builds its views. */
    public static void init(MainActivity activity) {
        // currentPage wins, then currentTab, then currentTabIndex. For example, values -1, 2, 1
        // set pageState to 2.
        int[] requests = {currentPage, currentTab, currentTabIndex};
        for (int request : requests) {
            if (request >= 0) {
                pageState = request;
                break;
            }
        }
        // Clears the requests so each one is used only once; with no request, pageState is left as
        // it was.
        currentPage = -1;
        currentTab = -1;
        currentTabIndex = -1;
    }
}
