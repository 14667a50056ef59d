/*
 * Drives a voice download from start to finish. signIn registers the current user, and
 * AudioLogic.downloadAudio then queues a request in AttachmentsLogic keyed by the MD5. sliceAnswer
 * forges the server's slice packets, AttachmentDecoder turns their bytes into an
 * AttachmentsResponse, and AttachmentTunnelHandler stores each slice. signIn must run before
 * downloadAudio, and the handler's type must be set before messageReceived. Each test ends by
 * checking that the task is gone and that the file under Constant.AUDIO_PATH holds exactly the
 * source bytes.
 */
package com.baidu.hi.attachment.tunnel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.baidu.hi.attachment.logic.AttachmentsLogic;
import com.baidu.hi.attachment.model.AttachmentDownloadRequest;
import com.baidu.hi.attachment.response.AttachmentsResponse;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.AudioLogic;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A voice message's audio comes through the attachment tunnel: the download is queued with its
 * request (the whole file, no missing ranges yet), and the server's slice answer, read off the
 * tunnel by its decoder, is stored and, being the last slice, completes the audio file.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTunnelTest {

    /**
     * The signed-in user's imid, also written into every slice answer's header.
     */
    private static final long ME = 4004L;
    private static final String MD5 = "00112233445566778899AABBCCDDEEFF";
    private static final byte[] AUDIO = "voice bytes of a short message".getBytes(StandardCharsets.UTF_8);

    @After
    public void signOut() {
        // Drops cached database state after each test, so the next test starts without this one's
        // account and downloads cached.
        BaseDao.clearAllDbCache();
    }

    /**
     * The slice-download answer as the server writes it: 36-byte header, 60-byte body head, data;
     * here for slice seg of a file that the server cuts into 7680-byte slices.
     */
    private static byte[] sliceAnswer(String md5, byte[] file, int seg) {
        // Slice seg starts at seg × 7680; for example, seg 1 of a 7700-byte file starts at 7680
        // and, through the min below, carries 20 bytes.
        int offset = seg * 7680;
        int len = Math.min(7680, file.length - offset);
        // The body head here is 8 + 16 + 8 + 2 + 2 + 4 + 4 + 4 + 12 = 60 bytes, followed by the
        // slice data.
        ByteBuffer b = ByteBuffer.allocate(36 + 60 + len).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 1).putShort((short) -32727).putShort((short) 0).putShort((short) 0);
        b.putInt(0).putInt(0).putInt(0).putInt(0).putLong(ME).putInt(0);
        b.putLong(9L);
        for (int i = 0; i < 16; i++) {
            // The MD5 hex string becomes 16 raw bytes, two hex digits per byte, so the answer
            // names the same file the request was queued under.
            b.put((byte) Integer.parseInt(md5.substring(2 * i, 2 * i + 2), 16));
        }
        // fid 77 matches the queued voice, and the short after the zero carries the slice number.
        b.putLong(77L).putShort((short) 0).putShort((short) seg);
        // Offset, slice length and whole file length, then 12 zero bytes that close the 60-byte
        // head.
        b.putInt(offset).putInt(len).putInt(file.length).put(new byte[12]);
        b.put(file, offset, len);
        return b.array();
    }

    private static void signIn() {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
    }

    @Test
    public void aVoiceSliceAnswerCompletesTheQueuedDownload() throws Exception {
        signIn();

        AudioObject voice = new AudioObject();
        voice.md5 = MD5;
        voice.fid = 77L;
        voice.type = "amr";
        voice.fileSize = AUDIO.length;
        // Must come after signIn; the request is looked up below by the same MD5 string.
        AudioLogic.getInstance().downloadAudio(voice, ME, 4005L, 1);

        AttachmentDownloadRequest request = AttachmentsLogic.getInstance().getDownloadRequestByKey(MD5);
        assertNotNull(request);
        assertEquals("audio_download", request.attachment.type);
        assertEquals(77L, request.attachment.fid);
        assertEquals(0, request.segCount);

        // The tunnel's decoder reads the answer, split as it may arrive, and hands it on.
        ProtocolCodecSession session = new ProtocolCodecSession();
        AttachmentDecoder decoder = new AttachmentDecoder();
        byte[] answer = sliceAnswer(MD5, AUDIO, 0);
        // The first chunk ends at byte 50, past the 36-byte header but inside the body head, so
        // the decoder must keep it and join it with the rest.
        decoder.decode(session, IoBuffer.wrap(answer, 0, 50), session.getDecoderOutput());
        decoder.decode(session, IoBuffer.wrap(answer, 50, answer.length - 50), session.getDecoderOutput());
        // After both chunks, one decoded response is expected in the session's output queue.
        AttachmentsResponse decoded = (AttachmentsResponse) session.getDecoderOutputQueue().poll();
        assertNotNull(decoded);
        AttachmentTunnelHandler handler = new AttachmentTunnelHandler();
        // Set to the same type the request was queued with, before any message is handled.
        handler.type = "audio_download";
        handler.messageReceived(session, decoded);

        // The only slice (30 bytes, under 7680) completes the file, so the task is expected to be
        // removed.
        assertNull(AttachmentsLogic.getInstance().getDownloadTask(MD5));
        // The finished file is named by the MD5 plus the voice's type.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(Constant.AUDIO_PATH + MD5 + ".amr").toPath()));
    }

    @Test
    public void slicesArrivingLastFirstAreWrittenInOrder() throws Exception {
        signIn();

        // A longer voice message: two slices, the first all 1s, the second all 2s.
        String md5 = "FFEEDDCCBBAA99887766554433221100";
        // 7680 + 20 bytes make two slices: seg 0 with 7680 bytes and seg 1 with 20.
        byte[] audio = new byte[7680 + 20];
        for (int i = 0; i < audio.length; i++) {
            // i / 7680 is 0 across the first slice and 1 across the second, so the bytes read 1
            // then 2 and any misplaced slice would show.
            audio[i] = (byte) (i / 7680 + 1);
        }
        AudioObject voice = new AudioObject();
        voice.md5 = md5;
        voice.fid = 77L;
        voice.type = "amr";
        voice.fileSize = audio.length;
        AudioLogic.getInstance().downloadAudio(voice, ME, 4005L, 1);

        // The server's answers arrive last slice first.
        ProtocolCodecSession session = new ProtocolCodecSession();
        AttachmentDecoder decoder = new AttachmentDecoder();
        AttachmentTunnelHandler handler = new AttachmentTunnelHandler();
        handler.type = "audio_download";
        // seg runs 1 then 0, so each slice must be written at its offset rather than in arrival
        // order.
        for (int seg = 1; seg >= 0; seg--) {
            // Each answer is fed whole, so each decode yields exactly the one response polled
            // next.
            decoder.decode(session, IoBuffer.wrap(sliceAnswer(md5, audio, seg)), session.getDecoderOutput());
            handler.messageReceived(session, session.getDecoderOutputQueue().poll());
        }

        assertNull(AttachmentsLogic.getInstance().getDownloadTask(md5));
        assertArrayEquals(audio, Files.readAllBytes(new File(Constant.AUDIO_PATH + md5 + ".amr").toPath()));
    }
}
