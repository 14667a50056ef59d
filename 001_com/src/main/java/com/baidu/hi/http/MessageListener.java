/*
 * Callback that gets a JSON string on success, or a code with response text on failure.
 */
package com.baidu.hi.http;

public interface MessageListener extends BaseCallback {
	void receive(String json);
	void fail(int code, String response);
}
