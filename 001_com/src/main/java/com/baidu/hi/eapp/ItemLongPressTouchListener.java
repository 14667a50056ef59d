/*
 * Reports long presses on RecyclerView rows to a subclass as the data item under the finger. Every
 * touch event, intercepted or not, goes to one gesture detector. Its long-press callback maps the
 * touched child to its layout position and looks that position up in the data list.
 */
package com.baidu.hi.eapp;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.eapp.viewtype.EappViewType;

import java.util.List;

public abstract class ItemLongPressTouchListener
  implements RecyclerView.OnItemTouchListener
{
  List<EappViewType> data;
  private final GestureDetectorCompat mGestureDetector;
  final RecyclerView recyclerView;
  
  public ItemLongPressTouchListener(RecyclerView recyclerView, List<EappViewType> data)
  {
    this.recyclerView = recyclerView;
    this.mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new LongPressGestureListener());
    this.data = data;
  }
  
  protected abstract void onItemLongPress(EappViewType item);
  
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
  
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent event)
  {
    this.mGestureDetector.onTouchEvent(event);
  }
  
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event)
  {
    this.mGestureDetector.onTouchEvent(event);
    // Returning false never claims the gesture, so scrolling, clicks and drags still reach the
    // list and its rows.
    return false;
  }
  
  /**
   * Call this when the adapter's list is replaced, so that positions keep indexing the same items.
   */
  public void setData(List<EappViewType> data)
  {
    this.data = data;
  }
  
  class LongPressGestureListener
    extends GestureDetector.SimpleOnGestureListener
  {
    LongPressGestureListener() {}
    
    public void onLongPress(MotionEvent event)
    {
      View child = ItemLongPressTouchListener.this.recyclerView.findChildViewUnder(event.getX(), event.getY());
      if (child != null)
      {
        int position = ItemLongPressTouchListener.this.recyclerView.getChildViewHolder(child).getLayoutPosition();
        // A null list, or a position past its end as when data lags behind the layout, means the
        // press is ignored.
        if ((ItemLongPressTouchListener.this.data != null) && (position < ItemLongPressTouchListener.this.data.size())) {
          ItemLongPressTouchListener.this.onItemLongPress(ItemLongPressTouchListener.this.data.get(position));
        }
      }
    }
  }
}
