/*
 * A GridView of operation items backed by an OperationAdapter that forwards item clicks to an
 * InputCallback. Construction creates an empty list, builds the adapter from it, and registers the
 * view as its own click and selection listener. setList later swaps in a new list and builds a new
 * adapter from it. Clicks are rate-limited through a ClickThrottle keyed on this class and reach
 * the callback only when the position falls inside the adapter's items.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;

import com.baidu.hi.adapter.OperationAdapter;
import com.baidu.hi.listener.InputCallback;
import com.baidu.hi.entity.OperationItem;
import com.baidu.hi.utils.ClickThrottle;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示操作菜单的gridview
 */
public class OperationGridView extends GridView implements OnItemClickListener,
        OnItemSelectedListener {
    private OperationAdapter adapter = null;
    private InputCallback callbackListener;
    public List<OperationItem> list;

    public OperationGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initParam(context);
        initView(context);
        initHandler();
        initListener(context);
    }

    private OperationGridView(final Context context, final AttributeSet attrs, final List<OperationItem> info) {
        super(context, attrs);
        list = info;
        initParam(context);
        initView(context);
        initHandler();
        initListener(context);
    }

    private OperationGridView(final Context context, final List<OperationItem> info) {
        super(context);
        list = info;
        initParam(context);
        initView(context);
        initHandler();
        initListener(context);
    }

    private void initHandler() {
    }

    private void initListener(final Context context) {
        setOnItemClickListener(this);
        setOnItemSelectedListener(this);
    }

    private void initParam(final Context context) {
        list = new ArrayList<>();
    }

    private void initView(final Context context) {
        // The adapter receives this view and the current list; refreshAdapter notifies whichever
        // adapter was built here last.
        adapter = new OperationAdapter(context, this, list);
        setAdapter(adapter);
    }

    /**
     * Appends input elements from index offset up to, but not including, limit to output, stopping
     * at the end of input. For offset 2, limit 5 and a 4-item input, indexes 2 and 3 are copied.
     * An offset greater than limit, or a null input, leaves output unchanged.
     */
    public void copyRange(final int offset, final int limit, final List<OperationItem> output,
                          final List<OperationItem> input) {
        if (offset > limit) {
            return;
        }
        if (input == null) {
            return;
        }
        List<OperationItem> tempList = new ArrayList<>();
        int length = input.size();
        for (int i = offset; i < limit && i < length; i++) {
            tempList.add(input.get(i));
        }
        output.addAll(tempList);
    }

    /**
     * Acts on the adapter from the latest initView call.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public InputCallback getCallBackClick() {
        return callbackListener;
    }

    public List<OperationItem> getList() {
        return list;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Clicks the throttle rejects are dropped without reaching the callback.
        if (ClickThrottle.get(OperationGridView.class).isClickAllowed()) {
            // The bound is checked against adapter.items rather than list, and with no callback
            // set the click is ignored.
            if (callbackListener != null && position < adapter.items.size()) {
                callbackListener.onOperationListener(adapter.items.get(position));
            }
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Only one callback is kept; a later call replaces it, and null stops click forwarding.
     */
    public void setBaseOperationListener(final InputCallback listener) {
        callbackListener = listener;
    }

    /**
     * 设置列表
     * @param pList 列表
     */
    public void setList(final List<OperationItem> pList) {
        // The field is replaced and the adapter is re-created from the new list.
        this.list = pList;
        initView(getContext());
    }
}
