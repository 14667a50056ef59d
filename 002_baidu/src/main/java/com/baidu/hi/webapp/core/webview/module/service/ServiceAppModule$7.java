/*
 * Turns user ids into IM ids and opens the selection screen with them preselected. Each id is
 * looked up through EappContactLogic, and ids with no match are skipped. The remaining IM ids go
 * into a map under key 1. That map is wrapped in a MultiSelectParam stored in a Bundle under
 * "multi_select_id_key", which ActivityLauncher passes along with the select parameters.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.content.Context;
import android.os.Bundle;

import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.MultiSelectParam;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.utils.ActivityLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ServiceAppModule$7 implements Runnable {
    final Context activity;
    final SelectParameters param;
    final List selectedUserids;

    ServiceAppModule$7(final List selectedUserids, final Context activity, final SelectParameters param) {
        this.selectedUserids = selectedUserids;
        this.activity = activity;
        this.param = param;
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
        final Map<Integer, List<Long>> ids = new HashMap<Integer, List<Long>>();
        // For ["a","b","c"] with b unknown, the map is {1=[imid of a, imid of c]}.
        ids.put(1, selectedFriendIds);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("multi_select_id_key", new MultiSelectParam(ids));
        ActivityLauncher.startSelectActivity(this.activity, this.param, bundle);
    }
}
