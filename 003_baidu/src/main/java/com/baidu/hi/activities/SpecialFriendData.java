/*
 * Shows a details screen for one special contact, chosen by the im_id long extra, with its avatar,
 * a fixed name and description, a top-conversation switch, and rows for message search, chat, file
 * list and conversation deletion. initView binds the views, initListener attaches the click and
 * switch handlers, and initParam looks up the friend and starts a background read of the stored
 * top status that fills mIsTop and the switch. Switch changes go to MessageTopLogic, and TopChat
 * results come back as Handler messages through a weakly held handler into handleMessage, which
 * refreshes mIsTop and the switch. Every conversation call here uses chat type 1 with imid as the
 * id.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.file.view.FileListActivity;
import com.baidu.hi.logic.MessageTopLogic;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LoadingDialog;
import com.baidu.hi.utils.StringUtil3;
import com.baidu.hi.widget.RoundImageView;
import com.baidu.hi.widget.Switch;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SpecialFriendData extends BaseActivity implements OnClickListener{
    /**
     * Intent extra key whose long value becomes imid; if it is absent, imid stays 0 and initParam
     * loads no friend data.
     */
    public static final String IMID = "im_id";

    private static final String TAG = "SpecialFriendData";

    /**
     * Returned by initHandler; it holds the activity only weakly, so a message that arrives after
     * the activity has been collected is dropped instead of keeping the activity alive.
     */
    final private SpecialFriendDataHandler specialFriendDataHandler = new SpecialFriendDataHandler(this);

    private RoundImageView headImage;

    private TextView displayName;

    private TextView description;

    private RelativeLayout mSearchChatInfoLayout;

    Switch mTopConversationSetting;

    /**
     * Last known top status for this conversation, set by the background database read and by
     * handleMessage; the switch listener compares against it to tell a real user change from a
     * matching state.
     */
    int mIsTop;

    /**
     * 0 means no id was passed; initParam then skips the friend lookup.
     */
    long imid = 0;
    /**
     * 功能
     */
    private LinearLayout descriptionLayout;
    /**
     * 删除功能
     */
    private RelativeLayout deleteConv;

    /**
     * 聊天
     */
    private LinearLayout chatButton;
    /**
     * 文件
     */
    private RelativeLayout fileList;

    @Override
    protected Handler initHandler() {
        return specialFriendDataHandler;
    }

    @Override
    protected void initListener(Context context) {
        headImage.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
        deleteConv.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        fileList.setOnClickListener(this);

        mTopConversationSetting.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // No request is sent when the switch already matches mIsTop, e.g. checked with
                // mIsTop 1 or unchecked with mIsTop 0; only a mismatch reaches MessageTopLogic.
                if ((isChecked && mIsTop == 1) || (!isChecked && mIsTop == 0)) {
                    return;
                }
                mTopConversationSetting.beginUpdate();
                // The request carries imid, chat type 1 and the current mIsTop, not the switch's
                // new value; mIsTop itself is only updated later by handleMessage.
                TopChat chatMessage = new TopChat(imid, 1);
                chatMessage.setTop(mIsTop);
                MessageTopLogic.getInstance().toggleTopInfo(chatMessage);
                mTopConversationSetting.endUpdate();
            }
        });
        mSearchChatInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChatSearchActivity receives the chat id and type as strings, so imid 42 is sent
                // as "42" with type "1".
                Map<String, String> params = new HashMap<String, String>();
                params.put("chat_intent_chatId", String.valueOf(imid));
                params.put("chat_intent_type", String.valueOf(1));
                IntentUtil.startActivityWithParams(SpecialFriendData.this, ChatSearchActivity.class, params);
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        imid = getIntent().getLongExtra(IMID, 0);
        // A missing id or an unknown friend returns early, leaving the default texts, no avatar
        // and the switch unset with mIsTop at 0.
        Friend friend = (imid != 0) ? FriendManager.getInstance().getFriend(imid) : null;
        if (friend == null) {
            return;
        }
        // The null checks let this run even if the layout lacks these views; the texts are fixed
        // resources, not taken from the friend.
        if (description != null) {
            description.setText(R.string.file_assist_func);
        }
        if (displayName != null) {
            displayName.setText(R.string.file_assist);
        }
        ImageLoader2.getInstance().loadHeadImage(friend.avatar, R.drawable.default_headicon_online,
                headImage, imid, true, TAG);
        // Runs only after a friend was found, so the switch is filled from the database only for a
        // known contact.
        setConversationIsTopStatus(imid, 1);
    }

    @Override
    protected void initView(Context context) {
        headImage = (RoundImageView) findViewById(R.id.special_friend_icon);
        displayName = (TextView) findViewById(R.id.special_friend_name);
        description = (TextView) findViewById(R.id.special_friend_function_describe);
        descriptionLayout = (LinearLayout) findViewById(R.id.special_friend_function_container);

        deleteConv = (RelativeLayout) findViewById(R.id.friend_data_conv_delete);
        chatButton = (LinearLayout) findViewById(R.id.special_friend_data_button_container);
        mTopConversationSetting = (Switch) findViewById(R.id.top_conversation_switch);
        mSearchChatInfoLayout = (RelativeLayout) findViewById(R.id.search_chat_info_layout);
        fileList = (RelativeLayout) findViewById(R.id.friend_data_file);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.special_friend_data;
    }

    @Override
    protected void checkFling(int direction) {
        // A right fling closes the screen; any other direction is ignored.
        switch (direction) {
        case GESTURE_FLING_RIGHT:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is handed to the base class's dispatchTouchProcess instead of the default
        // dispatch.
        return dispatchTouchProcess(event);
    }

    private static class SpecialFriendDataHandler extends Handler {
        final WeakReference<SpecialFriendData> dataRef;

        SpecialFriendDataHandler(SpecialFriendData data) {
            this.dataRef = new WeakReference<SpecialFriendData>(data);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference is null once the activity is gone, and the message is then
            // ignored.
            SpecialFriendData data = dataRef.get();
            if (data == null) {
                return;
            }
            data.handleMessage(msg);
        }
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
        // Only this message code is handled; msg.obj must be a TopChat, and a null object is
        // skipped.
        case 131091: {
            TopChat chatMessage = (TopChat) msg.obj;
            if (chatMessage == null) {
                break;
            }
            // Top-status results for any other chat id or type are ignored, so updates for other
            // conversations do not move this switch.
            if (chatMessage.getChatId() == imid &&
                    chatMessage.getChatType() == 1) {
                // mIsTop is updated before the switch so the switch listener then sees a matching
                // state and sends no new request.
                mIsTop = chatMessage.isTop();
                if (chatMessage.isTop() == 1) {
                    mTopConversationSetting.setCheckedFast(true);
                } else {
                    mTopConversationSetting.setCheckedFast(false);
                }
            }
            break;
        }
        default:
            break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.special_friend_function_container:
            if (description != null && !TextUtils.isEmpty(description.getText())) {
                showCopyDialog(SpecialFriendData.this, getResources().getString(R.string.public_account_function_head),
                        description.getText().toString());
            }
            break;
        case R.id.special_friend_data_button_container:
            // Each open Chat activity in the shared activities list is finished first, so the new
            // chat screen for imid replaces any chat screen already on the stack.
            for (Activity activity : activities) {
                if (activity instanceof Chat) {
                    activity.finish();
                }
            }
            IntentUtil.startActivityWithExtra(SpecialFriendData.this, Chat.class, "chatUserImid", imid);
            break;
        case R.id.friend_data_conv_delete:
            deleteConvForSure();
            break;
        case R.id.friend_data_file:
            /**
             * 打开文件助手功能
             */
            Intent intent = new Intent(this, FileListActivity.class);
            // The file list gets target type 1 and the friend's imid under the gid key.
            intent.putExtra("target_type", 1);
            intent.putExtra("gid", imid);
            startActivity(intent);

            break;
        default:
            break;
        }

    }

    /**
     * 二次确认删除会话
     */
    private void deleteConvForSure() {
        final Resources r = getResources();
        // Cancel just closes the dialog; OK shows a loading indicator and asks ConversationLogic
        // to delete the type 1 conversation for imid.
        Dialog dialog = DialogManager.getInstance().createDialog(SpecialFriendData.this,
                r.getString(R.string.title_dialog_title), r.getString(R.string.conv_delete_dialog_hint),
                r.getString(R.string.cancel), r.getString(R.string.ok), new DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        LoadingDialog.showLoading(SpecialFriendData.this,
                                r.getString(R.string.deleteing));
                        ConversationLogic.getInstance().deleteConversation(1, imid);
                        return true;
                    }
                });
        // createDialog may return null, in which case nothing is shown; the dialog cannot be
        // dismissed by touching outside, so the user must pick a button.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }

    /**
     * Reads the stored top status on a pool thread so the database query stays off the UI thread,
     * then applies it on the UI thread in onPostExecute.
     */
    private void setConversationIsTopStatus(final long chatId, final int chatType) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return ConversationDBUtil.getInstance().getTopStatus(
                        chatId,
                        chatType);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                mIsTop = integer;
                // Only the value 1 checks the switch; 0 or any other status leaves it unchecked.
                if (integer == 1) {
                    mTopConversationSetting.setCheckedFast(true);
                } else {
                    mTopConversationSetting.setCheckedFast(false);
                }
            }

        };
        if (task.getStatus() != Status.RUNNING) {
            // THREAD_POOL_EXECUTOR lets this read run in parallel with other AsyncTasks instead of
            // waiting in the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 弹出复制选项对话框
     *
     */
    private void showCopyDialog(final Context context, String title, final String text) {
        DialogManager.getInstance().showItemsDialog(context, title,
                getResources().getStringArray(R.array.copy_strs),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int position, long id) {
                        // An empty text makes every item a no-op; otherwise only the first item
                        // (position 0) copies the text to the clipboard and shows a long toast,
                        // and other positions do nothing.
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        switch (position) {
                        case 0:
                            StringUtil3.copyToClipboard(context, text);
                            Toast.makeText(SpecialFriendData.this, R.string.qr_diaplay_copy_success, Toast.LENGTH_LONG).show();
                            return;
                        default:
                            break;
                        }
                    }
                });
    }
}
