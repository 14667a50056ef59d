/*
 * Lets a logged-in account that has no username choose one through the SAPI account service.
 * initParam shows the account's display name, and a TextWatcher keeps the confirm button enabled
 * only while the input is non-empty. Confirming hides the keyboard and sends the bduss session
 * with the typed name. fillUsernameCallback shows a progress dialog on start, closes it on finish,
 * and toasts the result. On success it finishes with RESULT_OK. The navigation bar's forward
 * button and the back key both hide the keyboard and finish.
 */
package com.baidu.hi.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.NaviBar;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.FillUsernameCallback;
import com.baidu.sapi2.result.FillUsernameResult;
import com.baidu.sapi2.result.SapiResult;

import java.util.Locale;

public class LoginUN extends BaseActivity {
    private static final String TAG = "LoginUN";

    EditText usrname;
    private TextView loginAccountTxt;
    private TextView loginAccount;
    private Button mConfirmBtn;
    private ImageView warnImage;
    private TextView warnText;
    private NaviBar naviBar;
    private AlertDialog alert;

    /**
     * Hides the keyboard before finishing so it does not stay over the previous screen.
     */
    void backToLogin() {
        closeInputMethod(usrname);
        finish();
    }

    /**
     * Overridden with an empty body, replacing whatever BaseActivity does for a fling.
     */
    @Override
    protected void checkFling(int gravity) {

    }

    void closeInputMethod(EditText editText) {
        InputMethodManager manger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if ((manger != null) && (editText != null)) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            manger.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Safe to call repeatedly; nulling the field makes later calls no-ops until showLoadingAlert
     * creates a new dialog.
     */
    void closeLoadingAlert() {
        if ((alert != null) && alert.isShowing()) {
            alert.hide();
            alert.dismiss();
            alert = null;
        }
    }

    /**
     * Runs after every edit and once from initParam. An empty field disables the button and resets
     * the warning to the normal hint. Non-empty text only enables the button and leaves the
     * warning as it was.
     */
    void enableLoginBt() {
        if (usrname.length() > 0) {
            mConfirmBtn.setEnabled(true);
        } else {
            mConfirmBtn.setEnabled(false);
            warnImage.setImageResource(R.drawable.tip);
            warnText.setText(R.string.un_normal_hint);
            warnText.setTextColor(getResources().getColor(R.color.s_12));
        }
    }

    /**
     * Sends the raw text, not trimmed, so whitespace-only input that passed enableLoginBt is
     * submitted as is. The outcome arrives on fillUsernameCallback.
     */
    void fillUsername() {
        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        String newUsername = usrname.getEditableText().toString();
        SapiAccountManager.getInstance().getAccountService().fillUsername(fillUsernameCallback, bduss, newUsername);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_un;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        // The navigation bar's forward button, not its back listener, is what leaves this screen.
        naviBar.setForwardListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backToLogin();
            }
        });

        usrname.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                enableLoginBt();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

        });

        // Clicks can only arrive while the field is non-empty, because enableLoginBt disables the
        // button otherwise.
        mConfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                closeInputMethod(usrname);
                // 发送修改用户名请求
                fillUsername();
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // 显示登陆信息
        loginAccountTxt.setText(R.string.text_login_no_username);
        // The display name is shown only for a logged-in session; otherwise only the no-username
        // label is set.
        if (SapiAccountManager.getInstance().isLogin()) {
            String username = SapiAccountManager.getInstance().getSession("displayname");
            loginAccount.setText(username);
            LogUtil.d("LoginUN", "Settings hi account name for " + username);
        }

        // The TextWatcher fires only on changes, so the initial button state and hint are set
        // here.
        enableLoginBt();
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        loginAccountTxt = (TextView) findViewById(R.id.login_account_txt);
        loginAccount = (TextView) findViewById(R.id.login_account);
        usrname = (EditText) findViewById(R.id.un_usrname);
        warnImage = (ImageView) findViewById(R.id.warn_icon);
        warnText = (TextView) findViewById(R.id.warn_text);
        mConfirmBtn = (Button) findViewById(R.id.confirmbt);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.disableRestartHeartbeat();
        super.onCreate(savedInstanceState);

        // Swipe-back is turned off, so this screen closes only through the explicit exits.
        setSwipeBackEnable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles only the first press of a held back key. super.onKeyDown
        // still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            backToLogin();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.disableRefreshCaches();
        super.onResume();
    }

    void showLoadingAlert() {
        // Indeterminate progress dialog, kept in alert so closeLoadingAlert can dismiss it.
        alert = ProgressDialog.show(this, null, getResources().getString(R.string.register_user), true);
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(false);
        // Cancelling hides the dialog only; the listener does nothing, so the request is not
        // stopped.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
            }
        });
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every SAPI result is cast to FillUsernameResult before use, so the service must deliver that
     * type here.
     */
    private final FillUsernameCallback fillUsernameCallback = new FillUsernameCallback() {

        @Override
        public void onBdussExpired(SapiResult sapiResult) {
            handleExpired((FillUsernameResult) sapiResult);
        }

        @Override
        public void onFailure(SapiResult result) {
            showResultMessage((FillUsernameResult) result);
        }

        @Override
        public void onFinish() {
            // Dialog failures are logged instead of being thrown back into the account service's
            // callback.
            try {
                closeLoadingAlert();
            } catch (Throwable e) {
                LogUtil.e(TAG, "onFinish", e);
            }
        }

        @Override
        public void onStart() {
            try {
                showLoadingAlert();
            } catch (Throwable e) {
                LogUtil.e(TAG, "onStart", e);
            }
        }

        @Override
        public void onSuccess(SapiResult result) {
            // The success toast shows only the message, while failure and expiry toasts also show
            // the code.
            finishWithResult((FillUsernameResult) result);
        }

        // Has no @Override, and none of the other callback methods here calls it. When reached, it
        // treats an existing username as done: it shows the result and returns RESULT_OK.
        public void onUserHaveUsername(FillUsernameResult result) {
            // Formats as message then code in parentheses; for example, message "failed" with code
            // 7 gives "failed(7)".
            showMessage(String.format(Locale.getDefault(), "%s(%d)", result.getResultMsg(), result.getResultCode()));
            setResult(RESULT_OK, null);
            finish();
        }

        public void showResultMessage(FillUsernameResult result) {
            showMessage(String.format(Locale.getDefault(), "%s(%d)", result.getResultMsg(), result.getResultCode()));
        }

        public void handleExpired(FillUsernameResult result) {
            // After an expired session the user sees the result code, and focus returns to the
            // input so the name can be sent again.
            showResultMessage(result);
            usrname.requestFocus();
        }

        public void finishWithResult(FillUsernameResult result) {
            Toast.makeText(LoginUN.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
            // RESULT_OK carries no data intent; the caller learns only that a username now exists.
            setResult(RESULT_OK, null);
            finish();
        }

    };
}
