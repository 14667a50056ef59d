/*
 * The test registers a LocalBroadcastManager receiver for the share action before starting the
 * activity. It then drives the activity in two steps: a plain launch, which must finish it, and a
 * direct onResp call with a SendMessageToWX answer. The main looper is idled after onResp so the
 * broadcast reaches the receiver before the checks.
 */
package com.baidu.hi.debug.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat's answer to a share comes back through the entry screen: it goes on, with its code and
 * transaction, as the local broadcast the share code listens to, and the screen closes. A start
 * that is not WeChat's answer just closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void answerIsHandedToTheShareCodeAndTheScreenCloses() {
        // Collects every broadcast so the test can check that exactly one arrived.
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.baidu.hi.share.wx"));

        // An empty Intent carries no WeChat answer, so the screen is already finishing right after
        // setup.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertTrue(entry.isFinishing());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // These values are looked for again below in the broadcast's extras.
        resp.errCode = -2;
        resp.errStr = "cancelled";
        resp.transaction = "web:42";
        entry.onResp(resp);
        // Local broadcasts are delivered on the main looper; without idling it the list would
        // still be empty.
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertEquals(-2, received.get(0).getIntExtra("_wxapi_baseresp_errcode", 0));
        assertEquals("web:42", received.get(0).getStringExtra("_wxapi_baseresp_transaction"));
    }
}
