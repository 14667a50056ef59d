/*
 * Opens a bundled asset by name for reading. An IOException becomes a logged debug line and a null
 * result, so callers test for null instead of catching.
 */
package com.baidu.browser.core.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the browser core.
 */
public final class BdFileUtils {

    private BdFileUtils() {
    }

    /** @return the asset file of that name, open for reading, or null when there is none */
    public static InputStream openAssets(Context context, String fileName) {
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            BdLog.d("BdFileUtils", "no asset " + fileName);
            return null;
        }
    }
}
