/*
 * Binds cursor rows of store expression packages. Each row shows a name, description and
 * thumbnail, a marker when its id is in the selected set, and a download control whose look
 * depends on the row's status column. Taps go to ExpressionLogic: the button on a status 0 row
 * starts a download, and the progress container on a status 1 row cancels it. The adapter
 * registers itself as ExpressionLogic's progress listener, so onProgress gets updates by
 * expression id and finds the bar to move in progressBars. bindView refills that map with the id
 * of each row it binds.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.expression.DownloadTask;
import com.baidu.hi.logic.ExpressionLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.UIEvent;

import java.util.Set;

/**
 * 显示表情列表适配器 (商城表情)
 *
 */
public class ExpressionAdapter extends ResourceCursorAdapter implements ExpressionLogic.ProgressListener {

    /**
     * 进度条
     */
    final SparseArray<ProgressBar> progressBars = new SparseArray<>();

    /**
     * 选中表情ID的集合
     */
    Set<Long> selectedIds;

    /**
     * 当前上下文
     */
    private final Context mContext;

    /**
     * 显示的ListView
     */
    private final ListView mListView;

    /**
     * 表情下载任务项的数据
     */
    class DownloadTag {
        /**
         * A snapshot of a row's id, status and relative url taken at bind time. It is stored as
         * the progress container's tag, so the click handler reads the values of that container's
         * latest binding.
         */
        int id;
        int status;
        String url;
    }

    /**
     * 各种控件持有者类
     */
    static class ExpressionViewHolder {
        TextView nameView;
        ImageView thumbnail;
        ViewGroup actionContainer;
        ProgressBar progressBar;
        TextView descriptionView;
        TextView downloadInfo;
        Button actionButton;
        ImageView notificationIcon;
    }

    /**
     * ExpressionAdapter 构造函数
     *
     * @param context  上下文
     * @param cursor   数据库游标
     * @param listView 显示的ListView
     */
    public ExpressionAdapter(final Context context, final Cursor cursor, final ListView listView, Set<Long> selectedIds) {
        // Rows are inflated from expression_item by the cursor adapter; the holder is attached
        // later, on the first bind.
        super(context, R.layout.expression_item, cursor);

        this.mContext = context;
        this.mListView = listView;
        this.selectedIds = selectedIds;
        // From here on, ExpressionLogic reports download progress to this adapter through
        // onProgress.
        ExpressionLogic.getInstance().setProgressListener(this);
    }

    /**
     * 设置选中表情ID的集合
     *
     * @param selectedIds 选中表情ID的集合
     */
    public void setSelectedIds(Set<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public boolean isEnabled(final int position) {
        // No row is enabled, so the list neither highlights rows nor reports item clicks; all
        // interaction goes through the button and the progress container.
        return false;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        ExpressionViewHolder tag = (ExpressionViewHolder) view.getTag();
        final ExpressionViewHolder holder;

        // The inflated layout has no holder yet, so the first bind of each view looks up and
        // caches its children; later binds of the same recycled view reuse them.
        if (tag == null) {
            holder = new ExpressionViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.express_thumbnail);
            holder.nameView = (TextView) view.findViewById(R.id.express_name);
            holder.actionContainer = (ViewGroup) view.findViewById(R.id.download_button);
            holder.descriptionView = (TextView) view.findViewById(R.id.express_description);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.express_download_progress);
            holder.downloadInfo = (TextView) view.findViewById(R.id.express_download_info);
            holder.actionButton = (Button) view.findViewById(R.id.express_download_btn);
            view.setTag(holder);

            holder.notificationIcon = (ImageView) view.findViewById(R.id.express_notification);
        } else {
            holder = tag;
        }

        // Columns are read by name through BaseDao from the cursor's current row; the final copies
        // are captured by the click listeners below.
        final int itemId = BaseDao.getInt(cursor, "_id");

        final String thumbnailMd5 = BaseDao.getString(cursor, "thumbnail_md5");
        final String name = BaseDao.getString(cursor, "name");
        final String description = BaseDao.getString(cursor, "description");
        final int status = BaseDao.getInt(cursor, "status");
        final String url = BaseDao.getString(cursor, "download_url");

        if (holder.nameView != null) {
            if (StringUtil2.isNotEmpty(name)) {
                holder.nameView.setText(name);
            } else {
                // An empty name falls back to the numeric id, for example "42".
                holder.nameView.setText(String.valueOf(itemId));
            }
        }

        if (holder.descriptionView != null) {
            if (StringUtil2.isNotEmpty(description)) {
                holder.descriptionView.setText(description);
            } else {
                holder.descriptionView.setText("");
            }
        }

        // The id is cast to long because the set holds Long values, and an Integer key would never
        // match.
        if (selectedIds != null && selectedIds.contains((long) itemId)) {
            holder.notificationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.notificationIcon.setVisibility(View.GONE);
        }

