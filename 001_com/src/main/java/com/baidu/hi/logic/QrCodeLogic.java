/*
 * Turns decoded QR text into app navigation, and builds and parses the encrypted payloads those
 * codes carry. handleScanResultUrl checks login and the URL prefix, then passes encrypted URLs to
 * handleEncodedUrl. That method decrypts the p parameter through parseQrContent and opens a screen
 * chosen by the parsed type. showScanResult handles plain scanner results (text, URL, phone), and
 * the scanBitmap methods hand images to a QrService proxy. buildQrUrl writes the same
 * comma-separated payload that parseQrContent reads back.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.activities.GroupUnjoinedInfo;
import com.baidu.hi.activities.PublicAccountDetail;
import com.baidu.hi.activities.QrCodeEntrance;
import com.baidu.hi.activities.QrScanDisplay;
import com.baidu.hi.activities.SelfData;
import com.baidu.hi.activities.UrlLoading;
import com.baidu.hi.beep.BeepOrigin;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.crypto.FixedKeyAes;
import com.baidu.hi.debug.WebAppLogger;
import com.baidu.hi.email.R;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.mdc.core.MdcManager;
import com.baidu.hi.openapis.caller.QrScanBitmapResult;
import com.baidu.hi.openapis.caller.QrService;
import com.baidu.hi.openapis.model.QrParseResult;
import com.baidu.hi.openapis.model.QrScanResult;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.BitmapInfo;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import java.util.Locale;

/**
 * 扫码业务逻辑
 */
public class QrCodeLogic {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static volatile QrCodeLogic instance = null;

    /**
     * The class lock is taken on every call, not only the first, so at most one instance is ever
     * created.
     */
    public static QrCodeLogic getInstance() {
        synchronized (QrCodeLogic.class) {
            if (instance == null) {
                instance = new QrCodeLogic();
            }
        }
        return instance;
    }

    /**
     * Returns 0 when logged out, 3 for special content, and -1 for empty or unrecognised input.
     * Otherwise it returns handleEncodedUrl's code: 1 when a screen was opened, 2 when the beep
     * flow expects a result dialog. The order matters: the login check runs before the null check,
     * so a null string while logged out still yields 0.
     */
    public int handleScanResultUrl(final Context context, final String rawResult) {
        if (LoginLogic.getInstance().isNotLoggedIn(false)) {
            return 0;
        }
        if (StringUtil.isSpecialContent(rawResult)) {
            return 3;
        }
        if (rawResult == null || rawResult.length() == 0) {
            return -1;
        }

        // Prefixes are compared on a lowercased copy in the default locale. The original string is
        // still what gets parsed.
        if (rawResult.toLowerCase(Locale.getDefault()).startsWith("http://chat.example/api/qr?")) {
            // 加密的二维码
            // 判断当前是否是主界面，如果不是栈中加入主界面
            if (!(BaseBridgeActivity.getTopActivity() instanceof MainActivity)
                    && BaseBridgeActivity.getSecondActivity() == null) {
                // When there is no main screen and no second activity on the stack, the main
                // screen is started first. The target screen then opens on top of it, so Back
                // lands in the app rather than leaving it.
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }
            return handleEncodedUrl(context, rawResult);
        } else if (rawResult.toLowerCase(Locale.getDefault()).startsWith("http://chat.example/api/nfc?")) {
            // An NFC-style URL clears the beep verifying flag before decoding. Otherwise it
            // follows the same path as the QR prefix.
            BeepLogic.getInstance().setVerifying(false);

            if (!(BaseBridgeActivity.getTopActivity() instanceof MainActivity)
                    && BaseBridgeActivity.getSecondActivity() == null) {
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }
            return handleEncodedUrl(context, rawResult);
        } else if (rawResult.toLowerCase(Locale.getDefault()).startsWith("baidu://")) {
            return -1;
        }
        return -1;
    }

