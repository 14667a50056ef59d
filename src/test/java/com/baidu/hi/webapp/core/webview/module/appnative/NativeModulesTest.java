/*
 * The tests drive three appnative modules through a BridgePage and check what each leaves behind:
 * the title view's text, the latest toast, or the last callback script sent back to the page. Each
 * call gives a module, a method, and the arguments as a JSON array string, and names its callbacks
 * by __jbcb ids, so a test can tell which id was answered.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.group.bean.GroupAppFileEntity;
import com.baidu.hi.group.db.GroupAppFileDao;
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

        page.call("appnative.title", "setText", "[\"Sprint 12\"]");
        assertEquals("Sprint 12", ((TextView) page.activity.findViewById(R.id.title_text)).getText().toString());

        // The data field is a JSON string inside the argument object, so its quotes are escaped
        // twice: once for the inner JSON and once for Java.
        page.call("appnative.toast", "show", "[{\"data\":\"{\\\"text\\\":\\\"saved&comma; 3 items\\\"}\"}]");
        assertEquals("saved, 3 items", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoticeThePageCannotSendIsOnlyFailed() {
        BridgePage page = new BridgePage();

        page.call("appnative.notify", "send",
                "[{\"data\":\"not a notice\",\"success\":{\"__jbcb\":\"ok\"},\"fail\":{\"__jbcb\":\"no\"}}]");
        // The last script calls the fail id "no" with an empty argument list, not the success id
        // "ok".
        assertEquals("BdHiJs.__callback(\"no\",[]);", page.lastScript());
    }

    @Test
    public void aPageAskingAfterADownloadStillRunningIsToldItIsDownloading() {
        BridgePage.signIn(5005L);
        // The page's download is kept as the program keeps it when it starts: running (status 0).
        GroupAppFileEntity task = new GroupAppFileEntity();
        task.setTaskId("task-7");
        task.setName("plan.pdf");
        task.setStatus(0);
        task.setUploadOrDownload(1);
        GroupAppFileDao.getInstance().insertEntity(task);
        BridgePage page = new BridgePage();

        // The taskID asked for is the id of the task stored above.
        page.call("appnative.file", "taskStatus",
                "[{\"data\":\"{\\\"taskID\\\":\\\"task-7\\\"}\",\"onComplete\":{\"__jbcb\":\"st\"}}]");
        String script = page.lastScript();
        // The script is the assertion message, so a failure prints it. The key checks use
        // contains, so the order of keys in the answer object does not matter.
        assertTrue(script, script != null && script.startsWith("BdHiJs.__callback(\"st\",[{")
                && script.contains("\"code\":202") && script.contains("\"msg\":\"downloading\""));
    }
}
