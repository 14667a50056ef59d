/*
 * Signs in through the login screens, has the server hand in a friend's message or has the user
 * send one, opens the chat from the recent list, and checks the string a row's view shows. rowText
 * waits until the adapter lists a message whose display text equals the expected string, then
 * builds that row's view and reads one text view from it. indexOf finds the message by display
 * text and skips date rows. tearDown signs out and sets the app status offline after each test, so
 * the next test starts signed out.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.common.chat.listitem.ReceiptListItem;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.widget.ChatListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat's text rows show the text itself: what the friend wrote, not the body it came in, and
 * what the user sent, as typed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowTextTest {

    /**
     * The friend's id: the sender of received messages and the chat in which the latest sent
     * message is looked up.
     */
    private static final long FRIEND = 5005L;

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void aFriendsTextIsShownAsItsText() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.friendSendsText(FRIEND, 901, "lunch at noon?");
        Chat chat = PeopleScreens.openChatFromTheRecentList(main);

        // The display text is what rowText waits for; the row's chat_info_content view must show
        // that same string.
        assertEquals("lunch at noon?", rowText(chat, "lunch at noon?", R.id.chat_info_content));
        assertFalse(main.isFinishing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aFriendsTextWithAPartMarkedCfnZeroIsShownWhole() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        // The second text element carries cfn="0"; the expected display text joins both c values,
        // "lunch at noon?" and " ok", into "lunch at noon? ok".
        PeopleScreens.serverAnswers(PeopleScreens.friendsTextHead(FRIEND, 902, System.currentTimeMillis()),
                "<msg><text c=\"lunch at noon?\"/><text cfn=\"0\" c=\" ok\"/></msg>", null);
        Chat chat = PeopleScreens.openChatFromTheRecentList(main);

        assertEquals("lunch at noon? ok", rowText(chat, "lunch at noon? ok", R.id.chat_info_content));
        assertFalse(main.isFinishing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aSentTextIsShownAsTyped() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.friendSendsText(FRIEND, 901, "lunch at noon?");
        Chat chat = PeopleScreens.openChatFromTheRecentList(main);
        ((EditText) chat.findViewById(R.id.chat_edit_content)).setText("well-known");
        chat.findViewById(R.id.chat_edit_button_send).performClick();
        // Sending runs off the test thread; the wait ends once the latest message sent to FRIEND
        // in a single chat (type 1) has sent status 1.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                MessageChat sent = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
                return sent != null && sent.getSentStatus() == 1;
            }
        });

        // A sent text's row shows it in content_text, whereas received rows use chat_info_content.
        assertEquals("well-known", rowText(chat, "well-known", R.id.content_text));
        assertFalse(main.isFinishing());
        assertFalse(chat.isFinishing());
    }

    /**
     * A friend's text with a quote and then a reply, in the bubble a receipt row draws (the list
     * builds it for the row, as for any row, and binds it): the text before each block shows once,
     * and what follows the reply shows last.
     */
    @Test
    public void aFriendsTextWithAQuoteAndAReplyShowsEachPartOnce() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.serverAnswers(PeopleScreens.friendsTextHead(FRIEND, 903, System.currentTimeMillis()),
                "<msg><text c=\"look\"/><reply t=\"2\" c=\"before\"/><text c=\"okay\"/>"
                        + "<reply n=\"Tom\" c=\"earlier\"/><text c=\"tail\"/></msg>", null);
        Chat chat = PeopleScreens.openChatFromTheRecentList(main);
        // The display text keeps the text parts and writes each reply element as a labelled block
        // in braces; the one with n keeps "Tom;earlier". Here rowText only waits for the message
        // to be listed, and its returned text is not checked.
        String text = "look{引用:\"before\"}okay{回复:\"Tom;earlier\"}tail";
        rowText(chat, text, R.id.chat_info_content);
        ChatListView list = chat.chatFragment.chatListView;
        // Builds a receipt row for that message's list position directly, inflates it with no
        // parent and binds it.
        ReceiptListItem row = new ReceiptListItem(chat, indexOf(list.getListAdapter(), text), list);
        row.inflateView(null);
        row.bindData();

        LinearLayout bubble = row.getMessageLayout();
        // Five children in order: text, quote block, text, reply block, text. Each block's
        // secondarytext shows only the quoted c value, without the label or the name.
        assertEquals(5, bubble.getChildCount());
        assertEquals("look", ((TextView) bubble.getChildAt(0)).getText().toString());
        assertEquals("before", ((TextView) bubble.getChildAt(1).findViewById(R.id.secondarytext)).getText().toString());
        assertEquals("okay", ((TextView) bubble.getChildAt(2)).getText().toString());
        assertEquals("earlier", ((TextView) bubble.getChildAt(3).findViewById(R.id.secondarytext)).getText().toString());
        assertEquals("tail", ((TextView) bubble.getChildAt(4)).getText().toString());
        assertFalse(main.isFinishing());
        assertFalse(chat.isFinishing());
    }

    /** Waits until the message of this display text is listed; the text its row shows in the view. */
    private static String rowText(Chat chat, final String text, int view) throws InterruptedException {
        final ChatListView list = chat.chatFragment.chatListView;
        // Polls until the adapter lists the text; the timing of the polling belongs to
        // PeopleScreens.waitFor.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return indexOf(list.getListAdapter(), text) >= 0;
            }
        });
        // The check returns only a boolean, so the position is looked up again; getView with no
        // view to recycle builds a fresh row view.
        int position = indexOf(list.getListAdapter(), text);
        TextView shown = list.getListAdapter().getView(position, null, list).findViewById(view);
        return shown.getText().toString();
    }

    /**
     * Scans the adapter's messages in order, skipping date rows; the first match wins, and -1
     * means the text is not listed.
     */
    private static int indexOf(ChatListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getMessages().size(); i++) {
            ChatMessage2 message = adapter.getMessages().get(i);
            if (!message.isDateItem() && text.equals(message.getDisplayMsg())) {
                return i;
            }
        }
        return -1;
    }
}
