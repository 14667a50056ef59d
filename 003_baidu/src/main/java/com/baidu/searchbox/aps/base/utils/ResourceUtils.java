/*
 * Looks up resource ids by name and type in the host application's package through
 * Resources.getIdentifier, using the context from PluginManager. The typed getters only fix the
 * type string. The two value getters resolve an id first and then load it with ContextCompat.
 */
package com.baidu.searchbox.aps.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.baidu.searchbox.aps.base.PluginManager;

/**
 * Finds the plugin center's resources in the host by name, since the center ships no R of its own.
 * A name the host lacks gives the id 0.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    private static int getId(String name, String type) {
        Context context = PluginManager.getAppContext();
        // Before the app context is set there is nothing to search, so the lookup answers 0, the
        // same as a missing name.
        if (context == null) {
            return 0;
        }
        // Only the host's own package is searched, so only resources built into the host are
        // found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getHostIdId(String name) {
        return getId(name, "id");
    }

    public static int getHostStringId(String name) {
        return getId(name, "string");
    }

    public static int getHostLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getHostDrawableId(String name) {
        return getId(name, "drawable");
    }

    public static int getHostColorId(String name) {
        return getId(name, "color");
    }

    public static int getHostDimenId(String name) {
        return getId(name, "dimen");
    }

    public static Drawable getHostDrawable(String name) {
        return ContextCompat.getDrawable(PluginManager.getAppContext(), getHostDrawableId(name));
    }

    public static int getHostColor(String name) {
        return ContextCompat.getColor(PluginManager.getAppContext(), getHostColorId(name));
    }
}
