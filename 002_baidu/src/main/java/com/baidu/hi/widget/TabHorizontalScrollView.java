/*
 * A horizontal scroll view that ignores all touches, so it only moves when code scrolls it.
 * setChildViews puts the given views, hidden, into the first child ViewGroup and registers a
 * ChildLayouter. After the next layout pass, the ChildLayouter takes the views out and adds them
 * back, sized by the callback. It then scrolls past the leading views. getCurrentChildIndex turns
 * the scroll offset back into a page index, counting one screen width per page.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.StatusBarHelper;

public class TabHorizontalScrollView extends HorizontalScrollView {

    Context context;
    /**
     * 构造函数
     * @param context 上下文
     */
    public TabHorizontalScrollView(final Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性
     */
    public TabHorizontalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs  属性
     * @param defStyle  类型
     */
    public TabHorizontalScrollView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(final Context context) {
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        this.context = context;
    }

    public void setChildViews(final View[] views, final int leadingCount, final int spacing,
            final ChildLayoutCallback callback) {
        // The scroll view must already hold a ViewGroup at index 0; that container is emptied and
        // refilled here.
        final ViewGroup childView = (ViewGroup) getChildAt(0);
        childView.removeAllViews();
        for (final View view : views) {
            // The views are added invisible, so they join the first layout pass without being
            // shown. ChildLayouter makes them visible again once it has given them their final
            // sizes.
            view.setVisibility(View.INVISIBLE);
            childView.addView(view);
        }

        final ChildLayouter callbackWrapper = new ChildLayouter(childView, views, leadingCount,
                spacing, callback);
        // The listener fires after the next global layout, and it removes itself, so it runs once
        // for each call to setChildViews.
        getViewTreeObserver().addOnGlobalLayoutListener(callbackWrapper);
    }

    /**
     * Integer division rounds down: a scrollX of 2000 with a 1080 px screen width gives index 1.
     */
    public int getCurrentChildIndex() {
        return getScrollX() / ImageLoader.getInstance().getScreenWidth();
    }

    /**
     * Returning false means a touch is never taken away from the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return false;
    }

    /**
     * Returning false means this view never consumes a drag, so the user cannot scroll it by hand.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent ev) {
        return false;
    }

    /**
     * onGlobalLayout runs before the children are added back. onMeasureChild must write the
     * child's width into outputSize[0] and its height into outputSize[1].
     */
    public interface ChildLayoutCallback {

        void onGlobalLayout();

        void onMeasureChild(int index, int width, int height, int[] outputSize);
    }

    /**
     * One-shot layout listener that adds the children back at the sizes the callback reports, then
     * records how far to scroll.
     */
    class ChildLayouter implements ViewTreeObserver.OnGlobalLayoutListener {

        final ViewGroup parent;
        final View[] childViews;
        final int leadingCount;
        final ChildLayoutCallback callback;
        int spacing;
        int leadingWidth = 0;

        ChildLayouter(final ViewGroup parent, final View[] childViews, final int leadingCount,
                final int spacing, final ChildLayoutCallback callback) {
            this.parent = parent;
            this.childViews = childViews;
            this.leadingCount = leadingCount;
            this.callback = callback;
            this.spacing = spacing;
        }

        @Override
        public void onGlobalLayout() {
            final HorizontalScrollView scrollView = TabHorizontalScrollView.this;
            // The listener is removed first, because the addView calls below start another layout,
            // and that layout would otherwise run this method again.
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            if (callback != null) {
                callback.onGlobalLayout();
            }

            if (parent != null) {
                // removeViewsInLayout detaches the children without asking for a new layout, which
                // is safe from inside a layout callback.
                parent.removeViewsInLayout(0, parent.getChildCount());
            }

            // A spacing of 0 means use the default, the sum of two dimension resources. The result
            // is stored back in the field.
            if (spacing == 0) {
                spacing = context.getResources().getDimensionPixelSize(R.dimen.h_10)
                        + context.getResources().getDimensionPixelSize(R.dimen.h_6);
            }

            final int width = ImageLoader.getInstance().getScreenWidth();
            final int height = ImageLoader.getInstance().getScreenHeight();
            final int status = StatusBarHelper.getInstance(context).getStatusBarHeight();
            final int navigation = StatusBarHelper.getInstance(context).getNavigationBarHeight();
            final int spacing = this.spacing;
            scrollView.getMeasuredWidth();
            // A single array is reused for every child. If the callback is null or writes nothing,
            // a child gets the previous child's size, and the first child gets 0 × 0.
            final int[] outputSize = new int[2];
            leadingWidth = 0;
            for (int i = 0; i < childViews.length; i++) {
                if (callback != null) {
                    // The height offered is what is left of the screen: with a 1920 px screen, a
                    // 72 px status bar, a 126 px navigation bar and 40 px spacing, that is 1920 −
                    // 72 − 126 − 40 = 1682.
                    callback.onMeasureChild(i, width, height - status - navigation - spacing, outputSize);
                }

                childViews[i].setVisibility(View.VISIBLE);
                parent.addView(childViews[i], outputSize[0], outputSize[1]);

                // Only the first leadingCount children count toward the offset: with leadingCount
                // 2 and widths 1080 and 1080, leadingWidth becomes 2160.
                if (i < leadingCount) {
                    leadingWidth += outputSize[0];
                }
            }

            // The scroll is posted, so it runs on a later message after the layout that the new
            // children requested. Until then, the content width still reflects the old children.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollBy(leadingWidth, 0);
                }
            });
        }
    }
}
