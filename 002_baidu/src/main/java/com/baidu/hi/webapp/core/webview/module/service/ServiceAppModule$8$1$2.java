package com.baidu.hi.webapp.core.webview.module.service;

import android.view.View;

import com.baidu.hi.utils.ShareMultiHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Click handler for the recipient area of the dialog; opens the detail for one recipient or the
 * header list for several.
 */
class ServiceAppModule$8$1$2 implements View.OnClickListener {
    final ServiceAppModule$8$1 parent;

    ServiceAppModule$8$1$2(final ServiceAppModule$8$1 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final View v) {
        // Branches on the count of requested user ids; the detail is opened only when the single id
        // resolved to a friend id.
        if (this.parent.parent.selectedUserids.size() == 1 && !this.parent.selectedFriendIds.isEmpty()) {
            ShareMultiHelper.openShareDetail(1, ((Long) this.parent.selectedFriendIds.get(0)).longValue(), this.parent.parent.owner.getContext());
        } else {
            final Map ids = new HashMap();
            ids.put(1, this.parent.selectedFriendIds);
            ShareMultiHelper.openHeadersDetail(this.parent.parent.owner.getContext(), ids);
        }
    }
}
