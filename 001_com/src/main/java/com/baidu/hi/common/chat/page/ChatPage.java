/*
 * A single finish call with the shape of Activity.finish, so an activity can implement it with no
 * extra code.
 */
package com.baidu.hi.common.chat.page;

/**
 * A screen that sends a message into a chat and closes once the message has gone out (as the
 * share screens do).
 */
public interface ChatPage {

    void finish();
}
