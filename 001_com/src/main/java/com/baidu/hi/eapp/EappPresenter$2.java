/*
 * Looks up one app by the given agent id and passes it to the view for its detail screen, doing
 * nothing when no view is attached; the lookup result is passed on unchecked.
 */
package com.baidu.hi.eapp;

import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;

class EappPresenter$2
  implements Runnable
{
  final EappPresenter presenter;
  final long agentId;
  
  EappPresenter$2(EappPresenter presenter, long agentId)
  {
    this.presenter = presenter;
    this.agentId = agentId;
  }
  
  @Override
  public void run()
  {
    EappEntity eapp = EappDao.getInstance().getEappByAgentId(this.agentId);
    EappView view = (EappView)EappPresenter.getViewForDetail(this.presenter);
    if (view != null) {
      view.showEappDetail(eapp);
    }
  }
}
