/*
 * Checks how read-ack notifies and the public account "seen" call move the read position
 * ReadAckManager keeps for each chat and chat type. Both tests share the one instance from
 * getInstance, so they use different chat ids, 4711 and 88, to keep their positions apart.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ContactsGetLatestResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The read position that chat rows consult, as the other end's read-ack notify and the public
 * account "seen" event move it: forward only, per chat type.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadAckManagerTest {

    /**
     * Wraps a raw msg_read_ack_notify whose ack is for chat 4711 of type 2, with baseMsgId as
     * s_basemsgid, the value the manager stores as the read position.
     */
    private static ContactsGetLatestResponse ack(long baseMsgId) {
        BaseResponse raw = new BaseResponse();
        raw.superCommand = "msg";
        raw.command = "msg_read_ack_notify";
        raw.xml = "<msg_read_ack><ack type=\"2\" chat_id=\"4711\" s_msgid2=\"1\" s_basemsgid=\"" + baseMsgId
                + "\"/></msg_read_ack>";
        return new ContactsGetLatestResponse(raw);
    }

    @Test
    public void readAckNotifyMovesReadPositionForwardOnly() {
        ReadAckManager manager = ReadAckManager.getInstance();
        manager.onResponse(ack(900), null);
        assertEquals(900L, manager.getReadMessageId(4711L, 2));
        // The same chat id under type 1 still reads 0, so positions are kept apart by type.
        assertEquals(0L, manager.getReadMessageId(4711L, 1));

        manager.onResponse(ack(500), null);
        // 500 is below the stored 900, so the position stays at 900.
        assertEquals(900L, manager.getReadMessageId(4711L, 2));
    }

    @Test
    public void publicSeenEventSetsPublicAccountChatPosition() {
        ReadAckManager.getInstance().setPublicReadMessageId(88L, 3L, 1234L);
        // The position set for chat 88 is read back under chat type 7.
        assertEquals(1234L, ReadAckManager.getInstance().getReadMessageId(88L, 7));
    }
}
