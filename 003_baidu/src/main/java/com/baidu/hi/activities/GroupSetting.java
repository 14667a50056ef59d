/*
 * Hosts two settings fragments in one container and switches between them with the navigation
 * bar's left and right center buttons. initView finds the bar, initParam labels the buttons and
 * shows the group fragment first, and initListener wires back and tab selection to setFragment.
 * setFragment keeps both fragments attached once added and only hides and shows them, so each
 * keeps its state across switches. A right fling or the back button closes the screen.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.widget.NaviBar;

/**
 * 群聊信息
 *
 */
public class GroupSetting extends BaseActivity {
    /**
     * 群信息更改回调接口
     */
    public interface OnGroupEventListener {
        /**
         * 群聊信息发生变化 执行回调
         * @param groupId 群id
         * @param eventId 群事件id
         */
        void onGroupEvent(final long groupId, int eventId);
    }

    NaviBar naviBar;

    /**
     * Both fragments come from getInstance() when the activity is constructed and are reused on
     * every tab switch.
     */
    final GroupSettingFragment groupSettingFragment = GroupSettingFragment.getInstance();
    final TopicSettingFragment topicSettingFragment = TopicSettingFragment.getInstance();

    /**
     * The fragment now shown in the container; null until the first setFragment call, which tells
     * setFragment to add without hiding anything.
     */
    private Fragment currentFragment;

    @Override
    protected void checkFling(int gesture) {
        if (gesture == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_group;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        naviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any id other than the left button falls through to the topic fragment.
        naviBar.setCenterBtnsCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.title_radio_left_btn_id) {
                    naviBar.setCenterMenuChecked(true);
                    setFragment(groupSettingFragment);
                } else {
                    setFragment(topicSettingFragment);
                }
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        naviBar.setCenterMenuVisibility(View.VISIBLE);
        naviBar.setCenterLeftBtnText(HiApplication.context.getString(R.string.title_activity_group));
        naviBar.setCenterRightBtnText(HiApplication.context.getString(R.string.title_activity_topic));
        naviBar.setBackVisibility(View.VISIBLE);
        setFragment(groupSettingFragment);
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
    }

    /**
     * The first call adds the fragment. Later calls with a different fragment hide the current
     * one, then add the target if it was never added or show it if it was. Example: group shown,
     * pick right, so topic is added and group hidden; pick left, so both are added and topic is
     * hidden and group shown. Picking the fragment already shown commits nothing.
     */
    void setFragment(Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if(null != currentFragment) {
            if (!fragment.equals(currentFragment)) {
                if (!fragment.isAdded()) {
                    transaction.hide(currentFragment).add(R.id.container, fragment).commit();
                } else {
                    transaction.hide(currentFragment).show(fragment).commit();
                }
            }
        } else {
            transaction.add(R.id.container, fragment).commit();
        }
        // Updated even when no transaction ran, so the next call compares against what is actually
        // visible.
        currentFragment = fragment;
    }
}
