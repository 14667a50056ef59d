/*
 * Lets the user look up another account by the text they type, then add it as a friend or open its
 * profile. searchFriend sends one lookup through FriendManager, shows a loading dialog and arms a
 * three-second timeout. The answer comes back as a message to SearchResultHandler, which stores
 * the result type and Friend, shows the result row and asks CheckStatusHandler to redraw it.
 * CheckStatusHandler looks for a validated row in the friends database to decide whether the add
 * button still works, and onResume repeats that check. The isClick flag keeps a second lookup from
 * starting while one is pending.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.listener.AddFriendListener;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LoadingDialog;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddFriend extends BaseActivity {
    private static final String TAG = "AddFriend";
    /**
     * Message code for CheckStatusHandler; pending copies are removed before each send, so only
     * the latest redraw stays queued.
     */
    private static final int UPDATE_ADDBTN = 0x01;
    Button btAdd;
    EditText etSearch;
    ImageView ivAvatar;
    TextView tvName;
    TextView tvNoUser;
    RelativeLayout searchFriend;
    /**
     * Taken from a lookup reply's arg1. 1 marks the user's own account, and 2 makes the add button
     * only show a toast until CheckStatusHandler resets it to 0. Any other value allows adding.
     */
    int type;
    /**
     * Trimmed text of the latest started search, passed on to the validation screen when adding.
     */
    String account;
    /**
     * Friend from the latest reply with code 89; stays null until such a reply arrives, and
     * onResume and the add button's redraw depend on it.
     */
    Friend friends;
    /**
     * True while no lookup is pending. A new lookup clears it, and it is set again by a reply, by
     * the back key on the loading dialog or by the timeout.
     */
    boolean isClick = true;
    private NaviBar naviBar;
    private ImageView searchDeleteBt;
    private Button search;

    /**
     * Returned from initHandler and also used to run the search timeout; it holds the activity
     * only weakly.
     */
    private final SearchResultHandler handler = new SearchResultHandler(this);


    @Override
    protected void checkFling(int direction) {
        if (direction == GESTURE_FLING_RIGHT) {
            this.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    void enableDeleteBt() {
        if (etSearch.length() > 0) {
            searchDeleteBt.setVisibility(View.VISIBLE);
        } else {
            searchDeleteBt.setVisibility(View.GONE);
        }
    }

    void enableLoginButton(final boolean enable) {
        search.setEnabled(enable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_friend;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    /**
     * 初始化事件监听器
     */
    @Override
    protected void initListener(Context context) {
        // The soft keyboard is toggled before closing, so a keyboard open over the search field is
        // put away as the screen finishes.
        naviBar.setBackListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                //切换软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Any edit hides the previous "no user" message.
                tvNoUser.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                enableDeleteBt();
                // The search button is enabled only while the field is non-empty.
                enableLoginButton(etSearch.getText().length() > 0);

            }
        });
        etSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Search and Enter start a lookup only while the input method is active for this
                // field; returning false lets the key still reach the EditText. The listener sees
                // both key down and key up, and isClick makes the second call do nothing while the
                // first lookup is pending.
                boolean isActiveInputMethod = imm != null && imm.isActive(v);
                if (isActiveInputMethod) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH
                            || keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                        searchFriend();
                    }
                }
                return false;
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchFriend();
            }
        });
        searchDeleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                etSearch.setText("");
            }
        });
        btAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Types 1 and 2 only show a toast. Any other type hands the listener to
                // SendValidateMsg through its static field, then opens that screen for the
                // searched account and the found friend's id.
                if (type == 1) {
                    MiscUtils.showToast(R.string.not_add_friend);
                } else if (type == 2) {
                    MiscUtils.showToast(R.string.not_add);
                } else {
                    SendValidateMsg.addFriendListener = mAddFriendListener;
                    IntentUtil.startSendValidateMsg(AddFriend.this, account, friends.imId);
                }
            }

        });
        ivAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Type 1 opens the user's own profile; anything else opens the found friend's
                // profile by its id.
                if (type == 1) { // is myself
                    Intent iData = new Intent(AddFriend.this, SelfData.class);
                    iData.putExtra("info_type", 0);
                    startActivity(iData);
                } else {
                    Intent iData = new Intent(AddFriend.this, FriendData.class);
                    iData.putExtra("info_type", 1);
                    iData.putExtra("im_id", friends.imId);
                    startActivity(iData);
                }

            }
        });
    }

    /**
     * 初始化状态并延迟弹出软键盘
     */
    @Override
    protected void initParam(Context context) {
        // The result row starts invisible rather than gone, so it keeps its space in the layout
        // until a lookup returns.
        searchFriend.setVisibility(View.INVISIBLE);
        enableLoginButton(etSearch.getText().length() > 0);
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the keyboard is deferred by 200 ms instead of being done during setup.
        TaskExecutor.getInstance().runDelayed(new Runnable() {
            @Override
            public void run() {
                if (imm != null) {
                    imm.showSoftInput(etSearch, 0);
                }
            }
        }, 200L);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView(Context context) {
        search = (Button) findViewById(R.id.search_bt);
        etSearch = (EditText) findViewById(R.id.search_edit);
        etSearch.setHint(R.string.hint_search_friend);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        btAdd = (Button) findViewById(R.id.bt_add_friend);
        searchFriend = (RelativeLayout) findViewById(R.id.search_friend);

        searchDeleteBt = (ImageView) findViewById(R.id.search_delete);
        tvNoUser = (TextView) findViewById(R.id.no_user);

        naviBar = (NaviBar) findViewById(R.id.navibar_layout);


    }

    @Override
    protected void onResume() {
        // On return, for instance from the validation screen, the add button is redrawn from the
        // database, because the friend may have been validated in the meantime.
        if (friends != null) {
            checkStatusHandler.removeMessages(UPDATE_ADDBTN);
            checkStatusHandler.sendMessage(checkStatusHandler.obtainMessage(UPDATE_ADDBTN, friends));
        }

        super.onResume();
    }

    void searchFriend() {
        final String input = etSearch.getText().toString().trim();
        // Blank or whitespace-only input only shows a toast.
        if (input.isEmpty()) {
            MiscUtils.showToast(R.string.please_input_correct_account);
        } else {

            if (!NetworkUtil.isConnected()) {
                MiscUtils.showToast(R.string.chat_net_fail);
                return;
            }

            // When isClick is false a lookup is already pending, and the call does nothing.
            if (isClick) {
                this.account = input;
                isClick = false;
                String emailRegex = "^[A-Za-z0-9][\\w\\-\\.]{3,12}@([\\w\\-]+\\.)+[\\w]{2,3}$";
                Pattern pattern = Pattern.compile(emailRegex);
                Matcher matcher = pattern.matcher(account);
                if (matcher.matches()) { // 是邮箱
                    FriendManager.getInstance().searchFriendByBdid(input, 2);
                } else {
                    FriendManager.getInstance().searchFriendByBdid(input, 1);
                }
                // Back on the loading dialog frees isClick; returning false leaves the dialog's
                // own back handling in place.
                LoadingDialog.show(this, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            isClick = true;
                        }
                        return false;
                    }
                });

                // If the dialog is still showing after 3 s, no reply has dismissed it, so the
                // lookup is treated as timed out and a new one is allowed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadingDialog.isShowing()) {
                            isClick = true;
                            LoadingDialog.dismiss();
                            MiscUtils.showToast(R.string.search_timeout);
                        }

                    }
                }, 3000L);

            }
        }
    }

    /**
     * Receives lookup replies. On 89 and 99 it shows the result row and on 96 the no-user text;
     * each of those three dismisses the dialog and frees isClick.
     */
    private static class SearchResultHandler extends Handler {
        private final WeakReference<AddFriend> activityRef;

        SearchResultHandler(final AddFriend activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msgval) {
            super.handleMessage(msgval);
            switch (msgval.what) {
                case 89: //社交关系
                    LoadingDialog.dismiss();
                    activityRef.get().isClick = true;
                    activityRef.get().searchFriend.setVisibility(View.VISIBLE);
                    // The reply's arg1 becomes type and its obj the found Friend, which is then
                    // handed to CheckStatusHandler to draw the name, avatar and button.
                    activityRef.get().type = msgval.arg1;
                    activityRef.get().friends = (Friend) msgval.obj;
                    activityRef.get().checkStatusHandler.removeMessages(UPDATE_ADDBTN);
                    activityRef.get().checkStatusHandler.sendMessage(
                            activityRef.get().checkStatusHandler.obtainMessage(UPDATE_ADDBTN, msgval.obj));

                    break;
                case 99://查看自己
                    LoadingDialog.dismiss();
                    activityRef.get().isClick = true;
                    activityRef.get().type = msgval.arg1;
                    activityRef.get().searchFriend.setVisibility(View.VISIBLE);

                    // For the user's own account, the name and avatar come from the current
                    // session, with the account name used when the nickname is empty. With no
                    // session, an empty name, empty URL and id 0 are passed.
                    UserInfo2 info = AccountUtil.getInstance().getCurrentUser();
                    long uid = 0;
                    String imageurl = "";
                    String nick = "";
                    if (info != null) {
                        imageurl = info.avatar;
                        uid = info.imid;
                        nick = TextUtils.isEmpty(info.nickname) ? info.account : info.nickname;
                    }
                    activityRef.get().tvName.setText(nick);
                    ImageLoader2.getInstance().loadHeadIcon(imageurl, R.drawable.default_headicon_online,
                            activityRef.get().ivAvatar, uid, true, AddFriend.TAG);

                    break;
                case 96: //失败
                    activityRef.get().tvNoUser.setVisibility(View.VISIBLE);
                    activityRef.get().searchFriend.setVisibility(View.INVISIBLE);
                    LoadingDialog.dismiss();
                    activityRef.get().isClick = true;
                    break;
                case 12306:
                    // Re-checks the stored friend against a validated database row, then sets the
                    // add button to joined and unclickable, or back to add and clickable. Nothing
                    // changes before any friend has been found.
                    if (activityRef.get().friends != null) {
                        Friend validatedFriend = FriendsDBUtil.getInstance().findFriend("_id =? and validated =? ",
                                new String[]{activityRef.get().friends.imId + "", "1"}, "");
                        if (validatedFriend != null) {
                            activityRef.get().btAdd.setText(R.string.join_group_add_joined);
                            activityRef.get().btAdd.setClickable(false);
                        } else {
                            activityRef.get().btAdd.setText(R.string.add_friend_contact_add);
                            activityRef.get().btAdd.setClickable(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handed to SendValidateMsg before that screen opens. When adding completes, it marks the
     * button joined and disables it, provided a friend has been found.
     */
    final AddFriendListener mAddFriendListener = new AddFriendListener() {
        @Override
        public void onAddFriendDone() {
            if (friends != null) {
                btAdd.setText(R.string.join_group_add_joined);
                btAdd.setClickable(false);
            }
        }
    };


    /**
     * 刷新添加按钮状态
     *
     */
    private static class CheckStatusHandler extends Handler {
        private final WeakReference<AddFriend> activityRef;

        CheckStatusHandler(final AddFriend activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case UPDATE_ADDBTN: {
                    // msg.obj must be a non-null Friend. The database query runs on this handler's
                    // thread before the weak reference is checked.
                    Friend friend = (Friend) msg.obj;
                    Friend validatedFriend = FriendsDBUtil.getInstance().findFriend("_id =? and validated =? ",
                            new String[]{friend.imId + "", "1"}, "");
                    if (activityRef.get() != null) {
                        // A validated row means the friend is already added. Otherwise a type of 2
                        // is reset to 0, so a click on the add button opens the validation screen
                        // instead of showing a toast.
                        if (validatedFriend != null && validatedFriend.validated == 1) {
                            activityRef.get().btAdd.setText(R.string.join_group_add_joined);
                            activityRef.get().btAdd.setClickable(false);
                        } else {
                            if (activityRef.get().type == 2) {
                                activityRef.get().type = 0;
                            }
                            activityRef.get().btAdd.setText(R.string.add_friend_contact_add);
                            activityRef.get().btAdd.setClickable(true);
                        }
                        activityRef.get().tvName.setText(friend.getDisplayName());
                        ImageLoader2.getInstance().loadHeadIcon(friend.avatar, R.drawable.default_headicon_online,
                                activityRef.get().ivAvatar, friend.imId, true, AddFriend.TAG);
                    } else {
                        // With the activity gone, the method returns without reaching
                        // super.handleMessage.
                        return;
                    }
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * One per activity, holding it weakly; both onResume and SearchResultHandler post redraw
     * messages to it.
     */
    final Handler checkStatusHandler = new CheckStatusHandler(this);
}
