/*
 * Estimates the server clock by pairing one server timestamp with two elapsedRealtime readings
 * taken around the sync. syncServerTime stores the estimate, and getServerTime moves it forward by
 * the time elapsed since then. Both methods hold the same lock. Until a sync stores a nonzero
 * time, getServerTime returns the device wall clock.
 */
package com.baidu.hi.logic;

import android.os.SystemClock;

import com.baidu.hi.utils.LogUtil;

/**
 * 服务器时间同步
 */
public class ServerTimeManager {

	private volatile static ServerTimeManager instance; // 服务器时间同步

	private final Object lock;

	private long serverElapsedBase; // 与服务器同步的时间戳
	
	private long serverTime = 0;
	
	private long syncStartTime;

	private ServerTimeManager() {
		lock = new Object();
	}

	/**
	 * Double-checked locking; the volatile field ensures other threads see a fully built instance.
	 */
	public static ServerTimeManager getInstance() {
		if (instance == null) {
			synchronized (ServerTimeManager.class) {
				if (instance == null) {
					instance = new ServerTimeManager();
				}
			}
		}
		return instance;
	}

	/**
	 * method desc : 与服务器进行时间同步 param : syncStartTime 与服务器同步前一刻 SystemClock.
	 *       elapsedRealtime(); serverElapsedBase 与服务器同步后一刻
	 *       SystemClock.elapsedRealtime() serverTimeAtSync 服务器当前时间。
	 */
	void syncServerTime(final long syncStartTime,final long serverElapsedBase,final long serverTimeAtSync) {
		synchronized(lock) {
			this.syncStartTime = syncStartTime;
			this.serverElapsedBase = serverElapsedBase;
			// Adds half the round trip, assuming the server stamped its time midway: start 1000,
			// end 1400 and server 50000 give 50000 + 200 = 50200.
			serverTime = serverTimeAtSync + (this.serverElapsedBase - this.syncStartTime)/2;
		}
		LogUtil.i("ServerTime", "server time start = " + syncStartTime);
		LogUtil.i("ServerTime", "server time end = " + serverElapsedBase);
		LogUtil.i("ServerTime", "server time serverT = " + serverTimeAtSync);
		LogUtil.i("ServerTime", "server time serverTime = " + serverTime);
	}

	/**
	 * method desc : 获取服务器时间（毫秒）
	 * return : 服务器当前时间（毫秒）
	 */
	public long getServerTime() {
		long serverTime = 0; 
		synchronized(lock) {
			if(this.serverTime == 0) {
				serverTime = System.currentTimeMillis();	
			}else {
				// elapsedRealtime is not changed when the user resets the wall clock: with
				// serverTime 50200, base 1400 and elapsedRealtime 2400, the result is 51200.
				serverTime = this.serverTime + SystemClock.elapsedRealtime() - this.serverElapsedBase;
			}
		}
		return serverTime;
	}
}
