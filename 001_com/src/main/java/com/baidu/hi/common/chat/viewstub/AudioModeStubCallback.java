package com.baidu.hi.common.chat.viewstub;

import android.app.Activity;
import android.os.Handler;

public interface AudioModeStubCallback {

    /**
     * 展示悬浮层文案
     * @param activity 当前activity
     * @param handler 投递事件的handler
     * @param lifeTime 展示前的延迟时间
     */
    void show(Activity activity, Handler handler, long lifeTime, int iconRes, int textRes);

    /**
     * @return true 展示中，false不是
     */
    boolean isVisible();

}
