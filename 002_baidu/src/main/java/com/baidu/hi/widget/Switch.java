/*
 * Routes the framework's single change callback through one internal listener installed in the
 * constructor. That listener drops changes while the quiet counter is above zero. Otherwise it
 * forwards them to the ordinary listener and, when the change happens inside a touch, to the user
 * listener. Calls to beginUpdate and endUpdate, or their lock aliases, must be paired around
 * changes made in code.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

/**
 * The settings on/off switch. Besides the framework switch it can be held quiet while the screen
 * applies or reverts a change (beginUpdate/endUpdate, lock/unlock, lockSwitch/unlockSwitch): the
 * change listener hears nothing in between. A second listener (setOnCheckedChangeListenerExt)
 * hears only the changes the user makes with a touch.
 */
public class Switch extends android.widget.Switch {

    /** Set by screens when a touch starts, cleared by them after a revert. */
    public boolean userTouched;

    private OnCheckedChangeListener listener;
    private OnCheckedChangeListener userListener;
    /**
     * Nesting depth of beginUpdate calls; changes are reported only at depth 0.
     */
    private int quiet;
    /**
     * True only while performClick or onTouchEvent is running, so a change made during a tap or a
     * thumb drag counts as the user's.
     */
    private boolean touching;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed through super because the overridden setter below only stores the caller's
        // listener; this dispatcher stays in place for the view's whole life.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (quiet > 0) {
                    return;
                }
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
                if (touching && userListener != null) {
                    userListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** A listener that hears only the user's own toggles. */
    public void setOnCheckedChangeListenerExt(OnCheckedChangeListener listener) {
        this.userListener = listener;
    }

    /** Sets the state at once, with no sliding animation. */
    public void setCheckedFast(boolean checked) {
        // jumpDrawablesToCurrentState skips the thumb's transition; the change listeners still
        // fire unless the switch is quiet.
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }

    public boolean getChecked() {
        return isChecked();
    }

    public void beginUpdate() {
        quiet++;
    }

    public void endUpdate() {
        // Extra endUpdate calls stop at zero, so the counter never goes negative.
        if (quiet > 0) {
            quiet--;
        }
    }

    public void lock() {
        beginUpdate();
    }

    public void unlock() {
        endUpdate();
    }

    public void lockSwitch() {
        beginUpdate();
    }

    public void unlockSwitch() {
        endUpdate();
    }

    @Override
    public boolean performClick() {
        touching = true;
        try {
            return super.performClick();
        } finally {
            touching = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touching = true;
        try {
            return super.onTouchEvent(event);
        } finally {
            touching = false;
        }
    }
}
