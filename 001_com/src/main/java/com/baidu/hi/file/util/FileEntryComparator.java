/*
 * Comparator over File objects that puts any directory ahead of any non-directory and otherwise
 * compares lowercased names, so folder "z" sorts before file "a".
 */
package com.baidu.hi.file.util;

import java.io.File;
import java.util.Comparator;

public class FileEntryComparator implements Comparator<File> {

    @Override
    public int compare(File file1, File file2) {
        // 目录优先，其余按文件名(忽略大小写)排序
        if (file1.isDirectory() && !file2.isDirectory()) {
            return -1;
        } else if (!file1.isDirectory() && file2.isDirectory()) {
            return 1;
        } else {
            // Names equal after lowercasing, such as "A.txt" and "a.txt", compare as 0.
            return file1.getName().toLowerCase()
                    .compareTo(file2.getName().toLowerCase());
        }
    }

}
