/*
 * Sends the hand-over request through the base flow and, after a 200 answer, invites the box into
 * the running voice call after a delay. onDelayElapsed checks that a call still exists and that
 * the box is not already in it before inviting.
 */
package com.baidu.hi.devicelinkage.c;

import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;

import java.util.Collections;

/**
 * funcId 6: hands the current voice call to the box. Once the box accepts, it is invited into the
 * call 1.1 s later; DeviceLinkageLogic leaves the call when the box has joined.
 */
class FuncId6Handler extends DeviceRequestHandler {

    FuncId6Handler() {
        super(6);
    }

    @Override
    int getWaitingText() {
        return R.string.transfer_to_hibox_call;
    }

    @Override
    void onAnswer(DeviceEventInfo deviceEvent, String msg) {
        if (deviceEvent.getResCode() == 200) {
            resultDialog.showSuccess(getString(R.string.transfer_to_hibox_connect_success));
            // The box imid is read when the answer arrives and carried by DelayedRunnable; it is
            // not read again when the delay ends.
            TaskExecutor.getInstance().postDelayed(new DelayedRunnable(this, DeviceLinkageLogic.imid), 1100L);
        } else {
            resultDialog.showFailure(msg);
        }
    }

    /**
     * Invites the box (imid id) into the current call: a two-party call becomes a multi-party
     * one. A box already in the call gets a busy toast.
     */
    void onDelayElapsed(long id) {
        // Set before any check, so it is true even when no call exists or the box is already in
        // it.
        DeviceLinkageLogic.transferring = true;
        CallInteractor2 calls = CallInteractor2.getInstance();
        VoiceCall call = calls.getCurrentCall();
        if (call == null) {
            ToastUtil.showToastSafe(R.string.multi_conf_over);
            return;
        }
        // A two-party call has a single peer to compare, while a multi-party call is scanned
        // member by member; the two cases use different invite calls.
        if (call.isDoubleCall()) {
            if (call.getPeer() != null && call.getPeer().imid == id) {
                ToastUtil.showToastSafe(R.string.transfer_to_hobix_hibox_isbusy);
                return;
            }
            calls.inviteSelectedContacts(Collections.singletonList(id), null, true);
        } else {
            for (Participant member : call.getMembers()) {
                if (member.imid == id) {
                    ToastUtil.showToastSafe(R.string.transfer_to_hobix_hibox_isbusy);
                    return;
                }
            }
            calls.inviteMembers(Collections.singletonList(id), null, true);
        }
    }
}
