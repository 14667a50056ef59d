/*
 * Draws one small dot view per ViewPager page inside this LinearLayout and animates the dot of the
 * selected page. setViewPager builds the dots through createIndicators and registers an internal
 * page listener. Its onPageSelected gives the new page's dot the selected drawable and forward
 * animator, and plays the reverse animator on the previous dot, which is tracked in mLastPosition.
 * The DataSetObserver from getDataSetObserver rebuilds the dots when the adapter's count changes,
 * but only once the caller registers it on the adapter. Sizes, animators and drawables come from
 * XML attributes, with any gaps filled by configureDefaults during construction.
 */
package com.baidu.hi.voice.record.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.baidu.hi.qr.R;

public class CircleIndicator extends LinearLayout {

    /**
     * -1 means unset; configureDefaults replaces any negative width, height or margin with 5dp.
     */
    private int indicatorWidth = -1;
    private int mIndicatorHeight = -1;
    private int indicatorMargin = -1;
    private int animatorResId = R.anim.scale_with_alpha;
    /**
     * While this stays 0, the deselect animation is animatorResId played backwards; a nonzero id
     * supplies a separate animator instead.
     */
    private int fallbackAnimatorResId = 0;

    int selectedDrawableRes = R.drawable.white_radius;

    int unselectedDrawableRes = R.drawable.white_radius;

    Animator selectedAnimator;

    Animator unselectedAnimator;

    /**
     * Copies of the select and deselect animators with zero duration, used while dots are rebuilt
     * so the current state is applied without a visible transition.
     */
    private Animator immediateSelectedAnimator;
    private Animator immediateUnselectedAnimator;
    ViewPager viewPager;

