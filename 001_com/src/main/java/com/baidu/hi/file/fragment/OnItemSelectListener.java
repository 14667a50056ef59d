/*
 * Callback pair reporting an item position becoming selected or deselected.
 */
package com.baidu.hi.file.fragment;

/**
 * item选择监听
 *
 */
interface OnItemSelectListener {

    void onItemSelected(int position);

    void onItemDeselected(int position);

}
