/*
 * Drives the contact-sync part of login from the server's timestamp answer. onResponse passes a
 * successful TimestampResponse to saveTimestamp, which keeps it in timestamp, compares it with the
 * times saved in preferences, and sends the common-friend, team and block-list queries as needed.
 * When the team list arrives, onTimestampResult(TEAM) starts the friend, group and topic fetches.
 * Their results set the three ready flags, and once all three are set they are cleared for the
 * next round. The static flags are public, so other code can read them.
 */
package com.baidu.hi.logic;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.QueryUserCommand;
import com.baidu.hi.bean.command.TimestampUserCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.TimestampResponse;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.eapp.logic.EmployeeGateLogic;
import com.baidu.hi.entity.UpdateTime;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类TimestampLogic.java的实现描述：时间戳逻辑
 */
public class TimestampLogic implements CommandListener {

    private static volatile TimestampLogic instance;

    /**
     * Latest server answer; null until the first successful response, which is why
     * onTimestampResult checks it before storing times.
     */
    public static UpdateTime timestamp; // 时间戳

    /**
     * Set in saveTimestamp when the saved team time differs from the server's; cleared when the
     * team list arrives successfully.
     */
    public static boolean teamChanged = false;

    /**
     * Set in saveTimestamp when the saved topic time differs from the server's.
     */
    public static boolean topicChanged = false;

    /**
     * Each ready flag is set by its onTimestampResult case; resetLoginReady clears all three
     * together.
     */
    private static boolean friendReady = false;

    private static boolean topicReady = false;

    private static boolean groupReady = false;

    public static boolean syncEnabled = true;

    /**
     * Whether the server clock (ServerTimeManager) has been set from a login in this process.
     */
    public static volatile boolean serverTimeCorrect = false;

    /**
     * Set once a timestamp answer has arrived (timestamp holds it); the lists that compare against
     * it wait for it.
     */
    public static volatile boolean timestampReady = false;

    /**
     * Whether the last login was a full one (not a quiet reconnect), as the login answer tells.
     */
    public static volatile boolean isRealLogin = false;

    private TimestampLogic() {
        super();
    }

    public static TimestampLogic getInstance() {
        if (instance == null) {
            synchronized (TimestampLogic.class) {
                if (instance == null) {
                    instance = new TimestampLogic();
                }
            }
        }
        return instance;
    }

    private static void resetLoginReady() {
        friendReady = false;
        groupReady = false;
        topicReady = false;
    }

    /**
     * True only after friend, group and topic results have all come in since the last reset.
     */
    private static boolean isLoginReady() {
        LogUtil.d("TimestampLogic", "isLoginReady " + friendReady + " | " + groupReady + " | " + topicReady);

        return friendReady && groupReady && topicReady;
    }

    /**
     * 保存时间戳
     */
    private void saveTimestamp(final TimestampResponse resp, final long logId) {
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.step2, "[END]end " + logId);

        // Compares against times stored earlier; this method writes none of them back, as the
        // per-list times are stored in onTimestampResult.
        UpdateTime saved = PreferenceUtil.getUpdateTime();
        LogUtil.i("TimestampLogic", "logId: " + logId + " Saved TimeStamp : " + saved.toString());
        // timestampReady is set only after timestamp is assigned, so a thread that sees the
        // volatile flag also sees the new value.
        timestamp = new UpdateTime(resp);
        timestampReady = true;
        LogUtil.i("TimestampLogic", "logId: " + logId + " got TimeStamp : " + timestamp.toString());

        teamChanged = (saved.teamTime != resp.teamTime);
        boolean blockChanged = (saved.blockTime != resp.blockTime);
        topicChanged = (saved.topicTime != resp.topicTime);

        // 如果共同好友有变化也需要执行刷新
        if (saved.queryUserTime != resp.queryUserTime || PreferenceUtil.isFlagSet("common_deleted")) {
            // 查询共同好友
            QueryUserCommand cmd = new QueryUserCommand();
            cmd.setLogId(logId);
            NetManager.getInstance().send(cmd);
            // Cleared after the send, so a set common_deleted flag triggers a single common-friend
            // query.
            PreferenceUtil.clearFlag("common_deleted");
        }

