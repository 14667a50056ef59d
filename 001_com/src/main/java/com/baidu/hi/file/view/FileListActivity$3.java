/*
 * Hands file search outcomes back to the activity's finishSearchFiles. A failure passes null in
 * place of the result list, while a success first logs the count and each item's body.
 */
package com.baidu.hi.file.view;

import com.baidu.hi.search.logic.SearchCallback;
import com.baidu.hi.search.entity.json.FileSearchItemsJsonEntity;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

class FileListActivity$3 implements SearchCallback<FileSearchItemsJsonEntity> {
	final FileListActivity activity;

	FileListActivity$3(FileListActivity activity) {
		this.activity = activity;
	}

	public void onSearchFailed(String query, int code, int msgId, int page, int total) {
		this.activity.finishSearchFiles(query, page, total, null);
	}

	public void onSearchSucceeded(String query, List<FileSearchItemsJsonEntity> results, int page, int total) {
		// Assumes a non-null result list on success, since its size is read here.
		LogUtil.d("FileListActivity", "result size: " + results.size());
		for (FileSearchItemsJsonEntity result : results) {
			LogUtil.d("FileListActivity", "result: " + result.getBody());
		}
		this.activity.finishSearchFiles(query, page, total, results);
	}
}
