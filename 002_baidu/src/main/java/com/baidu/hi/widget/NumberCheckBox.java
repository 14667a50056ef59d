/*
 * A TextView that toggles a checked flag on each click, shows its stored text only while checked,
 * and exposes the flag to drawables through the nc_state_checked state. setText caches the last
 * non-empty text, so setChecked(true) can restore it after setChecked(false) blanked the view.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.baidu.hi.qr.R;

/**
 * 带数字的checkbox view
 */
public class NumberCheckBox extends TextView implements View.OnClickListener {
    private static final int[] STATE_CHECKED_ARRAY = {R.attr.nc_state_checked};
    private boolean isChecked = false;
    private String text;

    public NumberCheckBox(Context context) {
        this(context, null);
    }

    public NumberCheckBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        setChecked(false);
    }

    /**
     * Also updates the cached text that setChecked(true) restores.
     */
    public void setNumber(final int number) {
        setText(String.valueOf(number));
    }

    @Override
    public void onClick(final View view) {
        setClickable(false);
        isChecked = !isChecked;
        setChecked(isChecked);
        setClickable(true);
    }

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked) {
            mergeDrawableStates(drawableState, STATE_CHECKED_ARRAY);
        }
        return drawableState;
    }

    /**
     * 设置选中状态，选中时显示数字，未选中时清空
     * @param checked 是否选中
     */
    public void setChecked(final boolean checked) {
        isChecked = checked;
        if (isChecked) {
            // Shows the cached text; if none was ever set the cache is null and the view shows
            // nothing.
            setText(text);
        } else {
            setText("");
        }
        refreshDrawableState();
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        // The listener is only installed while the view is clickable.
        if (isClickable()) {
            super.setOnClickListener(listener);
        }
    }

    @Override
    public void setText(final CharSequence charSequence, final BufferType type) {
        // Empty text is not cached, so blanking the view on uncheck keeps the number for the next
        // check.
        if (!TextUtils.isEmpty(charSequence)) {
            text = charSequence.toString();
        }
        super.setText(charSequence, type);
    }
}
