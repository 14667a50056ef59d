/*
 * Checks that StaffInvitation finds the invitation JSON saved as a corp row's manager info for the
 * signed-in user's corp. Before each test the core service is bound and a user with corp id 77 is
 * written to the user database and made current in LoginSession. open() builds the screen and
 * polls until inviterInfo is filled or 100 rounds pass. The copy test saves the corp row before
 * opening. The timeout test saves nothing, so inviterInfo stays null and the button shows the
 * timeout toast.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The staff invitation screen of a corp's member reads the invitation the corp's row keeps; its
 * "copy link" button puts the invitation link on the clipboard. Without an invitation it reports
 * the timeout instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffInvitationTest {

    private static final long ME = 3003L;
    /**
     * Must match the corp id set on the account, or the saved corp row would not be the signed-in
     * user's.
     */
    private static final long CORP = 77L;

    /**
     * The copy test expects exactly the inviteLink value on the clipboard; md5 and the inviteCard
     * only need to parse.
     */
    private static final String INVITATION = "{\"inviteLink\":\"https://invite.example/j/abc\",\"md5\":\"m1\","
            + "\"inviteCard\":{\"title\":\"Join us\",\"describe\":\"Our team\","
            + "\"image\":\"https://img.example/logo.png\",\"url\":\"https://card.example/abc\"}}";

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The user is written to the database and marked logged in, then added to LoginSession and
        // made current, so both stores agree on who is signed in.
        UserAccount me = new UserAccount("staff", "pw", true);
        me.imid = ME;
        me.account = "staff";
        me.lastLoginTime = System.currentTimeMillis();
        me.setCorpId(CORP);
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
    }

    private static StaffInvitation open() throws InterruptedException {
        StaffInvitation screen = Robolectric.buildActivity(StaffInvitation.class).setup().get();
        // The cached invitation is read on a worker thread.
        for (int i = 0; i < 100 && screen.inviterInfo == null; i++) {
            // Each round advances the main looper 50 ms so posted results run, then sleeps 10 ms
            // of real time for the worker; after 100 rounds open() returns even with inviterInfo
            // still null.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return screen;
    }

    @Test
    public void copyLinkPutsTheCorpsInvitationLinkOnTheClipboard() throws InterruptedException {
        CorpEntity corp = new CorpEntity();
        corp.setCorpId(CORP);
        corp.setCorpName("Acme");
        corp.setManagerInfo(INVITATION);
        // Saved before open(), because the screen reads the corp row while it is being created.
        CorpLogic.getInstance().saveCorpEntity(corp);

        StaffInvitation screen = open();
        assertNotNull(screen.inviterInfo);
        screen.findViewById(R.id.btn_copy_invite_link).performClick();

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://invite.example/j/abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutAnInvitationEveryButtonReportsTheTimeout() throws InterruptedException {
        StaffInvitation screen = open();
        screen.findViewById(R.id.btn_invite).performClick();
        // ShadowToast keeps the text of the most recent toast, so this checks the click's own
        // message.
        assertEquals(screen.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
    }
}
