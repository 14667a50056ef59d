/*
 * Connects a BeepModifyView to BeepLogic: each controller action calls a BeepLogic method with the
 * stored Context. Only checkGesture reports back to the view, calling showBeepModify when a
 * gesture is found and hintBeepModify when none is. The other three actions pass a null listener
 * or none at all, so their outcome never reaches the view.
 */
package com.baidu.hi.beep.presenter;

import android.content.Context;

import com.baidu.hi.beep.BeepListenerAdapter;
import com.baidu.hi.beep.auth.BeepLogic;

public class BeepGesturePresenter implements BeepGestureController {
    private final Context context;
    final BeepModifyView view;

    public BeepGesturePresenter(Context context, BeepModifyView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void checkGesture() {
        // Only onGestureFound and onGestureNotFound are overridden, so no other listener outcome
        // is handled here.
        BeepLogic.getInstance().checkGestureExist(context, new BeepListenerAdapter() {
            @Override
            public void onGestureFound(String result) {
                view.showBeepModify();
            }

            @Override
            public void onGestureNotFound(String result) {
                view.hintBeepModify();
            }
        });
    }


    @Override
    public void modifyGesture() {
        BeepLogic.getInstance().modifyBeepGesture(context, null);

    }

    @Override
    public void wipeBeepData() {
        // Wiping goes through toSecurityCertification with the fixed code 127, not through a
        // direct wipe call.
        BeepLogic.getInstance().toSecurityCertification(context, 127);
    }

    @Override
    public void pullVerifyRequest() {
        // This action calls unRegisterGesture with a null listener, so its result is not observed.
        BeepLogic.getInstance().unRegisterGesture(context,null);
    }

}
