package com.baidu.hi.common.chat.viewstub;

import android.view.View;

/**
 * 界面加载过程中，控制是否显示的菊花
 */
public interface LoadingStub {

    /**
     * 菊花展示
     * @param parentView 视图
     */
    void show(View parentView);

    /**
     * 隐藏菊花
     * @param parentView 视图
     */
    void hide(View parentView);
}
