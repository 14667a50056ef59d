/*
 * Drives the call card screen for a voice call, turning call-state, member and call-mode callbacks
 * into hint text, notice bars, buttons and an elapsed-time display. onUiReady creates the
 * main-thread handler and registers the presenter with the event bus, UIEvent, CallStateNotifier
 * and VoiceManager, and onUiUnready undoes each registration and clears the stored call.
 * onStateChange is the central dispatcher: it keeps the latest VoiceCall in callInfo, skips
 * repeated states, and picks one show* method per CallState. Several of those methods start a
 * contact lookup through VoiceManager's AvatarLoader or post delayed follow-ups on uiHandler.
 * While the call is CONNECTED, a one-second CallTimer calls updateCallTime, which writes the
 * elapsed time onto the view and the call.
 */
package com.baidu.hi.voice.call;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TextUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.ApplicationInfoUtil;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.entities.VoiceCall.CallState;
import com.baidu.hi.voice.entities.VoiceCall.CallDirection;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.presenter.CallEventListeners;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.AvatarLoader;
import com.baidu.hi.voice.utils.CallTimer;
import com.baidu.hi.voice.utils.CallStateNotifier;
import com.baidu.hi.voice.utils.LoadCallbacks;
import com.baidu.hi.voice.utils.VoiceContactResolver;
import com.squareup.otto.Subscribe;

