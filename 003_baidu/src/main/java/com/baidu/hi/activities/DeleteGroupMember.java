/*
 * Confirms removing one member (imId) from one group (gid) in a dialog-style screen. The delete
 * button wraps imId in a one-element list for GroupMemberLogic.deleteGroupMembers, shows a
 * progress dialog and schedules a 3000 ms failure fallback, while isClick stops repeated sends.
 * Results arrive on a static handler that reaches the activity through a WeakReference. Codes
 * 12322 and 12323 toast success or failure, dismiss the dialog and finish, and 99 finishes the
 * screen when the removed group is this gid. Tapping cancel or the root view, or backing out of
 * the progress dialog, also finishes it.
 */
package com.baidu.hi.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.baidu.hi.R;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.UIEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeleteGroupMember
        extends DialogActivity {
    private static final String TAG = "DeleteGroupMember";
    long imId;
    long gid;
    private Button mDeleteBtn = null;
    private Button mCancelBtn = null;
    private View root = null;
    boolean isClick = true;

    private AlertDialog alert;

    /**
     * Static, with a weak reference, so queued messages hold no strong reference to the activity.
     */
    private static class DeleteGroupMemberHandler extends Handler {
        private final WeakReference<DeleteGroupMember> activityRef;

        DeleteGroupMemberHandler(DeleteGroupMember activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    LogUtil.i(TAG, "msg.arg1::"+msg.arg1+":gid::"+activityRef.get().gid);
                    // Event 99 carries a group id; only a match with this screen's gid closes it,
                    // and events for other groups are ignored.
                    if (UIEvent.getInstance().getFriendIdFromMessage(msg) == activityRef.get().gid) {
                        MiscUtils.showToast(R.string.chat_group_removed);
                        activityRef.get().finish();
                    }
                    break;
                case 12322:
                    MiscUtils.showToast(R.string.group_member_delete_success);
                    activityRef.get().cancelUploadingAlert();
                    activityRef.get().finish();
                    break;
                case 12323:
                    MiscUtils.showToast(R.string.group_member_delete_failed);
                    activityRef.get().cancelUploadingAlert();
                    activityRef.get().finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created with the activity and returned from initHandler.
     */
    final DeleteGroupMemberHandler mDeleteGroupMemberHandler = new DeleteGroupMemberHandler(this);

    @Override
    protected void checkFling(int velocityX) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off for this dialog screen.
        setSwipeBackEnable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.delete_group_member_dialog;
    }

    @Override
    protected void initView(Context context) {
        Intent intent = getIntent();
        // Either id, when missing, reads as 0 and ends the activity.
        imId = intent.getLongExtra("imId", 0);
        gid = intent.getLongExtra("gid", 0);
        if (imId == 0 || gid == 0) {
            this.finish();
        }
        mDeleteBtn = (Button) findViewById(R.id.dialog_delete_bt);
        mCancelBtn = (Button) findViewById(R.id.dialog_cancel_bt);
        root = findViewById(R.id.delete_group_member_root);
    }

    @Override
    protected void initParam(Context context) {
    }

    @Override
    protected Handler initHandler() {
        return mDeleteGroupMemberHandler;
    }

    @Override
    protected void initListener(Context context) {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtil.checkNetworkWithToast()) {
                    return;
                }
                // isClick is set back only by the timeout runnable; success and failure finish the
                // screen instead.
                if (isClick) {
                    isClick = false;
                    // deleteGroupMembers takes a list, which here holds just this one member.
                    final List<Long> mGroupMemberList = new ArrayList<Long>();
                    mGroupMemberList.add(imId);
                    GroupMemberLogic.getInstance().deleteGroupMembers(gid, mGroupMemberList);
                    showUploadingAlert();
                    // Reports failure when no answer has closed the dialog within 3000 ms;
                    // onDestroy removes it once the dialog has closed.
                    mDeleteGroupMemberHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isClick = true;
                            UIEvent.getInstance().send(12323);
                        }
                    }, 3000);
                }
            }
        });
        // A tap on the root view closes without deleting.
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout and any queued messages, so none of them reaches a finished
        // activity.
        mDeleteGroupMemberHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The back key cancels the progress dialog but a touch outside does not; cancelling just
     * finishes the activity.
     */
    void showUploadingAlert() {
        alert = ProgressDialog.show(this, null,
                getString(R.string.delete_friend_loading));
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(false);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Does nothing when no dialog is showing; the field is cleared after dismissing.
     */
    void cancelUploadingAlert() {
        if (alert == null || !alert.isShowing()) {
            return;
        }
        alert.dismiss();
        alert = null;
    }

}
