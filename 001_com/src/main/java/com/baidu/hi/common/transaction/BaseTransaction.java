/*
 * Base for transactions that run on a thread. run renames the thread to getTag(), checks
 * parameters, executes, logs the elapsed time, and calls release in every case. A parameter
 * failure reports error -1002 and an escaped Throwable reports -1001 to the callback, both keyed
 * by the hash code cached at construction. Cancellation is a volatile flag that subclasses read
 * through isCancelled.
 */
package com.baidu.hi.common.transaction;

import com.baidu.hi.file.transaction.Transaction;
import com.baidu.hi.utils.LogUtil;

public abstract class BaseTransaction implements Transaction {

	private volatile boolean cancelled = false;
	private final int hashCode;
	private long endTime;
	
	protected BaseTransaction() {
		// The value of hashCode() is taken once here and serves as the transaction id passed to
		// onError.
		hashCode = hashCode();
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public void cancelTransaction() {
		try {
			cancelAll();
		} catch (Exception e) {
			LogUtil.e(getTag(), "Final cancelWorkFlow error", e);
			e.printStackTrace();
		}
	}
	
	protected boolean isCancelled() {
		return cancelled;
	}
	
	protected abstract TransactionCallback getCallback();
	protected abstract int execute() throws Exception;
	protected abstract boolean checkParameters();
	
	public int getHashCode() {
		return hashCode;
	}
	
	@Override
	public void run() {
		try {
			String name = Thread.currentThread().getName();
			Thread.currentThread().setName(getTag());
			// The code stays -1002 when the parameter check fails, so the cost log shows that
			// value.
			int resultCode = -1002;
			long startProessTime = System.currentTimeMillis();
			LogUtil.w("BaseTransaction", "Transaction start " + startProessTime);
			if (checkParameters()) {
				resultCode = execute();
			} else {
				LogUtil.w("BaseTransaction", "StartWorkFlow Parameter Error.");
				if (getCallback() != null) {
					getCallback().onError(getHashCode(), -1002, "Local Parameters error.");
				}
			}
			endTime = System.currentTimeMillis() - startProessTime;
			LogUtil.w("BaseTransaction", "Transaction cost " + endTime + ";result=" + resultCode);
			Thread.currentThread().setName(name);
		} catch (Throwable t) {
			LogUtil.e(getTag(), "End startWorkFlow Exception Error", t);
			if (getCallback() != null) {
				getCallback().onError(getHashCode(), -1001, t.getMessage());
			}
		} finally {
			release();
		}
    }
	
}
