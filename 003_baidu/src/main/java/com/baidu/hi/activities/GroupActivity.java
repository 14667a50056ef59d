/*
 * Shows the user's groups, read from the contacts-and-troops provider, and lets the user open a
 * group chat, change a group's scheme state by long press, or reach AddGroupAdvanced and
 * GroupCreateActivity from a navigation-bar menu. initGroupView starts an asynchronous query
 * through GroupQueryHandler, whose completion calls updateGroupList. That method builds the
 * adapter and list listeners on the first result and only swaps the cursor on later ones.
 * GroupHandler passes app messages to handleMessage, which reruns the query for a set of message
 * codes and stores the creation quota in groupQueryNum, which the create menu entry checks. Both
 * handlers hold the activity weakly, so callbacks that arrive after it is collected are dropped.
 */
package com.baidu.hi.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.GroupCursorAdapter;
import com.baidu.hi.logic.ContentQueryHandler;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.provider.ContactAndTroopProvider;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.group.app.GroupAppManager;

import java.lang.ref.WeakReference;

public class GroupActivity extends BaseActivity {
    /**
     * Token given to startQuery and matched in onQueryComplete, so only this query's result
     * updates the list.
     */
    private static final int GROUP_Q = 0X3ea;
    private static final String TAG = "GroupActivity";
    //群组查询用
    private Cursor groupCursor;
    /**
     * Created on the first initGroupView call and reused for every later refresh.
     */
    private GroupQueryHandler queryHandler;

    private ListView groupListView;
    private View groupIsEmptyToastView;
    /**
     * Null until the first query result; updateGroupList uses that to decide between creating the
     * adapter and listeners or only replacing the cursor.
     */
    GroupCursorAdapter groupAdapter;
    private NaviBar naviBar;

    // 贴在全部群上面的临时cursor，用于处理群点击事件
    Cursor mGroupTempCursor = null;

    // 群数限制
    int groupQueryNum = -1;

    /**
     * A static handler class with a weak reference keeps queued messages from holding the
     * activity; initHandler returns this instance.
     */
    private final Handler groupHandler = new GroupHandler(this);

    /**
     * 从DB获取GroupList
     */
    private void initGroupView() {
        if (queryHandler == null) {
            queryHandler = new GroupQueryHandler(getContentResolver(), this);
        }

        // Requests rows whose validated column is 0; the result arrives later in
        // GroupQueryHandler.onQueryComplete under token GROUP_Q.
        queryHandler.startQuery(GROUP_Q, null, ContactAndTroopProvider.groupUri, null, "validated=?",
                new String[] {Integer.toString(0)}, null);
    }

