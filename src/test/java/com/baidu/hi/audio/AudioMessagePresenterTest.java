/*
 * Records a voice clip through the real Chat activity, with Robolectric shadows in place of the
 * microphone, the storage card and the AMR encoder, then checks the stored and listed message.
 * signIn binds CoreService and sets the current user before the activity is built. The test
 * switches the bar to voice, presses and releases the talk button, and polls the main looper until
 * the chat list shows a message. tearDown detaches RecordManager's listeners and resets the shared
 * message and database state.
 */
package com.baidu.hi.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.widget.ChatListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Recording a voice message from the chat's voice bar: holding the talk button starts the
 * recorder, letting go ends it, and the recorded clip is stored as an audio message of the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMessagePresenterTest {

    private static final long ME = 4004L;
    /**
     * The imid of the chat partner; stored messages are looked up by it.
     */
    private static final long CHAT = 7007L;

    /** The signed-in user, with the message core bound. */
    private static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created once and its binder registered, so a bindService for CoreService
        // during the test receives this binder.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
        UserInfo2 current = new UserInfo2();
        current.imid = ME;
        // AccountUtil keeps its own current user, set to the same imid as the login session.
        AccountUtil.getInstance().setCurrentUser(current);
    }

    @After
    public void tearDown() {
        // RecordManager.getInstance returns one shared instance, so its listeners would stay set
        // into later tests unless cleared.
        RecordManager.getInstance().setDataListener(null);
        RecordManager.getInstance().setFileCallback(null);
        ShadowAudioRecord.clearSource();
        MessageManager.getInstance().reset();
        BaseDao.clearAllDbCache();
    }

    @Test
    public void heldTalkButtonRecordsAClipThatIsSentAsAnAudioMessageOfTheChat() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Recording takes the microphone and room on the (mounted) storage card.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100 blocks, all free and available, so a free-space check on the card passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        // Every read fills the buffer with the repeating ramp 0 to 63 and reports a full read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) (i % 64);
                }
                return sizeInBytes;
            }
        });
        // The device's AMR encoder (here it hands on the samples as they are).
        ShadowMediaCodec.addEncoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(32768, 32768,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // The fake encoder copies each input buffer to its output unchanged.
                        out.put(in);
                    }
                }));
        // A public account chat takes audio alone, recorded as AMR.
        Intent open = new Intent(app, Chat.class).putExtra("chatUserImid", CHAT).putExtra("chat_intent_type", 7);
        // setup() takes the activity through create, start and resume so its views exist before
        // they are clicked.
        Chat chat = Robolectric.buildActivity(Chat.class, open).setup().get();

        // Switches the input bar to voice so the talk button is in use.
        chat.findViewById(R.id.chat_voice_switch).performClick();
        View talk = chat.findViewById(R.id.tv_audio_talk);
        // Pressed at (5, 5) at time 0; the matching ACTION_UP carries 2700 ms, which is 200 +
        // 2500.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Held past the tap timeout, the press starts the recording; held for two and a half
        // seconds: the clip's timer ticks each second from half a second on.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // A real sleep, since idling the looper only moves the shadow clock while the recording
        // runs on wall-clock time.
        Thread.sleep(2500);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 2700, MotionEvent.ACTION_UP, 5, 5, 0));
        List<ChatMessage2> listed = ((ChatListView) chat.findViewById(R.id.chat_listview)).getListAdapter().getMessages();
        // Up to 500 rounds of 10 ms (about five seconds), idling the looper so posted work runs,
        // stopping once the list has a message.
        for (int i = 0; i < 500 && listed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }

        // The clip goes out as one audio message of the chat, kept under its MD5 with its length,
        // and is listed last in the chat.
        List<MessageChat> stored = MessageDao.getInstance().findList("opposite_uid=?", new String[]{String.valueOf(CHAT)}, null);
        assertEquals(1, stored.size());
        // The stored message's id must match the last message in the list.
        assertEquals(stored.get(0).getMsgId(), listed.get(listed.size() - 1).getMsgId());
        assertEquals(ME, stored.get(0).getSenderId());
        AudioObject audio = stored.get(0).getAudioObject();
        assertEquals("amr", audio.type);
        // Counted in whole seconds of the clip's timer.
        assertTrue(String.valueOf(audio.duration), audio.duration >= 1000 && audio.duration <= 5000);
        assertEquals(0, audio.duration % 1000);
        // The clip's file must exist at the stored localPath.
        File kept = new File(audio.localPath);
        assertTrue(kept.exists());
        // The file name is the clip's MD5 plus ".amr".
        assertEquals(audio.md5 + ".amr", kept.getName());
    }
}
