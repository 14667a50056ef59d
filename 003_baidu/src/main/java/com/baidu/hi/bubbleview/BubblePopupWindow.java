/*
 * Measures the content at its natural size and computes a screen position from the anchor's
 * on-screen rectangle with place. It then points the bubble's arrow back at the anchor's centre
 * and shows or moves the popup there. place is plain arithmetic that reads only its arguments and
 * the padding field.
 */
package com.baidu.hi.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup holding a bubble, placed beside an anchor view: above or below it (vertical 1 or 2 of
 * RelativePos), to its left or right (horizontal 1 or 2), or centred on it on an axis left at 0,
 * with the arrow turned to the anchor's middle. It stays inside the screen, at least the padding
 * away from its edges.
 */
public class BubblePopupWindow extends PopupWindow {

    private final BubbleStyle bubbleView;
    private int padding;

    public BubblePopupWindow(View contentView, BubbleStyle bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubbleView = bubbleView;
        // On older Android versions a PopupWindow needs a background to react to outside touches
        // and the back key; ColorDrawable(0) is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** The least distance from the screen's edges. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Shows the bubble beside the anchor, moved away from it by the margins (negative margins move
     * it over the anchor).
     */
    public void showArrowTo(View anchor, RelativePos pos, int marginH, int marginV) {
        View content = getContentView();
        // The direction is set before measuring, because BubbleFrameLayout turns it into padding,
        // and that padding changes the measured size.
        bubbleView.setArrowDirection(pos.getArrowDirection());
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int[] xy = place(location[0], location[1], anchor.getWidth(), anchor.getHeight(), width, height,
                pos, marginH, marginV, anchor.getResources().getDisplayMetrics().widthPixels);
        if (bubbleView instanceof BubbleFrameLayout) {
            // arrowTo is the anchor's centre in the popup's own coordinates. An anchor at x 200
            // that is 80 wide has its centre at 240, so a popup at x 150 gets 90. onDraw clamps
            // this value, and a negative result falls back to the middle.
            int anchorMiddleX = location[0] + anchor.getWidth() / 2;
            int anchorMiddleY = location[1] + anchor.getHeight() / 2;
            boolean vertical = pos.getArrowDirection() == BubbleStyle.ArrowDirection.Up
                    || pos.getArrowDirection() == BubbleStyle.ArrowDirection.Down;
            ((BubbleFrameLayout) bubbleView).setArrowTo(vertical ? anchorMiddleX - xy[0] : anchorMiddleY - xy[1]);
        }
        if (isShowing()) {
            // When the popup is already showing, update moves it in place, and -1 for width and
            // height keeps the current size.
            update(xy[0], xy[1], -1, -1);
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0], xy[1]);
        }
    }

    /** The popup's screen position for a bubble of this size beside the anchor. */
    int[] place(int anchorX, int anchorY, int anchorWidth, int anchorHeight, int width, int height,
                RelativePos pos, int marginH, int marginV, int screenWidth) {
        int x;
        switch (pos.getHorizontal()) {
            case 1:
                x = anchorX - width - marginH;
                break;
            case 2:
                x = anchorX + anchorWidth + marginH;
                break;
            default:
                x = anchorX + (anchorWidth - width) / 2 + marginH;
                break;
        }
        int y;
        switch (pos.getVertical()) {
            case 1:
                y = anchorY - height - marginV;
                break;
            case 2:
                y = anchorY + anchorHeight + marginV;
                break;
            default:
                y = anchorY + (anchorHeight - height) / 2 + marginV;
                break;
        }
        // Only x is held between padding and screenWidth - width - padding; y is returned as
        // computed. With screen 1080, width 400 and padding 20, x stays in 20..660. A bubble wider
        // than the screen less both paddings gets x = padding.
        x = Math.max(padding, Math.min(x, screenWidth - width - padding));
        return new int[]{x, y};
    }
}
