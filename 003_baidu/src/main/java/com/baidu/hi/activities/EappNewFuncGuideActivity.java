/*
 * Shows one image, passed as a drawable resource id in the launch intent, and closes when the
 * image is tapped; showGuide builds that intent.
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

/**
 * 新功能的指导页面
 */
public class EappNewFuncGuideActivity extends BaseActivity {

    /**
     * Extra key shared by showGuide and initParam.
     */
    private static final String KEY_SHOW_IMAGE = "KEY_SHOW_IMAGE";
    private ImageView imageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eapp_new_func_guide;
    }

    /**
     * resId is stored under KEY_SHOW_IMAGE for initParam to read.
     */
    public static void showGuide(Context context, int resId) {
        Intent intent = new Intent(context, EappNewFuncGuideActivity.class);
        intent.putExtra(KEY_SHOW_IMAGE, resId);
        context.startActivity(intent);
    }

    @Override
    protected android.os.Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected void initParam(Context context) {
        // -1 marks a missing extra; in that case no image is set and no click listener is added,
        // so a tap does nothing.
        int imageId = getIntent().getIntExtra(KEY_SHOW_IMAGE, -1);
        if (imageId != -1) {
            imageView.setImageResource(imageId);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The top rule is added only when the parent is a RelativeLayout; other parents keep
            // their layout unchanged.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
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
        // initParam uses imageView, so this lookup has to happen first.
        imageView = (ImageView) findViewById(R.id.guide_imageview);
    }
}
