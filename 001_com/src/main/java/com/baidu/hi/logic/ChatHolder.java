/*
 * Holds a MessageManager owner reference and a mutable pending counter.
 */
package com.baidu.hi.logic;

class ChatHolder {
    final MessageManager owner;
    int pendingCount;

    ChatHolder(MessageManager owner) {
        this.owner = owner;
    }
}
