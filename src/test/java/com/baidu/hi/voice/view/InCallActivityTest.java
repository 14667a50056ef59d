/*
 * Sets up a logged-in user, an incoming one-to-one call and a VoiceManager built around that call.
 * It then opens InCallActivity and checks the name, the state text and the answer button before
 * and after the call turns ACTIVE. The test changes the state on the same call object and passes
 * it to updateUiLayout by hand to refresh the views. The activity is the manager's in-call
 * activity while it lives and is gone from the manager after destroy. The manager's private
 * currentCall is cleared by reflection after the test.
 */
package com.baidu.hi.voice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.VoiceModeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The call screen names the other party and tells what the call is doing; the answer button shows
 * only while the call rings in, and near the ear the screen is covered.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {

    /** The voice manager's current call. */
    private static void setCurrentCall(VoiceCall call) throws ReflectiveOperationException {
        // currentCall is private, so it is set through reflection on the singleton instance.
        Field field = VoiceManager.class.getDeclaredField("currentCall");
        field.setAccessible(true);
        field.set(VoiceManager.getInstance(), call);
    }

    @After
    public void dropCall() throws ReflectiveOperationException {
        // Clears the call, so the singleton carries none into later tests.
        setCurrentCall(null);
    }

    @Test
    public void ringingCallNamesTheCallerAndOffersAnswerUntilItGoesOn() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // From here on, the app's bindService for CoreService is answered with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The signed-in user, as a login leaves the users table.
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        // Account name and last login time are filled in, as well as the imid, before the row is
        // inserted.
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        Participant caller = new Participant();
        caller.imid = 123456L;
        caller.nickname = "Ann";
        // The incoming direction, DOUBLE type and INCOMING state together make the screen show a
        // ringing one-to-one call.
        VoiceCall call = new VoiceCall(1);
        call.setType(VoiceCall.CallType.DOUBLE);
        call.setDirection(VoiceCall.CallDirection.INCOMING);
        // The name on the screen comes from this participant's nickname.
        call.setIncomingParty(caller);
        call.setState(VoiceCall.CallState.INCOMING);
        // The voice stack starts as the login ends, and the call handler starts a call.
        LoginLogic.getInstance().onLoginSuccess(null);
        // This call object is the one later changed and passed to updateUiLayout, so the test and
        // the manager share one instance.
        VoiceManager.getInstance().initialize(app, call, VoiceModeManager.getInstance(), CallInteractor2.getInstance());

        // setup brings the activity to resumed, so its views are bound from the INCOMING call.
        ActivityController<InCallActivity> controller = Robolectric.buildActivity(InCallActivity.class).setup();
        InCallActivity screen = controller.get();
        // While it lives, the screen is the manager's registered in-call activity.
        assertSame(screen, VoiceManager.getInstance().getInCallActivity());
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.in_call_name)).getText().toString());
        TextView state = screen.findViewById(R.id.in_call_state);
        assertEquals(screen.getString(R.string.voice_call_incoming), state.getText().toString());
        View answer = screen.findViewById(R.id.in_call_answer);
        // Answer is visible while the call is INCOMING.
        assertEquals(View.VISIBLE, answer.getVisibility());

        call.setState(VoiceCall.CallState.ACTIVE);
        // Only the state changed; updateUiLayout redraws the views from it.
        screen.updateUiLayout(call);
        assertEquals(screen.getString(R.string.voice_call_ongoing), state.getText().toString());
        // Once the call is ACTIVE, the text reads ongoing and answer is GONE, so it takes no space
        // in the layout.
        assertEquals(View.GONE, answer.getVisibility());

        // A nearby proximity reading shows the cover over the screen.
        screen.setProximitySensorNearby(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.in_call_proximity_cover).getVisibility());
        // Full teardown first, so the manager is checked after destroy has run.
        controller.pause().stop().destroy();
        // After destroy, the manager holds no in-call activity.
        assertEquals(null, VoiceManager.getInstance().getInCallActivity());
    }
}
