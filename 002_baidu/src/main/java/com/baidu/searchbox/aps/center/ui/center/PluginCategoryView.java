/*
 * Builds a section header that inflates a layout resolved through ResourceUtils, colours its title
 * text view, and shows or hides that title depending on the text supplied. Each constructor stores
 * the context and then calls initView. setTitle stores the text and goes through refreshTitle to
 * updateTitle, which applies it to the view.
 */
package com.baidu.searchbox.aps.center.ui.center;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.searchbox.aps.base.utils.ResourceUtils;

public class PluginCategoryView extends LinearLayout {

    private TextView titleView;
    /**
     * Assigned before initView in every constructor, because initView needs it for inflation.
     */
    private Context context;
    private CharSequence title;

    public PluginCategoryView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PluginCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PluginCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true adds the inflated views as children of this layout, so
        // findViewById on the next line can find the title.
        LayoutInflater.from(context).inflate(
                ResourceUtils.getHostLayoutId("aps_center_plugin_preference_category"),
                this, true);
        titleView = (TextView) findViewById(ResourceUtils.getHostIdId("aps_center_title"));
        titleView.setBackgroundColor(ResourceUtils.getHostColor("aps_center_plugin_center_category_bg"));
        titleView.setTextColor(ResourceUtils.getHostColor("aps_center_plugin_preference_category_style_txt_color"));
    }

    private void refreshTitle() {
        updateTitle(this);
    }

    /**
     * Finds the title by id inside v instead of using the field, so v must contain a TextView with
     * that id.
     */
    protected void updateTitle(View v) {
        TextView titleView = (TextView) v.findViewById(ResourceUtils.getHostIdId("aps_center_title"));
        // A null or zero-length title sets the view to GONE, so it takes no space; for example,
        // setTitle("") collapses the title.
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * The new title is applied at once, with no later refresh needed.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        refreshTitle();
    }
}
