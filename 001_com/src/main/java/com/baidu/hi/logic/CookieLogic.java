/*
 * Keeps login cookies consistent between the system WebView cookie store
 * (android.webkit.CookieManager) and the Sailor engine's store
 * (com.baidu.webkit.sdk.CookieManager). It also stamps session and device data onto outgoing HTTP
 * requests. On the main login path, setCookieWeb first calls setCookieAfterLogin to write
 * BDUSS/STOKEN or HIUSS into the WebView store. It then adds hisign, uname, device_md5 and
 * device_id, and finally syncSailorCookies reads the WebView cookies back per host and copies each
 * pair into Sailor. Clearing runs through preference flags so a one-time wipe is not repeated once
 * it has succeeded, and most write batches end with CookieSyncManager.sync() to flush the store.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.baidu.bpit.android.device.ClientInfoHelper;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.sapi2.api.HiSapiManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PackageInfoUtil;
import com.baidu.hi.utils.StringMapUtil;
import com.baidu.hi.webapp.core.webview.WebViewController;
import com.baidu.webkit.sdk.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Request;

/***
 * Cookie 业务层
 */
public class CookieLogic {

    /**
     * Volatile so that a thread reading a non-null value in getInstance sees a fully constructed
     * object under double-checked locking.
     */
    private static volatile CookieLogic instance = null;

