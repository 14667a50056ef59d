/*
 * An overlay of text inside a parent view: show puts up a message, and dismiss takes it down, with
 * an optional toast.
 */
package com.baidu.hi.common.chat.viewstub;

import android.view.View;

public interface CommonLoadingStub {

    void show(View parentView, String text);

    /**
     * 隐藏文字遮罩层
     * @param parentView 父view
     * @param toastMsg toast提示信息
     */
    void dismiss(View parentView, String toastMsg);
}
