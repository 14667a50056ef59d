/*
 * A root LinearLayout that passes the raw size it is offered to a RootLayoutHelper on every
 * measure pass, then measures its children normally. The helper is bound to this view in every
 * constructor.
 */
package com.baidu.hi.kpswitch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import com.baidu.hi.kpswitch.helper.RootLayoutHelper;

public class KPSwitchRootLinearLayout extends LinearLayout {

    /**
     * Created with this view in init(), which every constructor calls after super.
     */
    private RootLayoutHelper rootHelper;

    public KPSwitchRootLinearLayout(final Context context) {
        super(context);
        init();
    }

    public KPSwitchRootLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KPSwitchRootLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KPSwitchRootLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        rootHelper = new RootLayoutHelper(this);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Only the size parts of the specs are taken and the mode is dropped. For example, an
        // AT_MOST spec of 1920 reaches the helper as plain 1920.
        final int finalHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int finalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The helper runs before super.onMeasure, so any change it makes is already in place when
        // the children are measured. The specs themselves are passed on unchanged.
        rootHelper.handleBeforeMeasure(finalWidth, finalHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
