/*
 * Walks one chat image through a relay that the image server short-circuits. queueUpload writes a
 * ten-byte file, hands it to ImageLoader and returns the task at the head of the shared static
 * imageQueue. The first test then moves that task to loadingList and drives ImageEventHandler by
 * hand on a DummySession, answering first its authentication packet and then its md5 query with
 * "already held". It checks that the session closes and the listener reports the message sent. The
 * second test checks that clearPreviewImage leaves a queued chat upload in place. Both tests
 * remove their task from the static queue or move it, so later tests do not see it at the head.
 */
package com.baidu.hi.image;

import com.baidu.hi.callback.ImageUploadListener;
import com.baidu.hi.entity.ChatMessage2;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Relaying a chat image the image server already holds: the upload asks the server by md5, the
 * server answers that it has the image, and the message is reported sent without its bytes
 * being uploaded. The image server is played through a MINA DummySession.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageForwardTest {

    /**
     * Names both the image file and the message's local file, and is expected back as the task's
     * md5 and inside the server query.
     */
    private static final String MD5 = "5d41402abc4b2a76b9719d911017c592";

    /**
     * A fresh directory is made for each test and deleted after it, so both tests can create the
     * same file name without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Queues the message's chat image (ten bytes, named by its md5) for upload as a chat does; its task. */
    private ImageTask queueUpload(ChatMessage2 message, ImageUploadListener listener) throws IOException {
        File image = folder.newFile(MD5 + ".jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        out.close();
        // The local file name matches the file on disk.
        message.setLocalFileName(MD5 + ".jpg");
        message.targetId = 2048L;
        message.msgType = 1;
        ImageLoader.getInstance().uploadImage(image.getPath(), message, listener, false);
        // peek only returns this task if the static queue was empty or this task sits at its head,
        // so each test must leave the queue as it found it.
        ImageTask task = ImageLoader.imageQueue.peek();
        assertNotNull(task);
        return task;
    }

    @Test
    public void imageTheServerHoldsIsSentWithoutUploadingIt() throws Exception {
        ChatMessage2 message = new ChatMessage2();
        final List<ChatMessage2> answered = new ArrayList<>();
        ImageTask task = queueUpload(message, new ImageUploadListener() {
            @Override
            public void onUploadMessage(ChatMessage2 msgSend) {
                answered.add(msgSend);
            }

            @Override
            public void onUploadError(int errCode, String errMsg) {
                throw new AssertionError("upload error " + errCode);
            }
        });
        assertEquals(MD5, task.md5);
        // What ImageLoopTask does before it opens the tunnel to the image server.
        ImageLoader.imageQueue.remove(task);
        ImageLoader.loadingList.add(task);

        // Every packet the handler writes is recorded in order, so index 0 is the authentication
        // packet and index 1 is the md5 query.
        final List<ImagePacket> sent = new ArrayList<>();
        DummySession session = new DummySession();
        // The filter passes each write on after recording it, so the write still completes as it
        // would without the capture.
        session.getFilterChain().addLast("capture", new IoFilterAdapter() {
            @Override
            public void filterWrite(NextFilter next, IoSession s, WriteRequest request) throws Exception {
                sent.add((ImagePacket) request.getMessage());
                next.filterWrite(s, request);
            }
        });
        ImageEventHandler handler = new ImageEventHandler();
        session.setHandler(handler);
        // The handler finds the task through this attachment under the key "image"; without it the
        // handler has no task to query for.
        session.setAttribute("image", new SessionAttachment(task));

        // Opening the session is what makes the handler send authentication first.
        handler.sessionOpened(session);
        assertEquals(4, sent.get(0).header.serviceType);  // chat image authentication

        // A successful authentication reply (all zero fields) is what makes the handler send the
        // md5 query checked next.
        handler.messageReceived(session, new ImagePacket(new ImagePacketHeader((short) 1, (short) -32764, 0L),
                new ImageAuthResponse(0L, 0, 0)));
        ImagePacket query = sent.get(1);
        assertEquals(34, query.header.serviceType);
        assertEquals(MD5, query.rqstImageInfo.md5);
        // The length is the ten bytes written in queueUpload.
        assertEquals(10, query.rqstImageInfo.length);

        ImageInfoResponse held = new ImageInfoResponse();
        held.md5 = MD5;
        held.result = 1;  // the server already has this image
        handler.messageReceived(session, new ImagePacket(new ImagePacketHeader((short) 1, (short) -32734, 0L),
                held, null));

        // A count of exactly two shows that no data packet followed the query once the server
        // answered that it held the image.
        assertEquals("nothing uploaded after the check", 2, sent.size());
        assertTrue(session.isClosing());
        assertEquals("double_upload_fast_success", task.result);
        assertEquals(1, task.report.getRetCode());
        assertEquals(1, answered.size());
        assertSame(message, answered.get(0));
        assertEquals(1, message.sentStatus);
    }

    /** Closing an image preview while a chat image waits to go up leaves that upload queued. */
    @Test
    public void closingAPreviewKeepsAQueuedChatImageUpload() throws Exception {
        // No listener is passed, so only the queue state is checked.
        ImageTask task = queueUpload(new ChatMessage2(), null);

        // What the preview screen does when it closes.
        ImageLoader.getInstance().clearPreviewImage();

        // remove returns true only if the task is still queued; it also empties the static queue
        // for other tests.
        assertTrue(ImageLoader.imageQueue.remove(task));
    }
}
