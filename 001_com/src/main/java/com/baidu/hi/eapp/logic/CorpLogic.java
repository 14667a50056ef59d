/*
 * Central singleton for the user's corp state: it receives pushed "event:event_notify" responses
 * as a CommandListener and routes each event by source and type to handlers. These handlers update
 * AccountManager, CorpDatabase and preferences, trigger refreshes in other logic singletons, and
 * post bus events through HiApplication. The login result sets a locally locked "authed" flag,
 * guarded by authLock, that isCorpAuthed can require before it reports a pending authentication.
 * The remaining methods read the current UserAccount and corp rows to answer membership and
 * authentication questions, and they launch the authentication web page when a corp exists but is
 * not yet authenticated.
 */
package com.baidu.hi.eapp.logic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.beep.BeepListenerAdapter;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.event.RefreshCookieEvent;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.CorpEventNotifyResponse;
import com.baidu.hi.cache.EmployeeCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.update.AppUpdater;
import com.baidu.hi.eapp.database.CorpDatabase;
import com.baidu.hi.eapp.entity.CorpAuth;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.entity.EventEntity;
import com.baidu.hi.eapp.entity.ISSUE_COMMAND_TYPE;
import com.baidu.hi.eapp.entity.IssueCommandEntity;
import com.baidu.hi.eapp.entity.UserAuthEntity;
import com.baidu.hi.eapp.entity.ParamsEntity;
import com.baidu.hi.eapp.entity.SetLogLevelEntity;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.event.CloseHiAppEvent;
import com.baidu.hi.eapp.event.CorpJoinEvent;
import com.baidu.hi.eapp.event.GetCorpDetailEvent;
import com.baidu.hi.eapp.event.GetManageAuthorityEvent;
import com.baidu.hi.eapp.event.ProcessEappAfterLoginEvent;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ShareContactSort;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.ReadAckManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.logic.XPLoginLogic;
import com.baidu.hi.pinevent.PinEventLogic;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.proxy.manager.WhiteListManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.LogUploadUtil;
import com.baidu.hi.utils.PackageInfoUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.hi.webapp.utils.WebAppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业Corp业务逻辑
 */
public class CorpLogic implements CommandListener {
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile CorpLogic instance = null;
    /**
     * Endpoint that fetchCorpDetail calls with no parameters, built once from the EAPP base URL.
     */
    static final String corpInfoUrl = Constant.EAPP_BASE_URL + "corp/get";

    /**
     * True once any login result has been processed, whatever that result said about corp
     * authentication; always read and written under authLock.
     */
    private boolean authed = false;

    /**
     * Dedicated monitor, so setAuthed and isAuthed never contend with other locks on this
     * singleton.
     */
    private final Object authLock = new Object();

