/*
 * Shows the detail screen for one contact's chat: a grid of member avatars plus entries for the
 * contact's profile, chat search, shared files, follow settings and deleting the conversation.
 * initParam reads the contact id, source and type from the intent and sizes the grid. onCreate
 * then groups the members into rows for FriendMemberHeaderAdapter and loads the top status on a
 * background thread. Later top-status updates arrive through WeakActivityHandler into
 * handleMessage, and both paths end in refreshIsTopAdapter. The avatar cells and the fixed entries
 * share one click listener.
 */
package com.baidu.hi.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.FriendMemberHeaderAdapter;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.file.view.FileListActivity;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.MemberManager;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.IntentUtil.IntentBuilder;
import com.baidu.hi.utils.LoadingDialog;
import com.baidu.hi.utils.ScreenUtil;
import com.baidu.hi.widget.ContactsSelectedHeaderContainer;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendDataNotStranger extends BaseActivity {
    /**
     * Static handler holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive; initHandler hands it to the base class.
     */
    private final WeakActivityHandler friendDataHandler = new WeakActivityHandler(this);

    private int numColumns;
    String from = "";
    long imid = 0;
    /**
     * TYPE_STRANGER is also the fallback initParam uses when the intent has no TYPE extra;
     * TYPE_GENERAL adds an empty leading cell to the first avatar row.
     */
    int type = TYPE_STRANGER;    // type default 1
    private static final int REQUEST_DELETE = 101;
    /**
     * Rows of at most numColumns members, built once by prepareAdapterData; the click handler
     * indexes it as [row][column].
     */
    ArrayList<ContactsSelectSort[]> mContactsSelectSortArray;
    private Dialog mDialog;
    private ListView list_member_headers;

    private int mHeaderImageSpaceing;

    private NaviBar naviBar;

    private FriendMemberHeaderAdapter mMemberHeaderAdapter;

    public static final String IMID = "im_id";
    public static final String FROM = "FriendDataNotStranger_from";
    public static final String TYPE = "type";

    public static final int TYPE_GENERAL = 0;
    public static final int TYPE_STRANGER = 1;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Avatar cells report their row through getPosition and their slot within the row
            // through getIndex.
            if (v instanceof ContactsSelectedHeaderContainer) {
                final ContactsSelectedHeaderContainer headerContainer = (ContactsSelectedHeaderContainer) v;
                final int row = headerContainer.getPosition();
                final int column = headerContainer.getIndex();

                // Under TYPE_GENERAL, row 0 column 0 is the null slot that prepareAdapterData
                // leaves, so it opens the member picker seeded with this contact instead of
                // reading the array.
                if (row == 0 && column == 0 && type == TYPE_GENERAL) {
                    long userId = imid;
                    new IntentBuilder(FriendDataNotStranger.this).setStartFrom("start_from_value_chat").setImids(new long[]{userId}).setSelectType(2).setRequestCode(100).start();
                } else {
                    Intent i = new Intent();
                    i.setClass(FriendDataNotStranger.this, FriendData.class);
                    i.putExtra("info_type", 1);
                    i.putExtra("FriendData_from", from);
                    i.putExtra(IMID, mContactsSelectSortArray.get(row)[column].getImid());
                    startActivity(i);
                }
                return;
            }
            switch (v.getId()) {
                case R.id.friend_data: {
                    Intent i = new Intent();
                    i.setClass(FriendDataNotStranger.this, FriendData.class);
                    i.putExtra("info_type", 1);
                    i.putExtra("FriendData_from", from);
                    i.putExtra(IMID, imid);
                    startActivity(i);
                    break;
                }
                case R.id.search_chat_info_layout: {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("chat_intent_chatId", String.valueOf(imid));
                    paramsMap.put("chat_intent_type", String.valueOf(1));

                    IntentUtil.startActivityWithExtras(FriendDataNotStranger.this, ChatSearchActivity.class, paramsMap);
                    break;
                }
                case R.id.friend_data_file: {
                    Intent it = new Intent(FriendDataNotStranger.this, FileListActivity.class);
                    it.putExtra("target_type", 1);
                    it.putExtra("gid", imid);
                    startActivity(it);
                    break;
                }
                case R.id.friend_data_conv_delete: {
                    deleteConvForSure();
                    break;
                }
                case R.id.follow_setting_layout: {
                    Intent intent = new Intent(FriendDataNotStranger.this, FollowSettingActivity.class);
                    intent.putExtra("KEY_USER_ID", imid);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected Handler initHandler() {
        return friendDataHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.friend_data_not_stranger;
    }

    @Override
    protected void initParam(Context context) {
        from = getIntent().getStringExtra(FROM);
        imid = getIntent().getLongExtra(IMID, 0);
        type = getIntent().getIntExtra(TYPE, TYPE_STRANGER);

        // The gap between avatars is the screen width left after numColumns items, split over
        // numColumns + 1 gaps so both edges get one. For example, a 1080 px screen with 180 px
        // items gives (1080 - 720) / 5 = 72 px; integer division drops any remainder.
        final int itemWidth = getResources().getDimensionPixelSize(R.dimen.px_90);
        final int screenWidth = ScreenUtil.getScreenWidth();
        numColumns = 4;
        mHeaderImageSpaceing = (screenWidth - itemWidth * numColumns) / (numColumns + 1);
        // naviBar is assigned only in initView, so this line needs initView to have run before
        // initParam.
        naviBar.setForwardVisibility(View.GONE);
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs imid, type, numColumns and the spacing set by initParam; the chat type 1 passed
        // next matches the one checked in handleMessage and passed to deleteConversation.
        initMemberHeaderView();
        setConversationIsTopStatus(imid, 1);
    }

    private void initMemberHeaderView() {
        // The null checks let repeated calls reuse the view, the row data and the adapter; only
        // spacing, listener and imid are reapplied each time.
        if (list_member_headers == null) {
            list_member_headers = (ListView) findViewById(R.id.list_topic_member_header);
        }
        if (mContactsSelectSortArray == null) {
            ArrayList<ContactsSelectSort> contactList = MemberManager.getInstance().getMembers(imid);
            mContactsSelectSortArray = prepareAdapterData(contactList);
        }

        if (mMemberHeaderAdapter == null) {
            mMemberHeaderAdapter = new FriendMemberHeaderAdapter(this, mContactsSelectSortArray);
            mMemberHeaderAdapter.setType(type);
        }
        mMemberHeaderAdapter.setHeaderImageSpacing(mHeaderImageSpaceing);
        mMemberHeaderAdapter.setItemClickListener(onClickListener);
        mMemberHeaderAdapter.setImid(imid);

        list_member_headers.setAdapter(mMemberHeaderAdapter);
    }

    /**
     * Splits the flat member list into rows of numColumns; an empty list yields no rows, with no
     * leading slot even for TYPE_GENERAL.
     */
    private ArrayList<ContactsSelectSort[]> prepareAdapterData(ArrayList<ContactsSelectSort> memberList) {

        ArrayList<ContactsSelectSort[]> contactList = new ArrayList<ContactsSelectSort[]>();
        if (memberList.size() < 1) {
            return contactList;
        }
        int length = 0;
        int len_1 = memberList.size();

        int n_1 = len_1;
        int flg_1 = 0;
        ContactsSelectSort[] sort;
        // TYPE_GENERAL keeps index 0 of the first row null and starts members at index 1, so the
        // first row holds numColumns - 1 members. With 5 members and 4 columns the rows are [null,
        // m0, m1, m2] then [m3, m4]. With 3 members the first row fills exactly; (3 + 1) % 4 == 0,
        // so nothing is added after the loop.
        if (type == TYPE_GENERAL) {
            do {
                // Fewer members than columns means a single row, one slot longer than the member
                // count to hold the empty cell.
                if (len_1 < numColumns) {
                    sort = new ContactsSelectSort[n_1 + 1];
                } else if (n_1 > numColumns) {
                    sort = new ContactsSelectSort[numColumns];
                } else {
                    sort = new ContactsSelectSort[n_1];
                }

                while (n_1 > 0) {
                    // n_1 equals len_1 only for the first member, which is written at index 1 by
                    // pre-incrementing flg_1.
                    if (n_1 == len_1) {
                        sort[++flg_1] = memberList.get(len_1 - n_1);
                        flg_1++;
                    } else {
                        sort[flg_1] = memberList.get(len_1 - n_1);
                        flg_1++;
                    }
                    // A full row is stored, and the break lets the outer loop allocate a fresh
                    // array sized to the remaining count n_1.
                    if (flg_1 != 0 && flg_1 % numColumns == 0) {
                        contactList.add(sort);
                        flg_1 = 0;
                        n_1--;
                        break;
                    }
                    n_1--;
                }

            } while (n_1 != 0);
            // The last row is partial unless the members plus the empty slot divide evenly by
            // numColumns; full rows were already added inside the loop.
            if ((len_1 + 1) % numColumns != 0) {
                contactList.add(sort);
            }
            return contactList;
        }
        // The stranger layout uses plain chunks of numColumns. With 6 members, [m0..m3] is added
        // in the loop and [m4, m5] after it because 6 % 4 != 0; with 8 members both rows are added
        // in the loop.
        do {
            if (len_1 < numColumns) {
                sort = new ContactsSelectSort[n_1];
            } else if (n_1 > numColumns) {
                sort = new ContactsSelectSort[numColumns];
            } else {
                sort = new ContactsSelectSort[n_1];
            }

            while (n_1 > 0) {
                sort[length] = memberList.get(len_1 - n_1);
                length++;
                if (length != 0 && length % numColumns == 0) {
                    contactList.add(sort);
                    length = 0;
                    n_1--;
                    break;
                }
                n_1--;
            }
        } while (n_1 != 0);

        if (len_1 % numColumns != 0) {
            contactList.add(sort);
        }

        return contactList;
    }

    private void setConversationIsTopStatus(final long chatId, final int chatType) {
        // Reads the top status off the main thread; onPostExecute runs on the main thread, where
        // the adapter can be updated.
        AsyncTask<Void, Void, Integer> conTopStatusAsyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return ConversationDBUtil.getInstance().getTopStatus(chatId, chatType);
            }

            @Override
            protected void onPostExecute(Integer topStatus) {
                refreshIsTopAdapter(topStatus);
            }
        };
        // THREAD_POOL_EXECUTOR runs the query in parallel instead of queueing it behind other
        // tasks on the default serial executor.
        if (conTopStatusAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            conTopStatusAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
            case 131091:
                TopChat message = (TopChat) msg.obj;
                // Only updates for this contact with chat type 1 are applied; all others are
                // ignored.
                if (message != null && message.getChatId() == imid
                        && message.getChatType() == 1) {
                    int status = message.isTop();
                    refreshIsTopAdapter(status);
                }
                break;
            case 10496:
                // Redraws the avatars without rebuilding the row data.
                mMemberHeaderAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    void handleShareSuccessMessage(Message msg) {
        // Only what == 200 shows the long toast; other messages are ignored.
        if (msg.what == 200) {
            Toast.makeText(FriendDataNotStranger.this, getString(R.string.sendok), Toast.LENGTH_LONG).show();
        }
    }

    void deleteConvForSure() {
        final Resources resources = getResources();
        // The left button just closes the dialog; the right one shows a loading indicator and asks
        // ConversationLogic to delete the type 1 conversation with this contact.
        mDialog = DialogManager.getInstance().createDialog(this,
                resources.getString(R.string.title_dialog_title),
                resources.getString(R.string.conv_delete_dialog_hint),
                resources.getString(R.string.cancel),
                resources.getString(R.string.ok), new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        LoadingDialog.show(FriendDataNotStranger.this, resources.getString(R.string.deleteing));
                        ConversationLogic.getInstance().deleteConversation(1,
                                FriendDataNotStranger.this.imid);
                        return true;
                    }
                });

        // Kept in mDialog so onDestroy can dismiss it; touches outside it do not close it.
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }
    }

    @Override
    protected void checkFling(int direction) {
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before super.onDestroy keeps a showing dialog from outliving its
        // window.
        PopupMenuManager.getInstance().release();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    void refreshIsTopAdapter(int status) {
        // Guards against a status that arrives before onCreate has built the adapter.
        if (mMemberHeaderAdapter != null) {
            mMemberHeaderAdapter.setTopState(status);
            mMemberHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only REQUEST_DELETE with RESULT_OK closes the screen; other request codes do nothing
            // here.
            case REQUEST_DELETE:
                if (resultCode == RESULT_OK) {
                    naviBar.setForwardVisibility(View.GONE);
                    finish();
                }
                break;

        }
    }

    /**
     * Bound at construction to the creating thread's looper; once the activity has been collected,
     * messages are dropped instead of delivered.
     */
    private static class WeakActivityHandler extends Handler {
        final WeakReference<FriendDataNotStranger> activityRef;

        WeakActivityHandler(FriendDataNotStranger activity) {
            activityRef = new WeakReference<FriendDataNotStranger>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendDataNotStranger activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }
}
