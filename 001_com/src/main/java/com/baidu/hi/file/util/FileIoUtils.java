/*
 * Static helpers for local files: free-space lookup, copying, moving, deleting, unzipping under a
 * containment check, MD5 hex strings and hash-spread paths, and reading a whole file as text. I/O
 * failures come back as FileStatus values, booleans or null rather than checked exceptions.
 * copyFileTo chains isFileExist, ensureDirectory, createFileIfAbsent and copyFileContent, and
 * stops at the first failing step with a status naming that step. The class keeps no state between
 * calls.
 */
package com.baidu.hi.file.util;

import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.baidu.hi.file.config.FileStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Desc: 和文件操作相关得工具类.
 */
public class FileIoUtils {

    /**
     * Free bytes on primary external storage, or 0 when the state is anything but MEDIA_MOUNTED,
     * so a read-only mount also reports 0. Example: 1000 available blocks of 4096 bytes give
     * 4096000.
     */
    public static long getExternalFreeSize() {
        long externalFreeSize = 0;

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            // Both operands are long by now, so results above 2^31 bytes do not wrap as an int
            // product would.
            externalFreeSize = availableBlocks * blockSize;
        }

        return externalFreeSize;
    }

    /**
     * 复制文件内容
     */
    private static FileStatus copyFileContent(final String src, final String dest) {
        // Streams src into dest in 10240-byte chunks. FileOutputStream truncates an existing dest,
        // so a file pre-created by copyFileTo is simply overwritten. Any IOException, including a
        // missing src, gives FAIL, and both streams are closed in finally either way.
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        final byte[] buffer = new byte[10240];
        try {
            input = new BufferedInputStream(new FileInputStream(src));
            output = new BufferedOutputStream(new FileOutputStream(dest));
            int offset = -1;
            while ((offset = (input.read(buffer))) != -1) {
                output.write(buffer, 0, offset);
            }
            // Flushing inside the try lets a write error here become FAIL, whereas an error during
            // close below is only printed.
            output.flush();
            return FileStatus.SUCCESS;
        } catch (IOException e) {
            return FileStatus.FAIL;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Extracts every entry of zipname under destpath. A missing destination is created, and an
     * existing one is written into only when overwrite is true, in which case same-named files
     * inside it are replaced. Returns FAIL at the first rejected or unreadable entry, and entries
     * extracted before it stay on disk.
     */
    public static FileStatus unzip(String zipname,
                                   String destpath,
                                   boolean overwrite) {

        InputStream in;
        FileOutputStream out;
        Enumeration<?> enu;
        ZipEntry zipEntry;

        File dest = new File(destpath);

        if (!dest.exists()) {
            dest.mkdirs();
        } else {
            if (!overwrite) {
                return FileStatus.FAIL;
            }
        }

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(zipname);
            // 用于校验解压条目不会落在目标文件夹之外
            String destRoot = dest.getCanonicalPath() + File.separator;
            enu = zipfile.getEntries();
            while (enu != null && enu.hasMoreElements()) {
                zipEntry = (ZipEntry) enu.nextElement();
                if (zipEntry.isDirectory()) {
                    String name = zipEntry.getName();
                    File sub = new File(dest.getPath() + File.separator + name);
                    // Adding the separator on both sides lets an entry that resolves to dest
                    // itself pass while a look-alike sibling fails: for dest "/d/out",
                    // "/d/outside/x/" does not start with "/d/out/". An entry such as "../a.txt"
                    // resolves outside and ends the whole extraction with FAIL.
                    if (!(sub.getCanonicalPath() + File.separator).startsWith(destRoot)) {
                        return FileStatus.FAIL;
                    }
                    sub.mkdirs();
                } else {
                    File cf = new File(dest.getPath() + File.separator + zipEntry.getName());
                    if (!(cf.getCanonicalPath() + File.separator).startsWith(destRoot)) {
                        return FileStatus.FAIL;
                    }
                    if (!cf.exists()) {

                        // Builds the entry's parent folder from its '/'-separated name minus the
                        // last segment: "a/b/c.txt" under "/d" creates "/d/a/b/", and a name
                        // without '/' yields just "/d/".
                        String[] splitarray = zipEntry.getName().split("/");
                        StringBuilder ss = new StringBuilder();
                        for (int sl = 0; sl < splitarray.length - 1; sl++) {
                            ss.append(splitarray[sl]).append(File.separator);
                        }
                        ss.insert(0, dest.getPath() + File.separator);
                        File sub = new File(ss.toString());
                        sub.mkdirs();
                    }
                    // Returns false without error when cf already exists; the FileOutputStream
                    // below truncates it either way.
                    cf.createNewFile();

                    in = zipfile.getInputStream(zipEntry);
                    out = new FileOutputStream(cf);
                    // A read or write IOException returns FAIL. The finally block still closes out
                    // and then in, and an IOException thrown by those closes reaches the outer
                    // catch, which also returns FAIL.
                    try {
                        byte[] buffer = new byte[10240];
                        int size;
                        while ((size = (in.read(buffer))) != -1) {
                            out.write(buffer, 0, size);
                        }
                    } catch (IOException io) {
                        return FileStatus.FAIL;
                    } finally {
                        out.close();
                        in.close();
                    }
                }

            }
        } catch (Exception e) {
            // Catches everything, including errors opening the archive, resolving canonical paths
            // or creating files, and turns each into FAIL.
            return FileStatus.FAIL;
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return FileStatus.SUCCESS;
    }

    /**
     * 移动文件
     */
    public static boolean moveFile(String src, String dest, boolean overwrite) {

        // An empty src returns false before dest is examined.
        if (TextUtils.isEmpty(src)) {
            return false;
        }

        // 判断目标文件是否已存在
        File file = new File(dest);
        // With overwrite true the existing dest is deleted before the rename, so if renameTo then
        // fails the old dest is already gone. With overwrite false an existing dest returns false
        // and src stays where it is.
        if (file.exists()) {
            if (overwrite) {
                file.delete();
            } else {
                return false;
            }
        }

        // 移动文件
        file = new File(src);
        // The result comes from renameTo alone; a dest that could not be deleted above shows up as
        // a failed rename.
        return file.renameTo(new File(dest));
    }

    /**
     * Returns true whether the file was absent, deleted, or left in place.
     */
    public static boolean deleteFile(String src) {
        File file = new File(src);
        if (file.exists()) {
            file.delete();
        }
        return true;
    }

    /**
     * 复制文件到指定路径中
     *
     * @param src     源文件
     * @param destDir 目标文件夹
     * @param destFileName 目标文件名
     */
    @WorkerThread
    public static FileStatus copyFileTo(@NonNull String src, @NonNull String destDir, @Nullable String destFileName) {

        // 判断源文件是否存在
        if (!isFileExist(src)) {
            return FileStatus.SRC_FILE_NOT_EXIST;
        }

        // 如果目标文件夹不在则创建
        if (!ensureDirectory(destDir)) {
            return FileStatus.CREATE_DEST_DIRECTORY_FAIL;
        }

        // With no destFileName, the name is the text after the last '/' or, failing that, the last
        // backslash: "/sdcard/in/a.txt" gives "a.txt". A src with neither separator, such as
        // "a.txt", returns SRC_FILE_NOT_EXIST even though isFileExist passed.
        String fileName = destFileName;
        if (TextUtils.isEmpty(destFileName)) {
            // 读取源文件名
            int lastSlashIndex = src.lastIndexOf("/");
            if (lastSlashIndex < 0) {
                lastSlashIndex = src.lastIndexOf("\\");
            }
            if (lastSlashIndex < 0) {
                return FileStatus.SRC_FILE_NOT_EXIST;
            }
            fileName = src.substring(lastSlashIndex + 1);
        }

        // new File(destDir, fileName) inserts one separator whether or not destDir already ends
        // with one.
        String dest = new File(destDir, fileName).getAbsolutePath();

        // Pre-creating dest reports an unwritable target as CREATE_DEST_FILE_FAIL rather than a
        // generic FAIL; an existing file is kept and then overwritten by copyFileContent.
        if (!createFileIfAbsent(dest)) {
            return FileStatus.CREATE_DEST_FILE_FAIL;
        }
        // 复制文件内容
        return copyFileContent(src, dest);
    }

    /**
     * Returns 0 both for a missing path and for an empty file, so 0 alone does not mean the file
     * is absent.
     */
    public static long getFileSize(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }
    /**
     * True when the path already exists as anything, or when mkdirs created it along with any
     * missing parents.
     */
    private static boolean ensureDirectory(String directoryPath) {
        File file = new File(directoryPath);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Only an IOException gives false; the boolean from createNewFile is not consulted, so an
     * already existing path also yields true.
     */
    private static boolean createFileIfAbsent(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 返回一个散列路径
     * 依据文件名的MD5值生成散列目录
     *
     * @param filePath
     * @return 散列路径
     */
    public static String getHashedPath(String filePath) {
        // Inserts the hash folders between the parent and the name: "/sdcard/dl/a.png" becomes
        // "/sdcard/dl" + "/xxx/yyy/zzz/" + "a.png", where the three groups are the first nine hex
        // digits of the MD5 of "a.png". Only the string is built; no directory is created.
        File file = new File(filePath);
        return file.getParentFile().getAbsolutePath() + buildHashDirectory(file.getName()) + file.getName();
    }


    /**
     * 构建散列路径，取文件名MD5值的前9位，例如：
     * MD5为"bf13e3936e5e1..." => /bf1/3e3/936/
     *
     * @param fileHashName 待散列的文件名
     * @return 相对路径(包含起止路径分隔符)
     */
    private static String buildHashDirectory(String fileHashName) {
        try {
            // Java platforms must provide MD5, so the catch returning "/" is not expected to run;
            // if it did, the name would stay directly under its parent.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which decides the hash of non-ASCII
            // names.
            messageDigest.update((fileHashName.getBytes()));
            byte[] byteArray = messageDigest.digest();

            StringBuilder md5StrBuff = new StringBuilder();

            for (int i = 0; i < byteArray.length; i++) {
                // Java bytes are signed: adding 256 maps -1 to 255 ("ff"), and values below 16 get
                // a leading zero so 10 becomes "0a", keeping two hex digits per byte.
                int intValue = byteArray[i];
                if (intValue < 0) {
                    intValue += 256;
                }
                if (intValue < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(intValue));
            }
        /* build the directory */
            return "/" + md5StrBuff.substring(0, 3)
                    + "/" + md5StrBuff.substring(3, 6)
                    + "/" + md5StrBuff.substring(6, 9)
                    + "/";
        } catch (NoSuchAlgorithmException ex) {
            return "/";
        }
    }

    /**
     * 对str进行MD5计算，返回32个16进制字符
     * @param data 待MD5计算的字符串
     * @return 32个16进制字符，每个字符由(0-9a-f)组成
     */
    public static String md5Hex(String data) {
        try {
            // Same two-digits-per-byte encoding as buildHashDirectory, so a 16-byte digest always
            // yields 32 characters; returns null instead of throwing if MD5 is unavailable.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data.getBytes());
            byte[] byteArray = messageDigest.digest();
            StringBuilder md5StrBuff = new StringBuilder();
            for (int i = 0; i < byteArray.length; i++) {
                int intValue = byteArray[i];
                if (intValue < 0) {
                    intValue += 256;
                }
                if (intValue < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(intValue));
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException ex) {
            return null;
        }
    }

    /**
     * Also true for directories, not only regular files.
     */
    public static boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Whole file as UTF-8 text, or null when the path is empty or the file cannot be read.
     */
    @WorkerThread
    public static String readFileContent(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 8192-byte reads stays intact; the whole file is held in memory at once.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
