/*
 * Draws the entries of LETTERS evenly down its height, bolding the one touched, and maps each
 * touch position to an index in that array. Every touch event is consumed. Down and move pick a
 * letter and report it only when it changes, while up or cancel clear the choice and hide the
 * preview text view. The listener and the text view are optional and may be set at any time.
 */
package com.baidu.hi.widget.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-to-Z bar beside the country list: the letter under the finger is reported (once per
 * letter) and shown big in the text view given until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    /**
     * Array position decides both the drawing row and the touched index, with "#" last as
     * PinyinComparator orders it.
     */
    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index in LETTERS of the letter under the finger, or -1 for none; it both suppresses repeat
     * reports and marks the letter to bold.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getHeight() <= 0) {
            return;
        }
        // Each letter gets an equal cell: at a height of 540 px, each of the 27 cells is 20 px.
        float cell = (float) getHeight() / LETTERS.length;
        // Text is 80% of the cell or of the width, whichever is smaller, so the letters fit a
        // narrow bar as well.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setFakeBoldText(i == choose);
            // The baseline sits a fifth of a cell above the cell's bottom, so with 20 px cells
            // letter 0 is drawn at y 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // With no height the index would be meaningless, so the event is consumed and nothing
        // changes.
        if (getHeight() <= 0) {
            return true;
        }
        // Maps y to a cell. At height 540, y 250 gives 250/540*27 = 12.5, which is index 12, "M".
        // A finger dragged above or below the bar is clamped to "A" or "#".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Only a change of letter is reported, so moving within one cell calls the listener once.
        if (index != choose) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Down is consumed as well, so the bar receives the moves that follow and views behind it
        // get none of the gesture.
        return true;
    }
}
