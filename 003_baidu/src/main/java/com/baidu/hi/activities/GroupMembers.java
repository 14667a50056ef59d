/*
 * Shows one group's member list and also serves as a picker that chooses the member a group is
 * transferred to, depending on the intent action read in initView. The group id comes from the
 * intent, initParam swaps the blank Group for the stored one, and refreshGroupMembers reloads the
 * list, adapter and title after a short delay. Network results arrive as codes on
 * GroupMemberHandler, which reloads the list, closes the progress dialog, requests group cards or
 * shows toasts. Long-pressing a member records selectedMemberId and opens a menu, and
 * groupMemberOptionsClickListener acts on the chosen entry. A search panel, the add-member screen
 * and chat screens are started from here.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.GroupMemberListAdapter;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.data.GroupMemberManager;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.eapp.event.GetAllEmployeeFinishEvent;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.group.applogic.GroupCardManager;
import com.baidu.hi.group.applogic.GroupCardManager.CardCallback;
import com.baidu.hi.group.cache.GroupCard;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.search.SearchPanel.SearchActionListener;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.DelayedTask;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.IntentUtil.IntentBuilder;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 群成员设置LOGIC.
 *
 */
public class GroupMembers extends BaseActivity implements View.OnClickListener, CardCallback, DataLoadCallback {

    private static final String TAG = "GroupMember";
    private final static String ACTION_SELECT_MEMBER = "ACTION_SELECT_MEMBER";
    /**
     * Request code given to DataLoader together with this activity as callback; loadData and
     * loadFinish below act only on this code.
     */
    private static final int QUERY_GROUP_MANAGER_AUTH = 100;
    /**
     * Request code used when the add-member screen is started from the forward button;
     * onActivityResult is empty, so the returned result is ignored.
     */
    private static final int REQUEST_CODE_ADD_MEMBERS = 16;
    /**
     * Starts as a blank Group; initView writes the intent's gid into it, and initParam then
     * replaces it with the stored group, which may be null.
     */
    Group group = new Group();

    /**
     * Handed to the adapter at construction so that avatar responses for list rows come back to
     * MemberHeadImageCallback.
     */
    private final MemberHeadImageCallback memberHeadImage = new MemberHeadImageCallback();

    NaviBar naviBar;

    SearchPanel searchListView;

    FrameLayout mainFrame;

    LinearLayout mainPage;

    ListView groupMember;

    GroupMemberListAdapter membersAdapter;

    // 群成员列表
    List<GroupMember> groupMembersList;

    // 群成员数量
    int memberCount = 0;

    // 群里在线的人数
    int memberOnline = 0;

    /**
     * Created on the first openDialog call and reused after that; closeDialogAndAnimation only
     * dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * Written by loadData and read by loadFinish for QUERY_GROUP_MANAGER_AUTH; it decides whether
     * the add-member button is shown.
     */
    private boolean isGroupManager;

    /**
     * True only when the launching intent's action equals ACTION_SELECT_MEMBER; it switches
     * titles, forward button, item clicks and search into the transfer-picker behaviour.
     */
    boolean isSelectMemberAction = false;

