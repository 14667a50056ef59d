/*
 * Opens the scan-result screen with a bar code's digits, then checks the shown text and the
 * bar-code title. It then taps forward and reads the system clipboard. The core service is bound
 * first, as in the other screens' tests.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A scanned code's text is shown, a bar code gets its own title, and the forward button copies
 * the text to the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanDisplayTest {

    @Test
    public void scannedTextIsShownAndCopiedToTheClipboard() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        // code_type 2 is the value that selects the bar-code title asserted below.
        Intent intent = new Intent(app, QrScanDisplay.class)
                .putExtra("content", "6901234567892").putExtra("code_type", 2);
        QrScanDisplay screen = Robolectric.buildActivity(QrScanDisplay.class, intent).setup().get();
        // qrResultText is read as a field of the screen, which this same-package test can reach.
        assertEquals("6901234567892", screen.qrResultText.getText().toString());
        assertEquals(app.getString(R.string.title_activity_bar_code_scan_result),
                ((TextView) screen.findViewById(com.baidu.hi.sapi2.R.id.title_text)).getText().toString());

        // Forward copies the text instead of starting another screen, so the result is checked on
        // the clipboard.
        screen.findViewById(R.id.bt_forward).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("6901234567892", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
