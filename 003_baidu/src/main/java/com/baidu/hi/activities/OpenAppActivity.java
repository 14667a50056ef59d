/*
 * Entry point for a link that opens an app or URL inside the client. initParam forwards the link
 * to Login when a login is needed; otherwise it parses url, appAgentId, groupId and data from the
 * link's query. initListener then launches through AppOpenLogic, using openApp when an agent id
 * was given and openUrlOrApp otherwise. A missing link or a parse failure closes the screen, and
 * handler message 16405 hides the spinner and closes it.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.logic.AppOpenLogic;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.luckymoney.Loading;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil2;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class OpenAppActivity extends DialogActivity {

    private static final String TAG = "OpenAppActivity";
    public static final int LOGIN_REQUEST_CODE = 4569;
    private Loading loading;
    private String url = "";
    private int appAgentId = 0;
    private long groupId = 0;
    private String data = "";

    private final Handler mHandler = new OpenAppHandler(this);

    @Override
    public void finish() {
        // Every close path, including the handler and initParam, goes through cleanFinish rather
        // than the base finish.
        cleanFinish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.open_app_entrance;
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
            case 16405: {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected void initListener(Context context) {
        // Reads the fields parsed in initParam, so it relies on that method running first;
        // appAgentId stays 0 when the link had none.
        if (appAgentId > 0) {
            AppOpenLogic.getInstance().openApp(this, url, appAgentId, groupId, data);
        } else {
            AppOpenLogic.getInstance().openUrlOrApp(this, url);
        }
    }

    @Override
    protected void initParam(Context context) {
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (LoginLogic.getInstance().isLoginRequired(false)) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, Login.class);
            // The original link is handed to Login along with the request code, so it is not lost
            // while the user signs in.
            loginIntent.putExtra("requestCode", LOGIN_REQUEST_CODE);
            loginIntent.setData(data);
            startActivity(loginIntent);
            finish();
            return;
        }

        try {
            // 数据解析
            if (data != null) {
                // The spinner stays visible while the app opens, until the handler message hides
                // it.
                loading.setVisibility(View.VISIBLE);

                if (StringUtil2.isNotEmpty(data.getQueryParameter("url"))) {
                    // The url parameter is decoded once more as UTF-8; for example, "a%2Fb"
                    // becomes "a/b".
                    url = URLDecoder.decode(data.getQueryParameter("url"), "utf-8");
                }
                if (StringUtil2.isNotEmpty(data.getQueryParameter("appAgentId"))) {
                    // A non-numeric appAgentId or groupId throws NumberFormatException, which the
                    // catch below turns into a logged error and a closed screen.
                    appAgentId = Integer.valueOf(data.getQueryParameter("appAgentId"));
                }
                if (StringUtil2.isNotEmpty(data.getQueryParameter("groupId"))) {
                    groupId = Long.valueOf(data.getQueryParameter("groupId"));
                }
                // Needs this.data because the local Uri named data shadows the field; a missing
                // parameter stores null.
                this.data = data.getQueryParameter("data");
                LogUtil.d(TAG, "url: " + url + " agentid: " + appAgentId + " groupid: " + groupId + " data: " + this.data);
                return;
            } else {
                finish();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
            finish();
        }
    }

    @Override
    protected void initView(Context context) {
        loading = (Loading) findViewById(R.id.loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    private static class OpenAppHandler extends Handler {
        private final WeakReference<OpenAppActivity> activityRef;
        OpenAppHandler(OpenAppActivity activity) {
            this.activityRef = new WeakReference<OpenAppActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OpenAppActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }
}
