/*
 * Coordinates one voice or conference call at a time. CallInteractor2 reports call events through
 * the VoiceInteractor callbacks, and this presenter passes them on to the call screen, ringer,
 * status bar, proximity sensor and the registered listener sets. init(Context) must run first to
 * store the context and register with CallInteractor2. initialize(...) then builds the per-call
 * helpers when a call starts, and tearDown() clears the call so that attemptCleanup() can drop
 * those helpers. Outgoing requests (dialDouble, dialMulti, joins, transfers) check account rights
 * and runtime permission, hand the work to CallInteractor2 and turn its return code into a toast
 * or dialog, while results that need a user choice when no call screen exists are parked in
 * pendingCallData and replayed once InCallActivity attaches.
 */
package com.baidu.hi.voice.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Logo;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.eapp.entity.EmployeeAttrEntity;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.ActivityRouter;
import com.baidu.hi.logic.ConfStateManager;
import com.baidu.hi.logic.ContactLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ActivityLauncher;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StatEvents;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.voice.request.DeclineRequest;
import com.baidu.hi.voice.request.DialRequest;
import com.baidu.hi.voice.request.IncomingDialRequest;
import com.baidu.hi.voice.request.MemberQueryRequest;
import com.baidu.hi.voice.request.MultiConfRequest;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.interactor.EntryState;
import com.baidu.hi.voice.interactor.VoiceInteractor;
import com.baidu.hi.voice.presenter.CallEventListeners.*;
import com.baidu.hi.voice.multimedia.CallDataBundle;
import com.baidu.hi.voice.multimedia.CancelResponse;
import com.baidu.hi.voice.multimedia.IncomingCall;
import com.baidu.hi.voice.multimedia.NetworkStatus;
import com.baidu.hi.voice.record.VoipRecordActivity;
import com.baidu.hi.voice.record.logic.ConferenceRecordManager;
import com.baidu.hi.voice.utils.AvatarLoader;
import com.baidu.hi.voice.utils.CallRinger;
import com.baidu.hi.voice.utils.CallStateNotifier;
import com.baidu.hi.voice.utils.LoadCallbacks.MemberListCallback2;
import com.baidu.hi.voice.utils.AudioRecordUtil;
import com.baidu.hi.voice.utils.PhoneContactQuery;
import com.baidu.hi.voice.utils.ProximitySensor;
import com.baidu.hi.voice.utils.VoiceCallUtils;
import com.baidu.hi.voice.utils.VoiceContactResolver;
import com.baidu.hi.voice.utils.VoiceDaemonService;
import com.baidu.hi.voice.utils.VoiceModeManager;
import com.baidu.hi.voice.view.AnotherIncomingCall;
import com.baidu.hi.voice.view.InCallActivity;
import com.baidu.hi.voice.view.OfflineOnGoingConf;
import com.baidu.hi.voice.view.StatusBarNotifier;
import com.baidu.hi.voice.view.VoipTopicMemberChooseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * 通话管理器：处理通话界面、业务回调与各类状态监听的转发
 */
public class VoiceManager implements VoiceInteractor {

    /**
     * Created lazily by getInstance(), so every caller shares this one presenter and all of its
     * per-call state.
     */
    private static VoiceManager instance = null;
    /**
     * Set only by init(Context). Resource lookups, intents and the VoiceController built in
     * initialize() all read it, so init must run before any call flow starts.
     */
    Context mContext;
    /**
     * Non-null from initialize() until tearDown(). Most callbacks return early or skip work when
     * it is null, and attemptCleanup() only proceeds once it is null again.
     */
    VoiceCall currentCall = null;
    /**
     * Assigned in initialize(). attemptCleanup() removes its listeners but does not null it, and
     * the next initialize() assigns it again.
     */
    CallInteractor2 interactor;
    /**
     * Set and cleared by setInCallActivity. The on*Result callbacks show their dialog only while
     * it is non-null, and otherwise park the result in pendingCallData.
     */
    InCallActivity inCallActivity;
    /**
     * Created per call in initialize() and nulled by attemptCleanup(). Delayed tasks that use it
     * re-check it for null when they run.
     */
    CallRinger callRinger;
    private StatusBarNotifier statusBarNotifier; //状态条
    private ProximitySensor proximitySensor; //接近传感器
    private boolean initialized = false; //是否初始化
    private VoiceModeManager modeManager;    //语音模式管理器
    private AvatarLoader avatarLoader;
    private VoiceController voiceController;
    /**
     * Last state seen by onCallStateChanged or onIncomingCall. startOrFinishUi compares each new
     * state against it, so it must be overwritten only after that comparison. tearDown resets it
     * to IDLE.
     */
    private VoiceCall.CallState callOriginState = VoiceCall.CallState.IDLE; //通话状态
    /**
     * A second incoming call that arrives while one is active. onAnotherIncomingCall sets it, and
     * it is cleared when the AnotherIncomingCall screen reports that it was destroyed.
     */
    private IncomingCall incomingCall = null;
    AnotherIncomingCall anotherIncomingCall;
    /**
     * inCallUiShown stays true once the screen has shown for this call, until tearDown or the
     * screen is destroyed. inCallUiVisible follows each show or hide report from
     * onInCallUiShowing.
     */
    private boolean inCallUiShown = false;//控制界面-是否显示
    private boolean inCallUiVisible = false;//控制界面-是否可见
    private boolean anotherIncomingCallShowing = false;
    private WakeLock wakeLock = null; //电源锁
    private WifiLock wifiLock = null; //无线网络锁
    /**
     * Holds the delayed task started by onStatusNotify, which runs handleIdleRunnable after 5
     * seconds of non-zero status. It is cancelled when the status drops back to zero, when
     * hands-free turns off, or during cleanup.
     */
    private Future networkProbeFuture; //网络检测
    /**
     * A single shared instance, so onStatusNotify can schedule it without allocating. It re-checks
     * callRinger because cleanup may null the ringer before the task fires.
     */
    private final Runnable handleIdleRunnable = new Runnable() {
        @Override
        public void run() {
            if (callRinger != null)
                callRinger.handleStateIdle();
        }
    };
    /**
     * The choice or confirm dialog currently shown. The on*Result callbacks open a new one only
     * while this is null, and each dialog's dismiss listener clears it.
     */
    Dialog dialog;
    /**
     * The timeout prompt opened by scheduleTimeoutPrompt. onCallStateChanged dismisses it once the
     * call is established, and onAnotherIncomingCall dismisses it before the second incoming
     * screen opens.
     */
    Dialog timeoutDialog;
    /**
     * Set when the timeout prompt could not be shown, either because there was no top activity or
     * because DialogManager returned null. While it is true, each addStateChangeListener call
     * retries the prompt for pendingTimeoutCall.
     */
    boolean hasPendingTimeoutCall = false;//等待超时对话框呼叫
    VoiceCall pendingTimeoutCall = null;//呼叫超时
    /**
     * Filled by onItemsLoaded once conference details have loaded. getOfflineConferences() exposes
     * it to the offline conference screen.
     */
    List<Conference> offlineConferences;//待定会议列表
    /**
     * 状态、事件监听-缓存
     */
    private final Set<StateChangeListener> stateChangeListeners = new HashSet<>();
    /**
     * The listener collections are HashSets. Adding the same listener twice keeps one entry, and
     * dispatch follows hash order, not registration order.
     */
    private final Set<IncomingCallListener> incomingCallListeners = new HashSet<>();
    private final Set<AddMemberFinishedListener> addMemberFinishedListeners = new HashSet<>();
    private final Set<MemberListListener> memberListListeners = new HashSet<>();
    private final Set<MemberJoinListener> memberJoinListeners = new HashSet<>();
    private final Set<MemberLeaveListener> memberLeaveListeners = new HashSet<>();
    private final Set<MembersRefreshListener> membersRefreshListeners = new HashSet<>();
    private final Set<CallAddedListener> callAddedListeners = new HashSet<>();
    private final Set<CallDurationListener> callDurationListeners = new HashSet<>();
    private final Set<ContactLoadListener> contactLoadListeners = new HashSet<>();
    private final Set<TimerListener> timerListeners = new HashSet<>();
    private final Set<AudioMuteListener> audioMuteListeners = new HashSet<>();
    private final Set<CallItemsListener> callItemsListeners = new HashSet<>();
    private final Set<CallLifecycleListener> callLifecycleListeners = new HashSet<>();
    private final Set<MembersLoadedListener> membersLoadedListeners = new HashSet<>();
    /**
     * Single-slot listeners. Setting a new one replaces the old one, unlike the set-based
     * listeners above.
     */
    private CallInfoListener callInfoListener = null;
    private CallModeListener callModeListener = null;
    /**
     * Holds at most one deferred result. Its type (1 to 7) selects which on*Result method
     * dispatchPendingCallData replays, and dismissing the replayed dialog clears it.
     */
    CallDataBundle pendingCallData;

    /**
     * Private, so getInstance() is the only way to obtain the presenter.
     */
    private VoiceManager() {
    }

    /**
     * 获取 wake lock 和 wifi lock
     */
    private void acquireWakeLocks() {
        // The wake lock is created once and reused across calls. PARTIAL_WAKE_LOCK keeps the CPU
        // running while the screen is off during a call.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Baiduhi:InCallPresenterWakeLock");
        }

