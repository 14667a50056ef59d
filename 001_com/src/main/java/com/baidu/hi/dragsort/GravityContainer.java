/*
 * Sizes itself to its first child and pins that child to its top or bottom edge; any further
 * children are neither measured nor laid out.
 */
package com.baidu.hi.dragsort;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 按重力方向把第一个子视图放在顶部或底部的容器
 */
public class GravityContainer extends ViewGroup {

	private int mGravity = Gravity.TOP;

	public GravityContainer(Context context) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public int getGravity() {
		return mGravity;
	}

	@Override
	protected void onLayout(boolean changed, int arg1, int arg2, int arg3, int arg4) {
		View view = getChildAt(0);
		if (view == null) {
			return;
		}
		// Any gravity other than TOP puts the child at the bottom. For a 300 px tall container and
		// an 80 px child, the child spans 220 to 300.
		if (Gravity.TOP == mGravity) {
			view.layout(0, 0, getMeasuredWidth(), view.getMeasuredHeight());
		} else {
			view.layout(0, getMeasuredHeight() - view.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);

		View content = getChildAt(0);
		if (content == null) {
			setMeasuredDimension(width, 0);
			return;
		}

		// A child that asks for layout is re-measured with unspecified height, so it reports its
		// full natural height.
		if (content.isLayoutRequested()) {
			measureChild(content, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}

		int newHeight = height;

		// Only an unspecified height is derived: a positive layout-params height wins, otherwise
		// the child's height is used. EXACTLY and AT_MOST keep the spec size, so AT_MOST 500 gives
		// 500 even for an 80 px child.
		switch (mode) {
			case MeasureSpec.UNSPECIFIED:
				final ViewGroup.LayoutParams lp = getLayoutParams();
				if (lp.height > 0) {
					newHeight = lp.height;
				} else {
					newHeight = content.getMeasuredHeight();
				}
				break;
		}
		setMeasuredDimension(width, newHeight);
	}

}
