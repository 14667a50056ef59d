package com.baidu.hi.file.view;

import com.baidu.hi.search.logic.SearchCallback;
import com.baidu.hi.search.entity.json.FileSearchItemsJsonEntity;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

/**
 * Passes search outcomes to finishSearchFiles. On error the results are null, which the display
 * step treats as an empty result.
 */
class FileListActivity$3 implements SearchCallback<FileSearchItemsJsonEntity> {
	final FileListActivity activity;

	FileListActivity$3(FileListActivity paramFileListActivity) {
		this.activity = paramFileListActivity;
	}

	public void onSearchFailed(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		this.activity.finishSearchFiles(paramString, paramInt3, paramInt4, null);
	}

	public void onSearchSucceeded(String paramString, List<FileSearchItemsJsonEntity> results, int count, int start) {
		// A null results list would throw here, before finishSearchFiles is reached.
		LogUtil.d("FileListActivity", "result size: " + results.size());
		for (FileSearchItemsJsonEntity result : results) {
			LogUtil.d("FileListActivity", "result: " + result.getBody());
		}
		this.activity.finishSearchFiles(paramString, count, start, results);
	}
}
