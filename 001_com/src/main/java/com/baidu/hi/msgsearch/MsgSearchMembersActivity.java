/*
 * Lists the members of one chat so the user can pick one and open that member's messages in
 * MembersRoamMsgActivity. initParam reads the chat type and id and calls initMemberData. For chat
 * type 2 that asks GroupMemberLogic for members and builds MembersAdapter; results arrive later as
 * handler messages that reload the adapter or report failure. A letter bar jumps within the list,
 * and a SearchPanel created on first use searches members by text. The list and the search results
 * both start the same activity with the same four extras.
 */
package com.baidu.hi.msgsearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMemberEntity;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.ui.AdapterDataListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.LetterSearchBar;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * @Description: 消息搜索中的成员模块
 */
public class MsgSearchMembersActivity extends BaseActivity implements ItemClickListener<GroupMemberEntity>, AdapterDataListener {

    private static final String TAG = "MsgSearchMembersActivity";
    /**
     * Returned by initHandler; its messages close the progress dialog, reload the adapter or
     * finish the screen.
     */
    private final MembersMessageHandler mHandler = new MembersMessageHandler(this);
    MembersAdapter memberAdapter;
    private RelativeLayout mainContainer;
    Context mContext;

    /**
     * Group id from the group_id extra. It is compared with incoming removal events and passed to
     * every member lookup and search.
     */
    long id;
    private TextView searchTv;
    int chatType;

    private NaviBar naviBar;
    RecyclerView memberListView;
    private ProgressDialog dialog;

    SearchPanel searchListView;

    private LetterSearchBar letterSearchBar;

    private static class MembersMessageHandler extends Handler {

        final WeakReference<MsgSearchMembersActivity> activityRef;

        MembersMessageHandler(MsgSearchMembersActivity baseActivity) {
            activityRef = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // For these four codes the progress dialog closes and the adapter reloads its data.
            switch (msg.what) {
                case 4113:
                case 4114:
                case 4121:
                case 66045: {
                    activityRef.get().closeDialog();
                    activityRef.get().memberAdapter.loadData();
                    break;
                }
                case 99: {
                    // Only a removal event for this activity's group closes the screen, with a
                    // toast; events for other groups are only logged.
                    if (UIEvent.getInstance().getGroupId(msg) == activityRef.get().id) {
                        ToastUtil.showToast(R.string.chat_group_removed);
                        activityRef.get().finish();
                    }

                    LogUtil.i(TAG, "msg.arg1::" + msg.arg1
                            + ":gid::" + activityRef.get().id);

                    break;
                }

                // On this code the dialog closes and a toast is shown, leaving the adapter with
                // whatever data it already has.
                case 4115: {
                    LogUtil.i(TAG, "data::GROUP_MEMBER_FAILED");
                    activityRef.get().closeDialog();
                    ToastUtil.showToast(R.string.group_member_get_failed);
                    break;
                }

                default:
                    break;
            }
        }
    }

    private void initMemberData() {

        switch (chatType) {
            case 2:
                // The group must exist locally, because memberTimestamp is read from it without a
                // null check.
                Group group = GroupManager.getInstance().getGroupById(id);
                // The dialog opens only when getGroupMember returns true; on false there is no
                // spinner for a later handler message to close.
                if (GroupMemberLogic.getInstance().getGroupMember(id, 0, group.memberTimestamp)) {
                    openDialog(); //如果去取群用户信息，才打开菊花
                }
                break;
            default:
                break;
        }

        // The adapter is created once and wired in as both the data listener target and the list's
        // adapter; later calls only reload it. This relies on memberListView having been set by
        // initView.
        if (memberAdapter == null) {
            memberAdapter = new MembersAdapter(mContext, id, chatType, this);
            memberAdapter.loadData();
            memberAdapter.setListener(this);
            memberListView.setAdapter(memberAdapter);
        } else {
            memberAdapter.loadData();
        }
    }

    @UiThread
    private void openDialog() {
        // Built once as cancelable and indeterminate, then reused on later calls.
        if (dialog == null) {
            String progressString = getResources().getString(
                    R.string.group_msg_search_members_dialog);
            dialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(progressString);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
        }
        dialog.show();
    }

    void closeDialog() {
        // Dismisses only a showing dialog, so handler messages that arrive with no dialog open
        // leave it alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_msg_search_members;
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected void initListener(Context context) {

        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });

