/*
 * Runs the login screen, where the user picks the Hi-account form or Baidu Passport login. Past
 * login names from UserDbUtil are sorted into phone and email lists for the form's account
 * dropdown. A form calls loginForDifferentChannel, which checks the input, shows a progress dialog
 * and hands the account to LoginLogic. Results arrive as messages on the handler returned by
 * initHandler; handleMessage closes the dialog and, on success, leaves for the calling page or the
 * main page. gotoFragment and fragmentToLogin switch between the choice buttons and the form,
 * keeping the buttons hidden while a form is shown.
 */
package com.baidu.hi.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.PassportLogic;
import com.baidu.hi.ui.AccountLoginFragment;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.sapi2.SapiAccountManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录页：选择用 Hi 账号（手机号或邮箱，AccountLoginFragment）还是百度账号（Passport）登录。
 * 登录成功后进入主页面；由分享、打开应用等页面带 requestCode 转来时，带原 intent 回到那个页面。
 * 被踢下线或登录超时转来时，先以对话框显示 intent 中的原因。
 */
public class Login extends BaseActivity {
    private static final String TAG = "Login";

    /**
     * Tag under which the Hi-account form is added; gotoFragment, fragmentToLogin and
     * onBackPressed all find the form by this name.
     */
    static final String FRAGMENT_ACCOUNT = "HiAccountLoginFragment";
    /**
     * Only compared in gotoFragment to route to Passport login; no fragment is ever added under
     * this tag.
     */
    static final String FRAGMENT_PASSPORT = "PassportLogic";

    /**
     * PassportLogic 为没有用户名的百度账号打开 LoginUN 时用的请求码
     */
    private static final int REQUEST_FILL_USERNAME = 256;

    /**
     * 登录过的手机号账号，供账号下拉框选择
     */
    public final List<String> cmUserPhoneList = new ArrayList<>();
    /**
     * 登录过的邮箱（及其他用户名）账号
     */
    public final List<String> cmUserEmailList = new ArrayList<>();
    /**
     * 登录过的全部账号，最近登录的在前；百度账号登录页预填第一个
     */
    public final List<String> demesticUserList = new ArrayList<>();

    /**
     * 网页交来的账号数据，AccountLoginFragment 用过一次后置为 null
     */
    public LoginLogic.LoginInputData loginInputData;

    /**
     * Container of the two login buttons, hidden while a form covers the screen.
     */
    private View loginChoices;
    /**
     * Null whenever no dialog is up; closeLoadingAlert always resets it, so showLoginLoading can
     * create a fresh one.
     */
    private ProgressDialog loadingAlert;
    private final LoginHandler handler = new LoginHandler(this);

