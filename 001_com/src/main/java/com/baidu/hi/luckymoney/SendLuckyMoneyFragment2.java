/*
 * Runs the screen for sending one lucky money packet that several receivers share, split randomly.
 * The chat type and id come from the fragment arguments. A single watcher re-validates the count
 * and amount on every edit and trims the amount to at most five integer digits and two decimals.
 * The send button passes the parsed values to MultiGetterPresenter, and the presenter drives the
 * screen back through SendMoneyView: loading overlay and text, error dialog, toast, closing, and a
 * 15-second payment timeout. That timeout is a delayed message with code 2. When it fires,
 * handleMessage calls the presenter's onPayNotArrived, and cancelTimeout removes it by the same
 * code.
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

public class SendLuckyMoneyFragment2 extends SwipeBackFragment
        implements SendMoneyView, DelayedMessageListener {
    ScrollView scrollView;
    InputFormatEditText countInput;
    InputFormatEditText amountInput;
    EditText messageInput;
    private TextView warningText;
    private TextView totalText;
    private Button sendButton;
    private FrameLayout loadingOverlay;
    private Loading loading;
    /**
     * Both chat fields are read from the arguments in onCreateView and sent unchanged with each
     * packet.
     */
    long chatId;
    int chatType;

    /**
     * This watcher is registered on both the count and amount inputs, so editing either one
     * re-validates the form.
     */
    private final TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {

                // Validation runs before any trimming. When trimming rewrites the field, setText
                // fires this watcher again, so the trimmed text is validated and then accepted on
                // that second pass.
                refreshValidation();

                //金额长度限制：最多两位小数，整数部分最多五位
                String amountText = editable.toString();
                int len;
                int last_index = amountText.indexOf(".");
                boolean flag = false;
                // flag is true when there is a dot followed by at least one character. A trailing
                // dot is handled as a separate case.
                if (last_index > -1 && !amountText.endsWith(".")) {
                    flag = true;
                }

                if (flag) {
                    // len counts the characters after the first dot. For example, "12345.67" has
                    // its dot at index 5 and len 2, so it is accepted unchanged.
                    len = amountText.length() - last_index - 1;
                    if (len < 3 && last_index < 6) {
                        return;
                    }
                } else {
                    if (amountText.endsWith(".")) {
                        // A trailing dot is accepted up to length 6, for example "12345.". A value
                        // like "123456." has length 7 and goes on to be trimmed.
                        if (amountText.length() < 7) {
                            return;
                        }
                    } else {
                        len = amountText.length();
                        // Plain digits are accepted up to five characters. A sixth character sends
                        // the text on to be trimmed.
                        if (len < 6) {
                            return;
                        }
                    }
                }

                if (flag) {
                    // A dot at index 6 or more means the integer part is too long. For example,
                    // "123456.7" becomes "12345.7", keeping the first five digits and everything
                    // after the dot.
                    if (last_index >= 6) {
                        String[] split = amountText.split("\\.");
                        amountText = split[0].substring(0, 5) + "." + split[1];
                    } else {
                        // Otherwise there are too many decimals, and only the last typed character
                        // is dropped. For example, "12.345" becomes "12.34".
                        amountText = amountText.substring(0, amountText.length() - 1);
                    }
                } else {
                    if (!amountText.endsWith(".")) {
                        amountText = amountText.substring(0, amountText.length() - 1);
                    } else {
                        // This drops the last digit before the trailing dot, so "123456." becomes
                        // "12345.".
                        amountText = amountText.substring(0, amountText.length() - 2) + ".";
                    }
                }

                int selectionStart = amountInput.getSelectionStart();
                amountInput.setText(amountText);
                // The old caret position is kept but clamped to the shorter text, because
                // setSelection past the end would throw.
                amountInput.setSelection(selectionStart > amountText.length() ? amountText.length() : selectionStart);

            } catch (Exception e) {
                // Any failure here, such as a substring index out of range, is logged and the text
                // is left as typed.
                LogUtil.e("MultiGetterFragment", "afterTextChanged:: e->" + e.getMessage());
            }
        }
    };

    @Override
    public void closeActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public BaseView getMvpView() {
        return getSendView();
    }

    @Override
    public BasePresenter createPresenter() {
        return newSendPresenter();
    }

    @Override
    public void scheduleTimeout() {
        // Code 2 links this 15-second timer to handleMessage and cancelTimeout, so all three must
        // use the same code.
        sendDelayedMessage(2, 15000L, this);
    }

    @Override
    public void cancelTimeout() {
        cancelMessages(2);
    }

    void refreshValidation() {
        String numInputStr = countInput.getText().toString();
        String amountInputStr = amountInput.getText().toString();

        // Both limits are read from preferences on every call, so a changed limit takes effect on
        // the next edit. The minimum amount, 0.01, is fixed here.
        int maxNum = PreferenceUtil.getLuckyMoneyMaxNum();
        int maxAmount = PreferenceUtil.getLuckyMoneyMaxAmount();

        //各个条件检查是否合规(金额 和 数量)
        SendCheckResult validation = LuckyMoneyAmountUtil.validateAmounts(numInputStr,
                amountInputStr, maxNum,
                0.01F,
                maxAmount);

        // The total shows whatever money value the validator computed, even when the result code
        // reports an error.
        totalText.setText(LuckyMoneyAmountUtil.formatCurrency("" + validation.money));

        if (validation.resultCode == 0) {// 各项检查都通过
            LogUtil.d("MultiGetterFragment", "RIGHT");
        } else if (validation.resultCode == -1) {
            LogUtil.e("MultiGetterFragment", "ILLEGAL_NUM");
        } else if (validation.resultCode == -2) {
            LogUtil.e("MultiGetterFragment", "ILLEGAL_MONEY");
        } else if (validation.resultCode == 8) {
            showWarning(getString(R.string.lucky_money_send_money_warning_4));
        } else if (validation.resultCode == 7) {
            showWarning(String.format(getString(R.string.lucky_money_send_money_warning_3), maxNum));
        } else if (validation.resultCode == 4) {
            showWarning(String.format(getString(R.string.lucky_money_send_money_warning_1), 0.01F));
        } else if (validation.resultCode == 3) {
            showWarning(String.format(getString(R.string.lucky_money_send_money_warning_5), maxAmount));
        } else if (validation.resultCode == 5) {
            showWarning(String.format(getString(R.string.lucky_money_send_money_warning_1), 0.01F));
        } else if (validation.resultCode == 6) {
            showWarning(String.format(getString(R.string.lucky_money_send_money_warning_2), 200));
        }

        // Each field turns red on its own when its value fails, and turns black again once it
        // passes.
        if (validation.numValid) {
            countInput.setTextColor(Color.parseColor("#000000"));
        } else {
            countInput.setTextColor(Color.parseColor("#FF0000"));
        }

        if (validation.moneyValid) {
            amountInput.setTextColor(Color.parseColor("#000000"));
        } else {
            amountInput.setTextColor(Color.parseColor("#FF0000"));
        }

        // The warning is hidden only when both fields are valid, so a warning from one field stays
        // until both pass.
        if (validation.numValid && validation.moneyValid) {
            hideWarning();
        }

        // Sending is enabled only when the validator marks the input complete. The total turns
        // black here, but this method never sets it to any other color.
        if (validation.complete) {
            totalText.setTextColor(Color.parseColor("#000000"));
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    private void hideWarning() {
        warningText.setVisibility(View.INVISIBLE);
    }

    private void showWarning(final String warning) {
        warningText.setVisibility(View.VISIBLE);
        warningText.setText(warning);
    }

    public MultiGetterPresenter newSendPresenter() {
        return new MultiGetterPresenter();
    }

    public SendMoneyView getSendView() {
        return this;
    }


    @Override
    protected void checkFling(int type) {
        // Only fling type 4 closes the screen. All other types are ignored.
        if (type == 4) {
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
        DialogManager.getInstance().showResourceDialogSimple(getActivity(), R.string.title_dialog_title, message,
                R.string.button_confirm, new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        // The confirm button's callback, leftLogic, closes the screen, so the
                        // error dialog ends the send flow. rightLogic only returns true.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        return true;
                    }
                });
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.i("TEST_TMP", "callback: " + msg.what);
        // Only code 2, the payment timeout set by scheduleTimeout, is acted on. Other codes are
        // just logged.
        if (msg.what == 2) {
            ((MultiGetterPresenter) getPresenter()).onPayNotArrived();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((MultiGetterPresenter) getPresenter()).init(getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        // What back does is decided by the presenter's send state, not by this fragment.
        return ((MultiGetterPresenter) getPresenter()).getCanSend();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lucky_money_fragment_send_money2, container, false);

        // The arguments bundle must be set before the view is created. A missing key makes getInt
        // or getLong return 0.
        Bundle bundle = getArguments();
        chatType = bundle.getInt("key_chat_type");
        chatId = bundle.getLong("key_chat_id");

        warningText = (TextView) view.findViewById(R.id.lucky_money_warning);
        countInput = (InputFormatEditText) view.findViewById(R.id.lucky_money_send_num);
        amountInput = (InputFormatEditText) view.findViewById(R.id.lucky_money_send_money);
        messageInput = (EditText) view.findViewById(R.id.lucky_money_send_message);
        totalText = (TextView) view.findViewById(R.id.lucky_money_total);
        sendButton = (Button) view.findViewById(R.id.lucky_money_send);
        loadingOverlay = (FrameLayout) view.findViewById(R.id.lucky_money_loading_overlay);
        loading = (Loading) view.findViewById(R.id.loading);
        scrollView = (ScrollView) view.findViewById(R.id.lucky_money_send_scroll);

        // The same watcher instance serves both fields. It reads the current text of each field in
        // refreshValidation.
        countInput.addTextChangedListener(amountWatcher);
        amountInput.addTextChangedListener(amountWatcher);

        // The total starts at zero until the first edit triggers validation.
        totalText.setText(LuckyMoneyAmountUtil.formatCurrency("0"));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String msgContent = messageInput.getText().toString();
                // An empty message falls back to the input's hint text, so a message is always
                // sent.
                if (StringUtils2.isNull(msgContent)) {
                    msgContent = messageInput.getHint().toString();
                }

                // The count is parsed with Integer.parseInt. The send button is enabled only after
                // validation reports the input complete.
                int count = Integer.parseInt(countInput.getText().toString());
                float amount = LuckyMoneyAmountUtil.parseMoney(amountInput.getText().toString());

                ((MultiGetterPresenter) getPresenter()).sendRandomPacket(chatType, chatId, count, amount, msgContent);
                ((MultiGetterPresenter) getPresenter()).bindActivity(getActivity());
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ((MultiGetterPresenter) getPresenter()).bindActivity(getActivity());
                return false;
            }
        });

        countInput.requestFocus();

        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the message field scrolls to the bottom of the form.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });
        return view;
    }

    @Override
    public void setLoading(final boolean loading) {
        if (loading) {
            loadingOverlay.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the overlay from the layout, so it takes no space and draws nothing.
            loadingOverlay.setVisibility(View.GONE);
        }
    }

}
