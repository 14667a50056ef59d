/*
 * Runs the XP login step and the loads that follow it. startLogin builds a cookie string from the
 * current account's bduss, hiuss and stoken and sends it with a log id through NetManager.
 * retryLogin resends with the stored log id up to three times, and loginSuccess resets that
 * counter, enables and begins offline message fetching, sets the employee-gate flags and starts
 * the self staff query. requestGroupCorpIds and requestTopicCorpIds ask CacheRefreshManager
 * whether their refresher is due. When it is not, or when the account has no positive corp id,
 * they mark their XPLoginlogger step as ended.
 */
package com.baidu.hi.logic;

import android.annotation.SuppressLint;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.event.RefreshCookieEvent;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.refresh.SelfStaffInfoQuery;
import com.baidu.hi.debug.XPLoginlogger;
import com.baidu.hi.eapp.logic.EmployeeGateLogic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class XPLoginLogic {

    private static volatile XPLoginLogic instance;
    private GroupCorpRefresher groupCorpRefresher;
    private TopicCorpRefresher topicCorpRefresher;
    /**
     * Log id from the latest startLogin; retryLogin sends it again and loginSuccess logs it.
     */
    private long logId;
    /**
     * Retries since the last success; AtomicInteger makes increment-and-compare a single step.
     */
    private final AtomicInteger retryCount = new AtomicInteger();

    @SuppressLint("TrulyRandom")
    private XPLoginLogic() {
    }

    public static XPLoginLogic getInstance() {
        if (instance == null) {
            synchronized (XPLoginLogic.class) {
                if (instance == null) {
                    instance = new XPLoginLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when there is no current account. Otherwise it returns "android," followed by
     * bduss, hiuss and stoken, comma-separated, with each null replaced by an empty string; bduss
     * "a", hiuss null and stoken "s" give android,a,,s.
     */
    private String buildLoginCookie() {
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (account == null) {
            return null;
        }
        String bduss = account.getBduss();
        String stoken = account.getStoken();
        Locale locale = Locale.getDefault();
        return String.format(locale, "android,%s,%s,%s", null == bduss ? "" : bduss,
                null == account.getHiuss() ? "" : account.getHiuss(), null == stoken ? "" : stoken);
    }

    // 请求话题群所在企业
    public void requestTopicCorpIds() {
        XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getTopicCorp, "begin get topic corp ids");
        // When no refresh is due, the topic step is logged as ended and buddyStaffLoaded is set,
        // the same flag TopicCorpRefresher sets for an account without a corp.
        boolean result = CacheRefreshManager.getInstance().shouldRefresh(24, getTopicCorpRefresher(),
                ServerTimeManager.getInstance().getServerTime());
        if (!result) {
            XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getTopicCorp, "end");
            XPLoginlogger.buddyStaffLoaded = true;
            XPLoginlogger.resetIfComplete("xploginlog");
        }
    }

    // 请求群组所在企业
    public void requestGroupCorpIds() {
        XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getGroupCorp, "begin get group corp ids");
        // When no refresh is due, the group step ends at once and selfStaffLoaded is set, as
        // GroupCorpRefresher does for an account without a corp.
        boolean result = CacheRefreshManager.getInstance().shouldRefresh(22, getGroupCorpRefresher(),
                ServerTimeManager.getInstance().getServerTime());
        if (!result) {
            XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getGroupCorp, "end");
            XPLoginlogger.selfStaffLoaded = true;
            XPLoginlogger.resetIfComplete("xploginlog");
        }
    }


    class GroupCorpRefresher implements Refreshable {

        @Override
        public void refresh() {
            UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
            // Only an account with a positive corp id fetches group corp ids; otherwise the ids
            // are cleared and the group step is finished here.
            if (userAccount != null && userAccount.getCorpId() > 0) {
                GroupManager.getInstance().updateGroupCorpIds();
            }else {
                GroupManager.getInstance().cleanGroupCorpIds();
                XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getGroupCorp, "end");
                XPLoginlogger.selfStaffLoaded = true;
                XPLoginlogger.resetIfComplete("xploginlog");
            }
        }
    }

    class TopicCorpRefresher implements Refreshable {
        @Override
        public void refresh() {
            UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
            // Only an account with a positive corp id fetches topic corp ids; otherwise the ids
            // are cleared and the topic step is finished here.
            if (userAccount != null && userAccount.getCorpId() > 0) {
                TopicLogic2.getInstance().updateTopicCorpIdsOnXpLogin();
            }else {
                TopicLogic2.getInstance().cleanTopicCorpIds();
                XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getTopicCorp, "end");
                XPLoginlogger.buddyStaffLoaded = true;
                XPLoginlogger.resetIfComplete("xploginlog");
            }
        }
    }

    /**
     * Created once on first use and reused afterwards, so CacheRefreshManager is given the same
     * refresher object on later calls.
     */
    public GroupCorpRefresher getGroupCorpRefresher() {
        if (null == groupCorpRefresher) {
            groupCorpRefresher = new GroupCorpRefresher();
        }
        return groupCorpRefresher;
    }

    public TopicCorpRefresher getTopicCorpRefresher() {
        if (null == topicCorpRefresher) {
            topicCorpRefresher = new TopicCorpRefresher();
        }
        return topicCorpRefresher;
    }

    public void retryLogin() {
        LogUtil.w("XPLogic", "XPLogin::login fail need retry " + retryCount.get());
        // The count goes 1, 2, 3 and retries each time; the fourth failure reaches 4 and stops
        // retrying until loginSuccess resets it to 0.
        if (retryCount.incrementAndGet() <= 3) {
            startLogin(logId);
        }
    }

    public void startLogin(long logId) {
        LogUtil.I("XPLogic", "XPLogin::start " + logId);
        this.logId = logId;
        // With no current account the cookie is null and is sent as is.
        String loginCookie = buildLoginCookie();
        LogUtil.D("XPLogic", "XPLogin::send command to login(normal).");
        NetManager.getInstance().sendXPLogin(loginCookie, logId);
    }

    public void loginSuccess() {
        // Resetting first gives the next run of failures three fresh retries.
        retryCount.set(0);
        LogUtil.w("XPLogic", "XPLogin::login success");
        XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.XPLogin, "end " + logId);
        UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
        // Beep is released only for accounts with a positive corp id.
        if (null != userAccount && userAccount.getCorpId() > 0) {
            BeepLogic.getInstance().releaseBeep();
        }
        OfflineMsgManager.getInstance().setOfflineEnabled(true);
        //刷新员工query的状态
        EmployeeGateLogic.notifyLoginSuccess();
        //刷新本地人员组织结构同步状态
        EmployeeGateLogic.setOrgTreeReady(true);
        //刷新好友关系同步状态
        EmployeeGateLogic.setFriendInfoReady(true);
        SelfStaffInfoQuery.startQuery();
        // Offline fetching begins after setOfflineEnabled(true) in this sequence, and
        // RefreshCookieEvent is posted last.
        OfflineMsgManager.getInstance().beginGetOfflineMsg();
        HiApplication.getInstance().postEvent(new RefreshCookieEvent());
    }

}
