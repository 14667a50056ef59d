/*
 * A password screen built on BaseActivity's template methods. This class supplies the layout id,
 * initView, initListener and initHandler, and onClick does the work. The entered password is
 * written onto the current UserInfo2, and the activity finishes with RESULT_OK. Subclasses change
 * only the title, through getTitleRes.
 */
package com.baidu.hi.email.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.UserInfo2;

/**
 * Asks again for the mail password after the server refused it. A non-empty password is stored on
 * the current user and the screen returns RESULT_OK, so the caller can fetch again with it.
 */
public class EmailVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-visible; set in initView and read on every click.
     */
    EditText mPasswordEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.email_verify_activity;
    }

    @Override
    protected void initParam(Context context) {
    }

    @Override
    protected void initView(Context context) {
        mPasswordEdit = (EditText) findViewById(R.id.email_verify_password);
        TextView title = (TextView) findViewById(R.id.title_text);
        // A layout without title_text leaves the title unset instead of failing.
        if (title != null) {
            title.setText(getTitleRes());
        }
    }

    @Override
    protected void initListener(Context context) {
        Button ok = (Button) findViewById(R.id.email_verify_ok);
        ok.setOnClickListener(this);
    }

    @Override
    protected Handler initHandler() {
        // Bound to the main looper, whatever thread calls initHandler.
        return new Handler(Looper.getMainLooper());
    }

    /** The title of the screen: the mail the password is asked for. */
    int getTitleRes() {
        return R.string.email_detail;
    }

    @Override
    public void onClick(View v) {
        String password = mPasswordEdit.getText().toString();
        UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
        // Empty input or no current user leaves the screen open, with no result set.
        if (TextUtils.isEmpty(password) || user == null) {
            return;
        }
        // Stored before setResult, so the caller sees the new password once it receives RESULT_OK.
        user.setCorpEmailPassword(password);
        setResult(RESULT_OK);
        finish();
    }
}
