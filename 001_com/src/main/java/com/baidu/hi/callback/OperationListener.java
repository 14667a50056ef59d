package com.baidu.hi.callback;

import com.baidu.hi.entity.OperationItem;

/**
 *
 * 操作按钮点击回调
 */
public interface OperationListener {

    /**
     * 操作按钮被点击
     * @param operationItem 按钮实体
     */
    void onOperationListener(OperationItem operationItem);
}
