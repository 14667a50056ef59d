package com.baidu.hi.logic;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.MsgAckCommand;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.sender.MessageEvent;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EnterpriseCloudLogic;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.message.MessageKeyFilter;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.ToDoDialogEntry;
import com.baidu.hi.task.views.v2.config.TaskConfigFactory;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessageDispatcher {

    /**
     * Appends message to the list stored under sessionKey and creates that list on first use; the
     * put only changes the map when the list is new. For example, two calls with key "group@"
     * leave one list holding both messages in insertion order. A null sessionKey is just another
     * HashMap key.
     */
    private void addToMapList(Map<String, List<MessageChat>> map, MessageChat message, String sessionKey) {
        List<MessageChat> tmpList = map.get(sessionKey);
        if (tmpList == null) {
            tmpList = new ArrayList<>();
        }
        tmpList.add(message);
        map.put(sessionKey, tmpList);
    }

    /**
     * Tests bit 0 of n: 5 (binary 101) gives true and 4 (binary 100) gives false. Negative odd
     * numbers also give true, because their low bit is 1 in two's complement.
     */
    private boolean hasLowBitSet(int n) {
        if ((n & 1) == 1) {
            return true;
        }
        return false;
    }

    private void dispatchTodoEntries(@NonNull Map<String, List<MessageChat>> todoMap) {
        if (todoMap.size() > 0) {
            for (String key : todoMap.keySet()) {
                // Returning here stops the walk for every remaining session in the map, as do the
                // returns for an empty list and a showing popup below.
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                List<MessageChat> list = todoMap.get(key);
                if (list == null || list.size() <= 0) {
                    return;
                }
                List<ToDoDialogEntry> entries = new ArrayList<>();

                for (int i = 0; i < list.size(); i++) {
                    MessageChat message = list.get(i);
                    ToDoDialogEntry entry = MessageBox.decodeToDoDialogEntry(message);
                    if (entry != null) {
                        // The counter is set from every decoded entry, whether or not that entry
                        // is shown later; a negative count leaves the counter untouched.
                        if (TaskConfigFactory.getInstance().isEnabled() && entry.getCount() >= 0) {
                            TaskLogic.getInstance().getTodoCounter().setCount(entry.getCount());
                        }
                        if (message.getMessageKind() == 74 && message.isNeedNotification()) {
                            entries.add(entry);
                        }
                    }
                }

                if (entries.size() > 0) {
                    if (!ToastUtil.isPopupShowing(HiApplication.context)) {
                        UIEvent.getInstance().sendEvent(16407, entries);
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns, as strings, the database row ids of the messages newly inserted during this call.
     * messages must be keyed by the decimal text of each ChatMessage's hashCode.
     * handleConversation decides whether recent conversations are updated, and addContacts is only
     * passed on to that update. A null ChatMessage or MessageChat, or a ChatMessage without a
     * list, is skipped.
     */
    List<String> sendMessages(List<ChatMessage> messageSrc, Map<String, List<MessageChat>> messages,
            boolean handleConversation, boolean addContacts) {
        List<String> dbIds = new ArrayList<>();
        Map<String, List<MessageChat>> groupMapList = new HashMap<>();
        Map<String, List<MessageChat>> duplicateMapList = new HashMap<>();
        Map<String, List<MessageChat>> groupSessionMapList = new HashMap<>();
        Map<String, List<MessageChat>> todoMapList = new HashMap<>();
        Map<String, List<MessageChat>> extraMapList = new HashMap<>();
        Map<String, List<MessageChat>> extraSessionMapList = new HashMap<>();
        Iterator<ChatMessage> messageIt = messageSrc.iterator();

        while (messageIt.hasNext()) {
            ChatMessage chatMessage = messageIt.next();
            if (chatMessage == null) {
                continue;
            }
            // A ChatMessage whose msgFlags has bit 0 set is skipped together with all its
            // messages; for example, msgFlags 3 is skipped and 2 is not.
            if (hasLowBitSet(chatMessage.msgFlags)) {
                continue;
            }
            // The lookup key is the hash code as decimal text, so a hash of 12345 looks up
            // "12345".
            List<MessageChat> chatList = messages.get(chatMessage.hashCode() + "");
            if (chatList == null || chatList.size() <= 0) {
                continue;
            }

            for (MessageChat message : chatList) {
                if (message == null) {
                    continue;
                }
                // The key filter tracks types 2 and 6 by group id and every other type by the
                // opposite user id.
                long opposite = 0;
                switch (message.getMsgType()) {
                    case 2:
                        opposite = message.getGroupId();
                        break;
                    case 6:
                        opposite = message.getGroupId();
                        break;
                    default:
                        opposite = message.getOppositeUid();
                        break;
                }
                //判断消息是否存在
                if (!MessageKeyFilter.getInstance().addIfAbsent(message.buildKeyString(),
                        message.getMsgType(), opposite)) {
                    // When addIfAbsent returns false the key was already known. Such messages are
                    // bucketed by storage key for a row update only, and never reach the inserts,
                    // the session maps or the events.
                    switch (message.getMsgType()) {
                        case 2:
                            addToMapList(duplicateMapList, message, "group@");
                            break;
                        case 6:
                            addToMapList(duplicateMapList, message, "topic@");
                            break;
                        default:
                            addToMapList(duplicateMapList, message, "normal@");
                            break;
                    }
                    continue;
                }

                switch (message.getMsgType()) {
                    case 2:
                        addToMapList(groupMapList, message, "group@");
                        addToMapList(groupSessionMapList, message, message.getSessionKey());
                        if (message.extra != null) {
                            addToMapList(extraMapList, message, "group@");
                            addToMapList(extraSessionMapList, message, message.getSessionKey());
                        }
                        break;
                    case 6:
                        addToMapList(groupMapList, message, "topic@");
                        addToMapList(groupSessionMapList, message, message.getSessionKey());
                        if (message.extra != null) {
                            addToMapList(extraMapList, message, "topic@");
                            addToMapList(extraSessionMapList, message, message.getSessionKey());
                        }
                        break;
                    default:
                        addToMapList(groupMapList, message, "normal@");
                        addToMapList(groupSessionMapList, message, message.getSessionKey());
                        if (message.getMessageKind() == 74) {
                            addToMapList(todoMapList, message, message.getSessionKey());
                        }
                        if (message.extra != null) {
                            addToMapList(extraMapList, message, "normal@");
                            addToMapList(extraSessionMapList, message, message.getSessionKey());
                        }
                        break;
                }
            }
        }
        List<MessageChat> normalList = new ArrayList<>();
        List<MessageChat> groupList = new ArrayList<>();
        List<MessageChat> topicList = new ArrayList<>();
        // Flattens the duplicate buckets into one list per storage type, so each table gets a
        // single batch update.
        for (String key : duplicateMapList.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if ("normal@".equals(key)) {
                normalList.addAll(duplicateMapList.get(key));
            } else if ("group@".equals(key)) {
                groupList.addAll(duplicateMapList.get(key));
            } else if ("topic@".equals(key)) {
                topicList.addAll(duplicateMapList.get(key));
            }
        }

        MessageDao dao = MessageDao.getInstance();
        GroupMessageDBUtil groupDB = GroupMessageDBUtil.getInstance();
        TopicMessageDBUtil topicDB = TopicMessageDBUtil.getInstance();
        // A missing database helper silently skips its update; the same holds for the inserts
        // below.
        if (normalList.size() > 0) {
            if (dao != null) {
                dao.updateBatchKeys(normalList);
            }
        }
        if (groupList.size() > 0) {
            if (groupDB != null) {
                groupDB.batchUpdateMessages(groupList);
            }
        }
        if (topicList.size() > 0) {
            if (topicDB != null) {
                topicDB.updateMessages(topicList);
            }
        }

        //获取成功插入数据库的消息
        List<Long> dbIdList = new ArrayList<>();
        // Inserts each storage bucket in one batch and writes the returned row ids back onto the
        // messages by position. The i-th id must therefore belong to the i-th message of the
        // bucket. If fewer ids come back, the later messages get no id.
        for (String key : groupMapList.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if ("normal@".equals(key)) {
                if (dao == null) {
                    continue;
                }
                List<Long> tmpIdList = null;
                List<MessageChat> tmpList = groupMapList.get(key);
                if (tmpList != null) {
                    tmpIdList = dao.insertAllForIds(tmpList);
                    if (tmpIdList != null && tmpIdList.size() > 0) {
                        dbIdList.addAll(tmpIdList);
                        for (int i = 0; i < tmpIdList.size(); i++) {
                            tmpList.get(i).setMsgId(tmpIdList.get(i));
                        }
                    }

                    // Messages carrying extra are then passed to the table's booth-card removal;
                    // this continue only skips that removal.
                    List<MessageChat> extraMessage = extraMapList.get(key);
                    if (extraMessage == null || extraMessage.size() == 0) {
                        continue;
                    } else {
                        dao.removeBoothCards(extraMessage);
                    }
                }
            } else if ("group@".equals(key)) {
                if (groupDB == null) {
                    continue;
                }
                List<Long> tmpIdList = null;
                List<MessageChat> tmpList = groupMapList.get(key);
                if (tmpList != null) {
                    tmpIdList = groupDB.insertAllForIds(tmpList);
                    if (tmpIdList != null && tmpIdList.size() > 0) {
                        dbIdList.addAll(tmpIdList);
                        for (int i = 0; i < tmpIdList.size(); i++) {
                            tmpList.get(i).setMsgId(tmpIdList.get(i));
                        }
                    }

                    List<MessageChat> extraMessage = extraMapList.get(key);
                    if (extraMessage == null || extraMessage.size() == 0) {
                        continue;
                    } else {
                        groupDB.removeBoothCardMessages(extraMessage);
                    }
                }
            } else if ("topic@".equals(key)) {
                if (topicDB == null) {
                    continue;
                }
                List<Long> tmpIdList = null;
                List<MessageChat> tmpList = groupMapList.get(key);
                if (tmpList != null) {
                    tmpIdList = topicDB.insertAllForIds(tmpList);
                    if (tmpIdList != null && tmpIdList.size() > 0) {
                        dbIdList.addAll(tmpIdList);
                        for (int i = 0; i < tmpIdList.size(); i++) {
                            tmpList.get(i).setMsgId(tmpIdList.get(i));
                        }
                    }

                    List<MessageChat> extraMessage = extraMapList.get(key);
                    if (extraMessage == null || extraMessage.size() == 0) {
                        continue;
                    } else {
                        topicDB.removeBoothCards(extraMessage);
                    }
                }
            }
        }

        // Gets the session-keyed extra messages even when no insert ran, for example because a
        // database helper was missing.
        EnterpriseCloudLogic.getInstance().collectChatsToDelete(extraSessionMapList);

        // This runs before the per-session events below are dispatched.
        if (handleConversation) {
            RecentConversationLogic.getInstance().handleConversationMap(groupSessionMapList, addContacts);
        }

        Set<Long> currentGroupIds = new HashSet<>();
        List<MessageChat> needPreviewDownloadList = new ArrayList<>();
        if (groupSessionMapList.size() > 0) {
            for (String key : groupSessionMapList.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                List<MessageChat> tmpList = groupSessionMapList.get(key);
                if (tmpList != null && tmpList.size() > 0) {
                    // Each session gets one MessageEvent holding its new messages, plus its
                    // messages with extra as unconfirmed messages when there are any.
                    MessageEvent event = new MessageEvent();
                    event.setMessages(tmpList, false);

                    List<MessageChat> boothList = extraSessionMapList.get(key);
                    if (boothList != null && boothList.size() != 0) {
                        event.setUnconfirmedMessages(boothList);
                    }
                    TransactionChannel.getInstance().dispatchNotify(event);

                    // For types 2 and 6 the opposite uid is collected into currentGroupIds, and
                    // that set is later handed to the employee query.
                    for (MessageChat message : tmpList) {
                        long opposite = 0;
                        switch (message.getMsgType()) {
                            case 2:
                                opposite = message.getOppositeUid();
                                currentGroupIds.add(opposite);
                                break;
                            case 6:
                                opposite = message.getOppositeUid();
                                currentGroupIds.add(opposite);
                                break;
                        }

                        // A message needs a preview ack when it has a non-zero previewSize or an
                        // odd messageFlag (3 % 2 == 1 qualifies), unless isKindFiftyFiveOrSix
                        // holds.
                        if ((message.previewSize != 0 || message.messageFlag % 2 == 1) && !message.isKindFiftyFiveOrSix()) {
                            needPreviewDownloadList.add(message);
                        }
                    }
                }
            }
        }
        if (currentGroupIds.size() > 0) {
            EappContactLogic.getInstance().queryEmployeesAsync(currentGroupIds, false, false);
        }

        if (!needPreviewDownloadList.isEmpty()) {
            // Such messages from all sessions go out together in one MsgAckCommand carrying the
            // current account's uid.
            MsgAckCommand command = new MsgAckCommand(needPreviewDownloadList,
                    AccountManager.getInstance().getUid());
            NetManager.getInstance().send(command);
        }

        for (Long dbId : dbIdList) {
            dbIds.add(Long.toString(dbId));
        }

        dispatchTodoEntries(todoMapList);

        return dbIds;
    }
}
