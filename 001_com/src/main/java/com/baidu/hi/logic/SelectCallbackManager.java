/*
 * Forwards selection set-up and sharing to ShareLogic without keeping any state of its own. The
 * seven bind methods all do the same thing, binding the forward step to the given SelectActivity,
 * and the share methods all reach ShareLogic.selectAndForward with the same arguments.
 */
package com.baidu.hi.logic;

import android.os.Handler;

import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.DialogManager.DialogCallback;

/**
 * Hands the screens' share and forward requests to ShareLogic: binds the forward callback that a
 * target selection ends in, and starts selecting the targets of a message to share.
 */
public class SelectCallbackManager {

    private static volatile SelectCallbackManager instance;

    public static SelectCallbackManager getInstance() {
        if (instance == null) {
            synchronized (SelectCallbackManager.class) {
                if (instance == null) {
                    instance = new SelectCallbackManager();
                }
            }
        }
        return instance;
    }

    private SelectCallbackManager() {
    }

    /**
     * Makes the selection of activity end by forwarding to the chosen chats.
     */
    public void bindDefaultCallback(SelectActivity activity) {
        // All binding goes through here, so changing this one call changes every alias below.
        ShareLogic.getInstance().setupForwardSelect(activity);
    }

    /**
     * Alias of bindDefaultCallback, like the five methods after it.
     */
    public void bindSelectCallback(SelectActivity activity) {
        bindDefaultCallback(activity);
    }

    public void initSelectCallback(SelectActivity activity) {
        bindDefaultCallback(activity);
    }

    public void register(SelectActivity activity) {
        bindDefaultCallback(activity);
    }

    public void restoreSelectCallback(SelectActivity activity) {
        bindDefaultCallback(activity);
    }

    public void setCallback(SelectActivity activity) {
        bindDefaultCallback(activity);
    }

    public void setSelectCallback(SelectActivity activity) {
        bindDefaultCallback(activity);
    }

    /**
     * Lets the user pick targets for message and sends it to them; handler gets the result codes.
     *
     * @param callback asked before sending, may be null
     * @param isSelf   whether the message is the user's own
     */
    public void share(SelectActivity activity, ShareMessage message, Handler handler, DialogCallback callback,
                      boolean isSelf) {
        // The activity, message, handler, callback and isSelf are passed on unchanged; whatever
        // follows the selection is up to ShareLogic.
        ShareLogic.getInstance().selectAndForward(activity, message, handler, callback, isSelf);
    }

    /**
     * Same as share; web messages take no other path here.
     */
    public void shareWebMessage(SelectActivity activity, ShareMessage message, Handler handler,
                                DialogCallback callback, boolean isSelf) {
        share(activity, message, handler, callback, isSelf);
    }

    /**
     * Same as share, under another name.
     */
    public void startShare(SelectActivity activity, ShareMessage message, Handler handler,
                           DialogCallback callback, boolean isSelf) {
        share(activity, message, handler, callback, isSelf);
    }

    public void startShare(SelectActivity activity, ShareMessage message, Handler handler, boolean isSelf) {
        // Passes null as the callback, which share allows.
        share(activity, message, handler, null, isSelf);
    }
}
