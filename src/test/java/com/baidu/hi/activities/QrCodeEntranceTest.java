/*
 * Drives the QR entrance screen under Robolectric in two cases. In the first, intent extras build
 * a dialog for scanned content, and its left button finishes the screen and broadcasts a cancel
 * action. In the second, a scanned deep link opened while signed out is forwarded to Login and
 * replayed after it. Both tests make the core service bindable first, so the screen can connect
 * when it is created.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A scanned phone number comes up as a dialog asking whether to call it; cancelling closes the
 * dialog and tells the scanner the result was dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeEntranceTest {

    @Test
    public void scannedNumberAsksToCallAndCancelTellsTheScanner() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow returns this binder to any bindService call for the CoreService component, so
        // the screen's connection during setup gets a live core.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        // isShownDialog asks for the dialog, and type and content fill it; for this type the
        // assertions expect the call prompt, with the content shown exactly as passed.
        Intent intent = new Intent(app, QrCodeEntrance.class).putExtra("isShownDialog", true)
                .putExtra("type", 2).putExtra("content", "10086");
        QrCodeEntrance dialog = Robolectric.buildActivity(QrCodeEntrance.class, intent).setup().get();
        assertEquals(app.getString(R.string.capture_is_call),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("10086", ((TextView) dialog.findViewById(R.id.qr_content)).getText().toString());
        assertEquals(app.getString(R.string.capture_call),
                ((TextView) dialog.findViewById(R.id.dialog_right_bt)).getText().toString());

        // The left button cancels; the right one carries the call label checked above.
        dialog.findViewById(R.id.dialog_left_bt).performClick();
        assertTrue(dialog.isFinishing());
        // Only the last broadcast is checked, because the click's broadcast is the latest one
        // sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.baidu.hi.qr.event.QR_SCAN_RESULT_CANCEL", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aScannedLinkThatNeedsALoginOpensAgainAfterIt() throws InterruptedException {
        Application app = PeopleScreens.bindCore();
        // The inner URL is encoded so that its ? and & stay inside the url parameter instead of
        // splitting the outer query.
        Uri link = Uri.parse("baiduhiapi://qr?url=" + Uri.encode("http://chat.example/api/qr?v=1&p=abc"));
        QrCodeEntrance entrance = Robolectric.buildActivity(QrCodeEntrance.class,
                new Intent(app, QrCodeEntrance.class).setData(link)).setup().get();
        // The entrance first asks for the program's permissions, then opens Login.
        Intent login = shadowOf(entrance).getNextStartedActivity();
        // Started intents with no component, such as the permission request, are skipped; if none
        // with a component is left, login ends up null and the assertion below throws.
        while (login != null && login.getComponent() == null) {
            login = shadowOf(entrance).getNextStartedActivity();
        }
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(entrance.isFinishing());

        // The intent Login would start after success must reopen the entrance with the same link
        // data, so the scan is carried across the login.
        Intent next = PeopleScreens.screenAfterLogin(login);
        assertEquals(QrCodeEntrance.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
    }
}
