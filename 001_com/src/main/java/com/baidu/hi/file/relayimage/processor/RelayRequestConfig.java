/*
 * Retry policy for relay requests, with the timeout set to 60000 and at most 2 retries.
 */
package com.baidu.hi.file.relayimage.processor;

import com.baidu.hi.file.retry.DefaultRetryPolicy;

class RelayRequestConfig extends DefaultRetryPolicy {
    public RelayRequestConfig() {
        setTimeout(60 * 1000L);
        setMaxRetries(2);
    }
}
