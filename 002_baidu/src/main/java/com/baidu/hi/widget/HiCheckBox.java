/*
 * Wraps the check box's change listener in a filter that only passes changes made inside
 * performClick. setChecked calls made from code therefore never reach the outside listener.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A check box with a second listener that hears only the user's own taps, not the states the
 * code sets while binding a row.
 */
public class HiCheckBox extends CheckBox {

    private OnCheckedChangeListener userListener;
    private boolean clicking;

    public HiCheckBox(Context context) {
        this(context, null);
    }

    public HiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This internal listener must stay in place; a later call to setOnCheckedChangeListener
        // replaces it and ends the filtering.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (clicking && userListener != null) {
                    userListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    public void setOnCheckedChangeListenerExt(OnCheckedChangeListener listener) {
        this.userListener = listener;
    }

    @Override
    public boolean performClick() {
        clicking = true;
        try {
            return super.performClick();
        } finally {
            // finally clears the flag even if a listener throws, so later setChecked calls are not
            // taken for taps.
            clicking = false;
        }
    }
}
