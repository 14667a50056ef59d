/*
 * Shows a group's name, id, icon, announcement and introduction for a Group passed in the intent,
 * and offers a join action. initView finds the views, then initParam reads the group, finishes if
 * it is absent, sets the enterprise flag icon, asks GroupManager for the group when it isn't
 * cached and calls refreshView. groupInfoHandler reacts to three message types: a removal notice
 * for this group closes the screen, a fresh Group with the same gid replaces the field and
 * refreshes the views, and this group appearing in GroupManager's cache swaps to GroupInfo. The
 * group field is shared by all these paths.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.Group;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.RoundImageView;

/**
 * 群聊信息
 *
 */
public class GroupUnjoinedInfo extends BaseActivity {
    private static final String TAG = "GroupUnjoinedInfo";

    Group group;

    private TextView groupName;

    private TextView groupId;

    private RoundImageView groupIcon;

    private LinearLayout groupAnnouncementLayout;

    private TextView groupAnnouncement;

    private TextView groupIntroduction;
    
    @SuppressLint("HandlerLeak")
    private final Handler groupInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    long mId = UIEvent.getInstance().getFriendIdFromMessage(msg);
                    // Only a notice carrying this screen's gid acts; messages about other groups
                    // are ignored.
                    if(mId == group.gid){
                        // 被踢出群通知
                        MiscUtils.showToast(R.string.chat_group_removed);
                        finish();
                    }
                    break;
                case 12328:
                	Group g = (Group)msg.obj;
                	// Replaces the field only for the same gid, so updates for other groups never
                	// overwrite this screen's data.
                	if(g != null && group != null && g.gid == group.gid){
                		group = g;
                		refreshView();
                	}
                	break;
                case 4113:
                    long id = UIEvent.getInstance().getFriendIdFromMessage(msg);
                    // Acts only when the id is valid, matches this group, and GroupManager now
                    // holds the group; the screen then closes and opens GroupInfo with the gid
                    // under "chat_intent_chatId".
                    if (-1 != id && null != group && (id == group.gid)
                            && GroupManager.getInstance().getGroup(id) != null) {
                        finish();
                        IntentUtil.startActivity(GroupUnjoinedInfo.this, GroupInfo.class, "chat_intent_chatId"
                                , group.gid);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private void setHeaderImage(long groupId, String headUrl, String nickName, ImageView iv) {
    	// The header URL is rebuilt by Group.buildHeadUrl and used as the loader key, with the
    	// default group icon as the fallback image.
    	String loadedKey = Group.buildHeadUrl(headUrl);
        ImageLoader2.getInstance().loadHeadImage(loadedKey, nickName, R.drawable.default_headicon_group, iv, groupId,
                true, "GroupUnjoinedInfo");
    }
    
    /**
     * 加入群
     * 
     * @param view
     *            view
     */
    public void buttonGroupJoin(View view) {
        // Joining is offered only when a group is loaded and the current user is not its owner;
        // otherwise a toast is shown.
        if (null != group && AccountUtil.getInstance().getCurrentUserId() != group.ownerId) {
            LogUtil.i(TAG, "GroupUnjoinedInfo加入群");
            IntentUtil.startJoinGroup(this, group.getDisplayName(), group.gid);
        } else {
            MiscUtils.showToast(R.string.group_info_null);
        }
    }
    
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

    public Group getGroup() {
        return group;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_info_layout_main_unjoined;
    }
    
    @Override
    protected Handler initHandler() {
        return groupInfoHandler;
    }
    
    @Override
    protected void initListener(Context context) {
        
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void initParam(Context context) {  
        Bundle bundle = getIntent().getExtras();
        group = bundle.getParcelable("chat_intent_group_entity");
        
        // The "corp_id" extra, when present, decides the flag icon; group.corpId is consulted only
        // when the extra is absent.
        String groupmark = IntentUtil.getStringExtra(this, "corp_id");

        if (group == null) {
            finish();
            return;
        }
        
        // Example: extra "12" shows the flag; extra "0" shows none, even if group.corpId is
        // positive, because the else branch needs a null extra.
        if(null != groupmark && Integer.parseInt(groupmark) > 0) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.e_flag_icon);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            groupName.setCompoundDrawables(null, null, drawable, null);
        }
        else if (null == groupmark && group.corpId > 0) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.e_flag_icon);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            groupName.setCompoundDrawables(null, null, drawable, null);
        }
        
        // With no cached copy, a request is sent and the view is filled from the intent's data for
        // now; a later update message refreshes it.
        Group g = GroupManager.getInstance().getGroup(group.gid);
        if(g == null){
        	GroupManager.getInstance().sendGetGroupRequest(group.gid);
        }
        
        refreshView();   
    }
    
    @Override
    protected void initView(Context context) {
    	groupName = (TextView) findViewById(R.id.group_name);
        groupId = (TextView) findViewById(R.id.group_id);
        groupIcon = (RoundImageView)findViewById(R.id.group_icon);
        groupAnnouncementLayout = (LinearLayout) findViewById(R.id.group_announcement_layout);
        groupAnnouncement = (TextView) findViewById(R.id.group_announcement);
        groupIntroduction = (TextView) findViewById(R.id.group_introduction);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If group is still unset once the base class's onCreate has run, the activity closes
        // before loading the header image, which reads group's fields.
        if(group == null) {
        	finish();
        	return;
        }
        
        setHeaderImage(group.gid, group.head, group.getDisplayName(), groupIcon);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void refreshView() {
        groupName.setText(group.getDisplayName());
        // A gid of 0 leaves the id text as the layout set it.
        if (group.gid != 0) {
            groupId.setText(String.valueOf(group.gid));
        }
        Group cacheGroup = GroupManager.getInstance().getGroup(group.gid);
        // The section shows if the cache has an announcement, but the text is set only when
        // group.bulletin is non-null and the group is cached.
        if(cacheGroup != null && cacheGroup.bulletin != null) {
        	groupAnnouncementLayout.setVisibility(View.VISIBLE);
        	if(null != group.bulletin && null != cacheGroup){
        		groupAnnouncement.setText(group.bulletin);
        	}
        } else {
        	groupAnnouncementLayout.setVisibility(View.GONE);
        }
        // A null description leaves the previous introduction text in place.
        if(null != group.desc){
            groupIntroduction.setText(group.desc);
        }
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
