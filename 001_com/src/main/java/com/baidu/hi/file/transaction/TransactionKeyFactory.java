package com.baidu.hi.file.transaction;

import com.baidu.hi.file.fileshare.FShareFile;

/** 通过新建对应事务并取其 hashCode 得到事务的键 */
public class TransactionKeyFactory {
    /**
     * Each call builds a new transaction, which registers itself in its constructor and is not run
     * or unregistered here. With identity hash codes, two calls give unrelated keys.
     */
    public int createUploadForGroup(final FShareFile file, final boolean faster) {
        GroupUploadTransaction transaction = new GroupUploadTransaction(file, faster);
        return transaction.hashCode();
    }

    public int createLargeUploadForGroup(final FShareFile file, final boolean faster) {
        GroupUploadMultipartFileTransaction transaction = new GroupUploadMultipartFileTransaction(file, faster);
        return transaction.hashCode();
    }

    public int createTransaction(String appKey, String path, long size, boolean newImage) {
        PicWebAppUploadTransaction transaction = new PicWebAppUploadTransaction(appKey, path, size, newImage);
        return transaction.hashCode();
    }

    public int createLargeUploadForTopic(final FShareFile file, final boolean faster) {
        TopicUploadMultipartFileTransaction transaction = new TopicUploadMultipartFileTransaction(file, faster);
        return transaction.hashCode();
    }

    public int createUploadForTopic(final FShareFile file, final boolean faster) {
        TopicUploadFileTransaction transaction = new TopicUploadFileTransaction(file, faster);
        return transaction.hashCode();
    }

    public int createLargeUploadForChat(final FShareFile file, final boolean faster) {
        UserUploadMultipartFileTransaction transaction = new UserUploadMultipartFileTransaction(file, faster);
        return transaction.hashCode();
    }

    public int createUploadForChat(final FShareFile file, final boolean faster) {
        UserUploadOneShotFileTransaction transaction = new UserUploadOneShotFileTransaction(file, faster);
        return transaction.hashCode();
    }

    public int createDownloadForGroup(final FShareFile file, final boolean faster) {
        DownloadGroupFileTransaction transaction = new DownloadGroupFileTransaction(file, faster);
        return transaction.hashCode();
    }

    public int createDownloadForChat(final FShareFile file, final boolean faster) {
        UserDownloadMultipartFileTransaction transaction = new UserDownloadMultipartFileTransaction(file, faster);
        return transaction.hashCode();
    }

    public int createDownloadForTopic(final FShareFile file, final boolean faster) {
        TopicDownloadMultipartFileTransaction transaction = new TopicDownloadMultipartFileTransaction(file, faster);
        return transaction.hashCode();
    }
}