    /**
     * Index of the dot currently drawn as selected, or -1 for none; onPageSelected reverts this
     * child before selecting the new one.
     */
    int mLastPosition = -1;

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Attributes are read first so configureDefaults fills in only the values XML left unset, and
     * inflates animators from the final resource ids.
     */
    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);

        configureDefaults(context);

    }

    private void configureDefaults(Context context) {
        indicatorWidth = (indicatorWidth < 0) ? dip2px(5) : indicatorWidth;
        mIndicatorHeight = (mIndicatorHeight < 0) ? dip2px(5) : mIndicatorHeight;
        indicatorMargin = (indicatorMargin < 0) ? dip2px(5) : indicatorMargin;

        animatorResId = (animatorResId == 0) ? R.anim.scale_with_alpha : animatorResId;

        // Four separate animators are inflated because one Animator targets one view at a time;
        // the immediate pair is shared by all dots during a rebuild.
        selectedAnimator = createAnimator(context);
        immediateSelectedAnimator = createAnimator(context);
        immediateSelectedAnimator.setDuration(0);

        unselectedAnimator = createReverseAnimator(context);
        immediateUnselectedAnimator = createReverseAnimator(context);
        immediateUnselectedAnimator.setDuration(0);

        selectedDrawableRes = (selectedDrawableRes == 0) ? R.drawable.white_radius : selectedDrawableRes;
        // Unselected falls back to the selected drawable, so without XML values both states share
        // one drawable and differ only by animation.
        unselectedDrawableRes = (unselectedDrawableRes == 0) ? selectedDrawableRes : unselectedDrawableRes;
    }

    @SuppressLint("ResourceType")
    private Animator createAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, animatorResId);
    }

    @SuppressLint("ResourceType")
    private Animator createReverseAnimator(Context context) {

        // A zero fallback id means there is no separate deselect animator, so the main one is
        // reused with ReverseInterpolator to run from end to start.
        if (fallbackAnimatorResId == 0) {
            Animator animator = AnimatorInflater.loadAnimator(context, animatorResId);
            animator.setInterpolator(new ReverseInterpolator());
            return animator;
        }

        return AnimatorInflater.loadAnimator(context, fallbackAnimatorResId);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        // Programmatic construction passes null attrs; the fields then keep their initial values.
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.baidu.hi.R.styleable.CircleIndicator);

        indicatorWidth = typedArray.getDimensionPixelSize(8, -1);
        mIndicatorHeight = typedArray.getDimensionPixelSize(5, -1);

        indicatorMargin = typedArray.getDimensionPixelSize(6, -1);

        animatorResId = typedArray.getResourceId(0, R.anim.scale_with_alpha);

        fallbackAnimatorResId = typedArray.getResourceId(1, 0);

        selectedDrawableRes = typedArray.getResourceId(2, R.drawable.white_radius);

        unselectedDrawableRes = typedArray.getResourceId(3, selectedDrawableRes);

        int orientation = typedArray.getInt(7, -1);

        // Any orientation other than VERTICAL, including the -1 default, gives a horizontal row.
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

        int gravity = typedArray.getInt(4, -1);

        // A missing gravity (-1) centres the dots.
        setGravity(gravity >= 0 ? gravity : Gravity.CENTER);
        typedArray.recycle();
    }

   /**
    * Requires viewPager and its adapter to be non-null. With zero or one page, all dots are
    * removed and none are added, so a single page shows no indicator. Each dot gets the drawable
    * for its state and the matching zero-duration animator.
    */
   void createIndicators() {
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        if (count <= 1) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        int orientation = getOrientation();
        for (int i = 0; i < count; i++) {
            if (currentItem == i) {
                addIndicator(orientation, selectedDrawableRes, immediateSelectedAnimator);
            }else{
                addIndicator(orientation, unselectedDrawableRes, immediateUnselectedAnimator);
            }
        }
    }

    private void addIndicator(int orientation,@DrawableRes int backgroundDrawableId, Animator animator) {

        // The same animator is reused for every dot, so a run still in progress is ended before
        // the animator is retargeted to the new view.
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View indicator = new View(getContext());
        indicator.setBackgroundResource(backgroundDrawableId);
        addView(indicator, indicatorWidth, mIndicatorHeight);
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();

        // Margins go on both sides along the layout axis, so neighbouring dots are spaced by twice
        // indicatorMargin.
        if (orientation == HORIZONTAL) {
            lp.leftMargin = indicatorMargin;
            lp.rightMargin = indicatorMargin;
        } else {
            lp.topMargin = indicatorMargin;
            lp.bottomMargin = indicatorMargin;
        }

        indicator.setLayoutParams(lp);

        animator.setTarget(indicator);
        animator.start();
    }


    /**
     * 获取DataSetObserver，当在adapter中notifyDataSetChanged()时，
     * 调用{@link DataSetObserver#onChanged()}，可以保证{@link #createIndicators}与viewpager中的
     * 数据保持一致
     */
    public DataSetObserver getDataSetObserver() {
        return dataObserver;
    }

    private final ViewPager.OnPageChangeListener mInternalPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Without pages nothing changes, including mLastPosition.
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
                return;
            }

            // Ending running animators first leaves the previous dots at their final state before
            // the animators are retargeted.
            if (unselectedAnimator.isRunning()) {
                unselectedAnimator.end();
                unselectedAnimator.cancel();
            }
            if (selectedAnimator.isRunning()) {
                selectedAnimator.end();
                selectedAnimator.cancel();
            }

            // getChildAt returns null for an index outside the children, as after a rebuild with
            // one page, so both lookups are guarded.
            if (mLastPosition >= 0) {
                //check has indicator
                View currentIndicatorView = getChildAt(mLastPosition);
                if (currentIndicatorView != null) {
                    currentIndicatorView.setBackgroundResource(unselectedDrawableRes);
                    unselectedAnimator.setTarget(currentIndicatorView);
                    unselectedAnimator.start();
                }
            }

            View selectedIndicator = getChildAt(i);
            if (selectedIndicator != null) {
                selectedIndicator.setBackgroundResource(selectedDrawableRes);
                selectedAnimator.setTarget(selectedIndicator);
                selectedAnimator.start();
            }
            // Recorded even when no dot exists at i, so the next selection tries to revert that
            // index.
            mLastPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Nothing to do before setViewPager has stored a pager.
            if (viewPager == null) {
                return;
            }
            int count = viewPager.getAdapter().getCount();
            int currentCount = getChildCount();
            // Rebuilds only when the page count differs from the number of dots; a content change
            // that keeps the count leaves the dots untouched.
            if (count == currentCount) {
                return;
            }
            // A previous selection that still exists is moved to the current page, which
            // createIndicators draws as selected. Otherwise it becomes -1, so the next
            // onPageSelected has nothing to revert. For example, shrinking from 5 pages to 3 with
            // mLastPosition 4 gives -1.
            if (mLastPosition < count) {
                mLastPosition = viewPager.getCurrentItem();
            } else {
                mLastPosition = -1;
            }

            createIndicators();
        }
    };

    private int dip2px(float dip) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel before truncation: at density 1.5, 5dp gives 7.5
        // + 0.5 = 8 pixels.
        return (int) (dip * density + 0.5f);
    }

    /**
     * Maps progress v to 1 - v, so 0.25 becomes 0.75 and the animation runs from its end values
     * back to its start.
     */
    class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float v) {
            return Math.abs(1.0f - v);
        }
    }

    public void setViewPager(final ViewPager viewPager) {

        this.viewPager = viewPager;

        // A null pager, or one with no adapter, leaves the current dots as they are.
        if (this.viewPager == null || this.viewPager.getAdapter() == null) {
            return;
        }

        // Reset variables
        mLastPosition = -1;

        createIndicators();

        // Internal ViewPager.OnPageChangeListener
        this.viewPager.removeOnPageChangeListener(mInternalPageChangeListener);
        // Removing before adding keeps repeated setViewPager calls from registering the listener
        // twice.
        this.viewPager.addOnPageChangeListener(mInternalPageChangeListener);

        // Update indicator
        mInternalPageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }


}
