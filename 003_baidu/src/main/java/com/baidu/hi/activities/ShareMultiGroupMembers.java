/*
 * Shows a group's members in a five-column grid inside a dialog-style activity, with a title built
 * from the group name and member count. initView puts the intent's group id into a placeholder
 * Group, and initParam, once that gid is set, swaps in the cached record. onCreate requests group
 * info and members and shows a progress dialog when getGroupMember returns true.
 * GroupMembersHandler forwards update messages to handleMessage, which starts a
 * GroupMembersLoadTask. The task reads and sorts members, then hands them to the adapter and to
 * groupMembersList, whose size initTitle puts in the title.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.adapter.MultiGroupDetailAdapter;
import com.baidu.hi.data.GroupMemberManager;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 群成员
 *
 */
public class ShareMultiGroupMembers extends DialogActivity {
    private static final String TAG = "ShareMultiGroupMembers";
    /**
     * Column count of the member grid.
     */
    private static final int CHILD_SIZE = 5;
    private LinearLayout back;
    private ProgressDialog dialog;
    Context context;
    /**
     * Starts as an empty Group whose gid comes from the intent. initParam may replace it with the
     * cached record or with null, which later code checks before use.
     */
    Group group = new Group();
    TextView dialogName;
    private final GroupMembersHandler groupMemberHandler = new GroupMembersHandler(this);
    /**
     * Last loaded member list. Its size is the count in the title, and it is 0 before the first
     * load finishes.
     */
    List<GroupMember> groupMembersList;
    MultiGroupDetailAdapter membersAdapter;

    /**
     * Holds the activity weakly, so queued messages are dropped once it has been collected.
     */
    private static class GroupMembersHandler extends Handler {
        private final WeakReference<ShareMultiGroupMembers> activityRef;

        GroupMembersHandler(final ShareMultiGroupMembers activity) {
            activityRef = new WeakReference<ShareMultiGroupMembers>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ShareMultiGroupMembers activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Member-change codes reload the list. Code 4121 also closes the progress dialog, and 4115
     * (member fetch failed) closes it and shows a toast. The title is rebuilt after every message,
     * including unknown codes.
     */
    void handleMessage(Message msg) {
        LogUtil.i(TAG, "msg.what:" + msg.what);
        switch (msg.what) {
        case 4113:
        case 4114:
        case 66045: {
            updateGroupMember();
            break;
        }
        case 4121: {
            updateGroupMember();
            closeDialogAndAnimation();
            break;
        }
        case 4115: {//获取群成员失败
            LogUtil.i(TAG, "data::GROUP_MEMBER_FAILED");
            closeDialogAndAnimation();
            MiscUtils.showToast(R.string.group_member_get_failed);
            break;
        }
        }
        initTitle();
    }

    @Override
    protected Handler initHandler() {
        return groupMemberHandler;
    }

    @Override
    protected void initListener(Context context) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // Replaces the placeholder with the cached group. getGroup may return null, which stops
        // title setup here.
        if (group != null && group.gid != 0L) {
            LogUtil.i(TAG, "获取群成员::" + group.gid);
            group = GroupManager.getInstance().getGroup(group.gid);
        }
        if (group == null) {
            return;
        }
        LogUtil.i(TAG, "group::" + group.toString());
        // No title is built while the group name is null or empty.
        if (StringUtil2.isNull(group.groupName)) {// 群名为null或者为""
            return;
        }
        initTitle();
    }

    @SuppressLint("StaticFieldLeak")
    class GroupMembersLoadTask extends AsyncTask<Void, Void, List<GroupMember>> {
        /**
         * Returns an empty list when there is no group. Otherwise it passes an empty id list to
         * getMembers and sorts the result with the adapter's own order before returning.
         */
        protected List<GroupMember> loadMembers(Void... params) {
            List<Long> imIds = new ArrayList<Long>();
            if (group == null) {
                return new ArrayList<GroupMember>();
            }
            List<GroupMember> members = GroupMemberManager.getInstance().getMembers(group.gid, imIds);
            MultiGroupDetailAdapter.sortMembers(members);
            return members;
        }

