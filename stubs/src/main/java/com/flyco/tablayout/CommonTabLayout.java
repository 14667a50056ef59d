/*
 * Stand-in for the FlycoTabLayout library's CommonTabLayout (com.flyco.tablayout), which can't be
 * had here: a row of equal-width tabs, one per TabEntity, each its title under its icon. The
 * current tab shows its selected icon and a highlighted title. Tapping another tab makes it
 * current and tells the TabSelectListener; tapping the current one tells it of the reselection.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.TabEntity;
import com.flyco.tablayout.listener.TabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's CommonTabLayout, this stub draws no indicator, underline or divider and
 * reads no styling attributes.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#3A7CF0");
    private static final int COLOR_UNSELECTED = Color.parseColor("#666666");

    private final List<TabEntity> tabs = new ArrayList<>();
    private TabSelectListener listener;
    private int currentTab;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * FlycoTabLayout's setTabData throws IllegalStateException on a null or empty list; this stub
     * takes an empty list and simply shows no tabs.
     */
    public void setTabData(ArrayList<? extends TabEntity> tabData) {
        tabs.clear();
        tabs.addAll(tabData);
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setText(tabs.get(i).getTitle());
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) {
                            listener.onTabReselected(position);
                        }
                    } else {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.selectTab(position);
                        }
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentTab >= tabs.size()) {
            currentTab = 0;
        }
        updateTabs();
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    /** Makes the tab current without telling the listener, as the app shows its page itself. */
    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            TabEntity entity = tabs.get(i);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
            tab.setSelected(selected);
            int icon = selected ? entity.getSelectedIcon() : entity.getUnselectedIcon();
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }
}
