/*
 * Produces integer keys for transfer transactions. Each method builds the transaction type that
 * fits the target (group, topic or chat), the direction, and, for uploads, one-shot or multipart.
 * It returns that new object's hashCode, the key TransactionManager uses to look a transaction up.
 */
package com.baidu.hi.file.transaction;

import com.baidu.hi.file.fileshare.FShareFile;

/** 通过新建对应事务并取其 hashCode 得到事务的键 */
public class TransactionKeyFactory {
    /**
     * The faster flag is passed straight to the transaction's constructor; the object itself is
     * not returned, only its hash key.
     */
    public int createUploadForGroup(final FShareFile file, final boolean faster) {
        return new GroupUploadTransaction(file, faster).hashCode();
    }

    public int createLargeUploadForGroup(final FShareFile file, final boolean faster) {
        return new GroupUploadMultipartFileTransaction(file, faster).hashCode();
    }

    /**
     * Picture upload variant, keyed by app key, local path, size and the newImage flag instead of
     * an FShareFile.
     */
    public int createTransaction(String appKey, String path, long size, boolean newImage) {
        return new PicWebAppUploadTransaction(appKey, path, size, newImage).hashCode();
    }

    public int createLargeUploadForTopic(final FShareFile file, final boolean faster) {
        return new TopicUploadMultipartFileTransaction(file, faster).hashCode();
    }

    public int createUploadForTopic(final FShareFile file, final boolean faster) {
        return new TopicUploadFileTransaction(file, faster).hashCode();
    }

    public int createLargeUploadForChat(final FShareFile file, final boolean faster) {
        return new UserUploadMultipartFileTransaction(file, faster).hashCode();
    }

    public int createUploadForChat(final FShareFile file, final boolean faster) {
        return new UserUploadOneShotFileTransaction(file, faster).hashCode();
    }

    public int createDownloadForGroup(final FShareFile file, final boolean faster) {
        return new DownloadGroupFileTransaction(file, faster).hashCode();
    }

    public int createDownloadForChat(final FShareFile file, final boolean faster) {
        return new UserDownloadMultipartFileTransaction(file, faster).hashCode();
    }

    public int createDownloadForTopic(final FShareFile file, final boolean faster) {
        return new TopicDownloadMultipartFileTransaction(file, faster).hashCode();
    }
}
