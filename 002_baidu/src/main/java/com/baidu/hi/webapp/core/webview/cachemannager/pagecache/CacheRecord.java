/*
 * Holds the metadata of one cached web app: owner agent id, domain, version, timestamp, root
 * folder and file list. The Builder takes the five required values in its constructor and lets
 * type, status and file names be set by chained calls. build() copies everything into the record,
 * and only version can still be changed afterwards.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.pagecache;

import java.util.ArrayList;

/**
 * 缓存数据
 */

public class CacheRecord {
    public final long appAgentId; //AgentId
    public final String domain; //域名
    public long version; //缓存版本
    public final long timestamp; //时间戳
    public final String path; //缓存文件根地址
    public final ArrayList<String> fileNames; //缓存涉及的文件名
    public final int type; //缓存类型
    public final int status;

    /**
     * 构造函数
     * @param builder 构造器
     */
    CacheRecord(Builder builder) {
        appAgentId = builder.appAgentId;
        domain = builder.domain;
        version = builder.version;
        timestamp = builder.timestamp;
        path = builder.path;
        // The list is kept by reference, so later changes to the builder's list show up in the
        // record.
        fileNames = builder.fileNames;
        type = builder.type;
        status = builder.status;
    }

    public static class Builder {
        final long appAgentId; //appAgentId
        final String domain; //域名
        final long version; //缓存版本
        final long timestamp; //时间戳
        final String path; //缓存文件根地址
        ArrayList<String> fileNames; //缓存涉及的文件名
        int type; //缓存类型
        int status;

        /**
         * 构造器
         * @param appAgentId appAgentId
         * @param domain     域名
         * @param version    版本
         * @param timestamp  时间戳
         * @param path       文件路径
         */
        public Builder(long appAgentId, String domain, long version, long timestamp, String path) {
            this.appAgentId = appAgentId;
            this.domain = domain;
            this.version = version;
            this.timestamp = timestamp;
            this.path = path;
            // By default there is no file list and type and status are 0 unless a setter changes
            // them; e.g. new Builder(7, d, 3, t, p).setType(1).build() gives type 1, status 0 and
            // fileNames null.
            this.fileNames = null;
            this.type = 0;
            this.status = 0;
        }

        public CacheRecord build() {
            return new CacheRecord(this);
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public Builder setFileNames(ArrayList<String> fileNames) {
            this.fileNames = fileNames;
            return this;
        }
    }
}
