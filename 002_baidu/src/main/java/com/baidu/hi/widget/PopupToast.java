/*
 * Shows one centred popup with a title and a clickable action view over an activity, and hides it
 * after three seconds or right after the action is clicked. showPopup reuses the static
 * PopupToastView while one exists, cancels any pending hide message, rebinds the click listener
 * and title, shows the popup over the activity's decor view, then queues a delayed hide message
 * whose what is -1. The main-looper handler dismisses the popup on that message and clears
 * currentPopup, so the next showPopup call builds a fresh view.
 */
package com.baidu.hi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ToastUtil;

public class PopupToast {

    /**
     * The single popup shared by every call; null before the first show and again after the
     * handler has dismissed it.
     */
    static PopupToastView currentPopup;

    private static class PopupToastView {

        final PopupWindow popupWindow;
        final TextView actionView;
        final TextView mTitle;

        /**
         * Inflates the layout and wraps it in a focusable PopupWindow of the given pixel size,
         * then finds the action view and the message view inside it.
         */
        PopupToastView(Context context, int resId, int width, int height) {
            final View contentView = View.inflate(context, resId, null);
            popupWindow = new PopupWindow(contentView, width, height, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setAnimationStyle(R.style.PopToast);
            final View content = popupWindow.getContentView();
            actionView = (TextView) content.findViewById(R.id.re_edit_ll);
            mTitle = (TextView) content.findViewById(android.R.id.message);
        }

        void showAt(View target) {
            popupWindow.showAtLocation(target, Gravity.CENTER, 0, 0);
        }

        void dismiss() {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        void setActionClickListener(View.OnClickListener listener) {
            actionView.setOnClickListener(listener);
        }

        void setTitle(int stringRes) {
            mTitle.setText(stringRes);
        }

    }

    final static Handler sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A hide message that arrives after the popup was already dismissed and cleared is
            // ignored here.
            if (currentPopup == null) {
                return false;
            }
            switch (msg.what) {
                case -1:
                    currentPopup.dismiss();
                    currentPopup = null;
                    return true;
            }
            return false;
        }
    });

    public static void showPopup(Activity context, int resIdToast, final View.OnClickListener listener) {
        // Drops the hide timer of an earlier call, so showing again restarts the full three
        // seconds.
        sHandler.removeMessages(-1);

        final Activity activity = context;
        // A popup still on screen is reused, so only its listener and title change.
        if (currentPopup == null) {
            currentPopup = new PopupToastView(activity, R.layout.popup_toast, ToastUtil.dipToPx(180), ToastUtil.dipToPx(39));
        }
        currentPopup.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first and must be non-null; then any pending delayed
                // hide is replaced by an immediate one.
                listener.onClick(v);
                sHandler.removeMessages(-1);
                sHandler.sendEmptyMessage(-1);
            }
        });
        currentPopup.setTitle(resIdToast);
        currentPopup.showAt(activity.getWindow().getDecorView());

        // 3 * 1000 ms, so the popup hides three seconds after this call unless the action is
        // clicked or showPopup runs again.
        sHandler.sendEmptyMessageDelayed(-1, 3 * 1000);
    }

}
