/*
 * FileTask that stores a result and then calls resume, so a waiting thread can read the result
 * through getResult.
 */
package com.baidu.hi.common.request;

import com.baidu.hi.file.FileTask;

public abstract class AwaitResult<T> extends FileTask<T> {

	private T result;
	
	protected AwaitResult() {
		
	}
	
	public void setResult(T result) {
		this.result = result;
		super.resume();
	}
	
	public T getResult() {
		return result;
	}
	
}
