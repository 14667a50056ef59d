/*
 * Checks the work-app search screen with a bound CoreService and a stored signed-in user, in one
 * sequence: type a query, wait for the no-app hint, press clear. The network is left as
 * Robolectric provides it. The hint is polled for, because its result may come from another
 * thread.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Searching the work apps: typing swaps the voice button for the clear button; an app name the
 * user has no app for shows the "no app found" hint; clearing empties the box and hides list and
 * hint again.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchEappActivityTest {

    @Test
    public void unmatchedAppNameShowsTheHintAndClearResets() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Makes bindService for CoreService hand back the binder of the service built on the line
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        GlobalSearchEappActivity screen = Robolectric.buildActivity(GlobalSearchEappActivity.class).setup().get();
        EditText box = screen.findViewById(R.id.search_edit);
        View clear = screen.findViewById(R.id.search_delete);
        View voice = screen.findViewById(R.id.search_voice);
        View hint = screen.findViewById(R.id.search_eapp_hint);
        View list = screen.findViewById(R.id.search_list);

        box.setText("qqzzxx");
        // Typing alone makes clear and list visible and hides the voice button.
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(View.GONE, voice.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The search starts once typing has paused and may answer from a worker thread.
        for (int i = 0; i < 100 && hint.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, hint.getVisibility());

        // The clear button empties the box itself. That hides list and hint and brings the voice
        // button back.
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, voice.getVisibility());
    }
}
