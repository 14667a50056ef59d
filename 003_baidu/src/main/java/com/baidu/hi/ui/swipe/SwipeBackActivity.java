/*
 * Base activity for screens that close when dragged from the left edge. onCreate sets the window
 * background to the shared screenshot in SwipeBackLayout.bitmap, if there is one, and builds the
 * layout. onPostCreate then moves the content the subclass has already set into that layout.
 * Subclasses can turn the gesture off or leave the status bar colour alone.
 */
package com.baidu.hi.ui.swipe;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.baidu.hi.R;

/**
 * 可滑动返回的页面：内容放在 SwipeBackLayout 里，窗口背景是上一页面的截图，
 * 从左边缘拖动即露出上一页面并关闭本页面。
 */
public abstract class SwipeBackActivity extends FragmentActivity {

    /**
     * 为 true 时在 onPostCreate 中把状态栏设为标题栏的颜色；对话框形式的页面置为 false
     */
    protected boolean needTitleColor = true;

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no screenshot the window keeps its theme background, and a drag reveals that
        // instead.
        if (SwipeBackLayout.bitmap != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), SwipeBackLayout.bitmap));
        }
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done here and not in onCreate, because the subclass's content must already be in the
        // window to be moved.
        swipeBackLayout.attachToActivity(this);
        // setStatusBarColor exists only from API 21, so older systems keep their default colour.
        if (needTitleColor && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.c_6));
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        // Usable only after onCreate, which builds the layout.
        swipeBackLayout.setEnableGesture(enable);
    }
}
