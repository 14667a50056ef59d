/*
 * A pull-to-refresh header with no status display. Its inner content starts at zero height and is
 * resized by the owning list. Each height set above 30 px posts a GlobalSearchDataChange event
 * from a TaskExecutor task. setState does nothing, and getVisiableHeight reads the laid-out
 * height, so it lags a new height until the next layout.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.qr.R;
import com.baidu.hi.search.event.GlobalSearchDataChange;

public class PullRefreshSimpleListViewHeader extends LinearLayout {

    private LinearLayout contentView;

    public PullRefreshSimpleListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshSimpleListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        // Zero height keeps the header collapsed until the list sets one; bottom gravity keeps the
        // content at the header's lower edge.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.simple_refresh_header_content, null);
        addView(contentView, lp);
        setGravity(Gravity.BOTTOM);
    }

    public int getVisiableHeight() {
        return contentView.getHeight();
    }

    public void setBg(int resID) {
        contentView.setBackgroundColor(resID);
    }

    /**
     * Accepts states but shows none of them.
     */
    public void setState(int state) {
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to zero.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) contentView
                .getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
        // Every call above 30 px posts a fresh event, so a drag posts one per step once it passes
        // that height.
        if (height > 30) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalSearchDataChange change = new GlobalSearchDataChange();
                    HiApplication.getInstance().postEvent(change);
                }
            });
        }
    }
}
