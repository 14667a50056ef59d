/*
 * A LinearLayout that acts as a switchable panel and hands every panel and layout contract call to
 * one KPSwitchPanelHelper. The helper is built from the view itself and its XML attributes, so the
 * panel's state is kept in the helper, not here. While measuring, the helper supplies the width
 * and height specs that LinearLayout uses. Each setVisibility request goes to the helper first,
 * and the helper can swallow it.
 */
package com.baidu.hi.kpswitch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.hi.kpswitch.KPSwitchLayoutContract;
import com.baidu.hi.kpswitch.KPSwitchPanelContract;
import com.baidu.hi.kpswitch.helper.KPSwitchPanelHelper;

public class KPSwitchPanelLinearLayout extends LinearLayout
        implements KPSwitchPanelContract, KPSwitchLayoutContract {

    /**
     * Assigned in every constructor right after the super call, and the overrides below use it
     * without a null check.
     */
    private KPSwitchPanelHelper panelHelper;

    public KPSwitchPanelLinearLayout(final Context context) {
        super(context);
        initPanel(null);
    }

    public KPSwitchPanelLinearLayout(final Context context, final AttributeSet atts) {
        super(context, atts);
        initPanel(atts);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KPSwitchPanelLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPanel(attrs);
    }

    private void initPanel(final AttributeSet atts) {
        // 同时向KPSwitchPanelHelper传入LayoutContract基类和PanelContract基类对象
        panelHelper = new KPSwitchPanelHelper(this, atts);
    }

    @Override
    public void setPanelShown(final boolean isShown) {
        panelHelper.updatePanelShown(isShown);
    }

    @Override
    public boolean isPanelShown() {
        return panelHelper.isPanelShowing();
    }

    @Override
    public void show() {
        // Calls the base setVisibility directly, so filterSetVisibility below is skipped and this
        // VISIBLE cannot be vetoed.
        super.setVisibility(VISIBLE);
    }

    @Override
    public void hidePanel() {
        panelHelper.handleHide();
    }

    @Override
    public void setKeyboardHeight(final int keyboardHeight) {
        panelHelper.applyKeyboardHeight(keyboardHeight);
    }

    @Override
    public boolean isVisible() {
        return panelHelper.isVisible();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Index 0 replaces widthMeasureSpec and index 1 replaces heightMeasureSpec; LinearLayout
        // measures with these, not with the incoming specs.
        int[] dimens = panelHelper.processOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(dimens[0], dimens[1]);
    }

    public void setIgnoreRecommendHeight(final boolean ignoreRecommendHeight) {
        panelHelper.setIgnoreRecommendHeight(ignoreRecommendHeight);
    }

    @Override
    public void setVisibility(final int visibility) {
        // A true result means the helper handled the request, so the view's own visibility stays
        // as it was.
        if (panelHelper.filterSetVisibility(visibility)) {
            return;
        }
        super.setVisibility(visibility);
    }
}
