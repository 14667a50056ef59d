/*
 * A single callback given the clicked view and that row's position.
 */
package com.baidu.hi.adapter;

import android.view.View;

/**
 * Click on one item of an icon list in a dialog (DialogParams.adapterConfig).
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
