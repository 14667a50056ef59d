/*
 * Shows a bundled HTML page in a WebView that explains a missing or poor network connection. The
 * intent extra TYPE picks both the page and the title: NO_NETWORK is the default, and any other
 * value gets the poor-network title. A right swipe closes the screen.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.widget.NaviBar;

/**
 * 网络详情页面
 *
 */
public class NetworkDetails extends BaseActivity {
    public static final String TYPE = "type";
    /**
     * These values are also part of the asset file name, so each one needs a matching
     * netdetails_<type><language_tag>.html page.
     */
    public static final String NO_NETWORK = "no_";
    public static final String BAD_NETWORK = "bad_";
    private WebView networkdetailWv;

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected void initParam(Context context) {
        String type = NO_NETWORK;
        Bundle bundle = getIntent().getExtras();
        // Without the extra, the no-network page and title are used.
        if (bundle != null && bundle.containsKey(NetworkDetails.TYPE)) {
            type = getIntent().getExtras().getString(NetworkDetails.TYPE);
        }
        NaviBar naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        naviBar.getTextView().setText(NO_NETWORK.equals(type) ? R.string.network_not_available : R.string.network_not_good);

        String languageTag = getResources().getString(R.string.language_tag);
        StringBuilder urlSb = new StringBuilder();
        urlSb.append("file:///android_asset/html/netdetails_")
                .append(type)
                .append(languageTag)
                .append("")
                .append(".html");
        networkdetailWv.getSettings().setDefaultTextEncodingName("utf-8");
        networkdetailWv.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        networkdetailWv.loadUrl(urlSb.toString());
    }

    @Override
    protected void initView(Context context) {
        networkdetailWv = (WebView) findViewById(R.id.network_details_webview);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.network_details;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void checkFling(int direction) {
        switch (direction) {
            case GESTURE_FLING_RIGHT :
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    protected Handler initHandler() {
        // No handler is given to the base activity.
        return null;
    }

}
