/*
 * Shows a row of single-character EditText boxes for entering a code one character at a time,
 * built from XML attributes for box count, input type, size, colours and backgrounds. The view
 * listens to each box's text, focus and key events. Typing moves focus to the first empty box,
 * focusing any box is redirected the same way, and the delete key clears the last filled box. When
 * every box is filled, the joined text goes to OnEditFinishListener.onFinish, and onBeforeChange
 * fires before each text change. The setters only store settings, because the boxes are built once
 * in the constructor.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R.styleable;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * 逐位输入框，可自定义输入类型
 */
public class EditTextView extends LinearLayout implements TextWatcher, OnFocusChangeListener, OnKeyListener {

    private Context mContext;
    private int count;
    private VCInputType inputType;
    private int boxWidth;
    private int textColor;
    private float textSize;
    private int marginRight;
    private int textBgRes;
    private int cursorDrawableRes;
    private long endTime = 0;
    private OnEditFinishListener onEditFinishListener;

    public enum VCInputType {
        NUMBER, //只能输入数字
        NUMBERPASSWORD,
        TEXT,
        TEXTPASSWORD
    }

    public EditTextView(Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        mContext = context;

        // Defaults are 4 boxes, NUMBER input, a 120 px box side, black text, a 16 dp text size
        // converted to pixels, a px_30 right margin, and no background or cursor resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable.editTextView);
        count = typedArray.getInteger(styleable.editTextView_et_number, 4);
        int typeCode = typedArray.getInt(styleable.editTextView_et_input_type, VCInputType.NUMBER.ordinal());
        // The attribute is read as an enum ordinal, so its value must be 0 to 3 or this index
        // throws.
        inputType = VCInputType.values()[typeCode];
        boxWidth = typedArray.getDimensionPixelSize(styleable.editTextView_et_width, 120);
        textColor = typedArray.getColor(styleable.editTextView_et_text_color, Color.BLACK);
        textSize = typedArray.getDimensionPixelSize(styleable.editTextView_et_text_size, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        getResources().getDisplayMetrics()));
        marginRight = typedArray.getDimensionPixelSize(styleable.editTextView_et_margin_right,
                getResources().getDimensionPixelSize(R.dimen.px_30));
        textBgRes = typedArray.getResourceId(styleable.editTextView_et_text_bg, 0);
        cursorDrawableRes = typedArray.getResourceId(styleable.editTextView_et_cursor_drawable, 0);
        typedArray.recycle();

