/*
 * Splits its height into equal cells, one per entry of LETTERS, and draws each letter centred in
 * its cell with the touched one in bold; indexAt maps a touch height to a cell. dispatchTouchEvent
 * takes the whole gesture and reports a letter to both listeners only when the cell under the
 * finger changes. On lift or cancel it clears the choice and hides the big letter view.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index down the side of a contact list: "↑" (the top), A to Z and "#". Touching or
 * sliding over it reports the letter under the finger and its index in the bar (0 for the top
 * mark), and shows the letter big in the text view given, until the finger lifts.
 */
public class LetterSearchBar extends View {

    /**
     * A listener's index is a position in this array, so 0 is "↑" and 27 is "#".
     */
    public static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        /**
         * @param letter the letter touched
         * @param index  its place in the bar; 0 is the top mark
         */
        void onTouchingLetterChanged(String letter, int index);
    }

    /** The same listener under the name some screens use. */
    public interface LetterChangedListener extends OnTouchingLetterChangedListener {
    }

    /**
     * A separate callback with the same arguments; the overloaded setter keeps it apart from the
     * other listener, and when both are set both are called.
     */
    public interface LetterChangeListener {
        void onLetterChanged(String letter, int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private LetterChangeListener changeListener;
    private TextView textView;
    /**
     * -1 means no letter is touched, so the first touch of a gesture always reports.
     */
    private int choose = -1;

    public LetterSearchBar(Context context) {
        this(context, null);
    }

    public LetterSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.changeListener = listener;
    }

    /** The view that shows the touched letter big. */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /** The index of the letter at this height of the bar, kept within the bar. */
    int indexAt(float y) {
        int height = getHeight();
        // Before layout the height is 0, and returning 0 here avoids a division by zero.
        if (height <= 0) {
            return 0;
        }
        // Worked: with height 560, y = 100 gives 100 / 560 × 28 = 5, "E"; a y above the top or
        // past the bottom is clamped to 0 or 27.
        int index = (int) (y / height * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        float cell = (float) height / LETTERS.length;
        // The text fits both the cell and the width: at height 560 and width 40 each cell is 20 px
        // and the text 16 px.
        paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setFakeBoldText(i == choose);
            // Each baseline sits a fifth of a cell above the cell's bottom, e.g. at 16 px for a
            // first cell of 20 px.
            canvas.drawText(LETTERS[i], width / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The index is computed for every event but used only while the finger is down or moving.
        int index = indexAt(event.getY());
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Sliding within one cell reports nothing more; only a move into another cell
                // fires the listeners again.
                if (index != choose) {
                    choose = index;
                    String letter = LETTERS[index];
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter, index);
                    }
                    if (changeListener != null) {
                        changeListener.onLetterChanged(letter, index);
                    }
                    if (textView != null) {
                        textView.setText(letter);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every event keeps the whole gesture here, so parents do not scroll
        // while the finger slides along the bar.
        return true;
    }
}
