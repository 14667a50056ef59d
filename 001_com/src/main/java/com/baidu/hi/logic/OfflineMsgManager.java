/*
 * Fetches messages that arrived while offline, using two separate paging protocols, and reacts to
 * their responses as a network listener. beginGetOfflineMsg pulls a message list starting after
 * the highest message id known locally, and follows HAS_MORE replies using each reply's next id.
 * startGetOfflineMsg asks CacheRefreshManager whether cache type 10 needs a refresh; the reusable
 * refresher queries from the start and follows HAS_MORE replies with each reply's lastTime and
 * lastId. On SUCCESS, that path reports completion to ConversationLogic with the request's log id.
 * The started flag lets beginGetOfflineMsg run once per arming by setOfflineEnabled(true).
 */
package com.baidu.hi.logic;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.GetMsgListCommand;
import com.baidu.hi.bean.command.QueryOfflineMsgCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.CorpEventNotifyResponse;
import com.baidu.hi.bean.response.MessageSyncResponse;
import com.baidu.hi.bean.response.OfflineMsgResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.debug.XPLoginlogger;
import com.baidu.hi.eapp.database.PublicAccountDBUtil;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OfflineMsgManager implements CommandListener {

    /**
     * volatile makes the fully built instance visible to threads that skip the lock in
     * getInstance.
     */
    private static volatile OfflineMsgManager sInstance;

    // -- 状态锁 --
    private final AtomicBoolean started = new AtomicBoolean(true);
    /**
     * One refresher is reused. obtainRefresher overwrites its log id, so the latest caller's log
     * id is the one sent.
     */
    private OfflineRefresher refresher;

    // -- 懒单例 --
    public static OfflineMsgManager getInstance() {
        // Double-checked locking: the second null check inside the lock stops two threads from
        // both creating an instance.
        if (sInstance == null) {
            synchronized (OfflineMsgManager.class) {
                if (sInstance == null) {
                    sInstance = new OfflineMsgManager();
                }
            }
        }
        return sInstance;
    }

    private OfflineMsgManager() {
        // Registering once in the private constructor routes responses for the commands named in
        // getCommandNames to onResponse for the life of the singleton.
        NetManager.getInstance().getDispatcher().registerListener(this);
    }

    private void sendPullRequest(int type, Long beginTime, Long beginMid, int orderType, int count) {
        // Nothing is sent, and nothing is queued, if the device or NetManager is offline.
        if (!NetworkUtil.isConnected() || !NetManager.getInstance().isConnected()) {
            return;
        }
        BaseCommand getMsgListCommand =
                new GetMsgListCommand(AccountManager.getInstance().getCurrentUid(), type, beginTime, beginMid, orderType, count);
        NetManager.getInstance().send(getMsgListCommand);
    }

    void beginGetOfflineMsg() {
        // compareAndSet lets exactly one caller through per arming. The flag starts true, so the
        // first call runs, and later calls do nothing until setOfflineEnabled(true).
        if (started.compareAndSet(true, false)) {
            XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getOfflineMsg, "begin get offline msg");
            // 从本地已知的最大消息 id 之后开始拉取
            long maxCardKey = MessageDao.getInstance().getMaxCardKey();
            // The start point is the largest of three ids. For example, a message max of 120, a
            // public-account read max of 150 and a cached 130 give 150, so the pull begins at 151.
            long maxReadCardKey = PublicAccountDBUtil.getInstance().getMaxMsgReadSbmi();
            if (maxCardKey > maxReadCardKey) {
                maxReadCardKey = maxCardKey;
            }
            long cachedCardKey = PreferenceUtil.getMaxOfflineMsgId();
            if (maxReadCardKey > cachedCardKey) {
                cachedCardKey = maxReadCardKey;
            }
            // Begins one past the highest known id with count 10. Further pages come from the
            // HAS_MORE branch of handleOfflineListResponse.
            sendPullRequest(1, null, cachedCardKey + 1, 1, 10);
        }
    }

    void startGetOfflineMsg(long logid) {
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getOffLineMessage, "[START]start get offline msg " + logid);
        // When shouldRefresh returns false, no query is needed, so completion is reported at once
        // with this log id. When it returns true, completion comes from handleMsgResponse on
        // SUCCESS.
        if (!CacheRefreshManager.getInstance().shouldRefresh(10, obtainRefresher(logid), ServerTimeManager.getInstance().getServerTime())) {
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getOffLineMessage, "[END]get_offline_msg end (no db) " + logid);
            ConversationLogic.getInstance().onOfflineMsgsReceived(logid);
        }
    }

    private OfflineRefresher obtainRefresher(long logid) {
        if (refresher == null) {
            refresher = new OfflineRefresher();
        }
        refresher.setLogId(logid);
        return refresher;
    }

    class OfflineRefresher implements Refreshable {
        private long logId;

        @Override
        public void refresh() {
            // Each refresh starts the query from "0", "0". Later pages use the cursor from
            // HAS_MORE replies.
            sendRefreshCommand("0", "0", logId);
        }

        void setLogId(long logId) {
            this.logId = logId;
        }
    }

    void sendRefreshCommand(String lastTime, String lastId, long logid) {
        // The log id set on the command lets handleMsgResponse match replies to one fetch through
        // the response's getLogId.
        BaseCommand cmd = new QueryOfflineMsgCommand(AccountManager.getInstance().getCurrentUid(), lastTime, lastId);
        cmd.setLogId(logid);
        NetManager.getInstance().send(cmd);
    }

    void setOfflineEnabled(boolean enabled) {
        // true re-arms beginGetOfflineMsg for one more run. false keeps it from running.
        started.set(enabled);
    }

    @Override
    public List<String> getCommandNames() {
        // These keys decide which responses the dispatcher hands to onResponse.
        List<String> lists = new ArrayList<>();
        lists.add(QueryOfflineMsgCommand.getOfflineMsgKey());
        lists.add(GetMsgListCommand.getCommandKey());
        return lists;
    }

    @Override
    public void onCommandTimeout(BaseCommand command) { }

    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        if (response instanceof OfflineMsgResponse) {
            handleMsgResponse(response);
        } else if (response instanceof MessageSyncResponse) {
            handleOfflineListResponse(response);
        }
    }

    private void handleMsgResponse(BaseResponse response) {
        // Responses that are null, have no status, or carry a protocol or server error are
        // dropped. Completion is then not reported for that log id.
        if (response == null || response.statusCode == null) {
            return;
        }
        if (response.statusCode == StausCode.PROTOCOL_ERROR || response.statusCode == StausCode.SERVER_ERROR) {
            return;
        }
        OfflineMsgResponse offlineMsgResponse = (OfflineMsgResponse) response;
        // Messages on every page, including HAS_MORE pages, are handed to NotificationLogic as
        // they arrive.
        if (offlineMsgResponse.messages != null && offlineMsgResponse.messages.size() > 0) {
            LoginLogger.logStepDetail(
                    LoginLogger.LogTypeEnum.getOffLineMessage,
                    offlineMsgResponse.messages.size() + "[SIZE]"
            );
            NotificationLogic.getInstance().getMessageSummaries(offlineMsgResponse.messages, true);
        }
        long lastLogId = offlineMsgResponse.getLogId();
        switch (offlineMsgResponse.statusCode) {
            case SUCCESS: {
                LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getOffLineMessage, "[END]get_offline_msg end " + lastLogId);
                ConversationLogic.getInstance().onOfflineMsgsReceived(lastLogId);
                // The cache timestamp for type 10 is updated only after a full successful run, so
                // the next shouldRefresh check measures from this server time.
                CacheRefreshManager.getInstance().updateCacheTimestamp(10, obtainRefresher(lastLogId), ServerTimeManager.getInstance().getServerTime());
                UIEvent.getInstance().sendEvent(393217);
            }
            break;
            case HAS_MORE:
                // Continues from the cursor in this reply with the same log id, and repeats until
                // a SUCCESS or another status arrives.
                sendRefreshCommand(
                        offlineMsgResponse.lastTime,
                        offlineMsgResponse.lastId,
                        lastLogId
                );
                break;
            default:
                break;
        }
        return;
    }

    private void handleOfflineListResponse(BaseResponse response) {
        // The null check on statusCode is made just before the switch here, unlike handleMsgResponse.
        if (response.statusCode == StausCode.PROTOCOL_ERROR || response.statusCode == StausCode.SERVER_ERROR) {
            return;
        }
        // The cast relies on onResponse having dispatched only MessageSyncResponse here.
        MessageSyncResponse offlineListResponse = (MessageSyncResponse) response;
        List msgs = offlineListResponse.getMessages();
        if (msgs != null && msgs.size() > 0) {
            NotificationLogic.getInstance().getMessageSummaries(msgs, true);
        }
        // 处理通知
        List<CorpEventNotifyResponse> events = offlineListResponse.getEvents();
        if (events != null && events.size() > 0) {
            for (CorpEventNotifyResponse event : events) {
                // Each event is wrapped in its own one-element list, so processEvents is called
                // once per event, in list order.
                List eventList = new ArrayList<>();
                eventList.add(event.getEvent());
                CorpLogic.getInstance().processEvents(eventList);
            }
        }
        // Messages and events above are processed even when the status is null; only the paging
        // decision is skipped.
        if (offlineListResponse.statusCode == null) {
            return;
        }
        switch (offlineListResponse.statusCode) {
            case SUCCESS: {
                XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getOfflineMsg, "end (no db)");
                // Marks corp info as loaded before resetIfComplete checks whether the login log is
                // complete.
                XPLoginlogger.corpInfoLoaded = true;
                XPLoginlogger.resetIfComplete("xploginlog");
                break;
            }
            case HAS_MORE: {
                // Pages onward from the reply's next message id with the same type, order and
                // count as the first request.
                sendPullRequest(1, null, offlineListResponse.getNextMid(), 1, 10);
                break;
            }
            default: {
                break;
            }
        }
    }

}
