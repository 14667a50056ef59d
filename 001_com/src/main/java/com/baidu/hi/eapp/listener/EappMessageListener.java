/*
 * Single-method callback: the code that changes an app message's content calls updateAndRefresh
 * with that message.
 */
package com.baidu.hi.eapp.listener;

import com.baidu.hi.entity.ChatMessage2;

/**
 * Told when an app (eapp) message shown in a chat got new content, so the row is redrawn.
 */
public interface EappMessageListener {

    void updateAndRefresh(ChatMessage2 message);
}
