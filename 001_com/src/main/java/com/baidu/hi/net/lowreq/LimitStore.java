package com.baidu.hi.net.lowreq;

/**
 * Keys are request URLs. isBlocked compares the stored time against now.
 */
interface LimitStore {
    /**
     * 存储时间变量
     *
     * @param key  key
     * @param value value
     */
    void saveTime(String key, long value);

    /**
     * 是否有被限制
     *
     * @param url    请求的url
     * @param now 当前时间
     * @return true-被限，false-没有
     */
    boolean isBlocked(String url, long now);
}
