/*
 * Static file helpers that share only constants. Names are split on the last '/' and the last '.',
 * so getExtension, buildFileName and resolveFilePath all build on getFileName. The md5 helpers
 * share one bounded digest loop and differ only in hex case and byte limit. The write and copy
 * helpers create missing parent folders before opening a stream, and they log and return false or
 * null on IOException instead of throwing. Icons map an extension to a FILE_TYPE through two
 * parallel tables, then the type to a drawable or a colour. Many public methods are aliases that
 * call another helper with the same arguments.
 */
package com.baidu.hi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.fileshare.FileShareInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Files: names and extensions, sizes, md5 sums, reading, writing, copying, deleting, icons by
 * type, and the rules for when a failed transfer starts again by itself.
 */
public class FileUtil3 {
    private static final String TAG = "FileUtil3";
    /**
     * This is the chunk size of every read loop here. Because it is small, digest can cast its
     * per-read length to int.
     */
    private static final int BUFFER_SIZE = 8192;
    /** The block md5 covers the first 256 KB of a file. */
    private static final int BLOCK_MD5_SIZE = 256 * 1024;
    /** A transfer that failed restarts by itself after login only up to this size. */
    private static final long AUTO_TRANSFER_MAX_SIZE = 20L * 1024 * 1024;
    /**
     * formatFileSize steps through these by dividing by 1024, and it stops at TB however large the
     * size is.
     */
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    // ---- names ----

