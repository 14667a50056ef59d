/*
 * Calls device module methods through a bridge page and parses the callback script the screen runs
 * back in the page. The version answer is checked against the values the test environment's Build
 * reports.
 */
package com.baidu.hi.webapp.core.webview.module.device;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.webapp.core.webview.views.BridgePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app page asks the device modules about the phone: its system version and its
 * language, answered through the page's success function.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {

    /**
     * The fixed start of a callback script for id cb1, up to and including the opening bracket of
     * its argument array.
     */
    private static final String CALLBACK = "BdHiJs.__callback(\"cb1\",[";

    @Test
    public void pageGetsTheSystemVersionAndLanguage() {
        BridgePage page = new BridgePage();

        page.call("device.device", "getSysVersion", "[{\"success\":{\"__jbcb\":\"cb1\"}}]");
        String script = page.lastScript();
        assertEquals(CALLBACK, script.substring(0, CALLBACK.length()));
        // Starting one character before the prefix ends keeps the opening bracket, and dropping
        // the last two characters removes the closing parenthesis and semicolon, which leaves a
        // JSON array. Its first element is a JSON string that holds the version object.
        JSONObject version = JSON.parseObject(JSON.parseArray(script.substring(CALLBACK.length() - 1,
                script.length() - 2)).getString(0));
        assertEquals("android", version.getString("type"));
        assertEquals(Build.VERSION.SDK_INT, version.getIntValue("versionInt"));
        assertEquals(Build.VERSION.RELEASE, version.getString("version"));

        page.call("device.language", "getCurrent", "[{\"success\":{\"__jbcb\":\"cb2\"}}]");
        // The language is answered from the test environment's default locale, giving en.
        assertEquals("BdHiJs.__callback(\"cb2\",[\"en\"]);", page.lastScript());
    }
}
