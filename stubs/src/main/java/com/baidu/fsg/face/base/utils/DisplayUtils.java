// Stand-in for the face SDK's display helper (com.baidu.fsg.face.base.utils.DisplayUtils): the
// navigation bar height from the platform's own dimension.
package com.baidu.fsg.face.base.utils;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
