/*
 * Gathers messages for forwarding on whatever thread runs it. For each destination it asks
 * MessageManager to build send-ready messages from a private copy of the source list, then passes
 * all of them to sendForwardMessages in one call. Destinations come from the type-to-target-ids
 * map when that map has entries. Otherwise the defaultChatType and targetId fields are used; they
 * are read only when run executes, so they must be assigned before then.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.ChatMessage2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MsgQueryTask implements Runnable {

    final List<ChatMessage2> list = new ArrayList<>();
    final Map<Integer, List<Long>> typeTargetIds;
    private final String sessionTag;
    int defaultChatType;
    long targetId;

    MsgQueryTask(List<ChatMessage2> list, Map<Integer, List<Long>> typeTargetIds, String sign) {
        // Copies the entries so that later changes to the caller's list do not change what is
        // queried.
        this.list.addAll(list);
        this.typeTargetIds = typeTargetIds;
        sessionTag = sign;
    }

    @Override
    public void run() {
        List<ChatMessage2> sendList = new ArrayList<>();

        // One query per chat type and target id pair. All results go out in a single
        // sendForwardMessages, and the default type and target are ignored.
        if (typeTargetIds != null && typeTargetIds.size() > 0) {

            for (Map.Entry<Integer, List<Long>> entry : typeTargetIds.entrySet()) {

                if (entry.getValue() != null) {
                    for (long targetId4Query : entry.getValue()) {
                        sendList.addAll(MessageManager.getInstance().queryMessagesForSend(
                                        list, entry.getKey()
                                        , targetId4Query, sessionTag)
                        );
                    }
                }
            }
            MessageManager.getInstance().sendForwardMessages(sendList);
            return;

        }

        sendList.addAll(MessageManager.getInstance().queryMessagesForSend(
                        list, defaultChatType
                        , targetId, sessionTag)
        );
        MessageManager.getInstance().sendForwardMessages(sendList);

    }
}
