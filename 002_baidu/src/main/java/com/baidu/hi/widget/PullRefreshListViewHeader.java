/*
 * A pull-to-refresh header whose inner content starts at zero height and is resized by the owning
 * list through setVisiableHeight, kept at the bottom by gravity. setState switches the icons and
 * hint text among states 0 to 4. It plays an arrow flip between 0 and 1 and a spinning loader in
 * state 2. getVisiableHeight reads the laid-out height, so it reflects a new height only after the
 * next layout pass.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.hi.qr.R;

public class PullRefreshListViewHeader extends LinearLayout {
    private LinearLayout contentView;
    private ImageView arrowView;
    private TextView statusText;
    private ImageView loadingView;
    private ImageView doneView;
    private Animation arrowUpAnimation;
    private Animation arrowDownAnimation;
    private RotateAnimation rotateLoadingAnimation;
    /**
     * Resource id of a custom hint for state 0; -1 means use the default pull_normal text.
     */
    private int pullTip = -1;


    // 0 normal, 1 ready to release, 2 refreshing, 3 finished, 4 already up to date
    private int mState = 0;

    public PullRefreshListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("InflateParams")
	private void initView(Context context) {

        // Zero height keeps the header collapsed until the list sets a height.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.pull_refresh_header_content_new, null);
        addView(contentView, lp);
        setGravity(Gravity.BOTTOM);

        // Looked up after addView, since these ids live in the inflated content.
        arrowView = (ImageView) findViewById(R.id.pull_header_arrow);
        statusText = (TextView) findViewById(R.id.pull_header_hint_textview);
        loadingView = (ImageView) findViewById(R.id.pull_header_progressbar);
        doneView = (ImageView) findViewById(R.id.pull_header_done);


        arrowUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnimation.setDuration(180);
        // fillAfter keeps the arrow at its final angle after the 180 ms turn, so it stays flipped.
        arrowUpAnimation.setFillAfter(true);

        arrowDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnimation.setDuration(180);
        arrowDownAnimation.setFillAfter(true);

        // One full turn per second at constant speed, repeating until another state clears it.
        rotateLoadingAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateLoadingAnimation.setDuration(1000);
        rotateLoadingAnimation.setRepeatMode(Animation.RESTART);
        rotateLoadingAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lir = new LinearInterpolator();
        rotateLoadingAnimation.setInterpolator(lir);

    }

    public int getVisiableHeight() {
        return contentView.getHeight();
    }

    /**
     * Takes a resolved color value; callers pass the result of getColor.
     */
    public void setBg(int resID) {
        contentView.setBackgroundColor(resID);
    }

    public void setPullTip(int resID) {
        // Stored so that returning to state 0 shows this hint again.
        pullTip = resID;
        statusText.setText(resID);
    }

    public void setState(int state) {
        // Unchanged states return early, so animations aren't restarted on every drag step.
        if (state == mState)
            return;
        if (state == 2) {
            arrowView.clearAnimation();
            arrowView.setVisibility(View.INVISIBLE);
            loadingView.startAnimation(rotateLoadingAnimation);
            loadingView.setVisibility(View.VISIBLE);
            doneView.setVisibility(View.INVISIBLE);
        } else if(state == 3){
            arrowView.setVisibility(View.INVISIBLE);
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
            doneView.setVisibility(View.VISIBLE);
        } else if(state == 4){
            arrowView.setVisibility(View.INVISIBLE);
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
            doneView.setVisibility(View.VISIBLE);
        } else {
            // States 0, 1 and any other value show the arrow; values outside 0 to 4 leave the text
            // unchanged.
            arrowView.setVisibility(View.VISIBLE);
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
            doneView.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case 0:
                // Flips the arrow back down only when leaving state 1.
                if (mState == 1) {
                    arrowView.startAnimation(arrowDownAnimation);
                }
                if (mState == 2) {
                    arrowView.clearAnimation();
                }
                // Tested with > 0 because -1 marks no custom hint.
                if (pullTip > 0) {
                    statusText.setText(pullTip);
                } else {
                    statusText.setText(R.string.pull_normal);
                }
                break;
            case 1:
                if (mState != 1) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(arrowUpAnimation);
                    statusText.setText(R.string.pull_ready);
                }
                break;
            case 2:
                statusText.setText(R.string.pull_refreshing);
                break;
            case 3:
                statusText.setText(R.string.pull_finished);
                break;
            case 4:
                statusText.setText(R.string.pull_latest);
                break;
            default:
        }
        mState = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights, as from an upward drag, are clamped to zero.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) contentView
                .getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }
}
