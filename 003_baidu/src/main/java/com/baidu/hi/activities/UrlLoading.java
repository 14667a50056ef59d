/*
 * Resolves an app id passed in the launching Intent into app details, then opens the detail screen
 * or shows a no-permission dialog. initParam posts agent_id to EappLogic.getUrl; the HTTP
 * callbacks switch to the main thread, and a non-empty response is turned by
 * processEappFromResponse into a UrlLoadedEvent posted on the app bus. onGetUrlLoadedEvent,
 * subscribed from onCreate until onDestroy, acts on that event: a non-null entity opens
 * EappDetailActivity, and a null one shows the dialog. Other network errors and empty bodies show
 * a toast and finish the activity directly.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappAndPublicComplexJsonEntity;
import com.baidu.hi.eapp.event.UrlLoadedEvent;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.view.EappDetailActivity;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.AppUtils.AppInfoUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlLoading extends BaseActivity {

    static final String TAG = UrlLoading.class.getSimpleName();

    /**
     * Failure code that fail treats as an unauthorized request; any other code is reported as a
     * network error.
     */
    private static final int CODE_NOT_AUTHORISED = 413;

    @Override
    protected void checkFling(int i) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.url_loading;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    /**
     * 读取应用 ID 并请求应用详情
     *
     * @param context Context
     */
    @Override
    protected void initParam(Context context) {
        // -1 marks a missing agent_id; if it is missing and the beep branch doesn't apply, no
        // request is sent and nothing else happens.
        long aid = getIntent().getLongExtra("agent_id", -1);
        // A logged-in user with the beep flag skips the request and posts a null event, which
        // leads straight to the no-permission dialog.
        if (AccountUtil.getInstance().getCurrentUser() != null && getIntent().getBooleanExtra("beep", false)) {
            HiApplication.getInstance().postEvent(new UrlLoadedEvent(null));
        } else if (aid != -1) {
            // The request body has the shape
            // {"param":[{"agent_id":aid,"ims":0}],"client_ver":version}; a JSONException is only
            // printed, and the request is still sent with whatever was added.
            JSONObject jaMsg = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject jobjAgent = new JSONObject();
            try {
                jobjAgent.put("agent_id", aid);
                jobjAgent.put("ims", 0L);

                array.put(jobjAgent);
                jaMsg.put("param", array);
                jaMsg.put("client_ver",
                        AppInfoUtil.getAppVersion(HiApplication.context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpClientMgr.getInstance().post(EappLogic.getUrl, jaMsg, null, new MessageListener() {
                @Override
                public void fail(int i, String s) {
                    if (i == CODE_NOT_AUTHORISED) {
                        LogUtil.e(TAG, "fail--->unauthorized");
                        // EappManager decides whether it handled the unauthorized case itself; if
                        // it did, this screen closes, otherwise a null event is posted on the main
                        // thread to show the dialog.
                        if (EappManager.getInstance().handleUnauthorized(UrlLoading.this)) {
                            UrlLoading.this.finish();
                        } else {
                            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    HiApplication.getInstance().postEvent(new UrlLoadedEvent(null));
                                }
                            });

                        }
                    } else {
                        // Every other failure code shows a network-error toast and closes the
                        // screen.
                        MiscUtils.showToast(R.string.url_start_eapp_network_error);
                        UrlLoading.this.finish();
                    }
                }

                @Override
                public void receive(String s) {
                    // A null or empty body counts as a failed lookup: a toast is shown and the
                    // activity closes on the main thread.
                    if (TextUtils.isEmpty(s)) {
                        HiApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(HiApplication.context, R.string.eapp_get_detail_fail, Toast.LENGTH_LONG).show();
                                UrlLoading.this.finish();
                            }
                        });
                        return;
                    }
                    final String body = s;
                    // Parsing runs on the main thread, and processEappFromResponse posts the
                    // resulting event from there.
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            processEappFromResponse(body);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initView(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, so the subscriber is in place before any
        // base-class setup runs; onDestroy unregisters it.
        HiApplication.getInstance().registerBus(this);
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        setSwipeBackEnable(false);
    }

    @Override
    protected void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    @Subscribe
    public void onGetUrlLoadedEvent(UrlLoadedEvent event) {
        // A non-null entity is stored as EappDownloadManager's current state before
        // EappDetailActivity is started.
        EappEntity eapp = event.eappEntity;
        if (eapp != null) {
            EappDownloadManager.getInstance().setCurrentState(eapp);

            startActivity(new Intent(this, EappDetailActivity.class));

            finish();
        } else {
            LogUtil.e("urlloading", "dialog");
            // The left button closes this activity; the right button does nothing else here.
            DialogCallback callback = new DialogCallback() {
                @Override
                public boolean rightLogic() {
                    return false;
                }

                @Override
                public boolean leftLogic() {
                    UrlLoading.this.finish();
                    return true;
                }
            };

            DialogManager.getInstance().createAlertDialog(R.string.url_start_eapp_no_permission_dialog_title,
                    R.string.url_start_eapp_no_permission_dialog_content,
                    R.string.url_start_eapp_no_permission_dialog_button_txt, callback).show();
        }
    }

    /**
     * Expects a JSON object whose "apps" field holds an array of app entries, and uses only the
     * first entry. A null list or a null first entry posts a null event. Any exception also posts
     * null, for example an empty array making get(0) throw IndexOutOfBoundsException, or a body
     * that isn't valid JSON.
     */
    void processEappFromResponse(String body) {
        try {
            com.alibaba.fastjson.JSONObject root = com.alibaba.fastjson.JSONObject.parseObject(body);
            String apps = root.getString("apps");
            List<EappAndPublicComplexJsonEntity> publicEappJsonEntities = JSON.parseArray(apps, EappAndPublicComplexJsonEntity.class);
            EappAndPublicComplexJsonEntity publicEappJsonEntity = null;
            if (publicEappJsonEntities != null && publicEappJsonEntities.get(0) != null) {
                publicEappJsonEntity = publicEappJsonEntities.get(0);

                EappEntity eappEntity = EappLogic.getInstance().toEappEntity(publicEappJsonEntity);
                HiApplication.getInstance().postEvent(new UrlLoadedEvent(eappEntity));
            } else {
                HiApplication.getInstance().postEvent(new UrlLoadedEvent(null));
            }
        } catch (Exception e) {
            HiApplication.getInstance().postEvent(new UrlLoadedEvent(null));
        }

    }
}
