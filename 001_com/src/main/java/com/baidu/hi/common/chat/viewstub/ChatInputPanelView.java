/*
 * Opens a chat input panel tied to a chosen message: a dimming overlay plus a hint card showing
 * the message title and summary. The title is moved into the edit field as its hint, and the
 * keyboard is requested. The views come from stubs inflated on the first showInputPanel call and
 * are cached in fields for later calls. A touch released on the overlay resets the input and
 * notifies the InputClearListener. animateToInput instead shrinks and slides the hint card onto a
 * row of the chat list, then resets the input.
 */
package com.baidu.hi.common.chat.viewstub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatEditText;
import com.baidu.hi.widget.ChatListView;

public class ChatInputPanelView implements ChatInputPanel {

    private ViewStub overlayStub;
    private ViewStub hintStub;
    private View overlayView;
    View hintView;
    InputClearListener clearListener;

    @Override
    public void showInputPanel(final Activity activity, ChatMessage2 message, final ChatEditText editText,
                    final Button sendAudioButton, final CheckBox rightButton) {
        // A null message leaves every view untouched, and nothing is inflated or shown.
        if (message == null) {
            return;
        }
        findViews(activity);
        // The returned title becomes the edit field hint in focusInput; it is null when no hint
        // view was found.
        String claim = showHint(activity, message);
        bindTouchListeners(editText);
        focusInput(activity, claim, editText, sendAudioButton, rightButton);
    }

    @Override
    public void animateToInput(Activity activity, ChatEditText editText, ChatListView chatList) {
        if (hintView != null) {
            int[] inputLoc = new int[2];
            hintView.getLocationInWindow(inputLoc);
            // fromY is the hint card's window y and is the start of the vertical move.
            float fromY = inputLoc[1];

            // the item before the last visible row of the chat list
            View moduleView = chatList.getChildAt(chatList.getChildCount() - 2);
            View moduleContentView = null;
            // getChildAt returns null when the list holds fewer than two rows; then no animation
            // runs, but the input is still reset.
            if (moduleView != null) {
                moduleContentView = moduleView.findViewById(R.id.dapan_content);
            }
            if (moduleContentView != null) {
                // The set shares one interpolator across its three 500 ms parts: a fade to 80%
                // opacity, a horizontal scale and a translate.
                AnimationSet set = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
                alphaAnimation.setDuration(500);
                set.addAnimation(alphaAnimation);

                // Scales only x, from the card's width to the content row's width, pivoting on the
                // left edge at mid height; a 1000 px card and a 600 px row give a factor of 0.6.
                ScaleAnimation animation = new ScaleAnimation(1, (float)moduleContentView.getMeasuredWidth()
                        / (float)hintView.getMeasuredWidth(),
                        1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                set.addAnimation(animation);

                int[] contentLoc = new int[2];
                moduleContentView.getLocationInWindow(contentLoc);
                // Moves right by the row's window x minus half of m_4, and vertically from fromY
                // to the row's y plus half of m_4. With m_4 at 8 px, the row at (40, 300) and the
                // card at y 900, the card moves 36 px right and 596 px up.
                TranslateAnimation translateAnimation = new TranslateAnimation(0f,
                        contentLoc[0] - activity.getResources().getDimension(R.dimen.m_4)/2,
                        0f, contentLoc[1] + activity.getResources().getDimension(R.dimen.m_4)/2 - fromY);
                translateAnimation.setDuration(500);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // The card is hidden only when the move has finished.
                        hintView.clearAnimation();
                        hintView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {

                    }
                });
                set.addAnimation(translateAnimation);
                hintView.startAnimation(set);
            }
        }
        // Runs right after the animation starts, not when it ends, and also runs when no hint view
        // or target row exists.
        resetInput(editText);
    }

    @Override
    public void setClearListener(final InputClearListener listener) {
        clearListener = listener;
    }

    @Override
    public void resetInput(final ChatEditText editText) {
        if (editText != null) {
            // Restores the default hint in place of the message title set by focusInput.
            editText.setText("");
            editText.setHint(com.baidu.hi.email.R.string.chat_edit_hint);
        }
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the message title, or null when no hint view exists; in that case the overlay can
     * still be shown.
     */
    private String showHint(final Activity activity, final ChatMessage2 message) {
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) hintView.findViewById(R.id.tv_chat_title);
            TextView summaryView = (TextView) hintView.findViewById(R.id.tv_chat_content);

            // Both strings come from MessageManager for the same message with the same flag, so
            // the card shows that message's title above its summary.
            String summary = MessageManager.getInstance().getMessageSummary(activity.getApplicationContext(),
                    message, true);
            String title = MessageManager.getInstance().getMessageTitle(activity.getApplicationContext(),
                    message, true);
            titleView.setText(title);
            summaryView.setText(summary);
            return title;
        }
        return null;
    }

    private void focusInput(final Activity activity, final String hint, final ChatEditText editText,
                        final Button sendAudioButton, final CheckBox rightButton) {
        // With a null edit field there is no hint, no focus change and no keyboard request.
        if (editText != null) {
            editText.setHint(hint);
            editText.setHintTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                    R.color.c_6));
            // The field is made focusable before requestFocus so the request can take effect;
            // toggleSoftInput then toggles the keyboard for that field's window.
            editText.performClick();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // 强制显示键盘
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void bindTouchListeners(final ChatEditText editText) {
        if (hintView != null) {
            // Returning true consumes every touch on the card, so the touch is not handled
            // further.
            hintView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    return true;
                }
            });
        }
        if (overlayView != null) {
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Returning true for ACTION_DOWN as well is what lets the overlay receive the
                    // matching ACTION_UP.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: {
                            resetInput(editText);
                            // clearListener is used without a null check, so it must be set before
                            // the user lifts a finger on the overlay.
                            clearListener.onCleared();
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    private void findViews(final Activity activity) {
        // When the stub is missing, the view is looked up directly and the stub field stays null,
        // so this search repeats on each call.
        if (overlayStub == null) {
            overlayStub = (ViewStub) activity.findViewById(R.id.chat_input_overlay);
            if (overlayStub != null) {
                // The panel is looked up inside the inflated layout rather than taken as the
                // inflated root.
                overlayView = overlayStub.inflate().findViewById(R.id.ll_module_chat_input_panel);
            } else {
                overlayView = activity.findViewById(R.id.ll_module_chat_input_panel);
            }
        }

        if (hintStub == null) {
            hintStub = (ViewStub) activity.findViewById(R.id.chat_input_hint);
            if (hintStub == null) {
                hintView = activity.findViewById(R.id.fl_chat_layout);
            } else {
                hintView = hintStub.inflate().findViewById(R.id.fl_chat_layout);
            }
        }
    }
}
