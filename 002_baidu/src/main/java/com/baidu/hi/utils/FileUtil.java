/*
 * Serves the screens' file needs. Names, icons, sizes and md5 mostly pass straight to FileUtil3.
 * This class adds its own size formatting, the free-space reading, a md5 of the file's head, and
 * text files in the app's internal folder. The auto-transfer checks all end in
 * FileUtil3.shouldAutoTransfer and differ only in the flag they pass. Internal files are kept
 * under a size cap: a write that would grow the file past it starts the file over instead of
 * appending.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.hi.file.bos.FILE_TYPE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Files of the screens: names, sizes for display, icons, the app's own internal files, copying,
 * deleting, and when a transfer may start by itself. Plain file work is FileUtil3's.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    /** The head of a file that its block md5 is taken over. */
    private static final int HEAD_SIZE = 256 * 1024;

    // ---- names ----

    public static String getExtension(String path) {
        return FileUtil3.getExtension(path);
    }

    public static String getFileExtension(String path) {
        return FileUtil3.getExtension(path);
    }

    public static String getFileName(String path) {
        return FileUtil3.getFileName(path);
    }

    public static String getBaseName(String path) {
        return FileUtil3.getNameWithoutExtension(path);
    }

    public static String getFileBaseName(String fileName) {
        return FileUtil3.getNameWithoutExtension(fileName);
    }

    public static String getUriFileExtension(Uri uri) {
        // Only the last path segment is looked at; a null uri gives null.
        return uri == null ? null : FileUtil3.getExtension(uri.getLastPathSegment());
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return FileUtil3.getPathFromUri(context, uri);
    }

    public static String getRealPath(Context context, Uri uri) {
        return FileUtil3.getPathFromUri(context, uri);
    }

    // ---- icons ----

    public static int getFileIconRes(FILE_TYPE type) {
        return FileUtil3.getFileIconResId(type);
    }

    public static int getFileIconResId(String extension) {
        return FileUtil3.getFileIconResId(extension);
    }

    public static int getFileIconResByPath(String pathOrExtension) {
        // A bare extension can be passed too: when FileUtil3 returns null, the argument itself is
        // used.
        String ext = FileUtil3.getExtension(pathOrExtension);
        return FileUtil3.getFileIconResId(ext == null ? pathOrExtension : ext);
    }

    // ---- sizes ----

    public static long getFileSize(File file) {
        return FileUtil3.getFileSize(file);
    }

    public static long getFileSizeByPath(String path) {
        return FileUtil3.getFileSize(path);
    }

    public static String formatFileSize(long size) {
        return FileUtil3.formatFileSize(size);
    }

    public static String formatSize(long size) {
        return FileUtil3.formatFileSize(size);
    }

    /** Like "1.5MB": one decimal at most. */
    public static String formatSizeOneDecimal(long size) {
        // A negative size is shown as 0.
        double value = Math.max(size, 0);
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. 1536 gives 1.5 KB and
        // 1572864 gives 1.5 MB. Sizes past a TB stay in TB as a larger number.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // "#.#" drops a trailing zero, so 1024 shows as "1KB". Locale.US makes the decimal
        // separator a dot on every device.
        java.text.DecimalFormat format = new java.text.DecimalFormat("#.#",
                java.text.DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + units[unit];
    }

    /** Bytes free on the external storage. */
    public static long getAvailableSpace() {
        File root = Environment.getExternalStorageDirectory();
        // With no external storage folder the answer is 0, and StatFs is never reached.
        if (root == null || !root.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(root.getPath());
        // Both factors are long, so the product doesn't overflow on large storage.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** A transfer starts by itself when it is small enough (FileUtil3's limit). */
    public static boolean isAutoTransferSize(long size) {
        // true is passed as the first flag of shouldAutoTransfer; the size limit itself is
        // FileUtil3's.
        return FileUtil3.shouldAutoTransfer(true, size);
    }

    public static boolean canDownloadBySize(long size) {
        return isAutoTransferSize(size);
    }

    /** A transfer that is not finished yet starts again by itself when small enough. */
    public static boolean canAutoTransfer(boolean complete, long size) {
        // A complete transfer never restarts, whatever its size.
        return !complete && isAutoTransferSize(size);
    }

    /** A failed download starts again by itself when small enough. */
    public static boolean isAutoDownloadAllowed(boolean failed, long size) {
        // Unlike isAutoTransferSize, the first flag here comes from the caller.
        return FileUtil3.shouldAutoTransfer(failed, size);
    }

    // ---- md5 ----

    public static String getFileMd5(String path) {
        return FileUtil3.getFileHash(path);
    }

    /** The md5 of the first 256 KB of the file, base64. */
    public static String readFileHeadBase64(File file) {
        // A null file, a missing one or a folder gives null.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // left counts how much of the head is still to be read, and Math.min keeps the last
            // read from going past it. A 300 KB file is therefore read for exactly 32 × 8192 =
            // 262144 bytes.
            int left = HEAD_SIZE;
            int n;
            // The loop also ends at the end of the file, so a file shorter than 256 KB is hashed
            // whole.
            while (left > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, left))) > 0) {
                md.update(buffer, 0, n);
                left -= n;
            }
            // The 16-byte digest becomes 24 base64 characters with no line break.
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "head md5 of " + file, e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    // ---- files ----

    public static boolean ensureFile(String path) {
        return FileUtil3.createFile(path);
    }

    public static boolean deleteFile(String path) {
        return FileUtil3.delete(path);
    }

    /** Deletes a file, or a folder's contents and the folder itself when deleteFolder is set. */
    public static boolean deleteRecursively(File file, boolean deleteFolder) {
        return FileUtil3.deleteFile(file, deleteFolder);
    }

    /** Copies src to dest; the copy, or null when it failed. */
    public static File copyFileToFile(String src, String dest) {
        // A File for dest is returned only when FileUtil3.copyFile reports success.
        return FileUtil3.copyFile(src, dest) ? new File(dest) : null;
    }

    /** Appends the text and a line break to the file. */
    public static boolean appendToFile(String path, String text) {
        try {
            // The line break is added before encoding, so each call writes one whole line.
            return FileUtil3.appendToFile(path, (text + "\n").getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * Appends data to a file of the app's own files folder; a file that would grow past maxSize
     * is started again with this data.
     */
    public static boolean writeInternalFile(Context context, String name, byte[] data, int maxSize) {
        if (context == null || data == null) {
            return false;
        }
        File file = new File(context.getFilesDir(), name);
        // A missing file has length 0. With 900 bytes stored, 200 new bytes and maxSize 1000, the
        // total of 1100 passes the cap, so the file is replaced by the 200 new bytes. Data larger
        // than maxSize by itself is still written in full.
        boolean append = file.length() + data.length <= maxSize;
        OutputStream out = null;
        try {
            // With append false, the stream empties the file before writing.
            out = new FileOutputStream(file, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "write " + file, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** The text of a file of the app's own files folder; "" when there is none. */
    public static String readInternalText(String name, Context context) {
        if (context == null) {
            return "";
        }
        byte[] data = FileUtil3.readFile(new File(context.getFilesDir(), name));
        // A null from FileUtil3.readFile gives "" rather than null.
        if (data == null) {
            return "";
        }
        try {
            // The bytes are read as UTF-8, the same encoding appendToFile and
            // FileHelper.saveToFile write in.
            return new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    public static boolean copyFile(String src, String dest) {
        return FileUtil3.copyFile(src, dest);
    }
}
