/*
 * Adds nothing to OptionGridAdapter: the constructor passes the context, grid view and items
 * straight up, so all grid behaviour comes from the parent.
 */
package com.baidu.hi.adapter;

import android.content.Context;

import com.baidu.hi.entity.OperationItem;
import com.baidu.hi.widget.OperationGridView;

import java.util.List;

/**
 * The adapter OperationGridView makes: the operation grid's own adapter, OptionGridAdapter.
 */
public class OperationAdapter extends OptionGridAdapter {

    public OperationAdapter(Context context, OperationGridView gridView, List<OperationItem> items) {
        super(context, gridView, items);
    }
}
