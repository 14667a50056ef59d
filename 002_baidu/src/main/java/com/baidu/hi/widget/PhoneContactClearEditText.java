/*
 * Shows the clear mark as the right compound drawable only while the field is focused and not
 * empty. Focus changes and text changes both recompute that. A touch release over the mark's strip
 * at the right empties the text, and the text change then hides the mark again.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.baidu.hi.R;

/**
 * A field of the new phone contact form with a clear mark at its right end, shown while the
 * field has text and focus; a tap on the mark empties the field.
 */
public class PhoneContactClearEditText extends EditText implements TextWatcher {

    private final Drawable clearMark;

    public PhoneContactClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearMark = getResources().getDrawable(R.drawable.edit_text_clear_mark);
        // setCompoundDrawables draws with the drawable's own bounds, so these must be set first.
        clearMark.setBounds(0, 0, clearMark.getIntrinsicWidth(), clearMark.getIntrinsicHeight());
        addTextChangedListener(this);
        // Sets the starting state, which shows no mark until the field is focused and has text.
        updateClearMark();
    }

    private void updateClearMark() {
        boolean show = isFocused() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearMark : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the mark is shown. The hit strip is as wide as the mark, inside the
        // right padding. For example, at width 600, padding 20 and a 40 px mark, x >= 540 hits.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearMark.getIntrinsicWidth()) {
            // Consumes the release. The change in text runs afterTextChanged, which hides the
            // mark.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearMark();
    }
}
