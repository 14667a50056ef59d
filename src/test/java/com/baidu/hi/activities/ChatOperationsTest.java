/*
 * Drives a friend's chat through its operations panel under Robolectric. openFriendsChat signs in
 * through Login, stores the friend, hands in a text from them and opens the chat from the recent
 * list. tap then opens the panel and clicks the cell whose OperationItem key matches, and each
 * test follows the intent or state that the tap produces. The sending tests build each next screen
 * themselves from the recorded intents and send from it, then wait in sent until the newest stored
 * outgoing message is also the last listed row, and check which kind of row shows it.
 * ChatPanelsTest reuses openFriendsChat.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.album.AlbumPickerTest;
import com.baidu.hi.activities.album.FolderPhotos;
import com.baidu.hi.activities.album.PhotoCache;
import com.baidu.hi.activities.album.PhotoFolders;
import com.baidu.hi.activities.album.PreviewImageDetailsForSend;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.chat.listitem.FileShareChatItem;
import com.baidu.hi.common.chat.listitem.ImageListItem;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.OperationItem;
import com.baidu.hi.file.view.FileSendChooser;
import com.baidu.hi.notes.ui.NotesListActivity;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.views.v2.TaskDetailActivity;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.ClickThrottle;
import com.baidu.hi.utils.ReceiptHintUtil;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.interactor.VoiceEngine;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.widget.ChatListView;
import com.baidu.hi.widget.OperationGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * The operations panel of a friend's chat, opened from the recent list after the sign-in through
 * Login: each operation starts what follows it, and those that send store the message and list it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOperationsTest {

    private static final long FRIEND = 5005L;

    /**
     * Counts calls to openFriendsChat across the whole process rather than per test, so each
     * call's incoming text gets a new id: 901, then 902, and so on.
     */
    private static int texts;

    /**
     * Robolectric's Paint knows no font: here a font is as tall as its size (the receipt hint is
     * drawn with one).
     */
    @Implements(Paint.class)
    public static class SizedFontPaint extends ShadowPaint {
        @Implementation
        protected float getFontMetrics(Paint.FontMetrics metrics) {
            // For example, at text size 14 the ascent is -14, and 14 is returned as the line
            // spacing that getFontMetrics reports.
            metrics.ascent = -getTextSize();
            return getTextSize();
        }
    }

    /** The voice stack lives as long as the process: a call started here ends with the test. */
    @After
    public void tearDown() {
        PeopleScreens.signOut();
        // After sign-out the app status is set to OFFLINE, and the three voice classes' static
        // instance fields are nulled so the next test builds fresh ones.
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
        for (Class<?> single : new Class<?>[]{VoiceEngine.class, CallInteractor2.class, VoiceManager.class}) {
            ReflectionHelpers.setStaticField(single, "instance", null);
        }
    }

    @Test
    public void picturesPickedInTheAlbumsAreSent() throws Exception {
        Chat chat = openFriendsChat();
        // The picture's path is set on AlbumPickerTest.Media before that class is registered as
        // the MediaStore provider, so the album screens find it when they query.
        AlbumPickerTest.Media.picture = writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"));
        Robolectric.setupContentProvider(AlbumPickerTest.Media.class, MediaStore.AUTHORITY);

        // Key -2 is expected to start PhotoFolders with a plain start; the test then builds each
        // following screen itself from the recorded intent.
        tap(chat, "-2");
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoFolders.class.getName(), opened.getComponent().getClassName());
        PhotoFolders folders = Robolectric.buildActivity(PhotoFolders.class, opened).setup().get();
        ListView albums = folders.findViewById(R.id.folder_list);
        // The Camera album (below the newer screenshots), and its picture a.jpg (below b.jpg).
        albums.performItemClick(null, 1, albums.getAdapter().getItemId(1));
        // The album screen is built from the intent the folder list started, and its second photo
        // is tapped; the preview that this starts for a result is the screen the picture is sent
        // from.
        FolderPhotos album = Robolectric.buildActivity(FolderPhotos.class,
                shadowOf(folders).getNextStartedActivity()).setup().get();
        ((GridView) album.findViewById(R.id.photo_folder_gridview)).performItemClick(null, 1, 1);

        sendFromPreview(chat, shadowOf(album).getNextStartedActivityForResult().intent);
    }

    /** Taps the camera in the chat's panel, with the camera there and allowed. */
    private static ShadowActivity.IntentForResult openCamera(Chat chat) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The program's folders (Constant) lie on the storage card of the first test of this process.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constant.STORAGE_ROOT));

        tap(chat, "-1");
        // The capture is started for a result, and its intent carries the output Uri that the
        // photo must be written to.
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSent() throws Exception {
        Chat chat = openFriendsChat();
        ShadowActivity.IntentForResult camera = openCamera(chat);
        // The camera writes the photo where the program asked it to.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the last path segment of the output Uri is used: the file is written under
        // Constant.IMAGE_SAVE_DIR with that name.
        writePicture(new File(Constant.IMAGE_SAVE_DIR, output.getLastPathSegment()));
        // The result carries an empty Intent, so the photo is only available as the file written
        // above.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        sendFromPreview(chat, shadowOf(chat).getNextStartedActivityForResult().intent);
    }

    @Test
    public void aPhotoTakenWhileTheSystemRecreatedTheChatIsPreviewed() throws Exception {
        Chat chat = openFriendsChat();
        ShadowActivity.IntentForResult camera = openCamera(chat);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(Constant.IMAGE_SAVE_DIR, output.getLastPathSegment()));
        // While the camera is in front, the system saves the chat's state and starts it anew.
        Bundle state = new Bundle();
        // The save goes through Instrumentation so the chat's own state saving fills the bundle; a
        // new Chat is then built with the same intent and that state, and only the new Chat
        // receives the camera's result.
        new Instrumentation().callActivityOnSaveInstanceState(chat, state);
        Chat recreated = Robolectric.buildActivity(Chat.class, chat.getIntent()).setup(state).get();
        shadowOf(recreated).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The preview to send from is handed the photo the camera wrote.
        Intent preview = shadowOf(recreated).getNextStartedActivityForResult().intent;
        assertEquals(PreviewImageDetailsForSend.class.getName(), preview.getComponent().getClassName());
        // The preview gets its photos through PhotoCache, keyed by the int extra
        // key_images_array_id, and the first photo's path must be the file written for the camera.
        assertEquals(new File(Constant.IMAGE_SAVE_DIR, output.getLastPathSegment()),
                new File(PhotoCache.takePhotos(preview.getIntExtra("key_images_array_id", 0))[0].photoPath));
    }

    @Test
    @Config(shadows = SizedFontPaint.class)
    public void receiptSendsTheTextAsAReceiptMessage() throws Exception {
        Chat chat = openFriendsChat();

        // After key -14 the input holds the receipt hint; the text is appended after it, and the
        // body listed after sending must be only the appended text.
        tap(chat, "-14");
        EditText input = chat.findViewById(R.id.chat_edit_content);
        assertTrue(ReceiptHintUtil.hasReceiptHint(input.getText()));
        input.append("Sign the form");
        chat.findViewById(R.id.chat_edit_button_send).performClick();

        ChatMessage2 listed = sent(chat);
        assertEquals("Sign the form", listed.getMsgBody());
        // Kind 55: a message that asks for a receipt (a plain text is kind 2).
        assertEquals(55, MessageDao.getInstance().getLatestSendMessage(FRIEND, 1).getMessageKind());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aFilePickedInTheFileChooserIsSent() throws Exception {
        Chat chat = openFriendsChat();
        Application app = RuntimeEnvironment.getApplication();
        // On Wi-Fi the chooser sends without asking first.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        // A file of 100 zero bytes is written to the app's cache directory for the chooser to
        // send.
        File file = new File(app.getCacheDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }

        tap(chat, "-12");
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileSendChooser.class.getName(), opened.getComponent().getClassName());
        FileSendChooser chooser = Robolectric.buildActivity(FileSendChooser.class, opened).setup().get();
        // As a tap on the file in the chooser's lists selects it.
        chooser.addFileElement(file.getPath());
        // The chooser's send button must both finish the chooser and leave a file-share row at the
        // end of the chat.
        chooser.findViewById(R.id.file_send_chooser_send_btn).performClick();

        assertEquals(FileShareChatItem.class, rowOf(chat, sent(chat)));
        assertTrue(chooser.isFinishing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void noteOpensTheNotesToShareWithTheChat() throws Exception {
        Chat chat = openFriendsChat();

        tap(chat, "-18");
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(NotesListActivity.class.getName(), opened.getComponent().getClassName());
        // The notes screen is expected with mode 2, the friend's id as chatId and chatType 1, and
        // it must start without finishing either screen.
        assertEquals(2, opened.getIntExtra("mode", 0));
        assertEquals(FRIEND, opened.getLongExtra("chatId", 0));
        assertEquals(1, opened.getIntExtra("chatType", 0));
        NotesListActivity notes = Robolectric.buildActivity(NotesListActivity.class, opened).setup().get();
        assertFalse(notes.isFinishing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void todoOpensANewToDoForTheChat() throws Exception {
        Chat chat = openFriendsChat();

        tap(chat, "-4");
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The new to-do arrives as the task extra, with the friend as cTarget and 1 as cType.
        OATask task = opened.getParcelableExtra("task");
        assertEquals(FRIEND, task.cTarget);
        assertEquals(1, task.cType);
        TaskDetailActivity todo = Robolectric.buildActivity(TaskDetailActivity.class, opened).setup().get();
        assertFalse(todo.isFinishing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void voiceInputOpensTheVoiceInputBoard() throws Exception {
        Chat chat = openFriendsChat();
        // The voice button is not in the view tree at all before the tap; after the tap and
        // PeopleScreens.idle it must be shown.
        assertNull(chat.findViewById(R.id.voice_button));

        tap(chat, "-16");
        PeopleScreens.idle();
        assertTrue(chat.findViewById(R.id.voice_button).isShown());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void voiceCallCallsTheFriend() throws Exception {
        Chat chat = openFriendsChat();
        // Recording audio is allowed first; the call is then looked up through the VoiceManager
        // instance, which tearDown resets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        tap(chat, "-6");
        // The call appears asynchronously, so the current call is polled until it exists before
        // its type and callee are checked.
        PeopleScreens.waitFor(() -> VoiceManager.getInstance().getCurrentCall() != null);
        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        assertEquals(VoiceCall.CallType.DOUBLE, call.getType());
        assertEquals(FRIEND, call.getOutgoingParty().imid);
        assertFalse(chat.isFinishing());
    }

    /** Opens the friend's chat as a user does: a text from them, then their row of the recent list. */
    static Chat openFriendsChat() throws InterruptedException {
        MainActivity main = PeopleScreens.signInThroughLogin();
        // A friend as the server's friend list gives them, with their Baidu id.
        Contact friend = PeopleScreens.storeFriend(FRIEND, "Ann");
        friend.baiduId = "ann";
        FriendsDBUtil.getInstance().updateFriendById(friend, FRIEND);
        // Each test's text is a new one: the program drops a message whose ids it has had.
        PeopleScreens.friendSendsText(FRIEND, 900 + ++texts, "Lunch?");
        // Returns the chat opened from the friend's row in the recent list, reached through the
        // MainActivity that the sign-in returned.
        return PeopleScreens.openChatFromTheRecentList(main);
    }

    /** Opens the operations panel and taps the operation of the given key. */
    public static void tap(Chat chat, String key) {
        // The panel drops a tap within a second of the last: earlier taps don't count.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ClickThrottle.class, "SHARED")).clear();
        chat.findViewById(R.id.chat_operation_keyboard).performClick();
        OperationGridView panel = chat.findViewById(R.id.chat_operation_layout);
        // Cells are scanned in adapter order, and the first whose OperationItem key equals the
        // given key is clicked with its position as both position and id; an unknown key fails the
        // test.
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            if (key.equals(((OperationItem) panel.getAdapter().getItem(i)).key)) {
                panel.performItemClick(null, i, i);
                return;
            }
        }
        fail("the panel lists no operation " + key);
    }

    /**
     * Sends the picture the preview screen shows; the chat lists it as a picture, stored for the
     * friend.
     */
    private static void sendFromPreview(Chat chat, Intent intent) throws InterruptedException {
        // The intent must name PreviewImageDetailsForSend; the screen is built from it, its send
        // button is clicked, and sent then waits until the stored message is listed.
        assertEquals(PreviewImageDetailsForSend.class.getName(), intent.getComponent().getClassName());
        PreviewImageDetailsForSend preview = Robolectric.buildActivity(PreviewImageDetailsForSend.class, intent)
                .setup().get();
        preview.findViewById(R.id.bottom_send_btn).performClick();

        assertEquals(ImageListItem.class, rowOf(chat, sent(chat)));
        assertFalse(chat.isFinishing());
    }

    /** Waits until the chat lists the message the user sent last (as stored); returns it. */
    private static ChatMessage2 sent(Chat chat) throws InterruptedException {
        final List<ChatMessage2> listed = chat.chatFragment.chatListView.getListAdapter().getMessages();
        // The wait ends only when the latest stored outgoing message for the friend is marked
        // outgoing and its msg id equals that of the last listed row; the asserts after it check
        // the same on a fresh read.
        PeopleScreens.waitFor(() -> {
            MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
            return stored != null && stored.isInOut() && !listed.isEmpty()
                    && listed.get(listed.size() - 1).getMsgId() == stored.getMsgId();
        });
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        ChatMessage2 last = listed.get(listed.size() - 1);
        assertTrue(stored.isInOut());
        assertEquals(stored.getMsgId(), last.getMsgId());
        return last;
    }

    /** The kind of row the chat shows the message in. */
    private static Class<?> rowOf(Chat chat, ChatMessage2 message) {
        ChatListView list = chat.chatFragment.chatListView;
        int position = list.getListAdapter().getMessages().indexOf(message);
        // The row view is built afresh with no view to reuse, and its tag's class names the kind
        // of row, for example ImageListItem for a picture or FileShareChatItem for a file.
        return list.getListAdapter().getView(position, null, list).getTag().getClass();
    }

    /** A small JPEG at the given place; returns its path. */
    private static String writePicture(File file) throws IOException {
        // Parent folders are created first, and the picture is a 40 by 30 ARGB bitmap written as
        // JPEG at quality 90.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
