/*
 * Builds an EditText in code and fills this frame with it, copying hint and maxLength from the
 * Android attributes of the layout. Callers read or change the field through getEditText, and
 * getText gives its current string.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A form field: an edit text the screen reaches through getEditText, taking the hint, text and
 * maximum length given in the layout.
 */
public class HiEditText extends FrameLayout {

    /**
     * The standard Android attribute namespace, used to read hint and maxLength from the layout.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final EditText editText;

    public HiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        if (attrs != null) {
            // A hint given as a string resource is found by its id; otherwise the raw text is
            // used, which is null when the attribute is missing.
            int hint = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hint != 0) {
                editText.setHint(hint);
            } else {
                editText.setHint(attrs.getAttributeValue(ANDROID_NS, "hint"));
            }
            // -1 when absent; only positive lengths add a filter, e.g. maxLength 20 stops input at
            // 20 characters.
            int maxLength = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", -1);
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
    }

    public EditText getEditText() {
        return editText;
    }

    /** The text typed so far, as a string. */
    public String getText() {
        return editText.getText().toString();
    }
}