        // The team list is always requested; its result starts the rest of the chain in
        // onTimestampResult.
        ContactDataLogic.getInstance().requestTeam(logId);

        if (blockChanged) {
            ContactDataLogic.getInstance().sendBlockListQuery(logId);
        }
    }

    private void checkLoginComplete(long logId) {
        // Clears the flags once all three lists are in, so the next round must report all three
        // again.
        if (isLoginReady()) {
            resetLoginReady();
        }
    }

    /**
     * 请求时间戳
     */
    public void requestTimestamp() {
        // The answer is handled in onResponse, matched by the key from getCommandNames.
        NetManager.getInstance().send(new TimestampUserCommand());
    }

    @Override
    public void onCommandTimeout(BaseCommand cmd) {
    }

    @Override
    public void onResponse(BaseResponse resp, BaseCommand cmd) {
        if (resp instanceof TimestampResponse) {
            // On failure nothing is saved and no list query is sent, so timestamp and
            // timestampReady keep their earlier values.
            if (resp.statusCode != StausCode.SUCCESS) {
                LogUtil.e("TimestampLogic", "获取时间戳失败！【" + resp.statusCode + "】");
                return;
            }

            long logId = resp.getLogId();
            saveTimestamp((TimestampResponse) resp, logId);
        }
    }

    @Override
    public List<String> getCommandNames() {
        // Names the single command key whose responses this listener handles.
        List<String> keys = new ArrayList<String>();
        keys.add(TimestampUserCommand.getTimestampUserKey());
        return keys;
    }

    /**
     * Which list's fetch finished, as reported to onTimestampResult.
     */
    public enum GetType {
        TEAM, FRIEND, GROUP, TOPIC

    }

    /**
     * A failed TEAM result does nothing further, so the friend, group and topic fetches start only
     * after a successful one.
     */
    public void onTimestampResult(GetType type, long logId, boolean success) {
        switch (type) {
        case TEAM:
            if (success) {
                TimestampLogic.teamChanged = false;
                if (timestamp != null) {
                    // Stores the team time only once the list itself has arrived.
                    PreferenceUtil.putTimestamp("timestamp_team",timestamp.teamTime);
                }

                LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getTeam, "[END]get team end " + logId);

                UIEvent.getInstance().postEvent(26);
                // Clears the ready flags before the three fetches start, so each must report
                // again.
                resetLoginReady();

                // 完成组的获取之后，立即触发好友列表的获取
                ContactDataLogic.getInstance().resetTeamSync();
                ContactDataLogic.getInstance().reset();
                ContactDataLogic.getInstance().queryFriends(logId);
                GroupManager.getInstance().requestGroupTimestamp(logId);
                TopicLogic2.getInstance().requestTopic(logId);
            }
            return;
        case FRIEND:
            if (!success && timestamp != null) {
                PreferenceUtil.putTimestamp("timestamp_friend",timestamp.friendTime);
            }
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getFriend, "[END]getFriends end " + logId);
            // Friend, group and topic each set their flag and then check whether all three are in,
            // so the order in which they arrive does not matter.
            friendReady = true;
            checkLoginComplete(logId);

            LogUtil.d("TimestampLogic", "XPLogin::好友列表返回成功");
            EmployeeGateLogic.setFriendListReady(true);
            EmployeeGateLogic.advanceLoginStage(1);

            return;
        case GROUP:
            if (!success && timestamp != null) {
                PreferenceUtil.putTimestamp("timestamp_group",timestamp.groupTime);
            }
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getGroup, "[END]getGroups end " + logId);
            groupReady = true;
            XPLoginLogic.getInstance().requestGroupCorpIds();
            checkLoginComplete(logId);
            return;
        case TOPIC:
            if (!success && timestamp != null) {
                PreferenceUtil.putTimestamp("timestamp_topic",timestamp.topicTime);
            }
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getTopic, "[END]getTopic end " + logId);
            TopicLogic2.getInstance().registerTopicRefreshers();
            topicReady = true;
            checkLoginComplete(logId);
            return;
        default:
            return;
        }

    }
}
