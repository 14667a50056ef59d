/*
 * Shows the medal details in a pager with a close button. The intent's "medals" extra is a JSON
 * array parsed into a MedalsEntity list, "medals_current_item" picks the first page shown (0 by
 * default), and an optional "bitmap" byte array becomes the layout background. initParam uses the
 * pager and indicator views found in initView, and the page indicator appears only when there is
 * more than one medal.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.MedalsPagerAdapter;
import com.baidu.hi.eapp.entity.json.MedalsEntity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.MedalsDetailIndicatorView;

import java.util.List;

/**
 * 勋章详情弹框
 *
 */

public class MedalsData extends BaseActivity {

    private static final String TAG = "MedalsData";

    private RelativeLayout medalsDetailLayout;

    private ImageView medalsDetailDialogClose;

    private ViewPager duMedalsDetailViewPager;

    private MedalsDetailIndicatorView medalsDetailIndicatorView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.medals_detail_dialog_layout;
    }

    @Override
    protected void initView(final Context context) {
        medalsDetailLayout = (RelativeLayout) findViewById(R.id.medals_detail_layout);
        medalsDetailDialogClose = (ImageView) findViewById(R.id.medals_detail_dialog_close);
        duMedalsDetailViewPager = (ViewPager) findViewById(R.id.medals_detail_dialog_viewpager);
        medalsDetailIndicatorView = (MedalsDetailIndicatorView) findViewById(R.id.medals_detail_dialog_indicator);
        initBlurBackground();
    }

    @Override
    protected void initParam(final Context context) {
        String medals = getIntent().getStringExtra("medals");
        int position = getIntent().getIntExtra("medals_current_item", 0);
        // Each element of the JSON array becomes one page of the adapter.
        List<MedalsEntity> entities = JSON.parseArray(medals, MedalsEntity.class);
        MedalsPagerAdapter medalsPagerAdapter = new MedalsPagerAdapter(MedalsData.this, entities);
        duMedalsDetailViewPager.setAdapter(medalsPagerAdapter);
        //定位到点击的位置
        duMedalsDetailViewPager.setCurrentItem(position);
        medalsDetailIndicatorView.setViewPager(duMedalsDetailViewPager);
        // With one medal the indicator is hidden; with two or more it is shown.
        if (entities.size() > 1) {
            medalsDetailIndicatorView.setVisibility(View.VISIBLE);
        } else {
            medalsDetailIndicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener(final Context context) {
        medalsDetailDialogClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the only action this screen handles.
                finish();
            }
        });
    }

    @Override
    protected Handler initHandler() {
        // No handler is needed because this screen posts no messages.
        return null;
    }

    /**
     * 毛玻璃背景
     */
    private void initBlurBackground() {
        // The image is passed as encoded bytes; BitmapFactory returns null for bytes it cannot
        // decode, and only a NullPointerException is caught here and logged.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            try {
                byte[] bis = bundle.getByteArray("bitmap");
                if (bis != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    medalsDetailLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "initBlurBackground::" + e);
            }
        }
    }

}
