/*
 * Builds file paths for emotion images under Constant.XS and does small file tasks on them:
 * creating the folders, moving and copying files, and decoding an image into a Drawable.
 * ensureDirectories creates the root, gif, png and head folders, and adds a .nomedia file to the
 * last three through ensureNoMediaFile and createFile. The path helpers only join strings and
 * never touch the disk. The alias constants and wrapper methods at the end resolve to the same
 * folders and results as the originals.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.hi.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExpressionHelper {
    //最外层的表情目录
    public static final String emotionRootDir = Constant.XS + "/BaiduHi/image/emotion/";

    //表情的gif文件保存目录
    public static final String gifDir = emotionRootDir + "gif/";

    //表情的png文件保存目录
    public static final String pngDir = emotionRootDir + "png/";

    //表情的头像文件保存目录
    public static final String headDir = emotionRootDir + "head/";


    public static final String cfaceImagePath = Constant.XS + "/BaiduHi/image/emotion/cface.png";

    public static final String cfaceXmlPath = Constant.XS + "/BaiduHi/image/emotion/cface.xml";

    public static final String gifDirAlias = gifDir;
    public static final String pngDirAlias = pngDir;

    /**
     * Always uses the gif folder, whatever suffix is given; e.g. ("smile", "png") gives gifDir +
     * "smile.png", whereas getEmotionFilePath picks the folder from its flag.
     */
    public static String getEmotionPath(String fileName, String suffix) {
        return gifDirAlias + fileName + "." + suffix;
    }

    /**
     * Returns false when the source is missing or is a directory; otherwise returns
     * File.renameTo's result, moving the file into newDir under the same name. The target folder
     * is created first, and the result of mkdirs is not checked.
     */
    public static boolean moveFile(String oldFilePath, String newDir) {
        File file = new File(oldFilePath);
        if (file.exists() && file.isFile()) {
            File toFilePath = new File(newDir);
            // 判断目标文件夹是否存在
            if (!toFilePath.exists()) {
                // 如果不存在则创建目标文件夹
                toFilePath.mkdirs();
            }
            // 将文件移到新文件里
            return file.renameTo(new File(newDir + File.separator + file.getName()));
        }
        return false;
    }

    /**
     * Returns 0 both after a full copy and when the source does not exist, and -1 only when an
     * exception is thrown. The destination is truncated and rewritten in 1024-byte chunks.
     */
    public static int copyFile(String srcPath, String desPath) {
        int result = -1;
        try {
            File file = new File(srcPath);
            if (!file.exists()) {
                return 0;
            }
            InputStream is = new FileInputStream(srcPath);
            FileOutputStream fos = new FileOutputStream(desPath);

            byte[] buf = new byte[1024];
            int byteread;
            while ((byteread = is.read(buf)) != -1) {
                fos.write(buf, 0, byteread);
            }
            fos.flush();
            fos.close();
            is.close();
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Safe to call repeatedly: each folder is created only when missing, and existing .nomedia
     * files are kept.
     */
    public static void ensureDirectories() {
        File dir = new File(emotionRootDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(gifDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(pngDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(headDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        ensureNoMediaFile(gifDir);
        ensureNoMediaFile(pngDir);
        ensureNoMediaFile(headDir);
    }

    /**
     * No trailing separator: packageId 12 gives emotionRootDir + "12", so a caller must add "/"
     * before a file name.
     */
    public static String getEmotionDir(int packageId) {
        return emotionRootDir + String.valueOf(packageId);
    }

    /**
     * Returns null when the file is missing or BitmapFactory cannot decode it.
     */
    public static Drawable loadDrawable(String path) {
        BitmapDrawable drawable = null;
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        }
        return drawable;
    }

    /**
     * Example: "a/b/c.gif" gives "c.gif", and a path ending in "/" gives an empty string. A string
     * with no "/" gives the decimal text of its hashCode instead of a name.
     */
    public static String getFileName(String filePathString) {
        int beginIndex = filePathString.lastIndexOf("/");
        if (beginIndex != -1) {
            return filePathString.substring(beginIndex + 1);
        } else {
            return String.valueOf(filePathString.hashCode());
        }
    }

    private static void ensureNoMediaFile(String path) {
        // ".nomedia" is appended directly, so path must end with a separator. An existing marker
        // is left alone, so createFile's delete-and-recreate branch is not reached from here.
        String filePath = path + ".nomedia";
        File file = new File(filePath);
        if (!file.exists()) {
            createFile(filePath);
        }
    }


    /**
     * 如果文件有上级目录，而目录不存在，则先创建目录；文件已存在时删除后重建
     *
     * @param path 文件路径的字串
     * @return 失败时返回null
     */
    private static File createFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try {

            if (!file.exists()) {
                int index = path.lastIndexOf('/');
                // index > 0 skips a path whose only slash is the leading root, and index < length
                // - 1 skips a trailing slash; e.g. "/sd/x/.nomedia" creates parent "/sd/x".
                if (index > 0 && index < path.length() - 1) {
                    File parent = new File(path.substring(0, index));
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
        } catch (IOException e) {
            // Only an IOException yields null; if createNewFile or mkdirs merely return false, the
            // File is still returned.
            return null;
        }
        return file;
    }

    /**
     * 获取指定的表情文件路径
     *
     * @param fileName 表情文件名
     * @param isGif    是否为gif
     * @return 表情文件路径
     */
    public static String getEmotionFilePath(String fileName, boolean isGif) {
        // ("smile", true) gives gifDir + "smile.gif"; ("smile", false) gives pngDir + "smile.png".
        String filePath = isGif ? gifDir : pngDir;
        filePath += fileName;
        filePath += isGif ? ".gif" : ".png";
        return filePath;
    }

    // The names the callers use for these folders and files.

    public static final String EMOTION_DIR = emotionRootDir;
    public static final String HEAD_ICON_DIR = headDir;
    public static final String expressionDir = Constant.EXPRESSION_DIR;
    /** Emotions downloaded at their original size. */
    public static final String originalEmotionDir = emotionRootDir + "original/";
    public static final String STICKER_GIF_PATH = gifDir;
    public static final String CUSTOM_FACE_DIR = Constant.CUSTOM_EXPRESSION_DIR;
    public static final String CUSTOM_FACE_THUMB_DIR = CUSTOM_FACE_DIR + "thumb/";
    /** The custom stickers synced with the cloud are the custom faces: the same folders. */
    public static final String CUSTOM_STICKER_DIR = CUSTOM_FACE_DIR;
    public static final String CUSTOM_STICKER_THUMB_DIR = CUSTOM_FACE_THUMB_DIR;
    /** The cover and config of an emotion package, as unzipped into EMOTION_DIR. */
    public static final String PACKAGE_COVER = EMOTION_DIR + "cover.png";
    public static final String PACKAGE_CONFIG = EMOTION_DIR + "config.xml";

    /**
     * getPackageDir and getPackagePath both return getEmotionDir's string unchanged, with no
     * trailing separator.
     */
    public static String getPackageDir(int packageId) {
        return getEmotionDir(packageId);
    }

    public static String getPackagePath(int packageId) {
        return getEmotionDir(packageId);
    }

    public static String getFileNameFromUrl(String url) {
        return getFileName(url);
    }

    /**
     * Only creates the emotion folders and .nomedia markers; it loads no expression data.
     */
    public static void initExpressions() {
        ensureDirectories();
    }
}
