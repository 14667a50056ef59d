/*
 * Prepares the share-confirmation dialog for a list of user ids. run() resolves each id to an IM
 * id through EappContactLogic, on whatever thread runs it, and skips ids with no employee record.
 * It then posts $8$1 to the main thread to build the dialog. The captured title, detail,
 * placeholder and confirm strings, the original id list and hiMap stay here for the nested classes
 * to read.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.webapp.utils.HiMap;

import java.util.ArrayList;
import java.util.List;

class ServiceAppModule$8 implements Runnable {
    final ServiceAppModule owner;
    final String finalConfirm;
    final String finalDetail;
    final String finalPlaceholder;
    final String finalTitle;
    final HiMap hiMap;
    final List selectedUserids;

    ServiceAppModule$8(final ServiceAppModule owner, final List selectedUserids, final String finalDetail, final String finalPlaceholder, final String finalTitle, final String finalConfirm, final HiMap hiMap) {
        this.owner = owner;
        this.selectedUserids = selectedUserids;
        this.finalDetail = finalDetail;
        this.finalPlaceholder = finalPlaceholder;
        this.finalTitle = finalTitle;
        this.finalConfirm = finalConfirm;
        this.hiMap = hiMap;
    }

    @Override
    public void run() {
        final List<Long> selectedFriendIds = new ArrayList<Long>();
        for (final String userId : (List<String>) this.selectedUserids) {
            final FriendInfo friendInfo = EappContactLogic.getInstance().getEmployeeByUserId(userId);
            if (friendInfo != null) {
                selectedFriendIds.add(friendInfo.getImid());
            }
        }
        // The id list is handed over complete, so the UI step may get fewer ids than requested, or
        // none.
        HiApplication.getInstance().runOnMainThread(new ServiceAppModule$8$1(this, selectedFriendIds));
    }
}
