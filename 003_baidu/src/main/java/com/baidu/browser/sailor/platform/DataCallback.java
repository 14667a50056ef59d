/*
 * Receives a web view's title and URL changes; WebViewRegistry stores one of these per view.
 */
package com.baidu.browser.sailor.platform;

public interface DataCallback {

	public void onTitleChanged(String title);
	
	public void onUrlChanged(String url);
	
}
