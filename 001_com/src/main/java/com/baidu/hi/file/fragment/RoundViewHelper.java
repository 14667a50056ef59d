/*
 * Builds rounded, stroked backgrounds for a view from RoundTextView styled attributes, with an
 * optional pressed look. The constructor only reads attributes into fields. applyBackground then
 * builds either a RippleDrawable (API 21 and up, with ripple enabled) or a StateListDrawable with
 * normal and pressed shapes, and for text views it may add a pressed text color. Integer.MAX_VALUE
 * marks a pressed color that was not set. setCornerRadius changes the uniform radius and rebuilds
 * the background.
 */
package com.baidu.hi.file.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;

/**
 * 圆角View辅助类
 *
 */
@SuppressLint("NewApi")
public class RoundViewHelper {
    /**
     * The same two shapes are reused across applyBackground calls and changed in place by
     * applyDrawable.
     */
    private final GradientDrawable normalDrawable = new GradientDrawable();
    private final GradientDrawable pressedDrawable = new GradientDrawable();
    private int pressedBackgroundColor;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    private int pressedStrokeColor;
    private int pressedTextColor;
    private boolean selectedFlag;
    private boolean checkableFlag;
    private boolean useRipple;
    /**
     * Scratch array of four x/y radius pairs in GradientDrawable order: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private final float[] cornerRadii = new float[8];
    private int backgroundColor;
    private final Context context;
    private int cornerRadius;
    private int strokeColor;
    private int strokeWidth;
    private final View view;

    /**
     * Reading attributes here sets no background; applyBackground or setCornerRadius must be
     * called for the drawables to take effect.
     */
    public RoundViewHelper(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        readAttributes(context, attrs);
    }

    /**
     * Fills a shape with color, corners and stroke. Any positive per-corner radius switches to
     * per-corner mode, where corners left at 0 stay square. Only when all four are 0 does the
     * uniform cornerRadius apply. Example: topLeft 8 with the others 0 gives one rounded corner,
     * and cornerRadius is ignored.
     */
    private void applyDrawable(GradientDrawable normalDrawable, int backgroundColor, int strokeColor) {
        normalDrawable.setColor(backgroundColor);
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            cornerRadii[0] = topLeftRadius;
            cornerRadii[1] = topLeftRadius;

            cornerRadii[2] = topRightRadius;
            cornerRadii[3] = topRightRadius;

            cornerRadii[4] = bottomRightRadius;
            cornerRadii[5] = bottomRightRadius;

            cornerRadii[6] = bottomLeftRadius;
            cornerRadii[7] = bottomLeftRadius;

            normalDrawable.setCornerRadii(cornerRadii);
        } else {
            normalDrawable.setCornerRadius(cornerRadius);
        }
        normalDrawable.setStroke(strokeWidth, strokeColor);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by raw index within the styleable, so these indices must match the
        // order of its declared attributes. Unset pressed colors default to the Integer.MAX_VALUE
        // sentinel. backgroundColor and strokeColor default to 0, and useRipple defaults to true.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backgroundColor = typedArray.getColor(0, 0);
        pressedBackgroundColor = typedArray.getColor(1, Integer.MAX_VALUE);
        cornerRadius = typedArray.getDimensionPixelSize(2, 0);
        strokeWidth = typedArray.getDimensionPixelSize(12, 0);
        strokeColor = typedArray.getColor(10, 0);
        pressedStrokeColor = typedArray.getColor(11, Integer.MAX_VALUE);
        pressedTextColor = typedArray.getColor(13, Integer.MAX_VALUE);
        selectedFlag = typedArray.getBoolean(7, false);
        checkableFlag = typedArray.getBoolean(9, false);
        topLeftRadius = typedArray.getDimensionPixelSize(5, 0);
        topRightRadius = typedArray.getDimensionPixelSize(6, 0);
        bottomLeftRadius = typedArray.getDimensionPixelSize(3, 0);
        bottomRightRadius = typedArray.getDimensionPixelSize(4, 0);
        useRipple = typedArray.getBoolean(8, true);
        // Releases the TypedArray, so no value can be read from it after this.
        typedArray.recycle();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ColorStateList createRippleColors(int bgColor, int rippleColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        rippleColor,
                        rippleColor,
                        rippleColor,
                        bgColor
                }
        );
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    private int dp2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Flags read from the selected and checkable attributes; nothing in this class acts on them.
     */
    public boolean isSelectedEnabled() {
        return selectedFlag;
    }

    public boolean isCheckable() {
        return checkableFlag;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void applyBackground() {
        final StateListDrawable d = new StateListDrawable();

        // On the ripple path, the normal shape serves as the ripple's content and the pressed
        // stroke color is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && useRipple) {
            applyDrawable(normalDrawable, this.backgroundColor, this.strokeColor);
            final RippleDrawable rippleDrawable = new RippleDrawable(
                    createRippleColors(this.backgroundColor, this.pressedBackgroundColor),
                    normalDrawable,
                    null
            );
            view.setBackground(rippleDrawable);
        } else {
            applyDrawable(normalDrawable, this.backgroundColor, this.strokeColor);
            // The unpressed entry is added first. The pressed shape is added only when at least
            // one pressed color was set, with each unset one falling back to its normal color.
            // Example: a pressed background with no pressed stroke gives a pressed shape with the
            // new fill and the normal stroke.
            d.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
            if (this.pressedBackgroundColor != Integer.MAX_VALUE || this.pressedStrokeColor != Integer.MAX_VALUE) {
                applyDrawable(pressedDrawable, this.pressedBackgroundColor == Integer.MAX_VALUE ? this.backgroundColor : this.pressedBackgroundColor, this.pressedStrokeColor == Integer.MAX_VALUE ? this.strokeColor : this.pressedStrokeColor);
                d.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }
            // setBackground exists from API 16 on; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(d);
            } else {
                view.setBackgroundDrawable(d);
            }
        }

        // For text views with a pressed text color, the current default text color becomes the
        // unpressed color and pressedTextColor the pressed one.
        if (view instanceof TextView) {
            if (this.pressedTextColor != Integer.MAX_VALUE) {
                final ColorStateList oldColors = ((TextView) view).getTextColors();
                final ColorStateList textColors = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_pressed},
                                new int[]{android.R.attr.state_pressed}
                        },
                        new int[]{
                                oldColors.getDefaultColor(),
                                this.pressedTextColor
                        }
                );
                ((TextView) view).setTextColor(textColors);
            }
        }
    }

    /**
     * Takes dp, unlike the cornerRadius attribute, which is read in pixels, and rebuilds the
     * background at once. It has no visible effect while any per-corner radius is positive.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = dp2px(cornerRadius);
        applyBackground();
    }

}
