/*
 * Handles a tap in a file's long-press option list, where codes maps each list position to an
 * action code. Depending on the code, the file's fid goes to ShareUtils.openHiApp, the activity is
 * asked to confirm deletion, or the file is sent as a chat message to the current target. Without
 * network only a toast is shown, and an unlisted code does nothing.
 */
package com.baidu.hi.file.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.ShareUtils;
import com.baidu.hi.utils.NetworkUtil2;

import java.util.ArrayList;
import java.util.List;

class FileListActivity$5 implements AdapterView.OnItemClickListener {
	final FileListItem val$item;
	final FileListActivity activity;
	final Integer[] codes;
	final Context val$context;

	FileListActivity$5(FileListActivity activity, Context context, Integer[] codes, FileListItem item) {
		this.activity = activity;
		this.val$context = context;
		this.codes = codes;
		this.val$item = item;
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View arg2, int position, long paramLong) {
		if (!NetworkUtil2.isNetworkConnected(HiApplication.context)) {
			Toast.makeText(this.val$context, R.string.network_not_available, 0).show();
			return;
		}
		switch (this.codes[position]) {
			default:
				return;
			case 25:
				// For target type 1 the uploader's uid replaces the activity's gid as the id
				// passed along.
				long l = this.activity.gid;
				if (this.activity.targetType == 1) {
					l = this.val$item.getUpuid();
				}
				ShareUtils.openHiApp(this.val$context, this.val$item.getFid(), l + "", null);
				return;
			case 21:
				this.activity.confirmDelete(this.val$item);
				return;
			case 29:
				List list = new ArrayList();
				ChatMessage2 message = FilePresenter.getInstance().produceChatMessage(this.val$item);
				message.setChatType(this.activity.targetType);
				// Types 6 and 2 address the message by gid and any other type by uid, with the
				// activity's gid value used in both cases.
				if ((this.activity.targetType == 6) || (this.activity.targetType == 2)) {
					message.setTargetGid(this.activity.gid);
				} else {
					message.setTargetUid(this.activity.gid);
				}
				list.add(message);
				MessageManager.getInstance().sendMessages(this.activity, list, false, false, false);
				return;
		}
	}
}
