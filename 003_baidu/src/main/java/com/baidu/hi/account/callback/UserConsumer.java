/*
 * A single-method callback that receives one UserInfo2, so an anonymous class can implement it.
 */
package com.baidu.hi.account.callback;

import com.baidu.hi.entity.UserInfo2;

/**
 * Receives the signed-in user; called only when there is one.
 */
public interface UserConsumer {

    void accept(UserInfo2 user);
}
