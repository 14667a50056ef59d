package com.baidu.hi.common.chat.viewstub;

public interface TipActionListener {

    /**
     * 点击底部标签响应
     */
    void onTipClick();

    /**
     * @param position 标签位置
     */
    int getTipAction(int position);

}
