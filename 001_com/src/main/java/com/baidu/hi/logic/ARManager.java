/*
 * Eager singleton that forwards both AR entry points to PersonalActiveCenterLogic, which does the
 * work; it holds no state of its own.
 */
package com.baidu.hi.logic;

import android.content.Context;

/**
 * The AR features pages open through the bridge, served by the AR plugin: an AR red packet by its
 * key, and the AR camera that scans what it sees.
 */
public class ARManager {

    private static final ARManager INSTANCE = new ARManager();

    private ARManager() {
    }

    public static ARManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the AR red packet of the key.
     */
    public void showARMoney(Context context, String arKey) {
        // The key is passed on unchanged; nothing here checks it.
        PersonalActiveCenterLogic.getInstance().showArMoney(context, arKey);
    }

    /**
     * Opens the AR camera, which recognizes what it is pointed at.
     */
    public void openScan(Context context) {
        PersonalActiveCenterLogic.getInstance().startLocalImgRec(context);
    }
}
