/*
 * Cancels an app download from the detail screen. It returns when the download manager has no
 * active entry for the app. Otherwise it resets the state in the database and the manager, stops
 * and drops the download, posts a state event and tells the install logic to cancel.
 */
package com.baidu.hi.eapp.view;

import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.DownloadProgress;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.event.ChangeStateEvent;
import com.baidu.hi.eapp.logic.EappInstallLogic;

class EappDetailActivity$3 implements View.OnClickListener {
    final EappDetailActivity activity;

    EappDetailActivity$3(EappDetailActivity eappDetailActivity) {
        this.activity = eappDetailActivity;
    }

    // 取消下载
    @Override
    public void onClick(View v) {
        final DownloadProgress progressEntity = EappDownloadManager.getInstance().getActiveEapp(
                this.activity.self.getAgentId());
        if (progressEntity == null) {
            return;
        }
        // 如果这个应用存在，则更新数据库
        EappDao.getInstance().setEappState(this.activity.self.getAgentId(), 1);
        // The manager state depends on progress: 0 when progress is 0 and 1 otherwise. The
        // database is set to 1 in both cases.
        EappDownloadManager.getInstance().setState(this.activity.self.getAgentId(),
                progressEntity.getProgress() == 0 ?
                        0 : 1);
        EappDownloadManager.getInstance().stopDownload(this.activity.self.getAgentId());
        EappDownloadManager.getInstance().removeActiveEapp(this.activity.self.getAgentId());
        EappDownloadManager.getInstance().removeActiveEapp(this.activity.self.getAgentId());
        HiApplication.getInstance().postEvent(
                new ChangeStateEvent(progressEntity.getAgentId(), progressEntity.getState()));
        EappInstallLogic.getInstance().cancelDownload(this.activity.self);
    }
}
