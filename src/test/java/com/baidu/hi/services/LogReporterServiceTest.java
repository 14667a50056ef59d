package com.baidu.hi.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.hi.db.LocalLogDBUtil;
import com.baidu.hi.entity.LocalLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The log reporter process keeps the logs the main process sends it (message 3, a normal log) in
 * the signed-in user's tools database until they are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LogReporterServiceTest {

    @After
    public void forgetUser() {
        LogReporterService.uid = 0;
        LogReporterService.dbName = null;
    }

    @Test
    public void normalLogIsKeptInTheUsersToolsDatabase() throws RemoteException {
        LogReporterService.uid = 1001L;
        LogReporterService.dbName = "1";
        Messenger service = new Messenger(Robolectric.setupService(LogReporterService.class)
                .onBind(new Intent()));

        Bundle data = new Bundle();
        data.putParcelable("KEY_LOCAL_LOG", new LocalLog("log-1", 1, "{\"event\":\"open\"}", 0));
        Message normalLog = Message.obtain(null, 3);
        normalLog.setData(data);
        service.send(normalLog);
        shadowOf(Looper.getMainLooper()).idle();

        List<LocalLog> kept = LocalLogDBUtil.getLocalLogDBUtil().listAll();
        assertEquals(1, kept.size());
        assertEquals("log-1", kept.get(0).getIdentity());
        assertEquals(1, kept.get(0).getLogType());
        assertEquals("{\"event\":\"open\"}", kept.get(0).getContentFromDb());
        // 7: the main process closed its databases; the upload planned for a minute later stops.
        service.send(Message.obtain(null, 7));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
