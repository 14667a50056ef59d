/*
 * Fixes the set-up order for list subclasses: parameters, then views, listeners and the handler,
 * so each step can use what the earlier ones made.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Base of the app's pull-to-refresh lists. The constructor runs the four set-up steps in order
 * (parameters, views, listeners, handler); the layout editor skips them.
 */
public abstract class BaseListView extends ListView {

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        // These run inside the superclass constructor, before a subclass's own field initializers,
        // so a field set here that also has an initializer at its declaration is overwritten
        // afterwards.
        initParam(context);
        initView(context);
        initListener(context);
        initHandler();
    }

    protected abstract void initParam(Context context);

    protected abstract void initView(Context context);

    protected abstract void initListener(Context context);

    protected abstract void initHandler();
}
