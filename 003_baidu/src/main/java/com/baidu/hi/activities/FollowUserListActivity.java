/*
 * Lists contacts in a FollowUserListFragment and, when one is tapped, opens FollowSettingActivity
 * for that friend's imid.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ContactListAdapter;
import com.baidu.hi.entity.Friend;

public class FollowUserListActivity extends BaseActivity implements ContactListAdapter.OnItemClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_user_list;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context activityContext) {

    }

    @Override
    protected void initParam(Context activityContext) {
        // The fragment gets its page and row layouts and reports taps to this activity. It
        // replaces whatever is in R.id.content.
        FollowUserListFragment fragment = FollowUserListFragment.newInstance(
                R.layout.fragment_follow_setting_user_list, R.layout.contact_recent_item2);
        fragment.setItemListener(this);
        fragment.setUseCustomLayoutManager(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    protected void initView(Context activityContext) {

    }

    @Override
    public void onItemClick(int pos, Friend friend, View ambientView) {
        // A null friend is ignored, so no settings screen opens.
        if (friend == null) {
            return;
        }
        Intent intent = new Intent(this, FollowSettingActivity.class);
        // FollowSettingActivity reads this as currentUserId, and falls back to 0 when it is
        // absent.
        intent.putExtra(FollowSettingActivity.KEY_USER_ID, friend.getImid());
        startActivity(intent);
    }
}
