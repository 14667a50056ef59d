/*
 * Checks the answer of sdk.version get, which comes back directly as the prompt's return value
 * rather than through a callback script.
 */
package com.baidu.hi.webapp.core.webview.module.sdk;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.webapp.core.webview.views.BridgePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app page asks the bridge which SDK version the program offers.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkVersionModuleTest {

    @Test
    public void pageGetsTheSdkVersion() {
        BridgePage page = new BridgePage();
        assertEquals("22", page.call("sdk.version", "get", "[]"));
    }
}
