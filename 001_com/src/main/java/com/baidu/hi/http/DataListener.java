/*
 * Package-private callback for raw bytes received, along with their status and headers, and for
 * bytes sent under a request id.
 */
package com.baidu.hi.http;

interface DataListener extends BaseCallback {
	void onDataReceived(int statusCode, HttpHeader[] headers, byte[] data);
	void onDataSent(int reqId, HttpHeader[] headers, byte[] data);
}
