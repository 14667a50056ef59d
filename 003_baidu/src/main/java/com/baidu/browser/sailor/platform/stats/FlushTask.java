/*
 * Runnable posted by PageTypeManager.flush that logs each pending record and then uploads them. It
 * catches any exception, so a failure does not escape into the worker thread's loop.
 */
package com.baidu.browser.sailor.platform.stats;

import com.baidu.browser.core.util.BdLog;

class FlushTask implements Runnable {
	final PageTypeManager owner;
	
	FlushTask(PageTypeManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			for(int i=0; i<owner.pendingRecords.size(); i++) {
				BdLog.d(PageTypeManager.TAG, owner.pendingRecords.get(i));
			}
			owner.uploadStatistics();
		}catch(Exception e) {
			BdLog.printStackTrace(e);
		}
	}
	
};
