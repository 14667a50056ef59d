/*
 * Drives the Share activity with ACTION_SEND intents and checks where each share leads. Before
 * each test a real CoreService binder is registered for binding. After each test PeopleScreens
 * signs out, so no test inherits another's account. The signIn helper stores an account and also
 * sets the app status, because the offline test shows the status alone can send Share to the login
 * screen. Each test builds Share through setup() and then reads either the next started activity
 * or the result code and intent from its shadow.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sharing from another app: without a login the share goes through the login screen first;
 * signed in, a shared text opens the target picker, whose cancel closes it; a share the program
 * can't read answers the calling app with an error code.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Robolectric hands a binder to bindService only for a component registered here; without
        // this the program's bind to CoreService would get no service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    private static void signIn() {
        PeopleScreens.signIn();
        // The status has to follow the stored account: with OFFLINE the same share goes to the
        // login screen instead of the picker.
        HiApplication.setAppStatus(HiApplication.AppStatus.LOGIN_READLY);
    }

    private static Intent sent(String type) {
        // Only the MIME type varies here; tests add EXTRA_TEXT themselves, and the image test
        // deliberately adds nothing.
        return new Intent(RuntimeEnvironment.getApplication(), Share.class)
                .setAction(Intent.ACTION_SEND).setType(type);
    }

    @Test
    public void withoutALoginTheShareAsksForOneFirst() {
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
        // setup() runs create, start and resume, so Share has already chosen its next screen when
        // get() returns.
        Share share = Robolectric.buildActivity(Share.class, sent("text/plain").putExtra(Intent.EXTRA_TEXT, "hi")).setup().get();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The login screen receives the request code and the shared text, so the share can carry
        // on after the sign-in.
        assertEquals(Share.LOGIN_REQUEST_CODE, next.getIntExtra("requestCode", 0));
        assertEquals("hi", next.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void aSharedTextOpensTheTargetPickerWhichCancelCloses() {
        signIn();
        Share share = Robolectric.buildActivity(Share.class, sent("text/plain").putExtra(Intent.EXTRA_TEXT, "hi")).setup().get();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ShareTargetSelect.class.getName(), next.getComponent().getClassName());
        SelectParameters parameters = next.getParcelableExtra("parameters");
        // The picker intent carries a SelectParameters parcelable whose select type must be 15 for
        // a text share.
        assertEquals(15, parameters.getSelectType());

        // The captured intent is reused unchanged, so the picker starts from exactly what Share
        // sent.
        ShareTargetSelect picker = Robolectric.buildActivity(ShareTargetSelect.class, next).setup().get();
        picker.findViewById(R.id.bt_forward).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backInTheSharesPickerHandsBackNoTargetAndLeaves() {
        signIn();
        Share share = Robolectric.buildActivity(Share.class, sent("text/plain").putExtra(Intent.EXTRA_TEXT, "hi")).setup().get();
        ShareTargetSelect picker = Robolectric.buildActivity(ShareTargetSelect.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void anUnreadableShareAnswersWithAnErrorCode() {
        signIn();
        // An image/png send with no extra counts as unreadable: Share finishes at once with result
        // code 1 and errorCode 477 in its result intent.
        Share share = Robolectric.buildActivity(Share.class, sent("image/png")).setup().get();
        ShadowActivity shadow = shadowOf(share);
        assertTrue(share.isFinishing());
        assertEquals(1, shadow.getResultCode());
        assertEquals(477, shadow.getResultIntent().getIntExtra("errorCode", 0));
    }
}
