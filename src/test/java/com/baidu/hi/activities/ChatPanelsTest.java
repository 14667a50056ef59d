/*
 * Reuses ChatOperationsTest.openFriendsChat to reach a signed-in friend's chat, then checks three
 * of its views. These are a to-do app message handed in as the server's answer together with the
 * row built for it, the cell count and labels of the operations grid, and the tab-to-page
 * switching of the faces panel. After each test the user is signed out and the app is set offline.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.OperationGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A friend's chat: a to-do notice is listed in the to-do notice row, the "+" panel fills its last
 * page with empty cells, and each tab of the faces panel opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPanelsTest {

    private static final long FRIEND = 5005L;

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void aToDoNoticeShowsItsToDosTitle() throws Exception {
        Chat chat = ChatOperationsTest.openFriendsChat();
        final List<ChatMessage2> listed = chat.chatFragment.chatListView.getListAdapter().getMessages();
        final int before = listed.size();
        // The server hands in an app message: a to-do the friend finished (type 3).
        long now = System.currentTimeMillis();
        // The message id 835 is not one of the ids from 901 upward that openFriendsChat uses, so
        // it arrives as a new message.
        PeopleScreens.serverAnswers(PeopleScreens.friendsTextHead(FRIEND, 835, now),
                "<msg><appmsg>{\"type\":\"todo\",\"body\":{\"tdid\":9,\"title\":\"Book the room\",\"creator\":\""
                        + FRIEND + "\",\"editor\":" + FRIEND + ",\"editor_name\":\"Ann\",\"type\":3}}</appmsg></msg>",
                null);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return listed.size() > before;
            }
        });
        // The newest listed message must be the notice, with display type 35, and its row's title
        // view must show the to-do's title from the JSON body.
        ChatMessage2 message = listed.get(listed.size() - 1);
        assertEquals(35, message.getDisplayMsgType());

        ChatListView list = chat.chatFragment.chatListView;
        TextView title = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(message), null, list)
                .findViewById(R.id.title);
        assertEquals("Book the room", title.getText().toString());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void theOperationsGridFillsItsLastPage() throws Exception {
        Chat chat = ChatOperationsTest.openFriendsChat();
        chat.findViewById(R.id.chat_operation_keyboard).performClick();
        OperationGridView grid = chat.findViewById(R.id.chat_operation_layout);

        // Eleven operations in a friend's chat: the second page of eight ends with five empty cells.
        assertEquals(11, grid.getList().size());
        // Eleven operations fill the first page's eight cells and three cells of the second page,
        // making 16 cells in all. Cell 9 is the second operation on page two, and cells 11 to 15
        // are the five empty ones.
        assertEquals(16, grid.getAdapter().getCount());
        assertEquals(chat.getString(R.string.lucky_money), label(grid, 9));
        assertEquals("", label(grid, 11));
        assertEquals("", label(grid, 15));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aFacesTabOpensItsPage() throws Exception {
        Chat chat = ChatOperationsTest.openFriendsChat();
        chat.findViewById(R.id.chat_expression_keyboard).performClick();
        RadioGroup tabs = chat.findViewById(R.id.rg_view);
        ViewPager pages = chat.findViewById(R.id.expression_view_page);

        // The emoji, the big faces, more big faces and the user's own stickers.
        assertEquals(4, tabs.getChildCount());
        // The tabs are clicked out of order, last and then second, so each click must move the
        // pager to that tab's own index rather than step it.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pages.getCurrentItem());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertFalse(chat.isFinishing());
    }

    /**
     * Builds the cell's view afresh from the grid's adapter and reads its text, which is an empty
     * string for an empty cell.
     */
    private static String label(OperationGridView grid, int cell) {
        return ((TextView) grid.getAdapter().getView(cell, null, grid).findViewById(R.id.opt_griditem_txt))
                .getText().toString();
    }
}