    @Override
    protected void initListener(final Context context) {
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 新建群组 */
                GroupManager.getInstance().sendGroupListRequest();
                // Shows a two-item menu anchored at the nav bar; the icon array is parallel to the
                // group_menu_items strings, and groupMenuClick acts on the position, so all three
                // must stay in the same order.
                PopupMenuManager.getInstance().showMenu(R.id.navibar_layout, v, GroupActivity.this,
                        getResources().getStringArray(R.array.group_menu_items), new int[] {
                                R.drawable.ic_group_menu_search, R.drawable.ic_group_menu_create
                        }, new String[] {
                                null, null
                        }, groupMenuClick);
            }
        });

    }

    final AdapterView.OnItemClickListener groupMenuClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0: {
                    Intent intent = new Intent(GroupActivity.this, AddGroupAdvanced.class);
                    startActivity(intent);
                    break;
                }
                case 1: {
                    // groupQueryNum stays -1 until a quota message arrives: 0 shows the
                    // count-limit text, a negative value shows the service-exception text, and in
                    // both cases creation is blocked; e.g. a tap right after opening, with -1,
                    // shows the exception text.
                    if (groupQueryNum <= 0) {
                        String message = getString(groupQueryNum == 0 ? R.string.group_count_limit : R.string.service_exception);
                        // Both dialog buttons only return true, which closes the dialog with no
                        // other action.
                        DialogManager.getInstance().showDialog("", message,
                                getString(R.string.button_iknow), new DialogManager.DialogCallback() {
                                    @Override
                                    public boolean rightLogic() {
                                        return true;
                                    }

                                    @Override
                                    public boolean leftLogic() {
                                        return true;
                                    }
                                });
                        return;
                    }
                    Intent intent = new Intent(GroupActivity.this, GroupCreateActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the cursor from the last query and the one captured on long press before the
        // activity is torn down.
        BaseDao.closeCursor(groupCursor);
        BaseDao.closeCursor(mGroupTempCursor);
        super.onDestroy();
    }

    @Override
    protected void initParam(final Context context) {
    }

    @Override
    protected void initView(final Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group;
    }

    @Override
    protected Handler initHandler() {
        return groupHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // naviBar is assigned only in initView, so the title and back button are set only when it
        // is non-null by this point.
        super.onCreate(savedInstanceState);

        if (null != naviBar) {
            naviBar.setTitle(getResources().getString(R.string.tab_group_upside));
            naviBar.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // First load; later reloads are triggered from handleMessage.
        initGroupView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling closes the screen, like the back button.
        if (GESTURE_FLING_RIGHT == direction) {
            finish();
        }
    }

    /**
     * Runs for each query result; the list and empty view are looked up once, and the empty view
     * shows the no-group hint when the cursor has no rows.
     */
    void updateGroupList(Cursor cursor) {
        if (groupListView == null) {
            groupListView = (ListView) findViewById(R.id.group_list);
        }
        if (groupIsEmptyToastView == null) {
            groupIsEmptyToastView = findViewById(R.id.no_group);
        }
        groupListView.setEmptyView(groupIsEmptyToastView);
        groupCursor = cursor;

        if (groupAdapter != null) {
            // Later results only replace the cursor, so the listeners below are attached just
            // once.
            groupAdapter.changeCursor(groupCursor);
        } else {
            groupAdapter = new GroupCursorAdapter(this, groupCursor);
            groupListView.setAdapter(groupAdapter);

            groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The group id comes from a tag the adapter set on the head image, not from
                    // the cursor; a row without that image ignores the click.
                    ImageView groupHeadView = (ImageView) view.findViewById(R.id.group_head_image);
                    if (null != groupHeadView) {
                        Long groupId = (Long) groupHeadView.getTag(R.id.tag_imageview_id);
                        // Opens the chat for this group with chat_intent_type 2, then asks
                        // GroupAppManager to refresh the same group.
                        IntentUtil.startIntent(GroupActivity.this, Chat.class, "chatUserImid", groupId.longValue(),
                                "chat_intent_type", 2);
                        GroupAppManager.getInstance().refreshGroup(groupId.longValue());
                    }
                }
            });

            groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the adapter's current cursor, moved to the pressed position, to read
                    // the id, name and scheme of that row.
                    mGroupTempCursor = groupAdapter.getCursor();
                    // 定位到被长按的群
                    mGroupTempCursor.moveToPosition(position);
                    final long groupId =
                            mGroupTempCursor.getLong(mGroupTempCursor.getColumnIndex("_id"));
                    final String groupName =
                            mGroupTempCursor.getString(mGroupTempCursor.getColumnIndex("group_name"));
                    int scheme = mGroupTempCursor.getInt(mGroupTempCursor.getColumnIndex("scheme"));

                    // Scheme 1 shows the block message and sends false on confirm; any other value
                    // shows the accept message and sends true, e.g. a row with scheme 0 sends
                    // true.
                    if (scheme == 1) {
                        String message = getString(R.string.block_group_msg);
                        DialogManager.getInstance().showConfirmDialog(GroupActivity.this, groupName, message, new DialogManager.DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                SettingLogic.getInstance().sendGroupSchemeState(groupId, false);
                            }
                        });
                    } else {
                        String message = getString(R.string.accept_group_msg);
                        DialogManager.getInstance().showConfirmDialog(GroupActivity.this, groupName, message, new DialogManager.DialogConfirmListener() {
                            @Override
                            public void onConfirm() {
                                SettingLogic.getInstance().sendGroupSchemeState(groupId, true);
                            }
                        });

                    }
                    // Returning true consumes the long press, so no item click follows.
                    return true;
                }
            });

            groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE: {
                            // Image loading is paused while the list moves and resumed when it
                            // stops; notifyDataSetChanged then rebinds the visible rows so their
                            // images can load.
                            ImageLoader2.getInstance().resume();
                            groupAdapter.notifyDataSetChanged();
                            break;
                        }
                        case SCROLL_STATE_TOUCH_SCROLL: {
                            ImageLoader2.getInstance().pause();
                            break;
                        }
                        case SCROLL_STATE_FLING: {
                            ImageLoader2.getInstance().pause();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 66047: {
                // Confirms a scheme change made from the long-press dialog.
                MiscUtils.showToast(R.string.group_scheme_setting_success);
                break;
            }
            case 0:
            case 17:
            case 4105:
            case 4113:
            case 36885:
            case 36889:
            // Each of these codes reruns the group query so the list shows the current provider
            // data.
            case 65536: {
                initGroupView();
                break;
            }
            case 66038: {
                // Only non-negative values are stored; a negative arg1 keeps the previous quota,
                // which starts at -1.
                if (msg.arg1 >= 0) {
                    groupQueryNum = msg.arg1;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Passes messages to the activity while it is still reachable and drops them once it has been
     * collected.
     */
    private static class GroupHandler extends Handler {
        private final WeakReference<GroupActivity> activityRef;

        GroupHandler(final GroupActivity activity) {
            activityRef = new WeakReference<GroupActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            GroupActivity groupActivity = activityRef.get();
            if (null == groupActivity) {
                return;
            }

            groupActivity.handleMessage(msg);
        }
    }

    /**
     * Delivers query results to the activity; insert, delete and update completions are only
     * logged.
     */
    protected static class GroupQueryHandler extends ContentQueryHandler {
        private final WeakReference<GroupActivity> activityRef;

        GroupQueryHandler(ContentResolver cr, GroupActivity activity) {
            super(cr);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
            LogUtil.I(TAG, "GroupQueryHandler::onQueryComplete");

            GroupActivity groupActivity = activityRef.get();
            if (null == groupActivity) {
                return;
            }

            switch (token) {
                case GROUP_Q: {
                    // Gives the new cursor to updateGroupList, which keeps it as groupCursor and
                    // hands it to the adapter.
                    groupActivity.updateGroupList(cursor);
                    break;
                }
            }
        }

        @Override
        protected void onInsertComplete(final int token, final Object cookie, final Uri uri) {
            LogUtil.I(TAG, "GroupQueryHandler::onInsertComplete");
        }

        @Override
        protected void onDeleteComplete(final int token, final Object cookie, final int result) {
            LogUtil.I(TAG, "GroupQueryHandler::onDeleteComplete");
        }

        @Override
        protected void onUpdateComplete(final int token, final Object cookie, final int result) {
            LogUtil.I(TAG, "GroupQueryHandler::onUpdateComplete");
        }
    }
}
