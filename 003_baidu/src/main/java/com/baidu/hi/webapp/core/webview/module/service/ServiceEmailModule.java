/*
 * Bridges the service.email module: it shows a calendar item's detail, lists mail folders and
 * saves the mail account a page submits. detail and getFolderList share one gate: they need an
 * Activity context, and if the mail account still needs setup they open the authorization page and
 * reply success with an empty string instead of doing the work. Both then need a current user.
 * makeCalendarData turns the payload of detail into a CalendarData, while getFolderList queries
 * MailService with the stored credentials and replies from its callback. saveAccount decodes the
 * submitted credentials and, after a successful save, completes and notifies the web support that
 * the auth state changed.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.email.EmailFolderListInterface;
import com.baidu.hi.email.MailService;
import com.baidu.hi.email.models.CalendarData;
import com.baidu.hi.email.models.MailResult;
import com.baidu.hi.email.EmailManager;
import com.baidu.hi.email.notify.EmailNotifier;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.webview.presenters.AccountFastJson;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

public class ServiceEmailModule extends HiModule {

    private static final String TAG = "ServiceEmailModule";

    public ServiceEmailModule() {
    }

    /**
     * Returns null for empty input or any parse failure. The time fields come from getLong as
     * boxed Long values, and unboxing a missing one throws, so sendTime, startTime, endTime and
     * lastModifiedTime are effectively required; missing string fields just stay null.
     */
    private CalendarData makeCalendarData(String obj) {
        CalendarData calendarData = null;
        if (!TextUtils.isEmpty(obj)) {
            try {
                JSONObject jobj = JSON.parseObject(obj);
                calendarData = new CalendarData();
                String fromAddress = jobj.getString("senderEmail");
                calendarData.setFromAddress(fromAddress);
                String senderName = jobj.getString("senderName");
                calendarData.setFromName(senderName);
                String subject = jobj.getString("subject");
                calendarData.setSubject(subject);
                long sendTime = jobj.getLong("sendTime");
                calendarData.setSendTime(sendTime);
                String calendarId = jobj.getString("calendarId");
                calendarData.setId(calendarId);

                long startTime = jobj.getLong("startTime");
                calendarData.setStartTime(startTime);
                long endTime = jobj.getLong("endTime");
                calendarData.setEndTime(endTime);
                long lastModifiedTime = jobj.getLong("lastModifiedTime");
                calendarData.setLastUpdateTime(lastModifiedTime);

            } catch (Exception e) {
                LogUtil.d(TAG, "invalid calendar parameters", e);
                calendarData = null;
            }
        }
        return calendarData;
    }

    // 详细界面显示
    @JSBridgeMethod
    public void detail(JBMap params) {

        BridgeCallHelper helper = new BridgeCallHelper(params);
        // A null context fails early; otherwise the context is cast to Activity, so it must be
        // one.
        if (null == getContext()) {
            helper.fail(new Object[]{"Context Error"});
            return;
        }

        Activity activity = (Activity) getContext();
        EmailManager tmpEmailManager = EmailManager.getInstance();
        boolean needauth = EmailNotifier.getInstance().needsAccountSetup();
        // When setup is needed the page gets a success reply with an empty string, even though no
        // detail is shown.
        if (needauth) {
            EmailNotifier.getInstance().gotoAuthedPage(activity, 11);
            LogUtil.d(TAG, "NotifyMail::Need Authed Before show email detail Setting. ");
            helper.success(new Object[]{""});
            return;
        }

        UserInfo2 manageAccount = AccountUtil.getInstance().getCurrentUser();
        if (manageAccount != null) {
            LogUtil.d(TAG, "NotifyMail::getEmailFolderList acc:" + manageAccount.getEmailAccount());

            final CalendarData data = makeCalendarData(helper.getDataString());
            // Bad calendar data shows a toast and completes instead of failing, so the page
            // receives no error.
            if (data == null) {
                Toast.makeText(activity, R.string.calendar_parameter_error, Toast.LENGTH_LONG).show();
                helper.complete();
                return;
            }

            // The call completes right after the data is handed to calendarDetail.
            getWebSupport().calendarDetail(data);
            helper.complete();
        } else {
            // Without a current user the call fails with data fail.
            LogUtil.e(TAG, "NotifyMail::emailDetail fail because user is null.");
            helper.fail(new Object[]{"data fail"});
        }

    }

    // 获取邮箱文件夹列表
    @JSBridgeMethod
    public void getFolderList(JBMap params) {
        final BridgeCallHelper helper = new BridgeCallHelper(params);
        if (null == getContext()) {
            helper.fail(new Object[]{"Context Error"});
            return;
        }

        Activity activity = (Activity) getContext();
        EmailManager tmpEmailManager = EmailManager.getInstance();
        boolean needauth = EmailNotifier.getInstance().needsAccountSetup();
        if (needauth) {
            EmailNotifier.getInstance().gotoAuthedPage(activity, 11);
            LogUtil.d(TAG, "NotifyMail::Need Authed Before Folder Setting. ");
            helper.success(new Object[]{""});
            return;
        }

        EmailManager tmpManager = EmailManager.getInstance();
        UserInfo2 manageAccount = AccountUtil.getInstance().getCurrentUser();
        if (manageAccount != null) {
            LogUtil.d(TAG, "NotifyMail::getEmailFolderList acc:" + manageAccount.getEmailAccount());
            // EmailManager receives the activity before the folder request is made.
            tmpManager.setActivity(activity);
            // The reply is sent inside the callback below rather than after this call returns.
            MailService.getInstance().getFolderList(
                    manageAccount.getEmailAccount(),
                    manageAccount.getEmailPassword(),
                    new EmailFolderListInterface() {
                        @Override
                        public void onFolderList(MailResult result) {
                            // The code is read first so that both failure replies can include it;
                            // on success result.getData() is wrapped as a folders field.
                            int code = result.getCode();
                            if (result.isSuccess()) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("folders", result.getData());
                                    helper.success(new Object[]{object.toString()});
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "NotifyMail::Getting folder list exception " + e.getMessage());
                                    // Failure replies are JSON text with a msg field that carries
                                    // the result code.
                                    helper.fail(new Object[]{"{\"msg\":\"获取文件夹列表发生异常:" + code + "\"}"});
                                }
                            } else {
                                LogUtil.e(TAG, "NotifyMail::Getting folder list fail. " + code);
                                helper.fail(new Object[]{"{\"msg\":\"获取文件夹列表失败:" + code + "\"}"});
                            }
                        }
                    });
        } else {
            LogUtil.e(TAG, "NotifyMail::getEmailFolderList fail because user is null.");
            helper.fail(new Object[]{"data fail"});
        }
    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"service", "email"};
    }

    @JSBridgeMethod(methodName = "saveaccount")
    public void saveAccount(JBMap params) {
        BridgeCallHelper helper = new BridgeCallHelper(params);
        LogUtil.d(TAG, "NotifyMail::JS callback save account.");

        // success stays false on every path that does not reach saveAccount, and those paths end
        // in the generic data fail reply: an empty payload, a null parse result, or a type other
        // than empty or base64.
        boolean success = false;
        String data = helper.getDataString();

        if(!TextUtils.isEmpty(data)) {
            AccountFastJson account = null;

            try {
                // A payload that cannot be mapped to AccountFastJson replies code 3804 and
                // returns.
                account = JSON.parseObject(data,
                        AccountFastJson.class);
            } catch (Exception e) {
                LogUtil.E(TAG, "js saveAccount--" + e.getMessage());
                helper
                        .fail(new Object[] {"{\"code\": \"3804\", \"msg\":\"解析错误\"}"});
                return;
            }

            // An empty username or password replies code 3803 without saving.
            if (account != null
                    && (TextUtils.isEmpty(account.getUsername())
                            || TextUtils.isEmpty(account.getPassword()))) {
                // 如果用户名，密码为空，不保存账号，return
                helper.fail(new Object[] {"{\"code\": \"3803\", \"msg\":\"参数错误\"}"});
                return;
            }

            // 如果type值为空，为未加密，直接传递
            if (account != null && TextUtils.isEmpty(account.getType())) {
                success = getWebSupport().saveAccount(account.getUsername(),
                        account.getPassword());

            } else if (account != null && "base64".equals(account.getType())) {
                String name = null;
                String password = null;
                name = new String(Base64Util.decode(account.getUsername()));
                password = new String(Base64Util.decode(account.getPassword()));
                success = getWebSupport().saveAccount(name, password);
            }
        }

        // The page is answered before onAuthedStateChanged runs.
        if (success) {
            helper.complete();

            getWebSupport().onAuthedStateChanged();
        } else {
            helper.fail(new Object[] {"data fail"});
        }
    }

}
