/*
 * Closes the detail screen by finishing its activity when the view is clicked.
 */
package com.baidu.hi.file.view;

import android.view.View;

class FileListItemDetailActivity$1 implements View.OnClickListener {
	final FileListItemDetailActivity activity;

	FileListItemDetailActivity$1(FileListItemDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(View paramView) {
		this.activity.finish();
	}
}
