/*
 * Builds a seven-column grid of faces inside the screen's expression panel and routes taps to an
 * ExpressClickListener. The constructor wires the grid's listeners, attaches the grid to the panel
 * if the panel is found, and fills the shared expressions list. The adapter reads that same list,
 * so every rebuild must end with notifyDataSetChanged. A long press sets a flag that the touch
 * listener uses to report the finger lifting. setKeyboardMode records which input is active so
 * that onKeyboardHidden knows whether to show the panel, and release detaches the grid and drops
 * the listener.
 */
package com.baidu.hi.common;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.Expression;
import com.baidu.hi.expression.ExpressionConstants;
import com.baidu.hi.listener.ExpressClickListener;
import com.baidu.hi.logic.EmojiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The expression board of an input bar, shown in the screen's expression panel
 * (R.id.chat_expression_layout): the built-in faces, a delete key and the user's own faces. A tap
 * on a face or on the delete key, a long press and the lift after it go to the click listener.
 */
public class InputBoardHelper {

    /**
     * Faces per grid row; a board of 20 cells takes three rows, the last holding six.
     */
    private static final int COLUMNS = 7;

    private final Activity activity;

    private final ViewGroup container;

    private final GridView grid;

    private final List<Expression> expressions = new ArrayList<Expression>();

    private final BoardAdapter adapter = new BoardAdapter();

    private ExpressClickListener listener;

    /** Whether the keyboard, not the board, is the input in use. */
    private boolean keyboardMode = true;

    /**
     * Set by the long-click listener and cleared by the touch listener on the next up or cancel,
     * so the lift is reported once per long press.
     */
    private boolean longPressed;

    public InputBoardHelper(Activity activity) {
        this.activity = activity;
        // May be null when the activity's layout has no such view; every later use checks for
        // this, and the grid then stays detached.
        container = (ViewGroup) activity.findViewById(R.id.chat_expression_layout);
        grid = new GridView(activity);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes the same list the adapter shows, so the delete cell
                    // comes through too, as an Expression with displayType 1.
                    listener.onExpressClickListener(expressions.get(position));
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longPressed = true;
                if (listener != null) {
                    listener.onExpressLongClickListener(parent, view, expressions.get(position));
                }
                // Returning true consumes the long press, so the grid does not also fire an item
                // click when the finger lifts.
                return true;
            }
        });
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (longPressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    longPressed = false;
                    if (listener != null) {
                        listener.onExpressUpListener();
                    }
                }
                // Returning false leaves the event to the grid, so scrolling, taps and long
                // presses still work.
                return false;
            }
        });
        if (container != null) {
            container.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Fills the board at once so the grid has cells as soon as it is attached.
        refreshExpressions();
    }

    /**
     * Builds the board again from the face table and the user's faces (EmojiManager).
     */
    public void refreshExpressions() {
        expressions.clear();
        // The three face arrays are read by the same index, so EXPRESSION_IDS and
        // EXPRESSION_RES_IDS must be at least as long as EXPRESSION_KEYS.
        for (int i = 0; i < ExpressionConstants.EXPRESSION_KEYS.length; i++) {
            Expression face = new Expression();
            face.displayType = 0;
            face.code = ExpressionConstants.EXPRESSION_KEYS[i];
            face.message = ExpressionConstants.EXPRESSION_KEYS[i];
            face.eId = ExpressionConstants.EXPRESSION_IDS[i];
            face.drawable = ExpressionConstants.EXPRESSION_RES_IDS[i];
            face.isDefaultEmoji = true;
            expressions.add(face);
        }
        // The delete cell sits right after the built-in faces: with N faces it is at position N,
        // and custom faces start at N+1.
        Expression delete = new Expression();
        delete.displayType = 1;
        expressions.add(delete);
        // Read straight from EmojiManager; an empty or one-entry group adds no custom faces.
        List<Expression> custom = EmojiManager.customExpressions;
        // Index 0 of the custom group stands for the add-a-face cell, which this board has not.
        for (int i = 1; i < custom.size(); i++) {
            expressions.add(custom.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Tells the board whether the keyboard (true) or the board (false) is the input in use.
     */
    public void setKeyboardMode(boolean keyboard) {
        keyboardMode = keyboard;
    }

    /**
     * When the keyboard goes away while the board is the input in use, the board shows in its
     * place.
     */
    public void onKeyboardHidden() {
        // In keyboard mode, or with no panel, nothing changes; this method never hides the panel.
        if (!keyboardMode && container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void setExpressClickListener(ExpressClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the board out of the screen and forgets the listener.
     */
    public void release() {
        listener = null;
        if (container != null) {
            container.removeView(grid);
        }
        // Leaves the detached grid's adapter with no items; refreshExpressions would fill it
        // again.
        expressions.clear();
    }

    private class BoardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return expressions.size();
        }

        @Override
        public Object getItem(int position) {
            return expressions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A custom bitmap wins over a resource id; a cell with neither is drawn as text, the
            // delete key as a fixed glyph and other faces by their message.
            Expression expression = expressions.get(position);
            if (expression.drawable != null || expression.bmp != null) {
                // A recycled view is reused only when it is the kind this cell needs, so image and
                // text cells can share the grid.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
                if (expression.bmp != null) {
                    image.setImageDrawable(expression.bmp);
                } else {
                    image.setImageResource(expression.drawable);
                }
                return image;
            }
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            text.setText(expression.displayType == 1 ? "\u232B" : expression.message);
            return text;
        }
    }
}
