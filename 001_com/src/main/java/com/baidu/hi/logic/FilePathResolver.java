/*
 * Checks whether a cloud file still has a local copy by looking up its stored record by file id,
 * and keeps that record's local path only when the file exists on disk.
 */
package com.baidu.hi.logic;

import com.baidu.hi.db.CloudFileDBUtil;
import com.baidu.hi.entity.CloudFile;

import java.io.File;

/**
 * 判断是否绑定本地文件路径的逻辑
 *
 */

public class FilePathResolver {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile FilePathResolver instance;

    private FilePathResolver() {
    }

    public static FilePathResolver getInstance() {
        if (instance == null) {
            synchronized (FilePathResolver.class) {
                if (instance == null) {
                    instance = new FilePathResolver();
                }
            }
        }
        return instance;
    }

    public CloudFile resolveLocalPath(final CloudFile file) {
        // 网盘文件
        final CloudFile cloudFile = CloudFileDBUtil.getInstance().getByFileId(file.fileId);
        if (cloudFile != null && cloudFile.fileLocal != null) {
            File localFile = new File(cloudFile.fileLocal);
            if (localFile.exists()) {
                file.fileLocal = cloudFile.fileLocal;
                return file;
            }
        }
        // A missing record, a null path or a deleted file clears fileLocal; the same object is
        // returned in either case.
        file.fileLocal = null;
        return file;
    }
}
