/*
 * Draws a text tip bubble next to the first shown view among a list of target ids. attach must run
 * before draw: it records the drawing size, creates the offscreen bitmap once and picks the
 * target, building a single TipBubble that later attach calls leave unchanged. Each draw call
 * renders the bubble into that bitmap at the target's current visible rectangle and copies the
 * bitmap onto the canvas. Touch checks are forwarded to the bubble and the target.
 */
package com.baidu.hi.widget.showcase.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.widget.showcase.TipBubble;
import com.baidu.hi.widget.showcase.ViewRectHelper;
import com.baidu.hi.widget.showcase.target.Target;
import com.baidu.hi.widget.showcase.target.TargetItem;
import com.baidu.hi.widget.showcase.target.TargetResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 绘制文字气泡
 */
public class TipsDrawer implements ShowcaseDrawer {

    @Retention(RetentionPolicy.SOURCE)
    public @interface TextPosition {

    }

    private final Paint fillPaint;
    private TargetItem target;
    private TargetResult targetResult;
    private View mView;
    private int mDirection;
    private Bitmap mBitmap;
    private float maxWidth;
    private float minWidth;
    private float textSize;
    private int mTextColor;
    private int mScreenWidth;
    private TipBubble bubble;

    private int topOffset;

    private int screenHeight;


    private float cornerRadius;

    private float arrowSize;
    private float arrowGap;
    private float margin;
    private float padding;

    private ViewRectHelper anchorHelper;

    public TipsDrawer(TargetResult target, View anchorView,
                      int direction, float maxWidth,
                      float minWidth, float arrow_size, float cornerRadius,float textSize,
                      int textColor, float padding) {
        this.targetResult = target;
        mView = anchorView;
        mDirection = direction;
        this.maxWidth = maxWidth;
        this.minWidth = minWidth;
        fillPaint = new Paint();
        // The arrow gap takes the arrow size and the screen margin takes the padding; neither has
        // its own parameter.
        this.arrowGap = arrow_size;
        this.cornerRadius = cornerRadius;
        this.padding = padding;
        this.margin = padding;
        this.arrowSize = arrow_size;

        this.textSize = textSize;
        this.mTextColor = textColor;
        mScreenWidth = anchorView.getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = anchorView.getResources().getDisplayMetrics().heightPixels;
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mView.getContext().getResources().getDisplayMetrics());
    }

    private boolean isShown(View v){
        if(v != null && v.isShown()){
            return true;
        }
        return false;
    }

    /**
     * Runs once, returning at once after a bubble exists. Targets are tried in list order and the
     * first whose view is shown wins; if none is shown, bubble and target stay null and draw does
     * nothing.
     */
    private void locateTarget(int screenHeight){
        if(bubble != null){
            return;
        }
        long timeStart = System.currentTimeMillis();
        List<TargetItem> targets = targetResult.getTargets();
        int i = 0;
        while(i < targets.size()){
            TargetItem item = targets.get(i ++);
            int viewId = item.getId();
            View target = mView.findViewById(viewId);
            if(isShown(target)){
                anchorHelper = new ViewRectHelper(target);

                // 目标太靠近底部时，气泡改为显示在目标上方
                if(screenHeight - anchorHelper.getRect().bottom < screenHeight / 6){
                    // With height 1200 the threshold is 200, so a target ending at 1050 leaves 150
                    // and the bubble switches to direction 1, above it.
                    mDirection = 1;
                }

                if(bubble == null) {
                    // The target's extra gap is in dp and is converted to pixels before being
                    // added to the arrow gap.
                    bubble = new TipBubble(maxWidth, minWidth, arrowGap + dpToPx(item.getExtraGap()), (int)cornerRadius, padding, arrowSize, margin, mDirection, textSize, mTextColor);
                }
                this.target = item;
                break;
            }
        }

    }

    /**
     * 执行绘制
     */
    @Override
    public boolean draw(Canvas canvas, boolean isMove) {
        // Draws only when isMove is true and a target and bubble were found in attach; returns
        // true only when the bubble was drawn.
        if (anchorHelper != null && !anchorHelper.isEmpty() && bubble != null && isMove){
            Rect rect = anchorHelper.findVisibleRect(mScreenWidth, screenHeight);
            if(rect != null){
                if (topOffset > 0){
                    // Shifts the canvas up by the difference between display height and attached
                    // height.
                    canvas.translate(0, -topOffset);
                }
                canvas.save();
                // Cleared each frame so a bubble from an earlier position does not remain in the
                // reused bitmap.
                mBitmap.eraseColor(Color.TRANSPARENT);
                Canvas tipsCanvas = new Canvas(mBitmap);
                // Set every frame before computePosition, which needs its layout; TipBubble skips
                // the rebuild when the text is unchanged.
                bubble.setText(target.getText());
                bubble.computePosition(mBitmap.getWidth(), rect);
                bubble.draw(tipsCanvas);

                canvas.drawBitmap(mBitmap, 0, 0, fillPaint);
                canvas.restore();
                return true;
            }
        }
        return false;
    }

    @Override
    public Target getTarget() {
        return target;
    }

    @Override
    public void attach(int width, int height, View anchorView) {
        this.topOffset = screenHeight - height;
        this.mView = anchorView;
        // The bitmap keeps the size from the first attach; later calls with other sizes reuse it.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        // Uses the attached height, not the display height, for the near-bottom test.
        locateTarget(height);
    }

    @Override
    public boolean isTouchInside(MotionEvent event) {
        if(bubble != null) {
            return bubble.isTouched(event);
        }
        return false;
    }

    @Override
    public boolean isTouchable(MotionEvent event) {
        // When no target was found, touches are treated as allowed.
        if (target != null) {
            return target.isTouchable();
        }
        return true;
    }
}
