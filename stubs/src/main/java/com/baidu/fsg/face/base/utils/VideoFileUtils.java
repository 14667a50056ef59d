// Stand-in for the face SDK's video file helper (com.baidu.fsg.face.base.utils): where a liveness
// video is recorded, in the app's own cache folder.
package com.baidu.fsg.face.base.utils;

import android.content.Context;

import java.io.File;

public class VideoFileUtils {
    private static final String VIDEO_DIR = "liveness_video";
    private static final String VIDEO_FILE = "liveness.mp4";

    public static String getVideoDir(Context context) {
        return new File(context.getCacheDir(), VIDEO_DIR).getPath();
    }

    public static String getVideoFilePath(Context context) {
        return new File(getVideoDir(context), VIDEO_FILE).getPath();
    }

    /** Removes an earlier recording at this path, so the recorder writes a new file. */
    public static void prepareFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
