/*
 * Confirms the erp dialog before session ids are fetched. The left button only returns true. The
 * right button passes every captured value unchanged to ServiceAppModule.tryGetSessionIds: the
 * result helper, the contact and friend lists, the canGetSessionId flag, the front-end params and
 * the selection activities.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.entity.CharacterContacts;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

import java.util.List;

/**
 * erp对话框确认监听器
 */
class ErpDialogConfirmListener implements DialogCallback {
    final Activity[] selectActivitys;
    final BridgeCallHelper result;
    final List<CharacterContacts> list;
    final List<Friend> friendsList;
    final JSONObject feParams;
    /**
     * This flag is forwarded as is; the class never reads it itself.
     */
    final boolean canGetSessionId;

    ErpDialogConfirmListener(final BridgeCallHelper result, final List<CharacterContacts> list, final List<Friend> friendsList, final boolean canGetSessionId, final JSONObject feParams, final Activity[] selectActivitys) {
        this.result = result;
        this.list = list;
        this.friendsList = friendsList;
        this.canGetSessionId = canGetSessionId;
        this.feParams = feParams;
        this.selectActivitys = selectActivitys;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        ServiceAppModule.tryGetSessionIds(result, list, friendsList, canGetSessionId, feParams, selectActivitys);
        return true;
    }
}
