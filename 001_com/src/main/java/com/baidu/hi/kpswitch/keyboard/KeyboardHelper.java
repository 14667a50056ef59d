/*
 * Passes the view to KeyboardUtil.hideKeyboard, which ignores null; the private constructor leaves
 * only the static call.
 */
package com.baidu.hi.kpswitch.keyboard;

import android.view.View;

import com.baidu.hi.kpswitch.util.KeyboardUtil;

/**
 * Closes the soft keyboard of a dialog's input box.
 */
public class KeyboardHelper {

    private KeyboardHelper() {
    }

    public static void hideKeyboard(View view) {
        KeyboardUtil.hideKeyboard(view);
    }
}
