/*
 * Runs as a bound service. Its Messenger receives numbered messages from the main process and
 * turns each into a call on LocalLogReporter. Message 1 must come first: it stores the user's imid
 * and database key in the static fields and starts an upload. Messages 2 to 4 carry LocalLog
 * parcels that are uploaded at once or inserted and then uploaded. Message 5 forces an upload, and
 * message 7 stops the reporter and closes the tools database. uid and dbName are static and
 * volatile so other code in this process can read them from any thread.
 */
package com.baidu.hi.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.baidu.hi.db.ToolsSQLHelper;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;

/**
 * Keeps and uploads the local logs in a process of its own. The main process talks to it through
 * ProcessManager (com.baidu.hi.utils.LocalLogReporter): 1 the user (imid and the key of the user's
 * tools database), 2 an error log, 3 a normal log, 4 a batch of logs, 5 flush, 7 the main process
 * closed its databases.
 */
public class LogReporterService extends Service {

    private static final String TAG = "LogReporterService";

    /** The signed-in user whose tools database keeps the logs; 0 until the main process tells. */
    public static volatile long uid;

    /** The key of that user's tools database. */
    public static volatile String dbName;

    /**
     * Bound to the main looper, so messages are handled one at a time, in the order they arrive,
     * on the main thread.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handle(msg.what, msg.getData());
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Each data Bundle is keyed by name: KEY_USER_IMID and KEY_DATABASE_ENCRYPTED for message 1,
     * and KEY_LOCAL_LOG for a single log or a list of logs.
     */
    void handle(int what, Bundle data) {
        LocalLogReporter reporter = LocalLogReporter.getInstance();
        switch (what) {
            case 1:
                if (data != null) {
                    uid = data.getLong("KEY_USER_IMID");
                    dbName = data.getString("KEY_DATABASE_ENCRYPTED");
                    // Starts the upload with the same true flag as the flush message 5; single and
                    // batch logs pass false.
                    reporter.startUploadReport(true, null);
                }
                break;
            case 2:
                LocalLog errorLog = localLog(data);
                if (errorLog != null) {
                    // An error log goes through uploadImmediatelyAndSave instead of the
                    // insert-then-upload path that normal logs take.
                    reporter.uploadImmediatelyAndSave(errorLog);
                }
                break;
            case 3:
                LocalLog log = localLog(data);
                if (log != null) {
                    reporter.insertLog(log);
                    reporter.startUploadReport(false, null);
                }
                break;
            case 4:
                if (data != null) {
                    // A Bundle that crossed processes must be given the class loader that knows
                    // LocalLog before its parcels are read, or they cannot be unmarshalled.
                    data.setClassLoader(LocalLog.class.getClassLoader());
                    ArrayList<LocalLog> logs = data.getParcelableArrayList("KEY_LOCAL_LOG");
                    if (logs != null) {
                        for (LocalLog each : logs) {
                            reporter.insertLog(each);
                        }
                    }
                }
                // The upload is started even when the bundle or the list was null.
                reporter.startUploadReport(false, null);
                break;
            case 5:
                reporter.startUploadReport(true, null);
                break;
            case 7:
                // The reporter is stopped first, so the database helper is closed only after the
                // reporter has stopped.
                reporter.stopReport();
                ToolsSQLHelper.closeInstance();
                break;
            default:
                // Any other code is only logged and has no effect.
                LogUtil.w(TAG, "unknown message " + what);
                break;
        }
    }

    private static LocalLog localLog(Bundle data) {
        if (data == null) {
            return null;
        }
        // Same class loader rule as the batch message: it must be set before getParcelable reads
        // the log.
        data.setClassLoader(LocalLog.class.getClassLoader());
        return data.getParcelable("KEY_LOCAL_LOG");
    }
}
