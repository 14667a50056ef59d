package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.common.chat.action.CancelSendClickListener;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.action.ForwardToContactClick;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.sender.MsgSenderPresenterImpl;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.entity.LocationEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.LocalHttp;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.TranslateLogic;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.services.LogReporterService;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.widget.ChatListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in user in the chat with a friend: sending each kind of message (stored in the user's
 * message database and listed at the end of the chat), resending, and what a message's menu does
 * (recall, translate) and the server's answers (recall notice, read receipt). The message core
 * stays offline, so a text waits unsent (status 4) and uploads fail.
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

    @After
    public void closeDatabases() {
        BaseDao.clearAllDbCache();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
        quietLogReporter();
    }

    /**
     * The log reporter runs in a process of its own, which a test doesn't start: what the program
     * (and the uploads an earlier test left running) tells it goes to a handler that drops it.
     */
    @Before
    public void quietLogReporter() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ProcessManager.class, "instances")).clear();
        ReflectionHelpers.setField(ProcessManager.getInstance(LogReporterService.class), "messenger",
                new Messenger(new Handler(Looper.getMainLooper())));
    }

    /**
     * A message waiting to go out shows a spinner that turns for ever: the screen draws a frame
     * only when a test asks, else every wait below would draw the spinner's frames.
     */
    @Before
    public void drawOnlyWhenAsked() {
        ShadowChoreographer.setPaused(true);
    }

    /** Signs in as ME with the core bound and opens the chat with FRIEND. */
    private static Chat openChat() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        Intent intent = new Intent(app, Chat.class)
                .putExtra("chatUserImid", FRIEND).putExtra("chat_intent_type", 1);
        return Robolectric.buildActivity(Chat.class, intent).setup().get();
    }

    /** Waits until the sender (a worker thread) has listed one more message; returns it. */
    private static ChatMessage2 nextListed(Chat chat) throws InterruptedException {
        List<ChatMessage2> listed = chat.chatFragment.chatListView.getListAdapter().getMessages();
        int before = listed.size();
        for (int i = 0; i < 1000 && listed.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // A new message is listed last (a time line may come before it).
        assertTrue(listed.size() > before);
        return listed.get(listed.size() - 1);
    }

    private static MsgSenderPresenterImpl senderOf(Chat chat) {
        return ReflectionHelpers.getField(chat, "senderPresenter");
    }

    /** An image pasted into the open chat goes out under its cache key, as a picture message. */
    @Test
    public void pastedImageIsStoredAndListedAsPicture() throws InterruptedException {
        Chat chat = openChat();
        MessageManager.getInstance().sendImage("0a1b2c3d.jpg", 640, 480);

        ChatMessage2 listed = nextListed(chat);
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(stored.getMsgId(), listed.getMsgId());
        assertEquals(3, stored.getMessageKind());
        // The row keeps the image's name with its size: "name;width;height".
        assertEquals("0a1b2c3d.jpg;640;480", stored.getLocalFileName());
        assertEquals(3, listed.getDisplayMsgType());
    }

    /** A GIF from the user's own stickers goes out as a thumbnail message named by its md5. */
    @Test
    public void customGifIsSentAsThumbnailMessage() throws InterruptedException {
        Chat chat = openChat();
        CustomEmotion gif = new CustomEmotion();
        gif.setMd5("feedbeef");
        senderOf(chat).sendCustomSticker(gif);

        ChatMessage2 listed = nextListed(chat);
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(stored.getMsgId(), listed.getMsgId());
        assertEquals(30, stored.getMessageKind());
        assertEquals(30, listed.getDisplayMsgType());
        assertEquals(MessageChat.FACE_LABEL, stored.getDisplayMsg());
    }

    /** A file picked for the chat goes out as a file-share message naming the file and its size. */
    @Test
    public void pickedFileIsSentAsFileShare() throws InterruptedException, IOException {
        Chat chat = openChat();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        MessageManager.getInstance().sendFiles(Collections.singletonList(file.getPath()), FRIEND, 1);

        ChatMessage2 listed = nextListed(chat);
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(stored.getMsgId(), listed.getMsgId());
        assertEquals(38, stored.getMessageKind());
        assertTrue(stored.getDisplayMsg(), stored.getDisplayMsg().contains("report.txt"));
        assertTrue(stored.getMsgBody(), stored.getMsgBody().contains("report.txt"));
        // With no file server the upload fails: the message is marked failed (6), to be resent.
        for (int i = 0; i < 500 && stored.getSentStatus() == 5; i++) {
            Thread.sleep(20);
            stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        }
        assertEquals(6, stored.getSentStatus());
    }

    /** A place picked on the map goes out as a location message holding its name and position. */
    @Test
    public void pickedLocationIsSentAsLocationMessage() throws InterruptedException {
        Chat chat = openChat();
        senderOf(chat).sendLocation(new LocationEntity(39.9, 116.3, "Old Library", "1 Main Street"));

        ChatMessage2 listed = nextListed(chat);
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(stored.getMsgId(), listed.getMsgId());
        assertEquals(72, stored.getMessageKind());
        assertTrue(stored.getMsgBody(), stored.getMsgBody().contains("latitude=\"39.9\""));
        assertTrue(stored.getMsgBody(), stored.getMsgBody().contains("Old Library"));
    }

    /** A friend's card shared into the chat goes out as a card message (kind 28). */
    @Test
    public void sharedContactCardIsSentAsVCard() throws InterruptedException {
        Chat chat = openChat();
        ShareInfo card = new ShareInfo(null, null, null, null, null, new byte[]{}, "Tom Card",
                ContentType.VCARDFRIEND, "tom@corp", new byte[]{});
        card.param = "3003";
        MessageManager.getInstance().sendVCard(card, 1, FRIEND);

        ChatMessage2 listed = nextListed(chat);
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(stored.getMsgId(), listed.getMsgId());
        assertEquals(28, stored.getMessageKind());
        assertTrue(stored.getMsgBody(), stored.getMsgBody().contains("3003"));
    }

    /** Resending a message that didn't go out sends the same row again: no second message. */
    @Test
    public void resendingAFailedTextReusesItsRow() throws InterruptedException {
        Chat chat = openChat();
        ((EditText) chat.findViewById(R.id.chat_edit_content)).setText("try again");
        chat.findViewById(R.id.chat_edit_button_send).performClick();
        ChatMessage2 failed = nextListed(chat);

        chat.sendFailMessage(failed);
        ChatMessage2 resent = nextListed(chat);
        assertEquals(failed.getMsgId(), resent.getMsgId());
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(failed.getMsgId(), stored.getMsgId());
        assertEquals("try again", stored.getMsgBody());
        // The core is still offline: the message waits again.
        assertEquals(4, stored.getSentStatus());
    }


    /**
     * Recall from a sent message's menu: the recall goes to the server, and when the server
     * tells that the message is recalled, its row becomes the "you recalled a message" line.
     */
    @Test
    public void recallFromTheMenuTurnsTheRowIntoARecallLine() {
        Chat chat = openChat();
        HiApplication.setAppStatus(HiApplication.AppStatus.LOGIN_READLY);
        // A text the user sent a minute ago, delivered.
        MessageChat sent = MessageChat.createTextMessage(ME, FRIEND, "oops, wrong chat", 1, 1, 0, 2);
        long rowId = MessageDao.getInstance().insertEntity(sent);
        ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, sent);

        int seq = PeopleScreens.nextCommandSeq();
        new CancelSendClickListener(chat, message).onClick();
        // "Recalling..." shows until the server answers the recall.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog recalling = ShadowDialog.getLatestDialog();
        assertTrue(recalling.isShowing());
        PeopleScreens.serverAnswers("msg 1.0 A " + seq + "\r\nmethod:msg_cancel\r\ncode:200", null, null);
        assertFalse(recalling.isShowing());
        PeopleScreens.serverAnswers("msg 1.0 N " + seq + "\r\nmethod:msg_cancel_notify\r\nfrom:" + ME,
                "<msg_cancel><cancel type=\"1\" chat_id=\"" + FRIEND + "\" s_msgid2=\"0\" s_basemsgid=\""
                        + sent.getBaseMessageKey() + "\"/></msg_cancel>", null);

        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(rowId, stored.getMsgId());
        assertEquals(chat.getString(R.string.recall_msg_body), stored.getDisplayMsg());
        assertEquals(71, stored.getMessageKind());
    }

    /** The friend reads a receipt message: its unread count drops to 0, in its row and the list. */
    @Test
    public void readReceiptMarksTheSentMessageRead() throws InterruptedException {
        Chat chat = openChat();
        // A receipt message the user sent, delivered and not read yet by the friend.
        MessageChat sent = MessageChat.createTextMessage(ME, FRIEND, "read this please", 1, 1, 0, 55);
        sent.replyId = 1;
        long rowId = MessageDao.getInstance().insertEntity(sent);
        final ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, sent);
        message.receiptUnreadCount = 1;
        chat.insertItemIntoEnd(message);

        PeopleScreens.serverAnswers("msg 1.0 N 0\r\nmethod:msg_receipt_ack_notify\r\nfrom:" + FRIEND
                        + "\r\ns_basemsgid:" + sent.getBaseMessageKey(),
                "<msg_receipt_ack><ack type=\"1\" chat_id=\"" + FRIEND + "\" s_basemsgid=\""
                        + sent.getBaseMessageKey() + "\" msg_sender=\"" + ME + "\" unread_count=\"0\"/></msg_receipt_ack>",
                null);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return message.receiptUnreadCount == 0;
            }
        });

        assertEquals(0, message.receiptUnreadCount);
        assertEquals(0, MessageDao.getInstance().getLatestSendMessage(FRIEND, 1).replyId);
    }

    /** Translate from a received text's menu: the text goes to the translation service, the message gets its translation. */
    @Test
    public void translateFromTheMenuGivesTheMessageItsTranslation() throws Exception {
        Chat chat = openChat();
        LocalHttp http = LocalHttp.install(new LocalHttp.Server() {
            @Override
            public String answer(String url, String body) {
                return "{\"trans_result\":[{\"src\":\"x\",\"dst\":\"Good morning\"}]}";
            }
        });
        TranslateLogic.getInstance().setCurrentIndex(1);
        try {
            final ChatMessage2 received = new ChatMessage2();
            received.setMsgId(31L);
            received.setOppositeUid(FRIEND);
            received.setInbound(true);
            received.setDisplayMsgType(4);
            received.setDisplayMsg("Guten Morgen");
            received.setMsgBody("Guten Morgen");
            chat.insertItemIntoEnd(received);
            ChatListView list = chat.chatFragment.chatListView;
            int position = list.getListAdapter().getMessages().indexOf(received);
            ChatItem row = (ChatItem) list.getListAdapter().getView(position, null, list).getTag();

            new ChatItemActionBuilder().createActionWithArgs(31, chat, row, "Guten Morgen").onClick();
            PeopleScreens.waitFor(new PeopleScreens.Check() {
                @Override
                public boolean done() {
                    return received.isTranslated();
                }
            });

            assertEquals(1, http.requests.size());
            assertEquals("Guten Morgen", new JSONObject(http.requests.get(0)[1]).getString("q"));
            assertEquals("Good morning", received.getTranslatedMsg());
        } finally {
            TranslateLogic.getInstance().setCurrentIndex(-1);
            TranslateLogic.getInstance().clearAll();
            LocalHttp.uninstall();
        }
    }

    /** Forward from a message's menu opens the screen where the chats to forward to are picked. */
    @Test
    public void forwardFromTheMenuOpensTheTargetPicker() {
        Chat chat = openChat();
        MessageChat sent = MessageChat.createTextMessage(ME, FRIEND, "pass it on", 1, 1, 0, 2);
        long rowId = MessageDao.getInstance().insertEntity(sent);
        ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, sent);

        new ForwardToContactClick(chat, message).onClick();

        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(ShareMultiTargetSelect.class.getName(), picker.getComponent().getClassName());
    }

    /** A web page the friend shared: its long-press menu offers forward, which opens the target picker. */
    @Test
    public void forwardingAReceivedShareOpensTheTargetPicker() {
        Chat chat = openChat();
        // A received message as the message converter stores it: sent status -1.
        MessageChat got = new MessageChat();
        got.setOppositeUid(FRIEND);
        got.setMsgType(1);
        got.setInOut(false);
        got.setSentStatus(-1);
        got.setMessageKind(13);
        got.setDisplayMsg("Release notes");
        got.setShareMessage(new ShareMessage("news", null, "http://example.com/notes", "Release notes",
                "what changed", null, null, ContentType.WEB, "http://example.com/notes", null));
        long rowId = MessageDao.getInstance().insertEntity(got);
        ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, got);
        chat.insertItemIntoEnd(message);
        ChatListView list = chat.chatFragment.chatListView;
        int position = list.getListAdapter().getMessages().indexOf(message);

        // The user long-presses the shared page's card.
        View card = list.getListAdapter().getView(position, null, list).findViewById(R.id.share_lay);
        assertTrue(card.performLongClick());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        ListView items = (ListView) menu.getContentView();
        int forward = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (chat.getString(R.string.long_click_items_forward).equals(items.getAdapter().getItem(i))) {
                forward = i;
            }
        }
        assertTrue(forward >= 0);
        items.performItemClick(items.getAdapter().getView(forward, null, items), forward, forward);

        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(ShareMultiTargetSelect.class.getName(), picker.getComponent().getClassName());
    }

    /** Each sent kind is shown in its row: the text, the file's name, the place and the card. */
    @Test
    public void eachKindIsShownInItsRow() throws InterruptedException, IOException {
        Chat chat = openChat();
        ((EditText) chat.findViewById(R.id.chat_edit_content)).setText("greetings");
        chat.findViewById(R.id.chat_edit_button_send).performClick();
        nextListed(chat);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[100]);
        out.close();
        MessageManager.getInstance().sendFiles(Collections.singletonList(file.getPath()), FRIEND, 1);
        nextListed(chat);
        senderOf(chat).sendLocation(new LocationEntity(39.9, 116.3, "Old Library", "1 Main Street"));
        nextListed(chat);
        // A friend's card, as the share screen builds it.
        ShareInfo card = new ShareInfo();
        card.setTitle("Tom Card");
        card.setSummary("tom");
        card.setContentType(ContentType.VCARDFRIEND);
        card.param = "3003";
        MessageManager.getInstance().sendVCard(card, 1, FRIEND);
        nextListed(chat);

        // Rows: the date, then the four messages. Each row shows what its message holds (the
        // place's name in the location row, the friend's name on the card), not its stored XML.
        ChatListView list = chat.chatFragment.chatListView;
        String[] expected = {"greetings", "minutes.txt", "Old Library", "Tom Card"};
        for (int i = 0; i < expected.length; i++) {
            StringBuilder shown = new StringBuilder();
            textsOf(list.getListAdapter().getView(i + 1, null, list), shown);
            assertTrue(shown.toString(), shown.toString().contains(expected[i]));
            assertFalse(shown.toString(), shown.toString().contains("<"));
        }
    }

    private static void textsOf(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textsOf(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
