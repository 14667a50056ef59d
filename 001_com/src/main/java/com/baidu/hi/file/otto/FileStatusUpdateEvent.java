/*
 * Reports a status change for one file, identified by fid, along with its operation type and local
 * path; every field is fixed at construction except transactionId.
 */
package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;

public class FileStatusUpdateEvent extends BaseEvent {
    public final String fid;    // 文件唯一标识
    public final String filePath;
    public final int status;
    private final int opType;

    /**
     * Defaults to 0, and the four-argument constructor leaves it there, so events built with that
     * constructor carry 0.
     */
    public int transactionId = 0;

    public FileStatusUpdateEvent(final String fid,
                                 final int status,
                                 final int opType,
                                 final int transactionId,
                                 final String filePath) {
        this.fid = fid;
        this.status = status;
        this.opType = opType;
        this.transactionId = transactionId;
        this.filePath = filePath;
    }

    public FileStatusUpdateEvent(final String fid,
                                 final int status,
                                 final int opType,
                                 final String filePath) {
        this.fid = fid;
        this.status = status;
        this.opType = opType;
        this.filePath = filePath;
    }
}
