/*
 * Wraps a message row as a LinearLayout that can be switched into batch-delete mode, where it
 * takes every touch away from its children.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 包装根view
 */
public class WapperView extends LinearLayout {
    
   private boolean batchDelete;
    
    public WapperView(Context context) {
        super(context);
    }

    public WapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 默认返回false，
     * 批量删除时拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true hands the gesture to this view's onTouchEvent and sends ACTION_CANCEL to
        // the child that had it.
        return batchDelete;
    }
    /**
     * 设置是否批量删除状态
     * @param batchDelete 是否处于批量删除状态
     */
    public void setBatchDeleteView(boolean batchDelete){
        this.batchDelete = batchDelete;
    }
}
