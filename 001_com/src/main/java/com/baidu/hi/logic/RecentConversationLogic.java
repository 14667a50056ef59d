package com.baidu.hi.logic;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.ContactQueryCommand;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.BadgeManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentConversationLogic {

    private static volatile RecentConversationLogic instance = null;

    private RecentConversationLogic() {

    }

    public static RecentConversationLogic getInstance() {
        if (instance == null) {
            synchronized (RecentConversationLogic.class) {
                if (instance == null) {
                    instance = new RecentConversationLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否为列出的消息类型
     *
     * @param type 消息类型
     */
    public static boolean isValidMessageType(int type) {
        switch (type) {
            case 1:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 30:
            case 15:
            case 21:
            case 20:
            case 22:
            case 31:
            case 32:
            case 27:
            case 25:
            case 28:
                return true;
        }
        return false;
    }

    // 获取未读消息数
    public int getUnreadCount() {
        return ConversationDBUtil.getInstance().queryTotalUnreadCount();
    }

    public void updateBadge() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int count = getUnreadCount();
                LogUtil.i("HiBadge", "setBadgeNum from RecentConversationLogic");
                BadgeManager.getInstance().setBadgeNum(HiApplication.context, count);
                UIEvent.getInstance().post(131074, count);
            }
        });
    }

    public void receiveSysMessage(SysMessage msg, final int from) {
        LogUtil.d("RecentConversationLogic", "MsgToConvOpt::receiveSysMessage");
        long fromUid = msg.getFromUid();
        Contact friends = (Contact) FriendsDBUtil.getInstance().findOneWhere("_id =? and validated =? and identity=? ",
                new String[]{fromUid + "", "1", "1"});

        LogUtil.d("RecentConversationLogic", "================>friends is " + friends);
        if (friends == null) {
            requestFriendInfo(fromUid);
        } else {
            msg.setFromAccount(friends.baiduId);
            msg.setFromName(friends.getDisplayName());
        }

        ConversationSyncLogic.getInstance().processSysMessage(msg, from, true);
    }


    /**
     * 处理刷新会话消息
     *
     * @param duration
     * @param clearUnreadCountFlag
     */
    public void refreshConversation(final long duration, final int clearUnreadCountFlag) {
        LogUtil.d("RecentConversationLogic", "processRefreshConversation");

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ConversationSyncLogic.getInstance().processRefreshConversationSync(duration, clearUnreadCountFlag, 0L);
            }
        });

    }

    /**
     * 处理按会话分组的消息，Map中key是chatId，value是该chatId的消息列表
     *
     * @param map
     */
    public void handleConversationMap(final Map<String, List<MessageChat>> map, boolean posted) {
        if (map != null && map.size() > 0) {
            if (!posted) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String lastChatId = null;
                        for (String chatId : map.keySet()) {
                            lastChatId = chatId;
                            if (!TextUtils.isEmpty(chatId)) {
                                List<MessageChat> messageChatList = map.get(chatId);
                                if (messageChatList != null && messageChatList.size() > 0) {
                                    if (messageChatList.get(0).getMsgType() == 7) {
                                        ConversationSyncLogic.getInstance().processReceiveMessageSync(messageChatList);
                                    } else {
                                        ConversationSyncLogic.getInstance().processReceiveMessageSync(messageChatList.subList(messageChatList.size() - 1, messageChatList.size()));
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(lastChatId)) {
                            List<MessageChat> messageChatList = map.get(lastChatId);
                            List<MessageChat> lastMessageChat = messageChatList.subList(messageChatList.size() - 1, messageChatList.size());
                            NotificationLogic.getInstance().saveContacts(lastMessageChat);
                        }
                    }
                });
            } else {
                for (String chatId : map.keySet()) {
                    if (!TextUtils.isEmpty(chatId)) {
                        List<MessageChat> messageChatList = map.get(chatId);
                        if (messageChatList != null && messageChatList.size() > 0) {
                            List<MessageChat> lastMessage = messageChatList.subList(messageChatList.size() - 1, messageChatList.size());
                            if (messageChatList.get(0).getMsgType() == 7) {
                                ConversationSyncLogic.getInstance().processReceiveMessageSync(lastMessage);
                            } else {
                                ConversationSyncLogic.getInstance().processReceiveMessageSync(lastMessage);
                            }
                            NotificationLogic.getInstance().saveContacts(lastMessage);
                        }
                    }
                }
            }
        }
    }


    public void requestFriendInfo(long userId) {
        List<Contact> list = new ArrayList<>();
        Contact friend = new Contact();
        friend.imId = userId;
        list.add(friend);
        int taskid = NetManager.getInstance().send(new ContactQueryCommand(list));
        ContactDataLogic.getInstance().friendListSeqs.add(taskid);
        ContactDataLogic.getInstance().requestTypes.put(taskid, 11);
    }

    public void requestGroupInfo(long gid) {
        List<Contact> contacts = new ArrayList<>();
        Contact contact = new Contact();
        contact.imId = gid;
        contacts.add(contact);
        int taskId = NetManager.getInstance().send(new ContactQueryCommand(contacts));
        ContactDataLogic.getInstance().findFriendSeqs.add(taskId);
        ContactDataLogic.getInstance().requestTypes.put(taskId, 11);
    }


    /**
     * 发送消息后更新会话
     *
     * @param msg sendMessage
     */
    public void processSendMessage(final MessageChat msg) {
        LogUtil.d("RecentConversationLogic", "======>processSendMessage()");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ConversationSyncLogic.getInstance().processSendMessageSync(msg);
            }
        });
    }

}
