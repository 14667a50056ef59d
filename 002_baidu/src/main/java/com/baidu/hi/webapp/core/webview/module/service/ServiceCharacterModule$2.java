/*
 * Confirms a character selection. The right button closes the selection activities and returns the
 * result list to JS; the left button only returns true.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.utils.ShareUtils;
import com.baidu.hi.webapp.utils.HiMap;

import java.util.List;

class ServiceCharacterModule$2 implements DialogCallback {
    final ServiceCharacterModule owner;
    final HiMap result;
    final List resultList;
    final Activity[] selectActivitys;

    ServiceCharacterModule$2(final ServiceCharacterModule owner, final Activity[] selectActivitys, final HiMap result, final List resultList) {
        this.owner = owner;
        this.selectActivitys = selectActivitys;
        this.result = result;
        this.resultList = resultList;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        // The activities are finished before success is reported. The list is converted with
        // JSONObject.toJSON, so JS receives a JSON array of its elements.
        ShareUtils.finishActivities(this.selectActivitys);
        this.result.success(JSONObject.toJSON(this.resultList));
        return true;
    }
}
