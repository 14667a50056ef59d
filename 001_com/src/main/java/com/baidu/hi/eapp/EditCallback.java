/*
 * Holds the presenter and the edited list, so both result handlers can reach them.
 */
package com.baidu.hi.eapp;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.eapp.viewtype.EappViewType;

import java.util.List;

/**
 * Hears how saving the edited app list ended. A success stores the new order (the usual apps' ids
 * too) and reads the lists again; a failure tells the view, and reads the list from the server
 * when asked to.
 */
class EditCallback implements EappLogic.EditCallback {
    final EappPresenter presenter;
    final List<EappViewType> after;

    EditCallback(EappPresenter presenter, List<EappViewType> after) {
        this.presenter = presenter;
        this.after = after;
    }

    @Override
    public void onEditResult(boolean refresh) {
        // The view is told on the main thread; the refresh is requested right away, without
        // waiting for that to run.
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EappView view = presenter.getEappView();
                if (view != null) {
                    view.onEditFailed();
                }
            }
        });
        if (refresh) {
            EappLogic.getInstance().refreshEapps();
        }
    }

    @Override
    public void onEditSuccess() {
        // The order is synced from the presenter's pre-edit list to after, and the usual apps' ids
        // are stored, before queryEapp runs.
        EappLogic.getInstance().syncEappOrder(presenter.getBeforeEditDataSource(), after);
        // The usual apps (class 1) are listed in the order of the class's agent ids: store the new one.
        EappCategoryDatabase.getInstance().updateAgentIds(1, EappLogic.getInstance().getUsualAgentIds(after));
        presenter.queryEapp();
    }
}
