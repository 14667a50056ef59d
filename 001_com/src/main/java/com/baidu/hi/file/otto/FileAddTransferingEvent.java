/*
 * Event announcing a file added to the transfer list, keyed by fid and carrying uploader name,
 * size, status, time and operation type, all fixed at construction.
 */
package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.file.data.bean.FileDataBean;

public class FileAddTransferingEvent extends BaseEvent {
    public final String fid; // 文件唯一标识
    private final String uploadUserName;
    private final long size;
    private final int status;
    private final long time;
    private final int opType;

    /**
     * Left null by the six-argument constructor; only the seven-argument one fills it, so readers
     * must null-check it before use.
     */
    public FileDataBean fileListItemFromDB;

    public FileAddTransferingEvent(final String fid, final String uploadUserName,
            final long size, final int status, final long time, final int opType) {
        this.fid = fid;
        this.uploadUserName = uploadUserName;
        this.size = size;
        this.status = status;
        this.time = time;
        this.opType = opType;
    }

    public FileAddTransferingEvent(final String fid, final String uploadUserName,
            final long size, final int status, final long time, final int opType,
            FileDataBean fileDataBean) {
        this.fid = fid;
        this.uploadUserName = uploadUserName;
        this.size = size;
        this.status = status;
        this.time = time;
        this.opType = opType;
        this.fileListItemFromDB = fileDataBean;
    }
}
