/*
 * A request body that streams length bytes of a file starting at offset. RangeFileRequest creates
 * it and wraps it for progress reporting. Because contentLength reports length, writeTo must
 * deliver exactly that many bytes.
 */
package com.baidu.hi.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 从文件指定偏移处读取指定长度内容作为请求体
 */
class FileRangeBody extends RequestBody {
    final MediaType contentType;
    final long length;
    final String filePath;
    final long offset;
    final RangeFileRequest request;

    FileRangeBody(RangeFileRequest request, MediaType contentType, long length,final String filePath,long offset) {
        this.request = request;
        this.contentType = contentType;
        this.length = length;
        this.filePath = filePath;
        this.offset = offset;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        Source source =null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            // skip can return fewer bytes than asked when the file is shorter; for example, offset
            // 100 on a 60-byte file skips 60, and the request then fails with an IOException.
            long skip = fis.skip(offset);
            if (skip != offset){
                throw new IOException("offset is wrong.");
            }
            source = Okio.source(fis);
            // Okio's write with a byte count reads exactly length bytes and throws EOFException if
            // the file ends first.
            sink.write(source, length);
        } finally {
            // closeQuietly swallows close errors so they do not hide an error from the write.
            Util.closeQuietly(source);
        }
    }
}
