package com.baidu.hi.callback;

import android.view.View;

import com.baidu.hi.entity.CustomEmotion;

/**
 *
 * 记录表情，或者gif的界面状态改变
 */
public interface ExpressListener {
    /**
     * 点击express listener.
     * @param emotionItem 表情实体
     */
    void onExpressClickListener(CustomEmotion emotionItem);

    /**
     * 长按express listener.
     * @param parent 父View
     * @param view 当前view
     * @param emotionItem 表情实体
     */
    void onExpressLongClickListener(View parent, View view, CustomEmotion emotionItem);

    /**
     * 抬起express listener.
     */
    void onExpressUpListener();
}
