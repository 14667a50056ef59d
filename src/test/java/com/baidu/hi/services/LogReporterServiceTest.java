/*
 * Runs both sides of the log reporter in one process. LogReporterService's binder is registered
 * for the intent that binds it, CoreService is bound as in the other tests, and a user is signed
 * in before onLoginSuccess is called. A log sent through the utils package's LocalLogReporter is
 * delivered once the main looper drains, then read back from LocalLogDBUtil. The after hook resets
 * the service's static uid and dbName so the next test starts with no user.
 */
package com.baidu.hi.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.LocalLogDBUtil;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The log reporter process keeps the logs the main process sends it in the signed-in user's tools
 * database until they are uploaded (a normal log waits a minute, so nothing is sent here).
 */
@RunWith(RobolectricTestRunner.class)
public class LogReporterServiceTest {

    @After
    public void forgetUser() {
        // uid and dbName are static, so they outlive the service instance and must be reset by
        // hand.
        LogReporterService.uid = 0;
        LogReporterService.dbName = null;
    }

    @Test
    public void normalLogFromTheMainProcessIsKeptInTheUsersToolsDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the main process the reporter's messenger when it binds the service.
        IBinder reporter = Robolectric.setupService(LogReporterService.class).onBind(new Intent());
        // Registering the binder for this exact intent makes a later bind with it receive the
        // reporter.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LogReporterService.class),
                new ComponentName(app, LogReporterService.class), reporter);
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The user's login ends: the main process tells the reporter who the user is (message 1).
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(1001L);
        // onLoginSuccess is called only after the four steps above have made 1001 the current
        // user.
        LoginLogic.getInstance().onLoginSuccess(null);

        // The fully qualified name is the utils package's reporter, which sends to the service;
        // the unqualified LocalLogReporter below is this package's own class.
        com.baidu.hi.utils.LocalLogReporter.getInstance()
                .reportLocalLog(new LocalLog("log-1", 1, "{\"event\":\"open\"}", 0));
        // Messenger delivery runs on the main looper, so idling it lets the service store the log
        // before the read.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one row is expected, with identity, type and content stored unchanged; the
        // content is read back through getContentFromDb.
        List<LocalLog> kept = LocalLogDBUtil.getLocalLogDBUtil().listAll();
        assertEquals(1, kept.size());
        assertEquals("log-1", kept.get(0).getIdentity());
        assertEquals(1, kept.get(0).getLogType());
        assertEquals("{\"event\":\"open\"}", kept.get(0).getContentFromDb());
        // The upload planned for a minute later stops, as when the databases close.
        LocalLogReporter.getInstance().stopReport();
    }
}
