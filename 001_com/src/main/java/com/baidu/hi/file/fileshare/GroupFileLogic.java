/*
 * Holds a lazily created singleton whose sync queues one background pass over the file list
 * database. The pass reads every row with status 1 and hands each one to
 * FShareLogic.verifyProcessingFile, which does the check. This class only logs the rows that call
 * reports as false.
 */
package com.baidu.hi.file.fileshare;

import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.List;

/**
 * 群/会话文件传输记录的同步：登录后把没有对应传输事务、却仍标为传输中的记录改为失败，以便用户重试。
 */
public class GroupFileLogic {
    /**
     * volatile, so that under the double-checked locking in getInstance another thread never sees
     * a partly built instance.
     */
    private static volatile GroupFileLogic instance;

    public static GroupFileLogic getInstance() {
        if (instance == null) {
            synchronized (GroupFileLogic.class) {
                if (instance == null) {
                    instance = new GroupFileLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Runs off the calling thread. Rows with status 1 (processing) whose transaction is no longer
     * registered, left so by an earlier process, are set to status 5 (failed).
     */
    public void sync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileListDBUtil db = FileListDBUtil.getInstance();
                // A missing database, or a query that returns null, ends the pass quietly; nothing
                // is retried until sync is called again.
                if (db == null) {
                    return;
                }
                List<FileDataBean> processing = db.findList("status = ? ", new String[]{"1"}, null);
                if (processing == null) {
                    return;
                }
                for (FileDataBean row : processing) {
                    // Rows are checked one at a time on the executor's thread; a false result is
                    // logged with the row's fid.
                    if (!FShareLogic.getInstance().verifyProcessingFile(row)) {
                        LogUtil.I("GroupFileLogic", "sync: transfer gone, marked failed: " + row.getFid());
                    }
                }
            }
        });
    }
}
