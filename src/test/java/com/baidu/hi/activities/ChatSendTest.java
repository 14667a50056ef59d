package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in user opens the chat with a friend, types a text and presses send: the sender stores
 * the message in the user's message database, lists it at the end of the chat and clears the
 * input box. The message core stays offline, so the message waits unsent (status 4).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    private static final long ME = 1001L;
    private static final long FRIEND = 2002L;

    @Test
    public void sentTextIsStoredListedAndWaitsForTheCore() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // After a login the account is the users table's signed-in row.
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        assertEquals(ME, AccountManager.getInstance().getCurrentUid());

        Intent intent = new Intent(app, Chat.class)
                .putExtra("chatUserImid", FRIEND).putExtra("chat_intent_type", 1);
        Chat chat = Robolectric.buildActivity(Chat.class, intent).setup().get();
        EditText input = chat.findViewById(R.id.chat_edit_content);
        input.setText("hello friend");
        chat.findViewById(R.id.chat_edit_button_send).performClick();

        // The sender works on a worker thread and posts the new row to the main looper.
        List<ChatMessage2> listed = chat.chatFragment.chatListView.getListAdapter().getMessages();
        for (int i = 0; i < 1000 && input.length() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("", input.getText().toString());
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertNotNull(stored);
        assertEquals("hello friend", stored.getMsgBody());
        assertTrue(stored.isInOut());
        assertEquals(4, stored.getSentStatus());
        ChatMessage2 last = listed.get(listed.size() - 1);
        assertEquals("hello friend", last.getMsgBody());
        assertEquals(stored.getMsgId(), last.getMsgId());
    }
}
