/*
 * Partial BeepListener that leaves onGestureFound to subclasses and ignores errors. When built
 * with a context, a not-found result sends the user to security certification with the stored
 * type; otherwise it only logs.
 */
package com.baidu.hi.beep;

import android.content.Context;

import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.utils.LogUtil;

public abstract class BeepListenerAdapter implements BeepListener {

    private Context context;
    private int type;

    public BeepListenerAdapter() {
    }

    public BeepListenerAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onGestureNotFound(String result) {
        LogUtil.I("BeepListenerImp", "--gestureNotFound--" + type);
        if (context != null) {
            BeepLogic.getInstance().toSecurityCertification(context, type);
        }
    }

    @Override
    public void onError(String msg) {

    }
}
