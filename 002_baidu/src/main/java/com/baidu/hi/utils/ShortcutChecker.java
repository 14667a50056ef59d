/*
 * Decides whether a home-screen shortcut already exists. It queries each known launcher
 * authority's favorites table for rows with the given title, then compares each row's stored
 * intent with the given one through sameTarget. Authorities are tried in order and the first match
 * returns true. A launcher that is absent, refuses access or returns no cursor is skipped.
 */
package com.baidu.hi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Whether the home screen already holds a shortcut, asked of the launcher's favorites table (the
 * Android launchers' "favorites" provider). A launcher that can't be asked counts as not holding
 * it, so the install broadcast is sent; the launcher itself then drops a duplicate.
 */
final class ShortcutChecker {
    private static final String TAG = "ShortcutChecker";

    /**
     * Tried in this order, so supporting another launcher means adding its authority here.
     */
    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher3.settings",
            "com.android.launcher2.settings",
            "com.android.launcher.settings"
    };

    private ShortcutChecker() {
    }

    /** True when a shortcut with this title, and this intent where the launcher keeps it, exists. */
    static boolean isShortcutInstalled(Context context, String title, Intent intent) {
        ContentResolver resolver = context.getContentResolver();
        for (String authority : LAUNCHER_AUTHORITIES) {
            Uri favorites = Uri.parse("content://" + authority + "/favorites?notify=true");
            Cursor cursor = null;
            try {
                cursor = resolver.query(favorites, null, "title=?", new String[]{title}, null);
                if (cursor == null) {
                    continue;
                }
                int intentColumn = cursor.getColumnIndex("intent");
                while (cursor.moveToNext()) {
                    // When the table has no intent column or the caller passes no intent, a title
                    // match alone is enough.
                    if (intentColumn < 0 || intent == null) {
                        return true;
                    }
                    String stored = cursor.getString(intentColumn);
                    if (stored != null && sameTarget(stored, intent)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // No such launcher, or no permission to read its table.
                LogUtil.d(TAG, "isShortcutInstalled " + authority + ": " + e.getMessage());
            } finally {
                // Runs on every path, including the early returns inside the loop, so no cursor is
                // left open.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /** Same component and action: the extras a launcher adds to a stored intent don't count. */
    private static boolean sameTarget(String storedUri, Intent intent) {
        try {
            Intent stored = Intent.parseUri(storedUri, 0);
            // A stored intent with no component never matches, and neither does a given intent
            // with no component. Actions count as equal when both are null.
            return stored.getComponent() != null && stored.getComponent().equals(intent.getComponent())
                    && android.text.TextUtils.equals(stored.getAction(), intent.getAction());
        } catch (Exception e) {
            // A stored intent that can't be parsed counts as a different target and does not stop
            // the check.
            return false;
        }
    }
}
