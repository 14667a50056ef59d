/*
 * Sends a device linkage event and, when the device answers 200, invites the user id
 * DeviceLinkageLogic.imid into the current voice call. When funcType is 1, it reports, shows a
 * countdown titled with that employee's name, and sends the event. When funcType is 2, a 200 shows
 * success and runs inviteMember 1100 ms later; any other code shows a failure message chosen by
 * locale. inviteMember sets DeviceLinkageLogic.transferring and stops if there is no current call
 * or the id is already in it. Otherwise it invites through CallInteractor2, using a different
 * method for a two-party call than for a multi-party one. onGetEmployeeEvent retitles the shared
 * dialog when a missing name arrives.
 */
package com.baidu.hi.devicelinkage.operation;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.devicelinkage.LinkageDialogController;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.command.DeviceEventCommand;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TransferPhoneOperation extends BaseOperation {

    /**
     * One controller shared by the request, the response and onGetEmployeeEvent.
     */
    private final LinkageDialogController dialog = new LinkageDialogController(6);


    /**
     * 执行方法
     *
     * @param linkageCommand 命令实体
     */
    @Override
    public void execute(DeviceEventInfo linkageCommand) {
        // Captured in a local before the response is handled, so the delayed invite uses this
        // value even if the static field changes during the 1100 ms wait.
        long imid = DeviceLinkageLogic.imid;
        // When offline, only a toast is shown; nothing is reported, sent or invited.
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(getString(R.string.alert_network_error));
            return;
        }
        switch (linkageCommand.getFuncType()) {
            case 1:
                BusinessReport.reportOperation(6);
                String name = "";
                // A cached employee names the title at once; otherwise the title starts with an
                // empty name and a query lets the handler below fill it in.
                EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imid);
                if (employeeEntity != null) {
                    name = employeeEntity.getName();
                } else {
                    EappContactLogic.getInstance().queryEmployeeOfUid(imid, 0);
                }
                dialog.showCountdownDialog(getString(R.string.transfer_to_hibox_meeting_name, name),
                        "json/custom_bottom_dialog_mid_ani.json"
                        , 0
                        , getString(R.string.transfer_to_hibox_call));
                LogUtil.d("BaseOperation: TransferPhoneOperation", "entity: " + linkageCommand.toString());
                // The event is wrapped and sent as received; unlike the cast and function list
                // operations, its funcId is not changed.
                DeviceEventCommand postRequest = new DeviceEventCommand(linkageCommand);
                NetManager.getInstance().sendCommand(postRequest);
                break;
            case 2:
                LogUtil.d("BaseOperation: TransferPhoneOperation", "response entity:" + linkageCommand.toString());
                switch (linkageCommand.getResCode()) {
                    case 200:
                        dialog.showSuccess(getString(R.string.transfer_to_hibox_connect_success));
                        // The invite runs 1100 ms after the success dialog is shown, posted to
                        // TaskExecutor rather than run inside execute.
                        TaskExecutor.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inviteMember(imid);
                            }
                        }, 1100L);
                        break;
                    default:
                        // Any code other than 200 shows the device's failure message and invites
                        // no one. Only plain Chinese, or Chinese with the China region, gets
                        // resMsg.
                        Locale locale = HiApplication.getLocale();
                        if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                            dialog.showFailure(linkageCommand.getResMsg());
                        } else {
                            dialog.showFailure(linkageCommand.getResI18nMsg());
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Sets transferring to true before any check, so the flag is set even when the method returns
     * early because there is no call or the device is already in it.
     */
    void inviteMember(long imid) {
        DeviceLinkageLogic.transferring = true;
        VoiceCall voiceCallInfo = VoiceManager.getInstance().getCurrentCall();
        // With no current call, an async toast is shown and no invite is made.
        if (null == voiceCallInfo) {
            MiscUtils.showToastResourceAsync(R.string.multi_conf_over);
            return;
        }
        if (voiceCallInfo.isDoubleCall()) {
            LogUtil.d("BaseOperation: TransferPhoneOperation", "开始转移双人会话");
            // If the peer of a two-party call already has the device id, the busy toast is shown
            // and no invite is sent.
            if (voiceCallInfo.getPeer().imid == imid) {
                MiscUtils.showToast(R.string.transfer_to_hobix_hibox_isbusy);
                return;
            }
            // Built as a contact of type 4 in the user's corp. A friend record, when present,
            // supplies the baidu id and display name; otherwise both are empty strings.
            ContactsSelectSort member = new ContactsSelectSort();
            member.setImid(imid);
            member.setContactType(4);
            member.setCorpId(AccountUtil.getInstance().getCorpId());
            ArrayList<ContactsSelectSort> toSelectList = new ArrayList<>();
            Friend friend = FriendManager.getInstance().getFriend(imid);
            if (friend == null) {
                member.setBaiduId("");
                member.setDisplayName("");
            } else {
                member.setBaiduId(friend.baiduId);
                member.setDisplayName(friend.getShowName());
            }
            toSelectList.add(member);
            // The list holds only this one contact. The <em> and </em> highlight tags are removed
            // from non-empty names and ids, and a friend in the same corp gets type 4 and the
            // user's corp id set again.
            for (ContactsSelectSort contactsSelectSort : toSelectList) {
                if (!TextUtils.isEmpty(contactsSelectSort.getDisplayName())) {
                    contactsSelectSort.setDisplayName(contactsSelectSort.getDisplayName().replace("<em>", "").replace("</em>", ""));
                }
                if (!TextUtils.isEmpty(contactsSelectSort.getBaiduId())) {
                    contactsSelectSort.setBaiduId(contactsSelectSort.getBaiduId().replace("<em>", "").replace("</em>", ""));
                }
                Friend f = FriendManager.getInstance().getFriend(contactsSelectSort.getImid());
                if (f != null) {
                    if (EappManager.getInstance().isSameCorp(f.getCorpId())) {
                        contactsSelectSort.setContactType(4);
                        contactsSelectSort.setCorpId(AccountUtil.getInstance().getCorpId());
                    }
                }
            }
            // Only the imids reach the interactor; for example, a device id of 42 gives selectList
            // [42].
            List<Long> selectList = new ArrayList<>();
            for (ContactsSelectSort contactsSelectSort : toSelectList) {
                selectList.add(contactsSelectSort.getImid());
            }
            CallInteractor2 interactor = CallInteractor2.getInstance();
            interactor.inviteSelectedContacts(selectList, null, true);
        } else {
            LogUtil.d("BaseOperation: TransferPhoneOperation", "开始转移多人会话");
            // Every current member is checked; a match on the device id shows the busy toast and
            // returns before any invite.
            for (final Participant voiceMember : voiceCallInfo.getMembers()) {
                if (voiceMember.imid == imid) {
                    MiscUtils.showToast(R.string.transfer_to_hobix_hibox_isbusy);
                    return;
                }
            }
            ContactsSelectSort member = new ContactsSelectSort();
            member.setImid(imid);
            member.setContactType(4);
            member.setCorpId(AccountUtil.getInstance().getCorpId());
            member.setBaiduId("");
            member.setDisplayName("");
            Friend friend = FriendManager.getInstance().getFriend(imid);
            if (friend != null) {
                member.setBaiduId(friend.baiduId);
                member.setDisplayName(friend.getShowName());
            }
            // The multi-party path passes only the device id to inviteMembers, then shows the
            // invited toast without waiting for a result.
            List<Long> selectList = new ArrayList<>();
            selectList.add(member.getImid());
            CallInteractor2.getInstance().inviteMembers(selectList, null, true);

            MiscUtils.showToastResourceAsync(R.string.voice_member_invited);
        }
    }

    /**
     * Otto handler; only a lookup for the current DeviceLinkageLogic.imid changes the dialog
     * title.
     */
    @Subscribe
    public void onGetEmployeeEvent(GetEmployeeEvent getEmployeeEvent) {
        LogUtil.d("BaseOperation: TransferPhoneOperation", "获取到盒子企业信息");
        EmployeeEntity employeeEntity = getEmployeeEvent.getEmployee();
        if (employeeEntity != null && employeeEntity.getUid() == DeviceLinkageLogic.imid) {
            dialog.updateTitle(getString(R.string.transfer_to_hibox_meeting_name, employeeEntity.getName()));
        }
    }

}
