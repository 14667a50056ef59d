/*
 * Shows a text message during sending, with a spinner, a fail icon or a fail text next to the
 * bubble, plus the translation area. bindData marks the message to show send state and fills the
 * avatar. It picks the state view through updateSendState, renders the text and name, scales the
 * small labels and shows the translation. sendingStates, keyed by local message id, records which
 * messages already have a spinner running, so a rebind does not redo the delayed start; entries
 * are only set here, never removed. initListener wires the fail icon through
 * ChatClickListenerBinder.
 */
package com.baidu.hi.common.chat.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.common.chat.click.ChatTextRenderer;
import com.baidu.hi.common.chat.listener.ChatClickListenerBinder;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送中消息视图
 *
 */
public class ChatSendingItem extends TranslatableTextItem {
    private LinearLayout contentLayout;
    private final EmojiManager emojiManager;
    /**
     * Holds true once a spinner has been started for a local message id and false after a fail
     * status; the boxed Long key is why the lint warning is suppressed.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Long, Boolean> sendingStates = new HashMap<>();
    private ImageView spinnerIcon;
    private ImageView failIcon;
    private TextView failText;
    private TextView hintText;

    /**
     * 构造函数.
     *
     * @param context   context
     * @param layout    layout
     * @param chatInfos chatMessages
     */
    public ChatSendingItem(Context context, int layout, ChatListView chatInfos) {
        super(context, layout, chatInfos);
        // Row type is fixed at 54.
        layoutResId = R.layout.chat_item_sending;
        this.type = 54;
        emojiManager = EmojiManager.getInstance();
        translationHolder = new ChatTextRenderer(context, this);
    }

    private void startSpinner(ChatMessage2 message2) {
        // Spinner already started for this id: attach a plain endless rotation only if the view
        // has no animation, without the delay, then return.
        if (sendingStates.containsKey(message2.getLocalMsgId()) && sendingStates.get(message2.getLocalMsgId())) {
            if (spinnerIcon.getAnimation() == null) {
                AnimationSet circleAnim = new AnimationSet(true);
                RotateAnimation circleRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                circleRotate.setDuration(1000);
                circleRotate.setRepeatMode(Animation.RESTART);
                circleRotate.setRepeatCount(Animation.INFINITE);
                circleRotate.setInterpolator(new LinearInterpolator());
                circleAnim.addAnimation(circleRotate);
                sendingStates.put(message2.getLocalMsgId(), true);
                spinnerIcon.setAnimation(circleAnim);
            }
            return;
        }

        AnimationSet circleAnim = new AnimationSet(true);
        RotateAnimation circleRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        circleRotate.setDuration(1000);
        circleRotate.setRepeatMode(Animation.RESTART);
        circleRotate.setRepeatCount(Animation.INFINITE);
        circleRotate.setInterpolator(new LinearInterpolator());

        circleAnim.addAnimation(circleRotate);

        // First start: alpha stays at 0 for 500 ms with fill before, so the spinner is transparent
        // for half a second while it begins turning once every 1000 ms.
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 0);
        alphaAnim.setDuration(500);
        alphaAnim.setFillEnabled(true);
        alphaAnim.setFillBefore(true);
        circleAnim.addAnimation(alphaAnim);
        sendingStates.put(message2.getLocalMsgId(), true);
        spinnerIcon.setAnimation(circleAnim);
    }

    private void updateSendState(ChatMessage2 message2) {
        // Status -5 shows the fail text, -4 the fail icon, and every other value the spinner. Both
        // fail cases stop the spinner and mark its id false, so a later sending status starts
        // again with the delayed animation.
        switch (message2.sentStatus) {
            case -5:
                if (sendingStates.containsKey(message2.getLocalMsgId())) {
                    sendingStates.put(message2.getLocalMsgId(), false);
                }
                spinnerIcon.setVisibility(View.GONE);
                spinnerIcon.clearAnimation();
                failIcon.setVisibility(View.GONE);
                failText.setVisibility(View.VISIBLE);
                break;
            case -4:
                if (sendingStates.containsKey(message2.getLocalMsgId())) {
                    sendingStates.put(message2.getLocalMsgId(), false);
                }
                spinnerIcon.clearAnimation();
                spinnerIcon.setVisibility(View.GONE);
                failIcon.setVisibility(View.VISIBLE);
                failText.setVisibility(View.GONE);
                break;
            default:
                startSpinner(message2);
                spinnerIcon.setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.GONE);
                failText.setVisibility(View.GONE);
                //如果没有正在输入的话，发送已阅回执
                if (getInputMethodHelper() != null && getInputMethodHelper().isIdle()) {
                    if (message2.getChatId() == MessageManager.getInstance().getCurrentChatId()
                            && message2.msgType == MessageManager.getInstance().getCurrentChatType()) {
                        //发送已读回执
                        MessageLogic.getInstance().sendReceiptReadAck(message2);
                    }
                }
                break;
        }
    }

    @Override
    public View inflateView(View convertView) {
        // Always inflates a new row; convertView is not reused.
        convertView = LayoutInflater.from(context).inflate(layoutResId, null);

        iconView = (ImageView) convertView.findViewById(R.id.img_head);
        textView = (TextView) convertView.findViewById(R.id.tv_chat_text);
        contentLayout = (LinearLayout) convertView.findViewById(R.id.chat_content_layout);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        translationContainer = (LinearLayout) convertView.findViewById(R.id.cl_chat_translation_container);
        spinnerIcon = (ImageView) convertView.findViewById(R.id.iv_sending_spinner);
        failIcon = (ImageView) convertView.findViewById(R.id.iv_sending_fail);
        failText = (TextView) convertView.findViewById(R.id.tv_sending_fail);
        hintText = (TextView) convertView.findViewById(R.id.tv_msg_send_default_hint);
        divider = convertView.findViewById(R.id.divider);
        translatedTextView = (TextView) convertView.findViewById(R.id.tv_chat_translated_text);
        translationStatusView = (TextView) convertView.findViewById(R.id.tv_chat_translation_status);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void initListener() {
        super.initListener();
        // failIcon is only set by inflateView, so this must run after it.
        ChatClickListenerBinder binder = new ChatClickListenerBinder(context, this, failIcon);
        binder.bindListener();
    }

    @Override
    public void bindData() {
        chatInformation.setShowSendState(true);
        super.updateAvatar(chatInformation);
        updateSendState(chatInformation);
        translationHolder.render(chatInformation, this);
        updateDisplayName(chatInformation);
        // Label size is 12 dip plus the font scale offset; with getFontScale() at 2 both labels
        // are 14 dip.
        failText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getFontScale() + 12.0F);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getFontScale() + 12.0F);
        showTranslation();
    }

    /** The bubble that holds the message text and its quote and reply blocks. */
    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public TextView getContentText() {
        return textView;
    }
}
