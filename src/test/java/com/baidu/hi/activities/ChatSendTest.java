package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.album.PreviewImageDetails;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.bubbleview.BubblePopupWindow;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.common.chat.action.CancelSendClickListener;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.action.ForwardToContactClick;
import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.common.chatdata.ChatLogicImpl;
import com.baidu.hi.common.chatdata.MsgLoader;
import com.baidu.hi.common.chat.listitem.CloudFileListItem;
import com.baidu.hi.common.chat.listitem.FileShareItem;
import com.baidu.hi.common.chat.listitem.GifListItem;
import com.baidu.hi.common.chat.listitem.ImageListItem;
import com.baidu.hi.common.chat.listitem.LocationListItem2;
import com.baidu.hi.common.chat.listitem.RichMessageListItem;
import com.baidu.hi.common.chat.listitem.RightMsgRm2ListItem;
import com.baidu.hi.common.chat.listitem.TextListItem;
import com.baidu.hi.common.chat.listitem.VoiceListItem;
import com.baidu.hi.common.chat.listitem.VCardChatListItem;
import com.baidu.hi.db.EmotionDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.face.FaceResources;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.entity.LocationEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.location.activity.LocationMapActivity;
import com.baidu.hi.logic.ListPopupManager;
import com.baidu.hi.logic.LocalHttp;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.TranslateLogic;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.notes.ui.NoteEditActivity;
import com.baidu.hi.player.AudioPlayer;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.services.LogReporterService;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.views.v2.TaskDetailActivity;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.DialogViews;
import com.baidu.hi.widget.ExpressGridView;
import com.baidu.hi.widget.ExpressScrollLayout;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in user in the chat with a friend: sending each kind of message (stored in the user's
 * message database and listed at the end of the chat), resending, and what a message's menu does
 * (recall, translate) and the server's answers (recall notice, read receipt). The message core
 * answers each message sent with code 200 and the server's ids; uploads fail (no file server).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    private static final long ME = 1001L;
    private static final long FRIEND = 2002L;
    private static final long GROUP = 3003L;

    @Test
    public void sentTextIsStoredListedAndMarkedSentOnTheCoresAnswer() throws InterruptedException {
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
        // A stored friend: a text to them first gets the server's verify code (security:verify),
        // then goes out with it (tmsg_request).
        PeopleScreens.storeFriend(FRIEND, "Pal");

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
        ChatMessage2 last = listed.get(listed.size() - 1);
        assertEquals("hello friend", last.getMsgBody());
        assertEquals(stored.getMsgId(), last.getMsgId());
        // The core answers 200 with the server's ids: s_basemsgid ((time in ms << 20) + n), s_msgid2 (n).
        stored = sentMessageWithStatus(1);
        assertEquals(1, stored.getSentStatus());
        assertTrue(stored.getsMsgId2() > 0);
        assertEquals(stored.getsMsgId2(), stored.getBaseMessageKey() & 0xFFFFF);
        assertEquals(System.currentTimeMillis(), stored.getBaseMessageKey() >> 20, 60000);
    }

    /** A text the server refuses (an error code in its answer) is marked failed: status 0. */
    @Test
    public void textAnsweredWithAnErrorIsMarkedFailed() throws InterruptedException {
        PeopleScreens.answerInPlaceOfTheCore();
        Chat chat = openChat();
        int seq = PeopleScreens.nextCommandSeq();
        ((EditText) chat.findViewById(R.id.chat_edit_content)).setText("are you there");
        chat.findViewById(R.id.chat_edit_button_send).performClick();
        nextListed(chat);

        PeopleScreens.serverAnswers("msg 1.4 A " + seq + "\r\nmethod:msg_request\r\ncode:500", null, null);
        assertEquals(0, sentMessageWithStatus(0).getSentStatus());
    }

    /**
     * A text sent while the chat still reads its history comes back in that read once it is
     * stored with the server's key: the list keeps one row for it.
     */
    @Test
    public void sentTextReadAgainWithTheHistoryIsListedOnce() throws InterruptedException {
        Chat chat = openChat();
        ((EditText) chat.findViewById(R.id.chat_edit_content)).setText("only once");
        chat.findViewById(R.id.chat_edit_button_send).performClick();
        nextListed(chat);
        sentMessageWithStatus(1);
        shadowOf(Looper.getMainLooper()).idle();

        ChatLogicImpl history = new ChatLogicImpl();
        history.init();
        chat.chatFragment.appendMessages(history.loadOlder(FRIEND, 1, 0, Long.MAX_VALUE,
                Integer.MAX_VALUE, Integer.MAX_VALUE, 20));
        int rows = 0;
        for (ChatMessage2 message : chat.chatFragment.chatListView.getListAdapter().getMessages()) {
            if ("only once".equals(message.getMsgBody())) {
                rows++;
            }
        }
        assertEquals(1, rows);
    }

    @After
    public void closeDatabases() {
        PeopleScreens.signOut();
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
    private static Chat openChat() throws InterruptedException {
        return openChat(FRIEND, 1);
    }

    /** Signs in as ME with the core bound and opens the chat of the given id and type (1 single, 2 group). */
    private static Chat openChat(long chatId, int chatType) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        // A login records the account in the session too.
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
        Intent intent = new Intent(app, Chat.class)
                .putExtra("chatUserImid", chatId).putExtra("chat_intent_type", chatType);
        Chat chat = Robolectric.buildActivity(Chat.class, intent).setup().get();
        // The chat reads its stored messages when it opens; the user acts once they are listed.
        final MsgLoader loader = ReflectionHelpers.getField(chat.chatFragment, "msgLoader");
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return loader.isIdle();
            }
        });
        return chat;
    }

    /**
     * Waits, with the main thread running as it does in the program, until the newest message
     * sent to FRIEND has the given status; returns it.
     */
    private static MessageChat sentMessageWithStatus(final int status) throws InterruptedException {
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return MessageDao.getInstance().getLatestSendMessage(FRIEND, 1).getSentStatus() == status;
            }
        });
        return MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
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

    /** From the operations panel the user sends a place: the map screen hands back the one picked, of that name. */
    private static void sendPlacePicked(Chat chat, String name) {
        ChatOperationsTest.tap(chat, "-17");
        Intent map = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(chat).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("latitude", 39.9)
                .putExtra("longitude", 116.3).putExtra("name", name).putExtra("address", "1 Main Street"));
    }

    /**
     * Messages the friend sends come from the server, and each is listed in the row of its kind:
     * a text, a picture, a voice message, a face, a card, a file, a cloud file and a place.
     */
    @Test
    public void receivedMessagesAreListedInTheirRows() throws InterruptedException {
        Chat chat = openChat();
        FShareFile file = new FShareFile();
        file.fileId = "f1";
        file.fileName = "minutes.txt";
        file.fileSize = 100;
        CloudFile cloudFile = new CloudFile();
        cloudFile.fileId = "c1";
        cloudFile.fileName = "report";
        cloudFile.fileType = ".doc";
        cloudFile.fileSize = "100";
        String[] bodies = {
                "<msg><text c=\"good morning\"/></msg>",
                "<msg><img md5=\"cafe01\" t=\"jpg\" w=\"40\" h=\"30\"/></msg>",
                "<msg><voice n=\"v\" t=\"amr\" md5=\"beef02\" fid=\"7\" d=\"3\"/></msg>",
                "<msg><face id=\"" + FaceResources.NEW_FACE_IDS[0] + "\"/></msg>",
                "<msg>" + card().toShareInfoXml() + "</msg>",
                "<msg><text c=\"file\" cfn=\"5\">" + file.toBosFileXml() + "</text></msg>",
                "<msg>" + cloudFile.toXml() + "</msg>",
                new LocationEntity(39.9, 116.3, "Old Library", "1 Main Street").toMessageXml()};
        Class<?>[] rows = {TextListItem.class, ImageListItem.class, VoiceListItem.class, GifListItem.class,
                VCardChatListItem.class, FileShareItem.class, CloudFileListItem.class, LocationListItem2.class};
        // The text row shows exactly the text sent (a text view of the row holds it whole).
        String[] shown = {"[good morning]", "", "", "", "Tom Card", "minutes", "report.doc", "Old Library"};
        long now = System.currentTimeMillis();
        ChatListView list = chat.chatFragment.chatListView;
        for (int i = 0; i < bodies.length; i++) {
            friendSends(ME, 1, 500 + i, now + i * 1000L, bodies[i]);
            ChatMessage2 listed = nextListed(chat);
            int position = list.getListAdapter().getMessages().indexOf(listed);
            View view = list.getListAdapter().getView(position, null, list);
            assertEquals(rows[i], view.getTag().getClass());
            StringBuilder texts = new StringBuilder();
            textsOf(view, texts);
            assertTrue(texts.toString(), texts.toString().contains(shown[i]));
        }
    }

    /**
     * A cloud file whose thumbnail tag carries no data is listed too, and one with a thumbnail
     * leaves no copy of it in the shared storage other apps read.
     */
    @Test
    public void receivedCloudFilesAreListedAndTheirThumbnailsStayPrivate() throws InterruptedException {
        Chat chat = openChat();
        ChatListView list = chat.chatFragment.chatListView;
        String[] bodies = {
                "<msg><cloud_file fid=\"c2\" name=\"plan\" type=\".doc\" size=\"100\"><thumb /></cloud_file></msg>",
                "<msg><cloud_file fid=\"c3\" name=\"photo\" type=\".jpg\" size=\"100\"><thumb thumbdata=\"AAEC\" />"
                        + "</cloud_file></msg>"};
        String[] shown = {"plan.doc", "photo.jpg"};
        for (int i = 0; i < bodies.length; i++) {
            friendSends(ME, 1, 600 + i, System.currentTimeMillis() + i, bodies[i]);
            ChatMessage2 listed = nextListed(chat);
            View view = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(listed), null, list);
            assertEquals(CloudFileListItem.class, view.getTag().getClass());
            StringBuilder texts = new StringBuilder();
            textsOf(view, texts);
            assertTrue(texts.toString(), texts.toString().contains(shown[i]));
        }
        assertFalse(new File(Environment.getExternalStorageDirectory(), "test_cloud.jpg").exists());
        assertFalse(chat.isFinishing());
    }

    /**
     * Rich messages: a card an app sends (a "linear" engine body: a title and a line of text) is
     * listed in the rich-message row, and a note the user shares to the chat goes out as a
     * rich-media 2.0 card listed in its sent row; each row shows the card's title and text, and a
     * tap on the note's card opens the note.
     */
    @Test
    public void richMessagesAreListedInTheirRows() throws Exception {
        Chat chat = openChat();
        ChatListView list = chat.chatFragment.chatListView;
        friendSends(ME, 1, 700, System.currentTimeMillis(), "<msg><text c=\"card\" cfn=\"8\" apns=\"Standup\"><contents><text id=\"1\" c=\"Standup\"/>"
                + "<text id=\"2\" c=\"Shipped\"/></contents><engines><engine t=\"linear\" v=\"3\">"
                + "<title id=\"1\"/><item id=\"2\"/></engine></engines></text></msg>");
        ChatMessage2 received = nextListed(chat);
        assertEquals(58, received.getDisplayMsgType());
        View row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(received), null, list);
        assertEquals(RichMessageListItem.class, row.getTag().getClass());
        StringBuilder shown = new StringBuilder();
        textsOf(row, shown);
        assertTrue(shown.toString(), shown.toString().contains("[Standup]"));
        assertTrue(shown.toString(), shown.toString().contains("[Shipped]"));
        // A long-press on the card's text shows the message's menu.
        assertMenuOnLongPress(((ViewGroup) row.findViewById(R.id.rich_media_fl_layout)).getChildAt(0));

        // Sharing a note: the note service gives the share its id, then the card goes out.
        LocalHttp.install(new LocalHttp.Server() {
            @Override
            public String answer(String url, String body) {
                return "{\"code\":200,\"shareId\":\"s77\"}";
            }
        });
        try {
            NoteDetailsEntity note = new NoteDetailsEntity();
            note.setNoteId(77);
            note.setTitle("Trip plan");
            note.setRemark("Pack the tent");
            note.setFiles(new ArrayList<NotesFilesEntity>());
            NotesLogic.getInstance().shareNoteToChat(note, 1, FRIEND, "");
            ChatMessage2 sent = nextListed(chat);
            assertEquals(70, MessageDao.getInstance().getLatestSendMessage(FRIEND, 1).getMessageKind());
            row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(sent), null, list);
            assertEquals(RightMsgRm2ListItem.class, row.getTag().getClass());
            shown = new StringBuilder();
            textsOf(row, shown);
            assertTrue(shown.toString(), shown.toString().contains("[Trip plan]"));
            assertTrue(shown.toString(), shown.toString().contains("[Pack the tent]"));
            // A tap on the card's title is a tap on the card (the nearest view that takes taps): it
            // opens the note.
            shadowOf(chat).clearNextStartedActivities();
            assertTrue(reached(row.findViewById(R.id.container_title), false).performClick());
            Intent opened = shadowOf(chat).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(NoteEditActivity.class.getName(), opened.getComponent().getClassName());
        } finally {
            LocalHttp.uninstall();
        }
    }

    /**
     * Cards with four actions, an app's card and a friend's card of a function: each row shows the
     * first three actions in its three action slots.
     */
    @Test
    public void cardsWithFourActionsShowTheirFirstThree() throws Exception {
        Chat chat = openChat();
        ChatListView list = chat.chatFragment.chatListView;
        String actions = "";
        String[] labels = {"Yes", "No", "Later", "Never"};
        for (int i = 0; i < labels.length; i++) {
            actions += "<url id=\"" + (3 + i) + "\" c=\"" + labels[i] + "\"><selector platform=\"8\" ref=\"http://example.com/"
                    + labels[i] + "\"/></url>";
        }
        String bar = "<action_url id=\"3\"/><action_url id=\"4\"/><action_url id=\"5\"/><action_url id=\"6\"/>";
        String[] bodies = {
                "<msg><text c=\"card\" cfn=\"8\" apns=\"Vote\"><contents><text id=\"1\" c=\"Vote\"/>"
                        + "<text id=\"2\" c=\"Friday trip\"/>" + actions + "</contents><engines><engine t=\"linear\" v=\"3\">"
                        + "<title id=\"1\"/><item id=\"2\"/><actions_bar>" + bar + "</actions_bar></engine></engines></text></msg>",
                "<msg><text c=\"chat history\" cfn=\"8\" apns=\"Chat history\"><contents><text id=\"1\" c=\"Chat history\"/>"
                        + "<text id=\"2\" c=\"Tom: lunch at noon?\"/>" + actions
                        + "<func_info id=\"7\" func_id=\"2\" name=\"Chat history\"/></contents><engines><engine t=\"hi-rm\" v=\"4\">"
                        + "<title id=\"1\"/><content id=\"2\"/><actions_bar><title type=\"func_info\" id=\"7\"/>" + bar
                        + "</actions_bar></engine></engines></text></msg>"};
        for (int i = 0; i < bodies.length; i++) {
            friendSends(ME, 1, 720 + i, System.currentTimeMillis() + i, bodies[i]);
            ChatMessage2 received = nextListed(chat);
            View row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(received), null, list);
            StringBuilder shown = new StringBuilder();
            textsOf(row, shown);
            for (String label : new String[]{"[Yes]", "[No]", "[Later]"}) {
                assertTrue(row.getTag().getClass() + " " + shown, shown.toString().contains(label));
            }
            assertFalse(shown.toString(), shown.toString().contains("[Never]"));
        }
    }

    /**
     * Tapping a picture a member sent to a group chat opens it in the image preview screen: the
     * row's touch handler goes by the message's kind (a picture), not by the chat's.
     */
    @Test
    public void tappingAReceivedPictureOpensThePreview() throws InterruptedException {
        Chat chat = openChat(GROUP, 2);
        // The preview opens only with room on the (mounted) storage card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        friendSends(GROUP, 2, 600, System.currentTimeMillis(), "<msg><img md5=\"cafe03\" t=\"jpg\" w=\"40\" h=\"30\"/></msg>");
        ChatMessage2 listed = nextListed(chat);
        ChatListView list = chat.chatFragment.chatListView;
        int position = list.getListAdapter().getMessages().indexOf(listed);
        ImageListItem row = (ImageListItem) list.getListAdapter().getView(position, null, list).getTag();
        shadowOf(chat).clearNextStartedActivities();

        View picture = row.getFooterView();
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertNotNull(preview);
        assertEquals(PreviewImageDetails.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("key_images_is_group", 0));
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

    /**
     * A GIF tapped among the user's own stickers in the expressions panel goes out as a thumbnail
     * message named by its md5, and its row loads the sticker by that name.
     */
    @Test
    public void customGifIsSentAsThumbnailMessage() throws InterruptedException {
        Chat chat = openChat();
        CustomEmotion gif = new CustomEmotion();
        gif.setMd5("feedbeef");
        EmotionDBUtil.getInstance().insertEntity(gif);
        chat.findViewById(R.id.chat_expression_keyboard).performClick();
        // The pager's fourth page holds the user's own faces, after the cell that adds one.
        ViewPager pager = chat.findViewById(R.id.expression_view_page);
        View faces = (View) pager.getAdapter().instantiateItem(pager, 3);
        ExpressScrollLayout screens = faces.findViewById(R.id.express_scroll_views);
        ((ExpressGridView) screens.getChildAt(0)).performItemClick(null, 1, 1);

        ChatMessage2 listed = nextListed(chat);
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(stored.getMsgId(), listed.getMsgId());
        assertEquals(30, stored.getMessageKind());
        assertEquals(30, listed.getDisplayMsgType());
        assertEquals(MessageChat.FACE_LABEL, stored.getDisplayMsg());
        ChatListView list = chat.chatFragment.chatListView;
        int position = list.getListAdapter().getMessages().indexOf(listed);
        ChatItem row = (ChatItem) list.getListAdapter().getView(position, null, list).getTag();
        assertTrue(row instanceof ImageListItem);
        assertEquals("feedbeef.gif", row.getChatInformation().getImageName());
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

    /** A video whose file name holds an ampersand goes out as a video card that reads back whole. */
    @Test
    public void videoWithAnAmpersandInItsNameIsStoredReadable() throws InterruptedException, IOException {
        Chat chat = openChat();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Tom & Jerry.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        MessageManager.getInstance().sendVideos(Collections.singletonList(file.getPath()), FRIEND, 1);

        nextListed(chat);
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        VideoEntity video = VideoEntity.parse(stored.getMsgBody());
        assertNotNull(stored.getMsgBody(), video);
        assertEquals("Tom & Jerry.mp4", video.videoName);
    }

    /** A file whose upload failed (it has no file id) shows its menu on a long-press: retry and delete. */
    @Test
    public void longPressingAFileThatFailedToUploadOffersRetryAndDelete() throws InterruptedException, IOException {
        Chat chat = openChat();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        MessageManager.getInstance().sendFiles(Collections.singletonList(file.getPath()), FRIEND, 1);
        final ChatMessage2 listed = nextListed(chat);
        // With no file server the upload fails.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return MessageDao.getInstance().getLatestSendMessage(FRIEND, 1).getSentStatus() == 6;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ChatListView list = chat.chatFragment.chatListView;
        View row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(listed), null, list);

        reached(row.findViewById(R.id.fileshare_icon), true).performLongClick();

        assertNotNull(menuItem(chat.getString(R.string.resend)));
        assertNotNull(menuItem(chat.getString(R.string.long_click_items_delete)));
        ListPopupManager.getInstance().dismiss();
    }

    /**
     * A file sent while every background thread of the io pool is busy goes to the fallback pool
     * and is listed (a phone with few cores: the pool refused it and the message was lost).
     */
    @Test
    public void fileSentWhileTheBackgroundThreadsAreBusyIsListed() throws InterruptedException, IOException {
        Chat chat = openChat();
        final CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "busy.txt");
        new FileOutputStream(file).close();
        try {
            MessageManager.getInstance().sendFiles(Collections.singletonList(file.getPath()), FRIEND, 1);
            ChatMessage2 listed = nextListed(chat);
            assertEquals(MessageDao.getInstance().getLatestSendMessage(FRIEND, 1).getMsgId(), listed.getMsgId());
        } finally {
            release.countDown();
        }
    }

    /** A place picked on the map goes out as a location message holding its name and position. */
    @Test
    public void pickedLocationIsSentAsLocationMessage() throws InterruptedException {
        Chat chat = openChat();
        sendPlacePicked(chat, "Old Library");

        ChatMessage2 listed = nextListed(chat);
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(stored.getMsgId(), listed.getMsgId());
        assertEquals(72, stored.getMessageKind());
        assertTrue(stored.getMsgBody(), stored.getMsgBody().contains("latitude=\"39.9\""));
        assertTrue(stored.getMsgBody(), stored.getMsgBody().contains("Old Library"));
    }

    /** A place whose name holds quotes and angle brackets goes out whole: its row shows that name. */
    @Test
    public void pickedPlaceWithQuotesInItsNameShowsThatName() throws InterruptedException {
        Chat chat = openChat();
        sendPlacePicked(chat, "Cafe \"Zur Post\" <Mitte>");

        ChatMessage2 listed = nextListed(chat);
        ChatListView list = chat.chatFragment.chatListView;
        View row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(listed), null, list);
        assertEquals("Cafe \"Zur Post\" <Mitte>",
                ((TextView) row.findViewById(R.id.location_title)).getText().toString());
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
        // A tap on the card's name opens the friend's page.
        ChatListView list = chat.chatFragment.chatListView;
        View row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(listed), null, list);
        assertTrue(reached(row.findViewById(R.id.tv_vcard_title), false).performClick());
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendData.class.getName(), page.getComponent().getClassName());
        assertEquals(3003L, page.getLongExtra("im_id", 0L));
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
    }

    /**
     * A text that failed before the chat was opened again, listed from the stored history: the
     * user taps its fail icon and confirms, and the message goes out again, listed once.
     */
    @Test
    public void resendingAFailedTextFromTheHistoryListsItOnce() throws InterruptedException {
        Chat chat = openChat();
        MessageChat failed = MessageChat.createTextMessage(ME, FRIEND, "sent while offline", 1, 1, 0, 2);
        failed.setSentStatus(6);
        final long rowId = MessageDao.getInstance().insertEntity(failed);
        chat.insertItemIntoEnd(MessageManager.getInstance().toChatMessage(
                MessageDao.getInstance().getLatestSendMessage(FRIEND, 1), false, false));
        ChatListView list = chat.chatFragment.chatListView;
        View row = list.getListAdapter().getView(list.getListAdapter().getCount() - 1, null, list);

        resendIconOf(row).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        DialogViews.tap(confirm, chat.getString(R.string.resend_enter));
        // The failed row leaves the list at once; the resent message is listed when it goes out.
        // (The sender works on its own thread, sometimes behind work of earlier tests.)
        final List<ChatMessage2> listed = list.getListAdapter().getMessages();
        for (int i = 0; i < 3 && timesListed(listed, rowId) == 0; i++) {
            PeopleScreens.waitFor(new PeopleScreens.Check() {
                @Override
                public boolean done() {
                    return timesListed(listed, rowId) > 0;
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, timesListed(listed, rowId));
    }

    private static int timesListed(List<ChatMessage2> listed, long rowId) {
        int times = 0;
        for (ChatMessage2 message : listed) {
            times += message.getMsgId() == rowId ? 1 : 0;
        }
        return times;
    }

    /** The view of a row that resends its message when tapped. */
    private static View resendIconOf(View view) {
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        if (listener != null && listener.getClass().getSimpleName().endsWith("ResendClickListener")) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = resendIconOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }


    /**
     * Recall from a sent message's menu: the recall goes to the server, and when the server
     * tells that the message is recalled, its row becomes the "you recalled a message" line.
     */
    @Test
    public void recallFromTheMenuTurnsTheRowIntoARecallLine() throws InterruptedException {
        PeopleScreens.answerInPlaceOfTheCore();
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

    /**
     * A voice message the friend recalled while the user was away: the recall list fetched after
     * sign-in turns its row into the recall line and removes the downloaded voice file.
     */
    @Test
    public void voiceRecalledWhileAwayLosesItsFile() throws IOException, InterruptedException {
        PeopleScreens.answerInPlaceOfTheCore();
        Chat chat = openChat();
        MessageChat got = new MessageChat();
        got.setOppositeUid(FRIEND);
        got.setMsgType(1);
        got.setInOut(false);
        got.setSentStatus(-1);
        got.setMessageKind(7);
        got.setMsgKeyOne((System.currentTimeMillis() << 20) + 7);
        AudioObject audio = new AudioObject();
        audio.md5 = "e7f8a9";
        audio.type = "amr";
        audio.duration = 1000L;
        got.setAudioObject(audio);
        MessageDao.getInstance().insertEntity(got);
        new File(Constant.AUDIO_PATH).mkdirs();
        File voice = new File(Constant.AUDIO_PATH + "e7f8a9.amr");
        new FileOutputStream(voice).close();

        int seq = PeopleScreens.nextCommandSeq();
        MessageLogic.getInstance().fetchRecallList(0L);
        PeopleScreens.serverAnswers("query 1.0 A " + seq + "\r\nmethod:get_op_list\r\ncode:200\r\nlist_type:1\r\ntimestamp:5",
                "<op_list><op chat_id=\"" + FRIEND + "\" chat_type=\"1\" s_basemsgid=\""
                        + got.getBaseMessageKey() + "\"/></op_list>", null);

        MessageChat stored = MessageDao.getInstance().findByKeyAndOpposite(got.getBaseMessageKey(), FRIEND);
        assertEquals(chat.getString(R.string.recall_msg_body_other), stored.getDisplayMsg());
        assertFalse(voice.exists());
        assertFalse(chat.isFinishing());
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

    /**
     * The read receipt for the friend's receipt message (sent as its row does) gets no answer: the
     * message is stored as failed (-4), as the chat is told, so its row offers to send it again.
     */
    @Test
    public void readReceiptWithNoAnswerIsStoredAsFailed() throws InterruptedException {
        PeopleScreens.answerInPlaceOfTheCore();
        openChat();
        final MessageChat got = MessageChat.createTextMessageWithExtraAlt(FRIEND, FRIEND, "read this please", 0, 1, 0, 54, 2, 1);
        got.setInOut(false);
        long rowId = MessageDao.getInstance().insertEntity(got);

        assertTrue(MessageLogic.getInstance().sendReceiptReadAck(MessageManager.buildChatMessage(FRIEND, rowId, got)));
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return MessageDao.getInstance().findByKeyAndOpposite(got.getBaseMessageKey(), FRIEND).getSentStatus() == -4;
            }
        });

        assertEquals(-4, MessageDao.getInstance().findByKeyAndOpposite(got.getBaseMessageKey(), FRIEND).getSentStatus());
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

    /** A translated text shows the translation in its row, under the text, when the row is bound again. */
    @Test
    public void aTranslatedTextShowsItsTranslationInItsRow() throws Exception {
        Chat chat = openChat();
        LocalHttp.install(new LocalHttp.Server() {
            @Override
            public String answer(String url, String body) {
                return "{\"trans_result\":[{\"src\":\"x\",\"dst\":\"Morning\"}]}";
            }
        });
        TranslateLogic.getInstance().setCurrentIndex(1);
        try {
            MessageChat sent = MessageChat.createTextMessage(ME, FRIEND, "Guten Morgen", 1, 1, 0, 2);
            long rowId = MessageDao.getInstance().insertEntity(sent);
            final ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, sent);
            chat.insertItemIntoEnd(message);
            ChatListView list = chat.chatFragment.chatListView;
            int position = list.getListAdapter().getMessages().indexOf(message);
            ChatItem item = (ChatItem) list.getListAdapter().getView(position, null, list).getTag();
            new ChatItemActionBuilder().createActionWithArgs(31, chat, item, "Guten Morgen").onClick();
            PeopleScreens.waitFor(new PeopleScreens.Check() {
                @Override
                public boolean done() {
                    return message.isTranslated();
                }
            });
            shadowOf(Looper.getMainLooper()).idle();

            View row = list.getListAdapter().getView(position, null, list);
            TextView translation = row.findViewById(R.id.tv_translation);
            assertNotNull(row.getTag().getClass().getName(), translation);
            assertTrue(showsIn(row, translation));
            assertEquals("Morning", translation.getText().toString());
        } finally {
            TranslateLogic.getInstance().setCurrentIndex(-1);
            TranslateLogic.getInstance().clearAll();
            LocalHttp.uninstall();
        }
    }

    /** Forward from a message's menu opens the screen where the chats to forward to are picked. */
    @Test
    public void forwardFromTheMenuOpensTheTargetPicker() throws InterruptedException {
        Chat chat = openChat();
        MessageChat sent = MessageChat.createTextMessage(ME, FRIEND, "pass it on", 1, 1, 0, 2);
        long rowId = MessageDao.getInstance().insertEntity(sent);
        ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, sent);

        new ForwardToContactClick(chat, message).onClick();

        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(ShareMultiTargetSelect.class.getName(), picker.getComponent().getClassName());
    }

    /** Forward to an app and a friend picked together: the friend's chat gets the copy as well. */
    @Test
    public void forwardToAnAppAndAFriendAtOnceReachesTheFriend() throws InterruptedException {
        Chat chat = openChat();
        MessageChat sent = MessageChat.createTextMessage(ME, FRIEND, "pass it on", 1, 1, 0, 2);
        long rowId = MessageDao.getInstance().insertEntity(sent);
        ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, sent);
        new ForwardToContactClick(chat, message).onClick();

        // The picker hands back an app (type 10) and the friend's chat (type 1).
        Map<Integer, List<Long>> targets = new HashMap<>();
        targets.put(10, new ArrayList<>(Collections.singletonList(77L)));
        targets.put(1, new ArrayList<>(Collections.singletonList(FRIEND)));
        ((SelectActivity) chat).onSelectFinish(new Activity[]{chat}, targets);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return MessageDao.getInstance().getLatestSendMessage(FRIEND, 1).getMsgId() != rowId;
            }
        });

        MessageChat copy = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertTrue(copy.getMsgId() != rowId);
        assertEquals("pass it on", copy.getMsgBody());
    }

    /** A web page the friend shared: its long-press menu offers forward, which opens the target picker. */
    @Test
    public void forwardingAReceivedShareOpensTheTargetPicker() throws InterruptedException {
        Chat chat = openChat();
        ChatListView list = chat.chatFragment.chatListView;
        int position = listShare(chat, 13);

        // The user long-presses the shared page's title.
        View row = list.getListAdapter().getView(position, null, list);
        assertTrue(reached(row.findViewById(R.id.tv_share_title), true).performLongClick());
        menuItem(chat.getString(R.string.long_click_items_forward)).performClick();

        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(ShareMultiTargetSelect.class.getName(), picker.getComponent().getClassName());
    }

    /** A long-press on a received text shows its menu; copy puts the text on the clipboard and closes the menu. */
    @Test
    public void copyFromATextsLongPressMenuCopiesTheText() throws InterruptedException {
        Chat chat = openChat();
        friendSends(ME, 1, 77, System.currentTimeMillis(), "<msg><text c=\"agreed\"/></msg>");
        ChatMessage2 listed = nextListed(chat);
        ChatListView list = chat.chatFragment.chatListView;
        View row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(listed), null, list);

        TextView text = row.findViewById(R.id.chat_info_content);
        assertEquals("agreed", text.getText().toString());
        assertTrue(reached(text, true).performLongClick());
        menuItem(chat.getString(R.string.long_click_items_copy)).performClick();

        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("agreed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse(chat.isFinishing());
    }

    /**
     * A friend's card sent from the panel's card operation (the card picked, as the target
     * picker hands it back) is asked about in the card's confirm box: to whom, the card's kind and its name; send sends
     * the card (kind 28).
     */
    @Test
    public void cardsConfirmBoxShowsTheCardAndSendSendsIt() throws InterruptedException {
        Chat chat = openChat();
        PeopleScreens.storeFriend(FRIEND, "Ann");
        PeopleScreens.storeFriend(4004L, "Tom");
        ChatOperationsTest.tap(chat, "-11");
        assertEquals(ShareMultiTargetSelect.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        Map<Integer, List<Long>> picked = new HashMap<>();
        picked.put(1, Collections.singletonList(4004L));
        ((SelectActivity) chat).onSelectFinish(new Activity[0], picked);

        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        assertEquals(chat.getString(R.string.vcard_share_dialog_send_to, "Ann"),
                ((TextView) box.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(chat.getString(R.string.vcard_friend), ((TextView) box.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Tom", ((TextView) box.findViewById(R.id.msg_content_tv)).getText().toString());
        TextView send = box.findViewById(R.id.dialog_right_bt);
        assertEquals(chat.getString(R.string.share_dialog_submit), send.getText().toString());
        send.performClick();

        ChatMessage2 listed = nextListed(chat);
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertEquals(stored.getMsgId(), listed.getMsgId());
        assertEquals(28, stored.getMessageKind());
        assertTrue(stored.getMsgBody(), stored.getMsgBody().contains("4004"));
        assertFalse(chat.isFinishing());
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
        sendPlacePicked(chat, "Old Library");
        nextListed(chat);
        MessageManager.getInstance().sendVCard(card(), 1, FRIEND);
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

    /**
     * A file partway through its transfer shows how far it has come: one the friend shared being
     * downloaded, and one the user shares being uploaded.
     */
    @Test
    public void aFileBeingTransferredShowsItsProgress() throws InterruptedException {
        Chat chat = openChat();
        ChatListView list = chat.chatFragment.chatListView;
        for (int kind : new int[]{37, 38}) {
            MessageChat got = new MessageChat();
            got.setOppositeUid(FRIEND);
            got.setMsgType(1);
            got.setInOut(kind == 38);
            got.setSentStatus(kind == 38 ? 5 : -1);
            got.setMessageKind(kind);
            got.setMsgKeyOne((System.currentTimeMillis() << 20) + kind);
            long rowId = MessageDao.getInstance().insertEntity(got);
            ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, got);
            FShareFile file = new FShareFile();
            file.fileId = "f" + kind;
            file.fileName = "minutes.txt";
            file.fileSize = 100;
            file.fileStatus = FILE_STATUS.PROCESSING;
            file.progress = 40;
            message.setFShareFile(file);
            chat.insertItemIntoEnd(message);

            View row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(message), null, list);

            TextView status = row.findViewById(kind == 37 ? R.id.file_status : R.id.fileshare_status);
            assertEquals(row.getTag().getClass().getName(), "40%", status.getText().toString());
        }
    }

    /**
     * The card of a web page the friend shared (with no app named) shows no app footer; a tap on
     * its title opens the page, and so does a tap on the title of the card of a page the user shared.
     */
    @Test
    public void tappingASharedPageOpensIt() throws InterruptedException {
        Chat chat = openChat();
        ChatListView list = chat.chatFragment.chatListView;
        int position = listShare(chat, 13);

        View row = list.getListAdapter().getView(position, null, list);
        // A page shared without an app shows no app name and logo.
        assertFalse(showsIn(row, row.findViewById(R.id.app_name)));
        assertFalse(showsIn(row, row.findViewById(R.id.app_icon)));

        View sent = list.getListAdapter().getView(listShare(chat, 14), null, list);
        for (View title : new View[]{row.findViewById(R.id.tv_share_title), sent.findViewById(R.id.share_card_title)}) {
            assertTrue(reached(title, false).performClick());
            Intent page = shadowOf(chat).getNextStartedActivity();
            assertNotNull(page);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("http://example.com/notes", page.getDataString());
        }
    }

    /** A to-do the friend sends is listed in its card; a tap on its title opens the to-do. */
    @Test
    public void tappingAReceivedToDoOpensIt() throws InterruptedException {
        Chat chat = openChat();
        friendSends(ME, 1, 800, System.currentTimeMillis(), "<msg><todomsg src=\"1\" target=\"1\" tdid=\"9\"><creator uid=\""
                + FRIEND + "\" name=\"pal\"/><info create_time=\"0\" title=\"" + Digest.encode("Book the room")
                + "\" content=\"\" deadline=\"0\"/><recipients><recipient uid=\"" + ME + "\"/></recipients></todomsg></msg>");
        ChatMessage2 listed = nextListed(chat);
        ChatListView list = chat.chatFragment.chatListView;
        TextView title = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(listed), null, list)
                .findViewById(R.id.file_name);
        assertEquals("Book the room", title.getText().toString());

        shadowOf(chat).clearNextStartedActivities();
        assertTrue(reached(title, false).performClick());
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Book the room", ((OATask) opened.getParcelableExtra("task")).title);
    }

    /**
     * Lucky money the friend sends is listed in its card, with its message: a plain one, and one
     * of a user group that names its sender. A long-press on the message shows its menu.
     */
    @Test
    public void longPressingReceivedLuckyMoneyShowsItsMenu() throws InterruptedException {
        Chat chat = openChat();
        String[] money = {"type=\"1\"", "type=\"3\" sender_uid=\"" + FRIEND + "\" sender_name=\"pal\""};
        int[] message = {R.id.lucky_money_txt_message, R.id.card_message};
        ChatListView list = chat.chatFragment.chatListView;
        for (int i = 0; i < money.length; i++) {
            friendSends(ME, 1, 810 + i, System.currentTimeMillis() + i, "<msg><text c=\"money\" cfn=\"2\"><luckymoney id=\"m"
                    + i + "\" " + money[i] + " message=\"Happy new year\" source=\"1\"/></text></msg>");
            ChatMessage2 listed = nextListed(chat);
            TextView shown = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(listed), null, list)
                    .findViewById(message[i]);
            assertEquals("Happy new year", shown.getText().toString());
            assertMenuOnLongPress(shown);
        }
    }

    /**
     * A long-press on a received AMR voice message shows its menu; tapping it decodes it to a wav
     * and plays that wav.
     */
    @Test
    public void tappingAReceivedAmrVoicePlaysItsDecodedWav() throws IOException, InterruptedException {
        Chat chat = openChat();
        MessageChat got = new MessageChat();
        got.setOppositeUid(FRIEND);
        got.setMsgType(1);
        got.setInOut(false);
        got.setSentStatus(-1);
        got.setMessageKind(7);
        AudioObject audio = new AudioObject();
        audio.md5 = "d4e5f6";
        audio.type = "amr";
        audio.duration = 1000L;
        got.setAudioObject(audio);
        long rowId = MessageDao.getInstance().insertEntity(got);
        ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, got);
        chat.insertItemIntoEnd(message);
        // Downloaded already: the AMR header and one silent frame.
        new File(Constant.AUDIO_PATH).mkdirs();
        FileOutputStream out = new FileOutputStream(Constant.AUDIO_PATH + "d4e5f6.amr");
        out.write("#!AMR\n".getBytes());
        out.write(new byte[]{0x44, 0, 0, 0, 0, 0});
        out.close();
        String wav = Constant.AUDIO_PATH + "d4e5f6.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChatListView list = chat.chatFragment.chatListView;
        int position = list.getListAdapter().getMessages().indexOf(message);

        View row = list.getListAdapter().getView(position, null, list);
        assertMenuOnLongPress(row.findViewById(R.id.audio_title));

        row.findViewById(R.id.chat_audio_root).performClick();

        assertTrue(new File(wav).exists());
        assertEquals(wav, AudioPlayer.getInstance().getPlayingPath());
        AudioPlayer.getInstance().stop(ChatListAdapter.audioKey(message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A voice message the user sent that failed offers retry and delete on a long-press. */
    @Test
    public void longPressingAFailedVoiceOffersRetryAndDelete() throws InterruptedException {
        Chat chat = openChat();
        MessageChat sent = new MessageChat();
        sent.setOppositeUid(FRIEND);
        sent.setMsgType(1);
        sent.setInOut(true);
        sent.setSentStatus(6);
        sent.setMessageKind(7);
        AudioObject audio = new AudioObject();
        audio.md5 = "a1b2c3";
        audio.type = "amr";
        audio.duration = 1000L;
        sent.setAudioObject(audio);
        long rowId = MessageDao.getInstance().insertEntity(sent);
        ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, sent);
        chat.insertItemIntoEnd(message);
        ChatListView list = chat.chatFragment.chatListView;
        View row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(message), null, list);

        reached(row.findViewById(R.id.audio_title), true).performLongClick();

        assertNotNull(menuItem(chat.getString(R.string.resend)));
        assertNotNull(menuItem(chat.getString(R.string.long_click_items_delete)));
        ListPopupManager.getInstance().dismiss();
    }

    /**
     * A long-press on a video shows its menu and takes the press (no tap follows to open the
     * video): a video the friend sent, and one the user sent that failed, which offers retry and
     * delete.
     */
    @Test
    public void longPressingAVideoShowsItsMenuAndTakesThePress() throws InterruptedException {
        Chat chat = openChat();
        ChatListView list = chat.chatFragment.chatListView;
        for (int kind : new int[]{44, 46}) {
            MessageChat video = new MessageChat();
            video.setOppositeUid(FRIEND);
            video.setMsgType(1);
            video.setInOut(kind == 46);
            video.setSentStatus(kind == 46 ? 6 : -1);
            video.setMessageKind(kind);
            video.setMsgKeyOne((System.currentTimeMillis() << 20) + kind);
            long rowId = MessageDao.getInstance().insertEntity(video);
            ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, video);
            VideoEntity clip = new VideoEntity();
            clip.fid = "v" + kind;
            message.setVideoEntity(clip);
            chat.insertItemIntoEnd(message);
            View row = list.getListAdapter().getView(list.getListAdapter().getMessages().indexOf(message), null, list);

            assertTrue(reached(row.findViewById(R.id.item_chat_video_thumbnail), true).performLongClick());
            if (kind == 46) {
                assertNotNull(menuItem(chat.getString(R.string.resend)));
                assertNotNull(menuItem(chat.getString(R.string.long_click_items_delete)));
            }
            ListPopupManager.getInstance().dismiss();
        }
    }

    /**
     * Lists a web page the friend shared (kind 13) or the user shared (14), as the message
     * converter stores a received (sent status -1) or delivered (1) message; returns its position
     * in the list.
     */
    private static int listShare(Chat chat, int kind) {
        MessageChat got = new MessageChat();
        got.setOppositeUid(FRIEND);
        got.setMsgType(1);
        got.setInOut(kind == 14);
        got.setSentStatus(kind == 14 ? 1 : -1);
        got.setMessageKind(kind);
        // Keyed as the server keys a message: (time in ms << 20) + its number.
        got.setMsgKeyOne((System.currentTimeMillis() << 20) + kind);
        got.setDisplayMsg("Release notes");
        got.setShareMessage(new ShareMessage("news", null, "http://example.com/notes", "Release notes",
                "what changed", null, null, ContentType.WEB, "http://example.com/notes", null));
        long rowId = MessageDao.getInstance().insertEntity(got);
        ChatMessage2 message = MessageManager.buildChatMessage(ME, rowId, got);
        chat.insertItemIntoEnd(message);
        return chat.chatFragment.chatListView.getListAdapter().getMessages().indexOf(message);
    }

    /**
     * The server hands in a message FRIEND sent to a chat (to ME in a single chat, type 1; to a
     * group, type 2), with its id and the time it was sent (ms); the server's key holds that time
     * above its low 20 bits, so the message is listed after those stored before it.
     */
    private static void friendSends(long to, int chatType, long id, long millis, String body) {
        PeopleScreens.serverAnswers("msg 1.0 N 0\r\nmethod:msg_notify\r\nfrom:" + FRIEND + "\r\nto:" + to
                + "\r\ntype:" + chatType + "\r\ntime:" + millis / 1000 + "\r\nbasemsgid:" + id + "\r\nmsgid:" + id
                + "\r\ns_basemsgid:" + ((millis << 20) + id), body, null);
    }

    /** A friend's card, as the share screen builds it. */
    private static ShareInfo card() {
        ShareInfo card = new ShareInfo();
        card.setTitle("Tom Card");
        card.setSummary("tom");
        card.setContentType(ContentType.VCARDFRIEND);
        card.param = "3003";
        return card;
    }

    /**
     * The view that takes a user's tap (or long-press) on the given view: the view or the nearest
     * view holding it that takes taps (long-presses); else the row.
     */
    private static View reached(View view, boolean longPress) {
        while (view.getParent() instanceof View && !(longPress ? view.isLongClickable() : view.isClickable())) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The item that reads the label in the long-press menu shown last: a bubble over the pressed
     * message holding a grid of items, each an icon above its label.
     */
    private static View menuItem(String label) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof BubblePopupWindow && menu.isShowing());
        RecyclerView items = menu.getContentView().findViewById(R.id.custom_anchor_container);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = items.getChildAt(i).findViewById(R.id.custom_anchor_item_label);
            if (label.contentEquals(item.getText())) {
                return items.getChildAt(i);
            }
            shown.append('[').append(item.getText()).append(']');
        }
        throw new AssertionError("no " + label + " in the menu: " + shown);
    }

    /** A long-press on the view shows a menu; the user closes it. */
    private static void assertMenuOnLongPress(View view) {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(reached(view, true).performLongClick());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != before && menu.isShowing());
        ListPopupManager.getInstance().dismiss();
    }

    /** Whether the view and each view holding it, up to the row, are visible. */
    private static boolean showsIn(View row, View view) {
        for (; view != row; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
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
