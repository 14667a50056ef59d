/*
 * Takes the result of an EappQueryTask and turns it into the two lists the apps screen shows: the
 * full list and the suggested list. The presenter builds both from the same apps and categories.
 * Both are built on whatever thread calls onQueried, and only the hand-off to the view is moved to
 * the main thread.
 */
package com.baidu.hi.eapp;

import com.baidu.hi.HiApplication;
import com.baidu.hi.dataload.EappQueryTask;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.viewtype.EappViewType;

import java.util.List;

/**
 * Builds the presenter's lists from the stored apps (on the query's worker thread) and shows them
 * on the main thread. Only the presenter's first query asks the server too.
 */
class QueryCallback implements EappQueryTask.Callback {
    final EappPresenter presenter;

    QueryCallback(EappPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onQueried(List<EappEntity> eapps, List<EappCategoryJsonEntity> categories) {
        presenter.refreshFlag = false;
        final List<EappViewType> items = presenter.classifyEappAfterSearchFromDB(eapps, categories);
        final List<EappViewType> suggestedItems = presenter.classifySuggestedEappAfterSearchFromDB(eapps, categories);
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EappView view = presenter.getEappView();
                // The view is fetched inside the runnable, not before posting it. If the presenter
                // has no view by the time the runnable runs, the built lists are dropped.
                if (view != null) {
                    view.showEapps(items, suggestedItems);
                }
            }
        });
    }
}
