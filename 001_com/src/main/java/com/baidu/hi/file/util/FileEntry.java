/*
 * Mutable holder for one entry in a local file list, with public fields read and written directly.
 * The three-argument constructor fills only path, name and sort index. fileType starts as
 * FILE_TYPE.UNKNOWN until it is set.
 */
package com.baidu.hi.file.util;

import com.baidu.hi.file.bos.FILE_TYPE;

/**
 * Desc: 文件列表实体类
 */
public class FileEntry {
    public String fileName;
    public String filePath;
    public boolean isDirectory;
    public long fileSize;
    public boolean isSelected;
    public FILE_TYPE fileType = FILE_TYPE.UNKNOWN;
    /** 排序索引 */
    public int index;
    /** 创建时间 */
    public long createTime;

    public FileEntry() {
    }

    public FileEntry(String filePath, String fileName, int index) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.index = index;
    }

    public String getFileName() {
        return fileName;
    }
    @Override
    public String toString() {
        // isSelected is printed under the label isChecked, and index and createTime are not
        // printed.
        return "FileItem [fileName=" + fileName + ", filePath=" + filePath
                + ", isDirectory=" + isDirectory + ", fileSize=" + fileSize
                + ", isChecked=" + isSelected + ", fileType=" + fileType + "]";
    }
}
