/*
 * Drives the share and forward confirm dialogs through ShareDialogManager's singleton on a live
 * activity and checks them only through their buttons and the comment field. Each test builds a
 * dialog with a listener, idles the main looper so the dialog's views exist, then types into
 * R.id.share_dialog_comment and presses or inspects the positive button. The listener's return
 * values decide what the dialog does, so they are what the tests vary.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.hi.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The confirm dialog after picking where a forward goes: Send hands the comment over and closes
 * only when the caller says so; an empty comment blocks Send where the caller wants one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogManagerTest {

    /**
     * Empty and immutable, so both dialogs open with no preselected targets.
     */
    private final Map<Integer, List<Long>> noTargets = Collections.emptyMap();

    @Test
    public void sendPassesTheCommentAndClosesOnlyWhenAccepted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> sent = new ArrayList<>();
        // A one-element array lets the anonymous listener read a value the test flips between
        // clicks; it starts false so the first Send is refused.
        final boolean[] accept = {false};
        Dialog dialog = ShareDialogManager.getInstance().showSingleForwardDialog(activity, "[History]",
                new Activity[]{activity}, noTargets, new ShareDialogManager.ShareDialogListener() {
                    @Override
                    public boolean shouldDismiss() {
                        // Always true, so whether the dialog closes depends only on what onSend
                        // returns.
                        return true;
                    }

                    @Override
                    public boolean onSend(EditText editText) {
                        // Records the field's text at every Send, so two presses with "see this"
                        // give the list "[see this, see this]".
                        sent.add(editText.getText().toString());
                        return accept[0];
                    }
                });
        // Runs pending main-thread work so the shown dialog has its content and buttons before
        // findViewById and getButton are used.
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.share_dialog_comment)).setText("see this");

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // onSend returned false on the first press, so the dialog must still be open.
        assertTrue(dialog.isShowing());
        accept[0] = true;
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("[see this, see this]", sent.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forwardThatNeedsACommentCannotBeSentEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = ShareDialogManager.getInstance().showForwardDialog(activity, Collections.singletonList("m"),
                new Activity[]{activity}, noTargets, new ShareDialogManager.ForwardCallback() {
                    @Override
                    public boolean allowsEmptyInput() {
                        // Returning false means the positive button must start disabled while the
                        // comment is empty.
                        return false;
                    }

                    @Override
                    public boolean onConfirm(EditText input) {
                        return true;
                    }
                });
        ShadowLooper.idleMainLooper();
        AlertDialog alert = (AlertDialog) dialog;

        // Nothing has been typed yet; setting "ok" is then enough to enable the button, with no
        // other call in between.
        assertFalse(alert.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.share_dialog_comment)).setText("ok");
        assertTrue(alert.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
