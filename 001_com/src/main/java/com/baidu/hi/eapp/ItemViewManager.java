/*
 * Keeps one renderer per view type and routes binding and layout lookups to it by type.
 */
package com.baidu.hi.eapp;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;

import com.baidu.hi.eapp.render.ItemRenderer;
import com.baidu.hi.eapp.viewholder.EappViewHolder;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.utils.LogUtil;

public class ItemViewManager<T>
{
  private final SparseArrayCompat<ItemRenderer<T>> delegates = new SparseArrayCompat();
  
  private ItemRenderer<T> getItemViewDelegate(int viewType)
  {
    return (ItemRenderer)this.delegates.get(viewType);
  }
  
  public ItemViewManager addItemView(ItemRenderer<T> renderer, int viewType)
  {
    // Null renderers and repeated types are ignored, so the first renderer for a type wins; it
    // returns this for chaining.
    if ((renderer == null) || (this.delegates.get(viewType) != null)) {
      return this;
    }
    LogUtil.I("ItemViewManager", "addItemView:: type->" + viewType);
    this.delegates.put(viewType, renderer);
    return this;
  }
  
  public void convert(RecyclerView.ViewHolder holder, int position, T item, int count)
  {
    // The item is read as an EappViewType to get its type, and a type with no renderer raises
    // IllegalArgumentException.
    ItemRenderer renderer = (ItemRenderer)this.delegates.get(((EappViewType)item).getViewType());
    if (renderer == null) {
      throw new IllegalArgumentException("can not convert");
    }
    renderer.bindView((EappViewHolder)holder, item, position, count);
  }
  
  public int getItemLayoutId(int viewType)
  {
    // Expects a renderer to be registered for viewType.
    return getItemViewDelegate(viewType).getLayoutId();
  }
}
