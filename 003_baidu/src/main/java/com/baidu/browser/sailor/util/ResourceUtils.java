/*
 * Resolves resource ids by name and type in the context's own package, so code without compiled R
 * constants can still reach layouts, strings, colors and ids.
 */
package com.baidu.browser.sailor.util;

import android.content.Context;

/**
 * Looks resources up by name, for parts of the browser that are built without the host's R class.
 * An unknown name gives 0.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getResId(Context context, String name, String type) {
        // Looks up the name in this context's package only.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String name, String type) {
        // Same as getResId; both names stay for callers.
        return getResId(context, name, type);
    }

    public static int getDimenId(Context context, String name) {
        return getResId(context, name, "dimen");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getViewId(Context context, String name) {
        return getResId(context, name, "id");
    }
}
