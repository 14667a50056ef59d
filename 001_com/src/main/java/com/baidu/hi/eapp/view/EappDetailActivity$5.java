/*
 * Dialog callback that holds the arguments for one download or install. The right button calls
 * installEapp when install is true and downloadEapp otherwise, passing the saved agent id, source
 * and mode. The left button only returns true.
 */
package com.baidu.hi.eapp.view;

import com.baidu.hi.logic.DialogManager;

class EappDetailActivity$5 implements DialogManager.DialogCallback {
    final EappDetailActivity activity;
    final boolean install;
    final long agentId;
    final int source;
    final int mode;

    EappDetailActivity$5(EappDetailActivity eappDetailActivity, boolean install, long agentId,
            int source, int mode) {
        this.activity = eappDetailActivity;
        this.install = install;
        this.agentId = agentId;
        this.source = source;
        this.mode = mode;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        if (this.install) {
            this.activity.installEapp(this.agentId, this.source, this.mode);
        } else {
            this.activity.downloadEapp(this.agentId, this.source, this.mode);
        }
        return true;
    }
}
