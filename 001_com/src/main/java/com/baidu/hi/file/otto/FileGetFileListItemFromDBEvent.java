/*
 * Pairs a file id with the bean looked up for it from the database; both are final and set once at
 * construction.
 */
package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.file.data.bean.FileDataBean;

public class FileGetFileListItemFromDBEvent extends BaseEvent {
    public final String fid;
    public final FileDataBean fileListItemFromDB;
    public FileGetFileListItemFromDBEvent(final String fid,
            final FileDataBean fileListItemFromDB) {
        this.fid = fid;
        this.fileListItemFromDB = fileListItemFromDB;
    }
}
