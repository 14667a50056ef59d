/*
 * Fetches plugin icons over the network, stores them on disk and decodes them into drawables.
 * grabToIconFile chooses an HTTPS or HTTP download by URL prefix and writes the body into a file
 * in the icon directory's "cache" subfolder. Only when at least one byte was copied does it move
 * that file into the icon directory itself. Both files are named by the MD5 hex of iconUrl + "|" +
 * packageName plus ".icon", so each URL/package pair maps to one path per folder. loadIcon reads
 * that icon file, falls back to a bundled asset, and otherwise requests a grab and shows a stub.
 */
package com.baidu.searchbox.aps.center.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.searchbox.aps.base.ApsDirectories;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.base.utils.ResourceUtils;
import com.baidu.searchbox.aps.net.base.ProxyHttpClientFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * ImageUtils description: read icon
 */
public final class ImageUtils {

    /**
     * Copies in 4 KB chunks until read returns 0 or -1, then flushes and returns the byte count. A
     * null stream returns 0, and an IOException also returns 0 even after bytes were written, so
     * callers can treat 0 as failure.
     */
    public static long copyStream(InputStream input, OutputStream output) {
        if (input == null || output == null) {
            return 0;
        }

        long count = 0;

        try {
            int n = 0;
            byte[] buffer = new byte[1024 * 4];

            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                count += n;
            }
            output.flush();
        } catch (IOException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
            count = 0;
        }
        return count;
    }

    /**
     * Returns the MD5 digest as hex with no separator, passing bit16 through to
     * CommonUtils.toHexString. Returns "" if MD5 is unavailable.
     */
    private static String md5(byte[] data, boolean bit16) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            md5 = CommonUtils.toHexString(digest.digest(), "", bit16);
        } catch (NoSuchAlgorithmException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    /**
     * "https" is tested before "http" because every https URL also starts with "http". Any other
     * scheme returns false. The result is true only when the download copied bytes and the rename
     * into the icon directory succeeded.
     */
    public static boolean grabToIconFile(Context context, String iconUrl, String packageName) {
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (BaseConfiger.isDebug()) {
            Log.d("ImageUtils", "grabToIconFile.");
            Log.d("ImageUtils", "packagename = " + packageName + ", iconUrl = " + iconUrl);
        }
        if (iconUrl.startsWith("https")) {
            if (downloadViaHttps(context, iconUrl, packageName)) {
                if (BaseConfiger.isDebug()) {
                    Log.d("ImageUtils", "grabToCacheFileWithHttpsURLConnection is success.");
                }
                return renameCacheFile(context, iconUrl, packageName);
            }
        } else if (iconUrl.startsWith("http")) {
            if (downloadViaHttpClient(context, iconUrl, packageName)) {
                if (BaseConfiger.isDebug()) {
                    Log.d("ImageUtils", "grabToCacheFileUseHttpClient is success.");
                }
                return renameCacheFile(context, iconUrl, packageName);
            }
        }
        return false;
    }

    /**
     * The first decode tries the downloaded icon file and falls back to the preset asset when that
     * file is missing. The second call passes a null URL, which skips the file and goes straight
     * to the asset. That matters when the file exists but will not decode. If both decodes fail, a
     * grab is requested and the host's stub drawable is returned at once.
     */
    public static Drawable loadIcon(Context context, String iconUrl, String packageName) {
        Drawable dr = null;
        Bitmap bmp = decodeIconBitmap(context, iconUrl, packageName);
        if (bmp == null) {
            bmp = decodeIconBitmap(context, null, packageName);
        }
        if (bmp == null) {
            // cache up
            PluginIconUpdateManager.getInstance(context).grabIcon(iconUrl, packageName);
            // stub
            dr = context.getResources().getDrawable(ResourceUtils.getHostDrawableId("aps_center_icon_stub"));
        } else {
            dr = new BitmapDrawable(context.getResources(), bmp);
        }
        return dr;
    }

    /**
     * Returns null for an empty packageName, a missing asset (the open throws and is caught), an
     * undecodable stream, or an OutOfMemoryError during decoding.
     */
    private static Bitmap decodeIconBitmap(Context context, String iconUrl, String packageName) {
        Bitmap bmp = null;
        InputStream is = null;
        if (TextUtils.isEmpty(packageName)) {
            return bmp;
        }
        File file = null;
        if (!TextUtils.isEmpty(iconUrl)) {
            file = getIconFile(context, iconUrl, packageName);
        }
        try {
            // Only a non-empty URL produces a file to check, so a null or empty iconUrl always
            // reads "preset/plugin/icons/<packageName>.icon" from the assets.
            if (file != null && file.exists()) {
                is = new FileInputStream(file);
            } else {
                is = context.getAssets().open("preset/plugin/icons/" + packageName + ".icon");
            }
            if (is != null) {
                bmp = BitmapFactory.decodeStream(is);
            }
        } catch (FileNotFoundException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } finally {
            // Closes whichever stream was opened, on success and on every caught failure.
            CommonUtils.closeSafely(is);
        }
        return bmp;
    }

    /**
     * Moves the finished cache file onto the icon path for the same URL and package. Returns false
     * if no cache file exists.
     */
    private static boolean renameCacheFile(Context context, String iconUrl, String packageName) {
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        final File cacheFile = getCacheFile(context, iconUrl, packageName);
        if (cacheFile != null && cacheFile.exists()) {
            final File renameFile = getIconFile(context, iconUrl, packageName);
            if (renameFile != null) {
                // The old icon is deleted first so the target path is free for renameTo.
                if (renameFile.exists()) {
                    // delete old file
                    renameFile.delete();
                }
                return cacheFile.renameTo(renameFile);
            }
        }
        return false;
    }

    /**
     * Downloads over HttpsURLConnection into the cache file. An error status surfaces as an
     * IOException from getInputStream and yields false.
     */
    private static boolean downloadViaHttps(Context context, String iconUrl, String packageName) {
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(iconUrl).openConnection();
            connection.setRequestMethod("GET");
            is = connection.getInputStream();
            final File file = getCacheFile(context, iconUrl, packageName);
            if (file != null) {
                if (file.exists()) {
                    // delete old cache file when downloading
                    file.delete();
                }
                // begin to copy
                if (BaseConfiger.isDebug()) {
                    Log.d("ImageUtils", "grabToCacheFileWithHttpsURLConnection : copyStream");
                }
                fos = new FileOutputStream(file);
                long ret = copyStream(is, fos);
                // An empty body copies 0 bytes and counts as failure, so no empty file gets
                // renamed into place.
                return ret > 0;
            }
        } catch (MalformedURLException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } finally {
            // Streams are closed and the connection disconnected on every path, including the
            // early return above.
            CommonUtils.closeSafely(is);
            CommonUtils.closeSafely(fos);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Downloads through the proxy-aware client from ProxyHttpClientFactory. Only a 200 response
     * that carries an entity is written; any other status falls through to false.
     */
    private static boolean downloadViaHttpClient(Context context, String iconUrl, String packageName) {
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        HttpGet request = null;
        ProxyHttpClient httpClient = ProxyHttpClientFactory.createHttpClient(context);
        try {
            request = new HttpGet(iconUrl);
            final HttpResponse response = httpClient.executeSafely(request);
            // For example, a 404 or 304 response skips the write entirely, and any existing icon
            // file stays in use.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    is = entity.getContent();

                    final File file = getCacheFile(context, iconUrl, packageName);
                    if (file != null) {
                        if (file.exists()) {
                            // delete old cache file when downloading
                            file.delete();
                        }
                        // begin to copy
                        fos = new FileOutputStream(file);
                        long ret = copyStream(is, fos);
                        // As in the HTTPS path, a zero count from copyStream (empty body or
                        // mid-copy IOException) returns false.
                        return ret > 0;
                    }
                }
            }
        } catch (ClientProtocolException e) {
            // Each failure aborts the request so the connection is not left half-read before the
            // client is closed.
            if (request != null) {
                request.abort();
            }
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (request != null) {
                request.abort();
            }
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            if (request != null) {
                request.abort();
            }
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } finally {
            // The client is closed on every path, so each call uses a fresh client and nothing is
            // pooled between downloads.
            CommonUtils.closeSafely(is);
            CommonUtils.closeSafely(fos);
            if (httpClient != null) {
                httpClient.close();
            }
        }
        return false;
    }

    /**
     * Creates the cache subfolder on demand. The name uses the same MD5 key as getIconFile, so
     * renameCacheFile moves the download to the matching icon path.
     */
    private static File getCacheFile(Context context, String iconUrl, String packageName) {
        final File cacheDirPath = new File(ApsDirectories.getIconDir(), "/cache");
        if (!cacheDirPath.exists()) {
            cacheDirPath.mkdirs();
        }
        return new File(cacheDirPath, md5((iconUrl + "|" + packageName).getBytes(), false) + ".icon");
    }

    private static File getIconFile(Context context, String iconUrl, String packageName) {
        final File iconDirPath = ApsDirectories.getIconDir();
        if (!iconDirPath.exists()) {
            iconDirPath.mkdirs();
        }
        return new File(iconDirPath, md5((iconUrl + "|" + packageName).getBytes(), false) + ".icon");
    }
}
