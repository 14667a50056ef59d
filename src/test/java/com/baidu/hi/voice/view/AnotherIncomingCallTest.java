/*
 * Drives the AnotherIncomingCall screen through the VoiceManager singleton. A logged-in user and
 * an active one-to-one call are set up first. A second IncomingCall is then handed to
 * onAnotherIncomingCall, and the screen opened afterwards shows its caller's nickname. Clicking
 * decline finishes the screen, and once the activity is destroyed the manager reports no pending
 * second call. CoreService is bound before every test, and the manager's currentCall is cleared
 * through reflection after each test, so no call carries over to the next test.
 */
package com.baidu.hi.voice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.multimedia.IncomingCall;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.VoiceModeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * A second call during a call: the screen names its caller; declining it closes the screen and
 * the voice manager forgets the second call. With no second call pending the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AnotherIncomingCallTest {

    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service and takes its binder from onBind.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // From here on, any bindService for CoreService's component in the app is answered with
        // that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @After
    public void endCall() throws ReflectiveOperationException {
        // currentCall is private in VoiceManager, so it is reset through reflection; the singleton
        // outlives each test.
        Field field = VoiceManager.class.getDeclaredField("currentCall");
        field.setAccessible(true);
        field.set(VoiceManager.getInstance(), null);
    }

    @Test
    public void secondCallNamesItsCallerAndDecliningForgetsIt() {
        // A call goes on: the voice stack started as the user's login ended, the call handler
        // started the call.
        Application app = RuntimeEnvironment.getApplication();
        // Inserted first, then marked logged in by the same imid 1001, before onLoginSuccess is
        // called.
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        LoginLogic.getInstance().onLoginSuccess(null);
        VoiceCall current = new VoiceCall(1);
        current.setType(VoiceCall.CallType.DOUBLE);
        current.setState(VoiceCall.CallState.ACTIVE);
        // The current call is ACTIVE, so the IncomingCall handed over below arrives during a call.
        VoiceManager.getInstance().initialize(app, current, VoiceModeManager.getInstance(), CallInteractor2.getInstance());
        Participant caller = new Participant();
        caller.imid = 654321L;
        caller.nickname = "Bob";
        IncomingCall second = new IncomingCall();
        second.setConfType(VoiceCall.CallType.DOUBLE);
        // The call's id matches the caller's imid, 654321.
        second.setId(654321L);
        second.setCid(77L);
        // The screen takes the name it shows from this participant's nickname.
        second.setLastParticipant(caller);
        VoiceManager.getInstance().onAnotherIncomingCall(second);
        // Checked before the screen opens, so the screen has a pending call to show.
        assertTrue(VoiceManager.getInstance().hasAnotherIncomingCall());

        // setup drives the activity through create, start and resume, so the views are bound when
        // it returns.
        ActivityController<AnotherIncomingCall> controller = Robolectric.buildActivity(AnotherIncomingCall.class).setup();
        AnotherIncomingCall screen = controller.get();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.another_incoming_name)).getText().toString());

        // Declining finishes the screen at once; the manager is checked only after the full
        // teardown below.
        screen.findViewById(R.id.another_incoming_decline).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, the manager no longer holds the second call.
        assertFalse(VoiceManager.getInstance().hasAnotherIncomingCall());
    }

    @Test
    public void withoutASecondCallTheScreenCloses() {
        // onAnotherIncomingCall is not called in this test, so the screen finds nothing pending
        // and finishes during setup.
        AnotherIncomingCall screen = Robolectric.buildActivity(AnotherIncomingCall.class).setup().get();
        assertTrue(screen.isFinishing());
    }
}
