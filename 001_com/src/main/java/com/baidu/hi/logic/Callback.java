/*
 * Hands an asynchronous result, or null on failure, to the caller.
 */
package com.baidu.hi.logic;

public interface Callback {
    void doInEnd(Object obj);
}
