/*
 * Shows the activity's file list, one row per FileListItem with a type icon, name, uploader, size,
 * upload date and a downloaded mark. getView reuses recycled rows through a ViewHolder stored as
 * the row tag. bindData then fills the views and bindClickListeners rebinds tap and long press for
 * the row's position. getCount and getItem treat a null list as empty, but the holder methods
 * index fileList directly, so position must be in range.
 */
package com.baidu.hi.file.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.cache.EmployeeCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.widget.IconRoundImageView;

import java.util.List;

class FileListAdapter extends BaseAdapter {
private final LayoutInflater inflater;
final FileListActivity activity;
final Context context;
List<FileListItem> fileList;

FileListAdapter(FileListActivity activity, Context context, List<FileListItem> fileList) {
	this.activity = activity;
	this.context = context;
	this.fileList = fileList;
	this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
}

@Override
public int getCount() {
	if (this.fileList == null) {
		return 0;
	}
	return this.fileList.size();
}

@Override
public Object getItem(int position) {
	if (position < 0) {
		return null;
	}
	if (this.fileList == null) {
		return null;
	}
	int i = this.fileList.size();
	if (i > position) {
		return this.fileList.get(position);
	}
	if (i == 0) {
		return null;
	}
	return this.fileList.get(i - 1);
}

@Override
public long getItemId(int position) {
	// Ids are the positions themselves, so they change whenever the list order changes.
	return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder localViewHolder;
	// Only a freshly inflated row looks up its child views. A recycled row takes its holder back
	// from the tag, and both paths rebind data and listeners for the current position.
	if (convertView == null) {
		convertView = this.inflater.inflate(2131362147, parent, false);
		localViewHolder = new ViewHolder();
		localViewHolder.itemLayout = ((RelativeLayout)convertView.findViewById(2131232999));
		localViewHolder.iconImg = ((IconRoundImageView)convertView.findViewById(2131232996));
		localViewHolder.downloadedIcon = ((ImageView)convertView.findViewById(2131233006));
		localViewHolder.fileNameText = ((TextView)convertView.findViewById(2131233004));
		localViewHolder.fromText = ((TextView)convertView.findViewById(2131233017));
		localViewHolder.infoTxt = ((TextView)convertView.findViewById(2131232998));
		localViewHolder.dateText = ((TextView)convertView.findViewById(2131233011));
		localViewHolder.itemLayout.setTag(this.fileList.get(position).getFid());
		convertView.setTag(localViewHolder);
	}
	else {
		localViewHolder = (ViewHolder)convertView.getTag();
	}
	localViewHolder.bindData(position);
	localViewHolder.bindClickListeners(position);
	return convertView;
}

class ViewHolder {
	RelativeLayout itemLayout;
	ImageView downloadedIcon;
	TextView fileNameText;
	TextView dateText;
	TextView fromText;
	IconRoundImageView iconImg;
	TextView infoTxt;

