/*
 * Builds an activity holding a BdWebView with the kernel's client, and an SslError for a
 * certificate that is both untrusted and expired, then feeds the error to the client the view gave
 * the engine. Before each case the test sets the activity manager's task list, since the kernel
 * decides between warning and cancelling by which screen is on top. The answers are read back from
 * a recording SslErrorHandler.
 */
package com.baidu.browser.sailor.feature.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.SailorWebViewClient;
import com.baidu.hi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Date;

/**
 * A page whose certificate isn't trusted: the kernel warns the user with one row per fault, and
 * the user's answer goes to the engine (continue loads the page, cancel stops it).
 */
@RunWith(RobolectricTestRunner.class)
public class SslFeatureTest {

    /**
     * Records which answer the kernel gave, instead of passing it to an engine.
     */
    private static class Handler extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void anUntrustedExpiredCertificateIsShownAndTheUsersAnswerReachesTheEngine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BdSailor.getInstance().init(activity);
        BdWebView view = new BdWebView(activity);
        activity.setContentView(view);
        // The page's screen is the one on top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // Puts the page's own activity on top, so the kernel shows its warning.
        top.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        view.setWebViewClient(new SailorWebViewClient());
        // Valid from the epoch for one second, so the certificate has long expired and SSL_EXPIRED
        // is a true second fault.
        SslCertificate cert = new SslCertificate("CN=shop.example", "CN=Unknown CA", new Date(0), new Date(1000));
        SslError error = new SslError(SslError.SSL_UNTRUSTED, cert, "https://shop.example/");
        error.addError(SslError.SSL_EXPIRED);

        Handler handler = new Handler();
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, error);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sailor_security_warning),
                shadowOf(warning).getTitle().toString());
        // The warning's body holds one row per fault; the first row found under the placeholder is
        // the untrusted-certificate row.
        assertEquals(activity.getString(R.string.sailor_ssl_untrusted), ((TextView) warning.findViewById(
                R.id.sailor_placeholder).findViewById(R.id.sailor_warning)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper, so the answer reaches the
        // handler before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("proceed", handler.answer);

        // A fresh handler shows that the second error gets its own dialog and its own answer.
        Handler declined = new Handler();
        shadowOf(view).getWebViewClient().onReceivedSslError(view, declined, error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", declined.answer);
    }

    @SuppressWarnings("deprecation")
    @Test
    public void anErrorWhileThePageIsNotOnTopCancelsTheLoadWithoutAWarning() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BdSailor.getInstance().init(activity);
        BdWebView view = new BdWebView(activity);
        activity.setContentView(view);
        // Another app's screen is on top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // A component of another package on top means the page isn't visible.
        top.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        view.setWebViewClient(new SailorWebViewClient());
        SslCertificate cert = new SslCertificate("CN=shop.example", "CN=Unknown CA", new Date(0), new Date(1000));

        Handler handler = new Handler();
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler,
                new SslError(SslError.SSL_UNTRUSTED, cert, "https://shop.example/"));
        // No dialog was made in this test, and the load was cancelled at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("cancel", handler.answer);
    }
}
