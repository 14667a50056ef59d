/*
 * A singleton CommandListener that asks the server for a chat's roaming message history and turns
 * the replies into UI events. requestRoamMsg sends a MsgGetDiffRequest and records its sequence
 * number. onResponse handles a MessagesGetDiffResponse only when that number is pending, removing
 * it. A successful non-empty reply is turned on TaskExecutor into MemberRoamEntity objects and
 * posted in a Bundle, as event 66064 with the next paging ids when result is 210, or as 66048
 * otherwise. An empty reply posts 66049 and a failed status posts 66816.
 */
package com.baidu.hi.msgsearch;

import android.os.Bundle;
import android.text.Html;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.BatchGetDiffMsgsCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.MessagesGetDiffResponse;
import com.baidu.hi.common.sender.MsgGetDiffRequest;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.NotificationLogic;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgSearchLogic implements CommandListener {

    /**
     * Holds the sequence numbers of requests sent but not yet answered. It is static, so every
     * caller shares it, and replies to requests not listed here are ignored.
     */
    private static final List<Integer> pendingRequestIds = new ArrayList<Integer>();
    /**
     * 单例模式
     */
    private static volatile MsgSearchLogic instance = null;

    /**
     * 创建或返回本类的单例对象
     *
     * @return 创建或追加的MsgSearchLogic单例对象
     */
    public static MsgSearchLogic getInstance() {
        if (null == instance) {
            synchronized (MsgSearchLogic.class) {
                if (null == instance) {
                    instance = new MsgSearchLogic();
                }
            }
        }
        return instance;
    }

    public void requestRoamMsg(long friuserId, int chatType, long startBaseMsgId, long startMsgId2, long earliesTime) {
        MsgGetDiffRequest request = new MsgGetDiffRequest(friuserId, chatType, startBaseMsgId, 1, 0L, 0L, startMsgId2, earliesTime, 15);
        int reqSeq = request.send();
        pendingRequestIds.add(reqSeq);
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {

    }

    @Override
    public void onResponse(final BaseResponse response, BaseCommand command) {
        // seq is passed as an object, so remove deletes the matching sequence number and returns
        // true only if it was pending; each reply is therefore handled at most once.
        if (response instanceof MessagesGetDiffResponse && pendingRequestIds.remove(response.seq)) {
            final MessagesGetDiffResponse reponse = (MessagesGetDiffResponse) response;
            if(reponse.statusCode == StausCode.SUCCESS) {
                LogUtil.d("MemberRoamMsgLogic", "size: " + reponse.readMessages.size());
                if(!reponse.readMessages.isEmpty()) {
                    // Message building and the Bundle are made on TaskExecutor rather than on the
                    // thread that delivered the response.
                    TaskExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            List<MessageChat> messageChats = NotificationLogic.getInstance().buildMessageList(reponse.readMessages);
                            List<MemberRoamEntity> searchMemberRoamMsgList = new ArrayList<>();
                            for(MessageChat msgChat: messageChats) {
                                MemberRoamEntity memberRoamEntity = new MemberRoamEntity();
                                // Html.fromHtml parses the display message, and String.valueOf
                                // keeps only its plain text.
                                memberRoamEntity.setContent(String.valueOf(Html.fromHtml(msgChat.getDisplayMsg())));
                                // The senderName field receives a yyyy-MM-dd date parsed from
                                // getFollowUidText. Long.parseLong throws if that text is not
                                // numeric.
                                memberRoamEntity.setSenderName(TimeUtil.formatDate(Long.parseLong(msgChat.getFollowUidText()), "yyyy-MM-dd"));
                                memberRoamEntity.setMsgId2(msgChat.getsMsgId2());
                                memberRoamEntity.setBaseMsgId(msgChat.getBaseMessageKey());
                                searchMemberRoamMsgList.add(memberRoamEntity);
                            }
                            Bundle bundle = new Bundle();
                            // The cast holds because the list was created as an ArrayList just
                            // above.
                            bundle.putParcelableArrayList("search_member_roam_msg_list", (ArrayList<MemberRoamEntity>) searchMemberRoamMsgList);
                            // Only result 210 adds the next base message id and msgId2 to the
                            // bundle.
                            if(reponse.result == 210) {
                                bundle.putLong("roam_msg_next_basemsgid", reponse.nextBaseMsgId);
                                bundle.putLong("roam_msg_next_msgid2", reponse.nextMsgId);
                                UIEvent.getInstance().sendEvent(66064, bundle);
                            } else {
                                UIEvent.getInstance().sendEvent(66048, bundle);
                            }
                        }
                    });
                }else {
                    UIEvent.getInstance().sendEmptyEvent(66049);
                }
            }else {
                UIEvent.getInstance().sendEmptyEvent(66816);
            }

        }
    }

    @Override
    public List<String> getCommandNames() {
        List<String> commandNames = new ArrayList<>();
        commandNames.add(BatchGetDiffMsgsCommand.getCommandKey());
        return commandNames;
    }
}
