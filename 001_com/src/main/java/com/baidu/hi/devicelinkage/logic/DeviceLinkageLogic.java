/*
 * Hands a voice call or chosen contacts over to a HI_BOX device. Entry points show list dialogs
 * for the call options and for the transfer methods (NFC, QR scan or a six-digit meeting code);
 * the meeting code path asks the server for the device and starts verification through NfcQrLogic,
 * while transferToHibox and transferAndFinish stamp a DeviceEventInfo with the shared authToken
 * and hand it to DeviceEventManager. As a CommandListener the single instance also reacts to
 * device event responses and notifies and to multimedia add-member responses and join notifies.
 * Static fields carry session state between these paths, and transferState returns to 7 on each
 * dispatch or when the transfer list, NFC or meeting code dialog is cancelled.
 */
package com.baidu.hi.devicelinkage.logic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.CreateTopicCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.devicelinkage.DeviceConstant;
import com.baidu.hi.devicelinkage.LinkageDialogController;
import com.baidu.hi.devicelinkage.command.DeviceEventCommand;
import com.baidu.hi.devicelinkage.c.DeviceEventManager;
import com.baidu.hi.devicelinkage.d.DeviceEventNotifyResponse;
import com.baidu.hi.devicelinkage.d.DeviceEventResponse;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.NfcQrLogic;
import com.baidu.hi.mdc.core.MdcManager;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.openapis.caller.QrService;
import com.baidu.hi.push.R;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.multimedia.MultimediaAddMemberResponse;
import com.baidu.hi.voice.multimedia.JoinRequest;
import com.baidu.hi.voice.protocol.MultimediaJoinNotifyResponse;
import com.baidu.hi.voice.multimedia.MultimediaAddMemberRequest;
import com.baidu.hi.voice.presenter.VoiceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备联动逻辑类
 */
public class DeviceLinkageLogic implements CommandListener {
    /**
     * Token of the current linkage session; outgoing events are stamped with it, and incoming
     * device notifies carrying a different token are dropped in onResponse.
     */
    public static String authToken = "";
    /**
     * Device and agent of the current session, reused to rebuild the verify request when a device
     * event response comes back with status 402.
     */
    public static String deviceId = null;
    public static long agentId = 0;

    /**
     * Member id compared with the imid in a join notify; when that member joins during a transfer
     * the local call is ended.
     */
    public static long imid = 0;

    /**
     * Pending function id that transferAndFinish sends as funcId; 7 is the start and reset value,
     * and handleVoiceCallGuide sets it to 5.
     */
    public static int transferState = 7;
    /**
     * True while a call transfer is in progress; cleared when the add-member request fails or the
     * expected member joins.
     */
    public static boolean transferring = false;
    private final DeviceEventManager eventManager = new DeviceEventManager();
    /**
     * Last NFC or meeting code dialog shown, dismissed before a transfer event is dispatched.
     */
    Dialog dialog;

    /**
     * Transfer targets, set by showTransferDialog, removeCurrentUser or setPendingImids and read
     * back through getUserIds.
     */
    private List<Long> userIds;
    private List<String> userNames;

    private volatile static DeviceLinkageLogic instance = null;

    private DeviceLinkageLogic() {

    }

    /**
     * Lazy singleton with double-checked locking; the volatile field makes the fully built
     * instance visible to other threads.
     */
    public static DeviceLinkageLogic getInstance() {
        if (instance == null) {
            synchronized (DeviceLinkageLogic.class) {
                if (instance == null) {
                    instance = new DeviceLinkageLogic();
                }
            }
        }

        return instance;
    }
    
