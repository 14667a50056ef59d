/*
 * Turns an Activity's existing input views into a panel that shows only the emoticon grid. The
 * constructor looks up the radio group, content container and view pager once. setupPanel hides
 * every other tab and the container, then builds the pager adapter from one inflated page. The
 * adapter only exists after setupPanel, so setEmoticonEnabled and updateSpacing act on it only
 * afterwards. bindExpressListener and restoreExpressListener swap ExpressGridView's static click
 * listener and put back the previous one.
 */
package com.baidu.hi.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.adapter.ExpressionPagerAdapter;
import com.baidu.hi.listener.ExpressClickListener;
import com.baidu.hi.kpswitch.util.KeyboardUtil;
import com.baidu.hi.widget.ExpressGridView;
import com.baidu.hi.widget.ExpressionViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板
 */
public class ExpressionPanel {

    private final Activity mActivity;
    private RadioGroup radioGroup;
    private RelativeLayout expressionContainer;
    private ExpressionViewPage expressionViewPage;

    private ExpressionPagerAdapter mAdapter;
    private ExpressClickListener savedListener;

    /**
     * A null Activity throws at once. The three views are looked up here, so the Activity's layout
     * must already be set; later code checks each for null.
     */
    public ExpressionPanel(Activity mActivity) {
        this.mActivity = mActivity;

        if (mActivity != null) {
            radioGroup = (RadioGroup) mActivity.findViewById(R.id.rg_view);
            expressionContainer = (RelativeLayout) mActivity.findViewById(R.id.expression_container);
            expressionViewPage = (ExpressionViewPage) mActivity.findViewById(R.id.expression_view_page);
        } else {
            throw new NullPointerException("Activity must not Null");
        }
    }

    /**
     * 绑定listener
     * @param listener
     */
    public void bindExpressListener(ExpressClickListener listener) {
        // The current static callback is saved only when it is a Chat; any other earlier listener
        // is simply replaced. Then the new listener is installed.
        ExpressClickListener callback = ExpressGridView.getCallBackClick();
        if (callback instanceof Chat) {
            savedListener = callback;
        }
        ExpressGridView.setBaseExpressListener(listener);
    }

    /**
     * 启用/禁用表情
     * @param enabled true/false
     */
    public void setEmoticonEnabled(boolean enabled) {
        if (mAdapter != null) {
            mAdapter.setEmoticonEnabled(enabled);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新行距
     */
    public void updateSpacing() {
        // Spacing comes from the default panel height, the same way as in setupPanel. mAdapter is
        // assigned only in setupPanel, so this must be called after it.
        int spacing = PreferenceUtil.getVerticalSpacing(
                KeyboardUtil.getDefaultPanelHeight(mActivity.getResources())
        );
        mAdapter.setVerticalSpacing(spacing);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 恢复之前保存的监听
     */
    public void restoreExpressListener() {
        // Puts back the listener saved by bindExpressListener, then forgets it, so a second call
        // does nothing.
        if (savedListener != null) {
            ExpressGridView.setBaseExpressListener(savedListener);
            savedListener = null;
        }
    }


    /**
     * 在Activity中显示表情Panel
     */
    @SuppressLint("InflateParams")
    public void setupPanel() {
        // 隐藏radioGroup中除表情外的按钮
        if (radioGroup != null) {
            // Every child except the emoticon radio button is set to GONE, leaving that button as
            // the only tab.
            for (int i = 0; i < radioGroup.getChildCount(); ++i) {
                View view = radioGroup.getChildAt(i);
                if (view != null && view.getId() != R.id.img_emoticon_radiobutton) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        // 隐藏内容块
        if (expressionContainer != null) {
            expressionContainer.setVisibility(View.GONE);
        }

        // 构造父容器
        List<View> views = new ArrayList<View>();
        // The pager gets a single page, the inflated emoticon grid, inflated with no parent.
        View page01 = mActivity.getLayoutInflater().inflate(R.layout.layout_expression_gridview, null);
        views.add(page01);

        // 构建Adapter
        mAdapter = new ExpressionPagerAdapter(views, mActivity.getApplicationContext());

        // The adapter gets the application context and a vertical spacing derived from the default
        // panel height, before being attached to the pager.
        int spacingMode = KeyboardUtil.getDefaultPanelHeight(
                mActivity.getResources());
        int spacing = PreferenceUtil.getVerticalSpacing(spacingMode);
        mAdapter.setVerticalSpacing(spacing);
        if (expressionViewPage != null) {
            expressionViewPage.setAdapter(mAdapter);
        }
    }
}
