/*
 * Keeps the current toast in a static field, and defines a Toast subclass whose show and hide run
 * through a ToastTimer posting runnables to mHandler. makeToast cancels the previous toast before
 * creating a new platform Toast from the application context: a blank one when notification is
 * true, a text toast otherwise. The subclass stores its own duration and view, and show posts the
 * show runnable, then schedules the hide based on that duration.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast whose show and hide are driven by runnables posted to a handler,
 * so that {@link Toast#cancel()} hides it through the same timer.
 */
public class ToastHelper extends Toast {

    /**
     * The toast last returned by makeToast, which the next call cancels.
     */
    static Toast sCurrentToast;

    private ToastTimer toastTimer;
    Handler mHandler;
    View customView;
    private int mDuration;

    ToastHelper(Context context) {
        super(context);
    }

    @SuppressLint("ShowToast")
    public static Toast makeToast(Context context, CharSequence text, int duration, boolean notification) {
        if (sCurrentToast != null) {
            sCurrentToast.cancel();
        }

        // With a null context the previous toast, already cancelled, is returned as it is; it may
        // be null.
        if (context == null) {
            return sCurrentToast;
        }

        if (notification) {
            // This toast has no view or text yet, so the caller must give it a view before showing
            // it.
            sCurrentToast = new Toast(context.getApplicationContext());
        } else {
            sCurrentToast = Toast.makeText(context.getApplicationContext(), text, duration);
        }

        return sCurrentToast;
    }

    @Override
    public void cancel() {
        // Hides by posting the hide runnable with no delay instead of calling the platform cancel.
        toastTimer.hide(0);
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public View getView() {
        return customView;
    }

    @Override
    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void setText(CharSequence s) {
        // Only works when the custom view contains a TextView with android.R.id.message; otherwise
        // it throws.
        if (customView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }

        TextView tv = (TextView) customView.findViewById(android.R.id.message);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }

    @Override
    public void setView(View view) {
        customView = view;
    }

    @Override
    public void show() {
        toastTimer.show();
        // LENGTH_LONG hides after 4000 ms and LENGTH_SHORT after 2000 ms, while -1 keeps the toast
        // up. Any other value is taken as milliseconds, so 3500 hides it after 3.5 seconds.
        switch (mDuration) {
            case Toast.LENGTH_LONG:
                toastTimer.hide(4000);
                break;
            case Toast.LENGTH_SHORT:
                toastTimer.hide(2000);
                break;
            case -1:
                break;// never hidden automatically
            default:
                toastTimer.hide(mDuration);
                break;
        }
    }

    /**
     * Posts the show and hide runnables on toast.mHandler, so the toast, its handler and both
     * runnables must be set before use.
     */
    private class ToastTimer {
        ToastHelper toast;

        Runnable showRunnable;
        Runnable hideRunnable;

        void hide(int duration) {
            toast.mHandler.postDelayed(hideRunnable, duration);
        }

        void show() {
            toast.mHandler.post(showRunnable);
        }
    }
}
