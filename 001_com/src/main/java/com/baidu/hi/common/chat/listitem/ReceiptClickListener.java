/*
 * Single-method callback with no arguments and no return value.
 */
package com.baidu.hi.common.chat.listitem;

public interface ReceiptClickListener {
    void onClick();
}