	@SuppressLint("SetTextI18n")
	void bindData(int position) {
		FileListItem item = FileListAdapter.this.fileList.get(position);
		// The extension of the file name picks the icon resource and is also passed to the icon
		// view together with the item's file type.
		String extension = FileUtil3.getFileExtension(item.getFn());
		int iconResId = FileUtil3.getFileIconResId(extension);
		this.iconImg.setImageResource(iconResId);
		this.iconImg.setFileType(item.getFileType(), extension, false);
		if (!TextUtils.isEmpty(item.getFn())) {
			this.fileNameText.setText(item.getFn());
		}
		// The uploader label shows the current user's own name when the uid matches. For target
		// type 2 with a positive gid it shows the group member's name; for types 1 and 6 it shows
		// the contact's name. When the uid has no employee cache entry, a lookup is requested with
		// 2 * 60 * 60 * 1000 = 7,200,000 ms as its second argument.
		if (item.getUpuid() == AccountManager.getInstance().getCurrentUid()) {
			this.fromText.setText(FileListAdapter.this.activity.getString(R.string.from) + ":"
					+ AccountManager.getInstance().getCurrentUser().getDisplayName());
		} else if (FileListAdapter.this.activity.targetType == 2 && FileListAdapter.this.activity.gid > 0L) {
			Contact member = ContactManager.getInstance().getGroupMember(item.getUpuid(), FileListAdapter.this.activity.gid);
			if (member != null) {
				if (EmployeeCache.getInstance().get(item.getUpuid()) == null) {
					EappContactLogic.getInstance().queryEmployeeOfUid(item.getUpuid(), 2 * 60 * 60 * 1000);
				}
				this.fromText.setText(FileListAdapter.this.activity.getString(R.string.from) + ":" + member.getDisplayName());
			} else {
				// No group member found: cleared so that a recycled row does not show stale text.
				this.fromText.setText("");
			}
		} else {
			Contact contact = null;
			if (FileListAdapter.this.activity.targetType == 1 || FileListAdapter.this.activity.targetType == 6) {
				contact = ContactManager.getInstance().getContact(item.getUpuid());
			}
			if (contact != null) {
				if (EmployeeCache.getInstance().get(item.getUpuid()) == null) {
					EappContactLogic.getInstance().queryEmployeeOfUid(item.getUpuid(), 2 * 60 * 60 * 1000);
				}
				this.fromText.setText(FileListAdapter.this.activity.getString(R.string.from) + ":" + contact.getDisplayName());
			} else {
				this.fromText.setText("");
			}
		}
		// The size text comes from Formatter.formatFileSize, which takes the fs value as a byte
		// count.
		this.infoTxt.setText(Formatter.formatFileSize(FileListAdapter.this.context, item.getFs()));
		// The upload day, formatted as yyyy-MM-dd, is compared with the activity's today,
		// yesterday and dayBeforeYesterday strings. Today shows HH:mm, the next two days show
		// fixed strings, and older days drop the first two characters (yyyy-MM-dd becomes
		// yy-MM-dd). Any exception shows the current time as HH:mm.
		try {
			String day = TimeUtil.formatDate(item.getUploadTime(), "yyyy-MM-dd");
			if (day.equals(FileListAdapter.this.activity.today)) {
				this.dateText.setText(TimeUtil.formatTime(item.getUploadTime(), "HH:mm"));
			} else if (day.equals(FileListAdapter.this.activity.yesterday)) {
				this.dateText.setText(R.string.yestoday);
			} else if (day.equals(FileListAdapter.this.activity.dayBeforeYesterday)) {
				this.dateText.setText(R.string.day_before_yestoday);
			} else {
				this.dateText.setText(day.substring(2));
			}
		} catch (Exception e) {
			this.dateText.setText(TimeUtil.formatTime(System.currentTimeMillis(), "HH:mm"));
		}
		// Downloaded items show the mark, and all others hide it and remove it from the layout.
		if (item.isAlreadyDownload()) {
			this.downloadedIcon.setVisibility(0);
			return;
		}
		this.downloadedIcon.setVisibility(8);
	}

	/**
	 * Both listeners capture the item and position current at bind time and are replaced on every
	 * bind, so a recycled row acts on its new item. A tap stores the item as the presenter's
	 * current one before opening, and a long press returns true to consume the event.
	 */
	void bindClickListeners(final int position) {
		final FileListItem item = FileListAdapter.this.fileList.get(position);
		this.itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				FilePresenter.getInstance().setCurrentFileListItem(item);
				FilePresenter.getInstance().openOrDownloadFile(FileListAdapter.this.activity, item,
						FileListAdapter.this.activity.targetType, FileListAdapter.this.activity.gid);
			}
		});
		this.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				FileListAdapter.this.activity.onLongClickListener(position, FileListAdapter.this.context, item);
				return true;
			}
		});
	}
}
}
