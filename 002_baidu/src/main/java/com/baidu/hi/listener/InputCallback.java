/*
 * Single-method callback receiving the tapped item as an OperationItem.
 */
package com.baidu.hi.listener;

import com.baidu.hi.entity.OperationItem;

/**
 * 输入面板的操作项点击回调.
 */
public interface InputCallback {
    void onOperationListener(OperationItem item);
}