        letterSearchBar.setOnTouchingLetterChangedListener(new LetterSearchBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s, int touchY) {

                // Maps the first character of the touched letter to an adapter position; -1 means
                // there is no section for it and the list stays put. scrollToPositionWithOffset
                // with offset 0 puts that section's first row at the top.
                int position = memberAdapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                    memberListView.scrollToPosition(position);
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) memberListView.getLayoutManager();
                    mLayoutManager.scrollToPositionWithOffset(position, 0);
                }

            }
        });
    }

    @Override
    protected void initParam(Context context) {
        this.mContext = this;
        // chatType defaults to 0, which skips member fetching in initMemberData and text search in
        // onSearchClick.
        chatType = IntentUtil.getIntExtra(this, "chat_intent_type", 0);
        id = IntentUtil.getLongExtra(MsgSearchMembersActivity.this, "group_id");
        initMemberData();
    }

    @Override
    protected void initView(Context context) {

        naviBar = (NaviBar) findViewById(R.id.search_action_bar);

        //隐藏不要的内容
        findViewById(R.id.search_loading_view).setVisibility(View.GONE);
        findViewById(R.id.rl_search_selection).setVisibility(View.GONE);

        searchTv = (TextView) findViewById(R.id.tv_search);
        searchTv.setVisibility(View.VISIBLE);
        searchTv.setText(R.string.group_msg_search_choose_hint);

        findViewById(R.id.search_loading_view);

        memberListView = (RecyclerView) findViewById(R.id.members_list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,false);
        memberListView.setLayoutManager(linearLayoutManager);

        letterSearchBar = (LetterSearchBar) findViewById(R.id.letter_search_bar);
        // The letter bar shows the touched letter in this TextView.
        TextView dialog = (TextView) findViewById(R.id.dialog2);
        letterSearchBar.setTextView(dialog);
    }

    @Override
    public void notifyAdapterDataSetChanged(int position, int code) {

    }

    @Override
    public void onItemClick(GroupMemberEntity userEntity) {

        HashMap<String, String> map = new HashMap<>();
        // All extras are strings: where the screen was opened from, the chat id, the chat type and
        // the tapped member's imid.
        map.put("chat_from", "MsgSearchMembersActivity");
        map.put("chat_intent_chatId", String.valueOf(id));
        map.put("chat_intent_type", String.valueOf(chatType));
        map.put("chatUserImid", String.valueOf(userEntity.imid));
        IntentUtil.startActivity(mContext, MembersRoamMsgActivity.class, map);

    }

    @Override
    public void onItemLongClick(GroupMemberEntity userEntity) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // mainContainer is set only by onSearchClick, so before the first search the back key
        // always gets default handling. While search is active, back closes the panel, refreshes
        // the list and is consumed.
        if (null != mainContainer && mainContainer.isShown()) {

            if (keyCode == KeyEvent.KEYCODE_BACK && searchListView != null && searchListView.isSearchActive()) {
                searchListView.dispatchKey(event);
                searchListView.setSearchActive(false);
                memberAdapter.notifyDataSetChanged();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    void onSearchClick() {

        FrameLayout container = (FrameLayout) findViewById(R.id.search_view);
        mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
        // The top of the view with this numeric id becomes the y coordinate handed to the panel.
        float coordinateY = ((RelativeLayout) findViewById(2131234117)).getTop();

        // The panel and its listener are created on the first click and reused; each later click
        // only shows the panel again with the hint.
        if (searchListView == null) {

            searchListView = new SearchPanel(this, container,
                    mainContainer, coordinateY, new SearchPanel.SearchActionListener() {
                @Override
                public void onSearchTextChanged(String content) {
                    // Chat type 2 uses the flagged member search and type 6 the async one, both
                    // reporting to the panel's global search listener; other types never search.
                    switch (chatType){
                        case 2:
                            ContactDataLogic.getInstance().searchTopicMembersFlagged(content, id, false, searchListView.getGlobalSearchListener(), false);
                            break;
                        case 6:
                            ContactDataLogic.getInstance().searchTopicMembersAsync(content, id, false, searchListView.getGlobalSearchListener(), false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onItemClicked(AdapterView<?> adapterView, View view, int i, long l) {

                    View v = view.findViewById(R.id.search_member_img);
                    LogUtil.i("NullP", "View ?:" + v);
                    // The member's imid is read from the tag stored on the row's image view; the
                    // rest of the launch matches onItemClick.
                    long imId  = (Long) v.getTag(com.baidu.hi.push.R.id.tag_imageview_id);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("chat_from", "MsgSearchMembersActivity");
                    map.put("chat_intent_chatId", String.valueOf(id));
                    map.put("chat_intent_type", String.valueOf(chatType));
                    map.put("chatUserImid", String.valueOf(imId));
                    IntentUtil.startActivity(mContext, MembersRoamMsgActivity.class, map);
                }

                @Override
                public void onItemLongClicked(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void showAmEndProcessor() {

                }

                @Override
                public void hideAmEndProcessor() {

                }
            });
        }

        searchListView.showSearchWithHint(getString(R.string.group_msg_search_choose_hint));

    }

}
