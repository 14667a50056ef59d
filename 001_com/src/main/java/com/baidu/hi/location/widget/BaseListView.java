/*
 * An abstract ListView base whose constructor returns early in the layout editor; subclasses may
 * use the initialized flag.
 */
package com.baidu.hi.location.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public abstract class BaseListView extends ListView {
	protected boolean initialized = false;
	public BaseListView(Context ctx, AttributeSet attrs) {
		super(ctx,attrs);
		if(isInEditMode()) return;
	}
}
