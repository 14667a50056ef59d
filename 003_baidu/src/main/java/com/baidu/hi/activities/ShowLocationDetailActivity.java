/*
 * Shows one location's details and lets the user forward the related chat message. initParam
 * copies the name, address, latitude and longitude extras into a LocationDetailFragment and places
 * it in the frame layout. The forward button wraps the static chatInformation in a one-item list
 * and passes it to MessageManager.forwardMessages, with this screen as the SelectActivity.
 * Permission results are handed to PermissionHelper.
 */
package com.baidu.hi.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.location.activity.LocationDetailFragment;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.permission.PermissionHelper;
import com.baidu.hi.widget.NaviBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置详情界面
 */
public class ShowLocationDetailActivity extends BaseActivity {

    /** 导航栏 */
    private NaviBar naviBar;
    /** 上下文 */
    Context mContext;
    /** 转发数据的chatinformation */
    public static ChatMessage2 chatInformation;

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_location_detail;
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
    }

    @Override
    protected void initListener(Context context) {
        naviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLocationDetailActivity.this.finish();
            }
        });
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chatInformation is static and set outside this class. When it is null, the
                // forward button does nothing.
                if (chatInformation != null) {
                    List<ChatMessage2> chatInformations = new ArrayList<ChatMessage2>();
                    chatInformations.add(chatInformation);
                    // mContext is this activity, set in initParam, so this screen must be a
                    // SelectActivity at runtime for the cast to pass.
                    MessageManager.getInstance().forwardMessages((SelectActivity) mContext, chatInformations, false);
                }
            }
        });

    }

    @Override
    protected void initParam(Context context) {
        mContext = this;
        String name = getIntent().getStringExtra("name");
        String address = getIntent().getStringExtra("address");
        // Missing coordinates default to 0.0 rather than failing, so the fragment always receives
        // numeric latitude and longitude.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        LocationDetailFragment fragment = new LocationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("address", address);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, so re-running this step does
        // not stack detail fragments.
        transaction.replace(R.id.show_location_framelayout, fragment);
        transaction.commit();

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are forwarded so that PermissionHelper can complete its pending
        // request.
        PermissionHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
