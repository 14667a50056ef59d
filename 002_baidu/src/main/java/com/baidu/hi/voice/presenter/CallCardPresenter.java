/*
 * Drives the in-call card of a voice call. It listens to call events from VoiceManager and
 * VoiceModeManager and turns each call state into text, visibility and avatar updates on a
 * CallCardView. onStateChange is the hub: it stores the call, drops repeated states and hands each
 * state to its own apply method. Those methods use startDoubleConfInfoSearch for two-party calls
 * or queryConfMembers for multi-party calls to fill in names and avatars asynchronously. Delayed
 * main-thread runnables re-check the call state before showing connection-trouble or redirect
 * text, and a CallTimer calls updateCallTime while the call is talking. setView and onDetach route
 * through onUiReady and onUiUnready, which add and remove the listeners, while initCall supplies
 * the Context used for most string lookups.
 */
package com.baidu.hi.voice.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.AppUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.HashUtils;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.utils.AvatarLoader;
import com.baidu.hi.voice.utils.CallTimer;
import com.baidu.hi.voice.utils.LoadCallbacks;
import com.baidu.hi.voice.utils.VoiceCallUtils;
import com.baidu.hi.voice.utils.VoiceContactResolver;
import com.baidu.hi.voice.utils.VoiceModeManager;
import com.baidu.hi.voice.view.BaseView;

import java.util.Collections;
import java.util.List;

/**
 * 通话过程中使用的通话卡片
 */

