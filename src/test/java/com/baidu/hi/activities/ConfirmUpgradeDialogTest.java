/*
 * Launches ConfirmUpgradeDialog under Robolectric with a message and an upgrade-type flag, then
 * inspects the Dialog it shows. The @Before method runs ahead of every launch so that a
 * bindService for CoreService is answered with a real binder. prompt builds the intent with the
 * StrMsg and iUpgradeType extras and runs the activity through setup(). Each test then takes the
 * newest dialog from ShadowDialog and checks its text and buttons.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The upgrade prompt shows the update's text; an optional update can be put off (cancel closes
 * the prompt), a forced one offers only the confirm button.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmUpgradeDialogTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service through its lifecycle and keeps the binder its onBind returns for
        // this intent.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Registers that binder under the service's component name, so a later bindService to it
        // delivers this binder to the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    /**
     * Builds the prompt with fixed text and passes forced as a boolean under iUpgradeType; setup()
     * runs create, start and resume, so the dialog is already shown when this returns.
     */
    private static ConfirmUpgradeDialog prompt(boolean forced) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmUpgradeDialog.class)
                .putExtra("StrMsg", "Version 9 fixes the chat list.")
                .putExtra("iUpgradeType", forced);
        return Robolectric.buildActivity(ConfirmUpgradeDialog.class, intent).setup().get();
    }

    @Test
    public void anOptionalUpdateCanBePutOff() {
        ConfirmUpgradeDialog screen = prompt(false);
        // The last dialog shown in this test; nothing else opens one, so it is the prompt's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version 9 fixes the chat list.",
                ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        TextView cancel = dialog.findViewById(R.id.dialog_right_bt);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // The label is compared with the string resource rather than a literal, so the check holds
        // under any locale.
        assertEquals(screen.getString(R.string.button_cancel), cancel.getText().toString());

        cancel.performClick();
        // Cancel must finish the activity itself, not only dismiss the dialog.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aForcedUpdateOffersOnlyTheConfirmButton() {
        ConfirmUpgradeDialog screen = prompt(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = dialog.findViewById(R.id.dialog_left_bt);
        assertEquals(screen.getString(R.string.button_confirm), confirm.getText().toString());
        // With a forced update the right button is GONE, leaving the confirm button as the only
        // one shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_right_bt).getVisibility());
    }
}
