/*
 * The interface the chat screen implements for the objects that act on it. It covers lookups of
 * who the chat is with (friend, group, public account, topic), the stranger tip, notices of the
 * list adapter's lifecycle, the selection modes, and releasing the chat. The boolean flags are
 * passed to the implementation, which decides what they refresh.
 */
package com.baidu.hi.common.chat.operation;

import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.Topic;

/**
 * The chat screen as the parts working on it see it: who the chat is with, the state of the
 * screen, and the calls that release or refresh it.
 */
public interface ChatBack {

    int getChaterState(boolean forceUpdate);

    Friend getFriend(boolean forceUpdate);

    Group getGroup(boolean forceUpdate);

    PublicAccount getPublicAccount(boolean forceUpdate);

    Topic getTopic(boolean forceUpdate);

    boolean isStrangeFriend(boolean forceUpdate);

    void checkStrangeFriendTip(boolean forceCheck);

    void setStrangeFriendVisible(int type);

    void onAccountUrlChanged(String url);

    void onFriendUpdated();

    void onAdapterPaused();

    void onAdapterResumed();

    void onAdapterDestroyed();

    void onChatShown();

    boolean isInSelectMode();

    boolean isMsgChooserMode();

    void releaseChat(boolean auth);
}
