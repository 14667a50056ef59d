/*
 * Creates the input bar on first show, hidden, places it at the bottom of a container on attach
 * and reports its position and what the user sends. attach returns early while inputView is null,
 * so a bar must be shown once before it can be attached. release removes the layout listener, the
 * view and the container.
 */
package com.baidu.hi.webapp.core.webview.input;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.baidu.hi.webapp.core.webview.views.InputViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's native input bar: a {@link HiWebInputView} made on first use and placed at the bottom
 * of the page's container. What the user sends goes to the {@link HiWebInputListener}; where the bar
 * starts goes to the {@link InputViewListener}.
 */
public class HiWebInputViewStubImpl implements HiWebInputViewStub {

    /**
     * Mode of {@link HiWebInputView#showInput(int, String)} for a plain text bar, and of
     * {@link HiWebInputView#showEmojiMode(int)} for the bar with its emotion panel.
     */
    private static final int MODE_TEXT = 0;
    private static final int MODE_EMOTION = 1;

    private HiWebInputView inputView;
    private HiWebInputListener inputListener;
    private InputViewListener heightListener;
    /**
     * The container attach last used; detachLayoutListener needs it to reach the observer the
     * listener was added to.
     */
    private ViewGroup container;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public void setInputListener(final HiWebInputListener listener) {
        inputListener = listener;
    }

    @Override
    public void setHeightListener(final InputViewListener listener) {
        heightListener = listener;
    }

    @Override
    public void showInputBar(final Activity activity, final String inputId, final ArrayList<String> photos,
            final boolean hasTakePic, final int maxCount, final String templateUrl, final int photosMax,
            final String tone, final List<String> emotionIds, final int lengthMax, final boolean hasAudio,
            final int width, final String backgroundColor) {
        // A lengthMax or photosMax of 0 or less leaves the view's limit as it was.
        HiWebInputView view = obtainView(activity);
        view.setInputId(inputId);
        if (lengthMax > 0) {
            view.setInputLimit(lengthMax);
        }
        if (photosMax > 0) {
            view.setMultiple(photosMax);
        }
        view.showInput(MODE_TEXT, inputId);
    }

    @Override
    public void showEmotion(final Activity activity, final String inputId) {
        HiWebInputView view = obtainView(activity);
        view.setInputId(inputId);
        view.showEmojiMode(MODE_EMOTION);
    }

    @Override
    public void hideInputBar(final String inputId) {
        if (inputView != null) {
            // Does nothing before the bar was first created.
            inputView.saveAndClose(inputId);
        }
    }

    @Override
    public void attach(final ViewGroup parent) {
        // Attaching again to the parent the bar already has returns here, so a second layout
        // listener is never added.
        if (inputView == null || parent == null || inputView.getParent() == parent) {
            return;
        }
        if (inputView.getParent() instanceof ViewGroup) {
            ((ViewGroup) inputView.getParent()).removeView(inputView);
        }
        // Runs while container still holds the old parent, so the listener is removed from the
        // observer it was added to.
        detachLayoutListener();
        container = parent;
        ViewGroup.LayoutParams params;
        // In a RelativeLayout the bar is pinned to the bottom with ALIGN_PARENT_BOTTOM. Other
        // parents get plain full-width, wrap-content params and place the bar by their own rules.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = rl;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        parent.addView(inputView, params);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (heightListener != null && inputView != null) {
                    // Example: a visible bar whose top is 800 px down the container gives y = 800;
                    // a hidden or gone bar reports -1 instead of a position.
                    int y = inputView.getVisibility() == View.VISIBLE ? inputView.getTop() : -1;
                    heightListener.onGlobalChange(inputView.getInputId(), y);
                }
            }
        };
        parent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public boolean isInputShowing() {
        return inputView != null && inputView.getVisibility() == View.VISIBLE;
    }

    @Override
    public HiWebInputView getInputView() {
        return inputView;
    }

    @Override
    public boolean handleBackPressed() {
        if (isInputShowing()) {
            // Saves and closes under the id the view now holds, which is the one the last show
            // set.
            inputView.saveAndClose(inputView.getInputId());
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        // Done first, while container still points at the parent the listener was added to.
        detachLayoutListener();
        if (inputView != null) {
            inputView.releaseBoard();
            if (inputView.getParent() instanceof ViewGroup) {
                ((ViewGroup) inputView.getParent()).removeView(inputView);
            }
            inputView = null;
        }
        container = null;
    }

    private HiWebInputView obtainView(final Activity activity) {
        if (inputView == null) {
            inputView = new HiWebInputView(activity);
            // Starts GONE, so isInputShowing stays false until the view becomes visible.
            inputView.setVisibility(View.GONE);
            inputView.attachExpressionKeyboard(activity);
            // inputListener is read when the user sends, so a listener set after the view was
            // built still receives the content.
            inputView.setCallBack(new InputContentCallback() {
                @Override
                public void sendInputContent(final String inputId, final String content) {
                    if (inputListener != null) {
                        inputListener.sendInputContent(inputId, content);
                    }
                }
            });
        }
        return inputView;
    }

    private void detachLayoutListener() {
        // layoutListener is always cleared, so a second call finds nothing to remove.
        if (container != null && layoutListener != null) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
    }
}
