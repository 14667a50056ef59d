/*
 * Builds a grid of check-box colour swatches, five per row, from a fixed list of hex colours, and
 * reports the touched colour's hex string through a ColorSelectListener. The constructor parses
 * the hex strings, then lays out each row as a horizontal LinearLayout in which swatches alternate
 * with weighted spacers. Each swatch sends its touches to this view, which checks the touched
 * swatch, unchecks the rest and maps the touched child back to a colour index. setSelectedColor
 * checks a swatch by hex string without notifying the listener.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.baidu.hi.R;
import com.baidu.hi.utils.ToastUtil;

public class CustomNoteFontView extends LinearLayout implements View.OnTouchListener {

    private static final String colorHexes[] = {
            "#2b3138", "#909090", "#eb0027", "#f6b60a", "#f87912",
            "#1789fd", "#26d5c7", "#33ad3f", "#ee47c7", "#8511f4"
    };

    /**
     * Shared by all instances and rebuilt by each constructor; its indexes match colorHexes.
     */
    private static int colorValues[] = null;

    private int clumnCount;

    /**
     * Swatches by colour index (row * columns + column), used by setSelectedColor.
     */
    private final CheckBox[] colorBoxes = new CheckBox[colorHexes.length];

    private ColorSelectListener selectListener;

    public interface ColorSelectListener {
        void onSelect(String colorHex);
    }

    public CustomNoteFontView(Context context) {
        this(context, null);
    }

    public CustomNoteFontView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNoteFontView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
        layoutColumns(5, ToastUtil.dip2px(35));
    }

    private void initColors() {
        colorValues = new int[colorHexes.length];
        for (int i = 0; i < colorHexes.length; ++i) {
            colorValues[i] = Color.parseColor(colorHexes[i]);
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    private void addColorBox(LinearLayout parent, int rowIndex, int columnIndex, int rowCount, int boxSize) {
        // Inflated without a parent, so the swatch's size comes from the params set below.
        final CheckBox colorBox = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.custom_note_font_box, null, false);

        colorBoxes[clumnCount * rowIndex + columnIndex] = colorBox;

        LinearLayout.LayoutParams param = new LayoutParams(boxSize, boxSize);
        param.gravity = Gravity.CENTER_VERTICAL;
        colorBox.setLayoutParams(param);

        // Tints the swatch's left compound drawable, which the inflated layout must supply as a
        // GradientDrawable or this cast throws.
        GradientDrawable colorDraw = (GradientDrawable) colorBox.getCompoundDrawables()[0];
        colorDraw.setColor(CustomNoteFontView.colorValues[clumnCount * rowIndex + columnIndex]);
        colorBox.setOnTouchListener(this);

        parent.addView(colorBox);

        // The first swatch starts checked.
        if (rowIndex == 0 && columnIndex == 0) colorBox.setChecked(true);
    }

    private void layoutColumns(int clumnCount, int rectSide) {
        this.clumnCount = clumnCount;

        removeAllViews();

        // Ceiling division: 10 colours in 5 columns gives (9 / 5) + 1 = 2 rows.
        int rowCount = (colorValues.length - 1) / clumnCount + 1;

        for (int r = 0; r < rowCount; ++r) {
            final LinearLayout linearLayout = new LinearLayout(getContext());
            LayoutParams linearLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            linearLayoutParam.weight = 1;
            linearLayoutParam.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.setLayoutParams(linearLayoutParam);
            addView(linearLayout);
            for (int c = 0; c < clumnCount; ++c) {
                // Cells past the end of the list get an empty view of swatch size, so a short last
                // row keeps the same column positions.
                if (r * clumnCount + c >= colorValues.length) {
                    final View view = new View(getContext());
                    view.setLayoutParams(new LayoutParams(rectSide, rectSide));
                    view.setFocusable(false);
                    linearLayout.addView(view);
                    // No spacer follows the last column, so a row holds columns swatches and
                    // columns - 1 spacers.
                    if (c == clumnCount - 1)
                        continue;
                    addSpacer(linearLayout);
                } else {
                    addColorBox(linearLayout, r, c, rowCount, rectSide);
                    if (c == clumnCount - 1)
                        continue;
                    addSpacer(linearLayout);
                }
            }
        }
    }

    /**
     * Zero width with weight 1 makes the spacers share the row's leftover width evenly between
     * swatches.
     */
    private void addSpacer(LinearLayout parent) {
        final View view = new View(getContext());
        LayoutParams param = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        param.weight = 1;
        view.setLayoutParams(param);
        parent.addView(view);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on down only and returns true for every event, so the CheckBox's own click toggling
        // never runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int result = 0;
            for (int row = 0; row < getChildCount(); ++row) {
                if (getChildAt(row) instanceof ViewGroup) {
                    final ViewGroup group = (ViewGroup) getChildAt(row);
                    for (int column = 0; column < group.getChildCount(); ++column) {
                        final View child = group.getChildAt(column);
                        if (child instanceof CheckBox) {
                            if (child != v)
                                ((CheckBox) group.getChildAt(column)).setChecked(false);
                            else
                                ((CheckBox) child).setChecked(true);
                        }
                        if (group.getChildAt(column) == v) {
                            // Row children alternate swatch and spacer, so swatch c sits at child
                            // index 2c and (columns * 2 * row + 2c) / 2 = columns * row + c; e.g.
                            // row 1, child 4 gives (10 + 4) / 2 = 7. If no child matches, result
                            // stays 0.
                            result = (clumnCount * 2 * row + column) / 2;
                        }
                    }
                }
            }

            if (selectListener != null) {
                selectListener.onSelect(colorHexes[result]);
            }
        }

        return true;
    }

    public void setOnSelectListener(ColorSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * A hex string not in the list leaves every swatch unchecked; the listener is not called.
     */
    public void setSelectedColor(String colorHex) {
        for (int i = 0; i < colorHexes.length; ++i) {
            if (colorHexes[i].equals(colorHex))
                colorBoxes[i].setChecked(true);
            else if (colorBoxes[i].isChecked())
                colorBoxes[i].setChecked(false);
        }
    }
}