    /**
     * Reads query parameters v (payload version) and p (encrypted payload), decrypts p, and
     * dispatches on the parsed type. Each branch starts an activity and returns 1. Type 13 may
     * return 2, and anything unparsed or unmatched returns -1.
     */
    private int handleEncodedUrl(final Context context, final String rawResult) {
        // The web-app event log is cleared at the start of every decode. Each trace then covers
        // only this scan.
        WebAppLogger.clear();
        WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.decryptURL, "[START]start decrypt URL: " + rawResult);
        Uri uri = Uri.parse(rawResult);
        String vStr = uri.getQueryParameter("v");
        // Set before dispatch because the type 13 branch reads dialogSuppressed later to decide
        // between returning 2 and 1. It is true only when fromHi is exactly "1".
        BeepLogic.dialogSuppressed = "1".equals(uri.getQueryParameter("fromHi"));
        // A missing or empty v counts as version 1, and versions above 3 are rejected. For
        // example, v=2 passes and v=4 returns -1.
        int v = 1;
        if (vStr != null && vStr.length() != 0) {
            v = Integer.parseInt(vStr);
        }
        if (v > 3) {
            return -1;
        }
        String p = uri.getQueryParameter("p");
        if (p == null || p.length() == 0) {
            return -1;
        }
        QrParseResult result = QrCodeLogic.getInstance().parseQrContent(p);
        if (null == result) {
            return -1;
        }

        if (result.type == 1) { // 用户
            AppStateUtil.reportUserScan("double");
            // Compares against the signed-in account's imid. A match opens the user's own profile
            // screen, and any other id opens the contact screen.
            if (result.imid != AccountManager.getInstance().getCurrentAccount().imid) { // 点击二维码不是自己
                Intent intent = new Intent();
                intent.setClass(context, FriendData.class);
                intent.putExtra("info_type", 1);
                intent.putExtra("im_id", result.imid);
                intent.putExtra("name", result.name);
                context.startActivity(intent);

            } else { // 点击的是二维码就是自己
                Intent intent = new Intent();
                intent.setClass(context, SelfData.class);
                intent.putExtra("imid", result.imid);
                intent.putExtra("name", result.name);
                context.startActivity(intent);
            }
            return 1;
        } else if (result.type == 2) { // 群组
            AppStateUtil.reportGroupScan("group");
            // 判断自己是否在群里面
            if (GroupManager.getInstance().getGroupById(result.imid) == null) { // 不在群里面
                Group group = new Group();
                group.gid = result.imid;
                group.groupName = result.name;
                IntentUtil.startActivity(context, GroupUnjoinedInfo.class, "chat_intent_group_entity", group);
            } else { // 在群里，打开群资料
                Intent intent = new Intent();
                intent.setClass(context, GroupInfo.class);
                intent.putExtra("chat_intent_chatId", result.imid);
                intent.putExtra("name", result.name);
                context.startActivity(intent);
            }
            return 1;
        } else if (result.type == 7) { // 公众号
            AgentInfo entity = AgentInfoLogic.getInstance().findAgentInfo(result.imid);
            Bundle bundle;
            // If the agent is unknown locally, a placeholder AgentInfo with just id and name is
            // sent. The detail screen receives the same "account" extra in both cases.
            if (entity == null) {
                AgentInfo info = new AgentInfo();
                info.setId(result.imid);
                info.setName(result.name);
                bundle = new Bundle();
                bundle.putSerializable("account", info);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(context, PublicAccountDetail.class);
                context.startActivity(intent);
            } else {
                bundle = new Bundle();
                bundle.putSerializable("account", entity);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(context, PublicAccountDetail.class);
                context.startActivity(intent);
            }
            return 1;
        } else if (result.type == 9) { // 直接打开URL
            // A type 9 payload whose name (the URL) is empty matches no inner branch and falls
            // through to -1.
            if (!TextUtils.isEmpty(result.name)) {
                // 内部链接,内部链接加入
                if (result.name.contains("ee/scan.html?joinECorpId=")) {
                    // 进入加入企业页面
                    Intent intent = new Intent(context, HiAppActivity_.class);
                    intent.putExtra("hi_app_url", result.name.trim());
                    intent.putExtra("hiAppKey", "-1");
                    intent.putExtra("is_root", true);
                    intent.putExtra("type", 0);
                    intent.putExtra("show_menu", false);
                    context.startActivity(intent);
                    AppStateUtil.reportInnerUrlScan("inner_url");
                    return 1;
                } else {
                    Intent intent = new Intent(context, HiAppActivity_.class);
                    intent.putExtra("hi_app_url", result.name.trim());
                    intent.putExtra("hiAppKey", "-1");
                    intent.putExtra("is_root", true);
                    intent.putExtra("type", 0);
                    context.startActivity(intent);
                    AppStateUtil.reportInnerUrlScan("inner_url");
                    return 1;
                }
            }
        } else if (result.type == 10) {
            // Type 10 ignores the payload fields and always opens the fixed enterprise QR page.
            Intent intent = new Intent(context, HiAppActivity_.class);
            intent.putExtra("hi_app_url", Constant.ENTERPRISE_QR_URL);
            intent.putExtra("is_root", true);
            intent.putExtra("type", 0);
            context.startActivity(intent);
            return 1;
        } else if (result.type == 11) {
            // The decrypt phase is closed and logging is enabled before the web-app phase is
            // opened. That way both markers bracket one trace.
            WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.decryptURL, "[END]decrypt URL finish.");
            WebAppLogger.setEnabled(true);

            WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.startWebApp, "[START]start web app");// 开始节点

            long agentId = result.agentId;
            String url = result.url;
            EappEntity entity = PersonalActiveCenterLogic.getInstance().getEappEntity();

            // If the personal active-center app has the same agent id, it opens directly, with
            // that id as the app key. All other agents go to NfcQrLogic, which supplies the return
            // code.
            if (entity != null && entity.getAgentId() == agentId) {
                Intent intent1 = new Intent(HiApplication.context, HiAppActivity_.class);
                intent1.putExtra("hi_app_url", url);
                intent1.putExtra("hiAppKey", "" + entity.getAgentId());
                intent1.putExtra("is_root", true);
                intent1.putExtra("type", 0);
                context.startActivity(intent1);
                LogUtil.I("QrCodeLogic", "startacitvity by personalactive agent");
                return 1;
            }

            return NfcQrLogic.getInstance().parseNfcParam(context, agentId, result.data, url);

        } else if (result.type == 13) {
            if ("beep".equals(result.name)) {
                UserAccount record = AccountManager.getInstance().getCurrentAccount();
                // Beep handling requires a corporate account, meaning corpId > 0 and a nonzero
                // corpUid. Without one, a loading screen is opened with the beep flag and the
                // agent id.
                if (record != null && record.getCorpId() > 0 && record.getCorpUid() != 0) {
                    // The beep origin is reset on every path, so each scan is judged on a fresh
                    // origin.
                    if (BeepOrigin.getInstance().isNotFromQrOrChat()) {
                        BeepLogic.getInstance().handleQr(BaseActivity.getTopActivity(), result.url);
                        BeepOrigin.getInstance().reset();
                        // Returns 2 only when a result dialog is due and the scanned URL did not
                        // carry fromHi=1. Otherwise it returns 1, including after the
                        // illegal-visit toast.
                        if (BeepLogic.showDialogOnResult && !BeepLogic.dialogSuppressed) {
                            return 2;
                        }
                    } else {
                        ToastUtil.showToast(R.string.op_failed); // 非法访问，toast提示
                        LogUtil.w("QrCodeLogic", "Illegal visit beep =>" + BeepOrigin.getInstance().toString());
                        BeepOrigin.getInstance().reset();
                    }
                } else {
                    BeepOrigin.getInstance().reset();
                    Intent intent = new Intent(context, UrlLoading.class);
                    intent.putExtra("beep", true);
                    intent.putExtra("agent_id", result.agentId);
                    context.startActivity(intent);
                }
                return 1;
            }
        }
        return -1;
    }

    /**
     * Opens a screen for a plain scanner result by type: 0 is text, 1 is URL, 2 is phone, and
     * other types do nothing. Every intent sets FLAG_ACTIVITY_NEW_TASK, because the context passed
     * in need not be an activity. A null result is only logged.
     */
    public void showScanResult(final Context context, final QrScanResult result) {
        if (result != null) {
            LogUtil.D("QrCodeLogic", "QR_DEV::handleResult: type = " + result.type);

            AppStateUtil.reportScanResult("success");
            Intent intent = new Intent();
            switch (result.type) {
                case 0:
                    AppStateUtil.reportTextScan("text");
                    intent.setClass(context, QrScanDisplay.class);
                    intent.putExtra("code_type", result.codeType);
                    intent.putExtra("content", result.displayResult);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 1:
                    AppStateUtil.reportUrlScan("url");
                    // A login-page URL is opened in the in-app web view rather than the generic
                    // entrance screen.
                    if (!TextUtils.isEmpty(result.displayResult) && result.displayResult.startsWith("https://wappass.baidu.com/wp/?qrlogin")) {
                        // Accounts with source type 4 get an explanatory dialog and the page is
                        // not opened. Both dialog callbacks just return true.
                        if (AccountManager.getInstance().getCurrentAccount().getSourceType() == 4) {
                            DialogManager.getInstance().showConfirmDialog(R.string.title_dialog_title, R.string.title_activity_qr_code_scan_not_baidu_account,
                                    R.string.button_confirm, new DialogManager.DialogCallback() {
                                        @Override
                                        public boolean leftLogic() {
                                            return true;
                                        }

                                        @Override
                                        public boolean rightLogic() {
                                            return true;
                                        }
                                    }, true);
                            return;
                        }
                        Intent intentUrl = new Intent(context, HiAppActivity_.class);
                        // A URL-encoded redirect parameter is appended with "&". This relies on
                        // the matched prefix already containing a query string.
                        intentUrl.putExtra("hi_app_url", result.displayResult + "&redirectU=https%3a%2f%2fstatic.chat.example%2fcloseMobiWindow%2findex.html");
                        intentUrl.putExtra("hiAppKey", "-1");
                        intentUrl.putExtra("is_root", true);
                        intentUrl.putExtra("type", 0);
                        intentUrl.putExtra("show_menu", false);
                        intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentUrl);
                        return;
                    }
                    intent.setClass(context, QrCodeEntrance.class);
                    intent.putExtra("isShownDialog", true);
                    intent.putExtra("type", result.type);
                    intent.putExtra("content", result.displayResult);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case 2:
                    AppStateUtil.reportTelScan("tel");
                    intent.setClass(context, QrCodeEntrance.class);
                    intent.putExtra("isShownDialog", true);
                    intent.putExtra("type", result.type);
                    intent.putExtra("content", result.displayResult);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        } else {
            LogUtil.E("QrCodeLogic", "QR_DEV::handleResult: rawResult is null.");
        }
    }


    /**
     * Each call creates a QrService proxy through the protocol interpreter and scans with the
     * application context. The result arrives through callBack, not as a return value.
     */
    public void scanBitmap(Bitmap bitmap, QrScanBitmapResult callBack) {
        MdcManager.getInstance().getProtocolInterpreter().create(QrService.class)
                .getQrScanResult(HiApplication.context, bitmap, callBack);
    }

    public void scanBitmapInfo(BitmapInfo info, QrScanBitmapResult callBack) {
        // Scans only the bitmap held by the info.
        scanBitmap(info.bitmap, callBack);
    }

    public void scanBitmapPath(String bitmapPath, QrScanBitmapResult callBack) {
        // Same flow as scanBitmap, but the service loads the image from the given path.
        MdcManager.getInstance().getProtocolInterpreter().create(QrService.class)
                .getQrScanByPath(HiApplication.context, bitmapPath, callBack);
    }

    /**
     * Builds the plaintext "type,id,name", encrypts it with the fixed-key cipher, and appends v=1.
     * For example, type 2, id 42, name "Team" encrypts "2,42,Team". parseQrContent decodes that
     * three-field form back into type, imid and name. The variable named checksum holds the
     * encrypted payload.
     */
    public String buildQrUrl(int type, long id, String name) {
        String data = "" + type + "," + id + "," + name;
        String checksum = FixedKeyAes.encryptWithFixedKey(data);
        StringBuilder sb = new StringBuilder();
        sb.append("http://chat.example/api/qr?p=");
        sb.append(checksum);
        sb.append("&v=");
        sb.append(1);
        return sb.toString();
    }

    /**
     * Expects just a scheme, not a full URL, and compares it whole and case-insensitively. It
     * returns 0 for the app's own scheme, 1 for http or https, and -1 for anything else, including
     * null.
     */
    public int checkScheme(String rawResult) {
        if (rawResult != null) {
            // 判断Uri
            if ("baiduhiapi".equals(rawResult.toLowerCase(Locale.getDefault()))) {
                return 0;
            } else if ("http".equals(rawResult.toLowerCase(Locale.getDefault()))
                    || "https".equals(rawResult.toLowerCase(Locale.getDefault()))) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Decrypts the payload and splits it on commas, and the field count selects the layout. Any
     * number-parse failure returns null, as do undecryptable input and counts outside 2–5. Fields
     * not named for a layout keep QrParseResult's defaults.
     */
    public QrParseResult parseQrContent(String content) {
        String result = FixedKeyAes.decryptWithFixedKey(content);
        if (result != null) {
            String[] splits = result.split(",");

            // Two fields: type and name only, so imid is left unset.
            if (splits.length == 2) {
                try {
                    QrParseResult qrParseResult = new QrParseResult();
                    qrParseResult.type = Integer.parseInt(splits[0]);
                    qrParseResult.name = splits[1];
                    return qrParseResult;
                } catch (Exception e) {
                    return null;
                }

            } else if (splits.length == 3) {
                try {
                    int type = Integer.parseInt(splits[0]);
                    QrParseResult qrParseResult = new QrParseResult();
                    // Three fields: type 9 keeps the second field as the URL in name. Other types
                    // read imid and name, so "1,123,Ann" gives type 1, imid 123, name "Ann".
                    if (type == 9) {
                        qrParseResult.type = 9;
                        qrParseResult.name = splits[1];
                    } else {
                        qrParseResult.type = type;
                        qrParseResult.imid = Long.parseLong(splits[1]);
                        qrParseResult.name = splits[2];
                    }
                    return qrParseResult;

                } catch (Exception e) {
                    return null;
                }
            } else if (splits.length == 4) {
                try {
                    int type = Integer.parseInt(splits[0]);
                    QrParseResult qrParseResult = new QrParseResult();
                    if (type == 9) {
                        qrParseResult.type = 9;
                        qrParseResult.name = splits[1];
                    } else if (type == 11) { // Web App
                        qrParseResult.type = 11;
                        qrParseResult.agentId = Long.parseLong(splits[1]);
                        qrParseResult.url = splits[3].trim();
                    } else {
                        qrParseResult.type = type;
                        qrParseResult.imid = Long.parseLong(splits[1]);
                        qrParseResult.name = splits[2];
                        qrParseResult.extra = splits[3];
                    }
                    return qrParseResult;
                } catch (Exception e) {
                    return null;
                }
            } else if (splits.length == 5) {
                try {
                    int type = Integer.parseInt(splits[0]);
                    QrParseResult qrParseResult = new QrParseResult();
                    // Five fields: only types 11 and 13 are filled. Type 13 orders its fields
                    // differently: name, url, then agent id. Any other type returns an object that
                    // this code leaves unfilled.
                    if (type == 11) { // Web App
                        qrParseResult.type = 11;
                        qrParseResult.agentId = Long.parseLong(splits[1]);
                        qrParseResult.url = splits[3].trim();
                        qrParseResult.data = splits[4].trim();
                    } else if (type == 13) { // beep
                        qrParseResult.type = 13;
                        qrParseResult.agentId = Long.parseLong(splits[3]);
                        qrParseResult.name = splits[1];
                        qrParseResult.url = splits[2];
                    }
                    return qrParseResult;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
