/*
 * Base for the grid's cell renderers: supplies a layout resource and binds one item.
 */
package com.baidu.hi.eapp.render;

import com.baidu.hi.eapp.viewholder.EappViewHolder;

public abstract class ItemRenderer<T> {
    abstract public int getLayoutId();
    abstract public void bindView(final EappViewHolder holder, final T target, final int position, final int mode);
}
