/*
 * Drops repeated chat messages from incoming batches by remembering recently seen keys in two
 * bounded, access-ordered maps. filter routes each message by source type: types 2–6, 9, 19 and
 * 23–25 are checked by alternate key (last 20 kept), type 1 always passes, and any other type is
 * checked by main key (last 100 kept). init must run before filter because it creates both maps;
 * clear and destroy only empty them.
 */
package com.baidu.hi.common.sender;

import android.support.annotation.NonNull;

import com.baidu.hi.entity.ChatMessage2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息去重复.
 */

public class DuplicateFilter implements MessageFilter {
    /**
     * Main-key memory, capped at 100 entries; null until init runs.
     */
    private LinkedHashMap<String, ChatMessage2> map;
    private LinkedHashMap<String, ChatMessage2> seenByAltKey;


    /**
     * Returns true when the key is already recorded, otherwise records it and returns false, so
     * the first of two equal messages passes and the second is dropped. containsKey is not an
     * access in an access-ordered LinkedHashMap, so a repeat does not refresh the entry's age.
     */
    public boolean isDuplicateByKey(@NonNull ChatMessage2 message) {
        String key = message.buildKeyString();
        if (map.containsKey(key)) {
            //如果已经存在相同key数据,则过滤掉
            return true;
        }
        //重新放置map,达到lru操作
        map.put(key, message);
        return false;
    }

    public boolean isDuplicateByAltKey(@NonNull ChatMessage2 message) {
        String key = message.buildAltKeyString();
        if (seenByAltKey.containsKey(key)) {
            //如果已经存在相同key数据,则过滤掉
            return true;
        }
        //重新放置map,达到lru操作
        seenByAltKey.put(key, message);
        return false;
    }

    @Override
    public List<ChatMessage2> filter(@NonNull List<ChatMessage2> messages) {
        // An empty input returns Collections.emptyList(), which cannot be modified; null elements
        // inside a non-empty list are skipped.
        if (!messages.isEmpty()) {
            List<ChatMessage2> filteredChatMessages = new ArrayList<>();
            for (ChatMessage2 chatMessage2 : messages) {
                if (chatMessage2 == null) {
                    continue;
                }
                switch (chatMessage2.getSourceType()) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 19:
                    case 23:
                    case 24:
                    case 25:
                        if (!isDuplicateByAltKey(chatMessage2)) {
                            filteredChatMessages.add(chatMessage2);
                        }
                        break;
                    case 1:
                        filteredChatMessages.add(chatMessage2);
                        break;    default:
                        if (!isDuplicateByKey(chatMessage2)) {
                            filteredChatMessages.add(chatMessage2);
                        }
                        break;
                }
            }
            return filteredChatMessages;
        } else {
            return Collections.emptyList();
        }
    }


    @Override
    public void clear() {
        map.clear();
        seenByAltKey.clear();
    }


    @Override
    public void destroy() {
        clear();
    }

    @Override
    public void init() {
        /**
         * 使用按访问顺序的LinkedHashMap，支持lru.
         * removeEldestEntry，当size 超过100剔除最久未访问的节点
         */
        map = new LinkedHashMap<String, ChatMessage2>((int) Math.ceil(100 / 0.75f) + 1,
                0.75f, true) {
            // Called by LinkedHashMap after each put; returning true at size 101 evicts the eldest
            // entry, so the map holds at most 100. Capacity ceil(100/0.75)+1 = 135 keeps 100
            // entries below the 0.75 load threshold.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, ChatMessage2> eldest) {
                if (size() > 100) {
                    return true;
                }
                return false;
            }
        };
        /**
         * 使用按访问顺序的LinkedHashMap，支持lru.
         * removeEldestEntry，当size 超过20剔除最久未访问的节点
         */
        seenByAltKey = new LinkedHashMap<String, ChatMessage2>((int) Math.ceil(20 / 0.75f) + 1,
                0.75f, true) {
            // Same rule with a limit of 20: capacity ceil(20/0.75)+1 = 28, and the 21st put evicts
            // the eldest.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, ChatMessage2> eldest) {
                if (size() > 20) {
                    return true;
                }
                return false;
            }
        };
    }
}