    /**
     * 处理用户登录的结果
     * @param loginInfoEntity 登录信息实体
     */
    private void processLoginResult(final UserAuthEntity loginInfoEntity) {
        // A null result is treated as a logged-out state: the login info is cleared to not authed,
        // space 0 and an empty user id, and listeners are told auth is false.
        if (loginInfoEntity != null) {
            try {
                // The status string becomes the space key; when it is empty the key stays 0. A
                // non-numeric status throws into the catch below, which skips every later step,
                // including setting the authed flag.
                int spaceKey = 0;
                if (!TextUtils.isEmpty(loginInfoEntity.getStatus())) {
                    spaceKey = Integer.parseInt(loginInfoEntity.getStatus());
                }

                AccountManager accountManager = AccountManager.getInstance();
                accountManager.setLoginInfo(loginInfoEntity.isAuthed(),
                        spaceKey, loginInfoEntity.getUserId(),
                        loginInfoEntity.isRefreshAuth());

                // Save status.
                setAuthed(true);

                // The local flag was set to true just before this, while listeners get the
                // server's corp-auth value, so the two can differ.
                notifyAuthChanged(loginInfoEntity.isAuthed());

                // 未认证时
                if (!loginInfoEntity.isAuthed()) {
                    // 处理登录后的eapp数据
                    HiApplication.getInstance().postEvent(new ProcessEappAfterLoginEvent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AccountManager.getInstance().setLoginInfo(false, 0, "", false);
            notifyAuthChanged(false);
        }
    }


    /**
     * 处理Event
     * @param event Event实体
     */
    private void processEvent(final EventEntity event) {
        // The source picks the handler: "ee" goes to auth changes, "pachat" to public-account read
        // receipts, "sysServer" to commands and "manager" to admin status. Unknown sources are
        // ignored.
        if (event != null) {
            LogUtil.d("CorpLogic", "XPLogin::processEvent EventEntity: " + event);
            String source = event.getSource();
            switch (source) {
                case "ee":
                    getInstance().handleAuthEvent(event);
                    break;
                case "pachat":
                    // A "seen" key must be exactly "pubId,corpId,msgId". The stored read mark is
                    // the larger of the event timestamp and msgId; for example, key "12,3,500"
                    // with timestamp 480 records 500.
                    if (("seen").equals(event.getType()) && !TextUtils.isEmpty(event.getKey())) {
                        String[] arry = event.getKey().split(",");
                        if (arry.length == 3) {
                            long pubId = Long.parseLong(arry[0]);
                            long corpId = Long.parseLong(arry[1]);
                            long msgId = Long.parseLong(arry[2]);

                            ReadAckManager.getInstance().setPublicReadMessageId(pubId, corpId,
                                    (event.getTimestamp() > msgId) ? event.getTimestamp() : msgId);
                        }
                    }
                    break;
                case "sysServer":
                    // 处理下发命令
                    getInstance().handleCommandEvent(event);
                    break;
                case "manager":
                    getInstance().handleManageStatus(event);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 保存CorpEntity
     * @param corp CorpEntity
     */
    private void saveCorp(final CorpEntity corp) {
        // A missing corp or an id of 0 or less clears the account's corp id to 0 and writes
        // nothing to the database.
        if (corp == null || corp.getCorpId() <= 0) {
            LogUtil.D("CorpLogic", "saveCorp 0");
            AccountManager.getInstance().setCorpId(0L);
        } else {// corp有效，保存到数据库
            LogUtil.D("CorpLogic", "saveCorp CorpEntity : " + corp);
            AccountManager.getInstance().setCorpId(corp.getCorpId());

            // The app agent id is reset to 0 when agent info is absent, so a value from an earlier
            // corp does not remain.
            if (corp.getAgentInfo() != null) {
                AccountManager.getInstance().setAppAgentId(corp.getAgentInfo().getAppAgentId());
            } else {
                AccountManager.getInstance().setAppAgentId(0);
            }

            // An existing row only gets its logo and name refreshed, and its other stored columns
            // stay as they were; an unknown corp is inserted whole.
            CorpEntity corpEntityCache = getCorpById(corp.getCorpId());
            if (corpEntityCache != null) {
                ContentValues values = new ContentValues();
                values.put("corp_logo", corp.getLogo());
                values.put("corp_name", corp.getCorpName());
                CorpDatabase.getInstance().updateById(
                        values, "_id",
                        corpEntityCache.getCorpId());
            } else {
                CorpDatabase.getInstance().insertEntity(corp);
            }
        }
    }

    /**
     * 处理管理员身份变更
     * @param event Event实体
     */
    private void handleManageStatus(final EventEntity event) {
        // The event key carries the new manager value as an integer. It is written to the current
        // corp's row, then broadcast, so that refreshManageAuthority later reads the same value.
        if (event != null && "status_change".equals(event.getType())) {
            LogUtil.I("CorpLogic", "XPLogin::Receive issue command " + event);
            ContentValues contentValues = new ContentValues();
            contentValues.put("corp_is_manager", Integer.parseInt(event.getKey()));
            CorpDatabase.getInstance().updateById(contentValues, "_id", AccountManager.getInstance().getCorpId());
            HiApplication.getInstance().postEvent(new GetManageAuthorityEvent(Integer.parseInt(event.getKey()), null));
        }
    }


    /**
     * 重定向到认证页面
     * @param context Context 上下文
     */
    private boolean redirectToAuthIfNeeded(final Context context, final int requestType, final int requestCode) {
        // Redirection applies only when the account has a corp (id above 0) that is not yet
        // authenticated; in every other case this returns false and nothing is shown.
        UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
        if (userAccount != null && userAccount.getCorpId() > 0 && !userAccount.isAuthed()) {
            // While the update dialog is showing, the auth page is suppressed, yet true is still
            // returned, so callers treat authentication as pending.
            if (AppUpdater.dialog != null && AppUpdater.dialog.isShowing()) {
                LogUtil.d("CorpLogic", "gotoAuthPage CANCEL BY UPGRADE.");
                return true;
            }
            // Accounts without beep auth get the web auth page. Beep accounts first check for an
            // existing gesture, and only when one is found refresh the beep ticket with the
            // caller's request code.
            if (!userAccount.isBeepAuth()) {
                LogUtil.d("CorpLogic", "gotoAuthPage");
                startAuthActivity(context, requestType, requestCode);
            } else {
                BeepLogic.getInstance().checkGestureExist(context, new BeepListenerAdapter(context, requestType) {
                    @Override
                    public void onGestureFound(String gestureId) {
                        BeepLogic.getInstance().updateBeepTgt(context, requestCode);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * 通知认证状态改变
     * @param authed 是否认证过
     */
    private void notifyAuthChanged(final boolean authed) {
        // The AuthedChangeEvent is always posted; the extra step depends on the outcome.
        AuthedChangeEvent authedChangeEvent = new AuthedChangeEvent();
        authedChangeEvent.setAuthed(authed);
        HiApplication.getInstance().postEvent(authedChangeEvent);
        // On success the auth web page is closed by its URL; on failure locally held beep data is
        // wiped.
        if (authed) {
            // 关闭认证页面
            CloseHiAppEvent closeHiAppEvent = new CloseHiAppEvent();
            closeHiAppEvent.setAppUrl(Constant.AUTH_PAGE_URL);
            HiApplication.getInstance().postEvent(closeHiAppEvent);
        } else {
            BeepLogic.getInstance().wipeBeepData();
        }
    }

    /**
     * 处理sysServer来源的事件：issue_command、corp_auth和loadpage
     * @param event Event实体
     */
    private void handleCommandEvent(final EventEntity event) {
        if (event != null) {
            // "issue_command" and "corp_auth" exclude each other, while "loadpage" is tested
            // separately; since the types are distinct strings, at most one branch runs per event.
            if ("issue_command".equals(event.getType())) {
                LogUtil.I("CorpLogic", "XPLogin::Receive issue command " + event);
                // 保存最新的event时间戳
                PreferenceUtil.saveEventTimestamp(event.getTimestamp());

                // The timestamp has already been saved above, so commands rejected here still
                // advance it. A command runs only with a non-empty trace id and platform value 8.
                if (event.getIssueCommand() != null && StringUtils2.isNotEmpty(event.getIssueCommand().getTraceId())
                        && event.getIssueCommand().getPlatform() == 8) {
                    switch (event.getIssueCommand().getCommandType()) {
                        case UPLOAD_LOG:
                            // 上传日志
                            LogUtil.I("CorpLogic", "Receive issue command: upload_log." + event.getIssueCommand());
                            ParamsEntity paramsEntity = (ParamsEntity) event.getIssueCommand().getContentEntity();

                            // 校验参数
                            if (paramsEntity == null || paramsEntity.getBeginTimestamp() <= 0
                                    || paramsEntity.getEndTimestamp() <= paramsEntity.getBeginTimestamp() || !StringUtils2.isNotEmpty(paramsEntity.getDestUrl())) {break;}

                            String path = LogUploadUtil.buildUploadParams(event.getIssueCommand().getTraceId(), event.getIssueCommand().getType(),
                                    AccountManager.getInstance().getCurrentUid(), PackageInfoUtil.getVersionName(HiApplication.context));
                            // A null result from buildUploadParams means the upload parameters
                            // could not be built, so nothing is uploaded.
                            if (path == null) {break;}

                            // 秒转换为毫秒后计算日志的起止日期
                            int startTime = LogUploadUtil.getHourKey(paramsEntity.getBeginTimestamp() * 1000L);
                            int endTime = LogUploadUtil.getHourKey(paramsEntity.getEndTimestamp() * 1000L);

                            LogUtil.uploadLog(paramsEntity.isForce(), startTime, endTime,
                                    paramsEntity.getDestUrl(), path);
                            break;
                        case SET_LOG_LEVEL:
                            // 设置日志级别
                            LogUtil.I("CorpLogic", "Receive issue command: set_log_level." + event.getIssueCommand());
                            SetLogLevelEntity logLevelEntity = (SetLogLevelEntity) event.getIssueCommand().getContentEntity();
                            // The level is applied only with a non-null level and a positive
                            // duration.
                            if (logLevelEntity != null && logLevelEntity.getLevel() != null && logLevelEntity.getDuration() > 0) {
                                LogUtil.setLogLevel(logLevelEntity.getLevel().getCLevel(), logLevelEntity.getDuration());
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if ("corp_auth".equals(event.getType())) {
                CorpAuth corpAuth = event.getCorpAuth();
                if (corpAuth != null) {
                    LogUtil.w("CorpLogic", "receive corpAuth:" + corpAuth);
                    // Only platform value 8 is handled. The flags are checked in order, and only
                    // the first one set acts: an invalid AES key retries login, an expired
                    // signature refreshes the cookie, and an expired device binding queries the
                    // employee status.
                    if (corpAuth.getPlatform() == 8) {
                        if (corpAuth.isInvalidAesKey()) {
                            XPLoginLogic.getInstance().retryLogin();
                        } else if (corpAuth.isHisignExpired()) {
                            LogUtil.w("CorpLogic", "HiSignExpired & RefreshCookie");
                            HiApplication.getInstance().postEvent(new RefreshCookieEvent());
                        } else if (corpAuth.isDeviceBindExpired()) {
                            EmployeeGateLogic.sendQueryStatusCommand();
                        }
                    }
                }
            }

            // A "loadpage" push forces a fresh splash-screen fetch, passing true.
            if ("loadpage".equals(event.getType())) {
                // 收到预览的event的推送，刷新闪屏
                LogUtil.I("AdLogic", "preview event");
                SplashAdLogic.getInstance()
                        .fetchSplashScreenInfo(true);
            }
        }
    }

    /**
     * 处理event:eid为ee的消息， 根据eventType执行不同的处理.
     * @param event Event实体
     */
    private void handleAuthEvent(final EventEntity event) {
        if (event != null) {
            // Events from source "ee" are dispatched on their type; "update" and unknown types do
            // nothing.
            switch (event.getType()) {
                case "authAction": {
                    String key = event.getKey();
                    if (!TextUtils.isEmpty(key)) {
                        try {
                            // A non-numeric key is logged and the stored auth action stays
                            // unchanged.
                            int authFlag = Integer.parseInt(key);
                            AccountManager.getInstance().setAuthAction(authFlag);
                        } catch (Exception e) {
                            LogUtil.e("CorpLogic", "Exception", e);
                        }
                    }
                    break;
                }
                case "authed":
                    String key = event.getKey();
                    if (!TextUtils.isEmpty(key)) {
                        // The key must split on dots into exactly three parts, with the first two
                        // non-empty. String.split drops trailing empties, so "all.true." yields
                        // two parts and is ignored.
                        String[] params = key.split("\\.");
                        if (params.length == 3 && !TextUtils.isEmpty(params[0])
                                && !TextUtils.isEmpty(params[1])) {
                            if (AccountManager.getInstance().getCurrentAccount() != null) {
                                // 当前登录用户存在时，才做处理
                                String deviceId = PreferenceUtil.getDeviceId();
                                // "all.<true|false>.x" applies to every device and uses only the
                                // second part. Otherwise the first part must equal this device's
                                // id, which is compared with the lowercased part, and the third
                                // part decides the outcome.
                                if ("all".equals(params[0].toLowerCase(Locale.getDefault()))) {
                                    // 全局设备状态变更
                                    if ("true".equals(params[1].toLowerCase(Locale.getDefault()))) {
                                        // Authentication granted: the device is recorded, the
                                        // cache rebuilt, contacts, eapps, corp detail, pin events,
                                        // group app contacts and the white list are refreshed, and
                                        // listeners are notified last.
                                        PreferenceUtil.saveAuthedDeviceId(deviceId);
                                        AccountManager.getInstance().setCorpAuthed(true);

                                        // 重新构建缓存
                                        EmployeeCache.getInstance().buildAll(false);

                                        // 刷新通讯录
                                        EappContactLogic.getInstance().requestDeptTree(1, 1, 500);
                                        EappContactLogic.getInstance().startQueryBuddyStaffInfo();
                                        // 刷新eapp
                                        EappLogic.getInstance().refreshEapps();
                                        getInstance().fetchCorpDetail();
                                        PinEventLogic.getInstance().requestSync();
                                        // 查询群应用联系人
                                        GroupAppLogic.getInstance().sendGetAppContactsCommand();
                                        // 获取白名单
                                        WhiteListManager.getInstance().requestWhiteList();
                                        // 通知认证状态改变
                                        notifyAuthChanged(true);
                                    } else {
                                        // Revocation clears contact data and the white list,
                                        // refreshes eapps so they reflect the lost state, and
                                        // notifies listeners with false, which also wipes beep
                                        // data.
                                        AccountManager.getInstance().setCorpAuthed(false);
                                        EappContactLogic.getInstance().clearData();
                                        EappLogic.getInstance().refreshEapps();
                                        WhiteListManager.getInstance().setWhiteList(null);
                                        notifyAuthChanged(false);
                                    }
                                } else if (!TextUtils.isEmpty(deviceId) && deviceId
                                        .equals(params[0].toLowerCase(Locale.getDefault()))) {
                                    // In both outcomes of this per-device form, the second part is
                                    // stored as the device auth key.
                                    if ("true".equals(params[2].toLowerCase(Locale.getDefault()))) {
                                        PreferenceUtil.saveAuthedDeviceId(deviceId);
                                        AccountManager.getInstance().setCorpAuthed(true);
                                        AccountManager.getInstance().setDeviceAuthKey(params[1]);

                                        // 重新构建缓存
                                        EmployeeCache.getInstance().buildAll(false);

                                        // 刷新通讯录
                                        EappContactLogic.getInstance().requestDeptTree(1, 1, 500);
                                        EappContactLogic.getInstance().startQueryBuddyStaffInfo();

                                        // 刷新eapp
                                        EappLogic.getInstance().refreshEapps();
                                        getInstance().fetchCorpDetail();
                                        PinEventLogic.getInstance().requestSync();
                                        // 查询群应用联系人
                                        GroupAppLogic.getInstance().sendGetAppContactsCommand();
                                        // 获取白名单
                                        WhiteListManager.getInstance().requestWhiteList();
                                        // 通知认证状态改变
                                        notifyAuthChanged(true);
                                    } else {
                                        AccountManager.getInstance().setCorpAuthed(false);
                                        AccountManager.getInstance().setDeviceAuthKey(params[1]);
                                        EappContactLogic.getInstance().clearData();
                                        EappLogic.getInstance().refreshEapps();
                                        WhiteListManager.getInstance().setWhiteList(null);
                                        notifyAuthChanged(false);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case "update":
                    break;
                case "join":
                    // Only the key "true" counts as a successful join: the login stage is advanced
                    // and pending requests are reset before CorpJoinEvent is posted. Any other key
                    // sends UI event 8.
                    if ("true".equals(event.getKey())) {
                        // 更新员工登录阶段
                        EmployeeGateLogic.advanceLoginStage(0);
                        EmployeeGateLogic.resetPendingRequest();
                        // 通知加入企业
                        HiApplication.getInstance().postEvent(new CorpJoinEvent());
                    } else {
                        UIEvent.getInstance().sendEvent(8);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private CorpLogic() {
    }

    /**
     * 获取CorpLogic的实例
     * @return 返回CorpLogic实例
     */
    public static CorpLogic getInstance() {
        if (instance == null) {
            synchronized (CorpLogic.class) {
                if (instance == null) {
                    instance = new CorpLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 主动触发日志上传操作，上传指定时间段的日志
     *
     * @param start 上传问题时间点的开始时间，精确到毫秒
     * @param end   上传问题时间点的结束时间，精确到毫秒
     */
    public void requestLogUpload(final long start, final long end) {
        // Builds a synthetic "sysServer" issue_command and sends it through handleCommandEvent, so
        // a manual upload passes the same validation and upload path as a pushed one.
        ParamsEntity paramsEntity = new ParamsEntity();
        paramsEntity.setUploadType("1");
        // Converts milliseconds to seconds by integer division; for example, a start of
        // 1,700,000,123 ms becomes 1,700,000 s.
        paramsEntity.setBeginTimestamp(start / 1000);
        paramsEntity.setDestUrl("http://logs.example/monitor/index.php/upload/log");

        // The end time is the current time, not the end argument, which appears only inside the
        // trace id. The validation therefore needs start to lie before now.
        paramsEntity.setEndTimestamp(System.currentTimeMillis() / 1000);

        IssueCommandEntity issueCommandEntity = new IssueCommandEntity();
        issueCommandEntity.setCommandType(ISSUE_COMMAND_TYPE.UPLOAD_LOG);
        // Platform 8 and a non-empty trace id satisfy the checks in handleCommandEvent.
        issueCommandEntity.setPlatform(8);
        issueCommandEntity.setType("voip");
        // Trace id format is accountId_end_now.
        issueCommandEntity.setTraceId(AccountManager.getInstance().getAccountId() + "_" + end + "_" + System.currentTimeMillis());
        issueCommandEntity.setContentEntity(paramsEntity);

        EventEntity eventEntity = new EventEntity();
        eventEntity.setKey("");
        eventEntity.setSource("sysServer");
        eventEntity.setType("issue_command");
        eventEntity.setIssueCommand(issueCommandEntity);
        // Shifting the server time left by 20 bits multiplies it by 1,048,576. handleCommandEvent
        // saves this value as the latest event timestamp.
        eventEntity.setTimestamp(ServerTimeManager.getInstance().getServerTime() << 20);

        handleCommandEvent(eventEntity);
    }

    @Override
    public void onCommandTimeout(BaseCommand baseCommand) {
    }

    @Override
    public void onResponse(final BaseResponse baseResponse, BaseCommand baseCommand) {
        // Each push carries one event; it is wrapped in a list so it goes through the same batch
        // path as processEvents callers.
        if (baseResponse instanceof CorpEventNotifyResponse) {
            CorpEventNotifyResponse response = (CorpEventNotifyResponse) baseResponse;
            List<EventEntity> eventEntities = new ArrayList<EventEntity>();
            eventEntities.add(response.getEvent());
            processEvents(eventEntities);
        }
    }

    /**
     * 联系人是否在当前企业
     * @param contact ContactsSelectSort
     * @return boolean
     */
    public boolean isSortInOwnCorp(final ContactsSelectSort contact) {
        // True only when the contact is known locally and belongs to the current authenticated
        // corp; an unknown imid gives false.
        Contact con = ContactManager.getInstance().findContact(contact.getImid());
        if (con != null) {
            if (getInstance().isCurrentCorp(con.getCorpId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 批量处理Event
     * @param events List<EventEntity>
     */
    public void processEvents(final List<EventEntity> events) {
        // A null list is ignored. Events are handled one by one in list order, so later events see
        // state written by earlier ones.
        if (events != null) {
            for (EventEntity event : events) {
                processEvent(event);
            }
        }
    }

    /**
     * 执行认证
     *
     * @param context Activity.
     */
    public boolean gotoAuth(final Context context) {
        // Request type 125 is passed into the auth page URL; request code -1 makes
        // startAuthActivity use a plain start instead of a start for result.
        return redirectToAuthIfNeeded(context, 125, -1);

    }

    /**
     * 处理用户登录的结果
     * @param loginInfo UserAuthEntity
     */
    public void handleLoginResult(final UserAuthEntity loginInfo) {
        getInstance().processLoginResult(loginInfo);
    }

    /**
     * 判断当前用户是否存在企业且企业尚未认证
     *
     * @param checkLocked 为true时，先检查本地认证状态标记
     * @return true if a corp exists and is not yet authenticated, otherwise false.
     */
    public boolean isCorpAuthed(final boolean checkLocked) {
        // Despite the name, this returns true when a corp exists and is not yet authenticated.
        // With checkLocked set, it first requires that a login result has been processed; before
        // that it returns false.
        if (checkLocked && !getInstance().isAuthed()) {
            return false;
        }

        UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
        return userAccount != null && userAccount.getCorpId() > 0
                && !userAccount.isAuthed();
    }

    /**
     *  设置认证状态
     *  @param val boolean 是否认证过
     */
    public void setAuthed(final boolean val) {
        synchronized (authLock) {
            this.authed = val;
        }
    }

    /**
     * start auth webpage activity.
     * @param context  Activity content
     */
    public void startAuthActivity(final Context context, final int requestType, final int requestCode) {
        // The BeepLogic verifying flag is set before launch, so further calls open nothing while
        // it stays set.
        if (!BeepLogic.getInstance().isVerifying()) {
            BeepLogic.getInstance().setVerifying(true);
            BeepLogic.getInstance().resetVerifyState();
            Intent intent = new Intent(context, HiAppActivity_.class);
            // The request type is passed to the page as the hi_client_data query parameter.
            String url = WebAppUtils.appendQueryParam(Constant.AUTH_PAGE_URL,
                    "hi_client_data", requestType + "");
            intent.putExtra("hi_app_url", url);
            intent.putExtra("hiAppKey", "-1");
            intent.putExtra("is_root", true);
            intent.putExtra("title", context.getString(R.string.do_auth_title));
            intent.putExtra("type", 0);
            intent.putExtra("show_menu", false);
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context. Such a context also cannot start for a result, so it always
            // uses startActivity.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if(!(context instanceof Activity) || requestCode == -1){
                context.startActivity(intent);
            }else{
                ((Activity)context).startActivityForResult(intent, requestCode);
            }

        }
    }

    /**
     * 保存CorpEntity
     * @param corp CorpEntity
     */
    public void saveCorpEntity(final CorpEntity corp) {
        getInstance().saveCorp(corp);
    }

    /**
     * 执行认证
     * @param activity Activity.
     * @param requestCode 请求码
     */
    public boolean gotoAuthForResult(final Activity activity, final int requestCode) {
        return redirectToAuthIfNeeded(activity, 125, requestCode);
    }

    /**
     * 分享联系人是否在当前企业
     * @param contact ShareContactSort
     * @return boolean
     */
    public boolean isContactInCorp(final ShareContactSort contact) {
        // Same rule as isSortInOwnCorp, but the contact is looked up by its selected id.
        Contact con = ContactManager.getInstance().findContact(contact.getSelectedId());
        if (con != null) {
            if (getInstance().isCurrentCorp(con.getCorpId())) {
                return true;
            }
        }
        return false;
    }



    /**
     * 判断是否是当前的认证通过的企业
     *
     * @param corpId corp id
     * @return true or false
     */
    public boolean isCurrentCorp(final long corpId) {

        // Corp id 0 is never current. A negative id cannot match either, because the account's
        // corp id must be above 0 and authenticated.
        if (corpId != 0) {
            UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
            return userAccount != null && userAccount.getCorpId() > 0
                    && userAccount.isAuthed() && corpId == userAccount.getCorpId();
        }
       return false;
    }

    /**
     * 根据企业id(corpId)查询数据库得到对应的corp实体
     * @param corpId Corp ID
     * @return CorpEntity
     */
    public CorpEntity getCorpById(final long corpId) {
        // Ids of 0 or less return null without a database read, which lets callers pass an
        // account's unset corp id directly.
        if (corpId <=  0) {
            return null;
        }
        return (CorpEntity) CorpDatabase.getInstance().get(corpId);
    }

    @Override
    public List<String> getCommandNames() {
        // Registering this command name is what routes corp event pushes to onResponse.
        List<String> commands = new ArrayList<String>();
        // eapp
        commands.add("event:event_notify");
        return commands;
    }

    /**
     * 获取企业详情并更新本地数据库
     */
    public void fetchCorpDetail() {
        // Only authenticated accounts fetch details; otherwise no request is made and no
        // GetCorpDetailEvent is posted.
        if (!AccountManager.getInstance().getCurrentAccount().isAuthed()) {
            return;
        }
        HttpClientMgr.getInstance().request(corpInfoUrl, null, new MessageListener() {

            @Override
            public void fail(final int code, final String msg) {
                LogUtil.d("CorpLogic", "Failed to get corp info !");
            }

            @Override
            public void receive(final String msg) {
                try {
                    JSONObject response = new JSONObject(msg);
                    int code = response.optInt("code");
                    // Only a JSON code of 200 with a "corp" object writes data. Each field is
                    // written only when non-blank, so empty server values never overwrite stored
                    // ones. The short name goes to corp_name and the full name to
                    // corp_entire_name.
                    if (code == 200) {
                        JSONObject corpObj = response.optJSONObject("corp");
                        if (corpObj != null) {
                            String id = corpObj.optString("id");
                            String name = corpObj.optString("name");
                            String shortName = corpObj.optString("shortName");
                            String logo = corpObj.optString("logo");
                            String qrcodeUrl = corpObj.optString("qrcodeUrl");
                            ContentValues values = new ContentValues();
                            if (StringUtils2.isNotBlank(shortName)) {
                                values.put("corp_name", shortName);
                            }
                            if (StringUtils2.isNotBlank(name)) {
                                values.put("corp_entire_name", name);
                            }
                            if (StringUtils2.isNotBlank(logo)) {
                                values.put("corp_logo", logo);
                            }
                            if (StringUtils2.isNotBlank(qrcodeUrl)) {
                                values.put("corp_qrcode", qrcodeUrl);
                            }
                            CorpDatabase.getInstance().updateByKey(values, "_id", id);
                        }
                    }
                    // Posted with the JSON code for any parseable reply, including codes other
                    // than 200; it is not posted on HTTP failure or when parsing fails.
                    HiApplication.getInstance().postEvent(new GetCorpDetailEvent(code));
                } catch (JSONException e) {
                    LogUtil.d("CorpLogic", "Failed to parse corp info !");
                }
            }
        });
    }

    /**
     * 获取当前企业信息
     *
     * @return 当前企业信息
     */
    public CorpEntity getCurrentCorp() {
        // No account gives null, and so does an account whose corp id is 0 or less, through
        // getCorpById.
        UserAccount userAccount =  AccountManager.getInstance().getCurrentAccount();
        if (null != userAccount) {
            return getCorpById(userAccount.getCorpId());
        } else {
            return null;
        }
    }

    /**
     * 是否存在企业且已认证
     * true 存在企业且已认证   false 不存在 or 存在未认证
     * @return 是否存在企业且已认证
     */
    public boolean isCurrentCorpAuthed() {
        UserAccount userAccount =  AccountManager.getInstance().getCurrentAccount();
        if (null != userAccount
                && userAccount.getCorpId() > 0L
                && userAccount.isAuthed()) {
            return true;
        }
        return false;
    }

    /**
     * 是否存在企业 无论是否认证
     * true 存在企业  false 不存在
     * @return 是否存在企业
     */
    public boolean hasCurrentCorp() {
        UserAccount userAccount =  AccountManager.getInstance().getCurrentAccount();
        if (null != userAccount && userAccount.getCorpId() > 0L) {
            return true;
        }
        return false;
    }

    /**
     * 是否默认企业 无论是否认证
     * true 默认企业  false 非默认企业
     *
     * @return boolean
     */
    public boolean isDefaultCorp() {
        // Reads the corp id kept in AccountManager, with no auth check; only corp id 1 counts as
        // the default.
        if (AccountManager.getInstance().getCorpId() == 1L) {
            return true;
        }
        return false;
    }

    /**
     * 是否默认企业 已认证
     * true 默认企业  false 非默认企业
     *
     * @return boolean
     */
    public boolean isDefaultCorpAuthed() {
        UserAccount userAccount =  AccountManager.getInstance().getCurrentAccount();
        if (null != userAccount
                && userAccount.getCorpId() == 1L
                && userAccount.isAuthed()) {
            return true;
        }
        return false;
    }

    /**
     * 异步读取当前企业并通知管理权限
     */
    public void refreshManageAuthority () {
        // The database read runs on TaskExecutor off the calling thread, and an event is posted
        // only if the current corp row exists.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CorpEntity currentCorp = getCurrentCorp();
                if (null != currentCorp) {
                    HiApplication.getInstance().postEvent(new GetManageAuthorityEvent(currentCorp.getIsManager(), null));
                }
            }
        });
    }

    /**
     * 用户是否认证
     *
     * @return 用户是否已经认证
     */
    public boolean isAuthed() {
        synchronized (authLock) {
            return authed;
        }
    }

}
