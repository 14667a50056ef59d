/*
 * Checks the two refusals of ExpressionLogic.addCustomFace for a received sticker message.
 * receivedSticker writes a GIF to the path MediaPathUtil derives from the message's thumbnail URL.
 * The user's sticker table is then set through EmotionDBUtil.replaceAll, and addFails waits for
 * the status given to onFailure. For the duplicate case the table holds a sticker whose md5 is the
 * written file's own, upper-cased; for the limit case it holds 400 entries.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.db.EmotionDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.MediaPathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * "Add to my stickers" on a sticker in a chat: one the user already has (a picture of the same
 * md5) is refused as a duplicate, and once the user has 400 stickers no more are
 * added.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionLogicTest {

    private static final String URL = "https://files.example/cface/abc.gif";

    /** A 1x1 GIF picture. */
    private static final int[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x01, 0x00, 0x01, 0x00, 0x80, 0x00,
            0x00, 0x00, 0x00, 0x00, 0xFF, 0xFF, 0xFF, 0x21, 0xF9, 0x04, 0x01, 0x00, 0x00, 0x00, 0x00, 0x2C,
            0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00, 0x02, 0x02, 0x44, 0x01, 0x00, 0x3B};

    private static CustomEmotion sticker(String md5) {
        CustomEmotion emotion = new CustomEmotion();
        emotion.setPackageId(0);
        emotion.setMd5(md5);
        emotion.setName(md5);
        emotion.setType("gif");
        return emotion;
    }

    /** A received sticker message whose picture the chat has already downloaded. */
    private static ChatMessage2 receivedSticker() throws Exception {
        // The file goes where getEmotionPath(URL) points, which is the path whose md5 the test
        // also computes for the user's copy.
        File picture = new File(MediaPathUtil.getEmotionPath(URL));
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        for (int b : GIF) {
            out.write(b);
        }
        out.close();
        ChatMessage2 message = new ChatMessage2();
        message.setMsgType(30);
        message.setThumbnailUrl(URL);
        return message;
    }

    /**
     * Returns the status given to onFailure; -1 means no answer yet, and it stays -1 if the wait
     * runs out or only onSuccess is called.
     */
    private static int addFails(ChatMessage2 message) throws InterruptedException {
        final int[] failure = {-1};
        ExpressionLogic.getInstance().addCustomFace(message, new ExpressionLogic.CustomFaceCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int status) {
                failure[0] = status;
            }
        });
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return failure[0] != -1;
            }
        });
        return failure[0];
    }

    @Before
    public void setUp() throws Exception {
        FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    @Test
    public void aStickerAlreadyOwnedOrBeyondTheLimitIsRefused() throws Exception {
        ChatMessage2 message = receivedSticker();
        List<CustomEmotion> mine = new ArrayList<>();
        // The user's own copy of this picture: the same content, so the same md5.
        mine.add(sticker(FileUtil3.getFileMd5(MediaPathUtil.getEmotionPath(URL)).toUpperCase(Locale.US)));
        EmotionDBUtil.getInstance().replaceAll(mine);

        // The same md5 is refused with status 200.
        assertEquals(200, addFails(message));

        // Adds 399 more to the one already there, so the table holds 400 stickers and a further
        // add is refused with 201.
        for (int i = 1; i < 400; i++) {
            mine.add(sticker("md5" + i));
        }
        EmotionDBUtil.getInstance().replaceAll(mine);

        assertEquals(201, addFails(message));
    }
}
