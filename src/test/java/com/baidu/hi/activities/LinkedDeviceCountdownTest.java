/*
 * Signs in through the login flow, then hands DeviceEventManager a device answer listing two
 * functions and checks the dialogs that follow. The list dialog must leave out the function named
 * Unknown. Tapping Cast replaces the list with the waiting dialog, whose Lottie view must finish
 * loading its composition while the dialog stays up and the main activity keeps running. tearDown
 * signs out after the test, so the account does not carry over.
 */
package com.baidu.hi.activities;

import static com.baidu.hi.widget.DialogViews.tap;
import static com.baidu.hi.widget.DialogViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hi.R;
import com.baidu.hi.devicelinkage.c.DeviceEventManager;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.entity.EventFuncEntity;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A linked box lists its functions (one it knows, one the program has no icon for); picking the
 * cast shows the waiting dialog with its animation, which loads from the assets, and the program
 * stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkedDeviceCountdownTest {

    @After
    public void tearDown() {
        PeopleScreens.signOut();
    }

    @Test
    public void pickedFunctionShowsTheWaitingAnimation() throws InterruptedException {
        MainActivity main = PeopleScreens.signInThroughLogin();
        List<EventFuncEntity> functions = new ArrayList<>();
        functions.add(function(4, "Cast"));
        functions.add(function(9, "Unknown"));
        // A DeviceEventInfo built by hand and passed straight to dispatch, with result code 200
        // and the two functions.
        DeviceEventInfo answer = new DeviceEventInfo();
        answer.setFuncId(7);
        answer.setFuncType(2);
        answer.setResCode(200);
        answer.setFuncEntities(functions);
        new DeviceEventManager().dispatch(answer);
        PeopleScreens.idle();

        Dialog list = ShadowDialog.getLatestDialog();
        assertNotNull(withText(list, main.getString(R.string.transfer_to_hibox_list_title)));
        // withText returns null when no view shows that text, so this shows the Unknown function
        // is not listed.
        assertNull(withText(list, "Unknown"));
        // The waiting animation loops, and Robolectric moves the clock a frame on for each frame
        // it runs: once the animation has loaded, one idle of the main looper runs minutes of
        // frames, past the dialog's 10 s timeout, which shows the failure in its place. Paused,
        // the clock moves only as the test moves it.
        ShadowChoreographer.setPaused(true);
        tap(list, "Cast");

        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertNotNull(withText(waiting, main.getString(R.string.transfer_to_hibox_casting)));
        final LottieAnimationView animation = waiting.findViewById(R.id.dialog_lottie_view);
        assertEquals(View.VISIBLE, animation.getVisibility());
        // Lottie reads the asset on its own thread and hands it back on the main looper.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return animation.getComposition() != null;
            }
        });
        assertNotNull(animation.getComposition());
        assertTrue(waiting.isShowing());
        // A dialog still showing after the load means the timeout failure has not replaced it, and
        // a main screen not finishing means nothing closed the program.
        assertFalse(main.isFinishing());
    }

    /**
     * Gives the entry the same text as its plain and i18n names, so the list shows that text
     * whichever name it reads.
     */
    private static EventFuncEntity function(int id, String name) {
        EventFuncEntity function = new EventFuncEntity();
        function.setFuncId(id);
        function.setFuncName(name);
        function.setFuncI18nName(name);
        return function;
    }
}
