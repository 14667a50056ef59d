/*
 * Shows the notice that a message was recalled. For another sender it reads as the contact's name,
 * or the message's display name when no contact is found, followed by the recall wording. For the
 * user's own message within five minutes of sending, and when the body is editable, it adds a
 * colored link that posts a RecallMsgEditAgainEvent carrying the re-parsed text. canEditRecall
 * also schedules one RecallEditTask per diff key to send a UI event once the window closes.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.event.RecallMsgEditAgainEvent;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.logic.ContactLogic;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.text.MessageTextParser;
import com.baidu.hi.utils.ChatMsgUtil;
import com.baidu.hi.utils.SpannableUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.ChatListView;

/**
 *
 * 消息撤回
 *
 */
public class RecallMessageItem extends ChatListItem {

    private TextView contentView;

    public RecallMessageItem(Context context, int index, ChatListView listView) {
        super(context, index, listView);
        layoutResId = 2131361965;
        type = 71;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        this.contentView = (TextView) view.findViewById(2131231662);
        view.setTag(this);
        return view;
    }

    @Override
    public void bind() {
        // The name is resolved up front even though only the other-sender branch uses it; a null
        // or empty name becomes an empty string.
        Contact contact = ContactLogic.getInstance().getContact(chatInformation.oppositeUid);
        String displayName = contact == null ?
                chatInformation.getDisplayName() : contact.getName();
        if (TextUtils.isEmpty(displayName)) {
            displayName = "";
        }
        final String prefixEdit = context.getResources().getString(R.string.recall_msg_body_edit);
        String body;
        if (chatInformation.isSelf()) { // 自己
            String name = context.getResources().getString(R.string.display_name_prefix_you);
            String recallMsgBody = context.getResources().getString(R.string.recall_msg_body);

            // canEditRecall runs first and can schedule the expiry task even when isNonEditable
            // then rejects the body.
            if (canEditRecall(this.chatInformation, this)
                    && !ChatMsgUtil.isNonEditable(this.chatInformation.getMsgBody())) {
                String recallText = name + recallMsgBody;
                // The link span runs from the end of recallText2, after the appended comma, to the
                // end of the string, so only the edit wording is clickable.
                String recallText2 = name + recallMsgBody + "，";
                final SpannableString recallString = new SpannableString(recallText2 + prefixEdit);

                recallString.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(HiApplication.context.getResources().getColor(com.baidu.hi.push.R.color.c_1));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        // The window is checked again at click time, because the row may be tapped
                        // after the five minutes since bind have passed.
                        if (ServerTimeManager.getInstance().getServerTime()
                                - (RecallMessageItem.this.chatInformation.getSendTime() >> 20L)
                                <= 300000L) {

                            // The edit text is rebuilt from the message, parsed and turned into a
                            // spannable for this chat before being posted in the event.
                            String body = ChatMsgUtil.getEditText(RecallMessageItem.this.context, RecallMessageItem.this.chatInformation);
                            CharSequence editText = MessageTextParser.getInstance().parse(body);
                            SpannableStringBuilder spannable = SpannableUtil.buildSpannable(RecallMessageItem.this.context,
                                    editText, RecallMessageItem.this.chatInformation.getChatType(),
                                    RecallMessageItem.this.chatInformation.getChatId());

                            RecallMsgEditAgainEvent event = new RecallMsgEditAgainEvent(RecallMessageItem.this.chatInformation.getChatId(),
                                    RecallMessageItem.this.chatInformation.getChatType(), spannable);
                            HiApplication.getInstance().postEvent(event);
                        } else {
                            // Past the window a toast is shown and the tapped view's text is
                            // replaced with recallText, which drops the comma and the link.
                            Toast.makeText(RecallMessageItem.this.context,
                                    RecallMessageItem.this.context.getString(R.string.recall_msg_over_time),
                                    Toast.LENGTH_SHORT).show();
                            ((TextView) widget).setText(recallText);
                        }
                    }
                }, recallText2.length(), recallString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                this.contentView.setText(recallString);
                this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                body = name + recallMsgBody;
                this.contentView.setText(body);
            }

        } else { // 其他人
            String prefix = context.getResources().getString(R.string.recall_msg_body_other);
            body = displayName + prefix;
            this.contentView.setText(body);
        }

        // Text size is 12 dip plus the font scale.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 + getFontScale());
        // tag_recall + diffKey
        contentView.setTag("tag_recall" + chatInformation.getDiffKey());
    }

    //是否允许撤回重新编辑
    private boolean canEditRecall(ChatMessage2 message, RecallMessageItem self) {
        // Without an adapter to track scheduled tasks, editing is refused.
        if (null == self || null == self.getChatListView() || null == self.getChatListView().getListAdapter()) {
            return false;
        }
        //撤回后五分钟内可重新编辑
        long sendTime = message.getSendTime();
        // A sendTime of 0 or less is never editable.
        boolean isInTime = sendTime > 0;
        if (isInTime) {
            // sendTime is shifted right by 20 bits to get the value compared with server time; the
            // difference must be at most 300000, the five-minute window.
            long timeDis = ServerTimeManager.getInstance().getServerTime() - (sendTime >> 20L);
            boolean can = timeDis <= 300000L;
            if (can) {
                // The adapter's recall-task set keeps rebinding from posting a second task for the
                // same diff key.
                boolean hasTask = self.getChatListView().getListAdapter().hasRecallTask(message.getDiffKey());
                if (!hasTask) {
                    //重计时函数
                    long excuteTime = 300000L - timeDis;
                    RecallMessageItem.this.contentView.postDelayed(new RecallEditTask(message), excuteTime);
                    self.getChatListView().getListAdapter().addRecallTask(message.getDiffKey());
                }
            }
            return can;
        }
        return false;
    }

    /**
     * Scheduled for the end of the edit window, it sends UI event 16406 with the chat id, chat
     * type and diff key in a Bundle, using its own reference to the message rather than the item's
     * current one.
     */
    class RecallEditTask implements Runnable {

        final ChatMessage2 chatInformation;

        RecallEditTask(ChatMessage2 message) {
            this.chatInformation = message;
        }

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putLong("chat_id", chatInformation.getChatId());
            bundle.putInt("chat_type", chatInformation.getChatType());
            bundle.putString("diff_key", chatInformation.getDiffKey());
            UIEvent.getInstance().sendEvent(16406, bundle);
        }
    }

}