public class CallCardPresenter extends ViewPresenter implements
        CallEventListeners.CallLifecycleListener,
        CallEventListeners.CallAddedListener,
        CallEventListeners.CallModeListener,
        CallEventListeners.StateChangeListener,
        CallEventListeners.IncomingCallListener,
        CallEventListeners.MemberJoinListener,
        CallEventListeners.MemberLeaveListener,
        CallEventListeners.AudioMuteListener,
        VoiceModeManager.ModeListener {
    private static final String TAG = "CallCardPresenter";

    /**
     * Assigned in initCall and read by every apply method and async callback for resource strings,
     * so initCall must run before state events are rendered.
     */
    Context mContext;
    /**
     * The call last seen by this presenter. initCall and onStateChange set it and onUiUnready
     * clears it. confirmJoin and updateCallTime read it and do nothing when it is null or not in a
     * talking state.
     */
    private VoiceCall currentCall;

    // 上次处理的通话状态
    private VoiceCall.CallState lastState = null;

    /**
     * VoiceCallCardView接口
     */
    public interface CallCardView extends BaseView {

        /**
         * 设置呼叫者状态
         *
         * @param isOutgoing 是否为呼出
         * @param mode 通话类型
         */
        void setCallerState(boolean isOutgoing, VoiceCall.CallDirection mode);

        /**
         * 更新网速Hint
         *
         * @param hint1 上头的Hint
         * @param hint2 下头的Hint
         */
        void showSpeedHint(String hint1, String hint2);

        /**
         * 状态文案
         * @param show 显示
         * @param text 文案
         */
        void setStatusText(boolean show, String text);

        /**
         * 标题
         * @param show 显示
         * @param text 文案
         */
        void setSubtitle(boolean show, String text);

        /**
         * 头像控件
         * @return AvatarView
         */
        ImageView getAvatarView();

        /**
         * 名称
         * @param show 显示
         * @param text 文案
         */
        void setNameText(boolean show, String text);

        /**
         * 提示文案
         * @param isVisible 显示
         * @param text 文案
         */
        void setHintText(boolean isVisible, String text);
        /**
         * 挂断控件
         */
        void setHangupVisible(boolean visible);
        /**
         * 通话时长
         */
        void setDurationText(String text);
        /**
         * 设置加入控件
         */
        void setJoinVisible(boolean visible);
        /**
         * 设置拨打界面
         */
        void setCallBarVisible(boolean visible);
        /**
         * 设置静音
         */
        void setMuteVisible(boolean visible);

        /**
         *  显示群成员列表
         */
        void showMembers(boolean show, List<Participant> list);

        /**
         * 设置待接听界面
         * @param visible 是否显示
         */
        void setRingingVisible(boolean visible);
        /**
         * 设置提示
         * @param visible 是否显示
         */
        void setSpeedHintVisible(boolean visible);
    }

    /**
     * Used for IDLE. Every element it touches is passed a false visibility flag, and the
     * connecting string is set on the status line with show false.
     */
    private void resetCallUi(CallCardView view) {
        view.setStatusText(false, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
        view.setNameText(false, "");
        view.setHintText(false, "");
        view.setJoinVisible(false);
    }

    /**
     * Renders CREATING. A two-party call shows the connecting status and loads the callee's name
     * and avatar. A multi-party call shows the waiting-for-members status, hides the join control
     * and fetches the member list. Ringing is hidden in both cases before the delayed 5000 ms
     * check is posted.
     */
    private void applyOutgoingState(final VoiceCall model, final CallCardView view) {
        view.setRingingVisible(false);
        if (model.isDoubleCall()) {
            view.setStatusText(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
            view.setNameText(false, "");
            view.setHintText(false, null);
            startDoubleConfInfoSearch(model, model.getOutgoingParty());
        } else {
            view.setStatusText(true, mContext.getString(R.string.voice_outgoing_call_waiting_join_multi));
            view.setHintText(false, null);
            view.setNameText(false, "");
            view.setJoinVisible(false);
            fetchMembersForCall(model);
        }

        // Fires once, 5000 ms after entering CREATING. It shows the connection-trouble text only
        // if the call is still CREATING then, so a call that has moved on is left alone. The
        // posted Runnable keeps model and view and is never removed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (model.getState() == VoiceCall.CallState.CREATING) {
                    if (!model.isDoubleCall()) {
                        view.setHintText(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting_exception));
                    } else {
                        view.setStatusText(false, mContext.getResources().getString(R.string.voice_outgoing_call_connecting_exception));
                    }
                }
            }
        }, 5000);
    }

    /**
     * 呼叫中
     */
    private void applyOutgoingDoubleState(VoiceCall model, CallCardView view) {
        // Renders CONNECTING, which onStateChange re-runs even when the state repeats, so a later
        // report made after the callee starts ringing reaches the ring check below.
        view.setRingingVisible(false);

        if (model.isDoubleCall()) {
            // If the callee is already ringing, the status rendering is handed to onCallStopped.
            // That method only draws for an outgoing two-party call in CONNECTING state.
            if (model.getOutgoingParty().isRingReceived()) {
                onCallStopped();
                return;
            }
            view.setStatusText(true, mContext.getResources().getString(R.string.voice_outgoing_call_waiting_join_double));
            view.setHintText(false, null);
            startDoubleConfInfoSearch(model, model.getOutgoingParty());
        } else {
            view.setStatusText(true, mContext.getString(R.string.voice_outgoing_call_waiting_join_multi));
            view.setHintText(false, null);
            // Multi-party calls load the member list and the group name and avatar around the peer
            // returned by getPeer().
            queryConfMembers(model, model.getPeer());
        }
        // The speed hint appears only when NetworkUtil reports exactly "3G" or "2G". Any other
        // network type leaves the hint as it was rather than hiding it. The same check appears in
        // applyConnectedState and applyIncomingState.
        if (HashUtils.equals(NetworkUtil.getNetworkType(HiApplication.context), "3G")
                || HashUtils.equals(NetworkUtil.getNetworkType(HiApplication.context), "2G")) {
            view.setSpeedHintVisible(true);
            view.showSpeedHint(mContext.getResources().getString(R.string.voice_speed_hint_net_1),
                    mContext.getResources().getString(R.string.voice_speed_hint_net_2));
        }
    }

    /**
     * Fills the multi-party card through up to three independent loads: the participant's photo
     * when the call is INCOMING, the member list, and the group name and avatar. Both callbacks
     * re-read getView() and return on null, so a result that arrives after the view is detached
     * changes nothing. They also re-check the call state, so late results draw only while the call
     * is still INCOMING.
     */
    private void queryConfMembers(final VoiceCall model, final Participant participant) {
        final AvatarLoader callback = VoiceManager.getInstance().getAvatarLoader();

        //群组电话，并且是来电状态
        if (getView() != null && model.getState() == VoiceCall.CallState.INCOMING) {
            callback.findContactPhoto(participant.imid, ((CallCardView) getView()).getAvatarView());
        }

        //群组电话，主叫方隐藏加入控件
        if (getView() != null) {
            // Only the caller's join control is hidden here. For incoming calls its visibility is
            // left to other paths.
            if (model.getDirection() == VoiceCall.CallDirection.OUTGOING) {
                ((CallCardView) getView()).setJoinVisible(false);
            }
        }

        // The refreshed member list is shown only while the call is still INCOMING, so an outgoing
        // or answered call never shows it from this callback.
        callback.findConfMemberInfo(model.getMembers(), Collections.<Participant>emptyList(),
                new LoadCallbacks.MemberListCallback() {
                    @Override
                    public void onMembersRefreshed(List<Participant> members) {
                        CallCardView view = (CallCardView) getView();
                        if (view == null) {
                            return;
                        }
                        if (model.getState() != VoiceCall.CallState.INCOMING) {
                            return;
                        }
                        view.showMembers(true, members);
                    }
                });

        // 重新加载名称和头像
        callback.findMultiConfInfoByEntity(model, participant, ((CallCardView) getView()).getAvatarView(),
                new LoadCallbacks.ContactAvatarCallback() {
                    @Override
                    public void onGroupAvatarLoaded(AvatarLoader.GroupAvatar request, boolean exceptate) {
                        CallCardView view = (CallCardView) getView();
                        if (view == null) {
                            return;
                        }

                        //群组电话，并且是来电状态
                        if (model.getState() == VoiceCall.CallState.INCOMING) {
                            view.setNameText(true, participant.getDisplayName());
                            view.setHintText(true, mContext.getString(R.string.voice_incoming_call_waiting_join_double));
                        }

                        // When exceptate is false the callback ends here. When it is true, the
                        // group photo is fetched by the request's tid into the avatar view that is
                        // current at callback time.
                        if (!exceptate) {
                            return;
                        }
                        request.imageView = ((CallCardView) getView()).getAvatarView();
                        callback.findTopicPhoto(request.tid, request.imageView);
                    }
                });
    }

    /**
     * 接听后连接中
     */
    private void applyOutgoingRingState(final VoiceCall model, final CallCardView view) {

        // Renders JOINING. A two-party call hides the status and hint, while a multi-party call
        // shows the connecting text as a hint instead. The 2000 ms check below works like the
        // CREATING check in applyOutgoingState, but with a shorter delay and the JOINING state.
        if (model.isDoubleCall()) {
            view.setStatusText(false, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
            view.setHintText(false, null);
        } else {
            view.setHintText(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (model.getState() == VoiceCall.CallState.JOINING) {
                    if (!model.isDoubleCall()) {
                        view.setHintText(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting_exception));
                    } else {
                        view.setStatusText(false, mContext.getResources().getString(R.string.voice_outgoing_call_connecting_exception));
                    }
                }
            }
        }, 2000);
    }

    // 设置通话中状态
    private void applyConnectingState(VoiceCall model, CallCardView view) {
        // Runs for CONNECTED and ACTIVE after the timer has started. The status is shown with null
        // text and the speed hint is hidden before the call bar appears. Two-party calls then show
        // mute and reload the current party. Multi-party calls show ringing, hide hangup and load
        // members.
        view.setStatusText(true, null);
        view.setHintText(false, null);
        view.setSpeedHintVisible(false);
        view.setCallBarVisible(true);

        if (model.isDoubleCall()) {
            view.setMuteVisible(true);
            startDoubleConfInfoSearch(model, model.getCurrentParty());
        } else {
            view.setRingingVisible(true);
            view.setStatusText(true, null);
            view.setHangupVisible(false);
            queryConfMembers(model, model.getPeer());
        }
    }

    /**
     * 设置通话转接状态
     */
    private void applyConnectedState(final VoiceCall model, final CallCardView view) {
        // Renders REDIRECTING_PSTN. Only two-party calls get the waiting text and the callee info
        // here. A multi-party call goes straight to the network check and the redirect UI.
        if (model.isDoubleCall()) {
            view.setStatusText(true, mContext.getResources().getString(R.string.voice_outgoing_call_waiting_join_double));
            view.setHintText(false, null);
            startDoubleConfInfoSearch(model, model.getOutgoingParty());
        }
        if (HashUtils.equals(NetworkUtil.getNetworkType(HiApplication.context), "3G")
                || HashUtils.equals(NetworkUtil.getNetworkType(HiApplication.context), "2G")) {
            view.setSpeedHintVisible(true);
            view.showSpeedHint(mContext.getResources().getString(R.string.voice_speed_hint_net_1),
                    mContext.getResources().getString(R.string.voice_speed_hint_net_2));
            // On 2G/3G the speed hint is shown first. The redirect UI is applied 5000 ms later,
            // and only if the call is still REDIRECTING_PSTN. On other networks it is applied at once
            // in the else branch.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (model.getState() == VoiceCall.CallState.REDIRECTING_PSTN) {
                        applyRedirectState(model, view);
                    }
                }
            }, 5000);
        } else {
            applyRedirectState(model, view);
        }
    }

    /**
     * Renders INCOMING, which onStateChange re-runs on repeated reports. Two-party calls hide the
     * status, show the waiting hint and load the caller from getIncomingParty(). Multi-party calls
     * load members around getPeer(), and those callbacks show the member list and name while the
     * state stays INCOMING.
     */
    private void applyIncomingState(VoiceCall model, CallCardView view) {
        if (model.isDoubleCall()) {
            view.setStatusText(false, "");
            view.setHintText(true, mContext.getString(R.string.voice_incoming_call_waiting_join_double));
            startDoubleConfInfoSearch(model, model.getIncomingParty());
        } else {
            view.setStatusText(false, "");
            queryConfMembers(model, model.getPeer());
        }
        if (HashUtils.equals(NetworkUtil.getNetworkType(HiApplication.context), "3G")
                || HashUtils.equals(NetworkUtil.getNetworkType(HiApplication.context), "2G")) {
            view.setSpeedHintVisible(true);
            view.showSpeedHint(mContext.getResources().getString(R.string.voice_speed_hint_net_1),
                    mContext.getResources().getString(R.string.voice_speed_hint_net_2));
        }

    }

    /**
     * 设置通话终止状态
     */
    private void applyEndedState(VoiceCall model, CallCardView view) {
        // Maps the disconnect reason to UI. In the two-party branch most cases return directly.
        // Only 3 and 301 break out and reach the shared double_rejected_callee text after the
        // switch, and unlisted codes return with no change. In the multi-party branch each case
        // either writes to the view itself or assigns statusText, which is applied after the
        // switch.
        if (model.isDoubleCall()) {
            // 双人通话结束
            switch (model.getDisconnectReason()) {
                case 1:
                case 16:
                    view.setStatusText(true, mContext.getResources().getString(R.string.local_leave));
                    return;
                case 2: {
                    String remote = "";
                    // Read from the current party. Levels 1, 4, 5, 6 and 10 give remote_leave, and
                    // 10 also shows a tip. Levels 2 and 3 give target_decline. Any other level
                    // sets an empty status text.
                    int reason = model.getCurrentParty().getLevel();
                    if (reason == 10) {
                        remote = mContext.getResources().getString(R.string.remote_leave);
                        ToastUtil.showTipRes(R.string.opposite_media_stop_leave);
                    } else if (reason == 1 || reason == 5 || reason == 4) {
                        remote = mContext.getResources().getString(R.string.remote_leave);
                    } else if (reason == 2) {
                        remote = mContext.getResources().getString(R.string.description_target_decline);
                    } else if (reason == 3) {
                        remote = mContext.getResources().getString(R.string.description_target_decline);
                    } else if (reason == 6) {
                        remote = mContext.getResources().getString(R.string.remote_leave);
                    }
                    view.setStatusText(true, remote);
                    return;
                }
                case 3:
                    break;
                case 4: {
                    String rejected = "";
                    // Read from the outgoing party. Values 1 and 10 both show
                    // double_rejected_caller, with 10 adding a network-probe tip. Any value other
                    // than 1, 2, 3 or 10 sets an empty status text.
                    int rejectReason = model.getOutgoingParty().getRejectReason();
                    if (rejectReason == 1) {
                        rejected = mContext.getResources().getString(R.string.double_rejected_caller);
                    } else if (rejectReason == 2) {
                        rejected = mContext.getResources().getString(R.string.voice_outgoing_call_callee_busy);
                    } else if (rejectReason == 3) {
                        rejected = mContext.getResources().getString(R.string.voice_outgoing_call_rejected_manually);
                    } else if (rejectReason == 10) {
                        rejected = mContext.getResources().getString(R.string.double_rejected_caller);
                        ToastUtil.showTip(mContext.getResources().getString(R.string.voice_network_probe_failed));
                    }
                    view.setStatusText(true, rejected);
                    return;
                }
                case 5:
                    view.setStatusText(true, mContext.getResources().getString(R.string.local_cancel));
                    return;
                case 6:
                    view.setStatusText(true, mContext.getResources().getString(R.string.remote_cancel));
                    return;
                case 7:
                    view.setStatusText(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting_timeout));
                    return;
                case 8:
                    view.setStatusText(true, mContext.getResources().getString(R.string.cancel_timeout));
                    return;
                case 9:
                case 10:
                    view.setStatusText(true, mContext.getResources().getString(R.string.voice_no_join_timeout));
                    return;
                case 11:
                    // Case 11 splits on the call's cid. An outgoing call with cid 0 shows
                    // local_cancel with one tip. Every other call shows local_leave with the
                    // media_stop_leave_active tip, the same as case 12.
                    if (model.getCid() == 0
                            && model.getDirection() == VoiceCall.CallDirection.OUTGOING) {
                        view.setStatusText(true, mContext.getResources().getString(R.string.local_cancel));
                        ToastUtil.showTipRes(R.string.media_stop_leave);
                        return;
                    }
                    view.setStatusText(true, mContext.getResources().getString(R.string.local_leave));
                    ToastUtil.showTipRes(R.string.media_stop_leave_active);
                    return;
                case 12:
                    view.setStatusText(true, mContext.getResources().getString(R.string.local_leave));
                    ToastUtil.showTipRes(R.string.media_stop_leave_active);
                    return;
                case 13:
                    view.setStatusText(true, mContext.getResources().getString(R.string.cancel_timeout));
                    return;
                case 15:
                    view.setStatusText(true, mContext.getResources().getString(R.string.notification_action_end_call));
                    return;
                case 52:
                    view.setStatusText(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail));
                    return;
                case 54:
                    view.setStatusText(true, mContext.getResources().getString(R.string.error_join_conf_fail_conf_release));
                    return;
                case 56: {
                    Participant callee = model.getOutgoingParty();
                    // Callee states 3 and 4 share the busy text. Any other state leaves the status
                    // line as it was, but the hint is still cleared and the callee's info
                    // reloaded.
                    if (callee.getState() == 1) {
                        view.setStatusText(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail_offline));
                    } else if (callee.getState() == 2) {
                        view.setStatusText(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail_no_ability));
                    } else if (callee.getState() == 3) {
                        view.setStatusText(true, mContext.getResources().getString(R.string.voice_outgoing_call_callee_busy));
                    } else if (callee.getState() == 4) {
                        view.setStatusText(true, mContext.getResources().getString(R.string.voice_outgoing_call_callee_busy));
                    }
                    view.setHintText(false, null);
                    startDoubleConfInfoSearch(model, model.getOutgoingParty());
                    return;
                }
                // Codes 57 to 59 write to the speed-hint area, not the status line, and 59 leaves
                // the second hint line empty.
                case 57:
                    view.showSpeedHint(mContext.getResources().getString(R.string.voice_pstn_redirect_fail),
                            mContext.getResources().getString(R.string.voice_pstn_redirect_over));
                    return;
                case 58:
                    view.showSpeedHint(mContext.getResources().getString(R.string.voice_pstn_number_error),
                            mContext.getResources().getString(R.string.voice_pstn_redirect_over));
                    return;
                case 59:
                    view.showSpeedHint(mContext.getResources().getString(R.string.voice_pstn_number_forbidden_dail), "");
                    return;
                case 60:
                    view.setStatusText(true, mContext.getResources().getString(R.string.voice_pstn_number_forbidden_international));
                    return;
                case 61:
                    view.setStatusText(true, mContext.getResources().getString(R.string.error_create_voice_conf_forbidden));
                    return;
                case 62:
                case 69:
                    view.setStatusText(true, mContext.getResources().getString(R.string.error_join_voice_conf_forbidden));
                    return;
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                    view.setStatusText(true, mContext.getResources().getString(R.string.error_create_voice_conf_fail));
                    return;
                // 301 shows a toast and then breaks out, so it also receives the text set after
                // the switch. 302 only toasts and leaves the status line untouched.
                case 301:
                    ToastUtil.showToastRes(R.string.local_other_client_reject);
                    break;
                case 302:
                    ToastUtil.showToastRes(R.string.local_other_client_accept);
                    return;
                case 303:
                    view.setStatusText(true, mContext.getResources().getString(R.string.voice_incoming_call_reject));
                    return;
                default:
                    return;
            }
            // Reached only by codes 3 and 301, the two cases that break instead of returning.
            view.setStatusText(true, mContext.getResources().getString(R.string.double_rejected_callee));
            return;
        }

        // 多人通话结束
        String statusText = null;
        // Direct writes and statusText are two separate paths. A code that assigns statusText has
        // it shown with show true after the switch: for example, 52 ends with
        // error_create_voice_conf_fail visible. Code 8 passes its text with show false and leaves
        // statusText null, so nothing is written after the switch.
        switch (model.getDisconnectReason()) {
            case 1:
            case 16:
                statusText = mContext.getResources().getString(R.string.local_leave);
                view.setStatusText(true, statusText);
                break;
            // 301 toasts first and then runs the 3/15 branch, whose reject text is passed with
            // show false.
            case 301:
                ToastUtil.showToastRes(R.string.local_other_client_reject);
                // fall through
            case 3:
            case 15:
                view.setStatusText(false, mContext.getResources().getString(R.string.voice_incoming_call_reject_v2));
                break;
            case 4:
                statusText = mContext.getResources().getString(R.string.voice_outgoing_call_rejected_manually);
                break;
            case 5:
                // If a main peer exists and its getMicVolume() returns 3, multi_conf_over is
                // shown. Any other value, or no main peer, gives double_cancelled_caller.
                if (model.getMainPeer() != null && model.getMainPeer().getMicVolume() == 3) {
                    view.setStatusText(true, mContext.getResources().getString(R.string.multi_conf_over));
                    break;
                }
                view.setStatusText(true, mContext.getResources().getString(R.string.double_cancelled_caller));
                break;
            case 6:
                // statusText is assigned here, but the status line is then set to the named-cancel text.
                // Because statusText is non-null, it overwrites that text after the switch.
                statusText = HiApplication.context.getResources().getString(R.string.remote_cancel);
                view.setStatusText(true, buildRemoteCancelText(model));
                break;
            case 7:
                statusText = mContext.getResources().getString(R.string.voice_outgoing_call_connecting_timeout);
                break;
            case 8:
                view.setStatusText(false, mContext.getResources().getString(R.string.multi_call_not_response));
                break;
            case 9:
            case 10:
                view.setStatusText(false, mContext.getResources().getString(R.string.voice_no_join_timeout));
                break;
            case 11:
                view.setStatusText(true, mContext.getResources().getString(R.string.multi_call_not_response));
                break;
            case 12:
                view.setStatusText(true, mContext.getResources().getString(R.string.local_leave));
                ToastUtil.showTipRes(R.string.media_stop_leave_active);
                break;
            case 13:
                statusText = mContext.getResources().getString(R.string.cancel_timeout);
                view.setStatusText(true, statusText);
                break;
            case 18:
                view.setStatusText(true, buildRemoteCancelAllText(model));
                break;
            case 19:
                statusText = mContext.getResources().getString(R.string.multi_call_not_response);
                break;
            case 52:
                statusText = mContext.getResources().getString(R.string.error_create_voice_conf_fail);
                break;
            case 54:
                statusText = mContext.getResources().getString(R.string.error_join_conf_fail_conf_release);
                break;
            case 56:
                statusText = mContext.getResources().getString(R.string.error_create_voice_conf_fail_all_no_ability);
                break;
            case 61:
                statusText = mContext.getResources().getString(R.string.error_create_voice_conf_forbidden);
                break;
            case 62:
            case 69:
                statusText = mContext.getResources().getString(R.string.error_join_voice_conf_forbidden);
                break;
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
                statusText = mContext.getResources().getString(R.string.error_create_voice_conf_fail);
                break;
            case 302:
                ToastUtil.showToastRes(R.string.local_other_client_accept);
                break;
            default:
                break;
        }
        // Only codes that assigned statusText reach this write with a value. 302 and unlisted
        // codes leave it null, so nothing more changes.
        if (statusText != null) {
            view.setStatusText(true, statusText);
        }
    }

    /**
     * Stores the Context before anything else, even when model is null. A null model keeps the
     * previous currentCall. With no view attached, the call is stored but nothing is drawn.
     * isCalling then decides between hiding the hint and showing the connecting hint.
     */
    public void initCall(Context mContext, final VoiceCall model) {
        this.mContext = mContext;

        if (null == model) {
            return;
        }

        this.currentCall = model;

        CallCardView view = (CallCardView) getView();
        if (view == null) {
            return;
        }

        if (!VoiceCall.CallState.isCalling(model.getState())) {
            view.setHintText(false, null);
            return;
        } else {
            view.setHintText(true, mContext.getResources().getString(R.string.voice_outgoing_call_connecting));
        }
    }

    /**
     * Attaches the view through ViewPresenter's setView, not this class's override, and registers
     * for nine kinds of event. Mode changes go through VoiceModeManager and the rest through
     * VoiceManager. The call-mode listener is set with setCallModeListener instead of an add
     * method.
     */
    public void onUiReady(CallCardView view) {
        LogUtil.voip(TAG, "onUiReady()");

        super.setView(view);
        VoiceModeManager.getInstance().addListener(this);
        VoiceManager.getInstance().addStateChangeListener(this);
        VoiceManager.getInstance().addIncomingCallListener(this);
        VoiceManager.getInstance().addMemberJoinListener(this);
        VoiceManager.getInstance().addMemberLeaveListener(this);
        VoiceManager.getInstance().addAudioMuteListener(this);
        VoiceManager.getInstance().addCallAddedListener(this);
        VoiceManager.getInstance().setCallModeListener((CallEventListeners.CallModeListener) this);
        VoiceManager.getInstance().addCallLifecycleListener(this);
    }

    /**
     * The reverse of onUiReady. The call-mode listener is cleared by setting null, and the
     * current call is dropped so confirmJoin and updateCallTime do nothing afterward.
     */
    public void onUiUnready(CallCardView view) {
        LogUtil.voip(TAG, "onUiUnready");
        // super.onDetach is called directly because this class's onDetach override calls back into
        // onUiUnready.
        super.onDetach(view);

        VoiceManager.getInstance().removeCallAddedListener(this);
        VoiceManager.getInstance().removeAudioMuteListener(this);
        VoiceManager.getInstance().removeStateChangeListener(this);
        VoiceManager.getInstance().removeIncomingCallListener(this);
        VoiceManager.getInstance().removeMemberJoinListener(this);
        VoiceManager.getInstance().removeMemberLeaveListener(this);
        VoiceManager.getInstance().setCallModeListener((CallEventListeners.CallModeListener) null);
        VoiceManager.getInstance().removeCallLifecycleListener(this);
        VoiceModeManager.getInstance().removeListener(this);
        currentCall = null;
    }

    /**
     * Routes the framework's detach to onUiUnready, so the listeners are removed together with the
     * view. The cast requires a CallCardView.
     */
    @Override
    public void onDetach(BaseView view) {
        onUiUnready((CallCardView) view);
    }

    /**
     * Routes every setView call through onUiReady, so attaching a view also registers all
     * listeners. The cast requires a CallCardView.
     */
    @Override
    public void setView(BaseView view) {
        onUiReady((CallCardView) view);
    }

    /**
     * 参加成员变动时刷新
     */
    @Override
    public void onMemberJoined(VoiceCall model, Participant member) {
        if (member == null) {
            return;
        }

        CallCardView view = (CallCardView) getView();
        if (view == null) {
            return;
        }
        VoiceContactResolver.getInstance().cacheContact(member);

        // The duration timer is stopped while the joined-member title is shown, then restarted
        // after 2000 ms with no state check. If the call is no longer talking, updateCallTime
        // cancels it again on its first tick.
        mCallTimer.cancel();

        String mTitle = String.format(mContext.getResources().getString(R.string.voice_multi_member_joined),
                member.getDisplayName());

        view.setStatusText(true, mTitle);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallTimer.start(1000);
            }
        }, 2000);
    }

    @Override
    public void onMemberLeaved(VoiceCall model, Participant member) {
        if (member == null) {
            return;
        }

        CallCardView view = (CallCardView) getView();
        if (view == null) {
            return;
        }
        // Same sequence as onMemberJoined with the leave text: cache the member, stop the timer,
        // show the title, and restart the timer after 2000 ms.
        VoiceContactResolver.getInstance().cacheContact(member);

        mCallTimer.cancel();

        String mTitle = String.format(
                mContext.getResources().getString(R.string.voice_multi_member_leaved), member.getDisplayName());

        view.setStatusText(true, mTitle);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallTimer.start(1000);
            }
        }, 2000);
    }

    @Override
    public void onAudioMuteChanged(boolean isMute) {
        LogUtil.voip(TAG, "onMicStateChanged: " + isMute);
    }

    @Override
    public void onModeChanged(int newMode) {

    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void onMicStateChanged(boolean isMute) {
    }

    public void goBack() {
        VoiceManager.getInstance().goBack();
    }

    /**
     * 添加通话成员
     */
    public void confirmJoin() {
        // Acts only while CONNECTED or ACTIVE. Two-party calls check the other party: an id
        // outside VoiceCallUtils.isInNumberRange must be a known contact who is a friend or in the
        // same corp, otherwise a toast is shown. A missing FriendInfo returns silently.
        // Multi-party calls stop at 10 members, so 10 members blocks with a tip while 9 continues
        // to startInviteMembers.
        if (null == currentCall || !isTalking(currentCall.getState())) {
            return;
        }

        if (currentCall.isDoubleCall()) {
            long uid = currentCall.getCurrentParty().imid;

            //需要判断对方是否为陌生人
            if (!VoiceCallUtils.isInNumberRange(uid)) {
                FriendInfo friendInfo = ContactManager.getInstance().getFriend(uid);
                if (friendInfo == null) {
                    return;
                }
                boolean isMemberNotStranger = EappManager2.getInstance().isSameCorp(friendInfo.getCorpId());
                if (!friendInfo.isFriend() && !isMemberNotStranger) {
                    ToastUtil.showToast(mContext.getResources().getString(R.string.error_stranger_pull_member));
                    return;
                }
            }
        } else {
            if (currentCall.getMembers().size() >= 10) {
                ToastUtil.showTip(mContext.getResources().getString(R.string.multi_conf_max_memebers_tips));
                return;
            }
        }
        VoiceManager.getInstance().startInviteMembers();
    }

    @Override
    public void onIncomingCall(VoiceCall call) {

    }

    /**
     * 加载双人呼叫相关信息
     */
    private void startDoubleConfInfoSearch(VoiceCall model, Participant participant) {
        // Asks the avatar loader for the participant's name and avatar, passing the avatar view as
        // it is now. getView() is cast without a null check here, and every caller reaches this
        // only after confirming a view is attached.
        LogUtil.voip(TAG, "startDoubleConfInfoSearch");

        final AvatarLoader callback = VoiceManager.getInstance().getAvatarLoader();

        callback.findDoubleConfInfo(participant, ((CallCardView) getView()).getAvatarView(), true,
                new LoadCallbacks.ContactLoadCallback() {
                    @Override
                    public void onContactLoaded(AvatarLoader.ContactAvatar request, boolean exceptate) {
                        CallCardView view = (CallCardView) getView();
                        if (view == null) {
                            return;
                        }
                        // On load the display name is shown and the join control made visible.
                        // When exceptate is true, the contact photo is fetched by uid into the
                        // view current at callback time.
                        view.setNameText(true, request.displayName);
                        view.setJoinVisible(true);

                        //需要时再刷新头像
                        if (!exceptate) {
                            return;
                        }
                        request.imageView = view.getAvatarView();
                        callback.findContactPhoto(request.uid, request.imageView);
                    }
                });
    }

    @Override
    public void onCallAdded(VoiceCall call) {
        CallCardView view = (CallCardView) getView();
        if (view == null) {
            return;
        }
        // When a call is added, the card switches to ringing controls: hangup and mute hidden,
        // ringing shown.
        view.setHangupVisible(false);
        view.setMuteVisible(false);
        view.setRingingVisible(true);
    }

    @Override
    public void onCallModeChanged(boolean isCaller, VoiceCall.CallDirection type) {
        if (getView() != null) {
            ((CallCardView) getView()).setCallerState(isCaller, type);
        }
    }

    @Override
    public void onCallStarted() {
        CallCardView view = (CallCardView) getView();
        if (view == null) {
            return;
        }

        // Shows the please-wait subtitle and leaves status, hint and name as they are.
        view.setSubtitle(true, mContext.getResources().getString(R.string.double_call_please_wait));
    }

    @Override
    public void onCallStopped() {
        CallCardView view = (CallCardView) getView();
        if (view == null) {
            return;
        }

        // Reads the call from VoiceManager rather than currentCall, so it draws from the manager's
        // current call even when reached from applyOutgoingDoubleState.
        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        if (call.isDoubleCall()) {
            // 呼叫中
            if (call.getState() == VoiceCall.CallState.CONNECTING) {
                //主动发起端
                if (call.getDirection() == VoiceCall.CallDirection.OUTGOING) {
                    view.setSubtitle(true, mContext.getResources().getString(R.string.double_calling_show));
                    view.setHintText(false, null);
                    // 刷新ui
                    startDoubleConfInfoSearch(call, call.getOutgoingParty());
                }
            }
        }
    }

    @Override
    public void onStateChange(VoiceCall model) {
        LogUtil.voip(TAG, "onStateChange() " + model.getState());
        // currentCall is replaced before the duplicate check, so even a dropped repeat updates the
        // stored call object.
        currentCall = model;

        VoiceCall.CallState state = model.getState();
        // A repeated state is dropped so each state's UI is applied once. CONNECTING and INCOMING are
        // exempt because their views depend on callee ringing and member loading, and they must be
        // re-rendered when the same state is reported again.
        if (state == lastState
                && state != VoiceCall.CallState.CONNECTING && state != VoiceCall.CallState.INCOMING) {
            return;
        }
        lastState = state;

        CallCardView view = (CallCardView) getView();
        if (view == null) {
            // The dedup check above runs before this null check, so lastState advances even while
            // no view is attached. A state seen here with no view will not be replayed once the
            // view attaches, unless it is CONNECTING or INCOMING.
            return;
        }

        // One branch per state, and a state that matches none of them leaves the UI unchanged.
        // Talking states start the timer before drawing, and DISCONNECTED cancels it before
        // drawing the end text.
        if (state == VoiceCall.CallState.IDLE) {
            resetCallUi(view);
        } else if (state == VoiceCall.CallState.CREATING) {
            applyOutgoingState(currentCall, view);
        } else if (state == VoiceCall.CallState.CONNECTING) {
            applyOutgoingDoubleState(currentCall, view);
        } else if (state == VoiceCall.CallState.INCOMING) {
            applyIncomingState(currentCall, view);
        } else if (state == VoiceCall.CallState.JOINING) {
            applyOutgoingRingState(currentCall, view);
        } else if (state == VoiceCall.CallState.REDIRECTING_PSTN) {
            // model and currentCall are the same object here, since currentCall was just assigned
            // from model.
            applyConnectedState(model, view);
        } else if (isTalking(state)) {
            //开始计时
            mCallTimer.start(1000);
            applyConnectingState(model, view);
        } else if (state == VoiceCall.CallState.DISCONNECTED) {
            mCallTimer.cancel();
            applyEndedState(model, view);
        }
    }

    /**
     * 修改时长
     */
    void updateCallTime() {
        // Each tick shows the time elapsed since the call's last state change. With no view, no
        // call or no talking state, it clears the duration (when a view exists) and cancels the
        // timer, so restarts made elsewhere stop themselves.
        CallCardView view = (CallCardView) getView();
        if (view == null || currentCall == null || !isTalking(currentCall.getState())) {
            if (view != null) {
                view.setDurationText(null);
            }
            mCallTimer.cancel();
            return;
        }

        String durationText;
        long baseTime = currentCall.getStateChangeTime();
        // stateChangeTime must be on the elapsedRealtime clock for this subtraction. For example,
        // 75,500 ms elapsed gives 75 s, which formatElapsedTime renders as 01:15.
        long duration = SystemClock.elapsedRealtime() - baseTime;
        durationText = DateUtils.formatElapsedTime(duration / 1000);
        view.setDurationText(durationText);

        // Two-party calls always store the text on the call. Multi-party calls store it only once
        // joinedIds is non-empty. Until then, the status line shows the call title with the app
        // name and is rewritten on every tick.
        if (currentCall != null) {
            if (currentCall.isDoubleCall()) {
                currentCall.setDuration(durationText);
            } else {
                if (currentCall.joinedIds.size() > 0) {
                    currentCall.setDuration(durationText);
                } else {
                    view.setStatusText(true, mContext.getResources().getString(R.string.voice_call_title,
                            AppUtil.getAppName(mContext)));
                }
            }
        }
    }

    /**
     * Ticks call updateCallTime. The talking states and the member join and leave handlers start it
     * at 1000 ms, and DISCONNECTED cancels it.
     */
    final CallTimer mCallTimer = new CallTimer(new Runnable() {
        @Override
        public void run() {
            updateCallTime();
        }
    });

    /**
     * The call is connected and talking: answered (CONNECTED) or running (ACTIVE).
     */
    private static boolean isTalking(VoiceCall.CallState state) {
        return state == VoiceCall.CallState.CONNECTED || state == VoiceCall.CallState.ACTIVE;
    }

    /**
     * Draws the PSTN redirect card. Each getPstnBackType() case resolves to
     * voice_call_callee_hi_cannot_connect for the first hint line. An internal outgoing party gets
     * its phoneNumber formatted into the redirect text, and any other party gets the waiting text.
     * The status line carries that message while the subtitle is hidden.
     */
    void applyRedirectState(VoiceCall model, CallCardView view) {
        view.setSpeedHintVisible(true);

        String subtitle;
        String desc;

        String hintHiCalleeCantConnect;
        switch (model.getPstnBackType()) {
            case 2:
                hintHiCalleeCantConnect = mContext.getResources().getString(R.string.voice_call_callee_hi_cannot_connect);
                break;
            case 3:
                hintHiCalleeCantConnect = mContext.getResources().getString(R.string.voice_call_callee_hi_cannot_connect);
                break;

            default:
                hintHiCalleeCantConnect = mContext.getResources().getString(R.string.voice_call_callee_hi_cannot_connect);
                break;
        }

        if (model.getOutgoingParty().isInternalUser()) {
            String redirectNumber = model.getOutgoingParty().phoneNumber;
            desc = String.format(mContext.getResources().getString(R.string.voice_call_redirect), redirectNumber);
        } else {
            desc = mContext.getResources().getString(R.string.voice_outgoing_call_waiting_join_double);
        }

        subtitle = desc;
        view.showSpeedHint(hintHiCalleeCantConnect, "");

        view.setStatusText(true, subtitle);
        view.setSubtitle(false, "");
    }

    /**
     * Static, so it reads strings from HiApplication.context rather than mContext. The main peer's
     * lid is formatted in only when non-empty; otherwise the plain remote_cancel text is returned.
     */
    private static String buildRemoteCancelText(VoiceCall model) {
        if (model != null && model.getMainPeer() != null
                && !TextUtils.isEmpty(model.getMainPeer().lid)) {
            return HiApplication.context.getResources()
                    .getString(R.string.remote_cancel_with_name, model.getMainPeer().lid);
        } else {
            return HiApplication.context.getResources().getString(R.string.remote_cancel);
        }
    }

    /**
     * Passes a null participant. queryConfMembers only uses it on the INCOMING path, and this
     * caller runs for CREATING.
     */
    private void fetchMembersForCall(VoiceCall call) {
        queryConfMembers(call, null);
    }

    /**
     * Same fallback rule as buildRemoteCancelText, but uses the cancel-all format when a lid
     * exists. The fallback is the same remote_cancel string.
     */
    private static String buildRemoteCancelAllText(VoiceCall model) {
        if (model != null && model.getMainPeer() != null
                && !TextUtils.isEmpty(model.getMainPeer().lid)) {
            return HiApplication.context.getResources()
                    .getString(R.string.remote_cancelall_with_name, model.getMainPeer().lid);
        } else {
            return HiApplication.context.getResources().getString(R.string.remote_cancel);
        }
    }
}
