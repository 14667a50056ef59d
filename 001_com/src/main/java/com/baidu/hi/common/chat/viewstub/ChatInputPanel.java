/*
 * Contract for a chat input panel that shows a hint for a chosen message, animates that hint away,
 * resets the input field and reports cancels to a listener.
 */
package com.baidu.hi.common.chat.viewstub;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.widget.ChatEditText;
import com.baidu.hi.widget.ChatListView;

public interface ChatInputPanel {
    void showInputPanel(Activity activity, ChatMessage2 message, ChatEditText editText,
                        Button sendAudioButton, CheckBox rightButton);
    void animateToInput(Activity activity, ChatEditText editText, ChatListView chatList);
    void resetInput(ChatEditText editText);
    void setClearListener(InputClearListener listener);
}
