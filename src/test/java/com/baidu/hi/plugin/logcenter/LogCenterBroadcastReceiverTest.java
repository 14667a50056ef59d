/*
 * Builds a LogCenter whose configuration writes into the cache directory and whose provider adds
 * no logcat or file logs, and initialises it. It then sends the file-log reschedule broadcast,
 * taking the action name from the center's action configuration. Once the main looper has run the
 * receiver, the log client reports the new level and the preference store holds the duration under
 * its reschedule key.
 */
package com.baidu.hi.plugin.logcenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.baidu.hi.plugin.logcenter.log.FileLog;
import com.baidu.hi.plugin.logcenter.log.LogcatLog;
import com.baidu.hi.utils.HiLogCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogCenterBroadcastReceiverTest {

    /** A file-log reschedule broadcast changes the level the file logs record at and records the duration. */
    @Test
    public void fileLogRescheduleBroadcastChangesLevelAndRecordsDuration() {
        Context context = RuntimeEnvironment.application;
        LogCenterConfiguration config = new LogCenterConfiguration();
        config.logFilePath = context.getCacheDir().getAbsolutePath() + "/";
        config.logName = ".test.txt";
        // Empty log lists keep the test from depending on any logcat or file output.
        LogCenter logCenter = new LogCenter(config, new ILogCenter() {
            @Override public List<LogcatLog> addLogcats() { return new ArrayList<>(); }
            @Override public List<FileLog> addFileLogs(String p, int c, boolean f) { return new ArrayList<>(); }
        });
        logCenter.initialize(context, HiLogCenter.class);

        Intent intent = new Intent(logCenter.getActionConfiguration().ACTION_FILELOG_RESCHEDULE_LEVEL);
        // Duration 5 and level 2 differ, so each assertion shows which extra ended up where.
        intent.putExtra(LogCenterConstant.EXTRA_DURATION_NAME, 5);
        intent.putExtra(LogCenterConstant.EXTRA_FILELOG_LEVEL_NAME, 2);
        context.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // assertions.
        ShadowLooper.idleMainLooper();

        assertEquals(2, logCenter.getLogClient().getFileLogLevel());
        assertEquals(5, logCenter.getLogPreference().getInt(
                LogCenterPreference.PreferenceKey.FILELOG_LEVEL_RESCHEDULE_ALARM_DURATION));
    }
}
