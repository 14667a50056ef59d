/*
 * Callback for a connection's outcome: success or failure with status code, headers and body text,
 * a redirect target, and a proxy handed in.
 */
package com.baidu.hi.http;

import java.net.Proxy;

public interface ConnectionListener extends BaseCallback {
	void onSuccess(int statusCode, HttpHeader[] headers, String response);
	void onFailure(int statusCode, HttpHeader[] headers, String response);
	void onRedirect(String location);
	void setProxy(Proxy proxy);
}
