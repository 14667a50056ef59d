/*
 * Shows a font-size setting screen: a seek bar above a column of sample chat bubbles whose text
 * size follows the chosen step. initView finds the bubble container and the seek bar. initParam
 * then styles the seek bar, moves it to the saved step and fills each bubble with text and a size.
 * onRangeChanged maps a bar value back to a step, saves that step's size and resizes every bubble.
 * It uses the rightText and leftText fields that initParam fills, so initParam must run before it.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.utils.FontSizeManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.RangeSeekBar;

public class FontSizeActivity extends BaseActivity implements RangeSeekBar.OnRangeChangedListener {

    private static final String TAG = "FontSizeActivity";
    private LinearLayout content;
    private RangeSeekBar rangeSeekBar;

    /**
     * Handed to the seek bar in initParam together with textSize below; both arrays hold six
     * entries, one per step.
     */
    private final static String[] textColor = {"#3c3d3e",
            "#9c9d9e", "#3c3d3e", "#3c3d3e", "#3c3d3e", "#3c3d3e"};
    private final static int[] textSize = new int[] {14,16,18,20,22,24};
    private TextView rightText;
    private TextView[] leftText;

    @Override
    protected void initParam(final Context context) {
        rangeSeekBar.setTextColor(textColor);
        rangeSeekBar.setTextSize(textSize);
        int index = FontSizeManager.getFontSizeIndex(this);
        // Bar positions are the step index times 20, so saved index 2 puts the thumb at 40;
        // onRangeChanged divides by 20 to get the index back.
        rangeSeekBar.setValue((float) (index * 20.0));
        // Child 0 is the right-hand preview bubble, so each later child i fills leftText[i - 1]
        // and the array needs one slot fewer than the child count.
        leftText = new TextView[content.getChildCount() - 1];
        for (int i = 0; i < content.getChildCount(); i++) {
            View contentItem = content.getChildAt(i);
            if (i == 0) {
                rightText = (TextView) contentItem.findViewById(R.id.chat_item_right_text_content);
                // Bubble text size is the saved step's FONT_SIZE_STEPS value plus 16, in dip; the
                // same formula is used in onRangeChanged.
                rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeManager.FONT_SIZE_STEPS[index] + 16);
                contentItem.findViewById(R.id.content_view).setBackgroundResource(R.drawable.chat_item_right_selector);
                rightText.setText(R.string.preview_font_size);
            } else {
                if (i == 1) {
                    leftText[i - 1] = (TextView) contentItem.findViewById(R.id.chat_item_left_text_content);
                    leftText[i - 1].setText(R.string.drag_change_font_size);
                } else {
                    // The literal "com.baidu.hi" never contains "duenergy", so the feedback
                    // sentence is always appended to the prompt.
                    final String fontSize_choose_suit_str = getString(R.string.choose_suitable_font)
                            + ("com.baidu.hi".contains("duenergy")
                            ? "" : getString(R.string.choose_suitable_font_feedback));
                    leftText[i - 1] = (TextView) contentItem.findViewById(R.id.chat_item_left_text_content);
                    leftText[i - 1].setText(fontSize_choose_suit_str);
                }
                ((ImageView) contentItem.findViewById(R.id.chat_item_left_text_head)).setImageResource
                        (R.drawable.default_headicon_online);
                leftText[i - 1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeManager.FONT_SIZE_STEPS[index] + 16);
                contentItem.findViewById(R.id.chat_content).setBackgroundResource(R.drawable.chat_item_left_selector);
                contentItem.findViewById(R.id.chat_item_left_text_nickname).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initView(final Context context) {
        content = (LinearLayout) findViewById(R.id.content);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.range_seekbar);
    }

    @Override
    public void onRangeChanged(RangeSeekBar seekBar, float leftValue, float rightValue, final boolean isFromUser) {
        LogUtil.D(TAG, "---onRangeChanged---" + leftValue + "    " + rightValue + "  " + isFromUser);
        // Saves and resizes only when isFromUser is false. The step index truncates leftValue /
        // 20, so 60 gives step 3 and 59.9 gives step 2.
        if (!isFromUser) {
            FontSizeManager.getInstance().saveFontSize(this, FontSizeManager.FONT_SIZE_STEPS[(int) (leftValue / 20)]);

            // Same loop shape as initParam: child 0 is rightText and child i is leftText[i - 1].
            for (int i = 0; i < content.getChildCount(); i++) {
                if (i == 0) {
                    rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            FontSizeManager.FONT_SIZE_STEPS[(int) (leftValue / 20)] + 16);

                } else {
                    leftText[i - 1].setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            FontSizeManager.FONT_SIZE_STEPS[(int) (leftValue / 20)] + 16);
                }
            }
        }
    }

    @Override
    protected void initListener(final Context context) {
        rangeSeekBar.setOnRangeChangedListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.font_size;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }
}
