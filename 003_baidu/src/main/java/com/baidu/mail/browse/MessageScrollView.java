/*
 * Only the intercept decision is overridden, and only the down event is tested. Every later event
 * of the gesture goes through ScrollView's own intercept logic, as do down events outside the
 * inner view.
 */
package com.baidu.mail.browse;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scroll view holding a mail's header and body. A touch that starts on the inner scrollable view
 * (the mail's web view) is left to that view while it can still scroll horizontally, so wide mails
 * pan sideways instead of the page scrolling.
 */
public class MessageScrollView extends ScrollView {

    private View mInnerScrollableView;
    /**
     * Reused for every hit test, so no Rect is allocated per touch.
     */
    private final Rect mHitRect = new Rect();

    public MessageScrollView(Context context) {
        super(context);
    }

    public MessageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInnerScrollableView(View view) {
        mInnerScrollableView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInnerScrollableView != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInnerScrollableView.getHitRect(mHitRect);
            // getHitRect is in content coordinates while the event is in this view's coordinates;
            // shifting by -scrollY lines them up. E.g. a child at top 500 with scrollY 200 is hit
            // from y 300.
            mHitRect.offset(0, -getScrollY());
            if (mHitRect.contains((int) ev.getX(), (int) ev.getY())
                    && (mInnerScrollableView.canScrollHorizontally(1)
                    || mInnerScrollableView.canScrollHorizontally(-1))) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