    /**
     * The choice between calling directly and moving the call to a device is offered only when
     * there is no current call, the current corp is authed and EappLogic reports device linkage
     * for contact_selector_bottom; otherwise tm is called directly.
     */
    public void showCallOptions(final long tm,final Context context){
        if(VoiceManager.getInstance().getCurrentCall()==null&&CorpLogic.getInstance().isCurrentCorpAuthed()
                &&EappLogic.getInstance().hasDeviceLinkage("contact_selector_bottom")){
            String items[] = context.getResources().getStringArray(R.array.voice_call_list);
            DialogManager.getInstance().showListDialog(context, context.getString(com.baidu.hi.email.R.string.voice_call_list_title),
                    items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 starts the call, position 1 goes through the device
                            // guide; any other position does nothing.
                            switch (position) {
                                case 0://第一项直接发起通话
                                    VoiceManager.getInstance().createDoubleCall(tm,5);
                                    break;
                                case 1://第二项转到设备
                                    handleVoiceCallGuide(tm,context);
                                    break;
                            }
                        }
                    });
        }else{
            VoiceManager.getInstance().createDoubleCall(tm,5);
        }
    }
    
    /**
     * Asks the server for the device bound to a meeting code and, on success, starts verification
     * with that device's agent. The network check returns before the post, so offline the user
     * only sees a toast.
     */
    void transferByMeetingCode(final Dialog meetingDialog, final String productCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("product_code", productCode);
            object.put("device_type", 1);
        } catch (JSONException e) {
            LogUtil.e("DeviceLinkageLogic", "", e);
        }

        if(!NetworkUtil2.isNetworkAvailable()){
        	ToastUtil.showToast(com.baidu.hi.email.R.string.chat_net_fail);
        	return;
        }
        ToastUtil.showToast(com.baidu.hi.email.R.string.transfer_to_hibox_meeting_authing);
        HttpClientMgr.getInstance().postJson(Constant.HTTP_URL_GET_DEVICE_ID, object, null, new MessageListener() {
            @Override
            public void fail(int errorCode, String message) {
                // 通信错误
            	ToastUtil.showToast(com.baidu.hi.email.R.string.transfer_to_hibox_meeting_no_hibox);
            }

            @Override
            public void receive(String Json) {
                try {
                    LogUtil.d("DeviceLinkageLogic", "response: " + Json);
                    JSONObject jsonObject;

                    jsonObject = new JSONObject(Json);
                    int responseCode = jsonObject.getInt("code");
                    // 解析返回结果
                    switch (responseCode) {
                        // Code 200 means the meeting code resolved: the input dialog is closed
                        // and, if agent_id is positive, the device id is Base64 encoded and sent
                        // as data with the agent id to sendVerifyRequest, named after the corp's
                        // app for that agent. This local deviceId is separate from the static
                        // field, which keeps its value.
                        case 200:
                        	if (meetingDialog != null) {
                        		meetingDialog.dismiss();
                        	}
                            long agent_id = jsonObject.getLong("agent_id");
                            String deviceId = jsonObject.getString("device_id");
                            if (agent_id > 0) {
                                EappEntity eappEntity = EappLogic.getInstance().getEappByCorp(agent_id, AccountManager.getInstance().getCorpId());
                                JSONObject object = new JSONObject();
                                object.put("agent_id", agent_id);
                                object.put("data", deviceId == null ? "":Base64Util.encode(deviceId.getBytes()));
                                NfcQrLogic.getInstance().sendVerifyRequest(agent_id, eappEntity.getName(), object);
                            }
                            break;
                        // Codes 401 and 402 get their own messages; any other code is logged and
                        // shown as a service error.
                        case 401:
                        	ToastUtil.showLongToast(HiApplication.context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_meeting_error));
                            break;
                        case 402:
                        	ToastUtil.showLongToast(HiApplication.context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_meeting_no_hibox));
                            break;
                        default:
                            LogUtil.e("DeviceLinkageLogic", "getDeviceIdByMeetingCode: " + responseCode);
                            ToastUtil.showLongToast(HiApplication.context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_service_error));
                            break;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks code, agent_id or device_id ends here with
                    // only a log entry, after any dismiss already done.
                    LogUtil.e("DeviceLinkageLogic", "", e);
                }
            }
        });
    }
    
    /**
     * Lists the ways to reach the device and stores ids as the transfer targets, first dropping
     * the current user's imid.
     */
    public void showTransferDialog(final Context context, List<Long> ids){
        userIds = ids;
        if(userIds!=null){
        	// Only the first match is removed, and the loop stops right away because the list has
        	// just been changed under its iterator.
        	for(Long id:userIds){
                if(id==AccountManager.getInstance().getCurrentImid()){
                    userIds.remove(id);
                    break;
                }
            }
        }
        
        final String qrScan = context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_list_qrscan);
        final String nfc = context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_list_nfc);
        final String meetingCode = context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_input_meetingcode);
        final ArrayList<String> items = new ArrayList<>();
        // NFC is offered only when the hardware has it and it is switched on; any failure while
        // checking is logged and the list falls back to QR scan and meeting code.
        try{
	        //硬件支持nfc
	        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)){
	            NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
	            NfcAdapter adapter = manager.getDefaultAdapter();
	            //系统设置里面，nfc打开
	            if(adapter!=null&&adapter.isEnabled()){
	                items.add(nfc);
	            }
	        }
        }catch (Exception e){
        	LogUtil.e("DeviceLinkageLogic","",e);
            e.printStackTrace();
        }
        items.add(qrScan);
        items.add(meetingCode);
        DialogManager.getInstance().showListDialog(context, context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_list_title),
                items.toArray(new String[0]), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The choice is matched by its text rather than its position, because
                        // positions shift with NFC: with NFC, 0 is NFC, 1 QR and 2 meeting code;
                        // without it, 0 is QR and 1 meeting code.
                        String item = items.get(position);
                        if (item.equals(qrScan)) {
                            BusinessReport.reportTransferEntry(2);
                            BaseBridgeActivity activity=BaseBridgeActivity.getTopActivity();
                            MdcManager.getInstance().getProtocolInterpreter().create(QrService.class).startQrScanActivity(activity);
                        }else if(item.equals(nfc)){
                            BusinessReport.reportTransferEntry(3);
                            showNfcDialog(context);
                        }else if (item.equals(meetingCode)) {
                            BusinessReport.reportTransferEntry(1);
                            showMeetingCodeDialog(context);
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //对话框已取消，将状态清空
                        LogUtil.i("DeviceLinkageLogic", "setOnCancelListener");
                        // Cancelling the list drops any pending transferState back to 7.
                        resetState();
                    }
                });
    }

    /**
     * Same as showTransferDialog, but also keeps names for getUserNames; the names are stored as
     * given and not filtered when the current user's id is removed from ids.
     */
    public void showTransferDialogWithNames(final Context context, List<Long> ids,List<String> names) {
        this.userNames = names;
        showTransferDialog(context,ids);
    }

    @Override
    public void onCommandTimeout(BaseCommand bc) {
        // Only a timed-out CreateTopicCommand is handled; it is logged and reported to the UI
        // through UIEvent.
        if (bc instanceof CreateTopicCommand) {
            LogUtil.e("DeviceLinkageLogic", "response time expired: DeviceLinkageLogic");
            UIEvent.getInstance().postEvent(12363);
        }
    }

    @Override
    public void onResponse(BaseResponse br, BaseCommand command) {
        if(br instanceof DeviceEventResponse){
            LogUtil.d("DeviceLinkageLogic","DeviceEventResponse");
            DeviceEventResponse deviceEventResponse = (DeviceEventResponse) br;
            // A failed device event is retried through verification when the status is 402, using
            // the static agentId and deviceId; any other failure shows the service error dialog,
            // and a success needs nothing here.
            if(deviceEventResponse.statusCode!=StausCode.SUCCESS){
                if(deviceEventResponse.statusCode.getValue()==402){//状态码402时重新发起校验
                    JSONObject object = new JSONObject();
                    try {
                        object.put("agent_id", agentId);
                        object.put("data", deviceId == null ? "":deviceId);
                        EappEntity eappEntity = EappLogic.getInstance().getEappByCorp(agentId, AccountManager.getInstance().getCorpId());
                        NfcQrLogic.getInstance().sendVerifyRequest(agentId, eappEntity.getName(), object);
                    }catch (Exception e){
                        // Errors while rebuilding or sending the verify request are only logged.
                        LogUtil.e("DeviceLinkageLogic","--startEapp--"+e.getMessage());
                    }
                }else{//其他错误
                    new LinkageDialogController(-1).showFailure(HiApplication.context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_service_error));
                }
            }
        }else if(br instanceof DeviceEventNotifyResponse){
            LogUtil.d("DeviceLinkageLogic","DeviceEventNotifyResponse");
            DeviceEventNotifyResponse deviceEventNotifyResponse = (DeviceEventNotifyResponse)br;
            DeviceEventInfo deviceEventInfo=deviceEventNotifyResponse.deviceEvent;
            // Notifies from another session are ignored; TextUtils.equals also treats two null
            // tokens as a match.
            if (!TextUtils.equals(deviceEventInfo.getAuthToken(), DeviceLinkageLogic.authToken)) {
                // 不为本次N包
                LogUtil.d("DeviceLinkageLogic", "不为本次N包");
                return;
            }
            LogUtil.d("DeviceLinkageLogic", "onReceivedMessage:" + deviceEventInfo.toString());
            // A notify for this session goes to the same eventManager that the transfer methods
            // dispatch to.
            eventManager.dispatch(deviceEventInfo);
        }else if(br instanceof MultimediaAddMemberResponse){
            LogUtil.d("DeviceLinkageLogic","MultimediaAddMemberResponse");
            MultimediaAddMemberResponse multimediaAddMemberResponse = (MultimediaAddMemberResponse)br;
            // During a transfer, a response that is neither SUCCESS nor ADD_PART_SUCCESS ends the
            // transfer state, so a partial add keeps it going.
            if(DeviceLinkageLogic.transferring
                    && multimediaAddMemberResponse.scene.equals("transfer")){
                if (multimediaAddMemberResponse.statusCode!=StausCode.SUCCESS
                        &&multimediaAddMemberResponse.statusCode!=StausCode.ADD_PART_SUCCESS){
                    LogUtil.d("DeviceLinkageLogic","清除标志");
                    DeviceLinkageLogic.transferring = false;
                }
            }
        }else if(br instanceof MultimediaJoinNotifyResponse){
            MultimediaJoinNotifyResponse multimediaJoinNotifyResponse = (MultimediaJoinNotifyResponse)br;
            LogUtil.d("DeviceLinkageLogic","MultimediaJoinNotify: "+DeviceLinkageLogic.transferring
                    +" | "+multimediaJoinNotifyResponse.scene+" | "+multimediaJoinNotifyResponse.member.imid+" | "+DeviceLinkageLogic.imid);
            // When the member stored in imid joins during a transfer, the local side ends its call
            // and the transfer is over.
            if(DeviceLinkageLogic.transferring
                    && multimediaJoinNotifyResponse.scene.equals("transfer")
                    && multimediaJoinNotifyResponse.member.imid==DeviceLinkageLogic.imid){
                LogUtil.d("DeviceLinkageLogic","发送leave包");
                VoiceManager.getInstance().endCall(1, false, true);
                DeviceLinkageLogic.transferring = false;
            }
        }
    }

    /**
     * Sends an event the caller prepared, stamped with the session token, func type 1 and the
     * HI_BOX device type; the caller's func id is kept, and the pending transferState is reset
     * afterwards without being read.
     */
    public void transferToHibox(DeviceEventInfo deviceEventInfo){
    	if(dialog!=null){
            dialog.dismiss();
        }
        deviceEventInfo.setAuthToken(authToken);
        deviceEventInfo.setFuncType(1);
        deviceEventInfo.setDeviceType(DeviceConstant.DEVICE_TYPE.HI_BOX);
        LogUtil.d("DeviceLinkageLogic","start transfer hibox:"+deviceEventInfo.toString());
        eventManager.dispatch(deviceEventInfo);
        transferState = 7;
    }

    /**
     * Same filter as in showTransferDialog but without the null check, so ids must not be null.
     */
    public void removeCurrentUser(List<Long> ids){
        userIds = ids;
        for(Long id:userIds){
            if(id==AccountManager.getInstance().getCurrentImid()){
                userIds.remove(id);
                break;
            }
        }
    }

    /**
     * Dismisses the open dialog, optionally closes the top activity unless it is MainActivity, and
     * dispatches an event whose funcId is the pending transferState. Example: after
     * handleVoiceCallGuide set 5, the event goes out with funcId 5 and transferState returns to 7.
     */
    public void transferAndFinish(boolean finish){
        if(dialog!=null){
            dialog.dismiss();
        }
        BaseBridgeActivity activity = BaseBridgeActivity.getTopActivity();
        if(activity!=null){
            if(finish){
                if(!(activity instanceof MainActivity)){
                    BaseActivity.removeActivity(activity);
                    activity.cleanOrignalFinish();
                }
            }
        }
        DeviceEventInfo deviceEventInfo = new DeviceEventInfo();
        deviceEventInfo.setAuthToken(authToken);
        deviceEventInfo.setFuncId(transferState);
        deviceEventInfo.setFuncType(1);
        deviceEventInfo.setDeviceType(DeviceConstant.DEVICE_TYPE.HI_BOX);
        LogUtil.d("DeviceLinkageLogic","start transfer hibox:"+deviceEventInfo.toString());
        eventManager.dispatch(deviceEventInfo);
        transferState = 7;
    }
    
    /**
     * Ids come out in the order of datas; each getImid is unboxed, so a null imid throws.
     */
    public List<Long> toUserIds(final ArrayList<ContactsSelectSort> datas){
        List<Long> ids=new ArrayList<>();
        for(ContactsSelectSort data:datas){
            ids.add(data.getImid().longValue());
        }
        return ids;
    }

    /**
     * Names come out in the same order as toUserIds, so index i in both lists refers to the same
     * contact.
     */
    public List<String> toUserNames(final ArrayList<ContactsSelectSort> datas){
        List<String> names=new ArrayList<>();
        for(ContactsSelectSort data:datas){
            names.add(data.getDisplayName());
        }
        return names;
    }

    /**
     * The numbers of picked phone contacts, in order; they go where the names go (the device
     * dials them).
     */
    public List<String> toPhoneNums(final ArrayList<ContactsSelectSort> datas){
        // One entry per contact in input order, with whatever getPhoneNum returns added unchanged.
        List<String> phones=new ArrayList<>();
        for(ContactsSelectSort data:datas){
            phones.add(data.getPhoneNum());
        }
        return phones;
    }
    
    /**
     * Shows the NFC prompt and keeps it in dialog so a later transfer can dismiss it; its cancel
     * button and cancelling the dialog both reset transferState.
     */
    void showNfcDialog(final Context context) {
        dialog = DialogManager.getInstance().showImageDialog(context, context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_nfc_title), R.drawable.custom_bottom_dialog_nfc, context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_nfc_content), context.getString(com.baidu.hi.email.R.string.cancel),
                new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                    	resetState();
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        return false;
                    }

                }, false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //对话框已取消，将状态清空
                resetState();
            }
        });
    }
    /**
     * Opens a numeric input dialog for the meeting code and keeps it in dialog, so
     * transferByMeetingCode and the transfer methods can dismiss it.
     */
    void showMeetingCodeDialog(final Context context) {
        dialog = DialogManager.getInstance().showInputDialog(context,
                context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_input_meetingcode),
                "", context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_meetingcode), InputType.TYPE_CLASS_NUMBER,
                6, context.getString(com.baidu.hi.email.R.string.cancel), context.getString(com.baidu.hi.email.R.string.ok),
                new DialogManager.DialogInputCallback() {
                    @Override
                    public boolean onCancelClick(CharSequence text) {
                    	resetState();
                        return true;
                    }

                    @Override
                    public boolean onConfirmClick(CharSequence text) {
                        // Fewer than six characters only shows a toast; otherwise the trimmed text
                        // and this dialog go to transferByMeetingCode, which dismisses it when the
                        // server answers 200. Confirm returns false in both cases.
                        if (text.length() < 6) {
                        	ToastUtil.showToast(context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_meeting_length));
                        } else {
                            transferByMeetingCode(dialog,
                                    text.toString().trim());
                        }

                        return false;
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //对话框已取消，将状态清空
                LogUtil.i("DeviceLinkageLogic", "setOnCancelListener");
                resetState();
            }
        });
    }
    
    /**
     * Before the first transfer from a call a guide is shown; confirming it stores 1 so later
     * calls go straight to the transfer list. Both paths set transferState to 5 and pass only the
     * callee tm as the target, while the guide's other button returns true and does nothing else.
     */
    void handleVoiceCallGuide(final long tm, final Context context){
        if(PreferenceUtil.getDeviceLinkageGuid() == 0) {
            DialogManager.getInstance().showConfirmDialog(context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_guid_title),
                    context.getString(com.baidu.hi.email.R.string.transfer_to_hibox_guid_msg),
                    context.getString(com.baidu.hi.email.R.string.button_know2), new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            PreferenceUtil.setDeviceLinkageGuid(1);
                            transferState = 5;
                            List<Long> idList= new ArrayList<>();
                            idList.add(tm);
                            DeviceLinkageLogic.getInstance().showTransferDialog(context,idList);
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            return true;
                        }

                    });
        } else {
            transferState = 5;
            List<Long> idList= new ArrayList<>();
            idList.add(tm);
            DeviceLinkageLogic.getInstance().showTransferDialog(context,idList);
        }
    }

    @Override
    public List<String> getCommandNames() {
        // Command names this listener reports, matching the device event, device notify,
        // add-member and join notify responses handled in onResponse.
        List<String> commandNames = new ArrayList<>();
        commandNames.add(DeviceEventCommand.getEventName());
        commandNames.add(DeviceEventCommand.getNotifyName());
        commandNames.add(MultimediaAddMemberRequest.getAddMemberCommand());
        commandNames.add(MultimediaAddMemberRequest.getAddMemberNotifyCommand());
        commandNames.add(JoinRequest.notifyCommandName());
        return commandNames;
    }

    public List<Long> getUserIds() {
        // Returns the stored list itself, which showTransferDialog and removeCurrentUser may have
        // changed in place.
        return userIds;
    }

    /**
     * Keeps the chosen people while the screen waits for the device's tap (transferState 5); the
     * tap's operation then sends them.
     */
    public void setPendingImids(List<Long> ids) {
        // The list is kept as given, not filtered for the current user.
        userIds = ids;
    }

    public List<String> getUserNames() {
        return userNames;
    }

    /**
     * 将状态置为初始态
     */
    void resetState(){
        transferState = 7;
    }
}
