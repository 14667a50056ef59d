/*
 * Filter that accepts every callback, including null, so filtering returns all.
 */
package com.baidu.browser.sailor.platform;

import com.baidu.browser.sailor.util.Filter;

final class AcceptAllFilter implements Filter<DataCallback> {
	@Override
	public boolean accept(DataCallback arg) {
		return true;
	}
}
