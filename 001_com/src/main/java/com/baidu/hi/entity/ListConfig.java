/*
 * Bundles what a list display needs. The root view, layout resource and context are set at
 * construction; gravity, animation style, icons, labels and the item click listener are assigned
 * directly afterwards.
 */
package com.baidu.hi.entity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

public class ListConfig {
    public final View rootView;
    public int gravity;
    public Context context;
    public final int layoutRes;
    public int animStyle;
    public Integer[] iconIds;
    public String[] labels;
    public AdapterView.OnItemClickListener itemClickListener;
    public ListConfig(View view, int layoutRes, Context context){
        rootView = view;
        this.layoutRes = layoutRes;
        this.context = context;
    }
}
