/*
 * A FrameLayout whose only child is a default ProgressBar, kept at its own size and centred by its
 * layout params, so the spinner sits in the middle of whatever space the view is given.
 */
package com.baidu.searchbox.aps.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shown while a plugin loads: a spinner in the middle of the screen.
 */
public class PluginLoadingView extends FrameLayout {

    public PluginLoadingView(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
