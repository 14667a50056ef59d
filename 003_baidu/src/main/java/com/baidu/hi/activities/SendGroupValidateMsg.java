/*
 * Screen for asking to join the group identified by imId, with an optional message and, while the
 * code area is shown, a verify code. initView reads name and imId from the intent and at once
 * calls requestJoinGroup. Handler messages 776 and 777 then store a VerifyResponse and show or
 * hide the code area. The forward button checks the code and sends the request through
 * SystemMessageLogic. isClick blocks repeat sends until a result message arrives, and most results
 * finish the screen with a toast.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.listener.GroupAddListener;
import com.baidu.hi.logic.SystemMessageLogic;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.widget.NaviBar;

public class SendGroupValidateMsg extends BaseActivity {

    private static final String TAG = "SendGroupValidateMsg";
    /**
     * Trimmed text of the code field, filled only when the forward button runs while the code area
     * is visible.
     */
    String code;
    EditText verifyCode;
    EditText validateMsg;
    TextView msgCount;
    TextView inputError;
    // 验证码容器
    RelativeLayout verifyCodeBody;
    // 验证码对象
    VerifyResponse verifyResponse;
    ImageView verifyVodeimg;
    /**
     * Read from the "imId" extra with default 0; used in every join request and in the title when
     * no name is given.
     */
    long imId;
    /**
     * Set false when a request is sent and back to true by a handler result or a missing
     * verifyResponse, so repeated taps send one request.
     */
    boolean isClick = true;
    private NaviBar naviBar;
    private TextView friendName;
    private String name;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each final result finishes the screen, shows its own toast and resets isClick.
                case 770:
                    finish();
                    MiscUtils.showToast(R.string.chat_send_fail);
                    isClick = true;
                    break;

                // Shows the decoded code image only when msg.obj equals vUrl of
                // SystemMessageLogic.lastVerifyResponse; a message with any other id is ignored.
                case 18:
                    String id = (String) msg.obj;

                    if (SystemMessageLogic.lastVerifyResponse != null && SystemMessageLogic.lastVerifyResponse.vUrl.equals(id)) {
                        Bitmap bmp = BitmapFactory.decodeFile("/data/data/com.baidu.hi/v_code.jpg");
                        verifyVodeimg.setImageBitmap(bmp);
                    }

                    break;
                // 776 shows the code area and keeps the response whose vCode the forward button
                // fills. 777 keeps the response and hides the area, so no code is checked.
                case 776:
                    verifyCodeBody.setVisibility(View.VISIBLE);
                    verifyResponse = (VerifyResponse) msg.obj;
                    break;
                case 777:
                    // 更新验证码信息
                    verifyResponse = (VerifyResponse) msg.obj;
                    verifyCodeBody.setVisibility(View.GONE);
                    break;
                // 97 shows the input error and repeats the join request, and isClick is reset so
                // the user can submit again.
                case 97:
                    inputError.setVisibility(View.VISIBLE);
                    SystemMessageLogic.getInstance().requestJoinGroup(imId);
                    isClick = true;
                    break;
                // 12309 and 12310 also notify mAddGroupListener when it is not null; the other
                // codes only finish with their toast.
                case 12309:
                    finish();
                    MiscUtils.showToast(R.string.sendok);
                    isClick = true;
                    if(mAddGroupListener != null){
                        mAddGroupListener.onAddSuccess();
                    }
                    break;
                case 12310:
                    finish();
                    MiscUtils.showToast(R.string.join_group_response_waitagree);
                    isClick = true;
                    // 申请入群成功需要管理员或群主同意
                    if(mAddGroupListener != null){
                        mAddGroupListener.onWaitingApproval();
                    }
                    break;
                case 12321:
                    finish();
                    MiscUtils.showToast(R.string.join_group_response_rejected);
                    isClick = true;
                    break;
                case 12312:
                    finish();
                    MiscUtils.showToast(R.string.join_group_response_blocked);
                    isClick = true;
                    break;
                case 12313:
                    finish();
                    MiscUtils.showToast(R.string.join_group_response_ovnum);
                    isClick = true;
                    break;
                case 12311:
                    finish();
                    MiscUtils.showToast(R.string.join_group_response_listovnum);
                    isClick = true;
                    break;
                case 12320:
                    finish();
                    MiscUtils.showToast(R.string.join_group_response_repeatop);
                    isClick = true;
                    break;
            }
        }
    };


    /**
     * 点击刷新验证码
     *
     * @param view
     */
    public void buttonChangeVerifyClick(View view) {
        // Repeats requestJoinGroup, the same call the code image's click makes.
        SystemMessageLogic.getInstance().requestJoinGroup(imId);
    }

    /**
     * 将Name的Color变色
     *
     * @param view
     * @param source
     * @param name
     * @param spanstartindex
     */
    private void setTextColor(TextView view, String source, String name, int spanstartindex) {

        // Colors name.length() characters starting at spanstartindex. Because the span is
        // exclusive-exclusive, text inserted at either edge is not colored. For source "ab" +
        // "Tom" + "cd" and index 2, the span covers characters 2 to 5.
        SpannableStringBuilder styleBuilder = new SpannableStringBuilder(source);
        styleBuilder
                .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.add_friend_blue_name)),
                        spanstartindex, spanstartindex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(styleBuilder);
    }

    @Override
    protected void checkFling(int direction) {
        // Only a right fling closes the screen; other directions are ignored.
        if (direction == GESTURE_FLING_RIGHT) {
            this.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the base class's dispatchTouchProcess instead of the default
        // dispatch.
        return dispatchTouchProcess(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.send_validate_msg;
    }

    @Override
    protected Handler initHandler() {
        // Hands the result handler above to the base class.
        return handler;
    }

    @Override
    protected void initListener(Context context) {
        msgCount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the counter clears the whole message.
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
                // Shows how many of 60 characters are left; for example, 15 typed gives "45".
                msgCount.setText(60 - s.length() + "");
            }
        });
        verifyVodeimg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the network first, then repeats the join request.
                if (!NetworkUtil.isConnected()) {
                    MiscUtils.showToast(R.string.chat_net_fail);
                    return;
                }
                SystemMessageLogic.getInstance().requestJoinGroup(imId);

            }
        });

        naviBar.setTitle(getString(R.string.add_group));

        naviBar.setForwardListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtil.checkNetworkWithToast()) {
                    return;
                }

                // The code is checked only while the code area is not GONE. After trimming it must
                // be non-empty and at least 4 characters long, and it is then stored in
                // verifyResponse.vCode.
                if (verifyCodeBody.getVisibility() != View.GONE) {
                    code = verifyCode.getText().toString().trim();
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
                    ActionLogUtil.logAction();

                    // Without a stored response nothing is sent: isClick is reset and a
                    // network-failure toast shows. Otherwise the request goes out with the message
                    // text and the soft keyboard is hidden.
                    if (verifyResponse != null) {
                        // 申请入群
                        SystemMessageLogic.getInstance().sendAddFriendRequest(verifyResponse, imId, validateMsg.getText().toString());
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(verifyCode.getWindowToken(), 0);
                    } else {
                        isClick = true;
                        MiscUtils.showToast(R.string.chat_net_fail);
                    }
                }
            }
        });

    }

    @Override
    protected void initParam(Context context) {
        // Builds the prompt as Msg1 + name + Msg2 with the name colored. Without a name, imId is
        // used instead; for example, imId 123 gives Msg1 + "123" + Msg2 with "123" colored from
        // index Msg1.length().
        String Msg1 = context.getResources().getString(R.string.join_group_msg1);
        String Msg2 = context.getResources().getString(R.string.join_group_msg2);
        if (name != null && name.length() > 0) {
            setTextColor(friendName, Msg1 + name + Msg2, name, Msg1.length());
        } else {
            setTextColor(friendName, Msg1 + imId + Msg2, String.valueOf(imId), Msg1.length());
        }

    }

    @Override
    protected void initView(Context context) {
        // Reads the extras that initParam uses for the title, and sends the first join request for
        // imId.
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        imId = intent.getLongExtra("imId", 0);
        SystemMessageLogic.getInstance().requestJoinGroup(imId);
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
     * The handler checks this for null before calling it on 12309 and 12310.
     */
    static final GroupAddListener mAddGroupListener = null;

}
