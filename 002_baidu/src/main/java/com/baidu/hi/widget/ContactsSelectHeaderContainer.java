/*
 * Turns the framework's child-added and child-removed hooks into calls on one screen listener. Any
 * addView or removeView therefore updates the screen, including an avatar that removes itself on
 * tap.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of picked contacts' avatars at the top of a select screen. Adding or removing an avatar
 * tells the screen, which keeps its own selection and counters in step.
 */
public class ContactsSelectHeaderContainer extends LinearLayout {

    /** What a select screen hears when the row changes. */
    public interface OnChildChangedListener {
        void onChildAdded();

        void onChildAdded(View child);

        void onChildRemoved(View child);

        void onChildNumChanged();
    }

    /** The same listener under the name some screens use. */
    public interface OnChildChangedNotify extends OnChildChangedListener {
    }

    private OnChildChangedListener listener;

    public ContactsSelectHeaderContainer(Context context) {
        super(context);
    }

    public ContactsSelectHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChildChangedNotify(OnChildChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Without a listener, changes are neither reported nor replayed later, so the listener
        // must be set before avatars are added. On add, the three calls come in this order, with
        // the count call last.
        if (listener != null) {
            listener.onChildAdded();
            listener.onChildAdded(child);
            listener.onChildNumChanged();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (listener != null) {
            // Removal has no call without arguments; only the call with the view and the count
            // call are made.
            listener.onChildRemoved(child);
            listener.onChildNumChanged();
        }
    }
}
