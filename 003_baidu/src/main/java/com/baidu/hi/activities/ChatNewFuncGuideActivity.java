/*
 * Shows a full-screen guide image chosen by the caller: showGuide puts a drawable resource id in
 * the launch intent and initParam reads it back. When an id is present, the quit button is hidden,
 * the image is pinned to the parent's bottom, and tapping it closes the screen. Without an id,
 * only the quit button closes it. initParam uses imageView, which initView assigns, so that lookup
 * has to happen first.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;

public class ChatNewFuncGuideActivity extends BaseActivity {
    private static final String KEY_SHOW_IMAGE = "KEY_SHOW_IMAGE";
    private ImageView imageView;

    public static void showGuide(Context context, int resId) {
        Intent intent = new Intent(context, ChatNewFuncGuideActivity.class);
        intent.putExtra(KEY_SHOW_IMAGE, resId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_new_func_guide;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initParam(Context context) {
        // -1 marks a launch without the extra, which leaves the layout exactly as inflated.
        final int resId = getIntent().getIntExtra(KEY_SHOW_IMAGE, -1);
        if (resId != -1) {
            findViewById(R.id.guide_quit_button).setVisibility(View.GONE);
            imageView.setImageResource(resId);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The bottom rule is added only when the image's parent is a RelativeLayout; other
            // parents keep their layout unchanged.
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void initView(Context context) {
        imageView = (ImageView) findViewById(R.id.guide_imageview);
    }

    @Override
    protected void initListener(Context context) {
        findViewById(R.id.guide_quit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
