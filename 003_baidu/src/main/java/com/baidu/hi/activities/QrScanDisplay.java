/*
 * Shows the text decoded from a scan and lets the user copy it. initParam reads the "content" and
 * "code_type" extras, and initView finds the result text view and the navigation bar. onCreate,
 * after super.onCreate, fills the text, turns the bar's forward button into a copy action and
 * switches the title for code type 2.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.utils.ApplicationInfoUtil;
import com.baidu.hi.utils.StringUtil3;
import com.baidu.hi.widget.NaviBar;

public class QrScanDisplay extends BaseActivity {
    TextView qrResultText;
    private String content;
    private NaviBar navibar;

    private int codeType;

    @Override
    protected int getLayoutId() {
        return R.layout.qr_scan_display;
    }

    @Override
    protected void initParam(Context context) {
        content = getIntent().getStringExtra("content");
        // Defaults to 0 when the extra is absent, which keeps the layout's default title.
        codeType = getIntent().getIntExtra("code_type", 0);
    }

    @Override
    protected void initView(Context context) {
        qrResultText = (TextView) findViewById(R.id.qr_result_text);
        navibar = (NaviBar) findViewById(R.id.navibar_layout);
        TextView titleHint = (TextView) findViewById(R.id.qr_result_txt_hint);
        titleHint.setText(getString(R.string.title_activity_qr_code_scan_txt_hint,
                ApplicationInfoUtil.getAppLabel(context)));
    }

    @Override
    protected void initListener(Context context) {
        navibar.setForwardListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                CharSequence text = qrResultText.getText();
                // Copies only non-empty text and only then shows the success toast; an empty
                // result does nothing.
                if (text != null && text.length() > 0) {
                    StringUtil3.copyToClipboard(QrScanDisplay.this, text);
                    Toast.makeText(QrScanDisplay.this, R.string.qr_diaplay_copy_success, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    /**
     * A right fling closes the screen, and other directions are ignored.
     */
    @Override
    protected void checkFling(int direction) {
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // qrResultText and navibar are used right after super.onCreate, so the views must already
        // be bound by then.
        qrResultText.setTextColor(Color.DKGRAY);
        qrResultText.setTextSize(18);
        qrResultText.setText(content);
        navibar.setForwardEnable(true);
        navibar.setForwardVisibility(View.VISIBLE);
        navibar.setForwardTitle(getResources().getString(R.string.qr_diaplay_copy));
        // 2: bar code
        if (codeType == 2) {
            navibar.setTitle(getResources().getString(R.string.title_activity_bar_code_scan_result));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event is passed to dispatchTouchProcess instead of the default dispatch.
        return dispatchTouchProcess(event);
    }

}
