/*
 * Adds nothing to PhoneContactClearEditText. Only the two-argument constructor exists, so this
 * view can be inflated from a layout but not built from a context alone.
 */
package com.baidu.hi.widget.sortlistview;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.hi.widget.PhoneContactClearEditText;

/**
 * The country list's filter field: an edit text with a clear mark, as on the phone contact form.
 */
public class ClearEditText extends PhoneContactClearEditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
