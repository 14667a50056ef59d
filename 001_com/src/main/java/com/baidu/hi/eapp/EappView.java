package com.baidu.hi.eapp;

import com.baidu.hi.PresenterView;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.DeleteEappEvent;
import com.baidu.hi.eapp.viewtype.EappViewType;

import java.util.List;

/**
 * Callbacks the eapp presenter uses to drive its screen; the presenter posts the UI-changing calls
 * to the main thread.
 */
public abstract interface EappView
  extends PresenterView
{
  public abstract void hideLoading();
  
  public abstract void init();
  
  public abstract void onDeleteEapp(DeleteEappEvent event);
  
  public abstract void onEappRemoved(long agentId);
  
  public abstract void onEditFailed();
  
  public abstract void setNewMark(long agentId, int mark);
  
  public abstract void setUnreadCount(long agentId, int count);
  
  public abstract void showEappDetail(EappEntity eapp);
  
  /**
   * Used after an edit is saved; the counts come from the common and categorized lists passed in.
   */
  public abstract void showEappLists(List<EappViewType> commonItems, List<EappViewType> categorizedItems, int unreadCount, int newCount);
  
  /**
   * Used after the first load; eappCount is 0 when no eapp list was found.
   */
  public abstract void showEapps(int unreadCount, int newCount, List<EappViewType> commonItems, List<EappViewType> categorizedItems, int eappCount);
  
  public abstract void showLoading();
  
  public abstract void update();
  
  public abstract void updateEappStatus(long agentId, long extra, int status);
  
  /**
   * The lists EappPresenter built from the stored apps: all of them (usual apps and category
   * headers first) and the suggested ones.
   */
  public abstract void showEapps(List<EappViewType> items, List<EappViewType> suggestedItems);
  
  public abstract void setEappState(long agentId, int state);
  
  public abstract void setProgress(long agentId, int progress);
  
  /** The unread count of an app, named by its agent id or its app agent id. */
  public abstract void setUnreadCount(long agentId, long appAgentId, int count);
  
  public abstract void updateEappView(long agentId);
  
  public abstract void startEditMode();
  
  public abstract void exitEditMode();
}
