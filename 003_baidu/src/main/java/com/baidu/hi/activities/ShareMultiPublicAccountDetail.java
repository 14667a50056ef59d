/*
 * Shows a public account's head image, name, description and verification text in a dialog-style
 * screen for an account passed in the launching intent. initParam first looks the account up in
 * the followed-account cache; when found and followed the view is filled at once, otherwise the
 * account is fetched, and the fetched copy, or the passed account, is shown. Fetch callbacks post
 * their UI work through mHandler, whose DetailHandler holds the activity only weakly. onCreate
 * sets the layout itself before calling the base onCreate, and refreshView is the one place the
 * views are filled from infoPublic.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.eapp.logic.EappManager2.PublicAccountCallback;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.widget.RoundImageView;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class ShareMultiPublicAccountDetail extends DialogActivity {
    private static final String TAG = "ShareMultiPublicAccountDetail";

    private static final int UPDATE_DETAIL_UI = 1;

    private LinearLayout back;

    private RoundImageView paHead;
    private TextView paName;
    private TextView paFunctionDescribe;
    private TextView paAuthenticationDescribe;

    private LinearLayout layVerify;

    /**
     * Account currently shown; refreshView draws from it and returns early while it is null.
     * Written by initParam and by the fetch callbacks.
     */
    PublicAccount infoPublic;
    /**
     * Created while the activity is constructed, on that thread's looper, so runnables posted from
     * the fetch callbacks run there rather than on the callback's thread.
     */
    final Handler mHandler = new DetailHandler(this);

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event goes through the inherited dispatchTouchProcess instead of the default
        // dispatch.
        return dispatchTouchProcess(event);
    }

    @Override
    protected int getLayoutId() {
        // No resource id is given here because onCreate sets the content view directly from its
        // own layout.
        return 0;
    }

    /**
     * Receives the messages that DetailHandler forwards while the activity is still reachable.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_DETAIL_UI:
                break;
            default:
                break;
        }
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected void initListener(Context context) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    protected void initParam(Context context) {
        // Stays null when the intent has no extras, which makes account null below and skips all
        // loading.
        Serializable serializable = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            serializable = bundle.getSerializable("account");
        }

        // The cast passes on null; a value of another type stored under "account" would throw
        // ClassCastException.
        final PublicAccount account = (PublicAccount) serializable;
        // Logs the imid, or 0 when no account was passed.
        LogUtil.d(TAG, "---account.id->" + (account != null ? account.getImid() : 0L));

        if (account != null) {
            // The cache is looked up by account id, not by imid.
            infoPublic = PublicAccountLogic.getInstance().getFollowedAccountFromCache(
                    account.getAccountId());
            // A cached entry is used only while it is still marked followed; otherwise the server
            // copy is fetched.
            if (infoPublic != null && infoPublic.isFollowed()) {
                refreshView();
            } else {
                LogUtil.d(TAG, "---infoPublic->null");
                EappManager2.getInstance().fetchPublicAccount(account.getAccountId(), new PublicAccountCallback() {

                    @Override
                    public void onsuccess(final PublicAccount publicAccount) {
                        // A successful call that returns no account falls back to the account from
                        // the intent, marked as not followed; the change is made inside the
                        // runnable, so it happens on the handler's thread.
                        if (publicAccount == null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    infoPublic = account;
                                    infoPublic.setFollowed(false);
                                    refreshView();
                                }
                            });
                            return;
                        }
                        // The fetched account is marked not followed before it is saved to the
                        // cache and shown.
                        publicAccount.setFollowed(false);
                        PublicAccountLogic.getInstance().saveAccount(publicAccount);
                        infoPublic = publicAccount;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                refreshView();
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        // On failure the intent's account is shown as passed, keeping whatever
                        // followed flag it carried.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                infoPublic = account;
                                refreshView();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void initView(Context context) {
        back = (LinearLayout) findViewById(R.id.back);
        paHead = (RoundImageView) findViewById(R.id.public_account_icon);
        paName = (TextView) findViewById(R.id.public_account_name);
        paFunctionDescribe = (TextView) findViewById(R.id.public_account_function_describe);
        paAuthenticationDescribe = (TextView) findViewById(R.id.public_account_authentication_describe);
        layVerify = (LinearLayout) findViewById(R.id.lay_verify);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除activity的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置activity的布局
        setContentView(R.layout.share_multi_dialog_public_account_detail);
        // The title feature and content view are set before super.onCreate, since
        // requestWindowFeature must run before any content is added and getLayoutId gives the base
        // class 0.
        super.onCreate(savedInstanceState);
        // Swipe-to-dismiss is turned off for this screen.
        setSwipeBackEnable(false);
    }

    void refreshView() {
        // Nothing is drawn until an account is known; this covers launches without an account
        // extra.
        if (infoPublic == null) {
            return;
        }

        // update view
        if (infoPublic.getHeadUrl() != null && !infoPublic.getHeadUrl().equals("null")) {
            // The literal string "null" is treated like a missing URL, so such accounts get the
            // default public-account head icon.
            ImageLoader.getInstance().displayImage(
                    infoPublic.getHeadUrl(), paHead);
        } else {
            paHead.setImageResource(R.drawable.default_headicon_public);
        }
        paName.setText(infoPublic.getName());
        // The description is set only when present and not the text "null"; otherwise the view
        // keeps the text it already had.
        if (infoPublic.getDescription() != null && !"null".equals(infoPublic.getDescription())) {
            paFunctionDescribe.setText(infoPublic.getDescription());
        }
        if (!TextUtils.isEmpty(infoPublic.getDescription()) && !"null".equals(infoPublic.getDescription())){
            paFunctionDescribe.setText(infoPublic.getDescription());
        }
        // Verification text decides visibility: a null value hides both the text and its row, the
        // string "null" hides only the row, and any other value shows both with the text.
        if(null != infoPublic.getVerifyInfo()) {
            if (infoPublic.getVerifyInfo().equals("null")) {
                layVerify.setVisibility(View.GONE);
            } else {
                layVerify.setVisibility(View.VISIBLE);
                paAuthenticationDescribe.setVisibility(View.VISIBLE);
                paAuthenticationDescribe.setText(infoPublic.getVerifyInfo());
            }
        }else{
            paAuthenticationDescribe.setVisibility(View.GONE);
            layVerify.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards messages to the activity while it is still alive.
     */
    private static class DetailHandler extends Handler {
        /**
         * Weak reference, so a message still queued after the activity is gone does not keep it
         * alive.
         */
        private final WeakReference<ShareMultiPublicAccountDetail> activityRef;

        /**
         * 构造函数
         *
         * @param activity
         *            the owning activity, held weakly
         */
        DetailHandler(ShareMultiPublicAccountDetail activity) {
            activityRef = new WeakReference<ShareMultiPublicAccountDetail>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShareMultiPublicAccountDetail activity = activityRef.get();
            // The activity has been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

}
