/*
 * Connects the search panel to the file list activity for file search results. A tap opens or
 * downloads the tapped file through the shared FilePresenter, and a long press goes to the
 * activity's long-click menu. Each change to the query text stores the query, resets paging to
 * page 1 and starts a new search. The activity's isClickSearchResult flag is cleared by each new
 * query and by showAmEndProcessor, and is set by the first result tap.
 */
package com.baidu.hi.file.view;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.utils.BusinessReport;

class FileListActivity$1 implements SearchPanel.SearchActionListener {
	final FileListActivity activity;

	FileListActivity$1(FileListActivity activity) {
		this.activity = activity;
	}

	public void onItemClicked(AdapterView<?> paramAdapterView, View itemView, int paramInt, long paramLong) {
		FileListItem file = ((GlobalSearchAdapter.FileHolder)itemView.getTag()).fileListItem;
		FilePresenter.getInstance().setCurrentFileListItem(file);
		FilePresenter.getInstance().openOrDownloadFile(this.activity, file, this.activity.targetType, this.activity.gid);
		// The first tap after a query reports 0 as the last argument and sets the flag, so every
		// later tap on the same query reports 1.
		if (!this.activity.isClickSearchResult) {
			this.activity.isClickSearchResult = true;
			BusinessReport.reportSearchClick(this.activity.targetType, 1, 0);
			return;
		}
		BusinessReport.reportSearchClick(this.activity.targetType, 1, 1);
	}

	public void onSearchTextChanged(String query) {
		this.activity.queryWord = query;
		this.activity.page = 1;
		this.activity.doSearchFiles(query);
		this.activity.isClickSearchResult = false;
	}

	public void onItemLongClicked(AdapterView<?> adapterView, View itemView, int position, long id) {
		// The row's tag must be a file result holder; any other tag makes this cast throw.
		FileListItem file = ((GlobalSearchAdapter.FileHolder)itemView.getTag()).fileListItem;
		activity.onLongClickListener(position, activity, file);
	}

	/**
	 * Resets paging and the click flag the same way a new query does.
	 */
	public void showAmEndProcessor() {
		activity.page = 1;
		activity.isClickSearchResult = false;
	}

	public void hideAmEndProcessor() {
	}
}
