/*
 * Opens a bridge page and sends appnative calls through its prompt, encoded as BridgePage.call
 * builds them. It then checks the native effect: the screen's title text, the latest toast, or the
 * last script run back in the page.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.webapp.core.webview.views.BridgePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A web app page drives the screen around it through the appnative modules: it retitles the
 * screen and shows a toast (its "&comma;" written back as a comma).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {

    @Test
    public void pageSetsTheTitleAndShowsAToast() {
        BridgePage page = new BridgePage();

        // title.setText takes a plain array whose first element is the new title.
        page.call("appnative.title", "setText", "[\"Sprint 12\"]");
        assertEquals("Sprint 12", ((TextView) page.activity.findViewById(R.id.title_text)).getText().toString());

        // toast.show takes an object whose data is a JSON string; inside it, &comma; stands where
        // a comma is meant, and the toast shows the decoded text.
        page.call("appnative.toast", "show", "[{\"data\":\"{\\\"text\\\":\\\"saved&comma; 3 items\\\"}\"}]");
        assertEquals("saved, 3 items", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoticeThePageCannotSendIsOnlyFailed() {
        BridgePage page = new BridgePage();

        // data is not a notice the module can parse, so only the fail function, id no, is called
        // back with no arguments.
        page.call("appnative.notify", "send",
                "[{\"data\":\"not a notice\",\"success\":{\"__jbcb\":\"ok\"},\"fail\":{\"__jbcb\":\"no\"}}]");
        assertEquals("BdHiJs.__callback(\"no\",[]);", page.lastScript());
    }
}
