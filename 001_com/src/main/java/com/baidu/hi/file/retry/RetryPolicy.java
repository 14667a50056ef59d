package com.baidu.hi.file.retry;

/**
 * Timeouts are in milliseconds, as the subclasses' values show.
 */
public interface RetryPolicy {
	
	/**
	 * 获得当前的超时
	 */
	public long getTimeout();
	
	/**
	 * 获得重试次数
     * @return 剩余重试次数
     */
	public int getRetriesLeft();
	
	/**
	 * Decrements the remaining retry count.
	 */
	public void consumeRetry();
	
	/**
	 *  获得消耗的次数
	 */
	public int getAttemptCount();
	
	public void setTimeout(long timeout);
	
	public void setMaxRetries(int retry);
	
	/**
	 * 设置每次执行的超时时间
	 */
	public void setTimeouts(long[] timeouts);

	/**
	 * 当前是否在线：1 在线，0 离线（写入传输报告）
	 */
	public int getOnlineStatus();
}
