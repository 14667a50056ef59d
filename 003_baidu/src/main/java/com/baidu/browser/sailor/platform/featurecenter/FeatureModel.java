/*
 * Abstract factory whose single method builds a feature's view from a Context.
 */
package com.baidu.browser.sailor.platform.featurecenter;

import android.content.Context;
import android.view.View;

public abstract class FeatureModel {
    /**
     * 创建视图
     */
    public abstract View createView(Context context);
}
