/*
 * Holds the one menu manager shared by the title bars of web apps. getInstance builds it on first
 * use, with a double-checked lock on a volatile field, so every caller gets the same object.
 */
package com.baidu.hi.logic;

/**
 * The title bar menu of web apps: the same menu as PopupMenuManager, which it is.
 */
public class MenuPopupManager extends PopupMenuManager {

    private static volatile MenuPopupManager instance;

    public static MenuPopupManager getInstance() {
        if (instance == null) {
            synchronized (MenuPopupManager.class) {
                if (instance == null) {
                    instance = new MenuPopupManager();
                }
            }
        }
        return instance;
    }

    private MenuPopupManager() {
    }
}
