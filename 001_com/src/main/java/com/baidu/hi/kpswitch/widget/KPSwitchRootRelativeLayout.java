/*
 * A RelativeLayout variant of the root layout. On each measure pass it reports the offered width
 * and height to a RootLayoutHelper, then lets RelativeLayout measure as usual.
 */
package com.baidu.hi.kpswitch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout;

import com.baidu.hi.kpswitch.helper.RootLayoutHelper;

public class KPSwitchRootRelativeLayout extends RelativeLayout {

    /**
     * Bound to this view by init(), which every constructor calls right after super.
     */
    private RootLayoutHelper rootHelper;

    public KPSwitchRootRelativeLayout(final Context context) {
        super(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KPSwitchRootRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public KPSwitchRootRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KPSwitchRootRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rootHelper = new RootLayoutHelper(this);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // MeasureSpec.getSize strips the mode bits, so the helper gets pixel counts only, whether
        // the parent gave EXACTLY or AT_MOST.
        final int finalHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int finalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Called before super.onMeasure so the helper can act before the children are laid out.
        // The original specs, not the helper's input, go to the base class.
        rootHelper.handleBeforeMeasure(finalWidth, finalHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
