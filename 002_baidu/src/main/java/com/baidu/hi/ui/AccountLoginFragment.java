/*
 * Drives the phone-or-email account login screen inside the Login activity. It fills and checks
 * the account, password and verification-code fields, keeps separate text for each channel, and
 * hands the entered values to the activity's loginForDifferentChannel call. UI messages arrive on
 * mHandler, which is registered with UIEvent for the fragment's lifetime and also receives
 * keyboard show and hide messages from the layout listener. handleMessage reacts only when
 * PreferenceUtil's stored caller tag names this fragment. The two TextWatchers, the per-channel
 * flags and savedAccount/savedPassword are shared state, so channel switches unbind the watchers
 * before swapping text and rebind them afterwards.
 */
package com.baidu.hi.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.CountrySelectActivity;
import com.baidu.hi.activities.Login;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.common.AccountEntry;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.sapi2.util.HiViewUtils;
import com.baidu.hi.utils.AccountPageLauncher;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.SoftKeyboardScrollView;

import java.lang.ref.WeakReference;

/**
 * 账号登录业务逻辑处理
 */
public class AccountLoginFragment extends Fragment implements View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener {
    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it reachable. A
     * message that arrives after the fragment has been collected is dropped; every other message
     * goes to the fragment's handleMessage.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<AccountLoginFragment> fragmentRef;

