/*
 * Handles a click on the app-center search bar: it logs a search-entry report, then opens the
 * global app search screen.
 */
package com.baidu.hi.eapp.view;

import android.content.Intent;
import android.view.View;

import com.baidu.hi.activities.GlobalSearchEappActivity;
import com.baidu.hi.eapp.logreport.EappReport;
import com.baidu.hi.utils.LocalLogForwarder;

class AllEappActivity$1 implements View.OnClickListener {
    final AllEappActivity activity;

    AllEappActivity$1(AllEappActivity allEappActivity) {
        this.activity = allEappActivity;
    }

    // 搜索栏点击事件
    @Override
    public void onClick(View v) {
        // Code 8 with entry 2 yields report_key app_center_search and param {"click":1,"entry":2}.
        final EappReport eappReport = new EappReport(8, 2);
        LocalLogForwarder.getInstance().addReport(eappReport);
        this.activity.cleanStartActivity(new Intent(this.activity, GlobalSearchEappActivity.class));
    }
}
