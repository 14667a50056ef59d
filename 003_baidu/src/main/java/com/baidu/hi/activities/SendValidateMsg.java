/*
 * Sends a friend request with a validation message to one contact, chosen by imId from the
 * launching intent. initView reads the extras and asks SystemMessageLogic for a verification
 * challenge at once. Replies arrive as Messages on the ActivityHandler and reach handleMessage,
 * which stores the VerifyResponse, shows or hides the code field, reloads the code image, or
 * finishes the screen with a toast. The navigation bar's forward button checks the network and the
 * code. It then either sends a block request first, when the contact is blocked, or calls
 * sendAddCommand directly, and isClick stops a second send until a reply resets it.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.listener.AddFriendListener;
import com.baidu.hi.logic.SystemMessageLogic;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;

public class SendValidateMsg extends BaseActivity {

    private static final String TAG = "SendValidateMsg";

    /**
     * Input for the verification code, read only while verifyCodeBody is visible.
     */
    EditText verifyCode;

    /**
     * Shows how many of 60 characters remain, and tapping it clears the message.
     */
    TextView msgCount;

    EditText validateMsg;

    private String phone;

    /**
     * Target contact id from the intent extra; it defaults to 0 when absent, and sendAddCommand
     * refuses any value of 0 or below.
     */
    long imId;

    private NaviBar naviBar;

    private String name;

    /**
     * Trimmed verification code, copied into verifyResponse.vCode before a send.
     */
    String code;

    /**
     * Guards against duplicate sends: the forward handler sets it to false when a send starts, and
     * the handleMessage branches that end an attempt set it back to true.
     */
    boolean isClick = true;

    /**
     * Latest challenge, replaced on messages 776 and 777; sendAddCommand requires it, and it
     * carries the user's code in vCode.
     */
    VerifyResponse verifyResponse;

    private TextView friendName;

    /**
     * Messages queued here reach the activity only while it is still reachable; once it is
     * collected they are dropped.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Static, so it is shared by every instance; it is notified from message 769 only when a
     * listener is set.
     */
    public static AddFriendListener addFriendListener;

    /**
     * Its visibility decides whether a code must be entered before sending: message 776 shows it
     * and 777 hides it.
     */
    RelativeLayout verifyCodeBody;

    private ImageView verifyVodeimg;

    private TextView inputError;

    /**
     * Runs on the handler's thread for each reply. The branches that end the screen call finish()
     * before showing their toast. For 12562, arg1 == 1 goes on to sendAddCommand, and any other
     * value finishes with the remove_from_black_fail toast.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 769:
                finish();
                MiscUtils.showToast(R.string.sendok);
                if (msg.obj != null) {
                    // The status object is compared by reference against the two StausCode
                    // constants, so only those exact instances fire the listener.
                    if ((StausCode.SUCCESS == msg.obj ||
                            StausCode.FRIEND_ALREADY_BE_MY_FRIEND == msg.obj) &&
                            addFriendListener != null) {
                        addFriendListener.onAddFriendDone();
                    }
                }
                isClick = true;
                break;
            case 12562:
                if (msg.arg1 == 1) {
                    sendAddCommand();
                } else {
                    finish();
                    MiscUtils.showToast(R.string.remove_from_black_fail);
                    isClick = true;
                }
                break;
            case 12561:
                finish();
                MiscUtils.showToast(R.string.blacked_add_friend);
                isClick = true;
                break;
            case 97:
                inputError.setVisibility(View.VISIBLE);
                // After the error is shown, a new challenge is requested so the retry uses a fresh
                // code; verifyResponse is not cleared here.
                SystemMessageLogic.getInstance().requestAddFriend(imId);
                isClick = true;
                break;
            case 770:
                finish();
                MiscUtils.showToast(R.string.chat_send_fail);
                isClick = true;
                break;
            case 12305:
                finish();
                MiscUtils.showToast(R.string.forbid_add_friend);
                isClick = true;
                break;
            case 12304:
                finish();
                MiscUtils.showToast(R.string.prohibit_add_friend);
                isClick = true;
                break;
            case 776:
                verifyCodeBody.setVisibility(View.VISIBLE);
                verifyResponse = (VerifyResponse) msg.obj;
                break;

            case 777:
                verifyResponse = (VerifyResponse) msg.obj;
                verifyCodeBody.setVisibility(View.GONE);
                break;
            case 18:
                String ts = (String) msg.obj;
                // The image is reloaded only when the message string equals the vUrl of the
                // challenge SystemMessageLogic holds last, so a reply for an older challenge
                // leaves the picture unchanged.
                if (SystemMessageLogic.lastVerifyResponse != null &&
                        SystemMessageLogic.lastVerifyResponse.vUrl.equals(ts)) {
                    // Reads the code image from a fixed file in the app's data directory;
                    // decodeFile returns null if the file can't be read, and setting a null bitmap
                    // clears the view.
                    String imgUrl = "/data/data/com.baidu.hi" + "/v_code.jpg";
                    Bitmap bm = BitmapFactory.decodeFile(imgUrl);
                    verifyVodeimg.setImageBitmap(bm);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void checkFling(int direction) {
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.send_validate_msg;
    }


    /**
     * Forwards each message to the activity's handleMessage while the weak reference still
     * resolves, and drops it otherwise.
     */
    private static class ActivityHandler extends Handler {
        //弱引用
        private final WeakReference<SendValidateMsg> activityRef;

        ActivityHandler(SendValidateMsg activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SendValidateMsg activity = activityRef.get();
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);
            activity.handleMessage(msg);
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return dispatchTouchProcess(event);
    }

    @Override
    protected void initListener(Context mContext) {
        msgCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which resets the counter to 60.
                validateMsg.setText("");
            }
        });

        validateMsg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count is 60 minus the current length; for example, 12 typed characters
                // show 48.
                msgCount.setText(60 - s.length() + "");
            }
        });

        verifyVodeimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the image requests a new challenge, but only when the network is
                // connected.
                if (!NetworkUtil.isConnected()) {
                    MiscUtils.showToast(R.string.chat_net_fail);
                    return;
                }
                SystemMessageLogic.getInstance().requestAddFriend(imId);
            }
        });

        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.checkNetworkWithToast()) {
                    return;
                }
                // 判断是否需要输入验证码
                if (verifyCodeBody.getVisibility() != View.GONE) {
                    // Checks run in order: empty, shorter than 4 characters, then a missing
                    // challenge, and the last of these returns without a toast. Only when all
                    // three pass is the code stored in verifyResponse.vCode.
                    code = verifyCode.getText().toString().trim();
                    if (code.isEmpty()) {
                        MiscUtils.showToast(R.string.verify_code_not_null);
                        return;
                    }
                    if (code.length() < 4) {
                        MiscUtils.showToast(R.string.verify_code_length_short);
                        return;
                    }
                    if (verifyResponse == null) {
                        return;
                    }
                    verifyResponse.vCode = code;
                }
                // A second tap does nothing until handleMessage sets isClick back to true.
                if (isClick) {
                    isClick = false;
                    // 对方在黑名单中时先移出黑名单，成功后再发送添加指令
                    if (ContactDataLogic.isBlocked(imId)) {
                        ContactDataLogic.getInstance().sendBlockRequest(imId);
                    } else {
                        sendAddCommand();
                    }
                    // The keyboard is hidden only when a send actually starts.
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(verifyCode.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    protected void initParam(Context mContext) {
        String msg1 = mContext.getResources().getString(R.string.add_friend_msg1);
        String msg2 = mContext.getResources().getString(R.string.add_friend_msg2);
        // Name is preferred, then phone, then imId. The phone is shown as given, and the same
        // text is highlighted.
        if (name != null && name.length() > 0) {
            // msg1.length() is where the inserted text begins, so only the name is coloured; with
            // a 3-character msg1 and a 4-character name, indices 3 to 7 are coloured.
            setTextColor(friendName, msg1 + name + msg2, msg1.length(), name);
        } else if (phone != null && phone.length() > 0) {
            setTextColor(friendName, msg1 + phone + msg2,
                    msg1.length(), phone);
        } else {
            // Last fallback; when the extra was missing, imId is 0 and the text shows "0".
            setTextColor(friendName, msg1 + imId + msg2, msg1.length(), String.valueOf(imId));
        }
    }

    @Override
    protected void initView(Context mContext) {
        Intent data = getIntent();
        name = data.getStringExtra("name");
        imId = data.getLongExtra("imId", 0);
        phone = data.getStringExtra("phone");
        // Requests the first verification challenge as soon as the extras are read.
        SystemMessageLogic.getInstance().requestAddFriend(imId);
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        validateMsg = (EditText) findViewById(R.id.sys_validate_msg);
        msgCount = (TextView) findViewById(R.id.validate_msg_count);
        verifyVodeimg = (ImageView) findViewById(R.id.verifycode_img);
        verifyCode = (EditText) findViewById(R.id.verifycode_edit);
        inputError = (TextView) findViewById(R.id.input_error_msg);
        friendName = (TextView) findViewById(R.id.name);
        verifyCodeBody = (RelativeLayout) findViewById(R.id.dialog_middle);
    }

    /**
     * 发送添加好友指令
     */
    void sendAddCommand() {
        // A challenge, a positive imId and a bound message field are all required; if any is
        // missing it only logs an error.
        if (verifyResponse == null || imId <= 0 || validateMsg == null) {
            LogUtil.e(TAG, "AddBlacked::sendAddCommand parameters error. " + verifyResponse + "|" + imId);
        }
        else {
            LogUtil.d(TAG, "AddBlacked::sendAddCommand: " + imId);
            SystemMessageLogic.getInstance().sendAddFriendByAccount(verifyResponse, imId, validateMsg.getText().toString());
        }
    }

    /**
     * Colours friendNames.length() characters beginning at start. SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text inserted at either edge from taking the colour.
     */
    private void setTextColor(TextView tv, String tvContent, final int start, String friendNames) {
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(tvContent);
        final int end = friendNames.length();
        spBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.add_friend_blue_name)),
                start, start + end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spBuilder);
    }
}
