/*
 * Explains how to turn on push notifications and closes on any tap on the root view or on a left
 * or right fling. The "more details" button opens CommonWebView on a fixed URL in mode 0. The
 * system settings button opens this app's details page in the Android settings so the user can
 * change its notification permission.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;

/**
 * 推送开启引导界面
 *
 */
public class GuideForPush extends BaseActivity {

    @Override
    protected void checkFling(int gesture) {
        // Both fling directions close the screen.
        if (gesture == GESTURE_FLING_RIGHT) {
            finish();
        } else if (gesture == GESTURE_FLING_LEFT){
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_for_push;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        findViewById(R.id.guide_for_push_root).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.guide_for_push_more_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The web view reads its address and display mode from these two extras.
                intent.putExtra("common_webview_intent_url", "http://static.example/xp/html/show.html?t=1&key=YjVhYTc1ZjU5N2JjZTQ2OTdkYWI5OGQ4YTRhMzZmZWI4NzBkZmQ0ODZlYWM0YjdiMzI0ZDcyMjc1ZGJmMzI2Mg&index=1#");
                intent.putExtra("common_webview_intent_mode", 0);
                intent.setClass(GuideForPush.this, CommonWebView.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.guide_for_push_system_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's own package name makes the settings screen open
                // this app's page rather than a general list.
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        
    }

    @Override
    protected void initView(Context context) {
        
    }
}
