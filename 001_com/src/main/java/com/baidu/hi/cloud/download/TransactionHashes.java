/*
 * Builds a download or upload transaction for the given file and returns its hashCode without
 * running it.
 */
package com.baidu.hi.cloud.download;

import com.baidu.hi.file.fileshare.FShareFile;

/**
 * 创建传输实现并返回其哈希值.
 */
public class TransactionHashes {

    public int downloadHash(final FShareFile file) {
        return new CloudFileDownloadTransaction(file).hashCode();
    }

    public int uploadHash(final FShareFile file) {
        return new CloudFileUploadTransaction(file).hashCode();
    }

}
