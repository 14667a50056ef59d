/*
 * Routes a link either to a micro app or to the in-app web page. A link with an _bdAppAgentId
 * query parameter is looked up asynchronously: through GroupAppLogic when a positive _bdGroupId is
 * present, and through EappLogic otherwise. The callback then opens one of three things. It opens
 * the link itself if its host is in the app's allowed domains. Otherwise it opens the app's own
 * entry URL with the decoded data parameter appended, if that URL is in the allowed domains.
 * Otherwise it calls openWebView. matchesDomain and getUrlHost do the host check for every open
 * method. CloseAllHiAppEvent is posted before the app launches in openUrlOrApp and openApp.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.CommonWebView;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.CloseAllHiAppEvent;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity;
import com.baidu.hi.widget.ChatListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AppOpenLogic {
    private static final String TAG = "OpenAppLogic";
    private static volatile AppOpenLogic sInstance;

    /**
     * Creates the instance on first call and then returns it, so currentChatView is shared by
     * every caller.
     */
    public static AppOpenLogic getInstance() {
        if (sInstance == null) {
            sInstance = new AppOpenLogic();
        }
        return sInstance;
    }

    /**
     * The chat view whose link started the latest open request.
     */
    private ChatListView currentChatView;

    public void setCurrentChatType(ChatListView chatView) {
        this.currentChatView = chatView;
    }

    /**
     * 尝试开启微应用
     */
    public boolean tryOpenApp(Context context, String url) {
        // Returns true only when _bdAppAgentId is present and it, plus any _bdGroupId, parses as a
        // number. True means openApp was started, not that anything opened, because openApp still
        // checks authorization and resolves the app later. For example,
        // "?_bdAppAgentId=12&_bdGroupId=x" throws NumberFormatException and returns false.
        boolean ret = false;
        Uri parse = Uri.parse(url);
        String agentIdStr = parse.getQueryParameter("_bdAppAgentId");
        if (StringUtils2.isNotEmpty(agentIdStr)) {
            try {
                // Integer.valueOf throws NumberFormatException for non-numeric or out-of-int-range
                // ids, which the catch below turns into false. Unlike openUrlOrApp, a zero or
                // negative id is passed on to openApp.
                int agentId = Integer.valueOf(parse.getQueryParameter("_bdAppAgentId"));
                // groupId stays 0 when _bdGroupId is missing or empty, so openApp takes the
                // single-app path instead of the group path.
                long groupId = 0;
                if (StringUtils2.isNotEmpty(parse.getQueryParameter("_bdGroupId"))) {
                    groupId = Long.valueOf(parse.getQueryParameter("_bdGroupId"));
                }
                String data = parse.getQueryParameter("data");
                AppOpenLogic.getInstance().openApp(context, url, agentId, groupId, data);
                ret = true;
            } catch (NumberFormatException e) {
                LogUtil.e(TAG,"",e);
            }
        }
        return ret;
    }

    /**
     * 打开链接(涉及微应用打开,url处理)
     */
    public void openUrlOrApp(final Context context, final String url) {
        // Without _bdAppAgentId, the link goes straight to openWebView. With it, a non-positive
        // agent id ends the call with nothing opened. Any exception thrown while parsing or
        // starting the lookup is logged and swallowed.
        Uri parse = Uri.parse(url);
        String agentIdStr = parse.getQueryParameter("_bdAppAgentId");
        if (StringUtils2.isNotEmpty(agentIdStr)) {
            try {
                int agentId = Integer.valueOf(parse.getQueryParameter("_bdAppAgentId"));
                if (agentId <= 0) {
                    return;
                }
                long groupId = 0;
                if (StringUtils2.isNotEmpty(parse.getQueryParameter("_bdGroupId"))) {
                    groupId = Long.valueOf(parse.getQueryParameter("_bdGroupId"));
                }
                final String data = parse.getQueryParameter("data");
                // A positive group id selects the group lookup. url and data are final because the
                // callbacks may run after this method returns.
                if (groupId > 0) {
                    GroupAppLogic.getInstance().requestApp(agentId, groupId, new GroupAppLogic.AppCallback() {
                        @Override
                        public void onSuccess(GroupApp app) {
                            if (app == null) {
                                return;
                            }

                            if (!StringUtils2.isNotBlank(url) || !matchesDomain(url, app.getDomain())) {
                                if (matchesDomain(app.getGroup_frame_url(), app.getDomain())) {
                                    String frameUrl = app.getGroup_frame_url();
                                    if (StringUtils2.isNotBlank(data)) {
                                        try {
                                            frameUrl += URLDecoder.decode(data, "utf-8");
                                        } catch (UnsupportedEncodingException e) {
                                            LogUtil.e(TAG,"",e);
                                            e.printStackTrace();
                                        }
                                    }
                                    // The close-all event is posted before the new app page is
                                    // started, so earlier app pages are asked to close first.
                                    HiApplication.getInstance().postEvent(new CloseAllHiAppEvent());
                                    GroupAppLogic.getInstance().openGroupAppUrl(context, frameUrl, app);
                                } else {
                                    // Neither the link nor the frame URL is in the app's domains,
                                    // so the original link is shown in the plain web view instead.
                                    openWebView(context, url);
                                }
                            } else {
                                HiApplication.getInstance().postEvent(new CloseAllHiAppEvent());
                                GroupAppLogic.getInstance().openGroupAppUrl(context, url, app);
                            }

                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    EappLogic.getInstance().getEappDetail(agentId, new EappLogic.DetailCallback() {
                        @Override
                        public void onDetail(EappEntity eapp) {
                            // The link is checked before the entry URL. If eapp is non-null but
                            // neither URL is in its domains, nothing is opened. A null eapp opens
                            // the link in the web view; openApp does nothing in that case.
                            if (eapp != null) {
                                if (StringUtils2.isNotBlank(url) && matchesDomain(url, eapp.getDomain())) {
                                    HiApplication.getInstance().postEvent(new CloseAllHiAppEvent());
                                    EappLogic.getInstance().openEapp(context, url, eapp);
                                } else if (matchesDomain(eapp.getUrl(), eapp.getDomain())) {
                                    String frameUrl = eapp.getUrl();
                                    if (StringUtils2.isNotBlank(data)) {
                                        try {
                                            frameUrl += URLDecoder.decode(data, "utf-8");
                                        } catch (UnsupportedEncodingException e) {
                                            LogUtil.e(TAG,"",e);
                                            e.printStackTrace();
                                        }
                                    }
                                    HiApplication.getInstance().postEvent(new CloseAllHiAppEvent());
                                    EappLogic.getInstance().openEapp(context, frameUrl, eapp);
                                }
                            } else {
                                openWebView(context, url);
                            }
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                LogUtil.e(TAG,"",e);
            }
        } else {
            // No agent id, so the link is not an app link.
            openWebView(context, url);
        }
    }

    /**
     * 外链浏览器打开
     */
    public void openWebView(Context context, String url) {
        // The UI event is sent even when the url is blank. In that case nothing else happens.
        UIEvent.getInstance().sendEvent(16405);

        boolean ret = false;
        String targetUrl;

        if (StringUtils2.isNotBlank(url)) {
            if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://"))) {
                targetUrl = "http://" + url;
            } else {
                targetUrl = url;
            }
            PackageManager packMan = context.getPackageManager();
            Intent intent = new Intent();
            intent.putExtra("common_webview_intent_url", targetUrl);
            intent.putExtra("common_webview_intent_mode", 0);
            intent.setClass(context, CommonWebView.class);
            // resolveActivity returns null when no activity handles the intent, and then the call
            // ends without starting anything.
            ret = intent.resolveActivity(packMan) != null;
            if (ret) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard(View view) {
        // Does nothing for a null view or when the input method service is unavailable. The view's
        // window token selects which window's keyboard is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 开启微应用
     */
    public void openApp(final Context context, final String url, final int agentId, final long groupId, final String data) {
        UIEvent.getInstance().sendEvent(16405);

        // The authorization gate comes before any lookup. An unauthorized corp gets the toast, and
        // no request is made.
        if (!CorpLogic.getInstance().isCurrentCorpAuthed()) {
            Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The same group/single-app split and domain rules as openUrlOrApp, except that the
            // agent id is not range-checked here.
            if (groupId > 0) {
                GroupAppLogic.getInstance().requestApp(agentId, groupId, new GroupAppLogic.AppCallback() {
                    @Override
                    public void onSuccess(GroupApp app) {
                        if (app == null) {
                            return;
                        }
                        if (!StringUtils2.isNotBlank(url) || !matchesDomain(url, app.getDomain())) {
                            if (matchesDomain(app.getGroup_frame_url(), app.getDomain())) {
                                String frameUrl = app.getGroup_frame_url();
                                if (StringUtils2.isNotBlank(data)) {
                                    try {
                                        frameUrl += URLDecoder.decode(data, "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.e(TAG,"",e);
                                        e.printStackTrace();
                                    }
                                }
                                HiApplication.getInstance().postEvent(new CloseAllHiAppEvent());
                                GroupAppLogic.getInstance().openGroupAppUrl(context, frameUrl, app);
                            } else {
                                openWebView(context, url);
                            }
                        } else {
                            HiApplication.getInstance().postEvent(new CloseAllHiAppEvent());
                            GroupAppLogic.getInstance().openGroupAppUrl(context, url, app);
                        }
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                EappLogic.getInstance().getEappDetail(agentId, new EappLogic.DetailCallback() {
                    @Override
                    public void onDetail(EappEntity eapp) {
                        // A null eapp ends here with nothing opened and no toast.
                        if (eapp != null) {
                            // The link is used when it is non-blank and within eapp.getDomain().
                            // Otherwise the entry URL from eapp.getUrl() is used with the decoded
                            // data appended, if that URL is in the domain. Otherwise the web view
                            // opens.
                            if (!StringUtils2.isNotBlank(url) || !matchesDomain(url, eapp.getDomain())) {
                                if (matchesDomain(eapp.getUrl(), eapp.getDomain())) {
                                    String frameUrl = eapp.getUrl();
                                    if (StringUtils2.isNotBlank(data)) {
                                        try {
                                            frameUrl += URLDecoder.decode(data, "utf-8");
                                        } catch (UnsupportedEncodingException e) {
                                            LogUtil.e(TAG,"",e);
                                        }
                                    }
                                    HiApplication.getInstance().postEvent(new CloseAllHiAppEvent());
                                    EappLogic.getInstance().openEapp(context, frameUrl, eapp);
                                } else {
                                    openWebView(context, url);
                                }
                            } else {
                                HiApplication.getInstance().postEvent(new CloseAllHiAppEvent());
                                EappLogic.getInstance().openEapp(context, url, eapp);
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(context, R.string.group_app_notify, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(TAG,"",e);
        }
    }

    /**
     * Host check used by all open paths. A null or empty domain allows any url, even null.
     * Otherwise the url must yield a host that matches one comma-separated entry.
     */
    boolean matchesDomain(String url, String domain) {
        if (StringUtils2.isNotEmpty(domain)) {
            String host = getUrlHost(url);
            if (host == null) {
                return false;
            }
            // Entries are trimmed and lowercased, and blank ones are skipped. A domain of ",,"
            // splits into no entries, so the method returns false.
            String[] domains = domain.split(",");
            if (domains.length > 0) {
                for (String vDomain : domains) {
                    String d = vDomain.trim().toLowerCase();
                    if (d.length() == 0) {
                        continue;
                    }
                    // A leading-dot entry matches only subdomains: ".example.com" accepts
                    // "a.example.com" but not "example.com". A plain entry accepts the host itself
                    // or any subdomain. The "." prefix keeps "badexample.com" from matching
                    // "example.com".
                    if (d.startsWith(".")) {
                        if (host.endsWith(d)) {
                            return true;
                        }
                    } else if (host.equals(d) || host.endsWith("." + d)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    private static String getUrlHost(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        String host = Uri.parse(trimmed).getHost();
        // The retry only happens when there is no "://", so a url that has a scheme but no host
        // stays null.
        if (host == null && !trimmed.contains("://")) {
            host = Uri.parse("http://" + trimmed).getHost();
        }
        return host == null ? null : host.toLowerCase();
    }

    /**
     * agentId arrives as a string. If it is empty, the web view opens. If it is non-numeric,
     * Long.valueOf throws, and the exception is logged with nothing opened. Unlike openApp, there
     * is no corp check and no close-all event, and a failed lookup opens the web view instead of
     * showing a toast.
     */
    public void openAppById(final Context context, final String url, final String agentId, final long groupId) {
        try {
            if (!StringUtils2.isNotEmpty(agentId)) {
                openWebView(context, url);
                return;
            } else if (groupId > 0) {
                GroupAppLogic.getInstance().getAppWithCallback(Long.valueOf(agentId), groupId, new GroupAppLogic.AppCallback() {
                    @Override
                    public void onSuccess(final GroupApp app) {
                        // A link outside the app's domains is dropped with nothing opened.
                        if (matchesDomain(url, app.getDomain())) {
                            // Inside a HiAppActivity, the link opens as a new webview in that
                            // activity rather than as a fresh app launch.
                            if (!(context instanceof HiAppActivity)) {
                                GroupAppLogic.getInstance().openGroupAppUrl(context, url, app);
                            } else {
                                ((HiAppActivity) context).startNewWebview(context, url);
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        openWebView(context, url);
                    }
                });
            } else {
                EappLogic.getInstance().getEappDetail(Long.valueOf(agentId), new EappLogic.DetailCallback() {
                    @Override
                    public void onDetail(EappEntity eapp) {
                        // The same rule as the group path: the link must be within
                        // eapp.getDomain(), and a host activity that is already a HiAppActivity
                        // gets a new webview.
                        if (matchesDomain(url, eapp.getDomain())) {
                            if (!(context instanceof HiAppActivity)) {
                                EappLogic.getInstance().openEapp(context, url, eapp);

                            } else {
                                ((HiAppActivity) context).startNewWebview(context, url);
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        openWebView(context, url);
                    }
                });
            }
        } catch (NumberFormatException e) {
            LogUtil.e(TAG,"",e);
        }
    }
}
