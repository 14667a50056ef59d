/*
 * Opens the call records screen while VoiceManager holds a connected two-party call and checks the
 * active-call bar. The bar is shown with its label and pushes the records container down. It ticks
 * the running time on the main looper and writes that time back into the call. Tapping it starts
 * the call screen for a result, and an OK result closes the records screen.
 */
package com.baidu.hi.voice.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.view.InCallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The call records screen: while a call goes on, a bar above the records tells it with its running
 * time and pushes the records down; tapping the bar opens the call screen, and coming back from it
 * with the call done closes the records too.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipRecordActivityTest {

    /** The voice manager's current call. */
    private static void setCurrentCall(VoiceCall call) throws ReflectiveOperationException {
        // currentCall is set by reflection on the VoiceManager singleton; dropCall nulls it after
        // the test because the singleton outlives it.
        Field field = VoiceManager.class.getDeclaredField("currentCall");
        field.setAccessible(true);
        field.set(VoiceManager.getInstance(), call);
    }

    @After
    public void dropCall() throws ReflectiveOperationException {
        setCurrentCall(null);
    }

    @Test
    public void ongoingCallShowsItsTimeAndTheBarLeadsToTheCall() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        // The core service binding and a stored, logged-in user are set up before the records
        // screen is created.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        // A one-to-one call connected 2 min 4 s ago.
        VoiceCall call = new VoiceCall(1);
        call.setType(VoiceCall.CallType.DOUBLE);
        call.setState(VoiceCall.CallState.CONNECTED);
        // The state change time is set 124000 ms back on the elapsedRealtime clock, and the shown
        // time is measured from it: 124 s is 02:04.
        call.setStateChangeTime(SystemClock.elapsedRealtime() - 124000);
        setCurrentCall(call);

        VoipRecordActivity screen = Robolectric.buildActivity(VoipRecordActivity.class).setup().get();
        View bar = screen.findViewById(R.id.voice_call_active_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The label is the voice_call string plus one space; the time shows in its own timer view.
        assertEquals(screen.getString(R.string.voice_call) + " ",
                ((TextView) screen.findViewById(R.id.voice_call_active_bar_desc)).getText().toString());
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) screen.findViewById(R.id.container).getLayoutParams();
        // The container's top margin equals 42 dp converted with MiscUtils.dpToPx, so the records
        // start below the bar.
        assertEquals(MiscUtils.dpToPx(42), lp.topMargin);
        // A second later the bar ticks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // One looper second later the elapsed time is 125 s, formatted as minutes and seconds
        // 02:05, and the same text is stored as the call's duration.
        assertEquals("02:05", ((TextView) screen.findViewById(R.id.voice_call_active_bar_timer)).getText().toString());
        assertEquals("02:05", call.getDuration());

        bar.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(InCallActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The call screen is started for a result with REQUEST_CODE, so its answer comes back to
        // this screen.
        assertEquals(VoipRecordActivity.REQUEST_CODE, opened.requestCode);
        // Delivering RESULT_OK for that request makes the records screen finish.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }
}
