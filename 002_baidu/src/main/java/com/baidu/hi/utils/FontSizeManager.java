/*
 * Keeps the chat text size as a dip step over a 16 dip base in a private preferences file, and
 * reports changes to listeners as a scale. Every read goes back to the preferences, so the stored
 * step is the only size state; the singleton holds just the listener list and the pinch flag. A
 * caller must set scaling to true before zoomIn or zoomOut has any effect. Each zoom reads the
 * stored index, moves one place, and then either saves and notifies or only stores.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat text size the user picked: one of six steps added to the 16 dip base size, kept in
 * the app's preferences. Screens showing chat text listen for changes; a pinch on a screen moves
 * one step up or down.
 */
public class FontSizeManager {
    /** Steps in dip over the 16 dip base, smallest first; the settings bar moves 20 per step. */
    public static final int[] FONT_SIZE_STEPS = {-2, 0, 2, 4, 6, 8};
    /**
     * All sizes and scales are computed against this base: step 4 gives 20 dip and a scale of
     * 20/16 = 1.25.
     */
    private static final int BASE_SIZE = 16;
    /**
     * Index 1 holds step 0, so a missing or unknown preference yields 16 dip and scale 1.0.
     */
    private static final int DEFAULT_INDEX = 1;
    private static final String PREFS = "font_size";
    private static final String KEY_STEP = "font_size_step";

    private static final FontSizeManager INSTANCE = new FontSizeManager();

    /**
     * Copy-on-write lets a listener add or remove itself inside onFontChange while saveFontSize is
     * looping, without a ConcurrentModificationException; the loop sees the list as it was when it
     * started.
     */
    private final List<FontSizeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile, so a write made on one thread is seen by move on another.
     */
    private volatile boolean scaling;

    /** Told the new scale (text size over the base size) when the size changes. */
    public interface FontSizeListener {
        void onFontChange(float fontScale);
    }

    public static FontSizeManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means every caller, activity or not, reads and
        // writes the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The index of the stored step in FONT_SIZE_STEPS (the default when none or unknown). */
    public static int getFontSizeIndex(Context context) {
        // The preference holds the step value, not its index, so the table is searched for it; a
        // stored 3 is not in the table and falls through to DEFAULT_INDEX.
        int step = prefs(context).getInt(KEY_STEP, FONT_SIZE_STEPS[DEFAULT_INDEX]);
        for (int i = 0; i < FONT_SIZE_STEPS.length; i++) {
            if (FONT_SIZE_STEPS[i] == step) {
                return i;
            }
        }
        return DEFAULT_INDEX;
    }

    /** The chat text size in dip. */
    public static int getFontSize(Context context) {
        // Index 0 gives 16 + (-2) = 14 dip; index 5 gives 16 + 8 = 24 dip.
        return BASE_SIZE + FONT_SIZE_STEPS[getFontSizeIndex(context)];
    }

    public static float getFontScale(Context context) {
        // The float cast avoids integer division: 18 / 16 would be 1, while 18 / 16f is 1.125.
        return getFontSize(context) / (float) BASE_SIZE;
    }

    public void addListener(FontSizeListener listener) {
        // The contains check makes registering idempotent, so a listener added twice is still told
        // only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FontSizeListener listener) {
        listeners.remove(listener);
    }

    /** Stores the step and tells the listeners the new scale. */
    public void saveFontSize(Context context, int step) {
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // getFontScale call below already sees the new step.
        prefs(context).edit().putInt(KEY_STEP, step).apply();
        float scale = getFontScale(context);
        // Listeners run on the caller's thread, in the order they registered.
        for (FontSizeListener listener : listeners) {
            listener.onFontChange(scale);
        }
    }

    /** A pinch is going on; zooming is taken only while it is. */
    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    /** One step larger, during a pinch; with storeOnly the listeners are not told. */
    public void zoomIn(Activity activity, boolean storeOnly) {
        move(activity, 1, storeOnly);
    }

    /** One step smaller, during a pinch; with storeOnly the listeners are not told. */
    public void zoomOut(Activity activity, boolean storeOnly) {
        move(activity, -1, storeOnly);
    }

    private void move(Activity activity, int delta, boolean storeOnly) {
        // Zoom calls made outside a pinch, or without an activity, are ignored.
        if (activity == null || !scaling) {
            return;
        }
        int index = getFontSizeIndex(activity) + delta;
        // At either end the move is dropped, not clamped: at index 5, zoomIn gives 6, which is out
        // of range, so nothing is stored.
        if (index < 0 || index >= FONT_SIZE_STEPS.length) {
            return;
        }
        if (storeOnly) {
            // Stores the same value saveFontSize would, but skips the listener loop.
            prefs(activity).edit().putInt(KEY_STEP, FONT_SIZE_STEPS[index]).apply();
        } else {
            saveFontSize(activity, FONT_SIZE_STEPS[index]);
        }
    }
}
