/*
 * Handles the detail screen's main action button by dispatching on the app's stored state. Codes
 * 0, 1 and 6 lead to a download dialog or a direct state update, and 5 launches the app. The app
 * entity is passed to EappDownloadManager.putState before any branch runs. Other states do
 * nothing.
 */
package com.baidu.hi.eapp.view;

import android.view.View;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.event.ChangeStateEvent;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappInstallLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;

class EappDetailActivity$2 implements View.OnClickListener {
    final EappDetailActivity activity;

    EappDetailActivity$2(EappDetailActivity eappDetailActivity) {
        this.activity = eappDetailActivity;
    }

    @Override
    public void onClick(View v) {
        // With no app entity there is nothing to act on, so the click is ignored.
        if (this.activity.self == null) {
            return;
        }
        EappDownloadManager.getInstance().putState(this.activity.self);
        switch (this.activity.self.getState()) {
            case 0:
                // App type -1 only shows a not-supported toast. Other types open the download
                // dialog, whose last argument is false only for a type 3 app whose package is not
                // installed on the device.
                if (this.activity.self.getAppType() == -1) {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HiApplication.context, R.string.eapp_not_supported,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (this.activity.self.getAppType() != 3) {
                    this.activity.networkDialogForDownload(this.activity.self.getAgentId(),
                            this.activity.self.getAppType(), 0, true);
                } else if (EappInstallLogic.getInstance().isPackageInstalled(HiApplication.context,
                        this.activity.self.getPackageName())) {
                    this.activity.networkDialogForDownload(this.activity.self.getAgentId(),
                            this.activity.self.getAppType(), 0, true);
                } else {
                    this.activity.networkDialogForDownload(this.activity.self.getAgentId(),
                            this.activity.self.getAppType(), 0, false);
                }
                break;

            // For a type 3 app whose package is already on the device, no dialog is shown.
            // Instead, the database and the download manager both move to state 5 and a
            // ChangeStateEvent with 0 is posted. Every other case opens the dialog with state 1
            // and false.
            case 1:
                // 应用已安装，直接更新状态
                if (this.activity.self.getAppType() == 3
                        && EappInstallLogic.getInstance().isPackageInstalled(HiApplication.context,
                                this.activity.self.getPackageName())) {
                    EappDao.getInstance().setEappState(this.activity.self.getAgentId(), 5);
                    EappDownloadManager.getInstance().setState(this.activity.self.getAgentId(), 5);
                    HiApplication.getInstance().postEvent(
                            new ChangeStateEvent(this.activity.self.getAgentId(), 0));
                } else if (this.activity.self.getAppType() != 3) {
                    this.activity.networkDialogForDownload(this.activity.self.getAgentId(),
                            this.activity.self.getAppType(), 1, false);
                } else {
                    this.activity.networkDialogForDownload(this.activity.self.getAgentId(),
                            this.activity.self.getAppType(), 1, false);
                }
                break;

            case 5:
                // The new mark is cleared on the entity at once, and startEapp below runs without
                // waiting for the callback.
                if (this.activity.self.isNew()) {
                    this.activity.self.setNew(false);
                    EappLogic.getInstance().updateNewEapp(this.activity.self, new EappLogic.RefreshCallback() {
                        @Override
                        public void onChecked(boolean success) {
                            // The new-app counter is decremented unless the category is named
                            // "推荐应用" and the current corp is the default one; both must hold to
                            // skip it. For example, that category in a non-default corp still
                            // decrements.
                            if (!EappCategoryDatabase.getInstance().getNameById(
                                    EappDetailActivity$2.this.activity.self.getClassId()).equals("推荐应用")
                                    || !CorpLogic.getInstance().isDefaultCorp()) {
                                PreferenceUtil.setNewNumExceptSuggested(PreferenceUtil.getNewNumExceptSuggested() - 1);
                            }
                            EappLogic.getInstance().removeNewMark(EappDetailActivity$2.this.activity.self);
                        }
                    });
                }
                EappLogic.getInstance().startEapp(this.activity, this.activity.self);
                break;

            case 6:
                if (this.activity.self.getAppType() != 3) {
                    this.activity.networkDialogForDownload(this.activity.self.getAgentId(),
                            this.activity.self.getAppType(), 6, false);
                } else {
                    this.activity.networkDialogForDownload(this.activity.self.getAgentId(),
                            this.activity.self.getAppType(), 6, false);
                }
                break;

            default:
                break;
        }
    }
}
