package com.baidu.hi.message.mergedmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;

import com.baidu.hi.R;
import com.baidu.hi.activities.ShareMultiTargetSelect;
import com.baidu.hi.notes.ui.NoteEditActivity;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.views.BridgePage;
import com.baidu.hi.widget.NaviBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * A tap on a forwarded-messages card (its link to the bundle: mid, chat and level) opens the viewer
 * under the card's title, on the bundled page for that bundle; the page's forward opens the chat
 * picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MergedMessageViewerTest {

    @Test
    public void aCardOpensItsBundleOnTheViewerPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        BridgePage.signIn(1001L);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();

        // What the card's tap hands on (ChatAppMsgClickListener, a card of function 2).
        MergedMessageLogic.getInstance().openMergedMessage(chat, "baiduhi://mergedmsg/987?chatId=55&chatType=2&level=3",
                "Chat history");
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), opened.getComponent().getClassName());
        NoteEditActivity viewer = Robolectric.buildActivity(NoteEditActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Chat history", ((NaviBar) viewer.findViewById(R.id.navibar)).getTextView().getText().toString());
        WebView page = BridgePage.engineIn(viewer.getWindow().getDecorView());
        assertTrue(page.getUrl(), page.getUrl().startsWith(
                "file:///android_asset/multipleMsgFoward.min.html?mid=987&chatType=2&chatId=55&open_level=1&"));
        assertTrue(BridgePage.asset(page.getUrl()).contains("BdHiJs.service.mergedMsgs.loadMergedMsgs("));

        // The page has loaded; its forward link sends the bundle on: the chat picker opens.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(viewer).clearNextStartedActivities(); // (the screen's request for permissions)
        BridgePage.call(page, "service.mergedMsgs", "transferMergedMsgs",
                "[{\"data\":{\"mid\":\"987\",\"chatId\":\"55\",\"chatType\":2}}]");
        Intent picker = null;
        for (int i = 0; i < 500 && (picker = shadowOf(viewer).peekNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(ShareMultiTargetSelect.class.getName(), picker.getComponent().getClassName());
        assertFalse(viewer.isFinishing());
        assertFalse(chat.isFinishing());
    }
}
