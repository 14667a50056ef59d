/*
 * Immutable completion event carrying a group id and the list of in-transfer file beans; the list
 * reference is stored exactly as passed.
 */
package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.file.data.bean.FileDataBean;

import java.util.List;

/**
 * 取得当前群正在传输的文件列表完毕的事件
 *
 */
public class FileTransferingListGetEvent extends BaseEvent {
    private final long gid;
    public final List<FileDataBean> fileList;

    public FileTransferingListGetEvent(final long gid, final List<FileDataBean> fileList) {
        this.gid = gid;
        this.fileList = fileList;
    }
}
