/*
 * Each test gives a builder sender 100, receiver 200 and a chat type through address, builds the
 * MessageChat and checks where it is addressed. Chat types 2 and 6 put the receiver into the group
 * id and the sender into the opposite uid. Chat type 9 is not a type the builders know, so that
 * message goes to the receiver with message type 1.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.entity.LocationEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareTodoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Message builders address a group or topic message to the group, with the sender as the opposite
 * side, and a one-to-one message to the receiver; unknown chat types go out as chat type 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBuilderTargetTest {

    private static final long SELF = 100L;
    private static final long OTHER = 200L;

    /**
     * Generic over the builder type, so the caller gets the concrete builder back and can set its
     * content without a cast.
     */
    private static <T extends BaseMessage> T address(T builder, int chatType) {
        builder.setSenderId(SELF);
        builder.setReceiverId(OTHER);
        builder.setChatType(chatType);
        return builder;
    }

    @Test
    public void groupLocationGoesToTheGroupFromTheSender() {
        LocationMessageBuilder builder = address(new LocationMessageBuilder(), 2);
        builder.setLocation(new LocationEntity(39.9, 116.4, "Office", "Street 1"));

        MessageChat message = builder.buildMessage();

        assertEquals(SELF, message.getOppositeUid());
        assertEquals(OTHER, message.getGroupId());
        // For a group message, chat type 2 carries through as the message type.
        assertEquals(2, message.getMsgType());
    }

    @Test
    public void singleLocationGoesToTheReceiverAsChatTypeOne() {
        LocationMessageBuilder builder = address(new LocationMessageBuilder(), 9);
        builder.setLocation(new LocationEntity(39.9, 116.4, "Office", "Street 1"));

        MessageChat message = builder.buildMessage();

        assertEquals(OTHER, message.getOppositeUid());
        assertEquals(1, message.getMsgType());
    }

    @Test
    public void topicTodoShareGoesToTheTopicFromTheSender() {
        TodoShareMessageBuilder builder = address(new TodoShareMessageBuilder(), 6);
        builder.setTodo(new ShareTodoEntity());

        MessageChat message = builder.buildMessage();

        assertEquals(SELF, message.getOppositeUid());
        assertEquals(OTHER, message.getGroupId());
    }
}
