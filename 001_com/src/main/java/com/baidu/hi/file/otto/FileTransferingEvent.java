/*
 * Event for one group id whose fileList starts null and is public and mutable, so it can be
 * assigned after construction.
 */
package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.file.data.bean.FileDataBean;

import java.util.List;

/**
 * 取得当前群正在传输的文件
 *
 */
public class FileTransferingEvent extends BaseEvent {
    public final long gid;

    public List<FileDataBean> fileList;

    public FileTransferingEvent(final long gid) {
        this.gid = gid;
    }
}
