package com.baidu.hi.net.lowreq;

/**
 * Per-URL limit state used by HttpManager. isLimited and isOverLimit are checked before sending,
 * and recordResult or handleResponse after a reply.
 */
public interface LimitConfig {

    /**
     * 获取当前操作对应的url
     *
     * @return url
     */
    String getUrl();
    /**
     * 处理接口返回的结果
     *
     * @param result  是否成功
     * @param now 当前时间
     */
    void recordResult(boolean result, long now);

    /**
     * 指定次数
     *
     * @param now 当前时间
     * @return true-当前任务被限，不能无限制尝试，false-当前任务没有被限
     */
    boolean isLimited(long now);

    /**
     * 指定时间内
     *
     * @param now 当前时间
     * @return true-当前任务超出时间限制，false-没有
     */
    boolean isOverLimit(long now);


    /**
     * 处理接口返回的结果
     *
     * @param response 接口返回的结果
     * @param now      当前时间
     */
    void handleResponse(String response, long now);
}