public class CallCardCorpPresenter extends BasePresenter<CallCardView>
        implements CallEventListeners.StateChangeListener, CallEventListeners.MemberJoinListener,
        CallEventListeners.MemberLeaveListener, CallEventListeners.CallLifecycleListener,
        CallEventListeners.CallAddedListener, CallEventListeners.CallModeListener, CallStateNotifier.Listener {
    /**
     * Created fresh in onUiReady on the main looper. Every postDelayed in this class uses it, so
     * the show* methods and the member callbacks depend on onUiReady having run first.
     */
    private Handler uiHandler;
    /**
     * Source of every resource string here. updateCallInfo assigns it before its null check, so a
     * call with a null VoiceCall still sets the context.
     */
    Context mContext;
    /**
     * Latest call, set by updateCallInfo and onStateChange and cleared in onUiUnready. Timer ticks
     * and several delayed runnables read this field rather than a captured argument, so clearing
     * it makes them stop.
     */
    private VoiceCall callInfo;

    /**
     * Last state that onStateChange handled. It starts as null, so the first state event is never
     * skipped as a repeat.
     */
    private CallState lastCallState = null;

    /**
     * 通话状态计时器
     */
    final CallTimer mCallTimer = new CallTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick re-renders the elapsed time. The timer is started with 1000 from
            // onStateChange and from the member banner runnables, and updateCallTime cancels it
            // itself once the call is gone or leaves CONNECTED.
            updateCallTime();
        }
    });

    /**
     * Renders the CREATING state. A double call shows the connecting title and looks up the
     * outgoing party. Any other call shows the app-label title with a connecting bottom hint and
     * joins the room without a member. Both paths then schedule a 5000 ms completeness check.
     */
    private void showOutgoingConnecting(final VoiceCall callInfo, final CallCardView callCard) {
        callCard.showCallControls(false);
        if (callInfo.isDoubleCall()) {
            callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
            callCard.showStatusText(false, "");
            callCard.showBottomHint(false, null);

            // Fetches conference details for the outgoing party so the card can show the other
            // side's state.
            startDoubleConfInfoSearch(callInfo, callInfo.getOutgoingParty());
        } else {
            callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_call_title,
                    ApplicationInfoUtil.getAppLabel(mContext)));
            callCard.showBottomHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
            callCard.showStatusText(false, "");
            callCard.showProgress(false);
            // Passes a null member, so joinCallRoom skips the contact photo and only runs the
            // conference lookup.
            joinCallRoomDefault(callInfo);
        }

        /**
         * 处理业务超时
         */
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //从会议信息拿到的加入会议的信息是否完整，如果不完整，先更新会议信息
                if (callInfo != null && (TextUtils.isEmpty(callInfo.getOutgoingParty().phoneNumber) || callInfo.getOutgoingParty().getState() == 0)) {
                    // The check reads the captured parameter, not the field. If the outgoing party
                    // still has an empty phone number or state 0 after 5 s, updateCallInfo
                    // re-reads the manager's current call. If that call is still CREATING, the
                    // connecting bottom hint is shown again; otherwise the hint is hidden.
                    updateCallInfo(mContext, VoiceManager.getInstance().getCurrentCall());
                }
            }
        }, 5000);
    }

    /**
     * Renders the CONNECTING state. onStateChange re-renders this state on every event, so party
     * fields such as the connect state or ring flag can change the card while the state stays the
     * same.
     */
    private void showOutgoingWaiting(VoiceCall callInfo, CallCardView callCard) {
        callCard.showCallControls(false);
        if (callInfo.isDoubleCall()) {
            // The forward-to-PSTN button is only turned on here, when the connect state equals 101
            // and the manager allows redirection. It stays visible until forwardToPstn,
            // onDesktopOnlineChanged or the member-join runnable hides it.
            if (callInfo.getOutgoingParty().getConnectState() == 101
                    && VoiceManager.getInstance().canRedirectDoublePstn()) {
                callCard.showForwardPstnButton(true);
            }

            // Once the outgoing party reports the ring, control goes to onCallStopped and the
            // method returns early, so the slow-network notice below is skipped. onCallStopped
            // only changes the card for a double call that is CONNECTING with media flags 1.
            if (callInfo.getOutgoingParty().isRingReceived()) {
                onCallStopped();
                return;
            } else {
                callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_waiting_join_double));
                callCard.showBottomHint(false, null);
                startDoubleConfInfoSearch(callInfo, callInfo.getOutgoingParty());
            }
        } else {
            callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_call_title,
                    ApplicationInfoUtil.getAppLabel(mContext)));
            joinCallRoomDefault(callInfo);
        }

        // The network category is compared with the literal strings "3G" and "2G". Either one adds
        // the speed notice bar; any other category leaves the notice bar as it is.
        if (TextUtil.equals(NetworkUtil.getNetworkCategory(HiApplication.context), "3G") ||
                TextUtil.equals(NetworkUtil.getNetworkCategory(HiApplication.context), "2G")) {
            callCard.showNoticeBar(true);
            callCard.showNotice(mContext.getResources().getString(R.string.voice_speed_hint_net_1),
                    mContext.getResources().getString(R.string.voice_speed_hint_net_2));
        }
    }

    /**
     * Renders REDIRECTING_PSTN. The notice text is cleared with two empty strings, the title
     * carries the redirect hint, and the center hint is hidden before the outgoing party is looked
     * up again.
     */
    private void showRedirecting(VoiceCall callInfo, CallCardView callCard) {
        callCard.showNoticeBar(true);

        String topHint;
        if (callInfo.getOutgoingParty().isInternalUser()) {
            String phoneNumber = callInfo.getOutgoingParty().phoneNumber;
            // Fills the voice_call_redirect template with the outgoing party's phone number, and
            // does so only for internal users.
            topHint = String.format(mContext.getResources().getString(R.string.voice_call_redirect), phoneNumber);
        } else {
            topHint = mContext.getResources().getString(R.string.voice_outgoing_call_waiting_join_double);
        }
        callCard.showNotice("","");
        callCard.showTitleHint(true, topHint);
        callCard.showCenterHint(false, "");

        startDoubleConfInfoSearch(callInfo, callInfo.getOutgoingParty());

    }


    /**
     * Hides the title, status, bottom hint and progress views. The connecting text passed to the
     * title is set but not shown.
     */
    private void showIdle(CallCardView callCard) {
        callCard.showTitleHint(false, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
        callCard.showStatusText(false, "");
        callCard.showBottomHint(false, "");
        callCard.showProgress(false);
    }


    /**
     * Renders NETWORK_PROBING. Any category other than 3G or 2G, including Wi-Fi or an unknown
     * one, shows the cannot-connect state at once. A 3G or 2G network first shows the speed notice
     * and gives probing 5000 ms before switching.
     */
    private void showUnreachable(final VoiceCall callInfo, final CallCardView callCard) {
        if (callInfo.isDoubleCall()) {
            callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_waiting_join_double));
            callCard.showBottomHint(false, null);
            startDoubleConfInfoSearch(callInfo, callInfo.getOutgoingParty());
        }

        if (!TextUtil.equals(NetworkUtil.getNetworkCategory(HiApplication.context), "3G") &&
                !TextUtil.equals(NetworkUtil.getNetworkCategory(HiApplication.context), "2G")) {
            showCannotConnectState(callInfo, callCard);
        } else {
            callCard.showNoticeBar(true);
            callCard.showNotice(mContext.getResources().getString(R.string.voice_speed_hint_net_1),
                    mContext.getResources().getString(R.string.voice_speed_hint_net_2));

            /**
             * 处理超时情况
             */
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VoiceCall current = CallCardCorpPresenter.this.callInfo;
                    // Does nothing if the view has detached, if onUiUnready has cleared the call,
                    // or if the stored call has moved past NETWORK_PROBING. For example, a call
                    // that reaches CONNECTED within the 5 s keeps its talking layout.
                    if (getUi() == null || current == null || current.getState() != CallState.NETWORK_PROBING) {
                        return;
                    }
                    // Renders with the captured parameter and view, not the field that the guard
                    // checked.
                    showCannotConnectState(callInfo, callCard);
                }
            }, 5000);
        }
    }

    /**
     * Puts topHint into the first line of the notice bar and the text named bottomHint into the
     * title hint. Every participant count in the switch selects the same resource.
     */
    void showCannotConnectState(VoiceCall callInfo, CallCardView callCard) {
        callCard.showNoticeBar(true);

        String topHint;
        switch (callInfo.getParticipantCount()) {
        case 2:
            topHint =  mContext.getResources().getString(R.string.voice_call_callee_hi_cannot_connect);
            break;
        case 3:
            topHint =  mContext.getResources().getString(R.string.voice_call_callee_hi_cannot_connect);
            break;
        default:
            topHint =  mContext.getResources().getString(R.string.voice_call_callee_hi_cannot_connect);
            break;
        }

        String bottomHint;
        // Internal users get the redirect message with their phone number; external users get the
        // waiting-to-join text.
        if (callInfo.getOutgoingParty().isInternalUser()) {
            String phoneNumber = callInfo.getOutgoingParty().phoneNumber;
            bottomHint = String.format(mContext.getResources().getString(R.string.voice_call_redirect),
                    phoneNumber);
        } else {
            bottomHint = mContext.getResources().getString(R.string.voice_outgoing_call_waiting_join_double);
        }
        callCard.showNotice(topHint,"");
        callCard.showTitleHint(true, bottomHint);
        callCard.showCenterHint(false, "");
    }


    /**
     * Renders INCOMING, which onStateChange re-renders on every event. A double call looks up the
     * incoming party, not the outgoing one. Any other call joins the caller's room, which also
     * loads the peer's photo when media flags are 0.
     */
    private void showIncoming(VoiceCall callInfo, CallCardView callCard) {
        if (callInfo.isDoubleCall()) {
            callCard.showTitleHint(false, "");
            callCard.showBottomHint(true, mContext.getString(R.string.voice_incoming_call_waiting_join_double));
            startDoubleConfInfoSearch(callInfo, callInfo.getIncomingParty());
        } else {
            callCard.showTitleHint(false, "");

            //连接呼叫者的语音会议
            joinCallRoom(callInfo, callInfo.getPeer());
        }

        if (TextUtil.equals(NetworkUtil.getNetworkCategory(HiApplication.context), "3G") ||
                TextUtil.equals(NetworkUtil.getNetworkCategory(HiApplication.context), "2G")) {
            callCard.showNoticeBar(true);
            callCard.showNotice(mContext.getResources().getString(R.string.voice_speed_hint_net_1),
                    mContext.getResources().getString(R.string.voice_speed_hint_net_2));
        }
    }

    /**
     * Renders JOINING. After 2000 ms it runs the same completeness check as the CREATING path,
     * testing the outgoing party even on this accepting side.
     */
    private void showAccepting(final VoiceCall callInfo, final CallCardView callCard) {
        if (callInfo.isDoubleCall()) {
            callCard.showTitleHint(false, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
            callCard.showBottomHint(false, null);
        } else {
            callCard.showBottomHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
        }

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //从会议信息拿到的加入会议的信息是否完整，如果不完整，先更新会议信息
                if (callInfo != null && (TextUtils.isEmpty(callInfo.getOutgoingParty().phoneNumber) || callInfo.getOutgoingParty().getState() == 0)) {
                    updateCallInfo(mContext, VoiceManager.getInstance().getCurrentCall());
                }
            }
        }, 2000);
    }


    /**
     * Renders CONNECTED after onStateChange has started the timer. The title is shown with null
     * text, which leaves the slot free for the member banners that the join and leave callbacks
     * write into it.
     */
    private void showTalking(VoiceCall callInfo, CallCardView callCard) {
        callCard.showCallControls(true);
        callCard.showTitleHint(true, null);
        callCard.showBottomHint(false,null);
        callCard.showNoticeBar(false);
        callCard.showTimer(true);

        if (callInfo.isDoubleCall()) {
            callCard.showDoubleCallMembers(true);
            // A double call re-fetches the current party's details each time the call reaches
            // CONNECTED.
            startDoubleConfInfoSearch(callInfo, callInfo.getCurrentParty());
        } else {
            callCard.showTitleHint(true, null);
            callCard.showMemberPanel(false);
        }
    }

    /**
     * Renders DISCONNECTED from getDisconnectReason through two tables: double calls mostly write
     * the title hint, and other calls mostly write the bottom hint. A reason code with no case
     * leaves the card unchanged.
     */
    private void showEnded(VoiceCall callInfo, CallCardView callCard) {

        if (callInfo.isDoubleCall()) {

            // Reason 2 is split further by the current party's level, and reason 4 by the outgoing
            // party's reject reason.
            switch (callInfo.getDisconnectReason()) {
                case 1:
                case 16:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.local_leave));
                    break;

                case 2:
                    String hint = "";
                    // Level 10 gives remote_leave plus a delayed toast. Levels 1, 4, 5 and 6 give
                    // remote_leave, and levels 2 and 3 give description_target_decline. Any other
                    // level leaves hint empty, so the title is shown with an empty string.
                    int reason = callInfo.getCurrentParty().getLevel();
                    if (reason == 10) {
                        hint = mContext.getResources().getString(R.string.remote_leave);
                        MiscUtils.showToastResourceDelayed(R.string.opposite_media_stop_leave);

                    } else if (reason == 1 || reason == 5 || reason == 4) {
                        hint = mContext.getResources().getString(R.string.remote_leave);

                    } else if (reason == 2) {
                        hint = mContext.getResources().getString(R.string.description_target_decline);

                    } else if (reason == 3) {
                        hint = mContext.getResources().getString(R.string.description_target_decline);

                    } else if (reason == 6) {
                        hint = mContext.getResources().getString(R.string.remote_leave);
                    }
                    callCard.showTitleHint(true, hint);
                    break;

                case 3:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.double_rejected_callee));
                    break;

                case 4: {
                    String rejectHint = "";
                    // Reject reasons 1 and 10 both give double_rejected_caller; only 10 also posts
                    // the network-probe toast.
                    int rejectReason = callInfo.getOutgoingParty().getRejectReason();
                    switch (rejectReason) {
                        case 1:
                            rejectHint = mContext.getResources().getString(R.string.double_rejected_caller);
                            break;
                        case 2:
                            rejectHint = mContext.getResources().getString(R.string.voice_outgoing_call_callee_busy);
                            break;
                        case 3:
                            rejectHint = mContext.getResources().getString(R.string.voice_outgoing_call_rejected_manually);
                            break;
                        case 4:
                            rejectHint = mContext.getResources().getString(R.string.voice_no_join_timeout);
                            break;
                        case 10:
                            rejectHint = mContext.getResources().getString(R.string.double_rejected_caller);
                            MiscUtils.showToastAsync(mContext.getResources().getString(R.string.voice_network_probe_failed));
                            break;
                        default:
                            break;
                    }
                    // 没有对应的拒绝提示时，显示转呼失败
                    if (rejectHint != null && rejectHint.isEmpty()) {
                        String failHint = mContext.getResources().getString(R.string.voice_pstn_redirect_fail);
                        String overHint = mContext.getResources().getString(R.string.voice_pstn_redirect_over);
                        if (rejectReason == 6) {
                            failHint = mContext.getResources().getString(R.string.voice_pstn_number_error);
                        }
                        callCard.showNotice(failHint, overHint);
                    } else {
                        callCard.showTitleHint(true, rejectHint);
                    }
                    break;
                }

                case 5:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.local_cancel));
                    break;

                case 6:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.remote_cancel));
                    break;

                case 7:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting_timeout));
                    break;

                case 8:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.cancel_timeout));
                    break;

                case 9:
                case 10:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_no_join_timeout));
                    break;

                case 11:
                    // When StringUtil2.isNull reports the session key and media flags equal 1, the
                    // end is shown as local_cancel with the media_stop_leave toast. Otherwise it
                    // is shown as local_leave with the media_stop_leave_active toast.
                    if (StringUtil2.isNull(callInfo.getSessionKey()) && callInfo.getMediaFlags() == 1) {
                        callCard.showTitleHint(true, mContext.getResources().getString(R.string.local_cancel));
                        MiscUtils.showToastResourceDelayed(R.string.media_stop_leave);
                    } else {
                        callCard.showTitleHint(true, mContext.getResources().getString(R.string.local_leave));
                        MiscUtils.showToastResourceDelayed(R.string.media_stop_leave_active);
                    }
                    break;

                case 12:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.local_leave));
                    MiscUtils.showToastResourceDelayed(R.string.media_stop_leave_active);
                    break;

                case 13:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.cancel_timeout));
                    break;

                case 15:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.notification_action_end_call));
                    break;

                case 52:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail));
                    break;

                case 54:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.error_join_conf_fail_conf_release));
                    break;

                case 56:
                    // Outgoing-party states 1 and 2 pick their own messages, and states 3 and 4
                    // both show busy. Any other state leaves the title untouched, but the bottom
                    // hint is still hidden and the party is looked up again.
                    Participant member = callInfo.getOutgoingParty();

                    if (member.getState() == 1) {
                        callCard.showTitleHint(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail_offline));
                    } else if (member.getState() == 2) {
                        callCard.showTitleHint(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail_no_ability));
                    } else if (member.getState() == 3) {
                        //对端busy状态
                        callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_callee_busy));
                    } else if (member.getState() == 4) {
                        callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_callee_busy));
                    }

                    callCard.showBottomHint(false, null);
                    startDoubleConfInfoSearch(callInfo, callInfo.getOutgoingParty());
                    break;
                case 57:
                    // Codes 57 and 58 write to the notice bar instead of the title. Code 59 leaves
                    // the notice bar's second line empty.
                    callCard.showNotice(mContext.getResources().getString(R.string.voice_pstn_redirect_fail),
                            mContext.getResources().getString(R.string.voice_pstn_redirect_over));
                    break;

                case 58:
                    callCard.showNotice(mContext.getResources().getString(R.string.voice_pstn_number_error),
                            mContext.getResources().getString(R.string.voice_pstn_redirect_over));
                    break;

                case 59:
                    callCard.showNotice(mContext.getResources().getString(R.string.voice_pstn_number_forbidden_dail), "");
                    break;

                case 60:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_pstn_number_forbidden_international));
                    break;

                case 61:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.error_create_voice_conf_forbidden));
                    break;
                case 62:
                case 69:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.error_join_voice_conf_forbidden));
                    break;
                case 63:
                case 64:
                case 65:
                case 68:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail));
                    break;

                case 301:
                    // 301 shows a toast and the rejected title. 302 only shows a toast and leaves
                    // the card text as it was.
                    MiscUtils.showToastResourceAsync(R.string.local_other_client_reject);
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.double_rejected_callee));
                    break;

                case 302:
                    MiscUtils.showToastResourceAsync(R.string.local_other_client_accept);
                    break;

                case 303:
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_incoming_call_reject));
                    break;
            }
        } else {

            // Table for calls that are not double calls.
            switch (callInfo.getDisconnectReason()) {
                case 1:
                case 16:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.local_leave));
                    break;

                case 3:
                case 15:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.voice_incoming_call_reject));
                    break;

                case 301:
                    MiscUtils.showToastResourceAsync(R.string.local_other_client_reject);
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.voice_incoming_call_reject));
                    break;
                case 302:
                    MiscUtils.showToastResourceAsync(R.string.local_other_client_accept);
                    // No statement follows the switch, so this return ends the method just as
                    // break would.
                    return;

                case 4:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_rejected_manually));
                    break;

                case 5:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.local_cancel));
                    break;

                case 6:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.voice_call_cancel));
                    break;

                case 13:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.cancel_timeout));
                    break;

                case 7:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting_timeout));
                    break;

                case 8:
                case 9:
                case 10:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.voice_no_join_timeout));
                    break;


                case 11:
                case 12:
                    // Reasons 11 and 12 write the title hint, unlike the other cases in this
                    // table, which write the bottom hint.
                    callCard.showTitleHint(true, mContext.getResources().getString(R.string.local_leave));
                    MiscUtils.showToastResourceDelayed(R.string.media_stop_leave_active);
                    break;

                case 52:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail));
                    break;

                case 54:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.error_join_conf_fail_conf_release));
                    break;

                case 56:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail_all_no_ability));
                    break;

                case 61:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.error_create_voice_conf_forbidden));
                    break;
                case 62:
                case 69:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.error_join_voice_conf_forbidden));
                    break;
                case 63:
                case 64:
                case 65:
                case 68:
                    callCard.showBottomHint(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail));
                    break;
            }
        }
    }


    /**
     * 加入话务的会议，不指定成员
     */
    private void joinCallRoomDefault(VoiceCall call) {
        joinCallRoom(call, null);
    }

    /**
     * 加入话务的会议
     * @param member 可为null
     */
    private void joinCallRoom(final VoiceCall call, final Participant member) {
        // The contact photo is loaded only when a view is attached, a member is given and the
        // call's media flags are 0. The conference lookup below runs in every case, including a
        // null member.
        final AvatarLoader searcher = VoiceManager.getInstance().getAvatarLoader();
        if (getUi() != null && member != null && call.getMediaFlags() == 0) {
            searcher.findContactPhoto(member.imid, getUi().getAvatarView());
        }

        // The callback only logs; updating the avatar is left to the loader and the avatar view
        // passed in.
        searcher.findMultiConfInfoByEntity(call, member, getUi().getAvatarView(), new LoadCallbacks.ContactAvatarCallback() {
            @Override
            public void onGroupAvatarLoaded(AvatarLoader.GroupAvatar avatar, boolean flag) {
                LogUtil.voip("CallCardCorpPresenter", "joinConf success");
            }
        });
    }

    /**
     * Along with mContext and callInfo, only the bottom hint changes: it shows the connecting text
     * while the call is CREATING and is hidden in any other state. A detached view skips the hint
     * but still stores the call.
     */
    public void updateCallInfo(Context ctx, VoiceCall call) {
        this.mContext = ctx;
        if (call == null) {
            return;
        }

        this.callInfo = call;
        CallCardView callCard = getUi();
        if (callCard != null) {
            if (call.getState() != CallState.CREATING) {
                callCard.showBottomHint(false, null);
            } else {
                callCard.showBottomHint(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
            }
        }
    }

    @Override
    public void onUiReady(CallCardView view) {
        LogUtil.voip("CallCardCorpPresenter", "onUiReady()");
        super.onUiReady(view);
        // A new handler is created on each attach. It is registered with UIEvent and must be
        // removed in onUiUnready using the same instance.
        uiHandler = new Handler(Looper.getMainLooper());

        // Bus registration lets the @Subscribe method updateEmpoyeeName receive GetEmployeeEvent
        // posts.
        HiApplication.getInstance().registerBus(this);
        UIEvent.getInstance().addHandler(uiHandler);

        // Registers as a CallStateNotifier.Listener, through which onMicStateChanged is delivered.
        CallStateNotifier.getInstance().register(this);
        // Each listener interface is registered separately. Every add here needs a matching remove
        // in onUiUnready, or the manager keeps a reference to this presenter.
        VoiceManager.getInstance().addMemberJoinListener(this);
        VoiceManager.getInstance().addMemberLeaveListener(this);
        VoiceManager.getInstance().addCallAddedListener(this);
        VoiceManager.getInstance().addStateChangeListener(this);
        VoiceManager.getInstance().setCallModeListener(this);
        VoiceManager.getInstance().addCallLifecycleListener(this);
    }
    /**
     * 语音会议方法，成员加入时，更新界面中的呼叫信息
     */
    @Override
    public void onMemberJoined(VoiceCall call, Participant member) {
        // A null member is ignored. Otherwise the member is cached and the timer paused, the join
        // banner replaces the time in the title for 2 s, and then the timer resumes, the forward
        // button is hidden and the title is cleared. If the call is no longer CONNECTED after
        // those 2 s, the banner stays and the timer stays off.
        if (member == null) {
            return;
        }

        CallCardView callCard = getUi();
        if (callCard != null) {
            VoiceContactResolver.getInstance().cacheContact(member);
            //取消会话计时
            mCallTimer.cancel();
            // Fills the voice_multi_member_joined template with the member's display name.
            String hint = String.format(mContext.getResources().getString(R.string.voice_multi_member_joined), member.getDisplayName());
            callCard.showTitleHint(true, hint);

            /**
             * 2s后重新刷新界面的计时
             */
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    CallCardView callCard = getUi();
                    if (callCard == null) {
                        return;
                    }

                    //判断是否还是会话状态，如果是，则更新时间等界面
                    if (callInfo != null && callInfo.getState() == CallState.CONNECTED) {
                        //恢复会话计时
                        mCallTimer.start(1000);
                        callCard.showForwardPstnButton(false);
                        callCard.showTitleHint(true, null);
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onCallModeChanged(boolean loading, CallDirection type) {
        // Passes the loading flag and call direction straight through to the view while one is
        // attached.
        if (getUi() != null) {
            getUi().updateCallType(loading, type);
        }
    }



    @Override
    public void onCallStarted() {
        final CallCardView callCard = getUi();
        if (callCard == null) {
            return;
        }

        // Shows the please-wait center hint when the manager reports that the call has started.
        callCard.showCenterHint(true, mContext.getResources().getString(R.string.double_call_please_wait));
    }

    @Override
    public void onCallStopped() {
        CallCardView callCard = getUi();
        if (callCard != null) {
            // Reads the manager's current call instead of the stored field, and acts only on a
            // double call that is CONNECTING with media flags 1.
            VoiceCall call = VoiceManager.getInstance().getCurrentCall();
            if (call.isDoubleCall() && call.getState() == CallState.CONNECTING && call.getMediaFlags() == 1) {
                callCard.showCenterHint(true, mContext.getResources().getString(R.string.double_calling_show));
                callCard.showBottomHint(false, null);
                startDoubleConfInfoSearch(call, call.getOutgoingParty());
            }
        }
    }

    @Override
    public void onUiUnready(CallCardView view) {
        LogUtil.voip("CallCardCorpPresenter", "onUiUnready");
        super.onUiUnready(view);
        HiApplication.getInstance().unregisterBus(this);
        UIEvent.getInstance().removeHandler(uiHandler);
        VoiceManager.getInstance().removeStateChangeListener(this);
        VoiceManager.getInstance().removeCallAddedListener(this);
        VoiceManager.getInstance().removeMemberJoinListener(this);
        VoiceManager.getInstance().removeMemberLeaveListener(this);
        // The call-mode listener is a single slot, so clearing it also drops any other
        // presenter's listener set there.
        VoiceManager.getInstance().setCallModeListener(null);
        VoiceManager.getInstance().removeCallLifecycleListener(this);
        CallStateNotifier.getInstance().unregister(this);

        // Pending timer ticks and the delayed runnables that read this field treat a null call as
        // a signal to stop.
        callInfo = null;
    }

    /**
     * 查询语音会议
     * <p>
     * 把对方状态拿到
     */
    void startDoubleConfInfoSearch(final VoiceCall call, Participant member) {
        // Asks the avatar loader for the party's double-conference details and hands it the view's
        // avatar view. The callback only logs, so every state re-entry that calls this starts a
        // new lookup.
        LogUtil.voip("CallCardCorpPresenter", "startDoubleConfInfoSearch");

        final AvatarLoader searcher = VoiceManager.getInstance().getAvatarLoader();
        searcher.findDoubleConfInfo(member, getUi().getAvatarView(), true, new LoadCallbacks.ContactLoadCallback() {
            @Override
            public void onContactLoaded(AvatarLoader.ContactAvatar avatar, boolean flag) {
                LogUtil.voip("CallCardCorpPresenter", "onSuccess()");
            }
        });
    }

    /**
     * When the desktop client goes offline, the button is hidden and forwarding starts with status
     * 5. When it comes back online, the button is shown again if the manager allows redirection.
     * Nothing happens without an attached view.
     */
    public void onDesktopOnlineChanged(boolean desktopOffline) {

        CallCardView cardView = getUi();
        if (cardView != null) {
            if (desktopOffline) {
                LogUtil.voip("CallCardCorpPresenter", "桌面端不在线，自动转pstn");

                cardView.showForwardPstnButton(false);
                forwardToPstn(5);
            } else {
                LogUtil.voip("CallCardCorpPresenter", "桌面端在线");

                if (VoiceManager.getInstance().canRedirectDoublePstn()) {
                    cardView.showForwardPstnButton(true);
                }
            }
        }
    }

    public void onSpeakerChanged(boolean speakerOn) {
    }

    @Override
    public void onMicStateChanged(boolean isMute) {
        // Only logs the new mute state; the card is not changed.
        LogUtil.voip("CallCardCorpPresenter", "onMicStateChanged: " + isMute);

    }

    public void goBack() {
        // Delegates back navigation to VoiceManager.
        VoiceManager.getInstance().goBack();
    }

    public void onForwardResult(int statusCode) {

    }

    public void forwardToPstn(int statusCode) {
        LogUtil.voip("CallCardCorpPresenter", "转pstn" + statusCode);

        // When redirectDoublePstn returns false, only status 4 hides the button and shows the
        // failure toast. A failed status-5 request from onDesktopOnlineChanged shows nothing.
        if (!VoiceManager.getInstance().redirectDoublePstn(statusCode)) {
            if (statusCode == 4
                    && getUi() != null) {
                getUi().showForwardPstnButton(false);
                MiscUtils.showToastResourceAsync(R.string.forward_pstn_failed);
            }
        }
    }

    public void onCallUpdate(VoiceCall call) {

    }

    @Override
    public void onCallAdded(VoiceCall call) {
        // A newly added call resets the layout: both member views are hidden and the call controls
        // are shown.
        final CallCardView callCard = getUi();
        if (callCard == null) {
            return;
        }

        callCard.showMemberPanel(false);
        callCard.showDoubleCallMembers(false);
        callCard.showCallControls(true);
    }

    /**
     * 语音会议方法，成员离开时，更新界面中的呼叫信息
     */
    @Override
    public void onMemberLeaved(final VoiceCall call, Participant member) {
        // Follows the same pause, banner and resume pattern as onMemberJoined, but the resuming
        // runnable does not hide the forward button.
        if (member == null) {
            return;
        }

        final CallCardView callCard = getUi();
        if (callCard != null) {
            VoiceContactResolver.getInstance().cacheContact(member);
            //取消会话计时
            mCallTimer.cancel();
            String hint;
            // A leaving member at level 6 is shown as local_leave; any other level shows the
            // formatted name banner.
            if (member.getLevel() == 6) {
                hint = mContext.getResources().getString(R.string.local_leave);
            } else {
                hint = String.format(mContext.getResources().getString(R.string.voice_multi_member_leaved), member.getDisplayName());
            }

            callCard.showTitleHint(true, hint);

            /**
             * 2s后重新刷新界面的计时
             */
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CallCardView callCard = getUi();
                    if (callCard == null) {
                        return;
                    }

                    //判断是否还是会话状态，如果是，则更新时间等界面
                    if (callInfo != null && callInfo.getState() == CallState.CONNECTED) {
                        //恢复会话计时
                        mCallTimer.start(1000);
                        callCard.showTitleHint(true, null);
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onStateChange(VoiceCall call) {
        // callInfo is stored before the repeat check and the view check, so timer ticks read the
        // newest call even when nothing is rendered.
        LogUtil.voip("CallCardCorpPresenter", "onStateChange() " + call.getState());
        this.callInfo = call;

        CallState state = call.getState();
        // Repeated events for the same state are skipped, except CONNECTING and INCOMING.
        // Those two re-render each time because callee details such as calling status or PSTN
        // forwarding can change while the state stays the same.
        if (state != lastCallState || state == CallState.CONNECTING || state == CallState.INCOMING) {
            // The state is recorded before the view check, so a state that arrives while detached
            // counts as handled, and a later repeat of it is skipped unless it is CONNECTING or
            // INCOMING. For example, a second CONNECTED event neither restarts the timer nor
            // re-renders.
            lastCallState = state;

            CallCardView callCard = getUi();
            if (callCard == null) {
                return;
            }

            if (state == CallState.IDLE) {
                showIdle(callCard);
            } else if (state == CallState.CREATING) {
                showOutgoingConnecting(call, callCard);
            } else if (state == CallState.CONNECTING) {
                showOutgoingWaiting(call, callCard);
            } else if (state == CallState.REDIRECTING_PSTN) {
                showRedirecting(call, callCard);
            } else if (state == CallState.NETWORK_PROBING) {
                showUnreachable(call, callCard);
            } else if (state == CallState.INCOMING) {
                showIncoming(call, callCard);
            } else if (state == CallState.JOINING) {
                showAccepting(call, callCard);
            } else if (state == CallState.CONNECTED) {
                // The timer starts before showTalking so the first tick fires on its schedule. The
                // timer is cancelled on DISCONNECTED and by updateCallTime once the state leaves CONNECTED.
                mCallTimer.start(1000);
                showTalking(call, callCard);
            } else if (state == CallState.DISCONNECTED) {
                // Stops the ticks before the end text is drawn, so a timer update cannot overwrite
                // the disconnect hints.
                mCallTimer.cancel();
                showEnded(call, callCard);
            }
        }
    }

    void updateCallTime() {
        CallCardView callCard = getUi();
        // The timer stops itself when there is no view, no call, or the call is no longer CONNECTED.
        // A stray tick after hang-up clears the time display instead of showing a stale value.
        if (callCard == null
                || callInfo == null
                || callInfo.getState() != CallState.CONNECTED) {
            if (callCard != null) {
                callCard.setCallTime(null);
            }
            mCallTimer.cancel();
            return;
        }

        long callTimeMs = callInfo.getStateChangeTime(); //ms
        // getStateChangeTime() is read on the elapsedRealtime clock, in milliseconds. Integer division
        // truncates to whole seconds, so a start 65,400 ms ago gives 65, which formats as "01:05".
        long callTime = (SystemClock.elapsedRealtime() - callTimeMs) / 1000; // s
        String callTimeStr = DateUtils.formatElapsedTime(callTime); //mm:ss

        callCard.setCallTime(callTimeStr);

        // A double call, or a multi-party call with at least one active member, stores the
        // formatted time as the call's duration. A multi-party call with no active members shows
        // the app-label title again instead.
        if (callInfo != null) {
            if (callInfo.isDoubleCall()) {
                callInfo.setDuration(callTimeStr);
            } else if (callInfo.countActiveMembers() > 0) {
                callInfo.setDuration(callTimeStr);
            } else {
                callCard.showTitleHint(true, mContext.getResources().getString(R.string.voice_call_title,
                        ApplicationInfoUtil.getAppLabel(mContext)));
            }
        }
    }

    @Subscribe
    public void updateEmpoyeeName(GetEmployeeEvent event) {
        // The event's contents are not read; it only triggers a refresh.
        if (event == null) {
            return;
        }

        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        // For a double call, re-runs the outgoing-party lookup so newly fetched employee details
        // reach the card.
        if (call.isDoubleCall()) {
            startDoubleConfInfoSearch(call, call.getOutgoingParty());
        }
    }
}
