/*
 * Single-setter contract that lets a text span hold the ChatItem it is shown in.
 */
package com.baidu.hi.utils;

import com.baidu.hi.common.chat.listitem.ChatItem;

/**
 * A span in a chat message's text that acts when touched; it is told the list item that shows
 * it before it can act.
 */
public interface ChatSpanAction {

    void setListItem(ChatItem listItem);
}
