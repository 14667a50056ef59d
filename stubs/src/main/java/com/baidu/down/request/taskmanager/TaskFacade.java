/*
 * Stand-in for the entry of the download SDK (com.baidu.down): one download manager per program.
 */
package com.baidu.down.request.taskmanager;

import android.content.Context;

public final class TaskFacade {

    private static TaskFacade sInstance;

    private final BinaryTaskMng binaryTaskMng;

    private TaskFacade(Context context) {
        binaryTaskMng = new BinaryTaskMng(context);
    }

    public static synchronized TaskFacade getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TaskFacade(context.getApplicationContext() != null ? context.getApplicationContext()
                    : context);
        }
        return sInstance;
    }

    public BinaryTaskMng getBinaryTaskMng() {
        return binaryTaskMng;
    }
}
