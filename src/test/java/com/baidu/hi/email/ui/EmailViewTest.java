/*
 * Drives the mail detail screen under Robolectric after a simulated sign-in. signIn binds the
 * message core service and registers one account in the user table, the login session and
 * AccountUtil, so it has to run before the activity is built. The first test builds the screen
 * from notification extras and checks the header shown before any fetch. It then hands a fetched
 * Message2 to onResult and drains the main looper so the attachment list is laid out. The second
 * test changes the default time zone around the build to check that the received time is converted
 * from UTC.
 */
package com.baidu.hi.email.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.email.store.EmailBody;
import com.baidu.hi.email.store.HiEmailAttachment;
import com.baidu.hi.email.store.Message2;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * A mail notification opens the mail: its header comes from the notification at once, and the
 * fetched mail lists its attachments under the body.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailViewTest {

    /**
     * The imid shared by every store that signIn writes to, so the user row, the login session and
     * AccountUtil all name the same account.
     */
    private static final long ME = 4004L;

    /** The system hands the program its message core; the account is the signed-in row. */
    private static Application signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is really created and its binder is registered with the shadow application,
        // so a bindService call for CoreService during the screen's setup is answered with this
        // binder.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        // The row is inserted first because setUserLogin then marks that same imid as logged in.
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
        AccountUtil.getInstance().setCurrentUser(me);
        return app;
    }

    @Test
    public void showsTheHeaderThenTheFetchedMailsAttachments() {
        Application app = signIn();

        Intent intent = new Intent(app, EmailViewActivity.class)
                .putExtra("operation", 1)
                .putExtra("folderId", "inbox-1")
                .putExtra("messageId", "srv-1")
                .putExtra("from", "Wang")
                .putExtra("subject", "Quarterly plan")
                .putExtra("dateReceived", "2026-03-05T14:20:00.000Z");
        // setup() takes the activity through create, start and resume, so the header is filled
        // from the extras before any mail has been fetched.
        EmailViewActivity screen = Robolectric.buildActivity(EmailViewActivity.class, intent).setup().get();
        assertEquals(screen.getString(R.string.email_detail), text(screen, R.id.title_text));
        assertEquals("Wang", text(screen, R.id.tvSenderName));
        assertEquals("Quarterly plan", text(screen, R.id.tvSubject));
        // The Z-suffixed text is shown as yyyy-MM-dd HH:mm:ss. This expectation holds only where
        // the default zone has no offset from UTC; the second test shows the shift.
        assertEquals("2026-03-05 14:20:00", text(screen, R.id.tvDateTime));

        // The mail server's answer, as the fetch task hands it to the screen.
        Message2 mail = new Message2();
        mail.setServerId("srv-1");
        mail.setSubject("Quarterly plan");
        EmailBody body = new EmailBody();
        body.setHtmlContent("<p>See attached.</p>");
        mail.setBody(body, false);
        HiEmailAttachment attachment = new HiEmailAttachment();
        attachment.setFileName("plan.pdf");
        attachment.setSize(2048);
        ArrayList<HiEmailAttachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        mail.setAttachments(attachments);
        // onResult is called directly on the test thread with a ready Message2, standing in for
        // what the fetch task would deliver.
        screen.onResult(mail);
        // Runs everything posted to the main looper, so any view work that onResult schedules is
        // done before the assertions below.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup listed = screen.findViewById(R.id.attachments_containner);
        assertEquals(View.VISIBLE, listed.getVisibility());
        // One attachment in the mail gives exactly one child view in the container.
        assertEquals(1, listed.getChildCount());
    }

    @Test
    public void showsTheReceivedTimeInTheDevicesZone() {
        Application app = signIn();

        // The notification gives the time in UTC; the phone is set to Beijing time (UTC+8).
        TimeZone zone = TimeZone.getDefault();
        // The old zone is saved and restored in finally, so later tests in the same JVM are not
        // left on UTC+8.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Intent intent = new Intent(app, EmailViewActivity.class)
                    .putExtra("operation", 1)
                    .putExtra("folderId", "inbox-1")
                    .putExtra("messageId", "srv-2")
                    .putExtra("from", "Wang")
                    .putExtra("subject", "Quarterly plan")
                    .putExtra("dateReceived", "2026-03-05T14:20:00.000Z");
            EmailViewActivity screen = Robolectric.buildActivity(EmailViewActivity.class, intent).setup().get();
            // 14:20 UTC plus 8 hours gives 22:20 on the same day.
            assertEquals("2026-03-05 22:20:00", text(screen, R.id.tvDateTime));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Casts the found view to TextView, so an id that is missing or names another kind of view
     * fails the test with an exception rather than an assertion.
     */
    private static String text(EmailViewActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