    //进入选择群成员列表界面
    public static void selectGroupMembers(Activity activity, long gid) {
        // Sets the ACTION_SELECT_MEMBER action so that initView turns on picker mode, and passes
        // the group id under the "group_id" extra that initView reads.
        Intent intent = new Intent(activity, GroupMembers.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("group_id", gid);
        intent.setAction(ACTION_SELECT_MEMBER);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling closes the screen; every other direction is ignored.
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity only through a weak reference, so messages still queued do not keep a
     * finished activity reachable.
     */
    private static class GroupMemberHandler extends Handler{

        final WeakReference<GroupMembers> activityRef;

        GroupMemberHandler(GroupMembers activity) {
            activityRef = new WeakReference<GroupMembers>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "msg.what:"+msg.what);
            switch (msg.what) {
                // All three codes only trigger a delayed reload of the member list from local
                // storage.
                case 4113:
                case 4114:
                case 66045:
                    activityRef.get().refreshGroupMembers();
                    break;
                // This code reloads the list, dismisses the progress dialog opened by onCreate or
                // buttonRefresh, and then requests group cards; a successful card response reloads
                // the list again through onSuccess.
                case 4121:
                    activityRef.get().refreshGroupMembers();
                    activityRef.get().closeDialogAndAnimation();
                    activityRef.get().getGroupCards();
                    break;
                // This code also dismisses the progress dialog, so a failed fetch does not leave
                // it spinning.
                case 4115:
                    LogUtil.i(TAG, "data::" + "GROUP_MEMBER_FAILED");
                    activityRef.get().closeDialogAndAnimation();
                    MiscUtils.showToast(R.string.group_member_get_failed);
                    break;
                case 4116:
                    MiscUtils.showToast(R.string.group_member_get_refresh);
                    break;
                // The removed group's id is read from the message, and the screen closes only when
                // that id matches the group shown here; removals of other groups just get logged.
                case 99:
                    long gid = UIEvent.getInstance().getFriendIdFromMessage(msg);
                    if (gid == activityRef.get().group.gid) {
                        MiscUtils.showToast(R.string.chat_group_removed);
                        activityRef.get().finish();
                    }
                    LogUtil.i(TAG, "msg.arg1::" + msg.arg1 + ":gid::" + activityRef.get().group.gid);
                    break;
                // The toast depends on the StausCode carried in msg.obj; anything that is not a
                // StausCode gives no toast at all.
                case 66036:
                    if (msg.obj instanceof StausCode) {
                        StausCode stausCode = (StausCode)msg.obj;
                        if (stausCode == StausCode.SUCCESS) {
                            MiscUtils.showToast(R.string.group_add_manager_success);
                        } else if (stausCode == StausCode.PASSWORD_ERROR) {
                            MiscUtils.showToast(R.string.group_manage_reach_limit);
                        } else if (stausCode == StausCode.NO_USER) {
                            MiscUtils.showToast(R.string.group_cancel_manager_no_permissions);
                        } else {
                            MiscUtils.showToast(R.string.group_add_manager_failure);
                        }
                    }
                    break;
                case 66037:
                    if (msg.obj instanceof StausCode) {
                        StausCode stausCode = (StausCode)msg.obj;
                        if (stausCode == StausCode.SUCCESS) {
                            MiscUtils.showToast(R.string.group_cancel_manager_success);
                        } else if (stausCode == StausCode.NO_USER) {
                            MiscUtils.showToast(R.string.group_cancel_manager_no_permissions);
                        } else {
                            MiscUtils.showToast(R.string.group_cancel_manager_failure);
                        }
                    }
                    break;
                // Gives a timeout toast; the list and dialog are left unchanged.
                case 66039:
                    MiscUtils.showToast(R.string.group_manager_operation_timeout);
                    break;
                default:
                    break;
            }
            // Runs after every message, including codes the switch does not handle, so the title
            // and online counts are recomputed each time.
            activityRef.get().initTitle();
        }
    }

    /**
     * Created when the field is initialised and returned by initHandler, so the base class and
     * this code share one handler instance.
     */
    private final GroupMemberHandler groupMemberHandler = new GroupMemberHandler(
                    this);

    @Override
    protected Handler initHandler() {
        return groupMemberHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_member_layout_main;
    }

    @Override
    protected void initParam(Context context) {
        if (group != null) {
            // A gid of 0 means the intent carried no group id; the blank Group is then kept and no
            // stored group is looked up.
            if (group.gid != 0) {
                LogUtil.i(TAG, "获取群成员::" + group.gid);
                group = GroupManager.getInstance().getGroup(group.gid);
            }
            // The stored group can be missing, and in that case no title, forward button or member
            // list is set up.
            if (group != null) {
                LogUtil.i(TAG, "group::" + group.toString());
                // Picker mode uses a fixed title; a named group gets the name-plus-counts title
                // from initTitle; an unnamed group gets a generic hint.
                if (isSelectMemberAction) {
                    naviBar.setTitle(getString(R.string.select_transfer_member));
                } else if (!StringUtil2.isNull(group.groupName)) {
                    initTitle();
                } else {
                    naviBar.setTitle(getResources()
                            .getString(R.string.group_member_title_hint));
                }
                initNaviBarListener();
                refreshGroupMembers();
            }
        }
    }

    /**
     * 初始化NaviBar点击事件
     */
    void initNaviBarListener() {
        // In picker mode the forward button becomes a visible Cancel; otherwise its visibility is
        // left to the permission query that loadFinish completes.
        if (isSelectMemberAction) {
            naviBar.setForwardVisibility(View.VISIBLE);
            naviBar.setForwardTitle(getString(R.string.cancel));
        } else {
            DataLoader.getInstance().load(this, QUERY_GROUP_MANAGER_AUTH, this);
        }

        naviBar.setForwardListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In picker mode, passing 0 makes setGroupMemberSelectResult take its finish-only
                // branch, so Cancel just closes the screen.
                if (isSelectMemberAction) {
                    setGroupMemberSelectResult(0);
                } else {
                    IntentBuilder builder = new IntentBuilder(GroupMembers.this)
                            .setStartFrom("start_from_group_add_member")
                            .setGroupId(group.gid);
                    // The current member ids and their count are passed to the add-member screen
                    // only when the list is loaded and not empty; otherwise only the group id and
                    // source marker are sent.
                    if (groupMembersList != null && groupMembersList.size() > 0) {
                        long[] idArr = getGroupMembersId();
                        builder.setMemberIds(idArr).setMemberCount(idArr.length);
                    }
                    builder.startForResult(REQUEST_CODE_ADD_MEMBERS);
                }
            }
        });

    }

    @Override
    protected void initView(Context context) {
        // Runs before initParam reads group.gid; an action different from ACTION_SELECT_MEMBER, or
        // no action, leaves picker mode off.
        group.gid = IntentUtil.getLongExtra(this, "group_id");
        if (getIntent() != null && StringUtil2.isNotNull(getIntent().getAction())) {
            isSelectMemberAction = getIntent().getAction().equals(ACTION_SELECT_MEMBER);
        }

        naviBar = (NaviBar) findViewById(R.id.navibar_layout);

        groupMember = (ListView) findViewById(R.id.groupMember_listView);
        // The editable search box is hidden and search_tv is shown in its place; tapping it opens
        // the SearchPanel through onSearchGroupMemberClick.
        findViewById(R.id.search_edit).setVisibility(View.GONE);
        searchTv = (TextView) findViewById(R.id.search_tv);
        searchTv.setVisibility(View.VISIBLE);
        groupMember.setHeaderDividersEnabled(true);
        groupMember.setEmptyView(findViewById(R.id.no_msg));
        // The adapter starts with no members; refreshGroupMembers later fills it through
        // setMembers.
        membersAdapter = new GroupMemberListAdapter(context, null,
                memberHeadImage);
        groupMember.setAdapter(membersAdapter);
        groupMember.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused during a fling or a touch scroll and resumed when
                // scrolling stops; the notifyDataSetChanged on idle rebinds the visible rows so
                // they can request their avatars again.
                switch (scrollState) {
                    case SCROLL_STATE_FLING:

                        ImageLoader2.getInstance().pause();
                        break;
                    case SCROLL_STATE_IDLE:
                        ImageLoader2.getInstance().resume();
                        membersAdapter.notifyDataSetChanged();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:

                        ImageLoader2.getInstance().pause();
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void initListener(Context context) {
        searchTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearchGroupMemberClick();
            }
        });
        groupMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The member's id is read from the tag that the row keeps on its friend_head view;
                // a row without that view does nothing.
                if (view == null) {
                    LogUtil.i("NullP", "View isNull");
                    return;
                }
                View headView = view.findViewById(R.id.friend_head);
                LogUtil.i("NullP", "View ?:" + headView);
                if (headView != null) {
                    long userid = (Long) headView.getTag(R.id.tag_imageview_id);
                    LogUtil.i("NullP", "USER ?:" + AccountUtil.getInstance().getCurrentUser());
                    // Tapping yourself does nothing; if no current user is known, every tapped
                    // member is treated as someone else.
                    if (AccountUtil.getInstance().getCurrentUser() == null || userid != AccountUtil.getInstance().getCurrentUserId()) {
                        if (isSelectMemberAction) {
                            setGroupMemberSelectResult(userid);
                        } else {
                            // Each Chat activity in the inherited activities collection is
                            // finished before the new chat is started with the tapped member's id.
                            for (Activity act : activities){
                                if (act instanceof Chat) {
                                    act.finish();
                                }
                            }
                            IntentUtil.startActivity(context, Chat.class,
                                    "chatUserImid", userid);
                        }
                        return;
                    }
                }
            }
        });

        groupMember.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses act only outside picker mode, and the event is always consumed
                // because every path returns true.
                if (!isSelectMemberAction) {
                    List<GroupMember> members = membersAdapter.getMembers();
                    GroupMember groupMember = members.get(position);
                    if (groupMember != null) {
                        // The id is saved for groupMemberOptionsClickListener, which runs after
                        // the menu choice; long-pressing yourself opens no menu.
                        selectedMemberId = groupMember.friendId;
                        if(AccountUtil.getInstance().getCurrentUser() == null || selectedMemberId == AccountUtil.getInstance().getCurrentUserId()){
                            return true;
                        }

                        // Despite its name, this holds the tapped member's identityType, which is
                        // compared with the current user's own entry below.
                        int currentUserGroupStyle = groupMember.identityType;
                        long currentUserId = AccountUtil.getInstance().getCurrentUser().imid;
                        GroupMember currentMember = GroupMemberManager.getInstance()
                                .getMember(group.gid, currentUserId);
                        GroupMember selectedMember = GroupMemberManager.getInstance()
                                .getMember(group.gid, selectedMemberId);

                        String userName = groupMember.getDisplayName();

                        List<String> clickMenuItems = new ArrayList<>();
                        // The delete entry appears when the current user's identityType is higher
                        // than the tapped member's; a current identityType of 2 also adds the
                        // cancel entry when the tapped member's is 1 and the add entry otherwise.
                        // For example, current 2 and tapped 1 gives delete and cancel.
                        if (currentMember != null) {
                            if (currentMember.identityType > currentUserGroupStyle) {
                                clickMenuItems.add(getString(R.string.group_member_delete));
                            }
                            if (currentMember.identityType == 2) {
                                if (selectedMember.identityType == 1) {
                                    clickMenuItems.add(getString(R.string.group_cancel_manager));
                                } else {
                                    clickMenuItems.add(getString(R.string.group_add_manager));
                                }
                            }
                        }

                        // The dialog title is the tapped member's display name with newlines
                        // turned into spaces; with no menu entries no dialog is shown.
                        String title = userName.trim().replace("\n", " ");
                        if (clickMenuItems.size() > 0) {
                            String[] items = clickMenuItems.toArray(new String[0]);
                            DialogManager.getInstance().showListDialog(GroupMembers.this , title,
                                    items, groupMemberOptionsClickListener);
                            return true;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Returns the ids in list order, an empty array for an empty list, and null when no list has
     * been loaded yet.
     */
    long[] getGroupMembersId(){
        if(groupMembersList == null) {
            return null;
        }
        long[] arr = new long[groupMembersList.size()];
        int i = 0;
        for(GroupMember groupMember : groupMembersList){
            arr[i] = groupMember.friendId;
            i++;
        }
        return arr;
    }

    /**
     * 刷新群成员
     */
    void refreshGroupMembers() {
        // Any refresh already scheduled is cancelled first and a new DelayedTask is created with
        // delay 200; the reload itself runs inside that task.
        if (lastRefreshTimer != null) {
            lastRefreshTimer.cancel();
        }
        lastRefreshTimer = new DelayedTask(new Runnable() {

            @Override
            public void run() {
                LogUtil.d(TAG, "GroupMembers::refreshGroupMembers");

                List<Long> scope = new ArrayList<Long>();

                // The scope is empty in normal mode and holds only the current user's id in picker
                // mode; it is passed on unchanged to getMembers.
                if (isSelectMemberAction) {
                    scope.add(AccountUtil.getInstance().getCurrentUserId());
                }

                groupMembersList = GroupMemberManager.getInstance()
                        .getMembers(group.gid, scope);
                GroupMemberListAdapter.sortMembers(groupMembersList);
                // Adapter and title updates are posted to the list view, so they run on the UI
                // thread whichever thread runs this task.
                groupMember.post(new Runnable() {

                    @Override
                    public void run() {
                        membersAdapter.setMembers(groupMembersList);
                        membersAdapter.notifyDataSetChanged();
                        // Re-running initNaviBarListener on every refresh also repeats the
                        // permission query in normal mode, so the add button follows the current
                        // member data.
                        initNaviBarListener();
                        initTitle();
                    }
                });
            }
        }, 200);
    }
    // 刷新的延迟工具
    private DelayedTask lastRefreshTimer;

    public void buttonRefresh(View v) {
        // A manual refresh happens only for a known group while online; the dialog is closed again
        // at once when getGroupMember returns false, and otherwise the handler closes it on the
        // success or failure code.
        if (group != null && group.gid != 0 && HiApplication.isOnline()) {
            openDialog();
            if (!GroupMemberLogic.getInstance().getGroupMember(group.gid, 0, group.memberTimestamp)) {
                closeDialogAndAnimation();
                return;
            }
        }
    }

    /**
     * 打开对话框.
     */
    private void openDialog(){
        // Built once with the context field, which onCreate sets; the dialog stays cancelable, so
        // the user can dismiss it before a result arrives.
        if(dialog == null) {
            String sendMessageStr = getResources().getString(R.string.group_member_searching);
            dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(sendMessageStr);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
        }
        dialog.show();
    }

    /**
     * 关闭对话框和动画.
     */
    void closeDialogAndAnimation(){
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 设置群成员选定结果
     */
    void setGroupMemberSelectResult(final long imid) {
        // An id of 0 or less only closes the screen; this is the path the Cancel button takes in
        // picker mode.
        if (imid > 0) {
            GroupMember gm = GroupMemberManager.getInstance()
                    .getMember(group.gid, imid);
            Friend f =
                    FriendManager.getInstance().getFriend(imid);
            // Nothing happens when the member is not in the local member store; the name falls
            // back to the friend record and then to an empty string, with newlines removed.
            if (gm == null) {
                return;
            }
            String userName = gm.getDisplayName();
            if (userName == null && f != null) {
                userName = f.getDisplayName();
            }
            userName = userName == null ? "" : userName.replace("\n", "");
            // Groups with a positive corpId use a different confirmation text; both texts are
            // filled with the group name and the member name.
            String strMsg = group.corpId > 0
                    ? getString(R.string.corp_group_transfer_tip, group.groupName, userName)
                    : getString(R.string.group_transfer_tip, group.groupName, userName);
            DialogManager.getInstance().showConfirmDialog("", strMsg, getString(R.string.button_cancel),
                    getString(R.string.button_confirm), new DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            // Confirming starts the transfer and closes the screen; the cancel
                            // side only closes the dialog.
                            GroupManager.getInstance().startTransferGroup(group.gid, imid);
                            finish();
                            return true;
                        }

                    });
        } else {
            finish();
        }
    }

    /**
     * 获取组成员显示头像回调
     */
    public class MemberHeadImageCallback implements ImageResponseListener {
        MemberHeadImageCallback() {
        }

        @Override
        public void onImageResponse(final ImageResult response) {

            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (response.isSuccess()) {
                        switch (response.getImageRequest().displayImageType) {
                            // Only displayImageType 4 is handled; other types and failed responses
                            // are ignored.
                            case 4:
                                long tagId = response.getImageRequest().targetId;
                                ImageView imageView = (ImageView) groupMember
                                        .findViewWithTag(tagId);
                                if (imageView != null) {
                                    if (response.getBitmap() != null) {
                                        Bitmap mBitmap = response.getBitmap();
                                        imageView.setImageBitmap(mBitmap);
                                        // The bitmap is cached under the file name plus "@7"
                                        // before any grayscale step, so the cached copy is the
                                        // original colour bitmap.
                                        ImageLoader2.getInstance().putCache(
                                                response.getImageRequest().fileFullName + "@"
                                                        + 7,
                                                mBitmap);
                                        Object secondObj = imageView.getTag(R.id.tag_second);
                                        if (secondObj != null) {
                                            int  second = (Integer) secondObj;

                                            // The avatar is shown in grayscale when the view's
                                            // tag_second value is 5 or 6, or when the app status
                                            // is OFFLINE.
                                            if ( second == 5
                                                    || second == 6
                                                    || HiApplication
                                                    .getAppStatus2() == HiApplication.AppStatus.OFFLINE) {
                                                Drawable drawable = imageView
                                                        .getDrawable();
                                                Drawable d = MiscUtils
                                                        .toGrayscale(drawable);
                                                imageView
                                                        .setImageDrawable(d);
                                            }
                                        }
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
            });

        }
    }

    // 搜索群成员
    void onSearchGroupMemberClick() {
        // The layouts and the search bar position are looked up on each tap; the panel is created
        // on the first tap only and reused later.
        mainPage = (LinearLayout) findViewById(R.id.groupMember_mainLayout);
        mainFrame = (FrameLayout) findViewById(R.id.groupMember_frame_layout);
        float searchBarHeight = ((RelativeLayout) findViewById(R.id.search_box2)).getTop();
        if (searchListView == null) {
            searchListView = new SearchPanel(GroupMembers.this, mainFrame, mainPage,
                    searchBarHeight, new SearchActionListener() {
                @Override
                public void showAmEndProcessor() {
                }

                @Override
                public void hideAmEndProcessor() {
                }

                @Override
                public void onSearchTextChanged(String key) {
                    // Each change of the search text runs a member search for this group, passing
                    // the picker flag and the panel's own result listener.
                    ContactDataLogic.getInstance().searchTopicMembersFlagged(key,
                            group.gid,
                            isSelectMemberAction,
                            searchListView.getGlobalSearchListener(),
                            false);
                }

                @Override
                public void onItemClicked(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (view == null) {
                        LogUtil.i("NullP", "View isNull");
                        return;
                    }
                    View headView = view
                            .findViewById(R.id.friend_head);
                    LogUtil.i("NullP", "View ?:" + headView);
                    long userid = (Long) headView.getTag(R.id.tag_imageview_id);
                    LogUtil.i("NullP", "USER ?:" + AccountUtil.getInstance().getCurrentUser());
                    // Uses the same rule as the main list: your own entry is ignored, picker mode
                    // asks for transfer confirmation, and normal mode opens a chat; open Chat
                    // activities are not finished here.
                    if (userid != AccountUtil.getInstance().getCurrentUserId()) {
                        if (isSelectMemberAction) {
                            setGroupMemberSelectResult(userid);
                        } else {
                            IntentUtil.startActivity(context, Chat.class,
                                    "chatUserImid", userid);
                        }
                    }
                }

                @Override
                public void onItemLongClicked(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });
        }
        searchListView.showSearchWithHint(getString(R.string.group_member_search_hint));
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    /**
     * Set by a long press and read by the options listener; only the delete path resets it to 0.
     */
    Long selectedMemberId = 0L;

    /**
     * Picker mode and a missing group set the title at once; otherwise the counts and title are
     * computed on a TaskExecutor thread and posted back to the NaviBar.
     */
    void initTitle() {
        if (isSelectMemberAction) {
            naviBar.setTitle(getString(R.string.select_transfer_member));
        } else if (group != null) {
            TaskExecutor.getInstance().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // When no list is loaded, memberCount keeps its earlier value, which
                            // may have come from setMemberCount.
                            if (groupMembersList != null) {
                                memberCount = groupMembersList.size();
                            }
                            memberOnline = GroupMemberManager
                                    .getInstance()
                                    .getOnlineCount(group.gid);
                            Locale locale = Locale.getDefault();
                            String title = group.groupName != null ? group.groupName : "";
                            try {
                                // The name is cut to 12 by MiscUtils.truncateByBytes, and an
                                // ellipsis is added only when the length changed. For example, a
                                // cut name with 3 online out of 10 members becomes name…(3/10).
                                title = MiscUtils.truncateByBytes(title,12,"");
                            }catch (Exception e){
                                LogUtil.e(TAG,"",e);
                            }
                            if(group.groupName != null && title.length() != group.groupName.length()) {
                                title += "…";
                            }
                            final String fullTitle = title + String
                                    .format(locale, "(%1$d/%2$d)",
                                            memberOnline, memberCount);
                            naviBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    naviBar.setTitle(fullTitle);
                                }
                            });
                        }
                    });
       } else {
            naviBar.setTitle(getResources()
                    .getString(R.string.group_member_title_hint));
       }
    }

    private TextView searchTv;

    @Override
    public void onClick(View v) {
    }

    void getGroupCards() {
        // Cards are requested only when the group exists in local storage; this activity is the
        // callback, and onSuccess reloads the list.
        if (group != null) {
            //如果本地有群信息，则获取群名片信息，否则不获取
           if (GroupManager.getInstance().getGroup(group.gid) != null)  {
               GroupCardManager.getInstance().requestCards(group.gid, group.cardTimestamp, this);
           }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context field is assigned before the base onCreate runs, and openDialog and the
        // click listeners read it later.
        context = GroupMembers.this;
        super.onCreate(savedInstanceState);
        // Registers for event-bus events such as GetAllEmployeeFinishEvent; onDestroy undoes this.
        HiApplication.getInstance().registerBus(this);
        if (group != null) {
            GroupMemberLogic.getInstance().ensureGroupOwner(group.gid);
            // The dialog opens only when getGroupMember returns true, meaning a fetch was started;
            // the handler closes it on the success or failure code.
            boolean flag = GroupMemberLogic.getInstance().getGroupMember(group.gid, 0, group.memberTimestamp);
            if (flag) {
                openDialog();
            } else {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so a destroyed activity gets no more bus events.
        HiApplication.getInstance().unregisterBus(this);
    }

    @Subscribe
    public void onGetAllEmployeeFinishEvent(GetAllEmployeeFinishEvent event){
        // Any non-null event reloads the list after the usual delay.
        if (event != null) {
            refreshGroupMembers();
        }
    }

    Context context;

    /**
     * Identifies the chosen menu entry by comparing its text with the same string resources the
     * long-press menu was built from, so the labels must stay in step.
     */
    final AdapterView.OnItemClickListener groupMemberOptionsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == null || parent.getAdapter() == null) {
                return;
            }
            if (!(parent.getAdapter() instanceof BaseAdapter)) {
                return;
            }
            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            if (adapter == null || adapter.getItem(position) == null) {
                return;
            }
            String item = adapter.getItem(position).toString();
            if (item.equals(getString(R.string.group_member_delete))) {
                // Opens the delete screen with the member id and group id, then clears the
                // selection.
                if (selectedMemberId != 0) {
                    IntentUtil.startActivity(GroupMembers.this,
                            DeleteGroupMember.class, "imId",
                            selectedMemberId, "gid",
                            group.gid);
                    selectedMemberId = 0L;
                }
            } else if (item.equals(getString(R.string.group_cancel_manager))) {
                // The cancel and add entries act only when a member is selected and the network
                // check passes, and they do not clear selectedMemberId.
                if (selectedMemberId != 0L
                        && NetworkUtil.checkNetworkWithToast()) {
                    GroupMemberLogic.getInstance().requestMemberProfile(group.gid,
                            selectedMemberId);
                }
            } else if(item.equals(getString(R.string.group_add_manager))) {
                if (selectedMemberId != 0L
                        && NetworkUtil.checkNetworkWithToast()) {
                    GroupMemberLogic.getInstance()
                            .requestMemberInfo(group.gid, selectedMemberId);
                }
            }
        }
    };

    @Override
    public void onSuccess(List<GroupCard> groupCards) {
        // A null or empty card list causes no reload; otherwise the refresh is scheduled from the
        // UI thread.
        if (groupCards != null && !groupCards.isEmpty())  { //如果群名片列表不为空
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshGroupMembers();
                }
            });
        }
    }

    @Override
    public void loadData(int requestCode) {
        switch (requestCode) {
            case QUERY_GROUP_MANAGER_AUTH:
                long gid = group.gid;
                long uid = AccountUtil.getInstance().getCurrentUserId();
                // The flag is the result of GroupMemberLogic.isFriend for this group and the
                // current user.
                isGroupManager = GroupMemberLogic.getInstance().isFriend(gid, uid);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadFinish(int requestCode) {
        switch (requestCode) {
            case QUERY_GROUP_MANAGER_AUTH:
                // The add-member icon is shown when the flag is true; INVISIBLE rather than GONE
                // keeps the button's space in the bar.
                if (isGroupManager) {
                    naviBar.setForwardImg(R.drawable.ic_group_add_member_selector);
                    naviBar.setForwardVisibility(View.VISIBLE);
                } else {
                    naviBar.setForwardVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the main page is shown and the search panel is active, Back is forwarded to the
        // panel, search is turned off and the list is redrawn; the key is then consumed, so the
        // screen stays open.
        if (mainPage != null && mainPage.isShown()) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && searchListView != null) {
                if (searchListView.isSearchActive()) {
                    searchListView.dispatchKey(event);
                    searchListView.setSearchActive(false);
                    membersAdapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setNaviBarEnable(boolean isEnable) {
        naviBar.setForwardEnable(isEnable);
    }

    public void setMemberCount(int memberCount) {
        // The value lasts only until initTitle next runs with a loaded list, which overwrites it
        // with the list size.
        this.memberCount = memberCount;
    }

}
