/*
 * Renders one page of file search results into the activity's search list view. A null or empty
 * list shows the keyword with zero hits. Otherwise each result entity, including its extends
 * fields, is flattened into a map of strings. Up to 15 maps are keyed in a SparseArray and passed
 * with the total count to showSearchResult.
 */
package com.baidu.hi.file.view;

import android.util.SparseArray;

import com.baidu.hi.email.R;
import com.baidu.hi.search.entity.json.FileSearchItemsJsonEntity;

import java.util.HashMap;
import java.util.List;

class FileListActivity$4 implements Runnable {
	final FileListActivity activity;
	final List<FileSearchItemsJsonEntity> val$results;
	final int val$page;
	final String val$keyword;
	final int val$total;

	FileListActivity$4(FileListActivity activity, List results, String keyword, int total, int page) {
		this.activity = activity;
		this.val$results = results;
		this.val$keyword = keyword;
		this.val$total = total;
		this.val$page = page;
	}

	@Override
	public void run() {
		if ((this.val$results == null) || (this.val$results.isEmpty())) {
			this.activity.searchListView.showSearchResult(this.val$keyword, 0, null);
			return;
		}
		this.activity.searchListView.setResultCountText(this.activity.getString(R.string.file_search_result_count, new Object[]{Integer.valueOf(this.val$total)}));
		SparseArray resultArray = new SparseArray();
		int page = this.val$page;
		// Ids continue across pages so keys stay distinct: page 1 starts at 1 and page 3 starts at
		// 1 + 2 * 15 = 31.
		int id = 1 + (page - 1) * 15;
		for (FileSearchItemsJsonEntity file : this.val$results) {
			HashMap file2Map = new HashMap();
			file2Map.put("id", String.valueOf(file.getId()));
			file2Map.put("name", file.getBody());
			file2Map.put("from_uid", String.valueOf(file.getFrom()));
			file2Map.put("from_name", file.getFromName());
			file2Map.put("chat_id", String.valueOf(file.getChatId()));
			file2Map.put("chat_type", String.valueOf(this.activity.targetType));
			file2Map.put("create_time", file.getCreateTime());
			file2Map.put("size", String.valueOf(file.getSize()));
			file2Map.put("tag", file.getTag());
			// getAnExtends() is read for several fields here, so each result needs a non-null
			// extends object.
			file2Map.put("fn", file.getAnExtends().getFn());
			file2Map.put("fid", file.getAnExtends().getFid());
			file2Map.put("fm", file.getAnExtends().getFm());
			file2Map.put("up", file.getAnExtends().getUp());
			file2Map.put("ft", String.valueOf(file.getAnExtends().getFt()));
			file2Map.put("dt", String.valueOf(file.getAnExtends().getDt()));
			file2Map.put("canDelete", file.getAnExtends().isCanDelete() ? "1" : "0");
			file2Map.put("alreadyDownload", file.getAnExtends().isAlreadyDownload() ? "1" : "0");

			file2Map.put("match_keywords", this.val$keyword);
			file2Map.put("match_TYPE", "type_file");
			// at most one page of 15 results is shown
			if (resultArray.size() >= 15) {
				break;
			}
			// The key is the running id plus the fixed offset 44502, so the first item of page 2
			// gets 16 + 44502 = 44518.
			resultArray.put(id + 44502, file2Map);
			id++;
		}
		this.activity.searchListView.showSearchResult(this.val$keyword, this.val$total, resultArray);
	}
}
