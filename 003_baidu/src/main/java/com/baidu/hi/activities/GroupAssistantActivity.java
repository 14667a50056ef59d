/*
 * Hosts GroupAssistantFragment in the content container below a nav bar whose forward button opens
 * GroupSetting, and calls AssistantLogic.setAllHasRead when the screen is destroyed.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.logic.AssistantLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.NaviBar;

public class GroupAssistantActivity extends BaseActivity {
    private static final String TAG = "GroupAssistantActivity";
    private NaviBar naviBar;

    @Override
    protected void initListener(final Context context) {
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupAssistantActivity.this, GroupSetting.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initParam(final Context context) {
    }

    @Override
    protected void initView(final Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        // replace puts the fragment in the container whatever it held before.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new GroupAssistantFragment()).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_assistant;
    }

    @Override
    protected Handler initHandler() {
        // No handler is returned, so this screen takes no app messages.
        return null;
    }

    @Override
    protected void onDestroy() {
        /* 设置所有群助手消息为已读 */
        LogUtil.d(TAG, "GroupAssistantActivity::onDestroy::setAssistantAllHasRead()");
        // Done in onDestroy, so every way of leaving the screen updates the read state.
        AssistantLogic.getInstance().setAllHasRead();

        super.onDestroy();
    }
}