    private CookieLogic() {
    }

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * racing threads from each constructing one.
     */
    public static CookieLogic getInstance() {
        if (instance == null) {
            synchronized (CookieLogic.class) {
                if (instance == null) {
                    instance = new CookieLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Cookie 格式为 "key=value; key2=value" 这样的结构。
     * 逐个 set 进 Sailor 时加上 attach（path、domain、HttpOnly）。
     */
    private static void syncCookiesForDomain(String domain, CookieManager cookieManager,
                                             com.baidu.webkit.sdk.CookieManager cookieManager2, String attach) {
        // Only name=value pieces are copied, and the whole trimmed piece is passed on, so a value
        // that itself contains '=' stays intact. String.split drops trailing empty strings, so
        // "A=" yields one element and is skipped, as is a bare "B". Example: "A=1; A=; B" with
        // attach "; path=/" sets only "A=1; path=/".
        if (!TextUtils.isEmpty(domain)) {
            // The domain argument is a full URL, so the WebView store returns every cookie that
            // URL would send, joined with "; ".
            String cookie = cookieManager.getCookie(domain);
            if (!TextUtils.isEmpty(cookie)) {
                String[] sb = cookie.split(";");
                for (int i = 0; i < sb.length; i++) {
                    sb[i] = sb[i].trim();
                    if (!TextUtils.isEmpty(sb[i])) {
                        String[] strs = sb[i].split("=");
                        if (strs.length >= 2) {
                            cookieManager2.setCookie(domain, sb[i] + attach);
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves the connection untouched when either argument is null. The OS header joins the client
     * OS name and the Android release with no separator between them.
     */
    public static void addDeviceHeaders(final HttpURLConnection connection, final Context context) {
        if (connection == null || context == null) {
            return;
        }
        connection.setRequestProperty("X-Deviceid-Type", ClientInfoHelper.getDeviceType());
        connection.setRequestProperty("X-Deviceid", ClientInfoHelper.getBaiduDeviceId(context));
        connection.setRequestProperty("X-Client-OS", ClientInfoHelper.getClientOs() + android.os.Build.VERSION.RELEASE);
        connection.setRequestProperty("X-Client-Ver", ClientInfoHelper.getAppVersion(context));
    }

    /**
     * Sends the same device headers as addDeviceHeaders, plus a User-Agent, on an OkHttp builder.
     * Request.Builder.header replaces any earlier value of the same name. The values are read
     * through HiApplication.context, so that must already be set.
     */
    public static void addDeviceHeadersToRequest(Request.Builder request) {
        if (request != null) {
            request.header("X-Deviceid-Type", ClientInfoHelper.getDeviceType());
            request.header("X-Deviceid", ClientInfoHelper.getBaiduDeviceId(HiApplication.context));
            request.header("X-Client-OS", ClientInfoHelper.getClientOs() + android.os.Build.VERSION.RELEASE);
            request.header("X-Client-Ver", ClientInfoHelper.getAppVersion(HiApplication.context));
            request.header("User-Agent", "imapp_android_int " + PackageInfoUtil.getVersionCode(HiApplication.context));
        }

    }

    /**
     * The preference key defaults to true, so the first call on an install clears the Sailor cache
     * and all Sailor cookies, then stores false so later calls skip the wipe. The flag is stored
     * as false even when cleanCookieSailorWeb returns false. The logged value is the separate flag
     * used by clearCookieOnce, not the key tested here.
     */
    private void cleanDirtyCookie(final Context context) {
        LogUtil.d("CookieLogic", "cleanCookieCache4Sailor:" + PreferenceUtil.isCleanCookie());
        if (PreferenceUtil.getBoolean("clearDirtyCookie_6_6_0_0_", true)) {
            BdSailor.getInstance().clearCache(true);
            cleanCookieSailorWeb(context, true);
            PreferenceUtil.putBoolean("clearDirtyCookie_6_6_0_0_", false);
        }
    }


    private void syncSailorCookies(final Context context) {

        LogUtil.d("CookieLogic", "setSailorCookieWeb");
        // Runs before the copy so the one-time Sailor wipe cannot erase the cookies copied just
        // below.
        cleanDirtyCookie(context);

        UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
        // With no current account, nothing is copied; only the one-time clean above may have run.
        if (userAccount != null) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            com.baidu.webkit.sdk.CookieManager cookieManage = com.baidu.webkit.sdk.CookieManager.getInstance();
            cookieManage.setAcceptCookie(true);
            CookieManager cookieManager = CookieManager.getInstance();
            // 通过WebView的CookieMananger读取Cookie串，通过分割后逐个将Cookie 设置给Cookiemanager，设置domain  + "_httponly"
            final String httponly = "; path=/; domain=.portal.example; HttpOnly";
            // Each portal host is read over both http and https, since the WebView store can
            // return a different cookie set for a secure URL. Every copied pair receives the broad
            // parent domain attribute.
            syncCookiesForDomain("http://im.portal.example", cookieManager, cookieManage, httponly);
            syncCookiesForDomain("https://im.portal.example", cookieManager, cookieManage, httponly);
            syncCookiesForDomain("http://www.portal.example", cookieManager, cookieManage, httponly);
            syncCookiesForDomain("https://www.portal.example", cookieManager, cookieManage, httponly);
            // The passport host gets a narrower domain attribute than the portal hosts.
            syncCookiesForDomain("https://passport.portal.example", cookieManager, cookieManage,
                    "; path=/; domain=.passport.portal.example; HttpOnly");
            cookieSyncManager.sync();
        }

    }

    /**
     * Copies the WebView cookies of one url into Sailor, scoped to that url's host, so a Sailor
     * page on it is signed in like the WebView.
     */
    public void syncCookie(final Context context, final String url) {
        LogUtil.d("CookieLogic", "syncCookie " + url);
        // A url with no host, such as a relative path, returns before either store is touched.
        String host = android.net.Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        com.baidu.webkit.sdk.CookieManager cookieManage = com.baidu.webkit.sdk.CookieManager.getInstance();
        cookieManage.setAcceptCookie(true);
        syncCookiesForDomain(url, CookieManager.getInstance(), cookieManage,
                "; path=/; domain=" + host + "; HttpOnly");
        cookieSyncManager.sync();
    }

    /**
     * Copies the same hosts as syncSailorCookies, but its guard is the account passed in rather
     * than the current account, and it skips the one-time clean. The account is only null-checked;
     * none of its fields are read.
     */
    private void syncSailorCookiesForWebView(final Context context, final UserInfo2 account) {

        LogUtil.d("CookieLogic", "setSailorCookieForCommonWebView");

        if (account != null) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            com.baidu.webkit.sdk.CookieManager cookieManage = com.baidu.webkit.sdk.CookieManager.getInstance();
            cookieManage.setAcceptCookie(true);
            CookieManager cookieManager = CookieManager.getInstance();
            // 通过WebView的CookieMananger读取Cookie串，通过分割后逐个将Cookie 设置给Cookiemanager，设置domain  + "_httponly"
            final String httponly = "; path=/; domain=.portal.example; HttpOnly";
            syncCookiesForDomain("http://im.portal.example", cookieManager, cookieManage, httponly);
            syncCookiesForDomain("https://im.portal.example", cookieManager, cookieManage, httponly);
            syncCookiesForDomain("http://www.portal.example", cookieManager, cookieManage, httponly);
            syncCookiesForDomain("https://www.portal.example", cookieManager, cookieManage, httponly);
            // 认证中心域名
            syncCookiesForDomain("https://passport.portal.example", cookieManager, cookieManage,
                    "; path=/; domain=.passport.portal.example; HttpOnly");
            cookieSyncManager.sync();
        }

    }

    public static void addCookieHeader(Request.Builder request) {
        // Login type 4 puts HIUSS in the Cookie header, and every other type puts BDUSS. Both
        // values are taken from the account's stored cookie string after it has been parsed into a
        // map.
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (request == null || account == null) {
            return;
        }
        HashMap<String, String> cookieMap = StringMapUtil.StringToMap(account.getCookieString());
        String cookie;
        if (account.getLoginType() != 4) {
            cookie = "BDUSS=" + cookieMap.get("BDUSS");
        } else {
            cookie = "HIUSS=" + cookieMap.get("HIUSS");
        }
        // The leading ';' joins the device id onto the session cookie. Example: BDUSS "abc" and
        // device id "d1" give the header "BDUSS=abc;device_id=d1". header() replaces any Cookie
        // header already on the builder.
        final String deviceid = ";device_id=" + PreferenceUtil.getDeviceId();
        request.header("Cookie", cookie + deviceid);
    }

    /**
     * Rewrites each cookie name held by Sailor for the domain with an empty value and an Expires
     * attribute in the past, which makes the store drop it. Reading uses the bare domain, while
     * writing uses a URL whose scheme is chosen by isHttps. Sync runs only when some cookie string
     * was found.
     */
    private static void expireCookies(final Context context, final String domain, final boolean isHttps) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        if (cookieSyncManager != null) {
            com.baidu.webkit.sdk.CookieManager cookieManager = com.baidu.webkit.sdk.CookieManager.getInstance();
            if (cookieManager != null) {
                String uri = "http"
                        + (isHttps ? "s" : "")
                        + "://"
                        + domain;
                String cookieString = cookieManager.getCookie(domain);
                if (cookieString != null) {
                    String[] cookies = cookieString.split(";");
                    for (String cookie : cookies) {
                        String[] words = cookie.split("=");
                        cookieManager.setCookie(uri,
                                words[0] +
                                        "=" +
                                        ";Expires=Sat, 01 Jan 2000 00:00:00 UTC;" + "; path=/; domain=" + domain + "; HttpOnly");
                    }
                    cookieSyncManager.sync();
                }
            }
        }
    }

    /**
     * Wipes the WebView store, then the Sailor store. The result comes only from the Sailor step,
     * because the WebView removal gives no failure signal.
     */
    private boolean cleanCookieWeb(final Context context, boolean sync) {
        LogUtil.d("CookieLogic", "cleanCookieWeb: " + sync);

        android.webkit.CookieSyncManager cookieSyncManager = android.webkit.CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        if (sync) {
            cookieSyncManager.sync();
        }

        return cleanCookieSailorWeb(context, sync);
    }


    /**
     * Initialises Sailor through WebViewController first, when it is not yet initialised, before
     * the Sailor cookie manager is fetched. Returns true when cookies were removed and either no
     * sync was asked for or the sync ran. Returns false when the manager is null, when a sync was
     * asked for but there is no sync manager, or when anything throws.
     */
    private boolean cleanCookieSailorWeb(final Context context, boolean sync) {
        LogUtil.d("CookieLogic", "cleanCookieSailorWeb: " + sync);
        boolean bRet = false;

        if (!BdSailor.getInstance().isInit()) {
            WebViewController.init(context);
        }

        try {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            com.baidu.webkit.sdk.CookieManager cookieManager = com.baidu.webkit.sdk.CookieManager.getInstance();
            if (cookieManager == null) {
                LogUtil.d("CookieLogic", "cookieManager null ");
                return false;
            }

            cookieManager.removeAllCookie();

            if (sync) {
                if (cookieSyncManager != null) {
                    cookieSyncManager.sync();
                    bRet = true;
                } else {
                    LogUtil.d("CookieLogic", "cookieSyncManager null ");
                }
            } else {
                bRet = true;
            }

        } catch (Exception e) {
            LogUtil.d("CookieLogic", "Exception", e);
        }

        return bRet;

    }

    /**
     * Stores the hisign value as given, without HiSignUtil.buildHiSign, in the Sailor store. It is
     * written through one portal URL but carries the narrower im-host domain attribute.
     */
    private void setHiSignSailorCookie(final Context context, final String hisign) {
        LogUtil.d("CookieLogic", "setHiSignSailorCookie");
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        com.baidu.webkit.sdk.CookieManager cookieManager = com.baidu.webkit.sdk.CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        final String cookie = "hisign=" + hisign + "; path=/; domain=.im.portal.example; HttpOnly";
        cookieManager.setCookie("http://www.portal.example", cookie);

        cookieSyncManager.sync();
    }


    /**
     * Writes device_id and device_md5 into Sailor, then copies the WebView login cookies across
     * via syncSailorCookiesForWebView.
     */
    public void setCookieForCommonWebView(final Context context, final UserInfo2 userAccount) {
        LogUtil.d("CookieLogic", "setCookieForCommonWebView");
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        com.baidu.webkit.sdk.CookieManager cookieManager = com.baidu.webkit.sdk.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String cookie;

        String deviceId = null;
        String deviceMd5 = null;
        String currentDeviceMd5 = null;
        String currentDeviceId = null;
        // device_id is read only when an account is passed in. device_md5 comes from the current
        // account whatever was passed, so the two can come from different sources.
        if (userAccount != null) {
            currentDeviceId = PreferenceUtil.getDeviceId();
        }
        if (AccountManager.getInstance().getCurrentAccount() != null) {
            currentDeviceMd5 = AccountManager.getInstance().getCurrentAccount().md5Device;
        }

        deviceId = currentDeviceId;
        deviceMd5 = currentDeviceMd5;

        // A missing value is stored as "0" rather than omitted, so pages always see the cookie
        // name present.
        if (deviceId == null) {
            deviceId = "0";
        }
        cookie = "device_id=" + deviceId + "; path=/; domain=" + ".portal.example" + "; HttpOnly";
        cookieManager.setCookie("http://www.portal.example", cookie);
        if (deviceMd5 == null) {
            deviceMd5 = "0";
        }
        cookie = "device_md5=" + deviceMd5 + "; path=/; domain=" + ".portal.example" + "; HttpOnly";
        cookieManager.setCookie("http://www.portal.example", cookie);

        cookieSyncManager.sync();

        syncSailorCookiesForWebView(context, userAccount);
    }

    /**
     * On the first call (key default true) it removes an older key, raises the clean flag, and
     * marks this block done.
     */
    void clearCookieOnce(final Context context) {

        //只需要清除一次
        LogUtil.d("CookieLogic", "cleanCookieOnlyOnceWebi sCleanCookie:" + PreferenceUtil.isCleanCookie());
        if (PreferenceUtil.getBoolean("clearDirtyCookie_6_5_0_0", true)) {
            PreferenceUtil.remove("clearDirtyCookie_6_3_1_0");
            PreferenceUtil.setCleanCookie(true);
            PreferenceUtil.putBoolean("clearDirtyCookie_6_5_0_0", false);
        }

        // While the clean flag is set, both stores are wiped. The flag stays set when the Sailor
        // wipe reports failure, so a later call retries it.
        if (PreferenceUtil.isCleanCookie()) {
            boolean cleaned = cleanCookieWeb(context, true);
            PreferenceUtil.setCleanCookie(!cleaned);
        }

    }

    void clearAllCookies(final Context context) {
        // 先让以下domain的cookies过期，再清空Sailor的所有cookies
        expireCookies(context, "portal.example", false);
        expireCookies(context, "portal.example", true);
        expireCookies(context, "im.portal.example", false);
        expireCookies(context, "im.portal.example", true);

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        com.baidu.webkit.sdk.CookieManager cookieManager = com.baidu.webkit.sdk.CookieManager.getInstance();

        // removeAllCookie runs only when the Sailor manager exists, and sync additionally needs a
        // sync manager.
        if (cookieManager != null) {
            cookieManager.removeAllCookie();
            if (cookieSyncManager != null) {
                cookieSyncManager.sync();
            }
        }
    }


    /**
     * Writes STOKEN and BDUSS into the WebView store under a host given without a scheme, with the
     * broad domain attribute. userAccount is dereferenced directly, so it must not be null.
     */
    void setCookieForSecurityAndPrivacy(Context context, UserAccount userAccount) {
        LogUtil.d("CookieLogic", "setCookieForSecurityAndPrivacy");
        android.webkit.CookieSyncManager cookieSyncManager = android.webkit.CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("corpass.im.portal.example", "STOKEN="
                + userAccount.getStoken() + "; path=/; domain=" + ".portal.example"
                + "; HttpOnly");
        cookieManager.setCookie("corpass.im.portal.example", "BDUSS="
                + userAccount.getBduss() + "; path=/; domain=" + ".portal.example"
                + "; HttpOnly");
        cookieManager.setCookie("corpass.im.portal.example", "STOKEN="
                + userAccount.getStoken() + "; path=/; domain=" + ".portal.example"
                + "; HttpOnly");
        cookieSyncManager.sync();
    }

    /**
     * The account must be non-null. If no sync manager can be created, the method returns before
     * writing anything.
     */
    void setCookieAfterLogin(UserAccount account) {

        android.webkit.CookieSyncManager cookieSyncManager = android.webkit.CookieSyncManager.createInstance(HiApplication.context);
        if (cookieSyncManager == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Login type 4 writes only HIUSS, on the im host over http and https.
        if (account.getLoginType() == 4) {
            LogUtil.d("CookieLogic", "setCookieAfterLogin::setHitokenToCookie");
            cookieManager.setCookie("http://im.portal.example", "HIUSS="
                    + account.getHiuss() + "; path=/; domain=.im.portal.example; HttpOnly");
            cookieManager.setCookie("https://im.portal.example", "HIUSS="
                    + account.getHiuss() + "; path=/; domain=.im.portal.example; HttpOnly");
        } else {
            // Other login types first start the SAPI web login, then write BDUSS and STOKEN for
            // the im and portal hosts. BDUSS is also written under two further domains, each for
            // both schemes.
            HiSapiManager.getInstance().webLogin(HiApplication.context);
            LogUtil.d("CookieLogic", "setCookieAfterLogin::setBdussToCookie");
            cookieManager.setCookie("http://im.portal.example", "BDUSS="
                    + account.getBduss() + "; path=/; domain=.im.portal.example; HttpOnly");
            cookieManager.setCookie("https://im.portal.example", "BDUSS="
                    + account.getBduss() + "; path=/; domain=.im.portal.example; HttpOnly");
            cookieManager.setCookie("http://im.portal.example", "STOKEN="
                    + account.getStoken() + "; path=/; domain=.im.portal.example; HttpOnly");
            cookieManager.setCookie("https://im.portal.example", "STOKEN="
                    + account.getStoken() + "; path=/; domain=.im.portal.example; HttpOnly");

            cookieManager.setCookie("http://www.portal.example", "BDUSS="
                    + account.getBduss() + "; path=/; domain=.portal.example; HttpOnly");
            cookieManager.setCookie("https://www.portal.example", "BDUSS="
                    + account.getBduss() + "; path=/; domain=.portal.example; HttpOnly");

            // Set through a URL on each other domain with that domain attribute, so the same
            // BDUSS is stored under those domain scopes.
            cookieManager.setCookie("http://pay.example", "BDUSS="
                    + account.getBduss() + "; path=/; domain=.pay.example; HttpOnly");
            cookieManager.setCookie("https://pay.example", "BDUSS="
                    + account.getBduss() + "; path=/; domain=.pay.example; HttpOnly");

            cookieManager.setCookie("http://deals.example", "BDUSS="
                    + account.getBduss() + "; path=/; domain=.deals.example; HttpOnly");
            cookieManager.setCookie("https://deals.example", "BDUSS="
                    + account.getBduss() + "; path=/; domain=.deals.example; HttpOnly");

            cookieManager.setCookie("http://www.portal.example", "STOKEN="
                    + account.getStoken() + "; path=/; domain=.portal.example; HttpOnly");
            cookieManager.setCookie("https://www.portal.example", "STOKEN="
                    + account.getStoken() + "; path=/; domain=.portal.example; HttpOnly");

        }

        cookieSyncManager.sync();
    }

    /**
     * Always returns true, including when there is no current account and nothing is written.
     */
    public boolean setCookieWeb(final Context context, final String hiSign) {
        LogUtil.d("CookieLogic", "setCookieWeb");

        UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
        if (userAccount == null) {
            return true;
        }
        // The session cookies are written first so that the single sync below and the Sailor copy
        // at the end include them.
        setCookieAfterLogin(userAccount);
        android.webkit.CookieSyncManager cookieSyncManager = android.webkit.CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The raw sign goes through HiSignUtil.buildHiSign here, unlike setHiSignCookie, which
        // stores it unchanged.
        cookieManager.setCookie("http://im.portal.example", "hisign="
                + HiSignUtil.buildHiSign(hiSign) + "; path=/; domain=" + ".portal.example" + "; HttpOnly");
        cookieManager.setCookie("https://im.portal.example", "hisign="
                + HiSignUtil.buildHiSign(hiSign) + "; path=/; domain=" + ".portal.example" + "; HttpOnly");

        String uname;
        // An empty account field falls back to getDefaultAccount().
        if (!TextUtils.isEmpty(userAccount.account)) {
            uname = userAccount.account;
        } else {
            uname = userAccount.getDefaultAccount();
        }

        String encodedUname;
        try {
            // URL-encoding keeps spaces or ';' from breaking the cookie string, so "a b;c" becomes
            // "a+b%3Bc". UTF-8 is a charset every Java runtime must support, so the placeholder in
            // the catch is not expected in use.
            encodedUname = URLEncoder.encode(uname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("CookieLogic", "encode uname error", e);
            encodedUname = "encodeError";
        }
        cookieManager.setCookie("http://im.portal.example", "uname=" + encodedUname + "; path=/; domain=" + ".portal.example" + "; HttpOnly");
        cookieManager.setCookie("https://im.portal.example", "uname=" + encodedUname + "; path=/; domain=" + ".portal.example" + "; HttpOnly");

        String deviceMd5Value = userAccount.md5Device;
        // A missing device MD5 becomes "0", matching setCookieForCommonWebView.
        if (deviceMd5Value == null) {
            deviceMd5Value = "0";
        }
        final String deviceMd5Cookie = "device_md5=" + deviceMd5Value + "; path=/; domain=" + ".portal.example" + "; HttpOnly";
        cookieManager.setCookie("http://im.portal.example", deviceMd5Cookie);
        cookieManager.setCookie("https://im.portal.example", deviceMd5Cookie);

        String deviceIdValue = PreferenceUtil.getDeviceId();
        if (deviceIdValue == null) {
            deviceIdValue = "0";
        }
        final String deviceIdCookie = "device_id=" + deviceIdValue + "; path=/; domain=" + ".portal.example" + "; HttpOnly";
        cookieManager.setCookie("http://im.portal.example", deviceIdCookie);
        cookieManager.setCookie("https://im.portal.example", deviceIdCookie);

        cookieSyncManager.sync();

        // Last step, because it reads the whole WebView store back and copies it, so everything
        // written above reaches Sailor.
        syncSailorCookies(context);

        return true;
    }

    /**
     * Writes the raw hisign into the Sailor store and syncs. setHiSignSailorCookie then writes the
     * same cookie string to the same store and URL and syncs again.
     */
    public void setHiSignCookie(final Context context, final String hiSign) {
        LogUtil.d("CookieLogic", "setHiSignCookie");
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        com.baidu.webkit.sdk.CookieManager cookieManager = com.baidu.webkit.sdk.CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        final String cookie = "hisign=" + hiSign + "; path=/; domain=.im.portal.example; HttpOnly";
        cookieManager.setCookie("http://www.portal.example", cookie);

        cookieSyncManager.sync();
        setHiSignSailorCookie(context, hiSign);
    }
}
