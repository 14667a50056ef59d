/*
 * Adds no behaviour to the framework edit text; it gives the chat bar its own view type, with the
 * three usual constructors so it can be built in code or inflated from layouts.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box of a chat's input bar. Faces and quotes are put into it as spans by the input
 * panel; the box itself is the framework's edit text.
 */
public class ChatEditText extends EditText {

    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
