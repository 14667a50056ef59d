/*
 * Handles the result of saving an edited app order. On failure it shows a toast, tells the view on
 * the main thread, and reloads the apps when asked. On success it applies the presenter's edited
 * items to the app list, stores the agent ids of type-1 apps, rebuilds both lists and their counts
 * from the database, and posts them to the view.
 */
package com.baidu.hi.eapp;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.email.R;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

class EappPresenter$3
  implements EappLogic.EditCallback
{
  final EappPresenter presenter;
  final List eapps;
  
  EappPresenter$3(EappPresenter presenter, List eapps)
  {
    this.presenter = presenter;
    this.eapps = eapps;
  }
  
  @Override
  public void onEditResult(boolean refresh)
  {
    ToastUtil.showToast(R.string.send_intent_not_found_activity);
    HiApplication.getInstance().runOnMainThread(new Runnable()
    {
      @Override
      public void run()
      {
        ((EappView)EappPresenter.getViewForEditFailure(EappPresenter$3.this.presenter)).onEditFailed();
      }
    });
    if (refresh) {
      EappLogic.getInstance().refreshEapps();
    }
  }
  
  @Override
  public void onEditSuccess()
  {
    EappLogic.getInstance().syncEappOrder(this.presenter.editedItems, this.eapps);
    // Ids are collected in list order after syncEappOrder has run, and entries that are not apps,
    // such as category headers, are skipped.
    List agentIds = new ArrayList();
    if (this.eapps != null)
    {
      for (EappViewType item : (List<EappViewType>) this.eapps) {
        if ((item instanceof EappEntity) && (((EappEntity)item).getEappType() == 1)) {
          agentIds.add(Long.valueOf(((EappEntity)item).getAgentId()));
        }
      }
    }
    EappCategoryDatabase.getInstance().updateAgentIds(1, agentIds);
    List eappList = EappDao.getInstance().getEappListForCorp();
    EappLogic.getInstance().removeHiddenItems(eappList);
    // Categories are used as stored here, without the authed-corp filter applied when the page
    // first loads.
    List categories = EappCategoryDatabase.getInstance().getAllSorted();
    final List categorizedItems = this.presenter.buildCategorizedItems(eappList, categories);
    final List commonItems = this.presenter.buildCommonItems(eappList, categories);
    final int unreadCount = EappLogic.getInstance().getUnreadCountSum(commonItems);
    final int newCount = EappLogic.getInstance().countNewEapps(eappList, categorizedItems);
    HiApplication.getInstance().runOnMainThread(new Runnable()
    {
      @Override
      public void run()
      {
        // editedItems is emptied on the main thread just before the view gets the rebuilt lists,
        // after syncEappOrder has used it on the calling thread.
        EappPresenter$3.this.presenter.editedItems.clear();
        ((EappView)EappPresenter.getViewForEditSuccess(EappPresenter$3.this.presenter)).showEappLists(commonItems, categorizedItems, unreadCount, newCount);
      }
    });
  }
}
