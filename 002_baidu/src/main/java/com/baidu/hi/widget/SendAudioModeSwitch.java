/*
 * Radio button that swaps the standard button image for an indicator drawable from its attributes,
 * drawn at a left margin and centred vertically. Its text turns blue when checked and dark grey
 * otherwise.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.baidu.hi.R.styleable;
import com.baidu.hi.qr.R;

/**
 * 发音单选按钮
 *
 */
public class SendAudioModeSwitch extends AppCompatRadioButton {
    private final Drawable indicatorDrawable;
    private final int indicatorWidth;
    private final int indicatorHeight;
    private final int indicatorMarginLeft;

    public SendAudioModeSwitch(final Context context) {
        this(context, null);
    }

    public SendAudioModeSwitch(final Context context, final AttributeSet attr) {
        this(context, attr, R.attr.radioButtonStyle);
    }

    public SendAudioModeSwitch(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attr, styleable.SendAudioModeSwitch);
        // Styleable indices 0 to 3 give the drawable, height, left margin and width. The drawable
        // must be supplied, because onDraw uses it unconditionally.
        indicatorDrawable = attributes.getDrawable(0);
        indicatorWidth = (int) attributes.getDimension(3, 0);
        indicatorHeight = (int) attributes.getDimension(1, 0);
        indicatorMarginLeft = (int) attributes.getDimension(2, 0);
        attributes.recycle();

        // Removing the default button image leaves the custom indicator as the only one drawn.
        setButtonDrawable(null);

        // A CompoundButton keeps one such listener, so setting another elsewhere stops the colour
        // switch. The colour also changes only on a check change, so the initial colour comes from
        // the layout.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setTextColor(isChecked ? Color.parseColor("#2A88FC") : Color.parseColor("#363839"));
            }
        });
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // These bounds centre the indicator: a 48 px tall view with a 20 px indicator gives top 14
        // and bottom 34.
        indicatorDrawable.setBounds(indicatorMarginLeft, (getMeasuredHeight() - indicatorHeight) / 2,
                indicatorMarginLeft + indicatorWidth, (getMeasuredHeight() + indicatorHeight) / 2);
        indicatorDrawable.draw(canvas);
    }
}
