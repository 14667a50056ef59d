/*
 * Drives a real error callback through the kernel's page client and checks that the platform's
 * stat store gains exactly one record for it. The SDK is set up and the main looper drained before
 * the view is built. The record count is read beforehand, so records left by other tests don't
 * matter. The new record is then read at the old count as its index.
 */
package com.baidu.browser.sailor.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;
import android.webkit.WebViewClient;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.SailorWebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The kernel counts the pages that fail to load: each failure is kept under the error page's
 * stat key with its code, description and address.
 */
@RunWith(RobolectricTestRunner.class)
public class BdSailorStaticTest {

    @Test
    public void aFailedPageLoadIsCounted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BdSailor.getInstance().init(activity);
        // Drains the tasks queued on the paused main looper, such as any posted during init,
        // before the view exists.
        shadowOf(Looper.getMainLooper()).idle();
        BdWebView view = new BdWebView(activity);
        activity.setContentView(view);
        view.setWebViewClient(new SailorWebViewClient());
        int before = BdSailorPlatform.getStatic().getRecords().size();

        // The shadow hands back the client installed above, so the failure goes through
        // SailorWebViewClient rather than the framework's own client.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "timed out",
                "https://example.com/slow");
        List<Pair<String, String>> records = BdSailorPlatform.getStatic().getRecords();
        assertEquals(before + 1, records.size());
        Pair<String, String> record = records.get(before);
        assertEquals("010506", record.first);
        // The record's second half is a JSON object; this failure gives code ERROR_TIMEOUT,
        // description "timed out" and the failed address.
        JSONObject info = new JSONObject(record.second);
        assertEquals(WebViewClient.ERROR_TIMEOUT, info.getInt("code"));
        assertEquals("timed out", info.getString("description"));
        assertEquals("https://example.com/slow", info.getString("url"));
    }
}