    /**
     * A static class with a weak reference, so a queued message does not keep a destroyed activity
     * alive; messages that arrive after the activity is collected are dropped.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<Login> loginRef;

        LoginHandler(Login login) {
            loginRef = new WeakReference<>(login);
        }

        @Override
        public void handleMessage(Message msg) {
            Login login = loginRef.get();
            if (login != null) {
                login.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class's
        // onCreate runs.
        super.disableRestartHeartbeat();
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        showReason(getIntent());
    }

    @Override
    protected void onResume() {
        // Set before super.onResume for the same reason: the base class reads it during its own
        // onResume.
        super.disableRefreshCaches();
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login;
    }

    @Override
    protected void initView(Context context) {
        loginChoices = findViewById(R.id.login_choices);
    }

    @Override
    protected void initParam(Context context) {
        for (String name : UserDbUtil.getInstance().getLoginNames()) {
            demesticUserList.add(name);
            if (isPhoneNumber(name)) {
                cmUserPhoneList.add(name);
            } else {
                cmUserEmailList.add(name);
            }
        }
    }

    @Override
    protected void initListener(Context context) {
        findViewById(R.id.login_hi_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument true opens the form on its phone channel first.
                gotoFragment(FRAGMENT_ACCOUNT, true, true);
            }
        });
        findViewById(R.id.login_baidu_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For Passport the animate and phoneOrEmail arguments are ignored, as gotoFragment
                // returns before using them.
                gotoFragment(FRAGMENT_PASSPORT, true, false);
            }
        });
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void checkFling(int action) {
    }

    static boolean isPhoneNumber(String account) {
        return !TextUtils.isEmpty(account) && account.matches("\\+?[0-9]+");
    }

    /**
     * 被踢下线（multipeer_kickout）或其他原因（error）转到登录页时，显示原因
     */
    private void showReason(Intent intent) {
        // A kickout reason takes precedence over a general error; when both are absent or empty no
        // dialog is shown.
        String reason = intent.getStringExtra("multipeer_kickout");
        if (TextUtils.isEmpty(reason)) {
            reason = intent.getStringExtra("error");
        }
        if (!TextUtils.isEmpty(reason)) {
            new AlertDialog.Builder(this).setMessage(reason).setPositiveButton(R.string.ok, null).show();
        }
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // 登录成功
                closeLoadingAlert();
                gotoNext();
                break;
            case 1: // 登录失败，原因由登录表单显示
            case 18: // 服务器要求输入验证码
            case 23: // 验证码错误
                closeLoadingAlert();
                break;
            // Any other code leaves the progress dialog open.
            default:
                break;
        }
    }

    /**
     * 登录成功后：带 requestCode 转来的回到原页面，其余进入主页面
     */
    private void gotoNext() {
        Intent intent = getIntent();
        Class<?> caller = null;
        switch (intent.getIntExtra("requestCode", 0)) {
            case Share.LOGIN_REQUEST_CODE:
                caller = Share.class;
                break;
            case OpenAppActivity.LOGIN_REQUEST_CODE:
                caller = OpenAppActivity.class;
                break;
            case ElectronicCardShortCutActivity.LOGIN_REQUEST_CODE:
                caller = ElectronicCardShortCutActivity.class;
                break;
            case QrCodeEntrance.LOGIN_REQUEST_CODE:
                caller = QrCodeEntrance.class;
                break;
            default:
                break;
        }
        // The incoming intent is reused with all its other extras, so the calling page gets back
        // what it sent, only retargeted to its own class and without requestCode.
        if (caller != null) {
            intent.setClass(this, caller);
            intent.removeExtra("requestCode");
            startActivity(intent);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing here removes the login page from the back stack, so Back on the next page does
        // not return to it.
        finish();
    }

    /**
     * 打开一种登录方式
     *
     * @param name        FRAGMENT_ACCOUNT 打开 Hi 账号表单，FRAGMENT_PASSPORT 打开百度账号登录
     * @param animate     是否以动画切换
     * @param phoneOrEmail Hi 账号表单先显示手机号（true）还是邮箱（false）
     */
    public void gotoFragment(String name, boolean animate, boolean phoneOrEmail) {
        // Returning early leaves the login buttons visible, since Passport login runs outside this
        // activity's fragments.
        if (FRAGMENT_PASSPORT.equals(name)) {
            PassportLogic.startPassportLogin(this);
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // A form already added under this tag is left as is, so a repeated tap never stacks a
        // second form.
        if (manager.findFragmentByTag(name) != null) {
            return;
        }
        Fragment fragment = new AccountLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("phoneOrEmail", phoneOrEmail);
        fragment.setArguments(args);
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.act_start_in_from_right, R.anim.act_start_out_to_left);
        }
        // commitAllowingStateLoss lets this run even after the activity's state was saved, at the
        // cost of the transaction not being restored with that state.
        transaction.add(R.id.login_fragment_container, fragment, name).commitAllowingStateLoss();
        loginChoices.setVisibility(View.GONE);
    }

    /**
     * 关闭登录表单，回到登录方式选择
     *
     * @param name    表单的 tag
     * @param animate 是否以动画切换
     */
    public void fragmentToLogin(String name, boolean animate) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(name);
        if (fragment != null) {
            android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(R.anim.act_finish_in_from_left, R.anim.act_finish_out_to_right);
            }
            transaction.remove(fragment).commitAllowingStateLoss();
        }
        // Runs even when no fragment was found, so the buttons always come back.
        loginChoices.setVisibility(View.VISIBLE);
    }

    /**
     * 用表单填写的账号登录
     *
     * @param source       登录表单名，与频道合成登录结果的接收者名（如 HiAccountLoginFragment_phone）
     * @param isPhone      手机号频道（true）还是邮箱频道
     * @param countryCode  手机号的国家码，不带 +；邮箱频道为 null
     * @param loginType    交给登录逻辑的登录类型
     * @param pwdPrefilled 密码框里是记住的密码占位，用存下的凭据登录
     */
    public void loginForDifferentChannel(String source, boolean isPhone, String userName, String pwd, String vcode,
                                         boolean remember, String countryCode, int loginType, boolean pwdPrefilled) {
        // Both fields are checked before anything else; with pwdPrefilled the placeholder text
        // itself satisfies the password check.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.login_error_empty_username, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.login_error_empty_password, Toast.LENGTH_SHORT).show();
            return;
        }
        PreferenceUtil.setI18nVersionParams(source + (isPhone ? "_phone" : "_email"));
        UserAccount account = new UserAccount(userName, pwd, remember);
        account.vCode = vcode;
        if (isPhone) {
            // The country code is set only on the phone channel; email logins keep the account's
            // default region.
            account.setCountryOrRegion(countryCode);
        }
        // The dialog is shown before the login starts, so a result message arriving quickly still
        // finds a dialog to close.
        showLoginLoading();
        LoginLogic.getInstance().login(account, loginType, pwdPrefilled);
    }

    public void showLoginLoading() {
        // Skips a finishing activity, where showing a window could fail, and avoids opening a
        // second dialog over a visible one.
        if (isFinishing() || (loadingAlert != null && loadingAlert.isShowing())) {
            return;
        }
        loadingAlert = ProgressDialog.show(this, null, getString(R.string.loading), true);
        // Back dismisses the dialog only; nothing here tells LoginLogic, so the login keeps
        // running.
        loadingAlert.setCancelable(true);
        loadingAlert.setCanceledOnTouchOutside(false);
    }

    public void closeLoadingAlert() {
        if (loadingAlert != null && loadingAlert.isShowing()) {
            // A dismiss failure is only logged; the field is still cleared below.
            try {
                loadingAlert.dismiss();
            } catch (Exception e) {
                LogUtil.e(TAG, "closeLoadingAlert", e);
            }
        }
        loadingAlert = null;
    }

    /**
     * 换账号登录前，在后台线程清掉 WebView 的数据库和缓存目录，以免带着上个账号的网页登录态
     */
    public void startCleanWebViewCahceThread() {
        // Uses the application context so the background thread holds no reference to this
        // activity.
        final Context context = getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                try {
                    context.deleteDatabase("webview.db");
                    context.deleteDatabase("webviewCache.db");
                } catch (Exception e) {
                    LogUtil.e(TAG, "clean webview database", e);
                }
                // Each tree is deleted independently; a directory that does not exist is simply
                // skipped.
                deleteTree(new File(context.getCacheDir(), "webviewCache"));
                deleteTree(new File(context.getFilesDir().getParentFile(), "app_webview"));
                deleteTree(new File(context.getFilesDir(), "webcache"));
            }
        }.start();
    }

    static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children are deleted first because File.delete does not remove a non-empty directory;
        // the returned result is not checked.
        file.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 补填用户名成功后，继续用百度账号登录
        if (requestCode == REQUEST_FILL_USERNAME && resultCode == RESULT_OK) {
            // Continues the Passport login with the session held by SapiAccountManager.
            PassportLogic.getStokenAndLogin(SapiAccountManager.getInstance().getSession(), this);
        }
    }

    @Override
    public void onBackPressed() {
        // While the Hi-account form is shown, Back closes it and returns to the login choices
        // instead of leaving the activity.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_ACCOUNT);
        if (fragment != null) {
            fragmentToLogin(FRAGMENT_ACCOUNT, true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the window goes away, so it does not outlive the activity.
        closeLoadingAlert();
        super.onDestroy();
    }

    /**
     * 登录表单的账号下拉列表；每项可删除，删空后收起下拉框
     */
    public class AccountDropdownAdapter extends BaseAdapter {
        private final Context context;
        private final PopupWindow popupWindow;
        /**
         * Replaced wholesale by setAccounts; until then the dropdown shows nothing.
         */
        private List<String> accounts = new ArrayList<>();

        public AccountDropdownAdapter(Context context, PopupWindow popupWindow) {
            this.context = context;
            this.popupWindow = popupWindow;
        }

        /**
         * The list is kept by reference, so deletions made from the dropdown also remove entries
         * from the list passed in, such as cmUserPhoneList.
         */
        public void setAccounts(List<String> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public String getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.login_account_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.login_account_item_name)).setText(getItem(position));
            // The listener is rebound on every call because a recycled convertView still carries
            // the listener for its old position.
            view.findViewById(R.id.login_account_item_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by index; the notifyDataSetChanged that follows rebinds every row,
                    // so the remaining rows get fresh positions.
                    accounts.remove(position);
                    notifyDataSetChanged();
                    // Once the last account is deleted the empty popup is closed instead of being
                    // left on screen.
                    if (accounts.isEmpty() && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            return view;
        }
    }
}
