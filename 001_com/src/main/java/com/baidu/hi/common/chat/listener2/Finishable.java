/*
 * Something that can be told to finish through one call.
 */
package com.baidu.hi.common.chat.listener2;

public interface Finishable {
	public void finish();
}
