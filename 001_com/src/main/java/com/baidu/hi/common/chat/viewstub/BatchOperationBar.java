package com.baidu.hi.common.chat.viewstub;

import android.app.Activity;

/**
 * 消息的批量操作面板
 */
public interface BatchOperationBar {

    /**
     * 初始化布局
     */
    void init(Activity activity);

    boolean isShow();

    /**
     * 允许删除和保存笔记
     */
    void enableDeleteAndNotes();

    /**
     * 禁用删除和保存笔记
     */
    void disableDeleteAndNotes();

    /**
     * 允许转发消息
     */
    void enableForward();

    /**
     * 禁用转发消息
     */
    void disableForward();

    /**
     * 隐藏页面
     */
    void hide();

}
