/*
 * Contract for objects that can report a file key as a string.
 */
package com.baidu.hi.file;

public interface FileKeyProvider {
    public String getFileKey();
}
