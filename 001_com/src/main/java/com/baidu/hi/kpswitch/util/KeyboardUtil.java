/*
 * Static wrappers over InputMethodManager, plus the panel's fallback height. Each keyboard method
 * returns quietly on a null view or when the input method service is missing.
 */
package com.baidu.hi.kpswitch.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class KeyboardUtil {

    private KeyboardUtil() {
    }

    /** The panel's height, in dp, until the keyboard's own height is known. */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 250;

    /**
     * The height in pixels that a panel shown in place of the keyboard takes before the keyboard
     * has been measured once.
     */
    public static int getDefaultPanelHeight(Resources resources) {
        // Converts dp to px: 250 dp at density 2.0 gives 500 px, and at density 2.625 it gives
        // 656.25, which rounds to 656.
        return Math.round(DEFAULT_PANEL_HEIGHT_DP * resources.getDisplayMetrics().density);
    }

    /** Focuses the view and opens the keyboard for it. */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // showSoftInput acts on the view holding input focus, so focus is taken first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /** Closes the keyboard of the view's window. */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Goes by the window token, so the keyboard of the whole window closes, whichever view
            // in it had focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The same for the focused view, which may be null when nothing has focus. */
    public static void hideSoftKeyboard(View focused) {
        // A null focus ends at hideKeyboard's null check and does nothing.
        hideKeyboard(focused);
    }
}
