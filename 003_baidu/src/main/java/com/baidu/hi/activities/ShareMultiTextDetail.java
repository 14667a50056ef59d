/*
 * Shows the text passed in the "text" intent extra in a dialog-style screen; initView looks up the
 * views that initParam fills and initListener wires, and tapping the back area closes it.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.utils.IntentUtil;

public class ShareMultiTextDetail extends DialogActivity {

    private LinearLayout back;
    private TextView textDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.share_multi_dialog_text_detail;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        String text = IntentUtil.getStringExtra(this, "text");
        textDetail.setText(text);
    }

    @Override
    protected void initView(Context context) {
        back = (LinearLayout) findViewById(R.id.back);
        textDetail = (TextView) findViewById(R.id.text_detail);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Swipe-to-dismiss is turned off after the base onCreate has run.
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

}
