/*
 * Receives the result of an eapp detail lookup for a transfer started by its owner handler and
 * reports it through the owner's dialog. On success it shows a success dialog and opens the eapp
 * with the stored url 1100 ms later; on failure it shows a failure dialog.
 */
package com.baidu.hi.devicelinkage.c;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.email.R;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.utils.TaskExecutor;

class TransferCallback implements EappLogic.DetailCallback {
    final String url;
    final HiboxTransferHandler owner;

    TransferCallback(HiboxTransferHandler owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onDetail(final EappEntity entity) {
        owner.resultDialog.showSuccess(owner.getString(R.string.transfer_to_hibox_cast_success));
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The top activity is read when this delayed task runs, not when the detail
                // arrives.
                EappLogic.getInstance().startEappWithUrl(BaseBridgeActivity.getTopActivity(), entity, url);
            }
        }, 1100L);
    }

    @Override
    public void onFail() {
        owner.resultDialog.showFailure(owner.getString(R.string.transfer_to_hibox_geting_castapp));
    }
}
