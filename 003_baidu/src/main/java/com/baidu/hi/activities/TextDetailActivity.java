/*
 * Shows a voice message's speech-to-text result, or, in the second mode, a chat message with its
 * reply and quote blocks plus share, collect and to-do tabs. initParam reads the intent extras
 * that pick the mode and may start a conversion request. The results come back as bus events to
 * onVoiceAsrEvent, which moves the screen between the converting, intermediate, final, expired and
 * failed view states. The isRefreshable flag blocks further updates once the voice has expired or
 * conversion has failed, until onRetry sets it again. Most taps on the text area close the screen
 * through finish(), which fades it out.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.asr.VoiceAsrEvent;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.chat.action.AddToNotesClickListener;
import com.baidu.hi.common.chat.action.ChatItemActionBuilder;
import com.baidu.hi.common.chat.action.ForwardToContactClick;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.VoiceAsrConverter;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.ChatPatterns;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.StringUtil3;
import com.squareup.otto.Subscribe;

import java.util.regex.Matcher;

/**
 * 语音/识别结果展示界面
 */
@SuppressLint("RtlHardcoded")
public class TextDetailActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = TextDetailActivity.class.getSimpleName();

    /**
     * Display modes read from the "detail_mode" extra, which defaults to 0: 0 shows recognised
     * text with a status row, and 1 shows the chat message held in chatInformation.
     */
    private static final int SHOW_TEXT_MODE = 0;
    private static final int OTHER_MODE = 1;

    private ProgressBar mStatusConverting;
    private ImageView mStatusFailed;
    private TextView mStatusTextView;
    private Button mRetryButton;
    private Button mCancelButton;

    private TextView mTextView;
    private TextView mContentView;

    private RelativeLayout statusLayout;

    private RelativeLayout background;

    private ScrollView scrollview;

    /**
     * The voice's md5 from the intent, only set in SHOW_TEXT_MODE, and compared case-insensitively
     * with each event's md5 to drop results that belong to other voices.
     */
    private String asrMd5;
    /**
     * asrFid is passed unchanged to the converter; asrDuration also sets the request delay, which
     * is 2 * duration + 10000, capped at 60000.
     */
    private long asrFid = 0;
    private long asrDuration = 0;
    /**
     * The latest text shown, and the text that the long-press copy offers; in OTHER_MODE it only
     * decides whether the chat message gets rendered.
     */
    String asrText;
    private int displayMode;

    private LinearLayout mTextViewContainer;

    /**
     * Set only in OTHER_MODE, from the serialized "chat_infomation" extra; otherwise null.
     */
    private ChatMessage2 chatInformation;

    /**
     * Cleared by expired and failed events, set again by onRetry; while it is false, success and
     * expired redraws are skipped and intermediate results schedule no further request.
     */
    private boolean isRefreshable = true;

    @SuppressLint("ClickableViewAccessibility")
    private void resetViewToConverting() {
        mTextView.setText("");
        mTextView.setVisibility(View.INVISIBLE);
        scrollview.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        mStatusConverting.setVisibility(View.VISIBLE);
        mStatusFailed.setVisibility(View.INVISIBLE);
        mStatusTextView.setText(R.string.translate2text_ing);
        mStatusTextView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.INVISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
        background.setClickable(false);
        scrollview.setOnTouchListener(null);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void resetViewToExfired() {
        if (isRefreshable) {
            mTextView.setText("");
            mTextView.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            mStatusConverting.setVisibility(View.INVISIBLE);
            mStatusFailed.setVisibility(View.VISIBLE);
            mStatusTextView.setText(R.string.translate2text_exfired);
            mStatusTextView.setVisibility(View.VISIBLE);
            mRetryButton.setVisibility(View.INVISIBLE);
            mCancelButton.setVisibility(View.INVISIBLE);
            background.setClickable(true);
            if (displayMode == SHOW_TEXT_MODE) {
                scrollview.setOnTouchListener(touchListener);
            }
        }
    }

    /**
     * 转换失败后,重置试图状态
     */
    @SuppressLint("ClickableViewAccessibility")
    private void resetViewToFailed() {
        mTextView.setText("");
        mTextView.setVisibility(View.INVISIBLE);
        scrollview.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        mStatusConverting.setVisibility(View.INVISIBLE);
        mStatusFailed.setVisibility(View.VISIBLE);
        mStatusTextView.setText(R.string.translate2text_failed);
        mStatusTextView.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.INVISIBLE);
        background.setClickable(true);
        scrollview.setClickable(true);
        if (displayMode == SHOW_TEXT_MODE) {
            scrollview.setOnTouchListener(touchListener);
        }
    }

    /**
     * 转换成功后,重置试图状态
     * @param text text
     * @param isMiddle 是否是中间结果
     */
    @SuppressLint("ClickableViewAccessibility")
    private void resetViewToSuccess(String text, boolean isMiddle) {
        // Once expired or failed, late success events are ignored here.
        if (isRefreshable) {
            // Long text is cut in text mode, e.g. a 1500-character result keeps its first 999
            // characters.
            if (displayMode == SHOW_TEXT_MODE && text.length() > 1000) {
                text = text.substring(0, 999);
            }
            asrText = text;
            // In OTHER_MODE the text itself is not drawn; a non-null text only triggers
            // re-rendering of the chat message.
            if (displayMode == OTHER_MODE) {
                if (asrText != null) {
                    if (chatInformation != null) {
                        setReplyContent(chatInformation);
                    }
                } else {
                    mContentView.setText(null);
                }
            } else {
                mTextView.setText(text);
            }
            mTextView.setVisibility(View.VISIBLE);
            scrollview.setVisibility(View.VISIBLE);

            // In text mode the spinner stays on under an intermediate result, and the view scrolls
            // to the newest words; a final result then hides the status row below.
            if (displayMode == SHOW_TEXT_MODE) {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                statusLayout.setVisibility(View.VISIBLE);
                mStatusConverting.setVisibility(View.VISIBLE);
                mStatusFailed.setVisibility(View.INVISIBLE);
                mRetryButton.setVisibility(View.INVISIBLE);
            } else {
                scrollview.setMinimumHeight(0);
            }

            // While more intermediate results may arrive, taps must not close the screen, so every
            // dismiss path is disabled.
            if (isMiddle) {
                background.setClickable(false);
                mTextView.setClickable(false);
                mTextView.setOnClickListener(null);
                scrollview.setOnTouchListener(null);
            } else {
                mTextView.setClickable(true);
                background.setClickable(true);

                // In text mode the final result turns tap-to-close on through the scroll view's
                // touch listener.
                if (displayMode == SHOW_TEXT_MODE) {
                    statusLayout.setVisibility(View.INVISIBLE);
                    mCancelButton.setVisibility(View.INVISIBLE);
                    scrollview.setOnTouchListener(touchListener);
                }
            }
        }
    }

    /**
     * Closes the screen on the first ACTION_DOWN; returning false leaves the event unconsumed so
     * the scroll view still receives it.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtil.d(TAG, "setOnTouchListener --------  1 ACTION_DOWN");
                    finish();
                    break;
            }
            return false;
        }
    };

    /**
     * Like onClick1 to onClick3 below, it takes a View and only closes the screen with the fade
     * transition from finish().
     */
    public void onCancel(View view) {
        finish();
    }

    public void onClick1(View view) {
        LogUtil.d(TAG, "onClick1");
        finish();
    }

    public void onClick2(View view) {
        LogUtil.d(TAG, "onClick2");
        finish();
    }

    public void onClick3(View view) {
        LogUtil.d(TAG, "onClick3");
        finish();
    }

    @Override
    public void onClick(View view) {
        // Handles the OTHER_MODE tabs: share forwards chatInformation, collect adds it to notes,
        // and to-do builds action 37 from the text shown in mContentView.
        switch (view.getId()) {
            // 分享
            case R.id.tab_share_icon:
                new ForwardToContactClick(this, chatInformation).onClick();
                break;

            // 收藏
            case R.id.tab_collect_icon:
                new AddToNotesClickListener(this, chatInformation).onClick();
                break;
            case R.id.tab_todo_icon:
                new ChatItemActionBuilder().createActionWithArgs(
                        37, this, null, mContentView.getText().toString(), new Object[0])
                        .onClick();
                break;
            default:
                break;
        }
    }


    /** 添加回复***/
    @SuppressLint("InflateParams")
    private void setReplyContent(ChatMessage2 information) {
        // Rebuilds the message area: the quoted blocks come first, each inflated from
        // chat_reply_item, then the remaining text with emoji, in mContentView.
        String displayMsg;
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        displayMsg = information.getDisplayMsg();
        // True when the sender is not the current user; it picks the left bubble background and
        // zero padding on the content view.
        boolean forHer = information.getFromImid() != AccountUtil.getInstance().getCurrentUser().imid;
        boolean hasReply = false;
        // Clearing first lets repeated success events rebuild the blocks instead of stacking them,
        // and detaches mContentView if it is a child here, since the addView at the end would fail
        // on a view that already has a parent.
        mTextViewContainer.removeAllViews();
        // Message type 36 and HTML messages are unescaped before matching, keeping line breaks.
        if (!TextUtils.isEmpty(displayMsg) && (information.getMsgType() == 36
                || information.isHtmlMsg())) {
            displayMsg = StringUtil3.unescapeHtmlKeepLines(displayMsg);
        }
        Matcher matcher = ChatPatterns.REPLY_PATTERN.matcher(displayMsg);
        String content = displayMsg;
        while (matcher.find()) {

            // The captured reply is split at its first ";" into name and body, e.g. "abc;hi" gives
            // name "abc" and body "hi"; with no ";" the name stays "--" and the whole capture is
            // the body.
            String reply = matcher.group(1);
            String sep = ";";
            String replyName = "--";
            int sepLen = sep.length();
            int indexSep = reply.indexOf(sep);

            if (indexSep != -1) {
                replyName = reply.substring(0, indexSep);
                reply = reply.substring(indexSep + sepLen);
            }
            if (!TextUtils.isEmpty(reply) && (information.getMsgType() == 36
                    || information.isHtmlMsg())) {
                reply = StringUtil3.unescapeHtml(reply);
            }

            hasReply = true;
            LinearLayout rl = (LinearLayout)inflater.inflate(R.layout.chat_reply_item, null);
            LinearLayout replyLayout = (LinearLayout) rl.findViewById(R.id.reply_layout);
            if (forHer) {
                replyLayout.setBackgroundResource(R.drawable.reply_left_bg);
            } else {
                replyLayout.setBackgroundResource(R.drawable.reply_right_bg);
            }

            LinearLayout.LayoutParams layoutParamReply = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvName = (TextView) rl.findViewById(R.id.reply_name);
            tvName.setText(getResources().getString(R.string.msg_reply_name, replyName));
            tvName.setVisibility(View.VISIBLE);
            TextView tvContent = (TextView) rl.findViewById(R.id.reply_content);
            tvContent.setText(reply);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

            mTextViewContainer.addView(rl, layoutParamReply);
            // The matched span is cut from displayMsg by the matcher's offsets, then every copy of
            // it is removed from content, along with one leading line break.
            String match = displayMsg.substring(matcher.start(), matcher.end());
            content = content.replace(match, "");
            if (content.startsWith("\r\n")) {
                content = content.substring(2);
            } else if (content.startsWith("\n")) {
                content = content.substring(1);
            }
            if (forHer) {
                mContentView.setPadding(0, 0, 0, 0);
            }
        }
        // The quote pass matches against content but removes from this copy, so its offsets always
        // refer to the string that is being scanned.
        String cannotQuoteContent = content;

        // Quote blocks look like reply blocks but are labelled with the quote string instead of a
        // sender name.
        matcher = ChatPatterns.QUOTE_PATTERN.matcher(content);
        //引用功能，包含在回复功能内
        while (matcher.find()) {
            String reply = matcher.group(1);
            hasReply = true;
            LinearLayout rl = (LinearLayout)inflater.inflate(R.layout.chat_reply_item, null);
            LinearLayout replyLayout = (LinearLayout) rl.findViewById(R.id.reply_layout);
            if (forHer) {
                replyLayout.setBackgroundResource(R.drawable.reply_left_bg);
            } else {
                replyLayout.setBackgroundResource(R.drawable.reply_right_bg);
            }

            LinearLayout.LayoutParams layoutParamReply = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvName = (TextView) rl.findViewById(R.id.reply_name);
            tvName.setText(getString(R.string.quote));
            tvName.setVisibility(View.VISIBLE);
            TextView tvContent = (TextView) rl.findViewById(R.id.reply_content);
            tvContent.setText(reply);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

            mTextViewContainer.addView(rl, layoutParamReply);

            String match = content.substring(matcher.start(), matcher.end());
            cannotQuoteContent = cannotQuoteContent.replace(match, "");
            if (cannotQuoteContent.startsWith("\r\n")) {
                cannotQuoteContent = cannotQuoteContent.substring(2);
            } else if (cannotQuoteContent.startsWith("\n")) {
                cannotQuoteContent = cannotQuoteContent.substring(1);
            }
            if (forHer) {
                mContentView.setPadding(0, 0, 0, 0);
            }
        }

        // Whatever text is left after removing the reply and quote blocks is turned into
        // emoji-rendered text.
        CharSequence s = "";
        if (cannotQuoteContent != null) {
            //显示表情
            s = information.toEmojiText(EmojiManager.getInstance(), cannotQuoteContent);
        }
        // Once any block is present, the content is left-aligned under the blocks.
        if (hasReply) {
            mContentView.setGravity(Gravity.LEFT);
        }
        mContentView.setText(s);
        mContentView.setVisibility(View.VISIBLE);
        mTextViewContainer.addView(mContentView);
        // A tap anywhere on the message area closes the screen.
        mTextViewContainer.setOnClickListener(dismissListener);

    }

    private final View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registration lets onVoiceAsrEvent receive conversion results; onDestroy unregisters, so
        // no events reach the activity after it is destroyed.
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    protected void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    @Override
    protected void initListener(Context context) {
        // Long-press copy is wired in both modes; the tab buttons are shown and routed to onClick
        // only in OTHER_MODE.
        mTextView.setOnLongClickListener(new WordCopyLongClickListener());

        if (displayMode == OTHER_MODE) {
            View navigationTabs = findViewById(R.id.navigation_background);
            navigationTabs.setVisibility(View.VISIBLE);
            navigationTabs = findViewById(R.id.navigation_tabs_layout);
            navigationTabs.setVisibility(View.VISIBLE);

            navigationTabs = findViewById(R.id.tab_share_icon);
            navigationTabs.setOnClickListener(this);
            navigationTabs = findViewById(R.id.tab_collect_icon);
            navigationTabs.setOnClickListener(this);
            navigationTabs = findViewById(R.id.tab_todo_icon);
            navigationTabs.setOnClickListener(this);
        }
    }

    class WordCopyLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // With no text there is nothing to copy; returning false leaves the long press
            // unconsumed.
            if (StringUtil2.isNull(asrText)) {
                return false;
            }
            LogUtil.d(TAG, "onLongClick");

            showCopyDialog(TextDetailActivity.this,
                    getResources().getString(R.string.translate2text_menutitle_word), asrText);
            return true;
        }
    }

    /**
     * 弹出复制选择框
     *
     * @param context   context
     * @param title     title
     * @param copyText  副本文本
     */
    void showCopyDialog(final Context context, String title, final String copyText) {
        // Shows the copy_strs list; only the first entry copies to the clipboard and shows a
        // toast, and the others do nothing.
        DialogManager.getInstance().showListDialog(context, title, getResources().
                        getStringArray(R.array.copy_strs),
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (TextUtils.isEmpty(copyText)) {
                            return;
                        }
                        switch (position) {
                            case 0:
                                StringUtil3.copyToClipboard(context, copyText);
                                Toast.makeText(context, R.string.qr_diaplay_copy_success,
                                        Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_asr;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initView(Context context) {
        // Binds the views that initParam and the reset methods use, so it has to run before them.
        mTextView = (TextView)findViewById(R.id.asr_text);
        mContentView = (TextView)findViewById(R.id.content_text);
        mTextViewContainer = (LinearLayout) findViewById(R.id.content_container);
        statusLayout = (RelativeLayout)findViewById(R.id.asr_status_layout);
        mStatusConverting = (ProgressBar)findViewById(R.id.asr_status_converting);
        mStatusFailed = (ImageView)findViewById(R.id.asr_status_failed);
        mStatusTextView = (TextView)findViewById(R.id.asr_status_text);
        mRetryButton = (Button)findViewById(R.id.asr_retry_button);
        mCancelButton = (Button)findViewById(R.id.asr_cancel_button);

        background = (RelativeLayout)findViewById(R.id.asr_background_layout);
        scrollview = (ScrollView)findViewById(R.id.text_scroll);

    }

    /**
     * 语音转文字完成时
     * @param event VoiceAsrEvent
     */
    @Subscribe
    public void onVoiceAsrEvent(VoiceAsrEvent event) {
        if (event != null) {
            LogUtil.d("otto_event", "asr event.result=" +event.result);
            // Codes: 200 final, 210 intermediate, 404 voice expired, and any other value counts as
            // failure.
            switch (event.result) {

                //最终结果
                case 200:
                    // A final result is accepted when no md5 is known or when it matches ignoring
                    // case.
                    if (asrMd5 == null || asrMd5.equalsIgnoreCase(event.md5)) {
                        resetViewToSuccess(event.text, false);
                    } else {
                        LogUtil.d("otto_event", "mismatch md5, discard result");
                    }
                    break;

                // 中间结果
                case 210:
                    if (isRefreshable) {
                        // Each intermediate result schedules the next request, e.g. a duration of
                        // 20000 gives 50000, while 30000 gives 70000, which is capped to 60000.
                        long delay = 2 * asrDuration + 10000;
                        delay = (delay > 60000L)
                                ? 60000L : delay;
                        VoiceAsrConverter.getInstance().requestConvertWithDelay(
                                asrMd5, asrFid, 1000L, delay);
                    }

                    // 空结果不处理
                    if(!StringUtil2.isNull(event.text)) {
                        // Unlike the final result, an intermediate one also needs a known md5, and
                        // empty texts are skipped.
                        if (asrMd5 != null && asrMd5.equalsIgnoreCase(event.md5)) {
                            resetViewToSuccess(event.text, true);
                        } else {
                            LogUtil.d("otto_event", "mismatch md5, discard result");
                        }
                    }
                    break;

                // 语音过期
                case 404:
                    // Drawn before the flag is cleared, because resetViewToExfired does nothing
                    // once isRefreshable is false.
                    resetViewToExfired();
                    isRefreshable = false;
                    break;

                // 转换失败
                default:
                    // Any unknown code stops further updates and offers retry.
                    isRefreshable = false;
                    resetViewToFailed();
                    break;
            }
        }
    }

    public void onRetry(View view) {
        long delay;
        // Both the connectivity check and the online check show the same toast and leave the
        // failed view as it is.
        if (!NetworkUtil.isNetworkConnected(HiApplication.context)) {
            Toast.makeText(HiApplication.context, R.string.alert_network_error_and_retry,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if(!HiApplication.isOnline()) {
            Toast.makeText(HiApplication.context, R.string.alert_network_error_and_retry,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Goes back to the converting state and re-enables updates before requesting again with
        // the same delay formula and a 0 first argument.
        resetViewToConverting();
        isRefreshable = true;
        delay = 2 * asrDuration + 10000;
        delay = (delay > 60000L) ? 60000L
                : delay;
        VoiceAsrConverter.getInstance().requestConvertWithDelay(asrMd5, asrFid, 0L, delay);
    }

    @Override
    protected void checkFling(int x) {
    }
    @Override
    public void finish() {
        super.finish();
        // Every close path ends here, so they all use the fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void initParam(Context context) {
        displayMode = IntentUtil.getIntExtra(this, "detail_mode", 0);

        asrText = IntentUtil.getStringExtra(this, "text");

        // Only text mode reads the voice identifiers; chatInformation is read only in OTHER_MODE.
        if (displayMode == SHOW_TEXT_MODE) {
            asrMd5 = IntentUtil.getStringExtra(this, "md5");
            asrFid = IntentUtil.getLongExtra(this, "fid");
            asrDuration = IntentUtil.getLongExtra(this, "d");
        } else {
            chatInformation = (ChatMessage2) getIntent().getSerializableExtra("chat_infomation");
        }

        // Text passed in is shown straight away as a final result with no conversion; in text
        // mode, a blank text starts a request instead.
        if (StringUtil2.isNotBlank(asrText)) {
            LogUtil.d(TAG, "SplitMsg::use local text to show: " + asrText);
            resetViewToSuccess(asrText, false);
        } else {

            if (displayMode == SHOW_TEXT_MODE) {
                resetViewToConverting();

                long delay = 2 * asrDuration + 10000;
                delay = (delay > 60000L) ? 60000L
                        : delay;
                VoiceAsrConverter.getInstance().requestConvertWithDelay(asrMd5, asrFid, 0L, delay);
            }

        }
        // Runs after any resetViewToSuccess above, overriding the visible mTextView and the ASR
        // status views with the message container.
        if (displayMode == OTHER_MODE) {
            mTextViewContainer.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            mRetryButton.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
        }

    }
}
