/*
 * Opens ChatSearchActivity under Robolectric and checks its screen. The first test binds the
 * message core and takes the network away, then opens the screen from an intent naming group 300
 * of type 2. It taps the member and link shortcuts in turn, reading each started intent, then
 * types a query and idles the main looper past the typing delay so the search runs offline. The
 * second test signs in, opens a one-to-one chat's search from a profile's search entry, and reads
 * which shortcuts show and what they say.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.msgsearch.MsgSearchLinksActivity;
import com.baidu.hi.msgsearch.MsgSearchMembersActivity;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.widget.GifView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Searching a group chat's history: before anything is typed the screen offers search by member,
 * pictures, files and links, each opening its own screen for this group; a typed query with no
 * network ends in the no-network state. A one-to-one chat's search offers no search by member.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchActivityTest {

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void shortcutsOpenTheirSearchesAndAnOfflineQueryShowsNoNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        // The service's binder is built once and handed to the shadow application, so a
        // bindService call for CoreService made by the screen gets this binder.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // With no active network info the device reads as offline, which is what makes the later
        // query end in the no-network state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The chat id and type go in as strings, yet the started searches below are expected to
        // carry the id as the long 300.
        Intent intent = new Intent(app, ChatSearchActivity.class)
                .putExtra("chat_intent_chatId", "300").putExtra("chat_intent_type", "2");
        ChatSearchActivity screen = Robolectric.buildActivity(ChatSearchActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_msg_layout).getVisibility());

        TextView members = screen.findViewById(R.id.empty_msg_members);
        assertEquals(screen.getString(R.string.group_member), members.getText().toString());
        members.performClick();
        // getNextStartedActivity takes started intents in order, one per call, so each read here
        // is the intent the tap just before it started.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(MsgSearchMembersActivity.class.getName(), search.getComponent().getClassName());
        // The members search gets the id under group_id, and the links search under
        // chat_intent_chatId. Both must read back as 300; the 0 default would show a missing
        // extra.
        assertEquals(300L, search.getLongExtra("group_id", 0L));
        screen.findViewById(R.id.empty_msg_links).performClick();
        Intent links = shadowOf(screen).getNextStartedActivity();
        assertEquals(MsgSearchLinksActivity.class.getName(), links.getComponent().getClassName());
        assertEquals(300L, links.getLongExtra("chat_intent_chatId", 0L));

        ((EditText) screen.findViewById(R.id.search_edit)).setText("budget");
        // The query starts 300 ms after the last keystroke.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Read after the idle, once the delayed query has run and the screen has shown its result.
        GifView error = screen.findViewById(R.id.gif_view_no_network);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(GifView.TYPE_NO_NETWORK, error.getCurrentType());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_msg_layout).getVisibility());
        // The shortcuts go with their panel.
        assertFalse(screen.findViewById(R.id.empty_msg_pics).isShown());
    }

    /**
     * The search of a one-to-one chat (here the file assistant's, from its profile) opens with
     * its shortcuts, each showing its word, without search by member; its cancel button shows its
     * word too.
     */
    @Test
    public void theSearchOfAOneToOneChatOpens() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        long assistant = 2248282820L;
        PeopleScreens.storeFriend(assistant, "Files");
        SpecialFriendData profile = Robolectric.buildActivity(SpecialFriendData.class,
                new Intent(main, SpecialFriendData.class).putExtra(SpecialFriendData.IMID, assistant)).setup().get();
        profile.findViewById(R.id.search_chat_info_layout).performClick();
        // The search screen is built from the intent the profile started, so it opens with the
        // extras the profile put for this chat.
        ChatSearchActivity screen = Robolectric.buildActivity(ChatSearchActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // Runs the work the screen posted while opening, before its views are read.
        PeopleScreens.idle();

        // isShown is false when the view or any view holding it is not visible, so this passes
        // when the member shortcut is hidden by itself or by its panel.
        assertFalse(screen.findViewById(R.id.empty_msg_members).isShown());
        assertTrue(screen.findViewById(R.id.empty_msg_links).isShown());
        int[] shortcuts = {R.id.empty_msg_pics, R.id.empty_msg_files, R.id.empty_msg_links, R.id.cancel_bt};
        int[] words = {R.string.pic, R.string.file, R.string.group_msg_search_links, R.string.cancel};
        // shortcuts and words are paired by index and must stay the same length. The cancel button
        // is checked the same way as a shortcut.
        for (int i = 0; i < shortcuts.length; i++) {
            assertEquals(screen.getString(words[i]), ((TextView) screen.findViewById(shortcuts[i])).getText().toString());
        }
        assertFalse(screen.isFinishing());
        assertFalse(main.isFinishing());
    }
}
