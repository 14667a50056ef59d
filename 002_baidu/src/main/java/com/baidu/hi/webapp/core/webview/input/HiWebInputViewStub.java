/*
 * Contract for the native input bar that a page's screen drives; HiWebInputViewStubImpl implements
 * it. In that class the bar view exists only after showInputBar or showEmotion. Before either
 * call, attach, hide and back handling do nothing, and after release they do nothing again until
 * the bar is next shown.
 */
package com.baidu.hi.webapp.core.webview.input;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.hi.webapp.core.webview.views.InputViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The native input bar a page can ask its screen for. The bar view is created when first shown.
 */
public interface HiWebInputViewStub {

    /**
     * Receives the text and the emotions the user sends.
     */
    void setInputListener(HiWebInputListener listener);

    /**
     * Receives where the bar's top sits as the layout changes.
     */
    void setHeightListener(InputViewListener listener);

    /**
     * Shows the bar for the page's input of the given id, with the page's options.
     */
    void showInputBar(Activity activity, String inputId, ArrayList<String> photos, boolean hasTakePic, int maxCount,
            String templateUrl, int photosMax, String tone, List<String> emotionIds, int lengthMax,
            boolean hasAudio, int width, String backgroundColor);

    /**
     * Shows the bar with its emotion panel open.
     */
    void showEmotion(Activity activity, String inputId);

    /**
     * Hides the bar, keeping what the user typed for the input of the given id.
     */
    void hideInputBar(String inputId);

    /**
     * Puts the bar at the bottom of the page's container.
     */
    void attach(ViewGroup container);

    /**
     * True only while the bar exists and is visible.
     */
    boolean isInputShowing();

    /**
     * @return the bar, or null before it was first shown
     */
    HiWebInputView getInputView();

    /**
     * @return true when the back key closed the bar
     */
    boolean handleBackPressed();

    /**
     * Lets go of the bar and its keyboard handling.
     */
    void release();
}
