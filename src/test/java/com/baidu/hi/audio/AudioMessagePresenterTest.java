package com.baidu.hi.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.MessageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Recording a voice message as the recording panel drives it: press starts the recorder, release
 * ends it, and sending stores the recorded clip as an audio message of the open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMessagePresenterTest {

    private static final long ME = 4004L;
    private static final long CHAT = 7007L;

    /** What the panel is told. */
    static class Panel implements AudioMsgPresenter.AudioMsgView {
        final List<ChatMessage2> sent = new ArrayList<>();
        boolean tooShort;

        public int getChatType() { return 7; }
        public void setVolume(float volume) { }
        public void initAudioMsgParams() { }
        public void changeTime(long sec) { }
        public boolean isOnTheCall() { return false; }
        public void setDispatchAble(boolean dispatchAble) { }
        public boolean isStrangeFriend() { return false; }
        public void setStrangeFriendVisible() { }
        public void setChatAudioTip(float distance) { }
        public void countdownReminder(int countDown) { }
        public void setButtonAble(boolean able) { }
        public void setAudioText(CharSequence text) { }
        public void changeAudioSendText(int resId) { }
        public void recordCompleteCancel() { }
        public void recordShort() { tooShort = true; }
        public void closeShield() { }
        public void sendAudioMessage(ChatMessage2 info) { sent.add(info); }
        public void sendTextMsg(String content) { }
        public void closeAudioMsgSendUi() { }
    }

    /** The signed-in user, with the message core bound. */
    private static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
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
        AccountUtil.getInstance().setCurrentUser(current);
    }

    @After
    public void tearDown() {
        RecordManager.getInstance().setDataListener(null);
        RecordManager.getInstance().setFileCallback(null);
        ShadowAudioRecord.clearSource();
        MessageManager.getInstance().reset();
        BaseDao.clearAllDbCache();
    }

    @Test
    public void heldPressRecordsAClipThatIsSentAsAnAudioMessageOfTheChat() throws Exception {
        signIn();
        // A public account chat takes audio alone, recorded as AMR.
        MessageManager.getInstance().setCurrentChat(CHAT, 7);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) (i % 64);
                }
                return sizeInBytes;
            }
        });
        Panel panel = new Panel();
        AudioMessagePresenter presenter = new AudioMessagePresenter(panel);

        presenter.startRecord();
        assertTrue(presenter.isRecording());
        // Held for two and a half seconds: the clip's timer ticks each second from half a second on.
        Thread.sleep(2600);
        presenter.stopRecord();
        for (int i = 0; i < 300 && (presenter.isRecording() || presenter.recordTimes.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertFalse(panel.tooShort);
        assertEquals(1, presenter.recordTimes.size());

        assertTrue(presenter.sendAudioMessage(2));
        // The clip goes out as one audio message of the chat, kept under its MD5 with its length.
        assertEquals(1, panel.sent.size());
        ChatMessage2 message = panel.sent.get(0);
        assertEquals(CHAT, message.oppositeUid);
        assertEquals(ME, message.from);
        AudioObject audio = message.getAudioObject();
        assertEquals("amr", audio.type);
        // Counted in whole seconds of the clip's timer.
        assertTrue(String.valueOf(audio.duration), audio.duration >= 1000 && audio.duration <= 5000);
        assertEquals(0, audio.duration % 1000);
        File kept = new File(audio.localPath);
        assertTrue(kept.exists());
        assertEquals(audio.md5 + ".amr", kept.getName());
        assertEquals(1, MessageDao.getInstance().findList("opposite_uid=?",
                new String[]{String.valueOf(CHAT)}, null).size());
        assertTrue(presenter.recordTimes.isEmpty());
        presenter.destory();
    }
}
