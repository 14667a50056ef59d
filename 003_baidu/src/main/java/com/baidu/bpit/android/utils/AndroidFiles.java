/*
 * Opens an `InputStream` for a URL-like string by dispatching on its scheme: APK assets, named app
 * resources, plain files, numeric resource ids and Java classpath resources. The caller owns the
 * returned stream and must close it. Unknown schemes throw `IllegalArgumentException`, while
 * unresolvable resources yield null.
 */
package com.baidu.bpit.android.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AndroidFiles {

    @Nullable
    public static InputStream openFileInputStreamFromUrl(@NonNull Context context,
            @NonNull String url) throws IOException {
        Uri uri = Uri.parse(url);
        InputStream in = null;
        // "file" and "files" are handled alike; the path prefix then picks assets, named resources
        // or the filesystem.
        if ("file".equals(uri.getScheme()) || "files".equals(uri.getScheme())) {
            if (uri.getPath().startsWith("/android_asset/")) {
                String assetName = uri.getPath().replace("/android_asset/", "");
                in = context.getAssets().open(assetName);

            } else if (uri.getPath().startsWith("/android_res/")) {
                List<String> pathSegs = uri.getPathSegments();
                if (pathSegs.size() >= 3) {
                    String defType = pathSegs.get(1);
                    String resName = normalizeResourceName(pathSegs.get(2));
                    int rid = context.getResources().getIdentifier(resName, defType,
                            context.getPackageName());
                    // `getIdentifier` returns 0 for an unknown name, which leaves the result null.
                    if (rid > 0) {
                        in = context.getResources().openRawResource(rid);
                    }
                }

            } else {
                // Any other file path is opened directly, so a missing file throws
                // `FileNotFoundException` to the caller.
                File f = new File(uri.getPath());
                in = new FileInputStream(f);
            }

        } else if ("android.resource".equals(uri.getScheme())) {
            // e.g. android.resouce://org.agent/123
            List<String> pathSegs = uri.getPathSegments();
            // The last segment must be a positive integer id; anything else returns null, and no
            // segments also leaves null.
            if (pathSegs.size() >= 1) {
                try {
                    int rid = Integer.parseInt(pathSegs.get(pathSegs.size() - 1));
                    if (rid <= 0) {
                        return null;
                    }
                    in = context.getResources().openRawResource(rid);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        } else if ("resource".equals(uri.getScheme())) {
            /**
             *  resource path is relative to module root
             *  i.e." /assets/backgrounds/background_darktechy.png"
             */
            in = context.getClass().getResourceAsStream(uri.getPath());
        } else {
            throw new IllegalArgumentException("Cannot find resource " + url
                    + ", we support following schemes: file:///android_asset"
                    + " file:///android_res/deftype/name"
                    + " resource://java_resource_path"
                    + " android.resource://package_name/resId");
        }

        return in;
    }

    /**
     * Drops the last extension: "icon.png" becomes "icon" and "a.b.png" becomes "a.b". A name that
     * starts with its only dot, like ".png", is returned unchanged because `idx` must be above 0.
     */
    private static String normalizeResourceName(String name) {
        try {
            int idx = name.lastIndexOf(".");
            if (idx > 0 && idx < name.length()) {
                return name.substring(0, idx);
            }
            return name;
        } catch (Exception e) {
            return name;
        }
    }

}
