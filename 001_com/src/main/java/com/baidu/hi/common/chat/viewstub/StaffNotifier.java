/*
 * Contract for a notice bar in a root view that is shown or dismissed through a Handler after a
 * delay.
 */
package com.baidu.hi.common.chat.viewstub;

import android.os.Handler;
import android.view.View;

public interface StaffNotifier {
    void dismiss(View rootView, Handler handler, long delay);
    void show(View rootView, Handler handler, long delay, int displayMode);
}