        // Each case sets the visibility of both the container and the button, since the view may
        // last have shown another status. A status outside 0 to 3 changes neither and keeps what
        // the last binding set. Case 1 moves the bar only when the running task reports more than
        // 0 percent.
        switch (status) {
            case 0:
                holder.progressBar.setProgress(0);
                holder.actionContainer.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setEnabled(true);
                holder.actionButton.setText(R.string.download_download);
                break;
            case 1:
                holder.actionContainer.setVisibility(View.VISIBLE);
                holder.downloadInfo.setText(mContext.getString(R.string.download_downloading));
                holder.actionButton.setVisibility(View.GONE);

                // Tasks are looked up by the full URL, which is the relative download_url with the
                // fixed base prefixed; addDownload below receives the same string.
                DownloadTask task = ExpressionLogic.getInstance().getDownloadTask("https://cdn.messenger.example/" + url);
                if (null != task) {
                    int percent = task.getProgress();
                    if (percent > 0) {
                        holder.progressBar.setProgress(percent);
                    }
                }
                break;
            case 2:
                holder.actionContainer.setVisibility(View.VISIBLE);
                holder.downloadInfo.setText(mContext.getString(R.string.download_install));
                holder.actionButton.setVisibility(View.GONE);
                break;
            case 3:
                holder.actionContainer.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setEnabled(false);
                holder.actionButton.setText(R.string.download_completed);
                break;
        }

        final DownloadTag downloadTag = new DownloadTag();
        downloadTag.id = itemId;
        downloadTag.status = status;
        downloadTag.url = url;

        // 将progress bar保存下来
        progressBars.put(itemId, holder.progressBar);

        holder.actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the button clears the marker and drops the id from selectedIds. Only
                // a status 0 row also queues the download, passing its name.
                holder.notificationIcon.setVisibility(View.GONE);
                selectedIds.remove((long) itemId);

                if (status == 0) {
                    ExpressionLogic.getInstance().addDownload(itemId,
                            "https://cdn.messenger.example/" + url, name,
                            1);
                }
            }
        });

        holder.actionContainer.setTag(downloadTag);
        holder.actionContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Values come from the tag rather than from captured locals, so they match the
                // container's latest binding.
                DownloadTag downloadTag = (DownloadTag) v.getTag();
                int id = downloadTag.id;
                int status = downloadTag.status;
                String url = "https://cdn.messenger.example/" + downloadTag.url;
                ProgressBar progressBar = progressBars.get(id);

                // Only status 1 cancels. It cancels through the task if one is found and by id
                // otherwise. The toast, progress reset and map removal happen only when the task
                // has a worker (was started).
                if (status == 1) {
                    DownloadTask task = ExpressionLogic.getInstance().getDownloadTask(url);

                    if (null != task) {
                        ExpressionLogic.getInstance().cancelDownload(task);
                        if (task.getWorker() != null) {
                            Toast.makeText(HiApplication.context, R.string.download_stop_by_user, Toast.LENGTH_SHORT).show();
                            if (null != progressBar) {
                                progressBar.setProgress(0);
                            }
                            progressBars.remove(id);
                        }
                    } else {
                        ExpressionLogic.getInstance().resetDownloadRecord(id);
                    }
                    UIEvent.getInstance().send(458753);
                }
                if (progressBar != null) {
                    LogUtil.i("ExpressionListAdapter", "Express::Click id: " + id + " status:  " + status
                            + " progress: " + progressBar.getProgress());
                }
            }
        });

        // Without a thumbnail md5, the image view is left as it is. Otherwise the view is tagged
        // with the full URL before showHeadImage receives the item id, the URL and a default
        // drawable.
        if (StringUtil2.isNotEmpty(thumbnailMd5)) {
            String thumbnailUrl = "https://cdn.messenger.example/" + thumbnailMd5;
            holder.thumbnail.setTag(thumbnailUrl);
            ExpressionLogic.getInstance().showHeadImage(itemId,
                    thumbnailUrl,
                    holder.thumbnail, R.drawable.default_headicon_online);
        }
    }

    /**
     * 更新进度条
     *
     * @param expressId 进度条对应的表情Id
     * @param percent   进度百分比
     */
    @Override
    public void onProgress(final int expressId, final int percent) {
        // Posting to the list view runs the lookup and update on the UI thread, whatever thread
        // calls onProgress. An id with no mapped bar, such as one removed after a cancel, is only
        // logged.
        mListView.post(new Runnable() {
            public void run() {
                ProgressBar progressBar = progressBars.get(expressId);
                if (progressBar != null) {
                    LogUtil.i("ExpressionListAdapter", "Express::setProgress id: " + expressId + "; percent: " + percent);
                    progressBar.setProgress(percent);
                    progressBar.invalidate();
                } else {
                    LogUtil.i("ExpressionListAdapter", "Express::Could not find that view " + expressId);
                }
            }
        });
    }
}
