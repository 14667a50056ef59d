/*
 * Fragment screen where the user types an amount and an optional message and sends a lucky money
 * packet to the chat named by its arguments. Each edit of the amount field is cut back to at most
 * five digits before the point and two after it, then validated to drive the warning label, text
 * colours and the send button. A send click passes chat type, chat id, the parsed amount and the
 * message to OneGetterPresenter, which calls back through this view for loading, toasts, error
 * dialogs and a 15-second countdown. When the countdown's delayed message 2 arrives, the
 * presenter's onPayNotArrived runs, unless stopCountdown cancelled it first.
 */
package com.baidu.hi.luckymoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;

public class LuckyMoneySendFragment extends SwipeBackFragment implements OneGetterView, DelayedMessageListener {

    /**
     * Read from the arguments in onCreateView and passed unchanged to sendNormalPacket, as is
     * chatId.
     */
    int chatType;

    long chatId;

    private TextView totalAmountView;

    /**
     * The warning label: showWarning makes it visible with new text, and hideWarning makes it
     * invisible while keeping its layout space.
     */
    private TextView textView;

    private Button sendButton;

    private FrameLayout loadingContainer;
    private Loading loading;
    ScrollView scrollView;
    InputFormatEditText amountEdit;
    EditText messageEdit;

    private final TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Calling setText below re-enters this method with the shortened text, which then passes
        // the check, so updateAmountState runs for both the inner and the outer call.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String moneyVal = s.toString();
                //小数点前面只有1~5位，小数点后面2位(最多) 金额格式验证
                boolean ispoint = false;
                int pointIndex = moneyVal.indexOf(".");
                // A trailing point counts as no decimal part, so "12." takes the else branch with
                // a length limit one higher than plain digits.
                if (pointIndex > -1 && !moneyVal.endsWith(".")) {
                    ispoint = true;
                }
                boolean isneed = false;
                if (ispoint) {
                    // The decimal part is the characters after the point; the check allows up to
                    // two of them and up to five integer digits, so "1.23" passes and "1.234" or
                    // "123456.7" fail.
                    if (moneyVal.length() - pointIndex - 1 < 3 && pointIndex < 6) {
                        isneed = true;
                    }
                } else {
                    if (!moneyVal.endsWith(".")) {
                        if (moneyVal.length() < 6) {
                            isneed = true;
                        }
                    } else {
                        if (moneyVal.length() < 7) {
                            isneed = true;
                        }
                    }

                }
                if (!isneed) {
                    if (ispoint) {// 如果是浮点型数据

                        // Example: "123456.7" has its point at index 6; the first five digits are
                        // kept with the decimals, giving "12345.7".
                        if (pointIndex >= 6) {// 小数点不能超过6，如果超过就要切掉
                            String[] ms = moneyVal.split("\\.");
                            String val = ms[0].substring(0, 5);
                            moneyVal = val + "." + ms[1];

                        } else {
                            // Too many decimals: "1.234" loses its last character and becomes
                            // "1.23".
                            moneyVal = moneyVal.substring(0, moneyVal.length() - 1);
                        }

                    } else {

                        if (!moneyVal.endsWith(".")) {
                            moneyVal = moneyVal.substring(0,
                                    moneyVal.length() - 1);

                        } else {
                            // Example: "123456." has length 7, so two characters are removed and
                            // the point added back, giving "12345.".
                            moneyVal = moneyVal.substring(0,
                                    moneyVal.length() - 2) + ".";
                        }

                    }
                    int selectionStart = amountEdit.getSelectionStart();
                    amountEdit.setText(moneyVal);
                    // The new text may be shorter than the old caret position, so the selection is
                    // clamped to the text length.
                    amountEdit.setSelection(selectionStart > moneyVal.length() ? moneyVal.length() : selectionStart);
                }
                updateAmountState(moneyVal);
            } catch (Exception e) {
                LogUtil.e("OneGetterFragment", "afterTextChanged:: e->" + e.getMessage());
            }
        }

    };

    @Override
    public void finishActivity() {
        Activity activity = getActivity();
        // The fragment may already be detached, in which case getActivity returns null and nothing
        // is finished.
        if (activity != null) {
            activity.finish();
        }
    }

    private void hideWarning() {
        textView.setVisibility(View.INVISIBLE);
    }

    private void showWarning(String text) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    @Override
    public BaseView getMvpView() {
        return getPresenterView();
    }

    @Override
    public BasePresenter createPresenter() {
        // Built through the public newPresenter, so overriding that method changes the presenter
        // used here.
        return newPresenter();
    }

    @Override
    public void startCountdown() {
        // message 2 fires after 15 seconds
        sendDelayedMessage(2, 15000L, this);
    }

    /**
     * Cancels pending message 2, so handleMessage never reaches onPayNotArrived for this
     * countdown.
     */
    @Override
    public void stopCountdown() {
        cancelMessages(2);
    }

    public OneGetterPresenter newPresenter() {
        return new OneGetterPresenter();
    }

    public OneGetterView getPresenterView() {
        return this;
    }

    @Override
    protected void checkFling(int fromState) {
        // Only a fling from state 4 closes the activity; other states are ignored.
        if (fromState == 4) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void setLoadingDesc(String desc) {
        loading.setDesc(desc);
    }

    @Override
    public void showErrorDialog(String message) {
        DialogManager.getInstance().show(getActivity(), R.string.title_dialog_title, message, R.string.button_confirm,
                new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        LuckyMoneySendFragment.this.getActivity().finish();
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        return true;
                    }
                });
    }

    /**
     * LuckyMoneyAmountUtil.validateSingleAmount decides validity. This method only maps resultCode,
     * moneyValid and complete onto the views. A code other than -2, 2 or 1 leaves the current warning text as
     * it is.
     */
    void updateAmountState(String money) {
        SendCheckResult result = LuckyMoneyAmountUtil.validateSingleAmount(money, PreferenceUtil.getLuckyMoneyMaxAmount());
        totalAmountView.setText(LuckyMoneyAmountUtil.formatCurrency("" + result.money));
        // Codes -2 and 2 show the same minimum-amount warning formatted with 0.01; code 1 shows
        // the second warning formatted with 200.
        if (result.resultCode == -2) {
            showWarning(String.format(getString(R.string.lucky_money_send_money_warning_1), String.valueOf(0.01F)));
        } else if (result.resultCode == 2) {
            showWarning(String.format(getString(R.string.lucky_money_send_money_warning_1), String.valueOf(0.01F)));
        } else if (result.resultCode == 1) {
            showWarning(String.format(getString(R.string.lucky_money_send_money_warning_2), 200));
        }

        // A valid amount hides the label, so a warning set just above stays visible only while
        // moneyValid is false.
        if (result.moneyValid) {
            amountEdit.setTextColor(Color.parseColor("#000000"));
            hideWarning();
        } else {
            amountEdit.setTextColor(Color.parseColor("#FF0000"));
        }

        // The total's colour is set only in the complete case; send stays disabled until
        // validation reports complete.
        if (result.complete) {
            totalAmountView.setTextColor(Color.parseColor("#000000"));
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.i("TEST_TMP", "callback: " + msg.what);
        // Only message 2, the countdown from startCountdown, is acted on; other codes are just
        // logged.
        if (msg.what == 2) {
            ((OneGetterPresenter) getPresenter()).onPayNotArrived();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((OneGetterPresenter) getPresenter()).init(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        // The value returned for the back press is the presenter's getCanSend flag.
        return ((OneGetterPresenter) getPresenter()).getCanSend();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lucky_money_send, container, false);

        // The fragment must be created with an arguments bundle; a missing key yields 0 from
        // Bundle's getInt and getLong.
        Bundle arguments = getArguments();
        chatType = arguments.getInt("key_chat_type");
        chatId = arguments.getLong("key_chat_id");

        textView = (TextView) rootView.findViewById(R.id.warning);
        amountEdit = (InputFormatEditText) rootView.findViewById(R.id.amount_edit);
        messageEdit = (EditText) rootView.findViewById(R.id.message);
        totalAmountView = (TextView) rootView.findViewById(R.id.total_amount);
        sendButton = (Button) rootView.findViewById(R.id.send_money);

        loadingContainer = (FrameLayout) rootView.findViewById(R.id.loading_container);
        loading = (Loading) rootView.findViewById(R.id.loading);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll);

        // The watcher is attached before the total is set to a formatted zero, and it only fires
        // on later edits.
        amountEdit.addTextChangedListener(amountWatcher);
        totalAmountView.setText(LuckyMoneyAmountUtil.formatCurrency("0"));

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = messageEdit.getText().toString();
                // An empty message falls back to the field's hint text, so a message string is
                // always sent.
                if (StringUtils2.isNull(message)) {
                    message = messageEdit.getHint().toString();
                }
                float amount = LuckyMoneyAmountUtil.parseMoney(amountEdit.getText().toString());
                ((OneGetterPresenter) getPresenter()).sendNormalPacket(chatType, chatId, amount, message);
                ((OneGetterPresenter) getPresenter()).bindActivity(getActivity());

            }
        });

        // Each touch on the scroll view rebinds the presenter to the current activity; returning
        // false leaves scrolling to the view.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((OneGetterPresenter) getPresenter()).bindActivity(getActivity());
                return false;
            }
        });

        amountEdit.requestFocus();

        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the message field gains focus, the view scrolls to its bottom.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });
        return rootView;
    }

    @Override
    public void setLoading(boolean show) {
        if (show) {
            // The whole container is shown or removed with GONE rather than INVISIBLE, so it takes
            // no space while hidden.
            loadingContainer.setVisibility(View.VISIBLE);
        } else {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(message);
    }
}
