/*
 * A LinearLayout that wraps an inflated header or footer layout, revealed by setting its height
 * directly, and a progress image that spins only in STATE_READY. The owning list drives it through
 * setVisiableHeight, getVisiableHeight and setState. The XML constructor leaves isFooter false, so
 * it always inflates the header layout.
 */
package com.baidu.hi.location.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.hi.baiduhilocationlib.R;

public class SimplePullRefreshHeader extends LinearLayout {
    private LinearLayout contentLayout;
    private ImageView progressImage;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    /**
     * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) does nothing.
     */
    public int mState = STATE_NORMAL;

    private RotateAnimation rotateAnim;

    private boolean isFooter;

    public SimplePullRefreshHeader(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimplePullRefreshHeader(Context context, boolean isFooter) {
        super(context);
        // Must be assigned before initView, which picks the layout by this flag.
        this.isFooter = isFooter;
        initView(context);
    }

    private void initView(Context ctx) {
        LayoutParams lp = new LayoutParams(
                -1, -2);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        int resid = isFooter ? R.layout.location_simple_pull_refresh_footer : R.layout.location_simple_pull_refresh_header;
        // Inflated without a parent and then added with lp, so lp sets the content's size here.
        contentLayout = ((LinearLayout) inflater.inflate(resid, null));
        addView(contentLayout, lp);
        // Bottom gravity keeps the content anchored to the bottom edge as its height changes.
        setGravity(Gravity.BOTTOM);
        progressImage = ((ImageView) this
                .findViewById(R.id.simple_header_progressbar));
        rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // One turn per 1000 ms at constant speed, repeating forever.
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
    }

    public int getVisiableHeight() {
        // This is the content's last laid-out height.
        return contentLayout.getHeight();
    }

    public void setBg(int color) {
        contentLayout.setBackgroundColor(color);
    }

    public void setState(int newState) {
        // A repeated state returns at once, so the running spin is not restarted. Every state
        // other than READY stops and hides the image.
        if (newState == mState)
            return;
        if (newState == STATE_READY) {
            progressImage.startAnimation(rotateAnim);
            progressImage.setVisibility(VISIBLE);
        } else {
            progressImage.clearAnimation();
            progressImage.setVisibility(INVISIBLE);
        }
        mState = newState;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped, so -15 collapses the content to 0.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout
                .getLayoutParams();
        // The existing params are changed in place and reapplied so that a new layout pass picks
        // up the height.
        lp.height = height;
        contentLayout.setLayoutParams(lp);
    }

}