        @Override
        protected List<GroupMember> doInBackground(Void... params) {
            return loadMembers(params);
        }

        /**
         * Runs from onPostExecute on the UI thread, so the adapter can be updated here. An empty
         * result keeps the previous list and title.
         */
        protected void onMembersLoaded(List<GroupMember> members) {
            if (group == null
                    || members.size() <= 0) {
                return;
            }
            membersAdapter.setItems(members);
            groupMembersList = members;
            initTitle();
        }

        @Override
        protected void onPostExecute(List<GroupMember> members) {
            onMembersLoaded(members);
        }

    }
    private void updateGroupMember() {
        // Each call starts a new load task; earlier tasks are not cancelled.
        synchronized (ShareMultiGroupMembers.this) {
            new GroupMembersLoadTask().execute();
        }
    }
    /**
     * Builds the title in a task given to TaskExecutor and posts the text back through dialogName
     * so the view is set on its own thread. A name longer than 9 characters is cut to its first 9
     * plus an ellipsis string, so a 12-character name keeps 9. The member-count string is then
     * appended.
     */
    void initTitle() {
        if(group == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                if(groupMembersList != null){
                    count = groupMembersList.size();
                }
                String tempChatName = group.groupName;
                StringBuilder sBuilder = new StringBuilder();
                if (StringUtil2.isNotNull(tempChatName) && tempChatName.length() > 9) {
                    sBuilder.append(tempChatName, 0, 9);
                    sBuilder.append(context.getResources().getString(R.string.topic_sys_message_ellipsis));
                } else {
                    sBuilder.append(tempChatName);
                }
                String appendTemp = context.getResources().
                        getString(R.string.topic_member_num, count);
                sBuilder.append(appendTemp);
                final  String chatNameText = sBuilder.toString();
                dialogName.post(new Runnable() {
                    @Override
                    public void run() {
                        dialogName.setText(chatNameText);
                    }
                });
            }
        });
    }

    @Override
    protected void initView(Context context) {
        back = (LinearLayout) findViewById(R.id.back);
        dialogName = (TextView) findViewById(R.id.share_dialog_name);
        // Fills the placeholder's gid from the intent; initParam and onCreate read it.
        group.gid = IntentUtil.getLong(ShareMultiGroupMembers.this, "group_id");

        RecyclerView groupTopicMembers = (RecyclerView) findViewById(R.id.list_topic_member_header);
        List<GroupMember> members = new ArrayList<>();
        // 初始化群成员
        if (null == membersAdapter) {
            // Created once with an empty list; GroupMembersLoadTask fills it later.
            membersAdapter = new MultiGroupDetailAdapter(members);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(ShareMultiGroupMembers.this, CHILD_SIZE);
        groupTopicMembers.setLayoutManager(layoutManager);
        groupTopicMembers.setAdapter(membersAdapter);
        groupTopicMembers.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading pauses while dragging or settling and resumes when idle. The
                // adapter is then refreshed so rows drawn during the pause get their images.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://闲置
                        ImageLoader2.getInstance().resume();
                        membersAdapter.notifyDataSetChanged();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://拖拽
                        ImageLoader2.getInstance().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ImageLoader2.getInstance().pause();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_multi_dialog_topic_detail;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; openDialog and the title task read this field.
        context = ShareMultiGroupMembers.this;
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        if (group != null) {
            GroupManager.getInstance().requestGroupInfo(group.gid);
            // A true result shows the progress dialog, which the 4121 or 4115 message later
            // closes. Otherwise any dialog already open is dismissed.
            if (GroupMemberLogic.getInstance().getGroupMember(group.gid, 0, group.memberTimestamp)) {
                openDialog();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * 打开对话框。
     */
    private void openDialog() {
        // Created once and reused on later calls. It is cancelable, so the user can dismiss it
        // before members arrive.
        if (dialog == null) {
            String msg = getResources().getString(R.string.group_member_searching);
            dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(msg);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
        }
        dialog.show();
    }

    /**
     * 依照情况关闭对话框。
     */
    private void closeDialogAndAnimation() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
