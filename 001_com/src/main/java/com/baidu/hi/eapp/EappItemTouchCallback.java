/*
 * Drives drag-and-drop reordering in the app center list through ItemTouchHelper, rearranging the
 * adapter's data list in place. During a drag, canDropOver decides which rows may trade places,
 * onMove rearranges the shared list and tells the adapter, and clearView resets the dragged row
 * and logs a report when the gesture ends. Swiping is off, and a long press starts a drag unless
 * setLongPressDragEnabled(false) was called.
 */
package com.baidu.hi.eapp;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.baidu.hi.eapp.adapter.EappCenterAdapter;
import com.baidu.hi.eapp.entity.EappCategory;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logreport.EappReport;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.email.R;
import com.baidu.hi.utils.LocalLogForwarder;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;

import java.util.Collections;

public class EappItemTouchCallback
  extends ItemTouchHelper.Callback
{
  private final EappCenterAdapter adapter;
  /**
   * Read by ItemTouchHelper through isLongPressDragEnabled; when false, a long press no longer
   * starts a drag.
   */
  private boolean longPressDragEnabled = true;
  
  public EappItemTouchCallback(EappCenterAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target)
  {
    // Both positions index the adapter's data list directly, so that list must stay in step with
    // the laid-out rows. Category headers never move. An app may drop only on another app of the
    // same view type, and only if they share a class id or both are common apps. Any other pair of
    // apps shows a hint toast and refuses the drop.
    int currentPosition = current.getLayoutPosition();
    int targetPosition = target.getLayoutPosition();
    EappViewType currentItem = (EappViewType)this.adapter.getDataList().get(currentPosition);
    EappViewType targetItem = (EappViewType)this.adapter.getDataList().get(targetPosition);
    if ((currentItem instanceof EappCategory)) {
      return false;
    }
    if (targetItem.getViewType() == currentItem.getViewType())
    {
      if (((currentItem instanceof EappEntity)) && ((targetItem instanceof EappEntity)))
      {
        if (((EappEntity)currentItem).getClassId() == ((EappEntity)targetItem).getClassId()) {
          return true;
        }
        if ((((EappEntity)currentItem).isCommon()) && (((EappEntity)targetItem).isCommon())) {
          return true;
        }
        ToastUtil.showHint(R.string.eapp_move_hint);
        return false;
      }
      return false;
    }
    return false;
  }
  
  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder)
  {
    super.clearView(recyclerView, holder);
    // Resource id 0 removes whatever background the row was given during the drag.
    holder.itemView.setBackgroundResource(0);
    LocalLogForwarder.getInstance().report(new EappReport(14));
  }
  
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder)
  {
    // 15 combines UP, DOWN, LEFT and RIGHT, so rows can be dragged in every direction; the swipe
    // flags are 0.
    return makeMovementFlags(15, 0);
  }
  
  public boolean isItemViewSwipeEnabled()
  {
    return false;
  }
  
  public boolean isLongPressDragEnabled()
  {
    return this.longPressDragEnabled;
  }
  
  @Override
  public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive)
  {
    super.onChildDraw(canvas, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
  }
  
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
  {
    try
    {
      int from = source.getLayoutPosition();
      int to = target.getLayoutPosition();
      if ((from + 1 != to) && (from - 1 != to))
      {
        // Move the item step by step so the items in between keep their order
        if (from < to)
        {
          // For example, from 2 to 5 swaps (2,3), (3,4), (4,5): the dragged item lands at 5 and
          // the items that were at 3 to 5 shift to 2 to 4, which matches what notifyItemMoved(2,
          // 5) animates.
          for (int i = from; i < to; i++) {
            Collections.swap(this.adapter.getDataList(), i, i + 1);
          }
        }
        else
        {
          for (int i = from; i > to; i--) {
            Collections.swap(this.adapter.getDataList(), i, i - 1);
          }
        }
      }
      else
      {
        Collections.swap(this.adapter.getDataList(), from, to);
      }
      this.adapter.notifyItemMoved(from, to);
      return true;
    }
    catch (Exception e)
    {
      // Any failure, such as a position outside the list, is logged and reported as a refused move
      // rather than thrown.
      LogUtil.E("SimpleItemTouchHelperCallback", "onMove:: 移动过程中发生异常 e->" + e.getMessage());
      return false;
    }
  }
  
  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState)
  {
    super.onSelectedChanged(holder, actionState);
  }
  
  public void onSwiped(RecyclerView.ViewHolder holder, int direction) {}
  
  public void setLongPressDragEnabled(boolean enabled)
  {
    this.longPressDragEnabled = enabled;
  }
}
