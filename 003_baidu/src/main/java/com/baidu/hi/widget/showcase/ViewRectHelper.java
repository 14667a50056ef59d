/*
 * Wraps one view and reports its on-screen visible rectangle for placing a tip.
 */
package com.baidu.hi.widget.showcase;

import android.graphics.Rect;
import android.view.View;

public class ViewRectHelper{
    private View mView;
    public ViewRectHelper(View view) {
        mView = view;
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * Returns the view's global visible rectangle only when some part is visible locally, its
     * bottom is not below screenHeight and its left is not past screenWidth; otherwise returns
     * null.
     */
    public Rect findVisibleRect(int screenWidth, int screenHeight) {
        Rect rect = new Rect();
        if(mView.getLocalVisibleRect(rect)) {
            Rect globalRect = getRect();
            if(globalRect != null){
                if(globalRect.bottom > screenHeight || globalRect.left > screenWidth){//控件超出屏幕范围
                    return null;
                }else{
                    return globalRect;
                }
            }
        }
        return null;
    }
    public Rect getRect() {
        Rect rect = new Rect();
        mView.getGlobalVisibleRect(rect);
        return rect;
    }
}
