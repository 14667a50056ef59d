/*
 * Handles the two buttons of a leave-a-message dialog. The left button only returns true; the
 * right button reads the EditText's text and reports it to hiMap as JSON.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.webapp.utils.HiMap;

class ServiceAppModule$10 implements DialogCallback {
    final ServiceAppModule owner;
    final HiMap hiMap;
    final EditText leaveMsgETxt;

    ServiceAppModule$10(final ServiceAppModule owner, final EditText leaveMsgETxt, final HiMap hiMap) {
        this.owner = owner;
        this.leaveMsgETxt = leaveMsgETxt;
        this.hiMap = hiMap;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        final JSONObject params = new JSONObject();
        // The text is read at click time, so it holds whatever the user has typed, e.g.
        // {"message":"hi"}.
        params.put("message", this.leaveMsgETxt.getEditableText().toString());
        this.hiMap.success(params.toJSONString());
        return true;
    }
}
