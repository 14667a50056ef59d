/*
 * Writes a status answer byte by byte in little-endian order and passes it through
 * AttachmentsResponse.parse, then AttachmentsUploadStatusQueryResponse.parse, which takes the
 * generic response as its input. It then checks that each header and body field comes back with
 * the value written.
 */
package com.baidu.hi.attachment.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Resuming an attachment upload: the tunnel's status answer (little-endian header and body) tells
 * the file's fid, status and which slice ranges the server already holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsUploadStatusQueryResponseTest {

    @Test
    public void statusAnswerGivesFidAndReceivedRanges() {
        // 36-byte header, 54-byte body (8+4+16+8+2+2+2+4+8) and two ranges of two shorts each: 36
        // + 54 + 8 = 98 bytes.
        ByteBuffer buf = ByteBuffer.allocate(36 + 54 + 8).order(ByteOrder.LITTLE_ENDIAN);
        // The second header short is the serverType checked below (3).
        buf.putShort((short) 1).putShort((short) 3).putShort((short) 0).putShort((short) 0);
        buf.putInt(5).putInt(0).putInt(0).putInt(0).putLong(4004L).putInt(0);
        // The body begins with session id 9.
        buf.putLong(9L).putInt(2);
        for (int i = 0; i < 16; i++) {
            // The first MD5 byte is 0xab and the rest are 1 to 15, so the expected "ab0102…0f"
            // shows every byte as two lowercase hex digits, high bytes not signed.
            buf.put((byte) (i == 0 ? 0xab : i));
        }
        // fid 77, then status 1, then compatibleSize 1024 after two more shorts.
        buf.putLong(77L).putShort((short) 1).putShort((short) 2).putShort((short) 0).putInt(1024);
        buf.putLong(0L);
        // The ranges are (0, 4) and (6, 9); the test checks the second.
        buf.putShort((short) 0).putShort((short) 4).putShort((short) 6).putShort((short) 9);

        AttachmentsUploadStatusQueryResponse status =
                AttachmentsUploadStatusQueryResponse.parse(AttachmentsResponse.parse(buf.array()));

        assertEquals(3, status.serverType);
        assertEquals(9L, status.sessionId);
        assertEquals(77L, status.fid);
        assertEquals(1, status.status);
        assertEquals(1024, status.compatibleSize);
        assertEquals("ab0102030405060708090a0b0c0d0e0f", status.md5);
        assertEquals(2, status.ranges.size());
        assertArrayEquals(new short[]{6, 9}, status.ranges.get(1));
    }
}
