/*
 * Builds the toast's view in code on every call: an icon, an optional title and the message,
 * stacked vertically on a translucent black panel and shown briefly in the centre of the screen.
 * The single shared instance holds no state, so calls from different screens do not affect each
 * other.
 */
package com.baidu.hi.luckymoney;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The lucky money screens' toast: a mark telling success from failure over the message, with an
 * optional title, in the middle of the screen.
 */
final class LuckyMoneyToast {

    private static final LuckyMoneyToast INSTANCE = new LuckyMoneyToast();

    private LuckyMoneyToast() {
    }

    static LuckyMoneyToast getInstance() {
        return INSTANCE;
    }

    /**
     * The message resource is resolved with the given context before delegating, so a null context
     * returns before getString is reached.
     */
    void showToast(Context context, String title, int iconRes, int messageRes) {
        if (context == null) {
            return;
        }
        showToast(context, title, iconRes, context.getString(messageRes));
    }

    /**
     * A null context, as from a detached fragment, shows nothing.
     */
    void showToast(Context context, String title, int iconRes, String message) {
        if (context == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp converted to pixels: on a screen of density 2 this is 32 px on each side.
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        // ARGB colour: black with alpha 0xCC, which is 204 of 255, about 80% opaque.
        layout.setBackgroundColor(Color.parseColor("#CC000000"));

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);

        // A null or empty title adds no view, so the message sits directly under the icon.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(16);
            titleView.setText(title);
            layout.addView(titleView);
        }

        TextView messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(message);
        layout.addView(messageView);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Centre gravity with zero offsets places the toast in the middle of the screen instead of
        // the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
