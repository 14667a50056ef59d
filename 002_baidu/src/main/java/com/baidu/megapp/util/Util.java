/*
 * Static helpers that find the current process's name, copy a stream to a file and sync it,
 * compare two files by MD5, and make an instance of a class named in the host manifest's
 * meta-data. Each helper stands alone and keeps no state. On failure they return null or false
 * instead of throwing. The one exception is the three-argument copyToFile, which lets IOException
 * through for the boolean overload to catch.
 */
package com.baidu.megapp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * File and process helpers of the plugin engine.
 */
public final class Util {

    private Util() {
    }

    /**
     * The name of the process this code runs in, or null when the system doesn't list it.
     */
    public static String getCurProcessName(Context context) {
        // Matches this process's pid against the running-process list. The list can be null or
        // leave the process out, and then the result is null.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Copies the stream into the file, replacing what it held.
     *
     * @param buffer the buffer to copy through, or null for a new one
     */
    public static void copyToFile(InputStream is, File target, byte[] buffer) throws IOException {
        // A caller copying many files can pass one buffer to avoid allocating 8 KiB each time.
        if (buffer == null) {
            buffer = new byte[8192];
        }
        // Opens without append, so an existing file is truncated. The caller's stream is read to
        // its end but never closed here.
        FileOutputStream out = new FileOutputStream(target);
        try {
            int n;
            while ((n = is.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            // sync forces the bytes onto the device before close, so a normal return means the
            // data is stored, not just buffered.
            out.getFD().sync();
        } finally {
            // Closes the file even when a read or write throws. A partly written file is left in
            // place.
            out.close();
        }
    }

    /**
     * @return whether the whole stream reached the file
     */
    public static boolean copyToFile(InputStream is, File target) {
        try {
            copyToFile(is, target, null);
            return true;
        } catch (IOException e) {
            // The stack trace prints only in debug builds; callers see just false.
            if (MegUtils.isDebug()) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Whether both files have the same MD5 digest; false when either can't be read.
     */
    public static boolean verifyMD5(File a, File b) {
        byte[] da = md5(a);
        // b is hashed only when a could be read. A null digest for b makes Arrays.equals false.
        return da != null && Arrays.equals(da, md5(b));
    }

    private static byte[] md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                digest.update(buffer, 0, n);
            }
            // Digests the file in 8 KiB pieces, so a large apk needs no more memory than the
            // buffer.
            return digest.digest();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Makes an instance of the class that the host names in its application meta-data under the
     * key; null when the key is absent or the class can't be made.
     */
    public static Object getHostMetaDataClassInstance(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String className = metaData == null ? null : metaData.getString(key);
            // An empty class name counts as absent.
            if (className == null || className.length() == 0) {
                return null;
            }
            // Needs a public no-argument constructor on a class that this class's loader can find.
            // Any failure, including a missing package entry, a missing class or a constructor
            // that throws, is logged as a warning and gives null.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.w("Util", "getHostMetaDataClassInstance " + key + ": " + e);
            return null;
        }
    }
}
