/*
 * Thin wrapper over RandomAccessFile that opens the file in the given mode and passes seek, write
 * and close straight through. Seeking past the end is allowed, and the file grows only when data
 * is written there.
 */
package com.baidu.searchbox.aps.net.base;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file written at any offset, so a download can go on where it stopped.
 */
public class SeekableFile {

    private final RandomAccessFile file;

    /**
     * @param mode as for {@link RandomAccessFile}, e.g. "rwd"
     */
    public SeekableFile(File file, String mode) throws IOException {
        this.file = new RandomAccessFile(file, mode);
    }

    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        file.write(buffer, offset, count);
    }

    public void close() throws IOException {
        file.close();
    }
}
