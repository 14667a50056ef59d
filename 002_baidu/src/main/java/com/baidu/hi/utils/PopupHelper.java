/*
 * Shows guide bubbles in PopupWindows whose arrow is shifted, through its left margin, to point at
 * a given view. Both methods inflate a layout with no parent and measure it unconstrained, so its
 * size is known before it is shown. Both dismiss the bubble on a tap on it or a touch outside.
 * showArrowPopup places the popup at once as a drop-down under the anchor, right-aligned near the
 * screen edge. showAudioModeGuide waits 350 ms, then reads screen positions and places the popup
 * at absolute coordinates above maker.
 */
package com.baidu.hi.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.hi.qr.R;

public class PopupHelper {
    @SuppressLint("InflateParams")
    public static void showArrowPopup(Context context, View anchor, View maker) {
        // The null root is why InflateParams is suppressed; the PopupWindow gives the view its
        // window, so no parent is needed.
        View contentView = LayoutInflater.from(context).inflate(R.layout.create_group_guide_layout, null, false);
        if (contentView == null) {
            return;
        }

        // measure(0, 0) uses MeasureSpec.UNSPECIFIED for both sides, so getMeasuredWidth and
        // getMeasuredHeight hold the content's natural size for the sums below.
        contentView.measure(0, 0);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View ivHair = contentView.findViewById(R.id.arrow);
        // The cast requires the arrow's parent in create_group_guide_layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivHair.getLayoutParams();
        // Puts the arrow's centre under maker's centre, taking maker.getLeft() as a screen x. With
        // screen 1080, popup 400, px_18 = 18, maker at 900 of width 60 and arrow width 20, the
        // margin is 400 - 150 + 18 - 10 = 258. The popup left is 1080 - 400 - 18 = 662, so the
        // arrow centre is at 662 + 258 + 10 = 930, which is maker's centre.
        int leftMargin = contentView.getMeasuredWidth() -
                (ToastUtil.getScreenWidth(context) - maker.getLeft() - maker.getWidth() / 2)
                + context.getResources().getDimensionPixelSize(R.dimen.px_18)
                - ivHair.getMeasuredWidth() / 2;
        layoutParams.setMargins(leftMargin, 0, 0, 0);

        popupWindow.setOutsideTouchable(true);
        // Outside touches dismiss the window only when it has a background drawable, so a
        // transparent one is set.
        popupWindow.setBackgroundDrawable(context.getResources().
                getDrawable(android.R.color.transparent));
        // The offset is from the anchor's left edge; it leaves the popup's right edge px_18 from
        // the screen edge when the anchor starts at x 0.
        int xOffset = ToastUtil.getScreenWidth(context) - contentView.getMeasuredWidth()
                - context.getResources().getDimensionPixelSize(R.dimen.px_18);
        // Raising the popup by the arrow's height and lowering it by px_9 makes it overlap the
        // anchor's bottom.
        int yOffset = -ivHair.getMeasuredHeight()
                + context.getResources().getDimensionPixelSize(R.dimen.px_9);
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 语音模式的时候显示引导
     *
     * @param context 上下文
     */
    @SuppressLint("InflateParams")
    public static void showAudioModeGuide(final Context context, final View anchor,
                                          final View maker) {
        // Uses the same inflate, measure and tap-to-dismiss setup as showArrowPopup, but places
        // the popup later and by screen coordinates.
        final View contentView = LayoutInflater.from(context)
                .inflate(R.layout.audio_send_mode_guide_layout, null, false);
        if (contentView == null) {
            return;
        }

        contentView.measure(0, 0);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvContent = (TextView) contentView.findViewById(R.id.content);
        tvContent.setText(R.string.audio_send_mode_guide);

        final View arrowView = contentView.findViewById(R.id.arrow);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Screen positions are read inside the runnable, so they reflect the layout 350 ms after
        // the call rather than at call time.
        anchor.postDelayed(new Runnable() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                        arrowView.getLayoutParams();
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int x = location[0];
                // With d = ToastUtil.dip2px(14), anchor x 200, width 80, d 42 and arrow width 20,
                // the margin is 200 + 40 - 42 - 10 = 188. The popup is shown at x = d, so the
                // arrow centre is at 42 + 188 + 10 = 240, the anchor's centre.
                int leftMargin = x +
                        anchor.getWidth() / 2 - ToastUtil.dip2px(14)
                        - arrowView.getMeasuredWidth() / 2;
                layoutParams.setMargins(leftMargin, 0, 0, 0);

                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(context.getResources().
                        getDrawable(android.R.color.transparent));

                int[] makerLoca = new int[2];
                maker.getLocationOnScreen(makerLoca);
                // LEFT|TOP measures x and y from the screen's top-left. The popup's bottom edge
                // lands the arrow's height below maker's top.
                popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP,
                        ToastUtil.dip2px(14),
                        makerLoca[1] + arrowView.getMeasuredHeight() - contentView.getMeasuredHeight());
            }
        }, 350);
    }
}
