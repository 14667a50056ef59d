/*
 * Menu screen with three rows, each opening another activity: a row styled as a search box leads
 * to AddFriend, a group row to AddGroupAdvanced and a public-account row to AddPublicAccount.
 * initListener attaches click handlers to the rows that initView finds, so it needs those fields
 * already set. Opening the screen is logged once in onCreate.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.utils.ActionLogUtil;

public class AddFriendOrGroup extends BaseActivity {
    private RelativeLayout add_hi_rl;
    private RelativeLayout add_group_rl;
    private RelativeLayout add_public_rl;

    @Override
    protected void checkFling(final int direction) {
        // A rightward fling closes the screen; other directions are ignored.
        if (direction == GESTURE_FLING_RIGHT) {
            this.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Every touch goes through the base class's dispatchTouchProcess, and its result replaces
        // the default dispatch.
        return dispatchTouchProcess(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_friend_or_group;
    }

    @Override
    protected Handler initHandler() {
        // No handler is needed; every action here just starts another activity.
        return null;
    }

    /**
     * 初始化事件监听器
     */
    @Override
    protected void initListener(final Context context) {
        add_hi_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(AddFriendOrGroup.this, AddFriend.class);
                AddFriendOrGroup.this.startActivity(intent);
            }
        });
        add_group_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(AddFriendOrGroup.this, AddGroupAdvanced.class);
                AddFriendOrGroup.this.startActivity(intent);
            }
        });
        add_public_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(AddFriendOrGroup.this, AddPublicAccount.class);
                AddFriendOrGroup.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void initParam(final Context context) {
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView(final Context context) {
        add_hi_rl = (RelativeLayout) findViewById(R.id.search_box2);
        // The reused search box becomes a plain entry: its edit field is hidden and a text label
        // showing the friend-search hint takes its place, so tapping the row opens AddFriend
        // instead of accepting typing here.
        add_hi_rl.findViewById(R.id.search_edit).setVisibility(View.GONE);
        TextView add_hi_rl_txt = (TextView) add_hi_rl.findViewById(R.id.search_tv);
        add_hi_rl_txt.setVisibility(View.VISIBLE);
        add_hi_rl_txt.setText(R.string.hint_search_friend);
        add_group_rl = (RelativeLayout) findViewById(R.id.add_group_rl);
        add_public_rl = (RelativeLayout) findViewById(R.id.add_public_rl);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The opening is logged after the base setup in super.onCreate.
        ActionLogUtil.logAddFriendOrGroupOpen();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

}