        initView();
    }

    private void setupBox(EditText view, int id) {
        // Square box of side boxWidth, with marginRight between boxes.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(boxWidth, boxWidth);
        layoutParams.rightMargin = marginRight;
        layoutParams.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParams);
        view.setGravity(Gravity.CENTER);
        view.setId(id);
        view.setCursorVisible(false);
        view.setMaxEms(1);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setMaxLines(1);
        // One character per box; deleteLast and focusFirstEmpty treat a box as empty or full by a
        // length of 0 or 1.
        view.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(1) });
        switch (inputType) {
            case NUMBER:
                view.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case NUMBERPASSWORD:
                view.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case TEXTPASSWORD:
                view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TEXT:
                view.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                view.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        view.setPadding(0, 0, 0, 0);
        view.setOnKeyListener(this);
        view.setBackgroundResource(textBgRes);

        // Sets TextView's private cursor drawable field by reflection; if the field is missing or
        // blocked, the exception is only logged and the box keeps its default cursor.
        final String CURSOR_DRAWABLE_RES = "mCursorDrawableRes";
        try {
            Field field = TextView.class.getDeclaredField(CURSOR_DRAWABLE_RES);
            field.setAccessible(true);
            field.set(view, cursorDrawableRes);
        } catch (Exception e) {
            LogUtil.e("EditTextView", "", e);
        }
        view.addTextChangedListener(this);
        view.setOnFocusChangeListener(this);
        view.setOnKeyListener(this);
    }

    /**
     * 输入框焦点处理
     */
    private void focusFirstEmpty() {
        int childCount = getChildCount();
        // Stays true only if no empty box is found, which includes the case of no boxes.
        boolean allIsSet = true;
        for (int i = 0; i < childCount; i++) {
            EditText currentView = (EditText) getChildAt(i);
            // The first empty box takes focus and the loop stops, so later boxes keep their state.
            if (currentView.getText().length() < 1) {
                currentView.requestFocus();
                allIsSet = false;
                break;
            } else {
                // Filled boxes before it shrink to wrap their character and lose their background.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = marginRight;
                currentView.setLayoutParams(layoutParams);
                currentView.setBackgroundResource(0);
            }
        }
        if (allIsSet) {
            // Here every box has text, and the finish callback receives the joined string.
            EditText currentView = (EditText) getChildAt(childCount - 1);
            if (currentView.getText().length() > 0) {
                notifyEditFinished();
            }
        }
    }

    /**
     * 按键监听，只要删除键生效，按键都返回false
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false passes the key on, so the box's own key handling still runs after
        // deleteLast.
        if (keyCode == KeyEvent.KEYCODE_DEL) deleteLast();
        return false;
    }

    /**
     * 删除上一个数字
     */
    private void deleteLast() {
        long tempTime = System.currentTimeMillis();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            EditText currentView = (EditText) getChildAt(i);
            // Scanning from the end clears the last filled box. A deletion within 100 ms of the
            // previous one is skipped, so a key's down and up events that arrive within 100 ms
            // clear one box, not two.
            if (currentView.getText().length() >= 1
                    && tempTime - endTime > 100) {
                currentView.setText("");
                // Restores the box size and background that focusFirstEmpty removed.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (boxWidth, boxWidth);
                layoutParams.rightMargin = marginRight;
                currentView.setLayoutParams(layoutParams);
                currentView.setBackgroundResource(textBgRes);
                currentView.requestFocus();
                endTime = tempTime;
                break;
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        for (int i = 0; i < count; i++) {
            EditText view = new EditText(mContext);
            setupBox(view, i);
            addView(view);
            // Only the first box asks the host Activity for an always-visible soft keyboard; other
            // contexts skip this.
            if (i == 0) {
                view.setFocusable(true);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }
    }

    private void notifyEditFinished() {
        // 遍历获取结果
        StringBuilder result = new StringBuilder();
        // Children are read in order, so the string follows left-to-right box order, e.g. boxes 1,
        // 2, 3, 4 give 1234.
        for (int i = 0; i < getChildCount(); i++) {
            EditText currentView = (EditText) getChildAt(i);
            result.append(currentView.getText());
        }
        if (onEditFinishListener != null) {
            onEditFinishListener.onFinish(result.toString());
        }
    }

    /**
     * 设置所有输入框是否可用
     */
    @Override
    public void setEnabled(boolean enabled) {

        // Only the boxes change; super.setEnabled is not called, so this layout's own enabled flag
        // stays as it was.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * 编辑监听
     */
    public interface OnEditFinishListener {
        void onFinish(String text);
        void onBeforeChange();
    }

    public void setOnEditchangeListener(OnEditFinishListener onEditFinishListener) {
        this.onEditFinishListener = onEditFinishListener;
    }

    /**
     * 清楚所有输入
     */
    public void clearInput() {
        // Runs from last to first, so the final requestFocus lands on box 0. Each setText also
        // fires onBeforeChange, while afterTextChanged ignores the empty text.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            EditText currentView = (EditText) getChildAt(i);
            currentView.setText("");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (boxWidth, boxWidth);
            layoutParams.rightMargin = marginRight;
            currentView.setLayoutParams(layoutParams);
            currentView.setBackgroundResource(textBgRes);
            currentView.requestFocus();
        }
        final EditText currentView = (EditText) getChildAt(0);
        if (currentView != null) {
            currentView.setFocusable(true);
            if (mContext instanceof Activity) {
                ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    /** get / set**/

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public int getmEtNumber() {
        return count;
    }

    /**
     * These setters only store values; the boxes already built keep their number, size, type and
     * colours.
     */
    public void setmEtNumber(int count) {
        this.count = count;
    }

    public VCInputType getmEtInputType() {
        return inputType;
    }

    public void setmEtInputType(VCInputType inputType) {
        this.inputType = inputType;
    }

    public int getmEtWidth() {
        return boxWidth;
    }

    public void setmEtWidth(int width) {
        this.boxWidth = width;
    }

    public int getmEtTextColor() {
        return textColor;
    }

    public void setmEtTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getmEtTextSize() {
        return textSize;
    }

    public void setmEtTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getmMarginRight() {
        return marginRight;
    }

    public void setmMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getmEtTextBg() {
        return textBgRes;
    }

    public void setmEtTextBg(int textBg) {
        this.textBgRes = textBg;
    }

    public int getmCursorDrawable() {
        return cursorDrawableRes;
    }

    public void setmCursorDrawable(int cursorDrawable) {
        this.cursorDrawableRes = cursorDrawable;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public OnEditFinishListener getOnEditFinishListener() {
        return onEditFinishListener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Fires before every change in any box, including the clears done by clearInput and
        // deleteLast.
        if (null != onEditFinishListener) {
            onEditFinishListener.onBeforeChange();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A new character moves focus to the next empty box or, if there is none, triggers the
        // finish callback.
        if (s.length() != 0) {
            focusFirstEmpty();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Redirects focus so boxes fill in order: with boxes 1, empty, empty, tapping the third
        // box moves focus to the second.
        if (hasFocus) {
            focusFirstEmpty();
        }
    }
}
