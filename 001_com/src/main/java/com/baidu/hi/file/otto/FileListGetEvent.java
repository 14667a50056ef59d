/*
 * Describes a page of a file list by target type, imid, start offset and count, while the fetched
 * items and current size travel in public mutable fields.
 */
package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.file.data.bean.FileListItem;

import java.util.List;

/**
 * @ClassName: FileListGetEvent
 * @Description: 文件列表拉取完毕后推送的事件
 */
public class FileListGetEvent extends BaseEvent {
    public final int targetType;
    public final long imid;
    public final int start;
    private final int num;

    /**
     * Null until someone assigns it, because neither constructor sets it.
     */
    public List<FileListItem> fileList;
    /**
     * Stays 0 when the four-argument constructor is used; only the five-argument one sets it.
     */
    public int curSize;

    public FileListGetEvent(final int targetType, final long imid, final int start, final int num) {
        this.targetType = targetType;
        this.imid = imid;
        this.start = start;
        this.num = num;
    }

    public FileListGetEvent(final int targetType,
                            final long imid,
                            final int start,
                            final int num,
                            final int curSize) {
        this.targetType = targetType;
        this.imid = imid;
        this.start = start;
        this.num = num;
        this.curSize = curSize;
    }
}
