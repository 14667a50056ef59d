/*
 * Accepts exactly the files whose name starts with the prefix captured at construction; the match
 * is case-sensitive.
 */
package com.baidu.megapp.install;

import java.io.File;
import java.io.FileFilter;

final class ApkInstaller$1 implements FileFilter {
    final String prefix;

    ApkInstaller$1(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file) {
        return file.getName().startsWith(prefix);
    }
}
