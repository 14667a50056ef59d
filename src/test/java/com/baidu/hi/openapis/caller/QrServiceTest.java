/*
 * Grants the camera permission so the scan can start, makes a BridgePage and calls getQrCode with
 * callback id cb1. It then reads the QR plug-in client's private mInvokeCallback by reflection and
 * calls it as the plug-in would. The page hears twice on the same callback id: first "success"
 * once the scan starts, then the scanned text.
 */
package com.baidu.hi.openapis.caller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.baidu.hi.qr.QrPluginClient;
import com.baidu.hi.webapp.core.webview.views.BridgePage;
import com.baidu.searchbox.plugin.api.InvokeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * A web app page asks for a QR code: the screen calls the QR scan open API, which reaches the
 * provider the program registered at its start (the QR plug-in's client), and the text the
 * plug-in scans goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class QrServiceTest {

    @Test
    public void aPagesQrRequestReachesTheScannerAndItsTextReachesThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BridgePage page = new BridgePage();

        page.call("appnative.qrcode", "getQrCode", "[{\"success\":{\"__jbcb\":\"cb1\"}}]");
        // The first answer only says the scan started.
        assertEquals("BdHiJs.__callback(\"cb1\",[\"success\"]);", page.lastScript());

        // The QR plug-in (outside this program) answers the scan it was asked for with its text.
        Field answer = QrPluginClient.class.getDeclaredField("mInvokeCallback");
        // The field is private, so reflection must open it before get.
        answer.setAccessible(true);
        ((InvokeCallback) answer.get(QrPluginClient.getInstance())).onResult(1002, "HI-QR-42");
        // The scanned text is passed on as the callback's argument.
        assertEquals("BdHiJs.__callback(\"cb1\",[\"HI-QR-42\"]);", page.lastScript());
    }
}
