/*
 * Shows a shared location in a dialog-style screen by handing the name, address and coordinates
 * from the launching intent to a LocationDetailFragment placed in the screen's frame layout.
 * initView finds the back row, initListener binds it to the back action, and permission results
 * are passed on to PermissionHelper.
 */
package com.baidu.hi.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.hi.R;
import com.baidu.hi.location.activity.LocationDetailFragment;
import com.baidu.hi.utils.permission.PermissionHelper;

public class ShareMultiLocationDetail extends DialogActivity {
    private LinearLayout back;

    @Override
    protected int getLayoutId() {
        return R.layout.share_multi_dialog_location_detail;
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
        String name = getIntent().getStringExtra("name");
        String address = getIntent().getStringExtra("address");
        // Missing coordinates default to 0, so a launch without them places the fragment at
        // latitude 0, longitude 0 instead of failing; missing name or address arrive as null
        // strings.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        LocationDetailFragment detailFragment = new LocationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("address", address);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        detailFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so a second call swaps out any fragment already in the frame
        // instead of stacking another on top.
        transaction.replace(R.id.show_location_framelayout, detailFragment);
        // commit schedules the transaction; the fragment is attached on a later pass of the main
        // thread, not before this method returns.
        transaction.commit();
    }

    @Override
    protected void initView(Context context) {
        back = (LinearLayout) findViewById(R.id.back);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are handed to PermissionHelper unchanged, with the same request code,
        // permissions and grant results.
        PermissionHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Keeps the platform's default back handling; the fragment was not added to the back
        // stack, so a back press finishes the activity.
        super.onBackPressed();
    }

}
