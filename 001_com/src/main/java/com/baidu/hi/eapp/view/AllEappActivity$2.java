/*
 * Loads the app-center list from the local database and shows it. Categories are read and
 * filtered, apps are read and hidden ones dropped, and the rest are grouped by category. The
 * result is handed to the activity's adapter on the main thread.
 */
package com.baidu.hi.eapp.view;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappLogic;

import java.util.ArrayList;
import java.util.List;

class AllEappActivity$2 implements Runnable {
    final AllEappActivity activity;

    AllEappActivity$2(AllEappActivity allEappActivity) {
        this.activity = allEappActivity;
    }

    // 从本地数据库读取所有应用
    @Override
    public void run() {
        final List<EappCategoryJsonEntity> categories = EappCategoryDatabase.getInstance().getAllSorted();
        List<EappCategoryJsonEntity> filteredCategories;

        // An authed corp sees every category; otherwise only categories for which
        // isUnAuthedCategory returns true are kept.
        if (CorpLogic.getInstance().isCurrentCorpAuthed()) {
            filteredCategories = categories;
        } else {
            filteredCategories = new ArrayList<>();
            for (EappCategoryJsonEntity categoryJsonEntity : categories) {
                if (categoryJsonEntity.isUnAuthedCategory()) {
                    filteredCategories.add(categoryJsonEntity);
                }
            }
        }

        // The filtered list is stored in EappLogic and is the same list used for grouping below.
        EappLogic.getInstance().setCategories(filteredCategories);

        // 原始应用列表，尚未处理
        final List<EappEntity> rawEappList = EappDao.getInstance().getEappList();

        // 移除所有不显示的应用
        EappLogic.getInstance().removeHiddenItems(rawEappList);
        final List classified = this.activity.classifyEappAfterSearchFromDB(
                rawEappList, filteredCategories);
        // Adapter and view changes are posted to the main thread. The data set is replaced before
        // getCount is checked, so the empty animation reflects the new list.
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AllEappActivity$2.this.activity.adapter.setDataSet(classified);
                // 显示默认动画层
                if (AllEappActivity$2.this.activity.adapter.getCount() == 0) {
                    AllEappActivity$2.this.activity.showEmptyAnimation();
                }
                AllEappActivity$2.this.activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
