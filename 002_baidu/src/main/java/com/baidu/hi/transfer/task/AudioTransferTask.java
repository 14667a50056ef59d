package com.baidu.hi.transfer.task;

import com.baidu.hi.attachment.model.AttachmentSlice;
import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.audio.AudioReport;

import java.util.List;

/**
 * 语音上传/下载任务：在附件传输的基础上记录重试次数、服务端返回的大小等信息。
 */
public class AudioTransferTask extends AttachmentTransfer {
    public String extraInfo;
    public int retryCount;
    public int maxRetryCount;
    public long offset;
    public String taskId;
    /** File size the server reports once an upload is done; 0 until then. */
    public long serverFileSize;

    /** The received slices, in the order they are merged into the file. */
    public final List<AttachmentSlice> chunkList = slices;
    public final AudioReport reportInfo = audioReport;

    /** Reads the local file into slices; only a resend (pattern 1) has a file to read. */
    public void prepare() {
        loadFileSlices();
    }

    public String buildTaskId() {
        return type + "_" + fromId + "_" + toId + "_" + md5;
    }
}
