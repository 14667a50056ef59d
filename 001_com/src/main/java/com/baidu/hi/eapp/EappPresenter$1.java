/*
 * Loads the app center contents off the UI thread and hands them to the view. It reads the sorted
 * categories and keeps only those for unauthed corps when the current corp is not authed. It then
 * loads the corp's apps, drops hidden ones, and builds the categorized list, the common list, the
 * unread total and the count of new apps. The finished values are posted to the host fragment's
 * activity, so the view is updated on the UI thread.
 */
package com.baidu.hi.eapp;

import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.ui.HostFragment;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

class EappPresenter$1
  implements Runnable
{
  final EappPresenter presenter;
  
  EappPresenter$1(EappPresenter presenter)
  {
    this.presenter = presenter;
  }
  
  @Override
  public void run()
  {
    List categories = EappCategoryDatabase.getInstance().getAllSorted();
    List visibleCategories;
    if (CorpLogic.getInstance().isCurrentCorpAuthed())
    {
      visibleCategories = categories;
    }
    else
    {
      // A corp that is not authed only sees the categories meant for unauthed corps
      visibleCategories = new ArrayList();
      for (EappCategoryJsonEntity category : (List<EappCategoryJsonEntity>) categories) {
        if (category.isUnAuthedCategory()) {
          visibleCategories.add(category);
        }
      }
    }
    EappLogic.getInstance().setCategories(visibleCategories);
    List eapps = EappDao.getInstance().getEappListForCorp();
    // Hidden apps are removed before counting, so eappCount and both built lists cover only
    // visible apps; a null list counts as 0.
    EappLogic.getInstance().removeHiddenItems(eapps);
    final int eappCount;
    if (eapps == null) {
      eappCount = 0;
    } else {
      eappCount = eapps.size();
    }
    SdUrlManager.getInstance().setEappEntities(eapps);
    // The flag is only cleared here, when more than one app remains; a run with one app or none
    // leaves it as it was.
    if ((eapps != null) && (eapps.size() > 1)) {
      this.presenter.hasAtMostOneEapp = false;
    }
    final List categorizedItems = this.presenter.buildCategorizedItems(eapps, visibleCategories);
    final List commonItems = this.presenter.buildCommonItems(eapps, visibleCategories);
    final int unreadCount = EappLogic.getInstance().getUnreadCountSum(commonItems);
    final int newCount = EappLogic.getInstance().countNewEapps(eapps, categorizedItems);
    LogUtil.I("EappPresenter", "run:: msgUnreadCountSum->" + unreadCount + " newWappNum->" + newCount);
    ((HostFragment)EappPresenter.getHostFragment(this.presenter)).getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // Errors thrown by the view are logged and swallowed so they never escape the posted
        // runnable.
        try
        {
          ((EappView)EappPresenter.getViewForLoad(EappPresenter$1.this.presenter)).showEapps(unreadCount, newCount, commonItems, categorizedItems, eappCount);
          return;
        }
        catch (Exception exception)
        {
          LogUtil.e("EappPresenter", "NEWTAB::Eapp::initEappViewDetail exception. " + exception.getMessage());
          return;
        }
      }
    });
  }
}
