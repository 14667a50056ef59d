/*
 * Handles the forward dialog's buttons. The left button only returns true; the right button sends
 * the typed message as a JSON string to the JS result held by ServiceAppModule$8.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.logic.DialogManager.DialogCallback;

class ServiceAppModule$8$1$1 implements DialogCallback {
    final ServiceAppModule$8$1 parent;
    final EditText leaveMsgETxt;

    ServiceAppModule$8$1$1(final ServiceAppModule$8$1 parent, final EditText leaveMsgETxt) {
        this.parent = parent;
        this.leaveMsgETxt = leaveMsgETxt;
    }

    @Override
    public boolean leftLogic() {
        return true;
    }

    @Override
    public boolean rightLogic() {
        final JSONObject params = new JSONObject();
        params.put("message", this.leaveMsgETxt.getEditableText().toString());
        // This goes through two parent links: the Runnable's parent is the $8 task that owns
        // hiMap.
        this.parent.parent.hiMap.success(params.toJSONString());
        return true;
    }
}
