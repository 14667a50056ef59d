package com.baidu.hi.openapis.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.hi.mdc.core.MdcManager;
import com.baidu.hi.webapp.core.webview.views.BridgePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app page asks for a QR code: the screen calls the QR scan open API, which reaches the
 * module registered as its provider, and the text that module scans goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class QrServiceTest {

    /**
     * The scanning module (a camera screen outside this program), as it registers itself; it
     * answers only the scan for a result.
     */
    public static class Scanner implements QrService {
        Context context;
        QrScanResult callback;

        @Override
        public void startQrScanActivityForResult(Context context, QrScanResult callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void startQrScanActivity(Context context) {
        }

        @Override
        public void encodeAsBitmap(Context context, String content, int size, float ratio, QrBitmapResult callback) {
        }

        @Override
        public void getQrScanByPath(Context context, String path, QrScanBitmapResult callback) {
        }

        @Override
        public void getQrScanResult(Context context, Bitmap bitmap, QrScanBitmapResult callback) {
        }
    }

    @Test
    public void aPagesQrRequestReachesTheScannerAndItsTextReachesThePage() {
        Scanner scanner = new Scanner();
        MdcManager.getInstance().registerProvider("QrScan", scanner);
        BridgePage page = new BridgePage();

        page.call("appnative.qrcode", "getQrCode", "[{\"success\":{\"__jbcb\":\"cb1\"}}]");
        assertSame(page.activity, scanner.context);
        assertEquals("BdHiJs.__callback(\"cb1\",[\"success\"]);", page.lastScript());

        scanner.callback.onResult("HI-QR-42");
        assertEquals("BdHiJs.__callback(\"cb1\",[\"HI-QR-42\"]);", page.lastScript());
    }
}
