package com.baidu.hi.widget.showcase.drawer;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.widget.showcase.target.Target;

/**
 * attach locates the target and must precede draw. Touch queries fall back to false or true until
 * a target is found.
 */
public interface ShowcaseDrawer {
    /**
     * 绘制
     * @param isMove 为false时不绘制
     * @return 是否已绘制
     */
    boolean draw(Canvas canvas, boolean isMove);
    /**
     * @return 当前目标
     */
    Target getTarget();
    /**
     * @return 判断事件是否在气泡内
     */
    boolean isTouchInside(MotionEvent event);
    /**
     * @return 目标是否可触摸，没有目标时为true
     */
    boolean isTouchable(MotionEvent event);
    /**
     * 动态计算位置
     */
    void attach(int width, int height, View anchorView);
}
