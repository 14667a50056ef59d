/*
 * Confirms removal of one friend, identified by the imId extra, from a dialog-style screen.
 * initView sends a delete request to SystemMessageLogic at once, and the replies arrive as
 * messages on handler. Those messages show or hide a verification-code panel (776/777), load its
 * image (18), and end the flow on success (12306), failure (12307) or a wrong code (12308). The
 * delete button submits the stored VerifyResponse with any typed code, shows a progress dialog and
 * arms a 3000 ms timeout. isClick blocks a second submission until a reply or the timeout sets it
 * back.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.hi.R;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.logic.SystemMessageLogic;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.UIEvent;

public class DeleteFriend
        extends DialogActivity {
    private static final String TAG = "DeleteFriend";
    /**
     * Last verification data received from message 776 or 777; the delete button fills in vCode
     * and submits it, and if this is still null when delete is pressed the click only shows a
     * network-failure toast.
     */
    VerifyResponse verifyResponse;
    long imId;
    private Button mDeleteBtn = null;
    private Button mCancelBtn = null;
    View mVerifyCodeView = null;
    ImageView mVerifyCodeImage = null;
    EditText mVerifyCodeText = null;
    /**
     * True while no submission is pending; cleared on submit and set back by each reply branch and
     * by the timeout, so repeated taps send one request.
     */
    boolean isClick = true;
    private AlertDialog alert;
    String code;

    /**
     * Posted 3000 ms after a submit; it re-enables the button and sends code 12307, the code the
     * failure branch below handles. The success, failure and wrong-code branches remove it first
     * so it cannot fire after they run.
     */
    final Runnable timeout = new Runnable() {

        @Override
        public void run() {
            isClick = true;
            UIEvent.getInstance().send(12307);
        }
    };


    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A code is required: show the panel and keep the response whose vCode the delete
                // button will fill.
                case 776:
                    mVerifyCodeView.setVisibility(View.VISIBLE);
                    verifyResponse = (VerifyResponse) msg.obj;
                    break;
                // No code needed: keep the response and hide the panel, so the delete click skips
                // the code checks.
                case 777:
                    verifyResponse = (VerifyResponse) msg.obj;
                    mVerifyCodeView.setVisibility(View.GONE);
                    break;
                case 12306:
                    cancelUploadingAlert();
                    if (handler != null) {
                        handler.removeCallbacks(timeout);
                    }
                    MiscUtils.showToast(R.string.delete_friend_success);
                    isClick = true;
                    // Success also sends event 12397 and returns RESULT_OK to the caller before
                    // closing.
                    UIEvent.getInstance().send(12397);
                    setResult(RESULT_OK);
                    cleanFinish();
                    break;
                case 12307:
                    cancelUploadingAlert();
                    if (handler != null) {
                        handler.removeCallbacks(timeout);
                    }
                    MiscUtils.showToast(R.string.delete_friend_failed);
                    isClick = true;
                    setResult(RESULT_CANCELED);
                    cleanFinish();
                    break;

                // Wrong code: the screen stays open, a fresh delete request fetches new
                // verification data, and the button is enabled again for another try.
                case 12308:
                    SystemMessageLogic.getInstance().requestDeleteFriend(imId);
                    cancelUploadingAlert();
                    isClick = true;
                    if (handler != null) {
                        handler.removeCallbacks(timeout);
                    }
                    MiscUtils.showToast(R.string.dialog_verifycode_lasttime_error);
                    break;
                case 18:
                    // msg.obj is the URL of the downloaded image; it is shown only when it matches
                    // the URL in the latest verification response, so a late download for an older
                    // code is dropped.
                    final String mUrl = (String) msg.obj;
                    if (SystemMessageLogic.lastVerifyResponse == null || !(SystemMessageLogic.lastVerifyResponse.vUrl.equals(mUrl))) {
                        return;
                    }
                    final Bitmap mBitmap = BitmapFactory.decodeFile("/data/data/com.baidu.hi/v_code.jpg");
                    mVerifyCodeImage.setImageBitmap(mBitmap);
                    break;
            }

        }
    };

    /**
     * Left empty so fling gestures do nothing on this screen.
     */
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
        return R.layout.delete_friend_dialog;
    }

    @Override
    protected void initView(Context context) {
        // A missing extra reads as 0, which ends the activity.
        imId = getIntent().getLongExtra("imId", 0);
        if (imId == 0) {
            this.finish();
        }
        // Starts the flow; the reply decides whether the code panel appears.
        SystemMessageLogic.getInstance().requestDeleteFriend(imId);
        mVerifyCodeView = findViewById(R.id.dialog_verifycode);
        // Hidden until a 776 reply asks for a code.
        mVerifyCodeView.setVisibility(View.GONE);
        mVerifyCodeText = (EditText) findViewById(R.id.dialog_verifycode_edit);
        mVerifyCodeImage = (ImageView) findViewById(R.id.dialog_verifycode_img);
        mDeleteBtn = (Button) findViewById(R.id.dialog_delete_bt);
        mCancelBtn = (Button) findViewById(R.id.dialog_cancel_bt);
    }

    @Override
    protected void initParam(Context context) {
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initListener(Context context) {
        // Tapping the image sends a new delete request, which brings fresh verification data and a
        // new image.
        mVerifyCodeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isConnected()) {
                    MiscUtils.showToast(R.string.chat_net_fail);
                    return;
                } else {
                    SystemMessageLogic.getInstance().requestDeleteFriend(imId);
                }
            }
        });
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
                // Code checks run only while the panel is visible; for example a trimmed entry
                // "ab1" has length 3 and is rejected before anything is sent.
                if (mVerifyCodeView.getVisibility() != View.GONE) {
                    code = mVerifyCodeText.getText().toString().trim();
                    if (code.isEmpty()) {
                        MiscUtils.showToast(R.string.verify_code_not_null);
                        return;
                    }

                    if (code.length() < 4) {
                        MiscUtils.showToast(R.string.verify_code_length_short);
                        return;
                    }
                    verifyResponse.vCode = code;
                }
                if (isClick) {
                    isClick = false;
                    if (verifyResponse != null) {
                        SystemMessageLogic.getInstance().sendAddFriend(verifyResponse, imId);
                        // Hides the keyboard before the progress dialog covers the screen.
                        InputMethodManager imm = (InputMethodManager) DeleteFriend.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(mVerifyCodeText.getWindowToken(), 0);
                        }
                        showUploadingAlert();
                        handler.postDelayed(timeout, 3000);
                        return;
                    }
                    // No verification data has arrived yet, so nothing is sent and the button is
                    // enabled again.
                    isClick = true;
                    MiscUtils.showToast(R.string.chat_net_fail);
                }
            }
        });
    }

    /**
     * The back key cancels the progress dialog but a touch outside does not; cancelling closes the
     * activity and sends event 33.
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
                UIEvent.getInstance().send(33);
            }
        });
    }

    /**
     * Does nothing when no dialog is showing, so the reply branches and onDestroy can all call it;
     * the field is cleared after dismissing.
     */
    void cancelUploadingAlert() {
        if (alert == null || !alert.isShowing()) {
            return;
        }
        alert.dismiss();
        alert = null;
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog while the activity's window still exists.
        cancelUploadingAlert();
        super.onDestroy();
    }
}
