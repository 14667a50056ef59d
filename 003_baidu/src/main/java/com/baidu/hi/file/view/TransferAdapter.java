/*
 * List adapter for files in transfer. getView inflates or recycles a row, fills in the name and
 * the formatted size, then picks the icon and the progress-bar style from the file's status code.
 * The icon's click handler passes the item, with the activity's targetType and gid, to
 * FilePresenter. It takes the pause path for a running file and the share-again path for a paused
 * or failed one. The rows are driven by the fileList field, which code in the same package can
 * replace.
 */
package com.baidu.hi.file.view;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.fshare.FilePresenter;

import java.util.List;

/**
 * 传输中文件列表的适配器。Each row is tagged with its fid, so the activity can redraw one row's
 * status and progress in place; tapping the status icon pauses or resumes that transfer.
 */
class TransferAdapter extends BaseAdapter {
    private final Context context;
    private final TransferingFileListActivity activity;
    /**
     * Not final and visible to the package, so it can be replaced from outside; getCount treats
     * null as empty, but getItem and getView index into it directly.
     */
    List<FileDataBean> fileList;

    TransferAdapter(Context context, TransferingFileListActivity activity, List<FileDataBean> fileList) {
        this.context = context;
        this.activity = activity;
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public FileDataBean getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every widget below is set again, so nothing from the
        // row's previous file survives.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.transfering_file_list_item, parent, false);
        }
        final FileDataBean item = fileList.get(position);
        // Set on every bind, because a recycled row still carries the fid of the file it showed
        // before.
        view.setTag(item.getFid());
        ((TextView) view.findViewById(R.id.item_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.item_info)).setText(Formatter.formatShortFileSize(context, item.getSize()));

        ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.item_progress);
        // The same status codes as the activity's status handler: 1 running, 2 paused, 3 done,
        // 4, 5, 6, 8 and 9 failed.
        switch (item.getStatus()) {
            // A running file draws its progress as the primary bar and clears the secondary one.
            // For example, 40 percent gives primary 40 and secondary 0.
            case 1:
                iconView.setImageResource(R.drawable.file_transfering_list_pause);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(item.getProgress());
                progressBar.setSecondaryProgress(0);
                break;
            // A paused file does the reverse: primary 0 and secondary at its progress, so the same
            // 40 percent is drawn in the secondary style.
            case 2:
                iconView.setImageResource(R.drawable.file_transfering_list_resume);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(item.getProgress());
                break;
            case 3:
                iconView.setImageResource(R.drawable.icon_object_selected);
                progressBar.setVisibility(View.GONE);
                break;
            // Every code other than 1, 2 and 3 falls here, including any code the comment above
            // does not list.
            default:
                iconView.setImageResource(R.drawable.file_transfering_list_fail);
                progressBar.setVisibility(View.GONE);
                break;
        }
        // A new listener is set on each bind and replaces the recycled row's old one. Because it
        // reads item.getStatus() when clicked, not when bound, a file whose state changed since
        // the row was drawn is handled by its current state.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running transfer pauses, a paused or failed one starts again; a finished file
                // is left alone.
                if (item.getStatus() == 1) {
                    FilePresenter.getInstance().handleFileListItemAsync(item, activity.targetType, activity.gid);
                } else if (item.getStatus() != 3) {
                    FilePresenter.getInstance().shareFileFromDbAsync(context, item, activity.targetType, activity.gid);
                }
            }
        });
        return view;
    }
}
