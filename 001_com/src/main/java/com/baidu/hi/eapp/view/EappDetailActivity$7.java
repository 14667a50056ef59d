/*
 * Dialog callback that sends the user to the app market. The right button sets the download views
 * by mode, looks the app up again in EappDao by agent id, opens its market URL and posts a
 * ChangeStateEvent carrying the mode. The left button only returns true.
 */
package com.baidu.hi.eapp.view;

import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.ChangeStateEvent;
import com.baidu.hi.logic.DialogManager;

class EappDetailActivity$7 implements DialogManager.DialogCallback {
    final EappDetailActivity activity;
    final int mode;

    EappDetailActivity$7(EappDetailActivity eappDetailActivity, int i) {
        this.activity = eappDetailActivity;
        this.mode = i;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        // Mode 0 shows the progress layout and hides the download button; any other mode does the
        // reverse.
        if (this.mode == 0) {
            this.activity.downloadBtn.setVisibility(View.GONE);
            this.activity.downloadLayout.setVisibility(View.VISIBLE);
        } else {
            this.activity.downloadBtn.setVisibility(View.VISIBLE);
            this.activity.downloadLayout.setVisibility(View.GONE);
        }
        EappEntity appEntity = (EappEntity) EappDao.getInstance().get(
                this.activity.self.getAgentId());
        this.activity.goToAppMarket(appEntity.getMarketUrl());
        HiApplication.getInstance().postEvent(
                new ChangeStateEvent(this.activity.self.getAgentId(), this.mode));
        return true;
    }
}
