/*
 * Callbacks for an expression grid: a tap, a long press together with its views, and the release
 * that ends that long press, which carries no expression.
 */
package com.baidu.hi.listener;

import android.view.View;

import com.baidu.hi.entity.Expression;

/**
 * 表情面板的点击监听.
 */
public interface ExpressClickListener {
    void onExpressClickListener(Expression expression);

    /** A long press on an expression: the grid, the pressed item and its expression. */
    void onExpressLongClickListener(View v, View b, Expression expression);

    /** The finger was lifted after a long press. */
    void onExpressUpListener();
}
