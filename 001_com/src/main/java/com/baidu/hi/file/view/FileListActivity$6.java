/*
 * Handles the delete confirmation dialog. The left action does nothing, and the right one starts
 * an asynchronous delete of the captured file for the activity's current gid and target type. Both
 * actions return true.
 */
package com.baidu.hi.file.view;

import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.logic.DialogManager;

class FileListActivity$6 implements DialogManager.DialogCallback {
	final FileListItem val$item;
	final FileListActivity activity;

	FileListActivity$6(FileListActivity activity, FileListItem item) {
		this.activity = activity;
		this.val$item = item;
	}

	@Override
	public boolean leftLogic() {
		return true;
	}

	@Override
	public boolean rightLogic() {
		FilePresenter.getInstance().deleteFileAsync(this.activity.gid, this.activity.targetType, this.val$item);
		return true;
	}
}
