/*
 * Runnable that calls sendData again with its stored values; its field url holds sendData's type
 * argument.
 */
package com.baidu.browser.sailor.platform.stats;

class SendDataTask implements Runnable {
	final PageTypeManager owner;
	final String url;
	final String data;
	
	SendDataTask(PageTypeManager owner, String url, String data) {
		this.owner = owner;
		this.url = url;
		this.data = data;
	}

	@Override
	public void run() {
		owner.sendData(url, data);
	}
	
};
