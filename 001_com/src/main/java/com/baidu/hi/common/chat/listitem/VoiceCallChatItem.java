/*
 * Chat row for a voice call notice. bindData renders the message text and, for a fixed set of
 * display message codes, turns its last four characters into a red, non-underlined clickable link.
 * In a topic chat the link queries a multi-party call directly. Otherwise it opens a one-item list
 * dialog, and choosing that item in chat type 1 starts a two-party call.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.widget.ChatListView;

public class VoiceCallChatItem extends ChatListItem {

    private TextView voiceCallText;

    public VoiceCallChatItem(Context context, int uiStyle, ChatListView listView) {
        super(context, uiStyle, listView);
        layoutResId = R.layout.voice_call_chat_item_layout;
        type = 41;
    }

    @Override
    public View inflateView(View convertView) {
        convertView = LayoutInflater.from(context).inflate(layoutResId, null);
        voiceCallText = (TextView) convertView.findViewById(R.id.voice_call_text);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void bindData() {
        // bindText fills the label first, and the span below is built from whatever text it
        // produced.
        bindText(chatInformation, voiceCallText);

        //呼叫填空
        if ("38".equals(chatInformation.getDisplayMsg())
                ||"40".equals(chatInformation.getDisplayMsg())
                ||"39".equals(chatInformation.getDisplayMsg())
                ||"41".equals(chatInformation.getDisplayMsg())
                ||"29".equals(chatInformation.getDisplayMsg())){
            // Only the listed display codes reach here. The link covers the last four characters,
            // so this text must be at least four characters long or setSpan gets a negative start.
            String aimContent = voiceCallText.getText().toString();
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View view) {
                    // Chat type 6 skips the dialog and queries a multi-party conference for the
                    // chat's id.
                    if(getInputMethodHelper().getChatType() == 6){
                        // A topic call: members are picked first (VoipTopicMemberChooseActivity).
                        VoiceManager.getInstance().queryMultiConfBeforeCall(getInputMethodHelper().getChatImid(), 2);
                        return;
                    }
                    OnItemClickListener listener = new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Only position 0, the dialog's single entry, acts, and only in chat
                            // type 1; in any other chat type the choice does nothing.
                            if (position == 0 && getInputMethodHelper().getChatType() == 1) {
                                VoiceManager.getInstance().createDoubleCall(getInputMethodHelper().getChatImid(), 2);
                            }
                        }
                    };
                    String voiceCall = context.getResources().getString(R.string.voice_call);
                    String voiceCallReply = context.getResources().getString(R.string.voice_call_reply);
                    DialogManager.getInstance().showListDialog(context, voiceCall, new String[]{voiceCallReply},
                            listener);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Opaque red with no underline, replacing the default link style.
                    ds.setColor(0xffff0000);
                    ds.setUnderlineText(false);
                }
            };

            SpannableString spanableInfo = new SpannableString(aimContent);
            spanableInfo.setSpan(clickableSpan, aimContent.length() - 4, aimContent.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            voiceCallText.setText(spanableInfo);
            // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
            voiceCallText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