    /** The text after the last dot of the name, without the dot; null when there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        // Only the last path segment is searched, so a dot in a folder name, as in "a.b/c", yields
        // null rather than "b/c".
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // A name ending in a dot, like "a.", counts as having no extension. A leading dot, as in
        // ".nomedia", makes everything after it the extension.
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    public static String getFileSuffix(String fileName) {
        return getExtension(fileName);
    }

    /** The extension lower-cased, without a leading dot; "" for none. */
    public static String formatExtension(String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            return "";
        }
        // Only one leading dot is dropped: ".PNG" gives "png", but "..png" gives ".png".
        String ext = fileType.startsWith(".") ? fileType.substring(1) : fileType;
        return ext.toLowerCase(Locale.US);
    }

    /** The part of the path after the last '/'. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Only '/' is a separator. A path with no slash is returned whole, and a path ending in
        // '/' gives "".
        return slash < 0 ? path : path.substring(slash + 1);
    }

    public static String getFileName(Uri uri) {
        return uri == null ? null : getFileName(uri.getPath());
    }

    public static String getFileNameFromPath(String path) {
        return getFileName(path);
    }

    public static String getBaseName(String path) {
        return getFileName(path);
    }

    /** The last path segment of the url, without query or fragment. */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        // The query is cut before the fragment, so "h/d/a.pdf?x=1#y" becomes "h/d/a.pdf" and the
        // name "a.pdf".
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return getFileName(path);
    }

    /** The file name without its extension. */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // Unlike buildFileName, this also removes a trailing dot: "a." gives "a".
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String getFileNameNoExt(String path) {
        return getNameWithoutExtension(path);
    }

    /** The path up to and with its last '/'; "" when there is none. */
    public static String getDirectory(String path) {
        if (path == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, so the substring end becomes 0; "/x" gives
        // "/".
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /** The path with the extension of its file name removed. */
    public static String buildFileName(String path) {
        if (path == null) {
            return null;
        }
        String ext = getExtension(path);
        // It cuts the extension's length plus one for the dot from the end. For "/d/b.txt" the ext
        // is "txt" and 8 - 3 - 1 = 4, giving "/d/b".
        return ext == null ? path : path.substring(0, path.length() - ext.length() - 1);
    }

    /** Characters a file system refuses (\ / : * ? " < > |) become '_'. */
    public static String formatFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Each character is replaced on its own, so "a:b?c" becomes "a_b_c". The four backslashes
        // in the literal stand for one backslash in the character class.
        return fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** The path itself when nothing is there yet, else "name(n).ext" with the first free n. */
    public static String resolveFilePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        // base and ext come from the same path, so the counter goes between them. "/d/b.txt" tries
        // "/d/b(1).txt", then "/d/b(2).txt"; a name without an extension tries "/d/b(1)".
        String base = buildFileName(path);
        String ext = getExtension(path);
        // There is no upper bound: the loop ends only at the first candidate that does not exist,
        // and each try is a file system check.
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + (ext == null ? "" : "." + ext);
            if (!new File(candidate).exists()) {
                return candidate;
            }
        }
    }

    /**
     * When a file already stands at the share file's path, the download takes a free name
     * beside it ("name(n).ext"); filePath and fileName follow. True when renamed.
     */
    public static boolean renameIfExists(FileShareInfo shareFile) {
        if (shareFile == null || TextUtils.isEmpty(shareFile.filePath)
                || !new File(shareFile.filePath).exists()) {
            return false;
        }
        // The path changes only when the old one is taken. fileName is then derived again from the
        // new path, so the two fields stay in step.
        shareFile.filePath = resolveFilePath(shareFile.filePath);
        shareFile.fileName = getFileName(shareFile.filePath);
        return true;
    }

    public static boolean renameFile(FileShareInfo shareFile) {
        return renameIfExists(shareFile);
    }

    public static String getMimeType(String fileName) {
        String ext = getExtension(fileName);
        if (ext == null) {
            return null;
        }
        // The extension is lower-cased first, so "PDF" is looked up as "pdf". An extension the map
        // does not know gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }

    /** The image format read from the file's header ("jpg", "png", "gif", "bmp", "webp"), or "". */
    public static String getImageFormat(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is parsed: decodeFile returns no bitmap and
        // allocates no pixels but fills outMimeType. outMimeType stays null when the file is
        // missing or cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String mime = options.outMimeType;
        if (mime == null || !mime.startsWith("image/")) {
            return "";
        }
        String format = mime.substring("image/".length());
        // "image/jpeg" becomes "jpg"; any other subtype, such as "png", is returned as it stands.
        return "jpeg".equals(format) ? "jpg" : format;
    }

    // ---- sizes ----

    public static long getFileSize(File file) {
        // A missing file and an empty file both give 0, so the result alone can't tell them apart.
        return file != null && file.exists() ? file.length() : 0L;
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0L : getFileSize(new File(path));
    }

    public static long getFileLength(String path) {
        return getFileSize(path);
    }

    /** Like "512B", "1.5KB", "2.25MB": at most two decimals, trailing zeros dropped. */
    public static String formatFileSize(long size) {
        if (size < 0) {
            size = 0;
        }
        double value = size;
        int unit = 0;
        // The value is divided until it is below 1024 or the unit is TB. 1536 becomes 1.5 at KB,
        // giving "1.5KB". 2359296 becomes 2304, then 2.25, giving "2.25MB". Negative sizes were
        // clamped to 0 above, giving "0B".
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps '.' as the decimal mark whatever the device language. "#.##" rounds to
        // two decimals and drops trailing zeros, so 1.5 prints as "1.5", not "1.50".
        java.text.DecimalFormat format = new java.text.DecimalFormat("#.##",
                java.text.DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + SIZE_UNITS[unit];
    }

    public static String formatSize(int size) {
        return formatFileSize(size);
    }

    /** A failed transfer restarts by itself when it is small enough. */
    public static boolean shouldAutoTransfer(boolean failed, long size) {
        // The limit is inclusive: exactly 20971520 bytes restarts, one byte more does not. A
        // transfer that has not failed never restarts here.
        return failed && size <= AUTO_TRANSFER_MAX_SIZE;
    }

    public static boolean shouldAutoDownload(boolean autoDown, long size) {
        // autoDown is passed as the failed flag, so automatic downloads follow the same 20 MB
        // rule.
        return shouldAutoTransfer(autoDown, size);
    }

    // ---- md5 ----

    private static String hex(byte[] digest, boolean upper) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xFF turns a signed byte into 0..255, so each byte prints as exactly
            // two hex digits and 16 md5 bytes give 32 characters.
            sb.append(String.format(Locale.US, upper ? "%02X" : "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] digest(File file, long limit) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            long left = limit;
            int n;
            // Each read asks for at most the bytes still allowed, so the digest covers exactly
            // min(limit, file length) bytes. The int cast is safe because the minimum never
            // exceeds the 8192-byte buffer. The loop also stops at end of file, when read returns
            // -1.
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                md.update(buffer, 0, n);
                left -= n;
            }
            // This is also reached for an empty file or a limit of 0, and then yields the md5 of
            // no bytes.
            return md.digest();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "md5 of " + file, e);
            return null;
        } finally {
            // The finally runs after both the return and the catch, so the stream is closed on
            // success and on failure.
            IoUtils.closeQuietly(in);
        }
    }

    /** The md5 of the whole file in upper-case hex, as the image protocol sends it; null on error. */
    public static String getFileMd5(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        // With Long.MAX_VALUE as the limit, the loop only ends at end of file.
        byte[] d = digest(new File(path), Long.MAX_VALUE);
        // This returns upper-case hex where getFileHash returns lower-case. The same file gives
        // the same digits in a different case, so compare results from the same method.
        return d == null ? null : hex(d, true);
    }

    /** The md5 of the whole file in lower-case hex; null on error. */
    public static String getFileHash(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        byte[] d = digest(new File(path), Long.MAX_VALUE);
        return d == null ? null : hex(d, false);
    }

    /** The md5 of the file's first limit bytes in lower-case hex; null on error. */
    public static String getFileHash(String path, long limit) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        byte[] d = digest(new File(path), limit);
        return d == null ? null : hex(d, false);
    }

    /** The md5 of the first 256 KB, lower-case hex. */
    public static String getBmd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // A file shorter than 256 KB is hashed whole, so its block md5 equals getFileHash of that
        // file.
        byte[] d = digest(file, BLOCK_MD5_SIZE);
        return d == null ? null : hex(d, false);
    }

    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The text's UTF-8 bytes are hashed, so non-ASCII text gives the same sum whatever the
            // device's default charset.
            return hex(md.digest(text.getBytes("UTF-8")), false);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    public static ImageFileInfo getImageFileInfo(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        ImageFileInfo info = new ImageFileInfo();
        // md5 can still be null here if the read fails while size is set; callers get an info
        // object either way.
        info.md5 = getFileMd5(path);
        info.size = new File(path).length();
        return info;
    }

    public static ImageFileInfo getFileInfo(String path) {
        return getImageFileInfo(path);
    }

    // ---- reading and writing ----

    public static byte[] readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is held in memory, so its size is bounded by the heap.
            return readAll(in);
        } catch (IOException e) {
            LogUtil.e(TAG, "read " + file, e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        // read(buffer) returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String streamToString(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            // The stream is closed below even though the caller passed it in, so it can't be read
            // again afterwards.
            return new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            LogUtil.e(TAG, "read stream", e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static boolean write(String path, byte[] data, boolean append) {
        if (TextUtils.isEmpty(path) || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. If the folder can't be made, opening the stream
        // throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // With append false an existing file is truncated; with true the data goes after what
            // is already there.
            out = new FileOutputStream(file, append);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "write " + path, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** Writes data as the whole file, making its folders first. */
    public static boolean writeFile(String path, byte[] data) {
        return write(path, data, false);
    }

    public static boolean appendToFile(String path, byte[] data) {
        return write(path, data, true);
    }

    /** Makes the folders and an empty file at path; true when the file is there afterwards. */
    public static boolean createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // An existing file is left as it is, content included, which is why prepareFile
            // deletes first.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LogUtil.e(TAG, "create " + path, e);
            return false;
        }
    }

    /** A fresh empty file at path for a download: an old file there is removed first. */
    public static boolean prepareFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return createFile(path);
    }

    public static boolean copyFile(String src, String dest) {
        return copyFile(new File(src), new File(dest));
    }

    public static boolean copyFile(File src, File dest) {
        if (src == null || !src.isFile() || dest == null) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Without append, FileOutputStream writes dest from its start and creates it when
            // absent.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "copy " + src + " to " + dest, e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            // Both streams are closed in the finally, whether the copy succeeded or not.
            IoUtils.closeQuietly(out);
        }
    }

    // ---- deleting ----

    public static boolean delete(String path) {
        // deleteFolder is passed as true, so a folder path is removed together with all its
        // contents.
        return !TextUtils.isEmpty(path) && deleteFile(new File(path), true);
    }

    public static boolean deletePath(String path) {
        return delete(path);
    }

    /**
     * Deletes a file; for a folder, everything in it, and the folder itself only when
     * deleteFolder is set.
     */
    public static boolean deleteFile(File file, boolean deleteFolder) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are always deleted fully, their folders included. Their results are
                    // ignored, so only the top-level outcome is returned.
                    deleteFile(child, true);
                }
            }
            // With deleteFolder false the folder stays and true is returned. With true, the result
            // is whether the emptied folder itself could be removed.
            return !deleteFolder || file.delete();
        }
        return file.delete();
    }

    public static boolean deleteFiles(File file, boolean deleteFolder) {
        return deleteFile(file, deleteFolder);
    }

    // ---- other apps ----

    /** The file path behind a file:// or content:// uri, or null when there is none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The provider is asked for the MediaStore DATA column. A cursor without it gives
            // index -1 and so null, and a provider that throws is caught below.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "path of " + uri, e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /** Asks the system installer to install the downloaded package at filePath. */
    public static void installApk(String filePath, String fileName) {
        // The application context is used, so the intent needs FLAG_ACTIVITY_NEW_TASK to start an
        // activity from outside one.
        Context context = HiApplication.context;
        File file = new File(filePath);
        // fileName is only used in the log message.
        if (context == null || !file.isFile()) {
            LogUtil.w(TAG, "no package to install: " + fileName);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- icons ----

    private static final String[][] ICON_TYPES = {
            {"doc", "docx", "wps", "dot", "dotx"}, {"xls", "xlsx", "et", "csv"},
            {"ppt", "pptx", "pps", "ppsx", "dps"}, {"pdf"},
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"}, {"mp3", "amr", "wav", "aac", "m4a", "wma"},
            {"mp4", "3gp", "avi", "mov", "mkv", "rmvb", "wmv", "flv"}, {"zip", "rar", "7z"},
            {"apk"}, {"txt"}};
    /**
     * This runs parallel to ICON_TYPES: row i there maps to entry i here. A new row needs its type
     * at the same index, otherwise typeOf returns the wrong type or runs past the end of this
     * array.
     */
    private static final FILE_TYPE[] ICON_TYPE_OF = {FILE_TYPE.WORD, FILE_TYPE.EXCEL, FILE_TYPE.PPT,
            FILE_TYPE.PDF, FILE_TYPE.IMAGE, FILE_TYPE.MUSIC, FILE_TYPE.VIDEO, FILE_TYPE.ZIP,
            FILE_TYPE.APK, FILE_TYPE.TXT};

    /** The kind of file an icon shows for an extension; UNKNOWN for none, OTHERS for the rest. */
    static FILE_TYPE typeOf(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return FILE_TYPE.UNKNOWN;
        }
        // The extension is lower-cased so "JPG" matches "jpg". Rows are scanned in order and the
        // first match wins.
        String ext = extension.toLowerCase(Locale.US);
        for (int i = 0; i < ICON_TYPES.length; i++) {
            for (String candidate : ICON_TYPES[i]) {
                if (candidate.equals(ext)) {
                    return ICON_TYPE_OF[i];
                }
            }
        }
        // An extension in no row, such as "gz", gives OTHERS, which getFileIconResId maps to the
        // plain file icon.
        return FILE_TYPE.OTHERS;
    }

    public static int getFileIconResId(FILE_TYPE type) {
        if (type == null) {
            // null and every type without a case, including UNKNOWN and OTHERS, share the plain
            // file icon.
            return R.drawable.icon_file_non;
        }
        switch (type) {
            case DOCUMENT:
            case WORD:
            case PAGES:
                return R.drawable.icon_file_word;
            case EXCEL:
            case NUMBER:
                return R.drawable.icon_file_excel;
            case PPT:
            case KEY:
                return R.drawable.icon_file_ppt;
            case PDF:
                return R.drawable.icon_file_pdf;
            case IMAGE:
            case PS:
            case AI:
                return R.drawable.icon_file_image;
            case MUSIC:
                return R.drawable.icon_file_audio;
            case VIDEO:
            case AE:
                return R.drawable.icon_file_video;
            case ZIP:
                return R.drawable.icon_file_zip;
            case APK:
                return R.drawable.icon_file_apk;
            case TXT:
                return R.drawable.icon_file_txt;
            default:
                return R.drawable.icon_file_non;
        }
    }

    public static int getFileIconResId(String extension) {
        // The extension goes to a type, then to a drawable: "DOCX" gives WORD, which gives
        // icon_file_word.
        return getFileIconResId(typeOf(extension));
    }

    public static int getFileIconRes(String extension) {
        return getFileIconResId(extension);
    }

    /** The chat item's icon; a type with no icon of its own gets the plain file selector. */
    public static int getFileIcon(FILE_TYPE type) {
        int res = getFileIconResId(type);
        // Only the fallback drawable is swapped for the chat item selector; known types keep their
        // own drawable.
        return res == R.drawable.icon_file_non ? R.drawable.chat_item_file_non_selector : res;
    }

    public static int getFileTypeIcon(FILE_TYPE type) {
        return getFileIcon(type);
    }

    /** A colour per kind of file, for tinting its icon. */
    public static int getFileIconTint(String fileName) {
        // A name without an extension gives null, which typeOf turns into UNKNOWN and so the
        // default colour. APK and TXT also take the default, though they have icons of their own.
        switch (typeOf(getExtension(fileName))) {
            case WORD:
            case DOCUMENT:
                return Color.parseColor("#2B5797");
            case EXCEL:
                return Color.parseColor("#217346");
            case PPT:
                return Color.parseColor("#D24726");
            case PDF:
                return Color.parseColor("#E53935");
            case IMAGE:
                return Color.parseColor("#8E24AA");
            case MUSIC:
                return Color.parseColor("#FB8C00");
            case VIDEO:
                return Color.parseColor("#3949AB");
            case ZIP:
                return Color.parseColor("#6D4C41");
            default:
                return Color.parseColor("#9E9E9E");
        }
    }
}
