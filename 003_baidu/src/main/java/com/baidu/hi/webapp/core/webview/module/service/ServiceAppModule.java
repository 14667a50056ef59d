/*
 * Gives web pages native services through the JS bridge under the "service" and "app" module
 * names. Each bridge method wraps its JBMap in a BridgeCallHelper and answers through its success
 * or fail calls. Several methods first register a named JS listener, so that a later call under
 * that name can reach the page again. Contact picking runs in stages: showShareTargetSelect opens
 * the picker, selectFinish handles SelectActivity's result, an optional confirmation dialog
 * follows, then tryGetSessionIds may post one session request per chosen person before
 * callSelectsSuccess replies. Lookups in the employee, friend and group stores run on
 * TaskExecutor's background thread, and their dialog work is posted back to the UI thread.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.beep.entity.BeepEntity;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.logic.EnterpriseCloudLogic;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.CharacterContacts;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.json.ApsPluginEntity;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.jsbridge.module.WritableJBArray;
import com.baidu.hi.jsbridge.module.WritableJBMap;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.utils.ApplicationInfoUtil;
import com.baidu.hi.utils.HeadIconLoader;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.ShareUtils;
import com.baidu.hi.utils.StringUtil3;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ServiceAppModule extends HiModule {

    private static final String TAG = "ServiceAppModule";

    // 已返回的会话 id 请求数
    static int getSessionIdsCallbackTimes = 0;

    /**
     * Listener names passed to registerJsFunction. The bridge methods below register their
     * callbacks under these names, so a later call under the same name reaches the matching
     * callback.
     */
    public static final String LISTENER_BEEP_GESTURE = "LISTENER_BEEP_GESTURE";
    public static final String LISTENER_BEEP_GESTURE_VERIFY = "LISTENER_BEEP_GESTURE_VERIFY";
    public static final String LISTENER_GETRELATEMSGS = "LISTENER_GETRELATEMSGS";

    // 消息选择器回调
    public static final String LISTENER_MESSAGE_CHOOSER = "LISTENER_MESSAGE_CHOOSER";

    /**
     * Parses the call's data string into an ApsPluginEntity and passes it to
     * HiPluginImpl.commonPlugin. The plugin's callBackOk response text becomes the success
     * payload, and its callBackError message becomes the fail payload. A parse or launch exception
     * is reported as a fail carrying the exception message.
     */
    @JSBridgeMethod
    public void startApsPlugin(final JBMap jbMap) {
        final BridgeCallHelper h = new BridgeCallHelper(jbMap);
        try {
            ApsPluginEntity apsPluginEntity = JSONObject.parseObject(h.getDataString(),ApsPluginEntity.class);
            HiPluginImpl.getInstance().commonPlugin(getContext(), apsPluginEntity, new PluginCallBackAdapter() {
                @Override
                public void callBackError(int errCode, String message) {
                    h.fail(new Object[]{message});
                }

                @Override
                public void callBackOk(String response) {
                    h.success(new Object[]{response});
                }
            });
        } catch (Exception e) {
            h.fail(new Object[]{e.getMessage()});
            e.printStackTrace();
        }

    }

    /**
     * Beep 签名校验
     */
    @JSBridgeMethod
    public void startBeepGesture(final JBMap jbMap) {
        // The result listener is registered before verification starts, so a result delivered
        // under LISTENER_BEEP_GESTURE finds its callback. Success is also sent as soon as
        // verifyBeepCode returns, and the listener answers again later with the outcome.
        final BridgeCallHelper h = new BridgeCallHelper(jbMap);
        try {
            registerJsFunction(LISTENER_BEEP_GESTURE, new JSFunctionRegeditCallback() {
                @Override
                public void onCall(String data, JBCallback jbCallback) {
                    // 根据data刷新
                    if (data != null) {
                        // BeepLogic sends the result as a bare number (0 on its failure paths).
                        Integer numBeep = JSON.parseObject(data, Integer.class);
                        // Only an explicit 0 fails. A null parse result counts as success. For
                        // example, data "0" fails, while "1" or "3" succeeds.
                        if (numBeep != null && numBeep == 0) {
                            h.fail(new Object[]{"failed"});
                            return;
                        }

                        h.success(new Object[]{"success"});
                    } else {
                        // A null payload from the listener call is treated as a failure.
                        h.fail(new Object[]{"failed"});
                    }
                }
            });

            String dataString = h.getDataString();
            BeepEntity jsBeep = JSON.parseObject(dataString, BeepEntity.class);

            // verifyBeepCode receives the parsed BeepEntity. Any parse or verification exception
            // falls to the catch and reports "failed".
            getWebSupport().verifyBeepCode(jsBeep);
            h.success();

        } catch (Exception e) {
            e.printStackTrace();
            h.fail(new Object[]{"failed"});
        }
    }

    /**
     * 手势验证，可传入页面 title
     */
    @JSBridgeMethod
    public void gestureAuth(final JBMap jbMap) {
        BridgeCallHelper h = new BridgeCallHelper(jbMap);
        try {
            // The verify listener ignores its data and always reports success, so any call under
            // LISTENER_BEEP_GESTURE_VERIFY counts as a passed gesture.
            registerJsFunction(LISTENER_BEEP_GESTURE_VERIFY, new JSFunctionRegeditCallback() {
                @Override
                public void onCall(String data, JBCallback jbCallback) {
                    h.success(new Object[]{"success"});
                }
            });

            // A missing data string parses to null, and an unparsable one throws; both end in the
            // catch with a fail carrying the exception message.
            JSONObject object = JSON.parseObject(h.getDataString());
            // The title defaults to the application name. It is replaced whenever the data has a
            // "title" key, even if that key's value is null.
            String title = ApplicationInfoUtil.getAppName(HiApplication.context);
            if (object.containsKey("title")) {
                title = object.getString("title");
            }
            BeepLogic.getInstance().verifyGestureFromJs(getContext(), title);
            h.success();
        } catch (Exception e) {
            e.printStackTrace();
            h.fail(new Object[]{e.getMessage()});
        }
    }

    /**
     * 弹出分享确认框
     * data:
     * title 弹框顶部文字
     * detail 弹框描述文字
     * placeholder 留言提示
     * confirm 确定按钮文字
     * selectedUserids 员工列表，不为空时按列表展示
     * userid 发送给的人
     */
    @JSBridgeMethod
    public void sendAppEvent(final JBMap data) {
        // Two paths. When selectedUserids holds a non-empty array, ErpInfoTask builds and shows
        // the dialog after a background lookup, and this method returns. Otherwise a single
        // "userid" is required, and the dialog is shown here; the employee's name, department and
        // avatar are filled in later.
        BridgeCallHelper h = new BridgeCallHelper(data);

        // The raw "data" entry is read straight from the JBMap, and the helper is kept only for
        // replying.
        String dataString = data.getString("data");

        try {

            String title = "";
            String detail = "";
            String placeholder = "";
            String confirm = "";
            LogUtil.d(TAG, "sendAppEvent data :: " + dataString);
            JSONObject otherParams = JSON.parseObject(dataString);
            // Each label falls back to a string resource unless its key is present. Detail falls
            // back to empty, which later hides the detail view.
            title = getContext().getString(R.string.share_to);
            if (otherParams.containsKey("title")) {
                title = otherParams.getString("title");
            }
            detail = "";
            if (otherParams.containsKey("detail")) {
                detail = otherParams.getString("detail");
            }
            placeholder = getContext().getString(R.string.leave_msg_for_friend);
            if (otherParams.containsKey("placeholder")) {
                // 留言
                placeholder = otherParams.getString("placeholder");
            }

            confirm = getContext().getString(R.string.share_btn);
            if (otherParams.containsKey("confirm")) {
                // 发送
                confirm = otherParams.getString("confirm");
            }

            String selectedUserids = "";
            boolean validHaveselectedUserids = false;
            int validsize = 0;
            // 是否有员工列表
            if (otherParams.containsKey("selectedUserids")) {
                selectedUserids = otherParams.getString("selectedUserids");
                // A selectedUserids value that is not a JSON array throws, and the catch reports
                // the exception's localized message as a fail.
                List<String> validlist = JSONArray.parseArray(selectedUserids, String.class);
                validsize = validlist.size();
                if (validsize > 0) {
                    validHaveselectedUserids = true;
                }
                if (validHaveselectedUserids) {

                    // ErpInfoTask sends the reply from here on. Returning keeps the single-user
                    // dialog below from also answering.
                    TaskExecutor.getInstance().runInBackground(new ErpInfoTask(validlist, detail, placeholder, title, confirm, h));
                    return;
                } else {
                    LogUtil.d(TAG, "sendAppEvent :: selectedUserids' count is 0.");
                }
            } else {
                LogUtil.d(TAG, "sendAppEvent :: no selectedUserids");
            }

            String userid = "";

            // The same dialog layout is used by ErpInfoTask. Here it is filled for one userid.
            final View view = View.inflate(getContext(), R.layout.dialog_shenpi_share, null);

            TextView username = (TextView) view.findViewById(R.id.username);
            TextView departmentName = (TextView) view.findViewById(R.id.department_name);
            TextView detailTextView = (TextView) view.findViewById(R.id.detail);
            EditText leaveMsg = (EditText) view.findViewById(R.id.leave_msg);
            ImageView usericon = (ImageView) view.findViewById(R.id.usericon);

            if (otherParams.containsKey("userid")) {
                userid = otherParams.getString("userid");
                final String finalUserid = userid;

                // The employee lookup runs off the UI thread, and the views are updated back on
                // the UI thread. If no employee is found, the name field keeps showing the raw
                // userid set below.
                TaskExecutor.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        final Contact employee = EappContactLogic.getInstance().getEmployeeByUserId(finalUserid);
                        if (employee != null) {
                            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    username.setText(employee.getName());
                                    departmentName.setText(employee.getDepartmentName());
                                    HeadIconLoader.getInstance().loadHeadIcon(employee.avatar, R.drawable.default_headicon_online, usericon, employee.imId, true, TAG);
                                }
                            });
                        }
                    }
                });
            } else {
                // Without selectedUserids entries, a userid is required; without one the call
                // fails before any view work.
                h.fail(new Object[]{"no userid"});
                return;
            }

            final BridgeCallHelper finalH1 = h;
            leaveMsg.setHint(placeholder);
            // The userid is shown as a placeholder name until the background lookup replaces it.
            username.setText(userid);
            if (TextUtils.isEmpty(detail)) {
                detailTextView.setVisibility(View.GONE);
            } else {
                detailTextView.setText(detail);
            }
            // The confirm button triggers onShareText, which replies with the trimmed message
            // text, possibly empty. The left button fails with "user cancel". The image and link
            // callbacks do nothing.
            DialogManager.getInstance().showShareDialog(getContext(), title, view, HiApplication.context
                    .getString(R.string.forward_dialog_leftbtn), confirm, new DialogManager.DialogLeftBtnListener() {
                @Override
                public void onShareText(String text) {

                    String trim = leaveMsg.getText().toString().trim();

                    finalH1.success(new Object[]{trim});
                }

                @Override
                public void onShareImage(String text) {
                }

                @Override
                public void onShareLink(String title, String description, String link, String text) {
                }

                @Override
                public void onLeftClick(String text, DialogManager.UploadImagePressListenser listenser, String path) {
                    finalH1.fail(new Object[]{"user cancel"});
                }
            });
        } catch (Exception e) {
            // Any exception from parsing or from building the dialog ends here as a fail carrying
            // the exception's localized message.
            LogUtil.e(TAG, "sendAppEvent:: " + e);
            h.fail(new Object[]{e.getLocalizedMessage()});
            return;
        }
    }

    /**
     * Receives the raw string argument rather than a JBMap and sends no reply to the page. If the
     * text is empty or there is no context, nothing happens; otherwise the text goes to the
     * clipboard and a toast confirms the copy.
     */
    @JSBridgeMethod
    public void copyText(String jsCall) {
        if (getContext() != null && !TextUtils.isEmpty(jsCall)) {
            StringUtil3.copyToClipboard(getContext(), jsCall);
            MiscUtils.showToast(R.string.qr_diaplay_copy_success);
        }
    }

    /**
     * Exposed to pages as "checkupdate". Success is reported once getWebSupport().checkUpdate()
     * returns without throwing.
     */
    @JSBridgeMethod(methodName = "checkupdate")
    public void checkUpdate(JBMap jbMap) {
        BridgeCallHelper h = new BridgeCallHelper(jbMap);
        try {
            getWebSupport().checkUpdate();
            h.success();

        } catch (Exception e) {
            h.fail(new Object[]{e.getMessage()});
        }

    }

    @JSBridgeMethod
    public void decryptText(JBMap map) {

        // Empty or missing data fails with "data fail". Otherwise the decrypted text is returned,
        // and a null result is turned into an empty string before its length is logged and it is
        // sent.
        BridgeCallHelper h = new BridgeCallHelper(map);

        String rsp = h.getDataString();

        LogUtil.i(TAG, "==========---------- data data= " + rsp);

        String r = "";

        if (rsp != null && !rsp.equals("")) {
            r = getWebSupport().decrptText(rsp);
            if (r == null) {
                r = "";
            }
            LogUtil.i(TAG, "==========---------- data r length= " + r.length());
            h.success(new Object[]{r});
        } else {
            h.fail(new Object[]{"data fail"});
        }
    }

    @JSBridgeMethod
    public void getRelateMsgs(final JBMap map) {
        final BridgeCallHelper h = new BridgeCallHelper(map);
        try {
            // The page's onComplete callback is captured here, and every payload delivered under
            // LISTENER_GETRELATEMSGS is forwarded to it.
            final JBCallback jbCallback = map.getCallback("onComplete");

            registerJsFunction(LISTENER_GETRELATEMSGS, new JSFunctionRegeditCallback() {
                @Override
                public void onCall(String data, JBCallback callback) {
                    if (jbCallback != null) {
                        jbCallback.apply(data);
                    }
                }
            });

            // The immediate reply depends only on this return code. A code of 0 sends a
            // {"message":"success"} string as success; any other code sends a "params error"
            // message as fail.
            int t = getWebSupport().getRelateMsgs();
            if (t == 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", "success");
                h.success(new Object[]{jsonObject.toString()});
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", "params error");
                h.fail(new Object[]{jsonObject.toString()});
            }
        } catch (Exception e) {
            e.printStackTrace();
            h.fail();
        }
    }

    @JSBridgeMethod
    public void startMessageChooser(final JBMap map) {

        final BridgeCallHelper h = new BridgeCallHelper(map);
        try {
            // getLong returns a boxed Long, so a missing "imid" unboxes null and lands in the
            // catch. The "type" and "count" values default to 0 through getIntValue.
            JSONObject jsonObject = JSON.parseObject(h.getDataString());
            if (jsonObject != null) {
                long id = jsonObject.getLong("imid");
                int type = jsonObject.getIntValue("type");
                int supportTypes = jsonObject.getIntValue("count");
                // 设置基本回调方法
                registerJsFunction(LISTENER_MESSAGE_CHOOSER, h);

                // The chooser starts only after the helper itself is registered as
                // LISTENER_MESSAGE_CHOOSER, so a later call under that name reaches the helper.
                // The success sent here only acknowledges the start.
                getWebSupport().startMessageChooser(id, type, supportTypes);

                h.success();
            } else {
                h.fail(new Object[]{"failed"});
            }
        } catch (Exception e) {
            e.printStackTrace();
            h.fail(new Object[]{"failed"});
        }
    }

    /**
     * Builds SelectParameters for a picker that returns a result, then opens it. The selection
     * callback is attached only when the given context is a SelectActivity. With isNeedAlert
     * false, the picker opens directly and validlist is never read, so callers may pass null, as
     * selectContact does. With isNeedAlert true, an empty validlist opens the select-all picker. A
     * non-empty validlist is first resolved to employees on a background thread, and the picker is
     * limited to their imIds.
     */
    public static void showShareTargetSelect(final BridgeCallHelper h, int mSelectType, boolean isNeedAlert, List<String> validlist, boolean containWho, String jsonUserid,
                                             List<Long> skipChatIds, Map<Long, String> skipIds,
                                             final Context context) {
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(1);
        parameters.setSelectType(mSelectType);
        parameters.setDataType(1);
        parameters.setReturnResult(true);
        parameters.setFromWebApp(true);
        parameters.setIncludeSelf(containWho);
        parameters.setUserId(jsonUserid);
        parameters.setSkipChatIds(skipChatIds);
        parameters.setSkipIds(skipIds);
        parameters.setTitle(HiApplication.context.getString(R.string.choose));

        if (context instanceof SelectActivity) {
            ((SelectActivity) context).setSelectCallback(new SelectCallback() {
                @Override
                public void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> selected) {
                    selectFinish(activities, selected, h);
                }
            });
        }

        if (isNeedAlert) {

            if (validlist.isEmpty()) {
                // 列表为空则显示全部人
                IntentUtil.openSelectAll(context, parameters, null);
            } else {
                // 只显示列表中的员工
                TaskExecutor.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {

                        List<Contact> employeeEntities = EappContactLogic.getInstance().getEmployees(validlist);
                        List<Integer> list = new ArrayList<Integer>();
                        for (Contact entity : employeeEntities) {
                            // imId is cast to int, which keeps only its low 32 bits.
                            list.add((int)entity.imId);
                        }
                        parameters.setSelectCorpFriends(list);
                        IntentUtil.openSelect(context, parameters, null);

                    }
                });
                return;
            }
        } else {
            IntentUtil.openSelect(context, parameters, null);
        }
    }

    /**
     * Converts the contacts to a JSONArray by serializing them with fastjson and parsing the text
     * back. The reply is a single string of the form {"contacts":[...]}.
     */
    static void callSelectsSuccess(BridgeCallHelper h, List<CharacterContacts> contactsList) {
        JSONArray contactsjson = JSONArray.parseArray(JSON.toJSONString(contactsList));
        JSONObject r = new JSONObject();
        r.put("contacts", contactsjson);
        h.success(new Object[]{r.toJSONString()});
    }

    /**
     * Adds agent_id, chat_id and chat_type to the given params object, changing it in place, and
     * posts it to SESSION_CONTEXT_URL. The caller's listener receives the response or the failure.
     * A failed put is only logged, and the post still goes out.
     */
    private static void erpGetSessionId(org.json.JSONObject params, long agentId, long chatId, int chatType, MessageListener callback) {
        LogUtil.D(TAG, "--entity--" + params.toString());
        try {
            params.put("agent_id", agentId);
            params.put("chat_id", chatId);
            params.put("chat_type", chatType);
        } catch (JSONException e) {
            LogUtil.E(TAG, "---putJSON error--" + e.getMessage());
        }
        HttpClientMgr.getInstance().post(EnterpriseCloudLogic.SESSION_CONTEXT_URL, params, null, callback);
    }

    /**
     * Turns the picker's selection into CharacterContacts. It fails with code 4 when
     * buildChooseList returns null, and with code 5 when the list is empty or a chosen person has
     * no Friend record or no employee row. Every early exit closes the picker activities.
     */
    static void selectFinish(Activity[] activities, Map<Integer, List<Long>> selected, BridgeCallHelper h) {
        // With no helper to answer, the picker is simply closed.
        if (h == null) {
            ShareUtils.finishActivities(activities);
            return;
        }
        List selectedList = ShareUtils.buildChooseList(selected);
        if (selectedList == null) {
            h.fail(new Object[]{String.valueOf(4)});
            ShareUtils.finishActivities(activities);
            return;
        }
        if (selectedList.size() == 0) {
            h.fail(new Object[]{String.valueOf(5)});
            ShareUtils.finishActivities(activities);
            return;
        }
        List<CharacterContacts> contactsList = new ArrayList<>();
        List<Friend> friends = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (Map item : (List<Map>) selectedList) {
            String chooseType = (String) item.get("chooseType");
            String chooseName = (String) item.get("chooseName");
            // Names are joined with U+3001 after each entry. For example, "A" and "B" give "A、B、",
            // and the trailing mark is trimmed before display.
            names.append(chooseName).append("\u3001");
            long chooseId = (Long) item.get("chooseId");
            CharacterContacts contacts;
            // Non-person entries keep their chooseId. Persons carry the friend's baiduId and the
            // employee userId, and they are also collected into friends, whose size later decides
            // how many session requests are sent.
            if (!"person".equals(chooseType)) {
                contacts = new CharacterContacts(chooseType, chooseName, Long.valueOf(chooseId));
            } else {
                Friend friend = FriendManager.getInstance().getFriend(chooseId);
                if (friend == null) {
                    h.fail(new Object[]{String.valueOf(5)});
                    ShareUtils.finishActivities(activities);
                    return;
                }
                friends.add(friend);
                EmployeeEntity employee = EappContactLogic.getInstance().findEmployeeFromDb(friend.getImid());
                if (employee == null) {
                    h.fail(new Object[]{String.valueOf(5)});
                    ShareUtils.finishActivities(activities);
                    return;
                }
                contacts = new CharacterContacts(chooseType, chooseName, friend.baiduId, employee.getUserId());
            }
            contactsList.add(contacts);
        }

        String dataString = h.getDataString();
        JSONObject dataJson = null;
        boolean needSign;
        boolean alertToConfirm;
        try {
            dataJson = JSON.parseObject(dataString);
            // 带有 timestamp、nonce、sign 时需要先获取会话 id
            needSign = dataJson.containsKey("timestamp") && dataJson.containsKey("nonce") && dataJson.containsKey("sign");
            try {
                if (dataJson.containsKey("alertToConfirm")) {
                    alertToConfirm = dataJson.getBoolean("alertToConfirm");
                } else {
                    alertToConfirm = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                alertToConfirm = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            needSign = false;
            alertToConfirm = true;
        }

        if (alertToConfirm) {
            String message = names.toString();
            // Example: "A、B、" has length 4, so substring(0, 3) gives "A、B".
            if (names.length() > 0 && names.toString().contains("\u3001")) {
                message = names.toString().substring(0, names.length() - 1);
            }
            // The dialog is anchored on the first picker activity, so activities must hold at
            // least one element. Confirming continues in tryGetSessionIds through
            // ErpDialogConfirmListener.
            DialogManager.getInstance().showConfirmDialog(activities[0], HiApplication.context.getString(R.string.confirm_choose), message,
                    HiApplication.context.getString(R.string.forward_dialog_leftbtn),
                    HiApplication.context.getString(R.string.forward_dialog_rightbtn),
                    new ErpDialogConfirmListener(h, contactsList, friends, needSign, dataJson, activities));
            return;
        }
        tryGetSessionIds(h, contactsList, friends, needSign, dataJson, activities);
    }

    /**
     * Replies at once with the contacts when no signature was supplied or no person was chosen.
     * Otherwise it rejects a signature older than ten minutes by server time. It then posts one
     * session request per friend and replies once every request has answered, whether it succeeded
     * or failed.
     */
    static void tryGetSessionIds(final BridgeCallHelper h, final List<CharacterContacts> contactsList, List<Friend> friends, boolean needSign, JSONObject dataJson,
                                 final Activity[] activities) {
        if (!needSign || friends.isEmpty()) {
            callSelectsSuccess(h, contactsList);
            ShareUtils.finishActivities(activities);
            return;
        }
        // Example: with server time 1,000,000 and timestamp 300,000, the gap of 700,000 exceeds
        // 600,000, so the call fails. With timestamp 500,000, the gap of 500,000 passes.
        long timestamp = dataJson.getLongValue("timestamp");
        // 签名时间超过 10 分钟视为过期
        if (ServerTimeManager.getInstance().getServerTime() - timestamp > 600000L) {
            // This early exit leaves the picker activities open.
            h.fail(new Object[]{"timestamp expired"});
            return;
        }
        // One listener is built per contact, but only the first friends.size() of them are used.
        // contactsList also holds non-person entries, while friends holds only persons, so every
        // index below stays in range.
        List<MessageListener> callbacks = new ArrayList<>();
        for (int i = 0; i < contactsList.size(); i++) {
            final int index = i;
            callbacks.add(new MessageListener() {
                @Override
                public void receive(String response) {
                    onResult();
                }

                @Override
                public void fail(int code, String message) {
                    onResult();
                }

                private void onResult() {
                    LogUtil.d(TAG, "erpGetSessionId :: " + index + " done");
                    // getSessionIdsCallbackTimes is a static counter shared across calls. It
                    // resets to 0 on reaching friends.size(). For example, with two friends, the
                    // second answer resets it and sends the reply.
                    getSessionIdsCallbackTimes++;
                    if (getSessionIdsCallbackTimes >= friends.size()) {
                        getSessionIdsCallbackTimes = 0;
                        callSelectsSuccess(h, contactsList);
                        ShareUtils.finishActivities(activities);
                    }
                }
            });
        }
        try {
            for (int i = 0; i < friends.size(); i++) {
                // Each request gets a fresh org.json copy of the page data, so the fields
                // erpGetSessionId adds never carry over from one friend to the next.
                erpGetSessionId(new org.json.JSONObject(dataJson.toJSONString()),
                        EappManager2.getInstance().getAgentId(), friends.get(i).getImid(),
                        friends.get(i).getChatType(), callbacks.get(i));
            }
        } catch (JSONException e) {
            // If the data cannot be converted to org.json, the contacts are returned without any
            // session requests.
            LogUtil.e(TAG, "tryGetSessionIds :: " + e);
            callSelectsSuccess(h, contactsList);
            ShareUtils.finishActivities(activities);
        }
    }

    @JSBridgeMethod
    public void selectContact(JBMap data) {
        BridgeCallHelper h = new BridgeCallHelper(data);
        String jsonInput = data.getString("data");
        try {
            JSONObject jsonObject = JSON.parseObject(jsonInput);

            // A -1 result from analysisType stops here without a reply from this method. Otherwise
            // the picker opens unfiltered, with self excluded. Any exception fails with code 3.
            int mSelectType = ServiceCharacterModule.analysisType("types", jsonObject, h);
            if (mSelectType == -1) {
                return;
            }

            showShareTargetSelect(h, mSelectType, false, null, false, "", null, null,
                    getContext());

        } catch (Exception e) {
            h.fail(new Object[]{String.valueOf(3)});

        }
    }

    @JSBridgeMethod
    public void abilities(JBMap data) {
        BridgeCallHelper h = new BridgeCallHelper(data);

        // The page receives {abilities:[...]} as the success payload. "moments" and
        // "enterpriseCloud" are added when the agent has permission for the cc and sd URLs
        // respectively, and "watermark" is added when watermarking is enabled.
        WritableJBMap r = new WritableJBMap.Create();
        WritableJBArray jbArray = new WritableJBArray.Create();

        r.putArray("abilities", jbArray);

        if (SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getCcurl())) {
            jbArray.pushString("moments");
        }

        if (SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getSdurl())) {
            jbArray.pushString("enterpriseCloud");
        }

        if (SdUrlManager.getInstance().isWatermarkEnabled()) {
            jbArray.pushString("watermark");
        }

        h.success(new Object[]{r});
    }

    /**
     * Carries selectFinish's state into the confirmation dialog. Cancelling fails with "user
     * cancel" and closes the picker. Confirming resumes at tryGetSessionIds with the same state.
     */
    static class ErpDialogConfirmListener implements DialogManager.DialogLeftBtnRightBtnListener {

        final BridgeCallHelper h;
        final List<CharacterContacts> contactsList;
        final List<Friend> friends;
        final boolean needSign;
        final JSONObject dataJson;
        final Activity[] activities;

        ErpDialogConfirmListener(BridgeCallHelper h, List<CharacterContacts> contactsList, List<Friend> friends, boolean needSign,
                                 JSONObject dataJson, Activity[] activities) {
            this.h = h;
            this.contactsList = contactsList;
            this.friends = friends;
            this.needSign = needSign;
            this.dataJson = dataJson;
            this.activities = activities;
        }

        @Override
        public void onLeftClick() {
            h.fail(new Object[]{"user cancel"});
            ShareUtils.finishActivities(activities);
        }

        @Override
        public void onRightClick() {
            tryGetSessionIds(h, contactsList, friends, needSign, dataJson, activities);
        }
    }

    /**
     * An inner, non-static class, so run can use the module's getContext(). run looks up employees
     * for the user ids off the UI thread and keeps the imIds of those with a non-empty group id
     * list. It then builds the share dialog on the UI thread.
     */
    class ErpInfoTask implements Runnable {

        List<String> validlist;
        String detail;
        String placeholder;
        String title;
        String confirm;
        BridgeCallHelper h;

        public ErpInfoTask(List<String> validlist, String detail, String placeholder, String title, String confirm, BridgeCallHelper h) {
            this.validlist = validlist;
            this.detail = detail;
            this.placeholder = placeholder;
            this.title = title;
            this.confirm = confirm;
            this.h = h;
        }

        @Override
        public void run() {

            List<Contact> employeeEntities = EappContactLogic.getInstance().getEmployees(validlist);
            List<Integer> vaildImidList = new ArrayList<>(); //有效的imid

            if (!employeeEntities.isEmpty()) {
                for (Contact employee : employeeEntities) {
                    //验证有效的imid
                    List<Long> groupList = GroupManager.getInstance().getGroupIds("" + employee.imId);
                    if (groupList != null && !groupList.isEmpty()) {
                        vaildImidList.add((int)employee.imId);
                    }
                }

            } else {
                // If no employee matches, the call fails before any dialog is shown.
                h.fail(new Object[]{"has no valid person"});
                return;
            }

            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            final View view = View.inflate(getContext(), R.layout.dialog_shenpi_share, null);
            TextView username = (TextView) view.findViewById(R.id.username);
            TextView departmentName = (TextView) view.findViewById(R.id.department_name);
            TextView detailTextView = (TextView) view.findViewById(R.id.detail);
            EditText leaveMsg = (EditText) view.findViewById(R.id.leave_msg);
            ImageView usericon = (ImageView) view.findViewById(R.id.usericon);

            // Only the first employee found is displayed, even when several ids matched.
            Contact employee = employeeEntities.get(0);

            HeadIconLoader.getInstance().loadHeadIcon(employee.avatar, R.drawable.default_headicon_online, usericon, employee.imId, true, TAG);
            username.setText(employee.getName());
            departmentName.setText(employee.getDepartmentName());

            // 没有可发消息的群时禁用留言并给出提示
            if (vaildImidList != null && !vaildImidList.isEmpty()) {
                leaveMsg.setEnabled(true);
            } else {
                leaveMsg.setEnabled(false);
                leaveMsg.setText(getContext().getString(R.string.no_chat));
            }

            final String finalConfirm = confirm;
            final BridgeCallHelper finalH1 = h;
            leaveMsg.setHint(placeholder);
            if (TextUtils.isEmpty(detail))

            {
                detailTextView.setVisibility(View.GONE);
            } else

            {
                detailTextView.setText(detail);
            }

            final List<Integer> finalVaildImidList = vaildImidList;
            DialogManager.getInstance().showViewDialog(getContext(), title,
                    view, HiApplication.context
                            .getString(R.string.forward_dialog_leftbtn), finalConfirm, new DialogManager.DialogLeftBtnRightBtnListener() {
                        @Override
                        public void onLeftClick() {
                            finalH1.fail(new Object[]{"user cancel"});
                        }

                        @Override
                        public void onRightClick() {
                            // Any trimmed message is sent as-is. When the valid imId list is
                            // empty, the message field was prefilled with the no_chat text and
                            // disabled, so that text is what gets sent.
                            String trim = leaveMsg.getText().toString().trim();
                            if (TextUtils.isEmpty(trim)) {
                                trim = "";
                            }
                            if (finalVaildImidList != null && !finalVaildImidList.isEmpty()) {
                                // The reply carries the message plus an array of the valid imIds.
                                // Without valid imIds, it carries the message alone.
                                finalH1.success(new Object[]{trim, finalVaildImidList.toArray()});
                            } else {
                                finalH1.success(new Object[]{trim});
                            }
                        }
                    });
            }
            });

        }
    }

    /**
     * The module answers under both the "service" and "app" namespaces.
     */
    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "app"};
    }
}
