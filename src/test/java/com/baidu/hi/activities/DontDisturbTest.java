/*
 * Binds a CoreService binder into the shadow application before each test, then drives the
 * do-not-disturb screen through its switch and its start-time picker. Turning the switch on
 * updates SettingLogic and shows the hours row. Choosing 23 and 30 on the wheels and confirming
 * stores the start and rewrites its label. Turning the switch off reverses the first step.
 */
package com.baidu.hi.activities;

import static com.baidu.hi.widget.DialogViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.task.views.widget.WheelView;
import com.baidu.hi.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Do not disturb: the switch turns the quiet hours on and shows them (22:00 to 08:00 unless set);
 * a start time picked on the wheels and confirmed is stored as an offset into the day and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DontDisturbTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Registered under CoreService's component name, so a bind aimed at that service receives
        // this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @Test
    public void turningItOnShowsTheQuietHoursAndAPickedStartIsStored() {
        DontDisturb screen = Robolectric.buildActivity(DontDisturb.class).setup().get();
        View hours = screen.findViewById(R.id.dont_disturb_time);
        // With the setting off at the start, the hours row is hidden.
        assertEquals(View.GONE, hours.getVisibility());

        ((Switch) screen.findViewById(R.id.dont_disturb_switch)).setChecked(true);
        // Checked at once, with no looper idling: the switch's change reaches SettingLogic before
        // setChecked returns.
        assertTrue(SettingLogic.getInstance().isDontDisturb());
        assertEquals(View.VISIBLE, hours.getVisibility());
        TextView start = screen.findViewById(R.id.dont_disturb_start_time);
        assertEquals("22:00", start.getText().toString());
        assertEquals("08:00", ((TextView) screen.findViewById(R.id.dont_disturb_end_time)).getText().toString());

        screen.findViewById(R.id.dont_disturb_start_layout).performClick();
        // The dialog that the click just opened is the latest one shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The program's own dialog around the wheels, not a plain AlertDialog.
        assertFalse(picker instanceof AlertDialog);
        ((WheelView) picker.findViewById(R.id.hourwheel)).setCurrentItem(23);
        ((WheelView) picker.findViewById(R.id.minutewheel)).setCurrentItem(30);
        // The confirm button is reached through its label text.
        tap(picker, screen.getString(R.string.button_confirm));

        // 23 h 30 min is 1410 minutes, which is 84,600 seconds or 84,600,000 ms, so the start is
        // kept in milliseconds.
        assertEquals((23 * 60 + 30) * 60 * 1000L, SettingLogic.getInstance().getDontDisturbStart(0));
        // The label is rewritten from the wheels as hours and minutes, with two digits each.
        assertEquals("23:30", start.getText().toString());

        ((Switch) screen.findViewById(R.id.dont_disturb_switch)).setChecked(false);
        assertFalse(SettingLogic.getInstance().isDontDisturb());
        assertEquals(View.GONE, hours.getVisibility());
    }
}
