/*
 * Marks chats whose loaded messages have gone stale and hands each mark out once. clearCache adds
 * a key for the chat to a process-wide synchronized set. takeCleared removes that key in the same
 * call that reports it, so only one of two readers sees true.
 */
package com.baidu.hi.logic;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The messages a chat screen has loaded go stale when some of them are deleted elsewhere (the
 * picture wall): clearCache marks the chat, and the chat screen, when it shows that chat again,
 * takes the mark (takeCleared) and loads its messages anew.
 */
public class ChatCacheLogic {

    private static volatile ChatCacheLogic instance;

    /**
     * Keys have the form chatType@chatId, so type 1 and id 42 give "1@42". Two ids that are equal
     * but have different types give two marks, and marking a chat twice before a take leaves one
     * mark.
     */
    private final Set<String> clearedChats = Collections.synchronizedSet(new HashSet<String>());

    public static ChatCacheLogic getInstance() {
        if (instance == null) {
            synchronized (ChatCacheLogic.class) {
                if (instance == null) {
                    instance = new ChatCacheLogic();
                }
            }
        }
        return instance;
    }

    private ChatCacheLogic() {
    }

    public void clearCache(long chatId, int chatType) {
        clearedChats.add(chatType + "@" + chatId);
    }

    /**
     * @return true once after clearCache for this chat: its loaded messages must be read again
     */
    public boolean takeCleared(long chatId, int chatType) {
        return clearedChats.remove(chatType + "@" + chatId);
    }
}
