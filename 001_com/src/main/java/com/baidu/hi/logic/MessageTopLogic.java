/*
 * Keeps a conversation's pinned (置顶) state in the local database in step with the server and the
 * UI. A local toggle runs on a background AsyncTask. It checks the pinned-count limit, builds a
 * TopChat with the flipped state and writes it through processTopInfoOperation. It then posts a UI
 * event and sends a set_time command. As a CommandListener for the two SetVipCommand keys,
 * onResponse sends a VipInfoResponse down the same database-then-UI path and only logs status
 * replies; database writes are serialized by locking the singleton.
 */
package com.baidu.hi.logic;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.SetVipCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.PlainResponse4;
import com.baidu.hi.bean.response.VipInfoResponse;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息置顶的业务逻辑类
 */
public class MessageTopLogic implements CommandListener {
    /**
     * Lazily created by getInstance; volatile so the double-checked locking there hands other
     * threads a fully built instance.
     */
    private static volatile MessageTopLogic instance = null;

    private MessageTopLogic() {
    }

    public static MessageTopLogic getInstance() {
        if (instance == null) {
            synchronized (MessageTopLogic.class) {
                if (instance == null) {
                    instance = new MessageTopLogic();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResponse(BaseResponse response, BaseCommand request) {
        // PlainResponse4 carries only a status; every status, success included, is just logged and
        // the database is not touched here.
        if (response instanceof PlainResponse4) {
            PlainResponse4 pr = (PlainResponse4) response;
            switch(pr.statusCode) {
                case SUCCESS:
                    LogUtil.I(MessageTopLogic.class.getSimpleName(), "user setvip success");
                    break;
                case PROTOCOL_ERROR:
                    LogUtil.I(MessageTopLogic.class.getSimpleName(), "user setvip protocol error");
                    break;
                case NO_USER:
                    LogUtil.v(MessageTopLogic.class.getSimpleName(), "Hong TopInfoConversationLogic onReceivedMessage 401");
                    break;
                case PASSWORD_ERROR:
                    LogUtil.I(MessageTopLogic.class.getSimpleName(), "user setvip password error");
                    break;
                case SERVER_ERROR:
                    LogUtil.I(MessageTopLogic.class.getSimpleName(), "user setvip server error");
                    break;
                default:
                    LogUtil.I(MessageTopLogic.class.getSimpleName(), "user setvip unknown error");
                    break;

            }
        } else if (response instanceof VipInfoResponse) {
            // A VipInfoResponse carries a pinned state, which is written to the database and then
            // broadcast, the same path a local toggle uses.
            notifyTopInfoChanged(((VipInfoResponse) response).vipInfo);
        }
    }

    /**
     * 更新置顶状态并通知ui层
     */
    void notifyTopInfoChanged(TopChat topInfoConversation) {
        // The database write comes first so that anything reacting to the UI event reads the new
        // state; the same TopChat object is the event payload.
        processTopInfoOperation(topInfoConversation);
        UIEvent.getInstance().post(131091, topInfoConversation);
    }

    /**
     * 设置和取消消息置顶
     *
     */
    public void processTopInfoOperation(TopChat topInfoConversation) {
        // Locks the singleton so the read of the current row and the save below happen as one
        // step, and two updates for the same chat cannot both start from the old state.
        synchronized (this) {
            LogUtil.i(MessageTopLogic.class.getSimpleName(), "proccessTopInfoOperation::" + topInfoConversation.toString());
            ConversationDBUtil utility = ConversationDBUtil.getInstance();
            // A fresh Conversation wrapped in the builder; fillConversation loads only the _id,
            // is_top and top_timestamp columns into it.
            ChatSessionCVBuilder cvBuilder = new ChatSessionCVBuilder(new Conversation());

            if (utility != null) {
                utility.fillConversation(topInfoConversation.getChatId(), topInfoConversation.getChatType(),
                        new String[] { "_id", "is_top", "top_timestamp" }, cvBuilder);
                // An id above -1 means a stored row was found for this chat id and type; otherwise
                // a new row is built in the else branch.
                if (cvBuilder.getValue().getId() > -1) {
                    LogUtil.d(MessageTopLogic.class.getSimpleName(), "proccessTopInfoOperation::getConversation != null" + cvBuilder.getValue().toLogString());

                    // Fields change only when the pinned flag differs; when it already matches,
                    // nothing is set but saveConversation below still runs.
                    if (cvBuilder.getValue().isTop() != topInfoConversation.isTop()) {
                        cvBuilder.getValue().setTop(topInfoConversation.isTop());

                        if (topInfoConversation.isTop() == 1) {
                            // A pin with no positive top time keeps the stored timestamp.
                            // Otherwise the top time is shifted left by 20 bits, e.g. 3 becomes 3
                            // << 20 = 3145728.
                            if (topInfoConversation.getTopTime() > 0) {
                                cvBuilder.getValue().setTopTimestamp(
                                        (topInfoConversation.getTopTime() << 20));
                            }
                            // 对置顶的会话将其有效字段置为有效
                            cvBuilder.getValue().setEffective(true);
                            cvBuilder.withEffective();

                        } else {
                            // Unpinning resets the timestamp to 0.
                            cvBuilder.getValue().setTopTimestamp(0);
                        }

                        cvBuilder.withIsTop().withTopTimestamp();
                    }

                } else {
                    LogUtil.w(MessageTopLogic.class.getSimpleName(), "proccessTopInfoOperation" + "::getConversation == null");

                    long timestamp;

                    // Chat types 1, 4 and 7 store the chat id as the opposite uid and the TopChat
                    // name as its display name; any type not handled below gets no uid or name
                    // fields at all.
                    if (topInfoConversation.getChatType() == 1 || topInfoConversation.getChatType() == 4 || topInfoConversation.getChatType() == 7) {
                        cvBuilder.getValue().setOppositeUid(topInfoConversation.getChatId());
                        cvBuilder.getValue().setOppositeDisplayName(topInfoConversation.getName());
                        cvBuilder.withOppositeUid();
                        cvBuilder.withOppositeDisplayName();
                    } else if (topInfoConversation.getChatType() == 2) {
                        // Type 2 resolves through GroupManager: a cached group's display name
                        // replaces the TopChat name, and without one an empty name falls back to
                        // the R.string.group text and group info is requested.
                        cvBuilder.getValue().setGid(topInfoConversation.getChatId());
                        cvBuilder.getValue().setGroupName(topInfoConversation.getName());
                        GroupManager groupLogic = GroupManager.getInstance();
                        Group group = groupLogic.getGroup(topInfoConversation.getChatId());

                        if (group != null) {
                            cvBuilder.getValue().setGroupName(group.getDisplayName());
                        } else {
                            if (TextUtils.isEmpty(cvBuilder.getValue().getGroupName())) {
                                String groupName = HiApplication.context.getResources().getString(R.string.group);
                                cvBuilder.getValue().setGroupName(groupName);
                            }
                            groupLogic.sendGroupInfoRequest(topInfoConversation.getChatId());
                        }
                        cvBuilder.withGid();
                        cvBuilder.withGroupName();
                    } else if (topInfoConversation.getChatType() == 6) {
                        // Type 6 follows the same pattern through TopicLogic2, falling back to
                        // R.string.topic_default_name and requesting the topic with the top time.
                        cvBuilder.getValue().setGid(topInfoConversation.getChatId());
                        cvBuilder.getValue().setGroupName(topInfoConversation.getName());
                        TopicLogic2 topicLogic = TopicLogic2.getInstance();
                        Topic topic = topicLogic.getTopic(topInfoConversation.getChatId());

                        if (topic != null) {
                            cvBuilder.getValue().setGroupName(topic.getTopicName());
                        } else {
                            if (TextUtils.isEmpty(cvBuilder.getValue().getGroupName())) {
                                String groupName = HiApplication.context.getResources().getString(R.string.topic_default_name);
                                cvBuilder.getValue().setGroupName(groupName);
                            }
                            topicLogic.sendTopicGetCommand(topInfoConversation.getChatId(), 0, topInfoConversation.getTopTime());
                        }
                        cvBuilder.withGid();
                        cvBuilder.withGroupName();

                    }

                    // The new row's timestamp is the TopChat top time, or the current server time
                    // when that is 0 or negative, shifted left by 20 bits in both cases; msgKeyOne
                    // gets the same value.
                    if (topInfoConversation.getTopTime() > 0) {
                        timestamp = topInfoConversation.getTopTime() << 20;
                    } else {
                        timestamp = ServerTimeManager.getInstance().
                                getServerTime() << 20;
                    }
                    cvBuilder.getValue().setType(topInfoConversation.getChatType());
                    // A new row is always marked effective with sent status 1 and takes its pinned
                    // flag straight from the TopChat, so an unpin for an unknown chat still
                    // creates a row with is_top 0.
                    cvBuilder.getValue().setEffective(true);
                    cvBuilder.getValue().setTop(topInfoConversation.isTop());
                    cvBuilder.getValue().setTopTimestamp(timestamp);
                    cvBuilder.getValue().setSentStatus(1);
                    cvBuilder.getValue().setMsgKeyOne(timestamp);

                    cvBuilder.withType();
                    cvBuilder.withEffective();
                    cvBuilder.withIsTop();
                    cvBuilder.withTopTimestamp();
                    cvBuilder.withSentStatus();
                    cvBuilder.withMsgKeyOne();
                }


                // Runs for both the found-row and new-row branches.
                utility.saveConversation(cvBuilder);
            }
        }
    }

    /**
     * client发送给服务器的置顶请求
     *
     */
    public void sendTopInfoTime(TopChat topInfoConversation) {
        // Chat id 1001 is never sent to the server.
        if (topInfoConversation.getChatId() == 1001) {
            return;
        }

        // Changes the caller's TopChat in place: the top time is divided by 1000 with integer
        // division, e.g. 1700 becomes 1. In toggleTopInfo this runs after notifyTopInfoChanged, so
        // the database already holds the undivided value shifted by 20.
        topInfoConversation.setTopTime(topInfoConversation.getTopTime() / 1000);
        ArrayList<String> commandName = new ArrayList<>();
        commandName.add("set_time");
        NetManager.getInstance().sendCommand(new SetVipCommand(topInfoConversation), null, commandName);
    }

    @Override
    public List<String> getCommandNames() {
        // Lists the two SetVipCommand keys this listener answers to; a new list is built on each
        // call.
        List<String> commandNames = new ArrayList<>();
        commandNames.add(SetVipCommand.getSetVipKey());
        commandNames.add(SetVipCommand.getSetVipNotifyKey());
        return commandNames;
    }

    /**
     * 切换会话的置顶状态，置顶数量达到上限时提示用户
     */
    public void toggleTopInfo(final TopChat topInfoConversation) {
        AsyncTask<Void, Void, Boolean> task  = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                ConversationDBUtil dbUtil = ConversationDBUtil.getInstance();
                if (dbUtil != null) {

                    // The limit applies only when pinning (isTop() is 0 on the passed chat): with
                    // 50 or more pinned rows, false is returned and leads to the upper-limit
                    // toast. When the database helper is null the limit is not checked.
                    if (dbUtil.countTopConversations() >= 50
                            && topInfoConversation.isTop() == 0) {
                        return false;
                    }
                }
                // A separate TopChat with only id, type and the flipped flag is built, so the
                // caller's object is untouched and no name is carried into a newly created row.
                TopChat topInfo = new TopChat();
                topInfo.setChatId(topInfoConversation.getChatId());
                topInfo.setChatType(topInfoConversation.getChatType());
                if (topInfoConversation.isTop() == 1) {
                    topInfo.setTop(0);
                    topInfo.setTopTime(0);
                } else {
                    topInfo.setTop(1);
                    // Pinning records the current server time; unpinning sends 0.
                    topInfo.setTopTime(ServerTimeManager.getInstance().getServerTime());
                }

                // Local state and UI change first, then the command is sent; neither onResponse
                // nor onCommandTimeout undoes the local change.
                notifyTopInfoChanged(topInfo);
                MessageTopLogic.getInstance().sendTopInfoTime(topInfo);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread, where the toast must be shown; true shows
                // nothing.
                showResult(result);
            }

            protected void showResult(Boolean result) {
                if (!result) {
                    Toast.makeText(HiApplication.context,
                            R.string.topinfo_conversation_beyond_upper_limit,
                            Toast.LENGTH_LONG).show();
                }
            }
        };

        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            // THREAD_POOL_EXECUTOR lets toggles run in parallel instead of queuing on the serial
            // executor; the lock in processTopInfoOperation still orders their database writes.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Timeouts are ignored.
     */
    @Override
    public void onCommandTimeout(BaseCommand command) {
    }

}
