/*
 * Forces one context's Resources to a chosen locale by writing it into their Configuration and
 * pushing the update. Null arguments are ignored.
 */
package com.baidu.bpit.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Makes a context's resources speak the given language, whatever the device's is.
 */
public class LocaleOverrider {

    public static void overrideLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // An equal locale returns early, which skips an updateConfiguration call that would change
        // nothing.
        if (locale.equals(configuration.locale)) {
            return;
        }
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