        // The Wi-Fi lock is created only if Wi-Fi is on when this runs. If Wi-Fi is off, wifiLock
        // stays null for this call, and a later call creates it if Wi-Fi is on by then.
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wm.isWifiEnabled() == true){
                wifiLock = wm.createWifiLock("InCallPresenterWifiLock");
            }
        }


        // The isHeld guards stop a second acquire from stacking another count on these
        // reference-counted locks, so one releaseWakeLocks pass frees them.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }
    /**
     * 释放 wake lock 和 wifi lock
     */
    private void releaseWakeLocks() {
        // Only held locks are released, because release on an unheld reference-counted lock
        // throws. The guard also lets tearDown run more than once without error.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
    /**
     * Matches by imid, not by object identity, so a Participant object taken from an event still
     * updates the call's own member entry. Every entry with that imid is updated. Without a
     * current call nothing happens.
     */
    private void setMemberSpeakerVolume(Participant member, int status) {
        if (currentCall == null) return;
        List<Participant> members = currentCall.getMembers();
        for (Participant participant : members) {
            if (participant.imid == member.imid) {
                participant.setSpeakerVolume(status);
            }
        }
    }

    /**
     * Counts only for entry 11 with a non-null phone list. Each non-empty phone is checked first
     * against ContactLogic, then against the device phone contacts, and otherwise counts as
     * external. Example: phones "a", "", "b", "c", with "a" known to ContactLogic and "b" in the
     * phone contacts, give setRetries(1), setTimeout(1) and setSequence(1), and the empty string
     * is skipped. A zero count leaves that EntryState field unchanged.
     */
    private void applyDialCounts(EntryState state, List<String> phones) {
        if (phones == null || state.getEntry() != 11) {
            return;
        }

        int contactCount = 0;
        int externalCount = 0;
        int managerCount = 0;

        for (String phone : phones) {
            if (TextUtils.isEmpty(phone)) {
                continue;
            }

            if (ContactLogic.getInstance().findByPhone(phone) != null) {
                managerCount++;
            } else if (PhoneContactQuery.findContactByPhone(HiApplication.getInstance(), phone) != null) {
                contactCount++;
            } else {
                externalCount++;
            }
        }

        if (externalCount != 0) {
            state.setSequence(externalCount);
        }

        if (managerCount != 0) {
            state.setRetries(managerCount);
        }

        if (contactCount != 0) {
            state.setTimeout(contactCount);
        }
    }
    /**
     * Creation is synchronized on the class so that two threads cannot both see null and build two
     * presenters. The return reads the field after the block.
     */
    public static VoiceManager getInstance() {
        synchronized (VoiceManager.class) {
            if (instance == null)
                instance = new VoiceManager();
        }
        return instance;
    }

    /**
     * Replays the stored result by calling its on*Result method again. inCallActivity is already
     * set when this runs, so that method takes its dialog branch if no dialog is open.
     * pendingCallData is not cleared here: the replayed dialog's dismiss listener clears it, and
     * if a dialog is already open the data simply stays stored.
     */
    private void dispatchPendingCallData() {
        if (pendingCallData != null) {
            switch (pendingCallData.type) {
                case 1:
                    onAudioResult(pendingCallData.peerQuery, pendingCallData.desc);
                    break;
                case 2:
                    onInviteResult(pendingCallData.oppositeUid, pendingCallData.cid, pendingCallData.sessionId, pendingCallData.desc);
                    break;
                case 3:
                    onVideoResult(pendingCallData.transferQuery, pendingCallData.desc);
                    break;
                case 4:
                    onConferenceJoinResult(pendingCallData.conversation, pendingCallData.desc);
                    break;
                case 5:
                    onGroupError(pendingCallData.conversation, pendingCallData.desc);
                    break;
                case 6:
                    onMessage(pendingCallData.desc);
                    break;
                case 7:
                    onConferenceResult(pendingCallData.callInfo, pendingCallData.desc);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A finishing activity counts as inactive, so a new InCallActivity may be started while the
     * old one is still closing.
     */
    private boolean isInCallActivityActive() {
        return inCallActivity != null && !inCallActivity.isFinishing();
    }
    /**
     * Proceeds only after tearDown has cleared both initialized and currentCall, and otherwise
     * only logs. It undoes the registrations made by initialize(): sensor, mode manager, ringer,
     * status bar, controller and interactor listeners. Only five listener sets are cleared. The
     * rest keep the listeners that screens registered, across calls.
     */
    private void attemptCleanup() {
        boolean shouldCleanup = (!initialized && currentCall == null);
        LogUtil.voip("InCallPresenter", "attemptCleanup? " + shouldCleanup);

        if (shouldCleanup) {
            inCallUiVisible = false;

            if (avatarLoader != null) {
                avatarLoader.clearCache();
            }

            if (proximitySensor != null) {
                // The sensor is detached from the activity before the reference is dropped, so it
                // no longer points at that screen.
                if (inCallActivity != null) {
                    proximitySensor.detachActivity(inCallActivity);
                }
                proximitySensor = null;
            }

            if (modeManager != null) {
                modeManager.removeListener(voiceController);
                modeManager = null;
            }

            if (callRinger != null) {
                removeIncomingCallListener((IncomingCallListener) callRinger);
                removeCallLifecycleListener((CallLifecycleListener) callRinger);
                removeStateChangeListener((StateChangeListener) callRinger);
                VoiceDaemonService.removeScreenOffListener(callRinger);

                // The idle probe task feeds the ringer, so it is cancelled together with the
                // ringer. The task's runnable also checks the ringer for null.
                if (networkProbeFuture != null) {
                    networkProbeFuture.cancel(true);
                    networkProbeFuture = null;
                }

                callRinger = null;
            }

            if (statusBarNotifier != null) {
                statusBarNotifier.clear();
                removeCallLifecycleListener(statusBarNotifier);
                statusBarNotifier = null;
            }

            inCallActivity = null;

            if (voiceController != null) {
                VoiceDaemonService.removeHeadsetPlugListener(voiceController);
                VoiceDaemonService.removeBluetoothListener(voiceController);
                VoiceDaemonService.removeNetworkStateListener(voiceController);
                voiceController.setListener(null);
                removeStateChangeListener(voiceController);
                voiceController = null;
            }

            // The interactor itself is not nulled. Only this presenter's hooks are removed, and
            // the next initialize() assigns it again.
            if (interactor != null) {
                VoiceDaemonService.removeNetworkStateListener(interactor);
                VoiceDaemonService.removePstnStateListener(interactor);
                interactor.setCallStateListener(null);
            }

            incomingCallListeners.clear();
            memberJoinListeners.clear();
            memberLeaveListeners.clear();
            membersRefreshListeners.clear();
            callAddedListeners.clear();

            LogUtil.voip("InCallPresenter", "Finished InCallPresenter.CleanUp");
        }
    }
    /**
     * 开启通话界面
     */
    private void startInCallActivity() {
        // Launches the call screen from the stored context. createInCallIntent sets NEW_TASK
        // because that context may not be an Activity.
        mContext.startActivity(createInCallIntent());
    }
    /**
     * 创建呼叫Intent
     * @return 呼叫Intent
     */
    private Intent createInCallIntent() {
        final Intent inCallIntent = new Intent(Intent.ACTION_MAIN, null);
        // NEW_TASK allows launching from a non-Activity context. EXCLUDE_FROM_RECENTS keeps the
        // call screen out of the recents list. NO_USER_ACTION suppresses the user-leave hint on
        // the activity being paused.
        inCallIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        inCallIntent.setClass(mContext, InCallActivity.class);
        return inCallIntent;
    }
    /**
     * Uses the same imid matching as setMemberSpeakerVolume, but writes the role field. Without a
     * current call it does nothing.
     */
    private void updateMemberRole(Participant member, int status) {
        if (currentCall == null) return;
        List<Participant> members = currentCall.getMembers();
        for (Participant participant : members) {
            if (participant.imid == member.imid) {
                participant.setRole(status);
            }
        }
    }
    /**
     * Dialogs must be created on the main thread, so the runnable runs directly when already there
     * and is posted otherwise. Dismissing the dialog clears both dialog and pendingCallData, which
     * lets the next result show and drops any stored replay.
     */
    private void showConfirmCallbackDialog(final String title, final String desc, final String button,
                                    final DialogManager.DialogCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dialog = DialogManager.getInstance().showConfirmDialog(title, desc, button, callback);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg) {
                        dialog = null;
                        pendingCallData = null;
                    }
                });
            }
        };
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            HiApplication.getInstance().runOnMainThread(r);
        }
    }
    /**
     * Two-button version of showConfirmCallbackDialog, with the same hop to the main thread and
     * the same cleanup on dismiss.
     */
    private void showCallbackDialog(final String title, final String desc, final String button1, final String button2,
                                    final DialogManager.DialogCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dialog = DialogManager.getInstance().showChoiceDialog(title, desc, button1, button2, callback);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg) {
                        dialog = null;
                        pendingCallData = null;
                    }
                });
            }
        };
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            HiApplication.getInstance().runOnMainThread(r);
        }
    }
    /**
     * 是否有座机：名为"座机"的属性第一个值非空
     */
    public static boolean hasLandline(List<EmployeeAttrEntity> list) {
        // Returns true at the first attribute named 座机 whose value array exists and whose first
        // element is non-empty. Values after the first are not checked, and an empty list gives
        // false.
        for (EmployeeAttrEntity entity : list) {
            if ((TextUtils.equals(entity.getName(), "座机"))) {
                if (null != entity.getValues() && entity.getValues().length > 0 && false == TextUtils.isEmpty(entity.getValues()[0]))
                    return true;
            }
        }
        return false;
    }

    /**
     * 检查拨打电话号码的权限，仅对只有号码的双人呼叫做检查
     */
    private boolean checkDialPermission(DialRequest request2) {
        // Only calls to a bare phone number with no user id are checked; any request with a user
        // id passes. For a phone call the rules run in order: no corp, then no multi-party auth,
        // then no landline, each showing its own toast and returning false. Only a corp account
        // with multi-party auth and a landline passes.
        if (request2.oppositeUid == 0 && request2.phone != null) {
            if (EappManager2.getInstance().hasCorp() == false) {
                //没有企业的没有呼叫非Baiduer的号段
                ToastUtil.showToast(R.string.no_baiduer_recall_all_number);
            } else if (EappManager2.getInstance().hasMultiAuth() == false) {
                //非多方开通用户没有呼叫非Baiduer权限
                ToastUtil.showToast(R.string.no_auth_dial_number);
            } else {
                if (hasLandline(AccountManager2.getInstance().getCurrentAccount().getEmployee().parseAndGetEntities()))
                    return true;
                //多方开通用户，但没有座机，没有呼叫非Baiduer用户权限
                ToastUtil.showToast(R.string.no_tel_dial_number);
            }
            return false;
        }
        return true;
    }

    /**
     * 检查多方拨号权限，没有权限时去掉电话号码
     */
    private boolean checkMultiConfPermission(MultiConfRequest request) {
        // An account with multi-party auth and a landline passes, and the request is left
        // untouched.
        if (EappManager2.getInstance().hasMultiAuth()) {
            if (hasLandline(AccountManager2.getInstance().getCurrentAccount().getEmployee().parseAndGetEntities()))
                return true;
        }
        // With at least one member uid the call still goes ahead, but any phone numbers are
        // removed from the request and a toast explains why, chosen in the same corp, auth,
        // landline order. Example: uids [5] and phones ["x"] on an account with no corp give
        // phones = null, the no-corp toast, and true.
        if (request.memberUids != null && request.memberUids.isEmpty() == false) {
            if (request.phones != null && request.phones.isEmpty() == false) {
                request.phones = null;
                if (EappManager2.getInstance().hasCorp() == false) {
                    //没有企业的没有呼叫非Baiduer的号段
                    ToastUtil.showToast(R.string.no_baiduer_recall_number);
                } else if (EappManager2.getInstance().hasMultiAuth() == false) {
                    //非多方开通用户没有呼叫非Baiduer权限
                    ToastUtil.showToast(R.string.no_auth_recall_number);
                } else {
                    //多方开通用户，但没有座机，没有呼叫非Baiduer用户权限
                    ToastUtil.showToast(R.string.no_tel_recall_number);
                }
            }
            return true;
        }

        // Reaching this point means there are no member uids, so once phones are refused nothing
        // is left to dial: a toast is shown and false is returned.
        if (EappManager2.getInstance().hasCorp() == false) {
            //没有企业的没有呼叫非Baiduer的号段
            ToastUtil.showToast(R.string.no_baiduer_recall_all_number);
        } else if (EappManager2.getInstance().hasMultiAuth() == false) {
            //非多方开通用户没有呼叫非Baiduer权限
            ToastUtil.showToast(R.string.no_auth_dial_number);
        } else {
            ToastUtil.showToast(R.string.no_tel_dial_number);
        }
        return false;
    }
    /**
     * 根据新的通话状态打开或关闭通话界面
     */
    private void startOrFinishUi(VoiceCall.CallState newState) {
        // Acts only when the state differs from callOriginState, so repeated reports of one state
        // neither relaunch nor finish the screen. The UI starts for in-call states, for network
        // probing, or for a disconnect while the interactor reports no call in progress. INCOMING
        // opens the screen through its own branch. Any other change with no current call finishes
        // the screen and tries cleanup.
        LogUtil.voip("InCallPresenter", "startorFinish newState: " + newState + " mCallOriginState: " + callOriginState);
        boolean showCallUi = false;
        if (newState != callOriginState) {
            // && binds tighter than ||, so the isCallInProgress check applies only to the
            // DISCONNECTED case.
            if (VoiceCall.CallState.isInCall(newState) || newState == VoiceCall.CallState.NETWORK_PROBING ||
                    newState == VoiceCall.CallState.DISCONNECTED && !interactor.isCallInProgress()) {
                showCallUi = true;
            }
            LogUtil.voip("InCallPresenter", "isShowInCall: " + showCallUi + " isActivityStarted(): " + isInCallActivityActive());
            LogUtil.voip("InCallPresenter", "mCallHandler.isCreateConfSuccess(): " + interactor.isCallInProgress());
            // When the Logo activity is on top, UI event 105 is sent and ActivityRouter redirects
            // away from it before the call screen starts.
            if (showCallUi && !isInCallActivityActive()) {
                LogUtil.voip("InCallPresenter", "Start in call UI");
                BaseBridgeActivity baseActivity = BaseActivity.getTopActivity();
                if (baseActivity instanceof Logo) {
                    UIEvent.getInstance().sendEvent(105);
                    ActivityRouter.redirectFromLogo(baseActivity);
                }
                startInCallActivity();
                return;
            } else if (newState == VoiceCall.CallState.INCOMING) {
                LogUtil.voip("InCallPresenter", "Start Full Screen in call UI in kitkat InCallUI App");
                if (isInCallActivityActive()) { inCallActivity.dismissPendingDialogs(); }
                BaseBridgeActivity baseActivity = BaseActivity.getTopActivity();
                if (baseActivity instanceof Logo) {
                    UIEvent.getInstance().sendEvent(105);
                    ActivityRouter.redirectFromLogo(baseActivity);
                }
                Intent intent = new Intent(mContext, InCallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                statusBarNotifier.updateNotification(currentCall);
                return;
            } else if (currentCall == null) {
                finishInCallActivity();
                attemptCleanup();
            }
        }
    }
    /**
     * A null list is ignored. Each member is matched into currentCall by imid.
     */
    private void setSpeakerVolumeForAll(List<Participant> members, int volumeStatus) {
        if (members == null) return;
        for (Participant member : members) {
            setMemberSpeakerVolume(member, volumeStatus);
        }
    }
    /**
     * True only for a double call whose current party's corpId EappManager2 reports as the user's
     * own corp. Null or multi calls give false.
     */
    private boolean isSameCorpDoubleCall(VoiceCall call) {
        if (call != null && call.isDoubleCall() &&
                EappManager2.getInstance().isSameCorp(call.getCurrentParty().corpId)) {
            // 双人电话呼叫方和被呼叫方来自同一企业
            return true;
        }else{
            return false;
        }
    }
    /**
     * If the first member is the current user, that member is removed from the passed list so the
     * retry targets only others. The recall prompt appears 2.5 seconds later on the main thread.
     */
    private void retryMultiCall(List<Participant> members, long cid) {
        if (members.get(0).imid == AccountManager2.getInstance().getCurrentUid()) {
            members.remove(0);
        }

        List<Long> baiduers = new ArrayList<Long>();
        List<String> phones = new ArrayList<String>();

        for (Participant m : members) {
            if (m.isInternalUser()) {
                phones.add(m.phoneNumber);
            } else {
                baiduers.add(m.imid);
            }
        }

        new MultiCallRetryHandler(cid, baiduers, phones).retryAfter(2500);
    }

    /**
     * With no top activity the prompt cannot show, so the call is remembered and
     * addStateChangeListener retries later. Otherwise the prompt is posted 500 ms later on the
     * main thread, and if DialogManager returns null at that point the call is parked again for
     * another try.
     */
    private void scheduleTimeoutPrompt(final VoiceCall call) {
        BaseBridgeActivity baseActivity = BaseActivity.getTopActivity();
        if (baseActivity == null) {
            hasPendingTimeoutCall = true;
            pendingTimeoutCall = call;
        } else {
            hasPendingTimeoutCall = false;
            pendingTimeoutCall = null;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String name = VoiceContactResolver.getInstance().getDisplayName(call.getId());
                    String title = mContext.getResources().getString(R.string.warning_multi_only_me_timeout);
                    timeoutDialog = DialogManager.getInstance().showTimeoutDialog(name, title);
                    if (timeoutDialog == null) {
                        hasPendingTimeoutCall = true;
                        pendingTimeoutCall = call;
                    }
                }
            }, 500);
        }
    }
    /**
     * Sends a multi-conference member query for the session id and user id through
     * CallInteractor2.
     */
    public void queryMultiConfMembers(String sid,long userId) {
        CallInteractor2.getInstance().queryMemberByCid(new MemberQueryRequest(VoiceCall.CallType.MULTI, 0, sid,userId));
    }

    /**
     * Routes a call to a bare phone number through dialDouble with the given entry.
     */
    public void createDoubleStrange(String phone, int entry) {
        LogUtil.voip("InCallPresenter", "createDoubleStrange:" + phone);
        dialDouble(new DialRequest(phone), entry);
    }

    void prepareDialMembers(int entry, boolean inviteMatched, List<Long> memberIds, List<String> phones) {
        if (entry != 0) {
            List<String> memberString = new ArrayList<>();
            if (memberIds != null && memberIds.isEmpty() == false) {
                for (Long u : memberIds) {
                    memberString.add(String.valueOf(u));
                }
            }
        }
    }

    /**
     * Acts only after runtime permission is granted on the top activity; a denial does nothing.
     * The return code chooses the feedback: 1 the no-network message, 2 the not-logged-in message,
     * 4 the provation-over message, 5 the PSTN-calling message, and 6 the no-record dialog posted
     * to the main thread. Any other code shows nothing.
     */
    public void transferCall(final long seid, final long cid, final long tid, final String sessionId) {
        LogUtil.voip("InCallPresenter", "transfer");
        VoiceCallUtils.requestPermissionOnTop(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] extras) {
                int retCode = CallInteractor2.getInstance().transferCall(seid, cid, tid, sessionId);
                if (retCode == 1) {
                    ToastUtil.toast(R.string.error_create_voice_no_network);
                } else if (retCode == 2) {
                    ToastUtil.toast(R.string.error_create_voice_no_login);
                } else if (retCode == 4) {
                    ToastUtil.toast(R.string.error_create_voice_provation_over);
                } else if (retCode == 5) {
                    ToastUtil.toast(R.string.error_create_voice_pstn_calling);
                } else if (retCode == 6) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showNoRecordDialogOnTopActivity();
                        }
                    });
                }
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] extras, boolean[] grantResults) {
            }
        });

    }


    @Override
    public void onInviteResult(final long oppositeUid, final long cid, final String sessionId, String desc) {
        // When a call screen exists and no dialog is open, the user chooses: cancel turns a
        // probing call into DISCONNECTED and releases it, and confirm joins the existing double
        // conference. Otherwise the result is stored as type 2 unless another result is already
        // waiting, in which case this one is dropped. The lock covers this check-then-store step,
        // not the dialog shown later on the main thread.
        synchronized (this) {
            if (inCallActivity != null && dialog == null) {
                showCallbackDialog(mContext.getResources().getString(R.string.title_dialog_title),
                        desc,
                        mContext.getResources().getString(R.string.voice_call_cancel),
                        mContext.getResources().getString(R.string.voice_call_confirm),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                // Moving NETWORK_PROBING to DISCONNECTED first lets releaseCall
                                // free the call, since it acts only on DISCONNECTED.
                                if(currentCall != null){
                                    if(currentCall.getState() == VoiceCall.CallState.NETWORK_PROBING){
                                        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                                    }
                                }
                                if (currentCall != null) {
                                    releaseCall();
                                }
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                CallInteractor2.getInstance().joinExistedDoubleConf(oppositeUid, cid, sessionId, true, false);
                                return true;
                            }
                        });
            } else if (pendingCallData == null) {
                pendingCallData = new CallDataBundle();
                pendingCallData.type = 2;
                pendingCallData.desc = desc;
                pendingCallData.oppositeUid = oppositeUid;
                pendingCallData.cid = cid;
                pendingCallData.sessionId = sessionId;
            }
        }
    }
    /**
     * 从会议记录加入多方通话
     * @param tid
     */
    public void joinExistedMultiFromRecord(final long tid, final long cid, final String sid, List<Participant> members) {
        // A null list returns with no action. The current user is removed from the caller's list
        // before the request is built, and the break right after remove stops the for-each from
        // continuing over a modified list. Return codes 1, 2 and 5 show toasts; other codes are
        // silent.
        LogUtil.voip("InCallPresenter", "joinExistedMultiFromRecord:" + tid + "   cid:" + cid + "   sid:" + sid);
        if (members == null)
            return;

        for (Participant m : members) {
            if (m.imid == AccountManager2.getInstance().getCurrentUid()) {
                members.remove(m);
                break;
            }
        }
        final List<Participant> inMembers = members;
        VoiceCallUtils.requestPermissionOnTop(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] extras) {
                int retCode = CallInteractor2.getInstance().joinMultiFromRecord(new IncomingDialRequest(tid, cid, sid,inMembers));
                if (retCode == 1) {
                    ToastUtil.toast(R.string.error_create_voice_no_network);
                } else if (retCode == 2) {
                    ToastUtil.toast(R.string.error_create_voice_no_login);
                } else if (retCode == 5) {
                    ToastUtil.toast(R.string.error_create_voice_pstn_calling);
                }
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] extras, boolean[] grantResults) {
            }
        });
    }
    /**
     * Builds a multi-conference request for the given uids with no phones. dialMulti then strips
     * the current user and checks rights.
     */
    public void createMultiCall(long userId,List<Long> uids,int requestEntry) {
        LogUtil.voip("InCallPresenter", "createMultiCall");
        dialMulti(new MultiConfRequest(userId, uids, null, true,false), requestEntry);
    }
    /**
     * Looks one level into the dialog's context. If that is an Activity that is finishing, the
     * dismiss is skipped; in every other case the dialog is dismissed. Null or hidden dialogs are
     * ignored.
     */
    void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Context context2 = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context2 instanceof Activity) {
                if (!((Activity) context2).isFinishing()) {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
            }
        }
    }
    /**
     * 通话开始时的初始化
     * @param context
     * @param call
     * @param manager
     * @param interactor
     */
    @Override
    public void initialize(Context context, VoiceCall call, VoiceModeManager manager, CallInteractor2 interactor) {
        // currentCall and interactor are assigned before the helpers, so VoiceController captures
        // this call and the listener wiring below uses this interactor. init(Context) must have
        // run, because VoiceController uses mContext and StatusBarNotifier uses avatarLoader.
        currentCall = call;
        this.interactor = interactor;
        acquireWakeLocks();
        LogUtil.voip("InCallPresenter", "acquireWakeLock");
        statusBarNotifier = new StatusBarNotifier(context, avatarLoader); //状态条通知
        addCallLifecycleListener(statusBarNotifier);

        // The sensor is created here but attached to a screen only in setInCallActivity, or never
        // if no screen appears.
        proximitySensor = new ProximitySensor(context, manager); //接近传感器
        voiceController = new VoiceController(mContext, currentCall); //语音控制
        addStateChangeListener(voiceController);

        VoiceDaemonService.addHeadsetPlugListener(voiceController); //监听有线耳机插拔事件
        VoiceDaemonService.addBluetoothListener(voiceController); //监听蓝牙插拔事件
        VoiceDaemonService.addNetworkStateListener(voiceController);//监听网络类型
        VoiceDaemonService.addNetworkStateListener(this.interactor);//监听网络类型
        voiceController.setListener(this.interactor);

        // Covers the case where the call screen attached before initialize ran.
        if (inCallActivity != null) {
            voiceController.setActivty(inCallActivity);
        }

        //语音模式管理器
        modeManager = manager;
        modeManager.reset();
        modeManager.addListener(voiceController);

        // CallRinger is registered in three listener roles and as a screen-off listener, and
        // attemptCleanup removes the same four registrations.
        callRinger = new CallRinger(context);
        addStateChangeListener((StateChangeListener) callRinger);
        addIncomingCallListener((IncomingCallListener) callRinger);
        addCallLifecycleListener((CallLifecycleListener) callRinger);

        // initialized stays true while a call lives. attemptCleanup does nothing until tearDown
        // sets it back to false.
        initialized = true;
        this.interactor.setCallStateListener(this);
        VoiceDaemonService.addPstnStateListener(interactor);
        VoiceDaemonService.addScreenOffListener(callRinger);
        LogUtil.voip("InCallPresenter", "InCallPresenter.setUp success");
    }
    @Override
    public void onUserInfo(ChatMessage chatMessage, boolean fromOffline) {
        // Passes the chat message and offline flag to every registered ContactLoadListener.
        LogUtil.voip("InCallPresenter", "onCallLogChanged");
        for (ContactLoadListener l : contactLoadListeners) {
            l.onContactLoaded(chatMessage, fromOffline);
        }
    }

    /**
     * The steps run in this order: account rights, then EntryState, then dial counts, then runtime
     * permission, then the interactor. EntryState is a static field on CallInteractor, so each new
     * dial replaces the entry of the previous one. A single non-empty phone is wrapped in a list
     * for applyDialCounts, while a uid-only request passes null and leaves the counts unset.
     */
    void dialDouble(final DialRequest request, int entry) {

        if (!checkDialPermission(request) ) {
            return;
        }

        CallInteractor.entryState = new EntryState(entry);

        List<String> phones = null;
        if (!TextUtils.isEmpty(request.phone)) {
            phones = new ArrayList<>();
            phones.add(request.phone);
        }

        applyDialCounts(CallInteractor.entryState, phones);

        VoiceCallUtils.requestPermissionOnTop(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] extras) {
                //request中已经提供了用户ID或电话信息
                int retCode = CallInteractor2.getInstance().startDoubleConf(request);
                // dialPhoneOrMember runs for every return code, before the code is checked.
                dialPhoneOrMember(retCode, request.oppositeUid, request.phone);

                if (retCode == 1) {
                    ToastUtil.toast(R.string.error_create_voice_no_network);
                } else if (retCode == 2) {
                    ToastUtil.toast(R.string.error_create_voice_no_login);
                } else if (retCode == 3) {
                    // Code 3 opens the ongoing-call dialog 500 ms later on the main thread. That
                    // dialog offers to end the current call and redial this same request.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showOngoingCallDialog(currentCall, request, null);
                        }
                    }, 500);
                } else if (retCode == 4) {
                    ToastUtil.toast(R.string.error_create_voice_provation_over);
                } else if (retCode == 5) {
                    ToastUtil.toast(R.string.error_create_voice_pstn_calling);
                } else if (retCode == 6) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showNoRecordDialogOnTopActivity();
                        }
                    });
                }
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] extras, boolean[] grantResults) {
            }
        });
    }

    @Override
    public void onAudioResult(final DialRequest request, String desc) {
        // Same show-or-store pattern as onInviteResult, stored as type 1. Confirm recreates the
        // double call from the original DialRequest.
        synchronized (this) {
            if (inCallActivity != null && dialog == null) {
                showCallbackDialog(mContext.getResources().getString(R.string.title_dialog_title),
                        desc,
                        mContext.getResources().getString(R.string.voice_call_cancel),
                        mContext.getResources().getString(R.string.voice_call_confirm),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                if(currentCall != null) {
                                    if (currentCall.getState() ==
                                            VoiceCall.CallState.NETWORK_PROBING) {
                                        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                                    }
                                }
                                if (currentCall != null) {
                                    releaseCall();
                                }
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                CallInteractor2.getInstance().createDouble(request);

                                return true;
                            }
                        });
            } else if (pendingCallData == null) {
                pendingCallData = new CallDataBundle();
                pendingCallData.type = 1;
                pendingCallData.peerQuery = request;
                pendingCallData.desc = desc;
            }
        }
    }

    void dialMulti(final MultiConfRequest request, int entry) {

        // The current user is removed from the uid list (first match only), so the user never
        // dials themselves, and break ends the loop right after the removal. The request is
        // changed in place and reused if the ongoing-call dialog redials it later.
        if (request.memberUids != null && request.memberUids.isEmpty() == false) {
            Iterator<Long> it = request.memberUids.iterator();
            while (it.hasNext()) {
                Long t = it.next();
                if (t == AccountManager2.getInstance().getCurrentUid()) {
                    request.memberUids.remove(t);
                    break;
                }
            }
        }

        // checkMultiConfPermission may set request.phones to null, so applyDialCounts below sees
        // the reduced list.
        if (!checkMultiConfPermission(request)) {
            return;
        }

        CallInteractor.entryState = new EntryState(entry);
        applyDialCounts(CallInteractor.entryState, request.phones);

        VoiceCallUtils.requestPermissionOnTop(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] extras) {
                int retCode = CallInteractor2.getInstance().startMultiConf(request);
                prepareDialMembers(retCode, true, request.memberUids, request.phones);

                // Maps codes the same way as dialDouble, except that code 1 uses the
                // network-error-when-calling message.
                if (retCode == 1) {
                    ToastUtil.toast(R.string.network_error_when_calling);
                } else if (retCode == 2) {
                    ToastUtil.toast(R.string.error_create_voice_no_login);
                } else if (retCode == 3) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showOngoingCallDialog(currentCall, null, request);
                        }
                    }, 500);
                } else if (retCode == 4) {
                    ToastUtil.toast(R.string.error_create_voice_provation_over);
                } else if (retCode == 5) {
                    ToastUtil.toast(R.string.error_create_voice_pstn_calling);
                } else if (retCode == 6) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showNoRecordDialogOnTopActivity();
                        }
                    });
                }
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] extras, boolean[] grantResults) {
            }
        });

    }

    @Override
    public void onVideoResult(final MultiConfRequest request, String desc) {
        // Same show-or-store pattern, stored as type 3. Confirm recreates the multi conference
        // from the stored request.
        synchronized (this) {
            if (inCallActivity != null && dialog == null) {
                showCallbackDialog(mContext.getResources().getString(R.string.title_dialog_title),
                        desc,
                        mContext.getResources().getString(R.string.voice_call_cancel),
                        mContext.getResources().getString(R.string.voice_call_confirm),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                if(currentCall != null) {
                                    if (currentCall.getState() == VoiceCall.CallState.NETWORK_PROBING) {
                                        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                                    }
                                }
                                if (currentCall != null) {
                                    releaseCall();
                                }
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                CallInteractor2.getInstance().createMulti(request);
                                return true;
                            }
                        });
            } else if (pendingCallData == null) {
                pendingCallData = new CallDataBundle();
                pendingCallData.type = 3;
                pendingCallData.desc = desc;
                pendingCallData.transferQuery = request;
            }
        }
    }

    @Override
    public void onCallCancelled(CancelResponse response) {
        // The list copy only protects the loop; the Participant objects are shared, so the changes
        // show in the call. Every member other than the current user whose volume is not already 3
        // gets volume 3 and role 4, and listeners are told only if at least one member changed.
        // Example: the user plus two others at volume 1 gives two updates and one
        // onMemberListChanged call.
        if (currentCall != null) {
            List<Participant> members = new ArrayList<>(currentCall.getAllMembers());
            boolean changed = false;
            for (Participant member : members) {
                if (AccountManager2.getInstance().getCurrentUid() != member.imid && member.getSpeakerVolume() != 3) {
                    member.setSpeakerVolume(3);
                    member.setRole(4);
                    changed = true;
                }
            }
            if (changed) {
                for (MemberListListener l : memberListListeners) {
                    l.onMemberListChanged(members);
                }
            }
        }
    }

    /**
     * 当前已有通话时，提示先结束当前通话再重新发起呼叫
     */
    void showOngoingCallDialog(VoiceCall call, final DialRequest dialRequest, final MultiConfRequest multiRequest) {
        // Does nothing without a call. Cancel only closes the dialog. Confirm ends the current
        // call with phase 4, then 800 ms later redials the saved request using the entry left in
        // CallInteractor.entryState (0 if none). The double request is checked first, so only one
        // of the two requests is used.
        if (call == null) {
            return;
        }
        String title = mContext.getResources().getString(R.string.title_dialog_title);
        String hint = mContext.getResources().getString(R.string.voice_call_ongoing_create_hint);
        String buttonLeft = mContext.getResources().getString(R.string.voice_call_cancel);
        String buttonRight = mContext.getResources().getString(R.string.voice_call_confirm);
        DialogManager.DialogCallback callback = new DialogManager.DialogCallback() {
            @Override
            public boolean leftLogic() {
                return true;
            }

            @Override
            public boolean rightLogic() {
                // endCall keeps only phases 14 and 6 for a connecting call, so this phase 4 is
                // sent as 1 in that case.
                endCall(4, true, false);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialRequest != null) {
                            int entry = CallInteractor.entryState != null ? CallInteractor.entryState.getEntry() : 0;
                            dialDouble(dialRequest, entry);
                        } else if (multiRequest != null) {
                            int entry = CallInteractor.entryState == null ? 0 : CallInteractor.entryState.getEntry();
                            dialMulti(multiRequest, entry);
                        }
                    }
                }, 800);
                return true;
            }
        };
        // The dialog is shown directly, so callers must be on the main thread. The dialDouble and
        // dialMulti paths reach here through a main-looper handler.
        dialog = DialogManager.getInstance().showChoiceDialog(title, hint, buttonLeft, buttonRight, callback);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg) {
                dialog = null;
            }
        });
    }

    @Override
    public void onConferenceResult(final VoiceCall call, String desc) {
        // Same show-or-store pattern, stored as type 7. Here cancel declines the call through
        // rejectCall, and confirm accepts it in the call's mode.
        synchronized (this) {
            if (inCallActivity != null && dialog == null) {
                showCallbackDialog(mContext.getResources().getString(R.string.title_dialog_title),
                        desc,
                        mContext.getResources().getString(R.string.voice_call_cancel),
                        mContext.getResources().getString(R.string.voice_call_confirm),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                CallInteractor2.getInstance().rejectCall(new DeclineRequest(call.getType(),
                                        call.getId(), call.getCid(), call.getCallMode(), 1, false));
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                CallInteractor2.getInstance().accept(call.getCallMode());
                                return true;
                            }
                        });
            } else if (pendingCallData == null) {
                pendingCallData = new CallDataBundle();
                pendingCallData.type = 7;
                pendingCallData.callInfo = call;
                pendingCallData.desc = desc;
            }
        }
    }

    @Override
    public void onMemberUpdate(VoiceCall call, boolean isSpeaker, long duration, long cid) {
        LogUtil.voip("InCallPresenter", "onMultiCallOver tid: " + cid);
        // Ringing for the current call's direction stops when both a ringer and a call exist. Each
        // duration listener then receives the cid, whether or not ringing was stopped.
        if (callRinger != null && currentCall != null) {
            callRinger.stopRingingForMode(currentCall.getDirection());
        }
        for (CallDurationListener l : callDurationListeners) {
            l.onCallDurationChanged(cid);
        }
    }

    @Override
    public void onConferenceJoinResult(Conference madd, String desc) {
        // Same show-or-store pattern, stored as type 4. The Conference's id, cid and subject
        // become the opposite uid, conference id and session id for joinExistedMultiConf.
        synchronized (this) {
            if (inCallActivity != null && dialog == null) {
                final long oppositeUid = madd.id;
                final long cid = madd.cid;
                final String sessionId = madd.subject;
                showCallbackDialog(mContext.getResources().getString(R.string.title_dialog_title),
                        desc,
                        mContext.getResources().getString(R.string.voice_call_cancel),
                        mContext.getResources().getString(R.string.voice_call_confirm),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                if(currentCall != null) {
                                    if (currentCall.getState() == VoiceCall.CallState.NETWORK_PROBING) {
                                        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                                    }
                                }

                                if (currentCall != null) {
                                    releaseCall();
                                }
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                CallInteractor2.getInstance().joinExistedMultiConf(oppositeUid, cid, sessionId, true);
                                return true;
                            }
                        });
            } else if (pendingCallData == null) {
                pendingCallData = new CallDataBundle();
                pendingCallData.type = 4;
                pendingCallData.conversation = madd;
                pendingCallData.desc = desc;
            }
        }
    }

    public void setAnotherIncomingCallActivity(AnotherIncomingCall activity) {
        LogUtil.voip("InCallPresenter", "setAnotherIncomingCallActivity: " + activity);
        // A null activity means the second-incoming screen was destroyed, so the pending
        // IncomingCall is dropped as well and hasAnotherIncomingCall() turns false.
        if (activity != null) {
            anotherIncomingCall = activity;
        } else {
            LogUtil.voip("InCallPresenter", "AnotherIncomingCallActivity UI Destroyed");
            anotherIncomingCall = null;
            incomingCall = null;
        }
    }
    /**
     * 设置正在通话界面-主流程！
     * @param inCallActivity
     */
    public void setInCallActivity(InCallActivity inCallActivity) {
        // updateListeners stays true only when a screen attaches with no previous one. State and
        // mute are then pushed once for that fresh screen, not on re-registration or destroy.
        boolean updateListeners = true;
        boolean doAttemptCleanup = false;

        LogUtil.voip("InCallPresenter", "setActivity: " + inCallActivity);
        if (inCallActivity != null) {
            if (this.inCallActivity == null) {
                LogUtil.voip("InCallPresenter", "UI Initialized");
            } else {
                if (this.inCallActivity != inCallActivity) {
                    LogUtil.voip("InCallPresenter", "Setting a second activity before destroying the first.");
                }
                // A second activity replaces the first without pushing state again.
                updateListeners = false;
            }
            this.inCallActivity = inCallActivity; //设置实际实例
            if (voiceController != null) {
                voiceController.setActivty(this.inCallActivity); //设置控制器activity
            }
            // With no call the new screen is finished at once and the method returns, skipping the
            // listener push and the permission request.
            if (currentCall == null) {
                LogUtil.voip("InCallPresenter", "UI Intialized, but no calls left.  shut down.");
                finishInCallActivity(); //没有通话时关闭通话界面
                return;
            }
            if (this.inCallActivity != null) {
                if (proximitySensor != null) {
                    proximitySensor.attachActivity(this.inCallActivity);
                }
                // Pending results are replayed only after the activity is stored, because each
                // on*Result shows its dialog only when inCallActivity is non-null.
                dispatchPendingCallData();
            }
        } else {
            LogUtil.voip("InCallPresenter", "UI Destroyed");
            if (proximitySensor != null && this.inCallActivity != null) {
                proximitySensor.detachActivity(this.inCallActivity);
            }
            // inCallUiShown is reset so the next screen counts as a fresh show.
            inCallUiShown = false;
            this.inCallActivity = null;
            updateListeners = false;
            doAttemptCleanup = true; //通话界面已销毁，尝试清理
        }

        // Sends the current state and mute status again so the new screen and the listeners start
        // in step with the call.
        if (updateListeners && currentCall != null) {
            onCallStateChanged(currentCall);
            onMuteStateChanged(currentCall);
        }
        // Cleanup is tried only on destroy, and it proceeds only if tearDown has already cleared
        // the call.
        if (doAttemptCleanup) {
            attemptCleanup(); //关掉一些不必要对象
        }
        // Once a screen is attached, the permission helper is asked on the top activity with no
        // callback.
        if (inCallActivity != null) {
            VoiceCallUtils.requestPermissionOnTop(null);
        }
    }

    /**
     * Dials a new multi conference with peer id 0 for the given uids and phones through dialMulti.
     */
    public void setAnotherCallsList(final List<Long> memberList, final List<String> phoneList, int requestEntry) {
        LogUtil.voip("InCallPresenter", "createMultiCall");
        dialMulti(new MultiConfRequest(0, memberList, phoneList, true, false), requestEntry);
    }
    /**
     * After permission is granted, opens the member chooser for mid. The chat type is 6 when
     * VoiceCallUtils.isOverFiveBillion(mid) is true and 2 otherwise, and the entry goes along as
     * call_entry.
     */
    public void queryMultiConfBeforeCall(final long mid, final int requestEntry) {
        LogUtil.voip("InCallPresenter", "queryMultiUsrConfBeforeCall");
        VoiceCallUtils.requestPermissionOnTop(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] extras) {
                Intent intent = new Intent(BaseActivity.getTopActivity(), VoipTopicMemberChooseActivity.class);
                intent.putExtra("key_imid", mid);
                intent.putExtra("key_chat_type", VoiceCallUtils.isOverFiveBillion(mid) ? 6 : 2);
                intent.putExtra("call_entry", requestEntry);
                BaseActivity.getTopActivity().startActivity(intent);
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] extras, boolean[] grantResults) {
            }
        });

    }

    /**
     * Dials a double call to the given id through dialDouble.
     */
    public void createDoubleCall(long cid,int entry) {
        LogUtil.voip("InCallPresenter", "createDoubleCall:" + cid);
        dialDouble(new DialRequest(cid), entry);
    }
    /**
     * Frees interactor resources only for a DISCONNECTED call. currentCall must be non-null, and
     * every caller here checks that first.
     */
    public void releaseCall() {
        LogUtil.voip("InCallPresenter", "releaseCall");
        if (currentCall.getState() == VoiceCall.CallState.DISCONNECTED) {
            interactor.release(currentCall.getCallMode());
        }
    }
    @Override
    public void onEnded() {
        LogUtil.voip("InCallPresenter", "onAddMemberFinished");
        // The screen is told about callee states first. The pending members then become full
        // members with speaker volume 1, and listeners receive the updated call. Requires a
        // current call.
        if(inCallActivity != null)
             inCallActivity.notifyAddMemberCalleeState(currentCall);
        currentCall.addMembers(currentCall.getPendingMembers());
        setSpeakerVolumeForAll(currentCall.getPendingMembers(), 1);
        for (AddMemberFinishedListener l : addMemberFinishedListeners) {
            l.onAddMemberFinished(currentCall);
        }
    }
    @Override
    public void onLeft() {
        // Takes each listener from a fresh toArray() by index instead of from the set iterator. A
        // HashSet has no defined order, so walking down from the last index gives no particular
        // listener order. Each listener is sent onCallStarted.
        int numListeners = callLifecycleListeners.size();
        for (int i = numListeners - 1; i >= 0; i--) {
            CallLifecycleListener l = (CallLifecycleListener) callLifecycleListeners.toArray()[i];
            if (l != null) {
                l.onCallStarted();
            }
        }
    }

    @Override
    public void onAttached() {
        // Reopens the call screen only when it is not visible and the call is in an in-call state.
        // Requires a current call.
        if (!inCallUiVisible && !isInCallUiVisible()) {
            if (VoiceCall.CallState.isInCall(currentCall.getState())) {
                startInCallActivity();
            }
        }
    }

    public void dismissCall() {
        LogUtil.voip("InCallPresenter", "onDismissDialog");
        // When no call is left, this finishes the screen and tries cleanup; with a call it only
        // logs.
        if (currentCall == null) {
            finishInCallActivity();
            attemptCleanup();
        }
    }
    @Override
    public void onReset() {
        // Same indexed walk as onLeft, sending onCallStopped.
        int numListeners = callLifecycleListeners.size();
        for (int i = numListeners - 1; i >= 0; i--) {
            CallLifecycleListener l = (CallLifecycleListener) callLifecycleListeners.toArray()[i];
            if (l != null) {
                l.onCallStopped();
            }
        }
    }

    @Override
    public void onFinish() {
        LogUtil.voip("InCallPresenter", "onAnotherIncomingCallCancelled");
        // Finishes the second incoming screen 500 ms later on the main thread, if it still exists
        // then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anotherIncomingCall != null) {
                    anotherIncomingCall.finish();
                }
            }
        }, 500);
    }

    @Override
    public void onTimeout() {
    }
    public void startInviteMembers() {
        // Current members are marked as not selectable in the picker. A double call opens the
        // contact picker with members plus one preselected, up to 10. A multi call tied to a
        // non-zero id checks on an IO thread whether its topic has status 0 or its group has
        // validated 0, and opens the topic/group chooser if so and the generic picker if not. A
        // zero id goes straight to the generic picker.
        if (currentCall == null) return;
        final List<Participant> selectedFriends = new ArrayList<>();
        if (currentCall.isDoubleCall()) {
            selectedFriends.add(currentCall.getCurrentParty());
        } else {
            selectedFriends.addAll(currentCall.getMembers());
        }
        final long[] cannotSelectFriends = new long[selectedFriends.size()];
        for (int i = 0; i < selectedFriends.size(); i++) {
            cannotSelectFriends[i] = selectedFriends.get(i).imid;
        }

        if (currentCall.isDoubleCall()) {
            String startFromValue = "start_from_value_chat_voice_multi";
            if (currentCall.isDoubleCall()) {
                startFromValue = "start_from_value_chat_voice_double";
            }

            ActivityLauncher.ContactsSelectBuilder builder = new ActivityLauncher.ContactsSelectBuilder(inCallActivity)
                    .setStartFrom(startFromValue);
            builder.setCannotSelectFriends(cannotSelectFriends);
            if (!currentCall.isDoubleCall()) {
                builder.setImId(currentCall.getId());
            }
            builder.setSelectMemberNum(selectedFriends.size() + 1)
                    .setSelectMemberMaxNum(10)
                    .startContactsSelect();
            return;
        }

        if (!VoiceCallUtils.isZero(currentCall.getId())) {

            TaskExecutor.getInstance().addIoTask(new Runnable() {
                @Override
                public void run() {
                    boolean flag = false;
                    // isOverFiveBillion on the same id chooses between the topic lookup and the
                    // group lookup.
                    if (VoiceCallUtils.isOverFiveBillion(currentCall.getId())) {
                        final Topic topicWrapper = TopicManager.getInstance().getTopic(currentCall.getId());
                        flag = topicWrapper != null && topicWrapper.status == 0;
                    } else {
                        Group group = GroupManager.getInstance().getGroup(currentCall.getId());
                        flag = (group != null && group.validated == 0);
                    }
                    if (flag) {
                        // Activities are started from the main thread, so both results are posted
                        // back from the IO task.
                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(BaseActivity.getTopActivity(), VoipTopicMemberChooseActivity.class);
                                intent.putExtra("key_imid", currentCall.getId());
                                intent.putExtra("key_chat_type", VoiceCallUtils.isOverFiveBillion(currentCall.getId()) ? 6 : 2);
                                intent.putExtra("call_entry", CallInteractor.entryState == null ? 0 : CallInteractor.entryState.getEntry());
                                intent.putExtra("key_cannot_select_friends", cannotSelectFriends);
                                intent.putExtra("start_from_key", "start_from_value_chat_voice_multi");
                                intent.putExtra("can_search_all", !currentCall.isInternalOnly());
                                BaseActivity.getTopActivity().startActivity(intent);
                            }
                        });
                    } else {
                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityLauncher.ContactsSelectBuilder builder = new ActivityLauncher.ContactsSelectBuilder(inCallActivity)
                                        .setStartFrom("start_from_value_chat_voice_multi");
                                builder.setCannotSelectFriends(cannotSelectFriends);
                                builder.setSelectMemberNum(selectedFriends.size())
                                        .setSelectMemberMaxNum(10)
                                        .startContactsSelect();
                            }
                        });
                    }
                }
            });
        } else {
            ActivityLauncher.ContactsSelectBuilder builder = new ActivityLauncher.ContactsSelectBuilder(inCallActivity)
                    .setStartFrom("start_from_value_chat_voice_multi");
            builder.setCannotSelectFriends(cannotSelectFriends);
            builder.setSelectMemberNum(selectedFriends.size())
                    .setSelectMemberMaxNum(10)
                    .startContactsSelect();
        }
    }
    public VoiceCall getCurrentCall() {
        return currentCall;
    }

    public CallInteractor2 getInteractor() {
        return interactor;
    }

    public InCallActivity getInCallActivity() {
        return inCallActivity;
    }


    /**
     * True while a second incoming call is pending and its screen has not reported being
     * destroyed.
     */
    public boolean hasAnotherIncomingCall() {
        return incomingCall != null;
    }
    public IncomingCall getIncomingCall() {
        return incomingCall;
    }

    /**
     * Launches the second incoming-call screen in its own task, kept out of recents. Without a
     * pending incoming call nothing happens.
     */
    void showAnotherIncomingCall() {
        if (incomingCall != null) {
            final Intent pendingIncomingIntent = new Intent(Intent.ACTION_MAIN, null);
            pendingIncomingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            pendingIncomingIntent.setClass(mContext, AnotherIncomingCall.class);
            mContext.startActivity(pendingIncomingIntent);
        }
    }
    public List<Conference> getOfflineConferences() {
        return offlineConferences;
    }
    public AvatarLoader getAvatarLoader() {
        return avatarLoader;
    }
    public boolean hasShownInCallUi() {
        return inCallUiShown;
    }
    /**
     * True only while the activity is alive and the last onInCallUiShowing report said it was
     * showing.
     */
    public boolean isInCallUiVisible() {
        return isInCallActivityActive() && inCallUiVisible;
    }
    public void finishInCallActivity() {
        LogUtil.voip("InCallPresenter", "attempt finish activity");
        // Pending dialogs are dismissed before finish so none are left over the closing screen.
        if (isInCallActivityActive()) {
            LogUtil.voip("InCallPresenter", "mInCallActivity.finish()");
            inCallActivity.dismissPendingDialogs();
            inCallActivity.finish();
        }
    }

    /**
     * 清除状态栏通知，并停止响铃和通话声音
     */
    public void stopCallEffects() {
        // The notification is cancelled whenever a context exists. The ringer and voice controller
        // are stopped only while a call exists.
        if (mContext != null) {
            StatusBarNotifier.cancelNotification(mContext);
        }
        if(currentCall != null) {
            if (callRinger != null) {
                callRinger.stopRingingForMode(currentCall.getDirection());
            }
            if (voiceController != null) {
                voiceController.stop();
            }

        }
    }

    /**
     * 通话中且通话界面不可见时，重新打开通话界面
     */
    public void showCallUiIfNeeded() {
        // Runs the same check as onAttached, so it requires a current call.
        onAttached();
    }

    /**
     * Leaves the call screen while the call goes on; showCallUiIfNeeded brings the screen back.
     */
    public void goBack() {
        LogUtil.voip("InCallPresenter", "goBack");
        finishInCallActivity();
    }
    public boolean canRedirectDoublePstn() {
        LogUtil.voip("InCallPresenter", "canRedirectDoublePstn");
        // Needs a current call that meets every condition: a double call, CONNECTED, an outgoing
        // party whose sortIndex is not -1, PSTN back type 0, a non-empty outgoing phone, and both
        // parties in the same corp. Any failure logs the type, state and sortIndex.
        if(currentCall != null
                && currentCall.getType() == VoiceCall.CallType.DOUBLE
                && currentCall.getState() == VoiceCall.CallState.CONNECTED
                && currentCall.getOutgoingParty().sortIndex != -1
                && currentCall.getPstnBackType() == 0
                && !TextUtils.isEmpty(currentCall.getOutgoingParty().phoneNumber)
                 && isSameCorpDoubleCall(currentCall) ){
            return true;
        }else{
            LogUtil.voipError("InCallPresenter", "canRedirectDoublePstn-->" + (currentCall == null?"call is null":(currentCall.getType() + "," + currentCall.getState()+ "," + currentCall.getOutgoingParty().sortIndex)));
        }
        return false;
    }
    void showNoRecordDialogOnTopActivity() {
        // Shows the no-record dialog on the top activity; without one nothing is shown.
        if (BaseActivity.getTopActivity() != null) {
            showNoRecordDialog(BaseActivity.getTopActivity());
        }
    }


    public void transferToDeviceLinkage(final Context context, final List<Long> memberList, final List<String> phoneList) {
        // Guide state 0 shows the guide first. The transfer starts only from the leftLogic
        // callback, which also stores state 1 so later transfers skip the guide. rightLogic closes
        // the guide without transferring.
        if(PreferenceUtil.getHiboxGuideState() == 0){
            DialogManager.getInstance().showConfirmDialog(context.getString(
                        R.string.transfer_to_hibox_guid_title),
                        context.getString(R.string.transfer_to_hibox_guid_msg),
                        context.getString(R.string.button_know2),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                    PreferenceUtil.setHiboxGuideState(1);
                                    DeviceLinkageLogic.transferState = 5;
                                    DeviceLinkageLogic.getInstance().showTransferDialogWithNames(context, memberList, phoneList);
                                    BusinessReport.reportTransfer(1);
                                return true;
                            }
                            @Override
                            public boolean rightLogic() {
                                return true;
                            }
                        });
        }else{
            // DeviceLinkageLogic.transferState is a static field, set to 5 before the transfer
            // dialog opens, the same as in the guided path.
            DeviceLinkageLogic.transferState = 5;
            DeviceLinkageLogic.getInstance().showTransferDialogWithNames(context, memberList, phoneList);
            BusinessReport.reportTransfer(1);
        }

    }

    public void addMemberFinishedListener(AddMemberFinishedListener l) {
        addMemberFinishedListeners.add(l);
    }
    public void addContactLoadListener(ContactLoadListener l) {
        contactLoadListeners.add(l);
    }
    public void addCallLifecycleListener(CallLifecycleListener l) {
        callLifecycleListeners.add(l);
    }
    public void addCallAddedListener(CallAddedListener l) {
        callAddedListeners.add(l);
    }
    public void setCallModeListener(CallModeListener callModeListener) {
        this.callModeListener = callModeListener;
    }
    public void addMembersLoadedListener(MembersLoadedListener l) {
        membersLoadedListeners.add(l);
    }
    public void addStateChangeListener(StateChangeListener l) {
        stateChangeListeners.add(l);
        // Registering a state listener is the retry point for a timeout prompt that could not be
        // shown earlier. Every registration made while one is pending tries again.
        if (hasPendingTimeoutCall) {
            scheduleTimeoutPrompt(pendingTimeoutCall);
        }
    }
    public void addIncomingCallListener(IncomingCallListener l) {
        incomingCallListeners.add(l);
    }
    public void addMemberJoinListener(MemberJoinListener l) {
        memberJoinListeners.add(l);
    }
    public void addMemberLeaveListener(MemberLeaveListener l) {
        memberLeaveListeners.add(l);
    }
    public void addMemberListListener(MemberListListener l) {
        memberListListeners.add(l);
    }
    public void addMembersRefreshListener(MembersRefreshListener l) {
        membersRefreshListeners.add(l);
    }
    public void addAudioMuteListener(AudioMuteListener l) {
        audioMuteListeners.add(l);
    }
    public void addCallItemsListener(CallItemsListener l) {
        callItemsListeners.add(l);
    }
    public void setCallInfoListener(CallInfoListener callInfoListener) {
        this.callInfoListener = callInfoListener;
    }
    public void addTimerListener(TimerListener l) {
        timerListeners.add(l);
    }

    public void removeStateChangeListener(StateChangeListener l) {
        stateChangeListeners.remove(l);
    }
    public void removeContactLoadListener(ContactLoadListener l) {
        contactLoadListeners.remove(l);
    }
    public void removeCallLifecycleListener(CallLifecycleListener l) {
        callLifecycleListeners.remove(l);
    }
    public void removeCallAddedListener(CallAddedListener l) {
        callAddedListeners.remove(l);
    }
    public void removeMembersLoadedListener(MembersLoadedListener l) {
        membersLoadedListeners.remove(l);
    }

    public void removeIncomingCallListener(IncomingCallListener l) {
        incomingCallListeners.remove(l);
    }
    public void removeMemberJoinListener(MemberJoinListener l) {
        memberJoinListeners.remove(l);
    }
    public void removeMemberLeaveListener(MemberLeaveListener l) {
        memberLeaveListeners.remove(l);
    }
    public void removeMemberListListener(MemberListListener l) {
        memberListListeners.remove(l);
    }
    public void removeMembersRefreshListener(MembersRefreshListener l) {
        membersRefreshListeners.remove(l);
    }
    public void removeAudioMuteListener(AudioMuteListener l) {
        audioMuteListeners.remove(l);
    }

    public void removeCallItemsListener(CallItemsListener l) {
        // Null is ignored here; the other remove methods pass their argument straight to the set.
        if (l == null) {
            return;
        }
        callItemsListeners.remove(l);
    }
    public void removeTimerListener(TimerListener l) {
        timerListeners.remove(l);
    }
    public void removeMemberFinishedListener(AddMemberFinishedListener addMemberFinishedListener) {
        addMemberFinishedListeners.remove(addMemberFinishedListener);
    }

    @Override
    public void onMemberAdded(VoiceCall call, Participant member) {
        LogUtil.voip("InCallPresenter", "onMultiConfMemberJoined");
        // A joining member gets speaker volume 4 before the join listeners run.
        setMemberSpeakerVolume(member, 4);
        for (MemberJoinListener l : memberJoinListeners) {
            l.onMemberJoined(call, member);
        }
    }

    @Override
    public void onGroupError(Conference madd, String desc) {
        synchronized (this) {
            // Same show-or-store pattern, stored as type 5. Confirm joins the double conference
            // with default settings, using the Conference's id, cid and subject.
            if (inCallActivity != null && dialog == null) {
                final long oppositeUid = madd.id;
                final long cid = madd.cid;
                final String sessionId = madd.subject;
                showCallbackDialog(mContext.getResources().getString(R.string.title_dialog_title),
                        desc,
                        mContext.getResources().getString(R.string.voice_call_cancel),
                        mContext.getResources().getString(R.string.voice_call_confirm),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                if(currentCall != null) {
                                    if (currentCall.getState() == VoiceCall.CallState.NETWORK_PROBING) {
                                        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                                    }
                                }

                                if (currentCall != null) {
                                    releaseCall();
                                }
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                CallInteractor2.getInstance().joinDoubleConfDefault(oppositeUid, cid, sessionId);
                                return true;
                            }
                        });
            } else if (pendingCallData == null) {
                pendingCallData = new CallDataBundle();
                pendingCallData.type = 5;
                pendingCallData.desc = desc;
                pendingCallData.conversation = madd;
            }
        }
    }

    @Override
    public void onTopicCallOnGoingChanged(boolean ongoing, long topicId) {
        LogUtil.voip("InCallPresenter", "onTopicCallOnGoingChanged");
        // Passes the ongoing flag and topic id to every timer listener.
        for (TimerListener l : timerListeners) {
            l.onTopicCallOnGoingChanged(ongoing, topicId);
        }
    }

    public void endCall(int phase, boolean cid, boolean withSms) {

        // Nothing happens unless both a call and an interactor exist.
        if (currentCall == null || interactor==null)
            return;

        // A call that is still connecting or redirecting (but not CONNECTED) is cancelled; its
        // phase is kept if it is 14 or 6 and otherwise becomes 1, so endCall(4, …) cancels with 1.
        // An INCOMING call is rejected with reason 2 for phase 6 and 3 for any other phase. An
        // ACTIVE or CONNECTED call is hung up with the phase as given.
        if (VoiceCall.CallState.isConnectingOrRedirecting(currentCall.getState()) && currentCall.getState() != VoiceCall.CallState.CONNECTED) {
            if (phase != 14) {
                if (phase == 6) {
                    phase = 6;
                } else {
                    phase = 1;
                }
            }
            interactor.cancelCall(currentCall.getCallMode(), phase, cid);
        } else if (currentCall.getState() == VoiceCall.CallState.INCOMING) {

            interactor.rejectCall(new DeclineRequest(currentCall.getType(),
                    currentCall.getId(),
                    currentCall.getCid(),
                    currentCall.getCallMode(),
                    phase == 6 ? 2 : 3, cid));

        } else if (currentCall.getState() == VoiceCall.CallState.ACTIVE || currentCall.getState() == VoiceCall.CallState.CONNECTED) {
            interactor.hangup(currentCall.getCallMode(), phase, cid, withSms);
        }
        // After the interactor call, a probing call is set to DISCONNECTED so releaseCall below
        // frees it. A call the interactor already moved to DISCONNECTED is released as well.
        if (currentCall.getState() == VoiceCall.CallState.NETWORK_PROBING) {
            currentCall.setState(VoiceCall.CallState.DISCONNECTED);
        }
        if(currentCall.getState() == VoiceCall.CallState.DISCONNECTED){
              releaseCall();
        }
    }

    public void dialSystemPhone(long tid, int requestEntry, String phone) {
        // Needs a top activity to launch the dialer, and ignores input that StringUtils2 rejects
        // as a phone number. For a valid number the entry is recorded, any pending double join for
        // tid is cleared and a call record is saved, all before the system dialer opens.
        BaseBridgeActivity activity = BaseActivity.getTopActivity();
        if (activity == null)
            return;


        if (StringUtils2.isPhoneNumber(phone)) {
            CallInteractor.entryState = new EntryState(requestEntry);
            CallInteractor2.getInstance().clearDoubleJoin(tid);
            ConferenceRecordManager.saveSystemCallRecord(tid, phone);
            //全局搜索好友拨打系统电话统计
            StatEvents.reportGlobalSearchFriendPhone();
            SystemIntentUtil.startTelDial(activity, phone);
        }
    }
    @Override
    public void onAnotherIncomingCall(IncomingCall call) {
        // The call screen is brought back first. 500 ms later, if it exists, any open dialog and
        // the timeout prompt are closed and the second incoming screen launches. The tone plays
        // right away, on the speaker when VoiceModeManager reports mode 4.
        incomingCall = call;
        onAttached();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inCallActivity == null) return;
                dismissDialog(dialog);
                dismissDialog(timeoutDialog);
                showAnotherIncomingCall();
            }
        }, 500);
        if (callRinger != null) {
            boolean isSpeaker = VoiceModeManager.getInstance().getMode() == 4;
            callRinger.playDefaultTone(isSpeaker);
        }
    }

    @Override
    public void onMemberRemoved(VoiceCall call, Participant member) {
        LogUtil.voip("InCallPresenter", "onMultiConfMemberLeaved");
        // A leaving member gets speaker volume 6 before the leave listeners run.
        setMemberSpeakerVolume(member, 6);
        for (MemberLeaveListener l : memberLeaveListeners) {
            l.onMemberLeaved(call, member);
        }
    }

    /**
     * 结束当前通话；没有通话时清除状态栏通知
     */
    public void initCallUi(Context context) {
        // With no call, the notification is cancelled only if no StatusBarNotifier exists. With a
        // call, a connecting call is cancelled, an active or connected one is hung up, and an
        // incoming one is rejected, each with 1 as the phase or reason and without SMS.
        if (currentCall == null) {
            if (statusBarNotifier == null) {
                StatusBarNotifier.cancelNotification(context);
            }
        } else {
            if (VoiceCall.CallState.isConnectingOrRedirecting(currentCall.getState()) && currentCall.getState() != VoiceCall.CallState.CONNECTED) {
                CallInteractor2.getInstance().cancelCall(currentCall.getCallMode(), 1, false);
            } else if (currentCall.getState() == VoiceCall.CallState.ACTIVE || currentCall.getState() == VoiceCall.CallState.CONNECTED) {
                CallInteractor2.getInstance().hangup(currentCall.getCallMode(), 1, false, false);
            } else if (currentCall.getState() == VoiceCall.CallState.INCOMING) {
                interactor.rejectCall(new DeclineRequest(currentCall.getType(),
                        currentCall.getId(),
                        currentCall.getCid(),
                        currentCall.getCallMode(),
                        1, false));
            }
        }
    }
    public void startNewMultiCall(final Context activity) {
        LogUtil.voip("InCallPresenter", "startNewMultiCall");

        // Without a call, the contact picker opens at once with one member preselected and at most
        // 10. With a call, confirm ends it with phase 4 and opens the picker 300 ms later, and
        // cancel just closes the dialog.
        if (currentCall == null) {
            new ActivityLauncher.ContactsSelectBuilder(activity)
                    .setStartFrom("start_from_value_menu_voice")
                    .setSelectMemberNum(1)
                    .setSelectMemberMaxNum(10)
                    .startContactsSelect();
        } else {
            String desc = mContext.getResources().getString(R.string.title_dialog_title);
            String detail = mContext.getResources().getString(R.string.voice_call_ongoing_create_hint);
            String buttonLive = mContext.getResources().getString(R.string.voice_call_cancel);
            String buttonRight = mContext.getResources().getString(R.string.voice_call_confirm);

            DialogManager.DialogCallback callback = new DialogManager.DialogCallback() {
                @Override
                public boolean rightLogic() {
                    VoiceManager.getInstance().endCall(4, true, false);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ActivityLauncher.ContactsSelectBuilder(activity)
                                    .setStartFrom("start_from_value_menu_voice")
                                    .setSelectMemberNum(1)
                                    .setSelectMemberMaxNum(10)
                                    .startContactsSelect();
                        }
                    }, 300);

                    return true;
                }

                @Override
                public boolean leftLogic() {
                    return true;
                }
            };
            dialog = DialogManager.getInstance().showChoiceDialog(desc, detail, buttonLive, buttonRight, callback);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg) {
                    dialog = null;
                }
            });

        }
    }
    void showNoRecordDialog(Context activity) {
        // The dialog is shown on the given context, while its strings come from mContext.
        String desc = mContext.getResources().getString(R.string.create_error_no_record);
        String buttonLeft = mContext.getResources().getString(R.string.ok);
        DialogManager.getInstance().showContextDialog(activity, null, desc, buttonLeft, null);
    }

    /**
     * Passes the data status to the screen, and, when a call exists, passes the low-quality flag
     * and the call direction to the mode listener.
     */
    public void onFreeDataStatusChanged(boolean isLowSqr, boolean isUnlimitedData, boolean isDataConnected) {
        if (inCallActivity != null) {
            inCallActivity.onFreeDataStatusChanged(isLowSqr, isUnlimitedData, isDataConnected);
        }
        if (callModeListener != null && currentCall != null) {
            callModeListener.onCallModeChanged(isLowSqr, currentCall.getDirection());
        }
    }

    @Override
    public void onItemsLoaded(List<Conference> conferences) {
        LogUtil.voip("InCallPresenter", "onQueryOfflineOnGoingConfFinished");
        // The Logo screen is redirected first. Conference details then load, and the result is
        // stored before the screen check, so getOfflineConferences() has data even when the record
        // screen on top stops the offline screen from opening.
        BaseBridgeActivity baseActivity = BaseActivity.getTopActivity();
        if (baseActivity instanceof Logo) {
            UIEvent.getInstance().sendEvent(105);
            ActivityRouter.redirectFromLogo(baseActivity);
        }
        avatarLoader.findOfflineConfInfo(conferences, new MemberListCallback2() {

            @Override
            public void onConferencesLoaded(List<Conference> conferences, boolean isOffline) {
                offlineConferences = conferences;
                if (BaseActivity.getTopActivity() instanceof VoipRecordActivity) {
                    return;
                }
                Intent intent = new Intent(mContext, OfflineOnGoingConf.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
    @Override
    public void onMembersRemoved(List<Conference> items) {
        LogUtil.voip("InCallPresenter", "onQueryOfflineAliveConfFinished");
        // Passes the loaded conference list to every call-items listener; the size check only
        // skips an empty loop.
        if (callItemsListeners.size() > 0) {
            for (CallItemsListener l : callItemsListeners) {
                l.onCallItemsLoaded(items);
            }
        }
    }

    /**
     * A non-empty phone goes into the phone list and otherwise the uid goes into the member list,
     * so exactly one entry is passed on with retCode.
     */
    void dialPhoneOrMember(int retCode, long uId, String phone) {
        List<Long> members = new ArrayList<Long>();
        List<String> phones = new ArrayList<String>();

        if (TextUtils.isEmpty(phone)) {
            members.add(uId);
        } else {
            phones.add(phone);
        }

        prepareDialMembers(retCode, false, members, phones);
    }
    @Override
    public void onSpeakerChanged(boolean isSpeaker) {
        // Same indexed walk as onLeft, passing the flag as onMicStateChanged.
        int numListeners = callLifecycleListeners.size();
        for (int i = numListeners - 1; i >= 0; i--) {
            CallLifecycleListener l = (CallLifecycleListener) callLifecycleListeners.toArray()[i];
            if (l != null) {
                l.onMicStateChanged(isSpeaker);
            }
        }
    }
    @Override
    public void onHandsFreeChanged(boolean isHandsFree) {
        // Ignored without a call. The flag is passed to the screen as a network probe result and
        // to CallStateNotifier. When it is false, the pending idle task is cancelled and the
        // ringer's idle handling runs right away on the task executor.
        if (getCurrentCall() == null) return;
        if (inCallActivity != null) {
            inCallActivity.onNetworkProbeResult(isHandsFree);
        }
        CallStateNotifier.getInstance().notifyDesktopOnlineChanged(isHandsFree);
        if (!isHandsFree) {
            if (networkProbeFuture != null) {
                networkProbeFuture.cancel(true);
                networkProbeFuture = null;
            }
            TaskExecutor.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    if (callRinger != null)
                        callRinger.handleStateIdle();

                }
            });
        }
    }

    public void cancelOutgoingCall(boolean flag) {
        // Cancels with phase 3 and the given flag, and releases the call at once if the interactor
        // has already moved it to DISCONNECTED.
        if (currentCall != null && interactor != null) {
            interactor.cancelCall(currentCall.getCallMode(), 3, flag);
            if (currentCall.getState() == VoiceCall.CallState.DISCONNECTED) {
                releaseCall();
            }
        }
    }

    public void onInCallUiShowing(boolean showing) {
        LogUtil.voip("InCallPresenter", "onInCallUiShowing: " + showing);
        // Hiding clears only the visible flag; inCallUiShown keeps its record that the screen has
        // shown.
        if (showing) {
            inCallUiVisible = true;
            inCallUiShown = true;
        } else {
            inCallUiVisible = false;
        }
        // The notification is refreshed only while a screen exists and the proximity sensor does
        // not report something near.
        if (statusBarNotifier != null && inCallActivity != null && !inCallActivity.isProximitySensorNearby()) {
            LogUtil.voip("InCallPresenter",
                    "mInCallActivity.isProximitySensorNearby(): " + inCallActivity.isProximitySensorNearby());
            statusBarNotifier.updateNotification(currentCall);
        }
    }

    public void onAnotherIncomingCallUiShowing(boolean showing) {
        LogUtil.voip("InCallPresenter", "onAnotherIncomingCallUiShowing: " + showing);
        anotherIncomingCallShowing = showing;
    }

    @Override
    public void onMultiConfMembersRefreshed(VoiceCall call) {
        LogUtil.voip("InCallPresenter", "onMultiConfMembersRefreshed");
        // Passes the refreshed call to each members-refresh listener.
        for (MembersRefreshListener l : membersRefreshListeners) {
            l.onMembersRefreshed(call);
        }
    }

    @Override
    public void onDoubleToMultiCall(VoiceCall call) {
        LogUtil.voip("InCallPresenter", "onDoubleToMultiCall");
        // Passes the call that grew from double to multi to each call-added listener.
        for (CallAddedListener l : callAddedListeners) {
            l.onCallAdded(call);
        }
    }

    public void requestJoinConf(final long tid) {
        // After permission is granted, joins only if audio recording is available. Otherwise any
        // call is ended with phase 1 and the no-record dialog shows on the second activity, if
        // there is one.
        VoiceCallUtils.requestPermissionOnTop(new PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] extras, boolean[] grantResults) {
            }

            @Override
            public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] extras) {
                if (AudioRecordUtil.checkAudioRecordAvailable(mContext, false)) {
                    interactor.startDoubleJoin(tid);
                } else {
                    endCall(1, false, false);
                    if (BaseActivity.getSecondActivity() != null) {
                        showNoRecordDialog(BaseActivity.getSecondActivity());
                    }
                }
            }
        });
    }

    public void startMultiConfFromCard(long id) {
        LogUtil.voip("InCallPresenter", "startMultiConfFromCard");
        // Opens the member chooser flow for the id with entry 0.
        queryMultiConfBeforeCall(id, 0);
    }

    @Override
    public void onCallInfoChanged(VoiceCall call) {
        // Passes the call on only when a CallInfoListener is set.
        if (callInfoListener != null) {
            callInfoListener.onCallInfoChanged(call);
        }
    }

    public void init(Context mContext) {
        // Must run before any call: stores the context and registers this presenter with
        // CallInteractor2 for the multi-call, offline-query, another-call and member-query
        // callbacks. release() undoes those four registrations. Each call also builds a new
        // AvatarLoader.
        this.mContext = mContext;
        CallInteractor2.getInstance().addMultiCallListener(this);
        CallInteractor2.getInstance().setOfflineQueryListener(this);
        CallInteractor2.getInstance().addAnotherCallListener(this);
        CallInteractor2.getInstance().setQueryUsrConfListener(this);
        avatarLoader = new AvatarLoader(mContext);
    }

    @Override
    public void onPstnStateChanged(int pstnState) {
        LogUtil.voip("InCallPresenter", "onTopicCallOnGoingChanged pstnState:" + pstnState);
        // Only PSTN state 3 has an effect: it ends the call with phase 6, which endCall keeps as
        // is. Other states are ignored.
        switch (pstnState) {
            case 3:
                endCall(6, true, false);
                return;
            default:
                return;
        }
    }

    public boolean redirectDoublePstn(int type) {
        LogUtil.voip("InCallPresenter", "redirectDoublePstn:" + type);
        // Returns false without contacting the interactor when any redirect condition fails.
        if (!canRedirectDoublePstn()) {
            return false;
        }
        CallInteractor2.getInstance().redirectDoublePstn(type);
        return true;
    }

    @Override
    public void onIncomingCall(VoiceCall call) {
        LogUtil.voip("InCallPresenter", "onIncomingCall");
        // The call's state becomes the baseline before the listeners run, so the next
        // onCallStateChanged compares against it. Listeners receive currentCall, not the call
        // argument.
        callOriginState = call.getState();
        for (IncomingCallListener l : incomingCallListeners) {
            l.onIncomingCall(currentCall);
        }
    }

    @Override
    public void onMuteStateChanged(VoiceCall call) {
        // Mute is reported as the inverse of isAccepted().
        LogUtil.voip("InCallPresenter", "onMicStateChanged: " + !call.isAccepted());
        for (AudioMuteListener l : audioMuteListeners) {
            l.onAudioMuteChanged(!call.isAccepted());
        }
    }

    @Override
    public void onCallStateChanged(VoiceCall call) {
        LogUtil.voip("InCallPresenter", "onCallStateChanged:  -> " + call.getState());
        // startOrFinishUi must run before callOriginState is overwritten, since it compares the
        // new state with the old one.
        startOrFinishUi(call.getState());
        // A step from CREATING to CONNECTED, for a call that was not joined directly and whose
        // source is not 2, tells the screen to refresh callee states.
        if (callOriginState == VoiceCall.CallState.CREATING && call.getState() == VoiceCall.CallState.CONNECTED
                && !call.isJoinDirectly() && inCallActivity != null && call.getCallSource() != 2) {
            inCallActivity.notifyMultiCreateCalleeState(currentCall);
        }
        callOriginState = call.getState();
        // Once the call is established, any timeout prompt is closed.
        if (timeoutDialog != null && VoiceCall.CallState.isEstablished(callOriginState)) {
            dismissDialog(timeoutDialog);
        }
        // A waiting multi call sets state 6 in ConfStateManager for its id.
        if (call.getState() == VoiceCall.CallState.WAITING && call.getType() == VoiceCall.CallType.MULTI) {
            ConfStateManager.getInstance().updateState(call.getId(), 6);
        }
        if (call.getState() == VoiceCall.CallState.ACTIVE && isInCallActivityActive()) {
            inCallActivity.updateUiLayout(call);
        }
        if (inCallActivity != null && call.getState() == VoiceCall.CallState.CONNECTED
                && call.getType() == VoiceCall.CallType.MULTI) {
            inCallActivity.updateUiLayout(call);
        }
        // Listeners run after the layout updates. The keyguard is then dismissed or kept depending
        // on whether the state counts as in-call.
        for (StateChangeListener l : stateChangeListeners) {
            l.onStateChange(call);
        }
        if (isInCallActivityActive()) {
            boolean inCall = VoiceCall.CallState.isInCall(call.getState());
            inCallActivity.dismissKeyguard(inCall);
        }
        // On disconnect, reason 8 on a multi call schedules the recall prompt and reason 101
        // schedules the timeout prompt. Reason 8 on a double call and any other reason do nothing
        // more.
        if (callOriginState == VoiceCall.CallState.DISCONNECTED) {
            switch (call.getDisconnectReason()) {
                case 8:
                    // 多方通话结束后提示重新呼叫其他成员
                    if (!call.isDoubleCall()) {
                        retryMultiCall(call.getMembers(), call.getId());
                        return;
                    }
                    break;
                case 101:
                    scheduleTimeoutPrompt(call);
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStatusNotify(NetworkStatus status) {
        if (getCurrentCall() != null && status != null) {
            // Appends the status to the call's extra info string and stores it as the participant
            // count. A non-zero status starts one 5-second idle task if none is pending, and zero
            // cancels it. Example: statuses 2, 2, 0 schedule once, leave that task alone, then
            // cancel it.
            String statusText = currentCall.getExtraInfo();
            currentCall.setExtraInfo(statusText + status.getStatus());
            currentCall.setParticipantCount(status.getStatus());
            LogUtil.d("InCallPresenter", "onStatusNotify->" + status.toString());
            if (inCallActivity != null) {
                inCallActivity.onStatusNotify(status);
            }
            if (status.getStatus() != 0) {
                if (networkProbeFuture == null) {
                    networkProbeFuture = TaskExecutor.getInstance().addDelayedTask(handleIdleRunnable, 5000L);
                }
            } else if (networkProbeFuture != null) {
                networkProbeFuture.cancel(true);
                networkProbeFuture = null;
            }
        }
    }

    /**
     * Same permission and audio-record checks as requestJoinConf, but joins by session id.
     */
    public void requestJoinConfBySid(final String sessionId) {
        VoiceCallUtils.requestPermissionOnTop(new PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] extras, boolean[] grantResults) {
            }

            @Override
            public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] extras) {
                if (AudioRecordUtil.checkAudioRecordAvailable(mContext, false)) {
                    interactor.joinMultiConfBySid(sessionId);
                } else {
                    endCall(1, false, false);
                    if (BaseActivity.getSecondActivity() != null) {
                        showNoRecordDialog(BaseActivity.getSecondActivity());
                    }
                }
            }
        });
    }

    @Override
    public void onMessage(String desc) {
        // Single-button version of the show-or-store pattern, stored as type 6.
        synchronized (this) {
            if (inCallActivity != null && dialog == null) {
                showConfirmCallbackDialog(mContext.getString(R.string.title_dialog_title),
                        desc,
                        mContext.getString(R.string.button_confirm), new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                if(currentCall != null) {
                                    if (currentCall.getState() == VoiceCall.CallState.NETWORK_PROBING) {
                                        currentCall.setState(VoiceCall.CallState.DISCONNECTED);
                                    }
                                }
                                if (currentCall != null) {
                                    releaseCall();
                                }
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                return true;
                            }
                        });
            } else if (pendingCallData == null) {
                pendingCallData = new CallDataBundle();
                pendingCallData.type = 6;
                pendingCallData.desc = desc;
            }
        }
    }

    @Override
    public void onParticipantsChanged(long mid, List<Participant> modified) {
        // Same indexed walk as onLeft, passing mid and the changed members.
        int numListeners = membersLoadedListeners.size();
        for (int i = numListeners - 1; i >= 0; i--) {
            MembersLoadedListener l = (MembersLoadedListener) membersLoadedListeners.toArray()[i];
            if (l != null) {
                l.onMembersLoaded(mid, modified);
            }
        }
    }
    /**
     * Counterpart of init. It leaves the per-call state to tearDown.
     */
    public void release() {
        CallInteractor2.getInstance().removeMultiCallListener(this);
        CallInteractor2.getInstance().setOfflineQueryListener(null);
        CallInteractor2.getInstance().removeAnotherCallListener(this);
        CallInteractor2.getInstance().setQueryUsrConfListener(null);
    }

    public void sendDTMF(char c) {
        // Ignored when no controller exists.
        if (voiceController != null) {
            voiceController.sendDTMF(c);
        }
    }
    @Override
    public void tearDown() {
        LogUtil.voip("InCallPresenter", "tearDown");
        // Locks are freed and ringing and audio are stopped before the flags and currentCall are
        // cleared. Clearing them must come before finishInCallActivity and attemptCleanup, because
        // cleanup proceeds only when initialized is false and currentCall is null. This method
        // uses callRinger, voiceController and currentCall, so initialize must have run.
        releaseWakeLocks();
        LogUtil.voip("InCallPresenter", "releaseWakeLock");
        if (callRinger.isPlaying())
            callRinger.stopRingingForMode(currentCall.getDirection());
        voiceController.stop();
        callOriginState = VoiceCall.CallState.IDLE;
        inCallUiShown = false;
        initialized = false;
        currentCall = null;
        finishInCallActivity();
        attemptCleanup();
        LogUtil.voip("InCallPresenter", "\n---------------------------------------------------------------------\n");
    }
    @Override
    public void onParticipantSpeaking(Participant member) {
        LogUtil.voip("InCallPresenter", "onMemberRejected");
        // Handles the member as rejected: speaker volume 3 and the member's own role are applied
        // to the matching call entry, then each AddMemberFinishedListener is cast and called as a
        // MemberRejectListener, so registered listeners must implement it. If the call is still
        // connecting and every other party is busy, it ends with phase 14, which endCall keeps,
        // and a recall is offered.
        setMemberSpeakerVolume(member, 3);
        updateMemberRole(member, member.getRole());
        for (AddMemberFinishedListener l : addMemberFinishedListeners) {
            ((MemberRejectListener) l).onMemberRejected(currentCall, member);
        }
        //所有人都拒绝时结束通话，并提示重新呼叫
        if (VoiceCall.CallState.isConnectingOrRedirecting(currentCall.getState())
                && currentCall.isAllOthersBusy()) {
            endCall(14, false, false);
            retryMultiCall(currentCall.getMembers(), currentCall.getId());
        }
    }

    public void recallMember(Participant participant) {
        // Needs both a call and an interactor, and recalls the participant using the call's mode
        // and id.
        if (currentCall == null || interactor==null)
            return;
        interactor.recallMember(currentCall.getCallMode(), currentCall.getId(), participant);
    }
    /**
     * Main-looper handler that keeps the recall lists; retryAfter posts the prompt after a delay.
     * On recall, a zero peerId starts a new multi call with both ids and phones, and any other
     * peerId uses createMultiCall with ids only. Nothing happens when both lists are null or
     * empty.
     */
    static class MultiCallRetryHandler extends Handler {
        final List<Long> memberIds;
        final List<String> phones;
        final Long peerId;
        final Runnable runnable;

        MultiCallRetryHandler(final long peerId, final List<Long> memberIds, final List<String> phones) {
            // Bound to the main looper, so the dialog shows on the UI thread no matter which
            // thread built the handler.
            super(Looper.getMainLooper());
            this.memberIds = memberIds;
            this.peerId = peerId;
            this.phones = phones;
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The class is static and holds no VoiceManager reference, so its strings come
                    // from HiApplication.context.
                    String desc = HiApplication.context.getResources().getString(R.string.multi_no_one_join);
                    String buttonLeft = HiApplication.context.getResources().getString(R.string.voice_call_cancel);
                    String buttonRight = HiApplication.context.getResources().getString(R.string.multi_no_one_join_recall);
                    DialogManager.DialogCallback callback = new DialogManager.DialogCallback() {
                        @Override
                        public boolean rightLogic() {
                            if ((memberIds != null && memberIds.isEmpty() == false)
                                    || (phones != null && phones.isEmpty() == false)) {
                                if (VoiceCallUtils.isZero(peerId)) {
                                    VoiceManager.getInstance().setAnotherCallsList(memberIds, MultiCallRetryHandler.this.phones, 0);
                                } else {
                                    VoiceManager.getInstance().createMultiCall(peerId, memberIds, 0);

                                }
                            }
                            return true;
                        }

                        @Override
                        public boolean leftLogic() {
                            return true;
                        }
                    };
                    DialogManager.getInstance().showChoiceDialogCancelable(null, desc, buttonLeft, buttonRight, callback, false);
                }
            };
        }
        /**
         * The delay is in milliseconds; retryMultiCall passes 2500.
         */
        void retryAfter(long timeout) {
            postDelayed(runnable, timeout);
        }
    }
}