        LoginHandler(AccountLoginFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountLoginFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.handleMessage(msg);
        }
    }

    /**
     * Serves as the log tag, the ImageLoader tag and the caller tag that handleMessage compares
     * against. handleMessage also accepts the same text with _phone or _email appended.
     */
    private static final String TAG = "HiAccountLoginFragment";
    EditText accountInput;
    ImageView accountClearButton;
    EditText passwordInput;
    ImageView passwordClearButton;
    private CheckBox showPasswordCheckBox;
    LinearLayout vcodeLayout;
    EditText vcodeInput;
    ImageView vcodeClearButton;
    private ImageView vcodeImage;
    private ImageView vcodeRefreshButton;

    private ImageView headImage;

    View flipView;
    View countryCodeArea;
    private TextView countryCodeText;
    private View scrollTargetView;

    private View accountLine;
    private View passwordLine;
    private View vcodeLine;
    private Button loginButton;
    private CheckBox rememberCheckBox;
    private Button forgetPwdButton;
    private TextView agreementText;
    LinearLayout errorTipLayout;
    private TextView register;

    //上箭头图标
    private View scrollToTopButton;

    /**
     * The host activity, cast in onCreate and used for dialogs, saved account lists, pending input
     * data and the login call.
     */
    Login loginActivity;

    /**
     * accountAdapter and pop are created together on the first updateAccountDropdown call and are
     * null before it.
     */
    private Login.AccountDropdownAdapter accountAdapter;
    private PopupWindow pop;
    private ImageView backButton;

    private SoftKeyboardScrollView scrollView;
    RelativeLayout rootView;

    ImageView emailIcon;
    TextView switchChannelText;
    InputMethodManager inputMethodManager;

    CheckBox accountDropdownButton;

    /**
     * True while the phone channel is on screen, with the country code and phone input type. It
     * starts true, and only switchChannel and toggleChannel flip it, each after the inputs have
     * been swapped.
     */
    boolean isPhoneChannel = true;
    /**
     * Account and password of the channel that is not on screen. swapInputs exchanges them with
     * the visible fields on every switch, so each channel keeps its own typed text.
     */
    private String savedAccount = "";
    private String savedPassword = "";
    /**
     * Per-channel flags for whether the show-password checkbox may appear. selectAccount clears
     * them when it prefills a remembered password, and passwordWatcher sets them back once the
     * password field becomes empty.
     */
    boolean phoneRememberEnabled = true;
    boolean emailRememberEnabled = true;
    /**
     * Together with phonePwdPrefilled below, records per channel that the password field holds the
     * value selectAccount wrote rather than typed text. Any later password edit clears the current
     * channel's flag, and the login click passes it on.
     */
    boolean emailPwdPrefilled = false;
    /**
     * Faded state of the head image. fadeHeadImage updates it only when an animation ends.
     */
    boolean headImageVisible = true;
    /**
     * Guards against overlapping channel switches. switchChannel keeps it set until its last
     * animation ends, so switch requests made in the meantime are ignored.
     */
    boolean channelSwitching = false;
    /**
     * Last height difference measured by the layout listener. A message is sent only when the
     * difference changes.
     */
    int keyboardHeight = 0;
    boolean phonePwdPrefilled = false;

    /**
     * Callbacks for switchChannel. The middle one runs after the first quarter turn, before the
     * inputs are swapped; the done one runs after the last quarter turn, once the watchers are
     * rebound.
     */
    interface ChannelSwitchListener {
        void onChannelSwitchMid();
        void onChannelSwitchDone();
    }

    /**
     * Registered with UIEvent in onCreate and unregistered in onDestroy; the layout listener also
     * posts to it.
     */
    final Handler mHandler = new LoginHandler(this);

    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Compares the window root's height with rootView's height to detect the soft
            // keyboard. For example, 1920 − 1100 = 820 is above 300, so message 16 scrolls the
            // inputs into view. A difference of 0 sends message 32, which scrolls back to the top.
            // keyboardHeight is updated after sending, so repeated layouts with the same
            // difference send nothing.
            int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
            if (keyboardHeight != heightDiff) {
                if (heightDiff > 300) {
                    mHandler.sendMessage(mHandler.obtainMessage(16));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(32));
                }
                keyboardHeight = heightDiff;
            }
        }
    };

    /**
     * Runs on every account edit. It refreshes the button and head image, resets the code row and
     * empties the password. Code that sets the account must therefore write the password
     * afterwards, or unbind the watchers first.
     */
    private final TextWatcher accountWatcher = new TextWatcher() {

        private String lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captured before each edit so afterTextChanged can tell whether the text actually
            // changed.
            lastText = accountInput.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButtonState();
            loadHeadImage(s.toString());
            HiViewUtils.kickWhiteSpace(accountInput);
            HiViewUtils.setClearBtnVisibility(accountClearButton, accountInput);
            if (vcodeLayout.getVisibility() == View.VISIBLE) {
                // When the new text equals the old one, as with a setText of the same value, the
                // code row stays shown. A real change hides the row and the error tip;
                // setVcodeVisible(false) also empties the code field.
                if (lastText.equals(s.toString())) {
                    setVcodeVisible(true);
                } else {
                    if (errorTipLayout.getVisibility() == View.VISIBLE) {
                        errorTipLayout.setVisibility(View.INVISIBLE);
                    }
                    setVcodeVisible(false);
                }
                vcodeInput.setText("");
            }
            // Emptying the password also fires passwordWatcher, which resets the current channel's
            // prefilled flag and shows the show-password checkbox again.
            passwordInput.setText("");
        }
    };

    private final TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButtonState();
            // Any password change means the field no longer holds the value selectAccount wrote,
            // so the current channel's prefilled flag is dropped. selectAccount sets the flag
            // again only after its own setText.
            if (isPhoneChannel) {
                phonePwdPrefilled = false;
            } else {
                emailPwdPrefilled = false;
            }
            // The field helpers run only when the edited text is the password field's own buffer.
            if (s == passwordInput.getEditableText()) {
                HiViewUtils.kickWhiteSpace(passwordInput);
                HiViewUtils.setClearBtnVisibility(passwordClearButton, passwordInput);
            }
            // An empty password re-enables the show-password checkbox for the current channel,
            // undoing what selectAccount did when it prefilled.
            if (s.toString().isEmpty()) {
                setRememberVisible(true);
                if (!isPhoneChannel) {
                    emailRememberEnabled = true;
                } else {
                    phoneRememberEnabled = true;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "HiFrag--->onCreate");
        // The host must be the Login activity; any other host fails this cast. Registering here
        // lets UI messages reach handleMessage from creation until onDestroy.
        loginActivity = (Login) getActivity();
        UIEvent.getInstance().register(mHandler);
        inputMethodManager = (InputMethodManager) loginActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hidden_login_layout, container, false);

        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.hi_account_login);

        // View init
        headImage = (ImageView) view.findViewById(R.id.head_image);
        headImage.setImageResource("com.baidu.hi".contains("duenergy")
                ? R.drawable.login_head_duenergy : R.drawable.login_head);
        scrollView = (SoftKeyboardScrollView) view.findViewById(R.id.scroll_view);
        rootView = (RelativeLayout) view.findViewById(com.baidu.hi.sapi2.R.id.root_view);
        flipView = view.findViewById(R.id.flip_view);
        scrollTargetView = view.findViewById(R.id.input_layout);
        backButton = (ImageView) view.findViewById(com.baidu.hi.sapi2.R.id.title_btn_left);
        if ("com.baidu.hi".contains("duenergy")) {
            backButton.setVisibility(View.INVISIBLE);
        }
        countryCodeArea = view.findViewById(R.id.country_code_area);
        countryCodeText = (TextView) view.findViewById(R.id.country_code);
        countryCodeText.setText("+" + PreferenceUtil.getCountryCode());
        emailIcon = (ImageView) view.findViewById(R.id.email_icon);
        accountInput = (EditText) view.findViewById(R.id.account_input);
        accountClearButton = (ImageView) view.findViewById(R.id.account_clear_btn);
        accountDropdownButton = (CheckBox) view.findViewById(R.id.account_selector_btn);
        passwordInput = (EditText) view.findViewById(R.id.password_input);
        passwordClearButton = (ImageView) view.findViewById(R.id.pwd_clear_btn);
        showPasswordCheckBox = (CheckBox) view.findViewById(R.id.pwd_show_checkbox);
        vcodeLayout = (LinearLayout) view.findViewById(R.id.v_code_layout);
        vcodeInput = (EditText) view.findViewById(R.id.v_code_input);
        vcodeClearButton = (ImageView) view.findViewById(R.id.v_code_clear_btn);
        vcodeImage = (ImageView) view.findViewById(R.id.v_code_image);
        vcodeRefreshButton = (ImageView) view.findViewById(R.id.v_code_refresh);
        accountLine = view.findViewById(R.id.account_line);
        passwordLine = view.findViewById(R.id.password_line);
        vcodeLine = view.findViewById(R.id.v_code_line);
        loginButton = (Button) view.findViewById(R.id.login_btn);
        rememberCheckBox = (CheckBox) view.findViewById(R.id.auto_login_checkbox);
        Drawable checkboxIcon = getResources().getDrawable(R.drawable.check_button_selector);
        assert checkboxIcon != null;
        // Shrinks the checkbox icon by a factor of 1.2 on each side before attaching it; a
        // 48-pixel intrinsic size becomes 40 by 40. setCompoundDrawables draws with these bounds
        // as set.
        checkboxIcon.setBounds(0, 0, (int) (checkboxIcon.getIntrinsicWidth() / 1.2),
                (int) (checkboxIcon.getIntrinsicHeight() / 1.2));
        rememberCheckBox.setCompoundDrawables(checkboxIcon, null, null, null);

        forgetPwdButton = (Button) view.findViewById(R.id.forget_pwd_btn);
        errorTipLayout = (LinearLayout) view.findViewById(R.id.error_tip_layout);
        agreementText = (TextView) view.findViewById(R.id.agreement_text);
        register = (TextView) view.findViewById(R.id.text_register);
        switchChannelText = (TextView) view.findViewById(R.id.switch_channel_btn);
        scrollToTopButton = view.findViewById(R.id.arrow_image);

        // The camera distance grows with screen density, for example 30000 at density 3. A larger
        // distance limits perspective stretching during the Y-axis flip in switchChannel.
        float dotScale = getResources().getDisplayMetrics().density;
        flipView.setCameraDistance(10000 * dotScale);
        // The code row starts hidden; messages 18 and 23 show it.
        setVcodeVisible(false);
        return view;
    }

    void swapInputs() {
        String currentAccount = accountInput.getText().toString().trim();
        String currentPassword = passwordInput.getText().toString().trim();

        accountInput.setText(savedAccount);
        passwordInput.setText(savedPassword);

        savedAccount = currentAccount;
        savedPassword = currentPassword;
    }

    /**
     * Shows the dropdown toggle only when the Login activity holds saved accounts for the channel
     * on screen; otherwise the toggle is removed from the layout.
     */
    void updateDropdownVisibility() {
        if (isPhoneChannel && !loginActivity.cmUserPhoneList.isEmpty()) {
            accountDropdownButton.setVisibility(View.VISIBLE);
        } else if (!isPhoneChannel && !loginActivity.cmUserEmailList.isEmpty()) {
            accountDropdownButton.setVisibility(View.VISIBLE);
        } else {
            accountDropdownButton.setVisibility(View.GONE);
        }
    }

    void prefillIfComplete() {
        // Prefills from saved accounts only when both fields are empty after trimming, so typed or
        // swapped-in text is not overwritten. The dropdown visibility is refreshed either way.
        boolean accountEmpty = !StringUtils2.isNotEmpty(accountInput.getText().toString().trim());
        boolean passwordEmpty = !StringUtils2.isNotEmpty(passwordInput.getText().toString().trim());
        if (accountEmpty && passwordEmpty) {
            prefillAccount();
        }
        updateDropdownVisibility();
    }

    /**
     * Animated channel switch. flipView turns 90° to edge-on, the labels and inputs are swapped
     * while it is invisible, it then jumps a further 180° instantly and turns the last 90° to
     * 360°, so the front faces the user unmirrored. Watchers are unbound at animation start and
     * rebound only at the very end, and channelSwitching stays true throughout. The synchronized
     * block covers only the flag check; the callbacks run later, when the animations fire them.
     */
    private void switchChannel(final long switchDuration, final ChannelSwitchListener listener) {
        synchronized (this) {
            if (!channelSwitching) {
                channelSwitching = true;
                if (isPhoneChannel) {
                    flipView.animate().setDuration(switchDuration).rotationYBy(90)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    setVcodeVisible(false);
                                    bindTextWatchers(false);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Phone to email: hides the country code and shows the email
                                    // icon, hint and remember state before the swap.
                                    countryCodeArea.setVisibility(View.GONE);
                                    emailIcon.setVisibility(View.VISIBLE);
                                    accountInput.setHint(R.string.hint_login_hi_username);
                                    switchChannelText.setText(R.string.sapi_reverse_to_phone_channal);
                                    setRememberVisible(emailRememberEnabled);
                                    if (listener != null)
                                        listener.onChannelSwitchMid();
                                    swapInputs();
                                    loadHeadImage(accountInput.getText().toString().trim());
                                    accountInput.setSelection(accountInput.getText().length());
                                    passwordInput.setSelection(passwordInput.getText().length());
                                    // The flag flips only after swapInputs and the head image
                                    // load, so updateDropdownVisibility below already sees the new
                                    // channel.
                                    isPhoneChannel = !isPhoneChannel;
                                    updateDropdownVisibility();
                                    // fast rotation 180 degrees with no animation
                                    flipView.animate().setDuration(0).rotationYBy(180).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            flipView.animate().setDuration(switchDuration).rotationYBy(90)
                                                    .setListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            // Input type and caller tag change at the end. The
                                                            // watchers are rebound before prefillIfComplete, so
                                                            // any prefill runs the normal watcher updates.
                                                            accountInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                                            PreferenceUtil.setI18nVersionParams("HiAccountLoginFragment_email");
                                                            bindTextWatchers(true);
                                                            prefillIfComplete();
                                                            channelSwitching = false;
                                                            if (listener != null)
                                                                listener.onChannelSwitchDone();
                                                        }
                                                    });
                                        }
                                    });
                                }
                            });
                } else {
                    // Email to phone follows the branch above, using the country code, phone hint
                    // and phone input type.
                    flipView.animate().setDuration(switchDuration).rotationYBy(90)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    setVcodeVisible(false);
                                    bindTextWatchers(false);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    countryCodeArea.setVisibility(View.VISIBLE);
                                    emailIcon.setVisibility(View.GONE);
                                    accountInput.setHint(R.string.hint_login_username_phone);
                                    switchChannelText.setText(R.string.sapi_reverse_to_email_channal);
                                    setRememberVisible(phoneRememberEnabled);
                                    if (listener != null)
                                        listener.onChannelSwitchMid();
                                    swapInputs();
                                    loadHeadImage(accountInput.getText().toString().trim());
                                    accountInput.setSelection(accountInput.getText().length());
                                    passwordInput.setSelection(passwordInput.getText().length());
                                    isPhoneChannel = !isPhoneChannel;
                                    updateDropdownVisibility();
                                    // fast rotation 180 degrees with no animation
                                    flipView.animate().setDuration(0).rotationYBy(180).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            flipView.animate().setDuration(switchDuration).rotationYBy(90)
                                                    .setListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
                                                            PreferenceUtil.setI18nVersionParams("HiAccountLoginFragment_phone");
                                                            bindTextWatchers(true);
                                                            prefillIfComplete();
                                                            channelSwitching = false;
                                                            if (listener != null)
                                                                listener.onChannelSwitchDone();
                                                        }
                                                    });
                                        }
                                    });
                                }
                            });
                }
            }
        }
    }

    private void updateAccountDropdown() {
        if (accountAdapter == null) {
            // Both specs are UNSPECIFIED with size 0, so accountInput is measured at its natural
            // size. The popup is that width plus 5 pixels; later calls use the input's measured
            // width without the 5.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            accountInput.measure(w, h);
            ListView list = new ListView(loginActivity);
            list.setDivider(getResources().getDrawable(R.color.l_1));
            LogUtil.d(TAG, "popWindow height: " + accountInput.getMeasuredHeight());
            pop = new PopupWindow(list, accountInput.getMeasuredWidth() + 5,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // The adapter is created as an inner instance of the Login activity and gets the
            // popup, used together with the item listener below.
            accountAdapter = loginActivity.new AccountDropdownAdapter(loginActivity, pop);
            // With no saved accounts for this channel the adapter stays empty; the list still gets
            // it, so a later channel switch only has to refresh its data.
            if (isPhoneChannel && !loginActivity.cmUserPhoneList.isEmpty()) {
                accountAdapter.setAccounts(loginActivity.cmUserPhoneList);
            } else if (!isPhoneChannel && !loginActivity.cmUserEmailList.isEmpty()) {
                accountAdapter.setAccounts(loginActivity.cmUserEmailList);
            }
            list.setAdapter(accountAdapter);
            list.setOnItemClickListener(this);
            pop.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            // The popup is focusable and closes on an outside touch. The dismiss listener unchecks
            // the toggle so the toggle's state follows the popup.
            pop.setOutsideTouchable(true);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    if (accountDropdownButton != null) {
                        accountDropdownButton.setChecked(false);
                    }
                }
            });
        } else {
            LogUtil.d(TAG, "popWindow width: " + accountInput.getMeasuredWidth());
            // In the refresh branch, a channel with no saved accounts leaves the adapter's
            // previous list in place before notifyDataSetChanged.
            pop.setWidth(accountInput.getMeasuredWidth());
            if (isPhoneChannel && !loginActivity.cmUserPhoneList.isEmpty()) {
                accountAdapter.setAccounts(loginActivity.cmUserPhoneList);
            } else if (!isPhoneChannel && !loginActivity.cmUserEmailList.isEmpty()) {
                accountAdapter.setAccounts(loginActivity.cmUserEmailList);
            }
            accountAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the dropdown data and fills the fields from the first saved account of the current
     * channel. selectAccount returns early when that list is empty.
     */
    private void prefillAccount() {
        updateAccountDropdown();
        selectAccount(0);
        updateDropdownVisibility();
    }

    /**
     * Instant form of switchChannel with the same steps in one pass: unbind watchers, swap inputs,
     * set labels and input type, rebind, then flip isPhoneChannel and prefill. channelSwitching is
     * set and cleared within the same call, so it only blocks a call that overlaps a running
     * animated switch.
     */
    private void toggleChannel() {
        synchronized (this) {
            if (!channelSwitching) {
                channelSwitching = true;
                if (isPhoneChannel) {
                    setVcodeVisible(false);
                    bindTextWatchers(false);
                    setRememberVisible(emailRememberEnabled);
                    swapInputs();
                    countryCodeArea.setVisibility(View.GONE);
                    emailIcon.setVisibility(View.VISIBLE);
                    accountInput.setHint(R.string.hint_login_hi_username);
                    switchChannelText.setText(R.string.sapi_reverse_to_phone_channal);
                    accountInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    PreferenceUtil.setI18nVersionParams("HiAccountLoginFragment_email");
                    bindTextWatchers(true);
                    loadHeadImage(accountInput.getText().toString().trim());
                    isPhoneChannel = !isPhoneChannel;
                    updateDropdownVisibility();
                    prefillIfComplete();
                } else {
                    setVcodeVisible(false);
                    bindTextWatchers(false);
                    setRememberVisible(phoneRememberEnabled);
                    swapInputs();
                    countryCodeArea.setVisibility(View.VISIBLE);
                    emailIcon.setVisibility(View.GONE);
                    accountInput.setHint(R.string.hint_login_username_phone);
                    switchChannelText.setText(R.string.sapi_reverse_to_email_channal);
                    accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
                    PreferenceUtil.setI18nVersionParams("HiAccountLoginFragment_phone");
                    bindTextWatchers(true);
                    loadHeadImage(accountInput.getText().toString().trim());
                    isPhoneChannel = !isPhoneChannel;
                    updateDropdownVisibility();
                    prefillIfComplete();
                }
                channelSwitching = false;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void applyLoginInput() {
        // Consumes loginInputData from the Login activity once. It is set to null at the end, so
        // later onStart calls do nothing.
        if (loginActivity.loginInputData != null) {
            if (loginActivity.loginInputData.getInputType().equals("tel")) {
                countryCodeText.setText("+" + loginActivity.loginInputData.getCountryCode());
            }
            // Switches channel when the current one does not match the input type. On the phone
            // channel with type "mail", both clauses are true, so toggleChannel runs. A type that
            // is neither "tel" nor "mail" also makes both true and toggles.
            if (!(isPhoneChannel && loginActivity.loginInputData.getInputType().equals("tel"))
                    && !(!isPhoneChannel && loginActivity.loginInputData.getInputType().equals("mail"))) {
                toggleChannel();
            }
            // Sets the caller tag from the data's type, so handleMessage accepts messages meant
            // for this fragment.
            if (loginActivity.loginInputData.getInputType().equals("mail")) {
                PreferenceUtil.setI18nVersionParams("HiAccountLoginFragment_email");
            } else {
                PreferenceUtil.setI18nVersionParams("HiAccountLoginFragment_phone");
            }
            // Setting the account runs accountWatcher, which also empties the password field.
            accountInput.setText(loginActivity.loginInputData.getData());
            loginActivity.loginInputData = null;
        }
    }

    private void showAgreement(boolean show) {
        // Turns the login-name part of the agreement text into a link. If that string is not
        // found, the method returns and visibility is left unchanged.
        if (show) {
            String string = getResources().getString(R.string.baidu_account_login);

            int ext = agreementText.getText().toString().indexOf(string);
            if (ext == -1) {
                return;
            }
            int len = getString(R.string.baidu_account_login).length();
            // The span covers [ext, ext + len). With the string at index 4 and length 7,
            // characters 4 to 10 become clickable.
            Spannable span = new SpannableString(agreementText.getText());
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Leaves this fragment and shows the "PassportLogic" fragment in the Login
                    // activity.
                    loginActivity.fragmentToLogin(TAG, false);
                    loginActivity.gotoFragment("PassportLogic", true, false);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.c_1));
                    ds.setUnderlineText(false);
                }
            }, ext, ext + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText.setText(span);
            // LinkMovementMethod delivers taps to the ClickableSpan; without it the span would
            // draw but not react.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setVisibility(View.VISIBLE);
        } else {
            agreementText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides showPasswordCheckBox. Hiding unchecks it, which through its change listener
     * masks the password again; it also disables the box and installs a touch listener that
     * consumes every touch. Showing installs a listener that returns false, so touches are handled
     * normally.
     */
    void setRememberVisible(boolean show) {
        if (show) {
            showPasswordCheckBox.setEnabled(true);
            showPasswordCheckBox.setVisibility(View.VISIBLE);
            showPasswordCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        } else {
            showPasswordCheckBox.setChecked(false);
            showPasswordCheckBox.setEnabled(false);
            showPasswordCheckBox.setVisibility(View.GONE);
            showPasswordCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Adds or removes the two shared watchers. The switch methods pair false and true around their
     * bulk edits; adding while already bound would register the same watcher twice.
     */
    void bindTextWatchers(boolean bind) {
        if (bind) {
            accountInput.addTextChangedListener(accountWatcher);
            passwordInput.addTextChangedListener(passwordWatcher);
        } else {
            accountInput.removeTextChangedListener(accountWatcher);
            passwordInput.removeTextChangedListener(passwordWatcher);
        }
    }

    private void fadeHeadImage(boolean fadeIn) {
        // Fades only when the current state differs from the request, so repeated calls do
        // nothing. setFillAfter keeps the final alpha after the animation. headImageVisible
        // changes only at the end, so a second call during an animation starts another one.
        if (fadeIn && !headImageVisible) {
            Animation animation = AnimationUtils.loadAnimation(loginActivity, R.anim.fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    headImageVisible = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setFillAfter(true);
            headImage.startAnimation(animation);
        } else if (!fadeIn && headImageVisible) {
            Animation animation = AnimationUtils.loadAnimation(loginActivity, R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    headImageVisible = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setFillAfter(true);
            headImage.startAnimation(animation);
        }
    }

    private void hideKeyboard(boolean clearFocus) {
        // With clearFocus, the keyboard is hidden through accountInput's window token with flag 0.
        // Otherwise the focused view's token is used with HIDE_NOT_ALWAYS, and nothing happens
        // when no view has focus or that view is not attached.
        if (clearFocus) {
            inputMethodManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        } else {
            View view = loginActivity.getCurrentFocus();
            if (view != null && view.getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void selectAccount(int which) {
        String oldAccount = accountInput.getText().toString();
        String currentAccount;
        if (isPhoneChannel && !loginActivity.cmUserPhoneList.isEmpty()) {
            currentAccount = loginActivity.cmUserPhoneList.get(which);
        } else if (!isPhoneChannel && !loginActivity.cmUserEmailList.isEmpty()) {
            currentAccount = loginActivity.cmUserEmailList.get(which);
        } else {
            return;
        }

        UserAccount userInfo = null;
        AccountEntry account = LoginLogic.getInstance().findLoginAccount(currentAccount);
        if (null != account && account.isValid()) {
            userInfo = UserDbUtil.getInstance().getUserByImid(account.imid);
        }

        if (null != userInfo) {
            // The account is set first because accountWatcher empties the password; the remembered
            // value is written afterwards.
            accountInput.setText(currentAccount);
            accountInput.setSelection(accountInput.getText().length()); // 将光标设置在文本尾部
            Selection.selectAll(passwordInput.getText()); // 选中编辑框中的密码
            // A password is prefilled only for a user with a remembered password whose stored
            // account name equals the chosen one. The show-password box is hidden first.
            if (userInfo.isRememberPassword && userInfo.getAccountName().equals(currentAccount)) {
                setRememberVisible(false);
                passwordInput.setText("00000000");
                // The prefilled flag is set after setText because passwordWatcher, fired by that
                // setText, clears it; in the reverse order the flag would end up false.
                if (isPhoneChannel) {
                    phoneRememberEnabled = false;
                    phonePwdPrefilled = true;
                } else {
                    emailRememberEnabled = false;
                    emailPwdPrefilled = true;
                }
            }

            rememberCheckBox.setChecked(userInfo.isRememberPassword);

            // Restores the user's stored country code when one exists, so "86" shows as "+86".
            if (StringUtils2.isNotEmpty(userInfo.getCountryOrRegion())) {
                countryCodeText.setText("+" + userInfo.getCountryOrRegion());
            }
        }

        // Choosing a different account discards a shown verification code.
        if (vcodeLayout.getVisibility() == View.VISIBLE && !oldAccount.equals(currentAccount)) {
            setVcodeVisible(false);
            vcodeInput.setText("");
        }

        accountInput.requestFocus(View.FOCUS_RIGHT);
    }

    /**
     * Offers the options in R.array.forget_password_channel. Positions 0 and 1 open their pages;
     * any other position does nothing.
     */
    void showForgetPwdDialog() {
        DialogManager.getInstance().showListDialog(
                loginActivity,
                getResources().getString(R.string.forget_pwd),
                getResources().getStringArray(R.array.forget_password_channel),
                new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                AccountPageLauncher.openForgetPasswordFirstChannel(getActivity());
                                break;
                            case 1:
                                AccountPageLauncher.openForgetPasswordSecondChannel(getActivity());
                                break;
                        }
                    }
                });
    }

    /**
     * Same pattern for R.array.release_froze_channel. Positions 0 and 1 open the release pages;
     * any other position does nothing.
     */
    void showReleaseAccountDialog() {
        DialogManager.getInstance().showListDialog(loginActivity,
                getResources().getString(R.string.sapi_release_account_title),
                getResources().getStringArray(R.array.release_froze_channel),
                new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                AccountPageLauncher.openReleaseAccountFirstChannel(getActivity());
                                break;
                            case 1:
                                AccountPageLauncher.openReleaseAccountSecondChannel(getActivity());
                                break;
                        }
                    }
                });
    }

    /**
     * Chooses between two two-button dialogs. The frozen variant's right button leads to
     * showReleaseAccountDialog and the other's to showForgetPwdDialog; the left buttons only
     * return true.
     */
    private void showLoginError(boolean frozen, String msg) {
        if (frozen) {
            DialogManager.getInstance().showTwoButtonDialog(
                    null,
                    loginActivity.getString(R.string.sapi_account_frozen),
                    loginActivity.getString(R.string.cancel),
                    loginActivity.getString(R.string.sapi_release_account),

                    new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            showReleaseAccountDialog();
                            return true;
                        }
                    });

        } else {
            DialogManager.getInstance().showTwoButtonDialog(
                    null,
                    loginActivity.getString(R.string.sapi_wrong_pwd_tips),
                    loginActivity.getString(R.string.cancel),
                    loginActivity.getString(R.string.forget_pwd),

                    new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            showForgetPwdDialog();
                            return true;
                        }
                    });
        }
    }

    void updateLoginButtonState() {
        String account = accountInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        // Login needs a non-empty account and password, plus a code when the code row is visible.
        boolean enabled = (vcodeLayout.getVisibility() == View.VISIBLE && StringUtils2.isNotEmpty(account)
                && StringUtils2.isNotEmpty(pwd) && StringUtils2.isNotEmpty(vcodeInput.getText().toString()))
                || (vcodeLayout.getVisibility() != View.VISIBLE && StringUtils2.isNotEmpty(account) && StringUtils2
                .isNotEmpty(pwd));
        // On the phone channel with "+86", the account must also be exactly 11 characters. For
        // example, "1381234567" (10) disables the button and "13812345678" keeps it enabled.
        if (enabled && countryCodeText.getText().toString().equals("+86") && account.length() != 11
                && isPhoneChannel) {
            enabled = false;
        }
        if (enabled) {
            loginButton.setEnabled(true);
            loginButton.setClickable(true);
            loginButton.setFocusable(true);
        } else {
            loginButton.setEnabled(false);
            loginButton.setClickable(false);
            loginButton.setFocusable(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        accountInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);

        bindTextWatchers(true);

        vcodeInput.setOnFocusChangeListener(this);
        // The code field has its own watcher, never unbound, which rechecks the login button on
        // each edit.
        vcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
                if (s == vcodeInput.getEditableText()) {
                    HiViewUtils.kickWhiteSpace(vcodeInput);
                    HiViewUtils.setClearBtnVisibility(vcodeClearButton, vcodeInput);
                }
            }
        });

        showPasswordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it. In both cases
                // the cursor then goes to the end and the field takes focus.
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                passwordInput.setSelection(passwordInput.getText().length());
                passwordInput.requestFocus(View.FOCUS_RIGHT);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // On ACTION_DOWN with a focused, attached view, the keyboard is hidden and
                // hideSoftInputFromWindow's result is returned. Every other event, including
                // ACTION_DOWN with no focus, returns true, so it counts as consumed and the scroll
                // view's own touch handling does not run for it.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (loginActivity.getCurrentFocus() != null
                                && loginActivity.getCurrentFocus().getWindowToken() != null) {
                            return inputMethodManager.hideSoftInputFromWindow(
                                    loginActivity.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                }
                return true;
            }
        });

        // Starts the keyboard detection that posts messages 16 and 32.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        countryCodeArea.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        accountClearButton.setOnClickListener(this);
        vcodeClearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountDropdownButton.setOnClickListener(this);
        vcodeImage.setOnClickListener(this);
        vcodeRefreshButton.setOnClickListener(this);
        register.setOnClickListener(this);
        switchChannelText.setOnClickListener(this);
    }

    /**
     * Shows a one-button notice; both callbacks only return true.
     */
    private void showFrozenForeverDialog(String msg) {
        DialogManager.getInstance().showOneButtonDialog(
                null,
                loginActivity.getString(R.string.sapi_account_frozen_forever),
                loginActivity.getString(R.string.eapp_delete_dialog_right_button),
                new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        return true;
                    }
                }, true);
    }

    void loadHeadImage(String account) {
        // An empty account, or a user with no head, shows the default drawable. Otherwise
        // ImageLoader loads the user's head with the default as fallback. The lookup passes type 4
        // to getUserByAccountAndType.
        int defaultResId = "com.baidu.hi".contains("duenergy") ? R.drawable.login_head_duenergy : R.drawable.login_head;

        if (StringUtils2.isNotEmpty(account)) {
            final UserAccount user = UserDbUtil.getInstance().getUserByAccountAndType(account, 4);
            if (user == null || user.head == null) {
                headImage.setImageResource(defaultResId);
            } else {
                ImageLoader.getInstance().loadHeadImage(user.head, defaultResId, headImage, user.imid, false, TAG);
            }
        } else {
            headImage.setImageResource(defaultResId);
        }
    }

    /**
     * Hiding the code row also empties the code field, so a later show starts blank.
     */
    void setVcodeVisible(boolean show) {
        if (show) {
            vcodeLayout.setVisibility(View.VISIBLE);
            vcodeLine.setVisibility(View.VISIBLE);
        } else {
            vcodeLayout.setVisibility(View.GONE);
            vcodeLine.setVisibility(View.GONE);
            vcodeInput.setText("");
        }
    }

    /**
     * Handles messages from UIEvent and from the layout listener. Cases 18 and 1 act only when
     * PreferenceUtil's caller tag is TAG or its _phone or _email form, so messages for other login
     * screens are ignored.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            /**
             * 更新验证码
             */
            case 18:
                // Loads the code image from a fixed file path. BitmapFactory returns null when the
                // file is missing or cannot be decoded, and then the error drawable is shown.
                // Afterwards the row is shown and the button rechecked, because a visible row now
                // requires a code.
                String vcodeCaller = PreferenceUtil.getI18nVersionParams();
                if (vcodeCaller.equals(TAG) || vcodeCaller.equals("HiAccountLoginFragment_phone")
                        || vcodeCaller.equals("HiAccountLoginFragment_email")) {
                    Bitmap bitmap = BitmapFactory.decodeFile("/data/data/com.baidu.hi/v_code.jpg");
                    if (bitmap != null) {
                        vcodeImage.setImageBitmap(bitmap);
                        vcodeImage.invalidate();
                    } else {
                        vcodeImage.setImageResource(R.drawable.vcode_error);
                        vcodeImage.invalidate();
                    }
                    setVcodeVisible(true);
                    updateLoginButtonState();
                }
                break;
            case 1:
                String loginFailCaller = PreferenceUtil.getI18nVersionParams();
                if (loginFailCaller.equals(TAG) || loginFailCaller.equals("HiAccountLoginFragment_email") || loginFailCaller.equals("HiAccountLoginFragment_phone")) {
                    // For arg1 463, 462 and 439, a dialog replaces the toast, because each branch
                    // breaks out early. For 405 and 479 the agreement link is shown and the toast
                    // still follows, as it does for any other code.
                    if (463 == msg.arg1) {
                        showLoginError(false, (String) msg.obj);
                        break;
                    } else if (462 == msg.arg1) {
                        showLoginError(true, (String) msg.obj);
                        break;
                    } else if (439 == msg.arg1) {
                        showFrozenForeverDialog((String) msg.obj);
                        break;
                    } else if (405 == msg.arg1
                            || 479 == msg.arg1) {
                        if (!"com.baidu.hi".contains("duenergy")) {
                            showAgreement(true);
                        }
                    }
                    Toast.makeText(loginActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                break;
            case 16:
                // Keyboard shown: scrolls so the input block sits at the top and hides the arrow.
                scrollView.smoothScrollTo(0, scrollTargetView.getTop());
                scrollToTopButton.setVisibility(View.GONE);
                break;
            case 23:
                // This case checks only the plain TAG, not the _phone or _email forms. It marks
                // the app status and shows the error code image.
                if (PreferenceUtil.getI18nVersionParams().equals(TAG)) {
                    HiApplication.setAppStatus(HiApplication.AppStatus.LOGINFAILD);
                    if (vcodeImage != null) {
                        vcodeImage.setImageResource(R.drawable.vcode_error);
                        vcodeImage.invalidate();
                    }
                    setVcodeVisible(true);
                }
                break;
            case 5:
                // Empties both fields (accountWatcher empties the password anyway), closes the
                // popup and recomputes the toggle's visibility.
                accountInput.setText("");
                passwordInput.setText("");
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                updateDropdownVisibility();
                break;
            case 36888:
                errorTipLayout.setVisibility(View.INVISIBLE);
                break;

            case 32:
                // Keyboard hidden: scrolls back to the top, fades the head image in and shows the
                // arrow.
                scrollView.smoothScrollTo(0, 0);
                fadeHeadImage(true);
                scrollToTopButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // For request 101, 0xffffffff is -1, the value of Activity.RESULT_OK. A changed
                // country code, for example "+86" to "+1", empties the password. The button is
                // then rechecked because the 11-character rule applies only to "+86".
                if (resultCode == 0xffffffff && data != null) {
                    String oldCountryCode = countryCodeText.getText().toString();
                    String newCountryCode = "+"
                            + data.getStringExtra("country_code");
                    countryCodeText.setText(newCountryCode);
                    if (!newCountryCode.equals(oldCountryCode)) {
                        passwordInput.setText("");
                    }
                    updateLoginButtonState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_code_area:
                CountrySelectActivity.selectCountryCode(this);
                break;
            case R.id.text_register:
                AccountPageLauncher.openRegisterPage(getActivity());
                break;
            case R.id.switch_channel_btn:
                // Animated switch with 300 ms per quarter turn and no listener.
                switchChannel(300, null);
                break;
            case com.baidu.hi.sapi2.R.id.title_btn_left:
                LogUtil.d(TAG, "--->back_btn");
                hideKeyboard(true);
                loginActivity.fragmentToLogin(TAG, true);
                break;
            case R.id.account_clear_btn:
                accountInput.setText("");
                break;
            case R.id.account_selector_btn:
                // The first tap builds the popup, since pop stays null until updateAccountDropdown
                // runs. A tap while the popup shows closes it; any other tap refreshes the data
                // and shows it again below the account field.
                if (pop == null) {
                    hideKeyboard(false);
                    updateAccountDropdown(); // init
                    pop.showAsDropDown(accountInput, 0, 0);
                } else if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    hideKeyboard(false);
                    updateAccountDropdown();
                    pop.showAsDropDown(accountInput, 0, 0);
                }
                break;
            case R.id.pwd_clear_btn:
                passwordInput.setText(null);
                break;
            case R.id.v_code_clear_btn:
                vcodeInput.setText(null);
                break;
            case R.id.v_code_image:
            case R.id.v_code_refresh:
                vcodeInput.setText("");
                LoginLogic.getInstance().refreshVerifyCode();
                break;
            case R.id.login_btn:
                hideKeyboard(false);
                errorTipLayout.setVisibility(View.INVISIBLE);
                String userName = accountInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();
                String countryCode = null;
                if (isPhoneChannel) {
                    // Strips the plus sign, so "+86" becomes "86"; the email channel sends null.
                    countryCode = countryCodeText.getText().toString().trim().replace("+", "");
                }

                // Tells the login call whether the password field still holds the value
                // selectAccount wrote for the current channel.
                boolean pwdPrefilled;
                if (isPhoneChannel) {
                    pwdPrefilled = phonePwdPrefilled;
                } else {
                    pwdPrefilled = emailPwdPrefilled;
                }
                // Passes the trimmed account and password, the untrimmed code text and the
                // remember checkbox state. The caller tag literal equals TAG.
                loginActivity.loginForDifferentChannel("HiAccountLoginFragment",
                        isPhoneChannel, userName, pwd, vcodeInput.getText().toString(),
                        rememberCheckBox.isChecked(), countryCode, 0xf, pwdPrefilled);

                Login activity = (Login) getActivity();
                if (activity != null)
                    activity.startCleanWebViewCahceThread();
                break;
            case R.id.forget_pwd_btn:
                hideKeyboard(false);
                showForgetPwdDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler registered in onCreate, so UIEvent stops delivering to it.
        UIEvent.getInstance().unregister(mHandler);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus. Whatever hasFocus is, the branch marks the line
        // under the view that raised the event as selected and the other two as default.
        switch (v.getId()) {
            case R.id.account_input:
                HiViewUtils.setClearBtnVisibility(accountClearButton, accountInput);
                accountLine.setBackgroundResource(R.drawable.edittext_line_selected);
                passwordLine.setBackgroundResource(R.drawable.edittext_line_default);
                vcodeLine.setBackgroundResource(R.drawable.edittext_line_default);
                break;
            case R.id.password_input:
                HiViewUtils.setClearBtnVisibility(passwordClearButton, passwordInput);
                accountLine.setBackgroundResource(R.drawable.edittext_line_default);
                passwordLine.setBackgroundResource(R.drawable.edittext_line_selected);
                vcodeLine.setBackgroundResource(R.drawable.edittext_line_default);
                break;
            case R.id.v_code_input:
                HiViewUtils.setClearBtnVisibility(vcodeClearButton, vcodeInput);
                accountLine.setBackgroundResource(R.drawable.edittext_line_default);
                passwordLine.setBackgroundResource(R.drawable.edittext_line_default);
                vcodeLine.setBackgroundResource(R.drawable.edittext_line_selected);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hides the agreement link whenever the fragment is hidden; message 1 shows it again for
        // codes 405 and 479.
        if (hidden) {
            LogUtil.d(TAG, "HiAccountFrag--->hide");
            showAgreement(false);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        // Closes the popup, fills the fields for the tapped position, then rechecks the toggle and
        // the login button.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }

        selectAccount(which);
        updateDropdownVisibility();
        updateLoginButtonState();
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "HiAccountFrag--->onStart()");
        super.onStart();
        // Applies any pending loginInputData on each start, then hides the keyboard.
        applyLoginInput();
        hideKeyboard(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are bound before prefilling, so the watchers run on the prefilled text.
        initListener();

        // When loginInputData is pending, prefilling is skipped and onStart applies that data
        // instead. A "phoneOrEmail" argument of false switches to email instantly; with no
        // arguments the phone channel stays.
        if (loginActivity.loginInputData == null) {
            Bundle args = getArguments();
            if (args != null && !args.getBoolean("phoneOrEmail")) {
                toggleChannel();
            }
            prefillAccount();
        }
    }
}
