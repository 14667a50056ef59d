/*
 * Runs the app from login to a forwarded-messages card. `tapTheCard` makes the fake server deliver
 * a friend's message whose XML holds the card and its url selector. It then opens the chat from
 * the recent list, waits until the list holds the card, and taps the card's title. The first test
 * follows the started intent into `NoteEditActivity`, checks the navigation bar title and the page
 * URL built from the link's values, then invokes the page's forward handler and polls until the
 * chat picker starts. The second test gives a link without a level and expects no started activity
 * and the invalid-link toast. `tearDown` signs out so each test starts from a logged-out state.
 */
package com.baidu.hi.message.mergedmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.activities.ShareMultiTargetSelect;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.notes.ui.NoteEditActivity;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.webapp.core.webview.views.BridgePage;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.DialogViews;
import com.baidu.hi.widget.NaviBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A forwarded-messages card a friend sends is listed in the chat; a tap on it (its link to the
 * bundle: mid, chat and level) opens the viewer under the card's title, on the bundled page for that
 * bundle; the page's forward opens the chat picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MergedMessageViewerTest {

    /**
     * The friend's imid used as the sender of each card; each test passes its own sequence number
     * with it.
     */
    private static final long FRIEND = 5005L;

    @After
    public void tearDown() {
        // Signing out after each test resets the logged-in state that `signInThroughLogin`
        // created.
        PeopleScreens.signOut();
    }

    @Test
    public void aCardOpensItsBundleOnTheViewerPage() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        // A friend forwards messages of a group chat: the server hands in the card (hi-rm, function 2).
        // The user taps the card's title.
        Chat chat = tapTheCard(main, 930, "baiduhi://mergedmsg/987?chatId=55&amp;chatType=2&amp;level=3");
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), opened.getComponent().getClassName());
        NoteEditActivity viewer = Robolectric.buildActivity(NoteEditActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Chat history", ((NaviBar) viewer.findViewById(R.id.navibar)).getTextView().getText().toString());
        WebView page = BridgePage.engineIn(viewer.getWindow().getDecorView());
        // The page URL carries mid 987, chat type 2 and chat id 55 from the link, with
        // `open_level` asserted as 1 while the link gave level 3. The prefix ends at an ampersand,
        // so the parameters after it may vary.
        assertTrue(page.getUrl(), page.getUrl().startsWith(
                "file:///android_asset/multipleMsgFoward.min.html?mid=987&chatType=2&chatId=55&open_level=1&"));
        // `BridgePage.asset` reads the asset file the URL names, and the check requires that file
        // to call `loadMergedMsgs`.
        assertTrue(BridgePage.asset(page.getUrl()).contains("BdHiJs.service.mergedMsgs.loadMergedMsgs("));

        // The page has loaded; its forward link sends the bundle on: the chat picker opens.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the intent the viewer started for permissions, so the loop below only sees the
        // intent raised by the forward.
        shadowOf(viewer).clearNextStartedActivities(); // (the screen's request for permissions)
        BridgePage.call(page, "service.mergedMsgs", "transferMergedMsgs",
                "[{\"data\":{\"mid\":\"987\",\"chatId\":\"55\",\"chatType\":2}}]");
        Intent picker = null;
        // Uses `peek` rather than `get`, so the intent stays queued. The loop gives up after 500
        // rounds of 50 ms looper time plus 10 ms of real sleep; a picker still null then fails on
        // `getComponent`.
        for (int i = 0; i < 500 && (picker = shadowOf(viewer).peekNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(ShareMultiTargetSelect.class.getName(), picker.getComponent().getClassName());
        // All three screens must still be open: the picker is started on top without finishing the
        // viewer, the chat or the main screen.
        assertFalse(viewer.isFinishing());
        assertFalse(chat.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aCardWhoseLinkLacksTheLevelSaysTheLinkIsInvalid() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        // The card's link names the bundle's mid, chat and chat type, but no level. A tap on the
        // card's title opens no viewer: the user is told the link is invalid.
        Chat chat = tapTheCard(main, 931, "baiduhi://mergedmsg/987?chatId=55&amp;chatType=2");
        // Null means the tap on a link without a level started no activity at all.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals(chat.getString(R.string.invalidate_url), ShadowToast.getTextOfLatestToast());
        assertFalse(chat.isFinishing());
        assertFalse(main.isFinishing());
    }

    /** A friend's forwarded-messages card whose link is ref arrives; the user opens the chat and taps the card's title. */
    private static Chat tapTheCard(MainActivity main, long seq, String ref) throws Exception {
        // The message's text items with ids 1 to 4 are placed by id into the hi-rm engine's title,
        // content, click url and actions bar. The url's selector for platform 8 carries `ref`, the
        // link the tap should follow.
        PeopleScreens.serverAnswers(PeopleScreens.friendsTextHead(FRIEND, seq, System.currentTimeMillis()),
                "<msg><text c=\"chat history\" cfn=\"8\" apns=\"Chat history\"><contents><text id=\"1\" c=\"Chat history\"/>"
                + "<text id=\"2\" c=\"Tom: lunch at noon?\"/><url id=\"3\" c=\"View\"><selector platform=\"8\" "
                + "ref=\"" + ref + "\"/></url>"
                + "<func_info id=\"4\" func_id=\"2\" name=\"Chat history\"/></contents><engines><engine t=\"hi-rm\" v=\"5\">"
                + "<title id=\"1\"/><content id=\"2\"/><click_url id=\"3\"/><actions_bar><title type=\"func_info\" id=\"4\"/>"
                + "</actions_bar></engine></engines></text></msg>", null);
        Chat chat = PeopleScreens.openChatFromTheRecentList(main);
        final ChatListView list = (ChatListView) chat.findViewById(R.id.chat_listview);
        // The message arrives asynchronously, so the test waits until the card is in the list
        // before building its row view.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return cardIn(list) >= 0;
            }
        });
        // Clears any activities started while the chat opened, so `getNextStartedActivity` after
        // the tap returns only what the tap caused.
        shadowOf(chat).clearNextStartedActivities();
        // Builds the card's row from the adapter with no view to reuse, then taps the element
        // showing "Chat history".
        DialogViews.tap(list.getListAdapter().getView(cardIn(list), null, list), "Chat history");
        return chat;
    }

    /** The position of the forwarded-messages card in the chat's list, or -1. */
    private static int cardIn(ChatListView list) {
        List<ChatMessage2> listed = list.getListAdapter().getMessages();
        for (int i = 0; i < listed.size(); i++) {
            // The card is the first message whose display type is 60.
            if (listed.get(i).getDisplayMsgType() == 60) {
                return i;
            }
        }
        return -1;
    }
}
