/*
 * Immutable progress report for one file transfer, identified by fid; toString renders, for
 * example, FileProgressEvent[fid:abc,progress:40] for logging.
 */
package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;

/**
 * 文件传输进度事件
 *
 */
public class FileProgressEvent extends BaseEvent {

    public final String fid;    // 文件唯一标识
    public final int progress;  // 文件传输、上传、下载进度

    public FileProgressEvent(String fid, int progress) {
        this.fid = fid;
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "FileProgressEvent[fid:" + fid + ",progress:" + progress + "]";
    }
}
