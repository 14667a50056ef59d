/*
 * Coordinates the work an enterprise account does after login, using class-wide static flags that
 * callers set as data arrives. advanceLoginStage runs one numbered stage per call. Stage 1 sends
 * its requests only when loginSucceeded and the matching readiness flags are set, and stage 2's
 * group and whitelist requests also need the current corp to be authorised. The eapp refresh fires
 * once both the stage-2 marker and login success are recorded, in either order, and only once
 * until resetPendingRequest re-arms it; reset returns everything to its start state.
 */
package com.baidu.hi.eapp.logic;

import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.proxy.manager.WhiteListManager;
import com.baidu.hi.pinevent.PinEventLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 登录之后企业账号的逻辑控制器
 *
 */
public class EmployeeGateLogic {
    private static final String TAG = "EmployeeGateLogic";

    private final static AtomicBoolean queryPending = new AtomicBoolean(false);
    /**
     * Set by stage 2; together with loginSucceeded it gates the eapp refresh in
     * tryFinishEmployeeQuery.
     */
    private static boolean employeeQueried = false;

    /**
     * Set by callers; queryOrgTree clears this flag when it sends, while the two friend flags
     * below stay set after their query.
     */
    private static boolean orgTreeReady = false;
    private static boolean friendInfoReady = false;
    private static boolean friendListReady = false;
    private static boolean loginSucceeded = false;


    /**
     * If login already succeeded, the callback fires at once through notifyLoginSuccess; that
     * repeat call cannot trigger a second eapp refresh because the compare-and-set lock is already
     * taken.
     */
    public static void setLoginCallback(LoginCallback loginCallback) {
        EmployeeGateLogic.loginCallback = loginCallback;
        if (isLoginSucceeded()) {
            notifyLoginSuccess();
        }
    }

    /**
     * Used for one notification only, since notifyLoginSuccess clears it after invoking it.
     */
    private static LoginCallback loginCallback;

    public static void setOrgTreeReady(boolean set) {
        orgTreeReady = set;
    }

    public static void setFriendInfoReady(boolean set) {
        friendInfoReady = set;
    }

    public static void setFriendListReady(boolean set) {
        friendListReady = set;
    }

    public interface LoginCallback {
        void loginSuccess();
    }

    /**
     * 账户轻应用请求锁，为true，可以发送请求，否则，反之
     */
    private final static AtomicBoolean eappRequestPending = new AtomicBoolean(true);

    /**
     * 依次执行登陆后逻辑
     * param index 执行哪一步
     */
    public static void advanceLoginStage(final int index) {
        LogUtil.D(TAG, "XPLogin === getEmployeeEappAndPublic " + index);
        // Indexes outside 0 to 3 do nothing, and no case moves on to the next stage by itself.
        switch (index) {
            case 0:
                EappLogic.getInstance().startEappSync();
                break;
            case 1:
                queryOrgTree();
                queryFriendEmployeeInfo();
                break;
            case 2:
                markEmployeeQueried();
                fetchGroupList();
                fetchWhitelist();
                break;
            case 3:
                EappContactLogic.getInstance().refreshRootDepartmentInfo();
                CorpLogic.getInstance().fetchCorpDetail();
                PinEventLogic.getInstance().requestSync();
                break;
        }
    }

    private static void tryFinishEmployeeQuery() {
        // The two flags can become true in either order, so both markEmployeeQueried and
        // notifyLoginSuccess call this; compareAndSet flips the lock to false, so only the first
        // caller that sees both flags refreshes.
        if (employeeQueried && isLoginSucceeded() && eappRequestPending.compareAndSet(true, false)) {
            EappLogic.getInstance().refreshEapps();
        }
    }

    public static void reset() {
        queryPending.set(false);
        employeeQueried = false;

        orgTreeReady = false;
        friendInfoReady = false;
        friendListReady = false;
        loginSucceeded = false;

        // Re-arms the eapp refresh lock so the next session can refresh again.
        resetPendingRequest();

        EappContactLogic.getInstance().resetState();
        EappContactLogic.getInstance().clearCache();
        CorpLogic.getInstance().setAuthed(false);
    }

    public static void sendQueryStatusCommand() {
        LogUtil.D(TAG, "XPLogin === SendQueryStatusCommond");
        advanceLoginStage(0);
    }

    private static void fetchWhitelist() {
        if (CorpLogic.getInstance().isCurrentCorpAuthed()) {
            LogUtil.d(TAG, "getWhitelist");
            WhiteListManager.getInstance().requestWhiteList();
        }
    }

    /**
     * 获取群apps列表
     */
    private static void fetchGroupList() {
        if (CorpLogic.getInstance().isCurrentCorpAuthed()) {
            GroupAppLogic.getInstance().sendGetAppContactsCommand();
        }
    }

    private static void markEmployeeQueried() {
        employeeQueried = true;
        tryFinishEmployeeQuery();
    }

    public static void notifyLoginSuccess() {
        loginSucceeded = true;
        tryFinishEmployeeQuery();
        if (loginCallback != null) {
            loginCallback.loginSuccess();
            loginCallback = null;
        }
    }

    public static boolean isLoginSucceeded() {
        return loginSucceeded;
    }

    public static void resetPendingRequest() {
        eappRequestPending.set(true);
    }

    private static void queryOrgTree() {
        synchronized (EmployeeGateLogic.class) {
            if (loginSucceeded && orgTreeReady) {
                LogUtil.D(TAG, "XPLogin::准备:查询组织树");
                EappContactLogic.getInstance().requestDeptTree(1, 1, 500);
                // Clearing the flag means a repeated stage 1 does not resend the tree request
                // until a caller marks it ready again.
                setOrgTreeReady(false);
            }
        }
    }

    private static void queryFriendEmployeeInfo() {
        synchronized (EmployeeGateLogic.class) {
            if (loginSucceeded && friendListReady && friendInfoReady) {
                LogUtil.i(TAG, "XPLogin::准备:查询好友企业员工信息");
                EappContactLogic.getInstance().startQueryBuddyStaffInfo();
            }
        }
    }
}
