/*
 * Finds views in a shown dialog by their text and taps them, so tests can act on a CommonDialog by
 * what it shows rather than by view ids. Both searches walk the window's decor view depth-first
 * and skip any view that is not VISIBLE, together with its whole subtree. tap performs the click,
 * then idles the main looper so work the click posted runs before the test goes on.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

/**
 * Reads a dialog as a user sees it: the shown view whose text is the given one (a CommonDialog's
 * title, message or button), and taps it.
 */
public final class DialogViews {

    /**
     * There are no instances; only the static helpers are used.
     */
    private DialogViews() {
    }

    /** The shown text view (or button) of the dialog whose text is text, or null. */
    public static TextView withText(Dialog dialog, String text) {
        return withText(dialog.getWindow().getDecorView(), text);
    }

    /** The shown text view under root whose text is text, or null. */
    public static TextView withText(View root, String text) {
        return find(root, text);
    }

    /** Taps the shown button (or row) with that text and lets the main looper run. */
    public static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the shown view (or the row around it) with that text under root and lets the main looper run. */
    public static void tap(View root, String text) {
        View target = clickable(root, text, null);
        // Fails the test with the missing text named, instead of a NullPointerException on the
        // click.
        assertNotNull("no \"" + text + "\" to tap", target);
        target.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TextView find(View view, String text) {
        // An invisible or gone view hides its children too, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence as it is, so styled text matches without
        // first being turned into a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable view that shows text: the text view itself or the row around it. */
    private static View clickable(View view, String text, View row) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // row carries the nearest clickable view, self or ancestor, down the recursion. A
        // clickable list row holding a non-clickable TextView returns the row; a clickable
        // TextView returns itself.
        if (view.isClickable()) {
            row = view;
        }
        // A matching TextView with no clickable view on or above it is not a tap target, and the
        // search goes on.
        if (row != null && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return row;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i), text, row);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
