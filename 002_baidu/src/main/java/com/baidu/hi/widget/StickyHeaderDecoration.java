/*
 * Draws group headers over a RecyclerView. getItemOffsets leaves a gap of headerHeight above the
 * first item of each group, meaning position 0 or an item whose title differs from the item before
 * it. onDrawOver paints a header into each visible gap and then a pinned header at the top for the
 * first visible child's group, which is pushed upward as the next header arrives. Subclasses
 * supply titles through getHeaderTitle, where null means no header. A header is either text on a
 * filled rect or a bitmap of a view from a HeaderViewProvider, cached per adapter position. Each
 * frame records the drawn header bottoms in headerPositions, and the gesture listener reads them
 * to turn taps into group positions.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *实现分组头悬停的效果
 * 利用RecyclerView的ItemDecoration
 *
 */
public abstract class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    //分组悬停布局的背景色
    private int bgColor = Color.parseColor("#F7F8FC");
    //分组悬停布局的标题文字颜色
    private int textColor = Color.parseColor("#9B9CA0");
    //分组悬停布局的高度
    int headerHeight = ToastUtil.dip2px(HiApplication.context, 30);

    /**
     * Title text size, 15dp converted to pixels.
     */
    private int textSize = ToastUtil.dip2px(HiApplication.context, 15);

    /**
     * Offset from a header's vertical centre to the text baseline, worked out once from the
     * paint's font metrics.
     */
    private final float textBaseline;

    //分组悬停布局内文字的左padding
    private final int textPadding = ToastUtil.dip2px(HiApplication.context, 16);

    private final Paint textPaint;
    private final Paint bgPaint;

    /**
     * When true, onDrawOver draws nothing, but getItemOffsets still leaves the header gaps.
     */
    private boolean disabled;

    /**
     * When set, headers are drawn as bitmaps of the views it creates, and headerHeight becomes the
     * measured height of the view for group 0.
     */
    private HeaderViewProvider viewProvider;
    private boolean headerHeightMeasured = false;

    /**
     * child Adapter position -> header bottom
     */
    final SparseIntArray headerPositions = new SparseIntArray();

    /**
     * child Adapter position -> header view
     */
    private final SparseArray<View> headerViewCache = new SparseArray<>();

    /**
     * 通过GestureDetector检测位于Header区域内的单击事件
     * 给用户针对Header做出响应的机会
     */
    GestureDetector gestureDetector;

    /**
     * Captured from the first callback that supplies a parent.
     */
    private RecyclerView mRecyclerView;

    /**
     * 监听Header被点击的事件
     */
    interface OnHeaderClickListener {

        /**
         * 当某一组的header被点击
         * @param groupPosition 当前header所对应的首个item的position
         */
        void onHeaderClick(int groupPosition);

    }

    interface HeaderViewProvider {
        View createHeaderView(int groupPosition);
    }

    /**
     * Receives header taps; with no listener set, a tap on a header is still consumed.
     */
    OnHeaderClickListener clickListener;

    /**
     * Only single taps are used; every other gesture returns false or does nothing.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap at y hits a header when bottom - headerHeight <= y <= bottom; e.g.
            // headerHeight 90 and bottom 300 cover y from 210 to 300. The pinned top header is not
            // recorded, so a tap on it matches only where a group-start header is drawn at that
            // spot.
            for (int i = 0; i < headerPositions.size(); i++) {
                int bottom = headerPositions.valueAt(i);
                float y = e.getY();
                if (bottom - headerHeight <= y && y <= bottom) {//位于Header内部的点击事件
                    if (clickListener != null) {
                        clickListener.onHeaderClick(headerPositions.keyAt(i));
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private final Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();

    /**
     * 获取每组的Header的标题，或者说是类型
     * 如果没有header，那么返回null
     *
     * @param position 该Header所对应的第一项的位置
     * @return 用于显示的Header标题
     */
    protected abstract String getHeaderTitle(int position);


    /**
     * Builds the text and background paints, then derives textBaseline.
     */
    StickyHeaderDecoration() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // For ascent -14 and descent 4 this gives (14 + 4) / 2 - 4 = 5, so a baseline at centre +
        // 5 spans the glyphs from centre - 9 to centre + 9.
        textBaseline = (-fm.ascent + fm.descent) / 2 - fm.descent;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (mRecyclerView == null) {
            mRecyclerView = parent;
        }

        // Measured only once, with unconstrained specs, using the header view for group 0; that
        // height then serves every header.
        if (viewProvider != null && !headerHeightMeasured) {
            View headerView = viewProvider.createHeaderView(0);
            headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerHeight = headerView.getMeasuredHeight();
            headerHeightMeasured = true;
        }

        // For titles A, A, B at positions 0, 1, 2, only positions 0 and 2 get a top gap. Items
        // whose title is null get none.
        int position = parent.getChildAdapterPosition(view);
        String header = getHeaderTitle(position);
        if (header == null) {
            return;
        } else {
            if (position == 0) {
                outRect.top = headerHeight;
            } else {
                String preHeader = getHeaderTitle(position - 1);
                if (!header.equals(preHeader)) {
                    outRect.top = headerHeight;
                }
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (disabled) {
            return;
        }
        if (mRecyclerView == null) {
            mRecyclerView = parent;
        }
        // The detector is created on the first draw, and the touch listener set here replaces any
        // touch listener the RecyclerView already had.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(parent.getContext(), gestureListener);
            parent.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    return gestureDetector.onTouchEvent(e);
                }
            });
        }

        // Cleared every frame, so the map holds only the headers drawn in the current frame.
        headerPositions.clear();
        int count = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Amount by which the pinned header shifts upward, from 0 to -headerHeight.
        int adjustOffset = 0;
        String firstHeader = null;
        int firstHeaderPosition = 0;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int childAdapterPosition = parent.getChildAdapterPosition(child);
            String header = getHeaderTitle(childAdapterPosition);
            // The first visible child picks the pinned header, even when it is not the start of
            // its group.
            if (i == 0) {
                firstHeaderPosition = childAdapterPosition;
                firstHeader = header;
            }

            if (header != null) {
                // The gap sits directly above the child, so the child's top is the header's bottom
                // edge.
                int bottom = child.getTop();
                if (childAdapterPosition == 0 || !header.equals(getHeaderTitle(childAdapterPosition - 1))) {
                    if (viewProvider != null) {
                        // A header view is measured, laid out at width right and height
                        // headerHeight, and cached by adapter position, so later frames only
                        // redraw its cached bitmap.
                        View indexView = headerViewCache.get(childAdapterPosition);
                        if (indexView == null) {
                            indexView = viewProvider.createHeaderView(childAdapterPosition);
                            indexView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            indexView.setDrawingCacheEnabled(true);
                            indexView.layout(0, 0, right, headerHeight);
                            headerViewCache.put(childAdapterPosition, indexView);
                        }
                        c.drawBitmap(indexView.getDrawingCache(), left, bottom - headerHeight, null);
                    } else {
                        c.drawRect(left, bottom - headerHeight, right, bottom, bgPaint);
                        // The text is centred vertically: the middle of the header is bottom -
                        // headerHeight / 2, plus textBaseline.
                        c.drawText(header, left + textPadding, bottom - headerHeight / 2 + textBaseline, textPaint);
                    }
                    // When the next header's bottom is in (h, 2h], the pinned header moves up by
                    // 2h - bottom. With h = 90 and bottom = 150 the offset is -30, so the pinned
                    // header spans -30 to 60 and meets the incoming header's top at 60.
                    if (headerHeight < bottom && bottom <= headerHeight * 2) {
                        adjustOffset = bottom - headerHeight * 2;
                    }
                    headerPositions.put(childAdapterPosition, bottom);
                }
            }
        }

        //绘制在顶部始终显示的component
        if (firstHeader != null) {
            // The translation is wrapped in save and restore, so the push-up applies only to the
            // pinned header.
            c.save();
            c.translate(0, adjustOffset);
            if (viewProvider != null) {
                View indexView = headerViewCache.get(firstHeaderPosition);
                if (indexView == null) {
                    indexView = viewProvider.createHeaderView(firstHeaderPosition);
                    indexView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    indexView.setDrawingCacheEnabled(true);
                    indexView.layout(0, 0, right, headerHeight);
                    headerViewCache.put(firstHeaderPosition, indexView);
                }
                // The pinned header is drawn at the top of the list, over the rows that scroll
                // beneath it.
                c.drawBitmap(indexView.getDrawingCache(), left, 0, null);
            } else {
                c.drawRect(left, 0, right, headerHeight, bgPaint);
                c.drawText(firstHeader, left + textPadding, headerHeight / 2 + textBaseline, textPaint);
            }
            c.restore();
        }
    }


}
