/*
 * Adds nothing but a constructor that sets the inherited retry limits; all other behaviour comes
 * from DefaultRetryPolicy.
 */
package com.baidu.hi.common.sender;

import com.baidu.hi.file.retry.DefaultRetryPolicy;

/**
 * 默认的超时策略,包括时间超时/次数超时.
 */

class DiffRetryPolicy extends DefaultRetryPolicy {
    /**
     * Retry count 2 and a 3000 ms timeout; MsgGetDiffProcessor installs this by default.
     */
    DiffRetryPolicy() {
        setMaxRetries(2);
        setTimeout(3000);
    }
}
