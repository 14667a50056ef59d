/*
 * Supplies list rows for a list of Album entries, each row showing a cover thumbnail, a display
 * name and a formatted item count. getView inflates the row layout only when no recycled view is
 * passed in, caches its three child views in a FolderViewHolder stored as the view's tag, and then
 * rebinds them from the album at that position. The constructor keeps the caller's list without
 * copying it, so later changes to that list are seen by the next getCount or getView call.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.Album;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;

import java.util.List;

/**
 * 照片选择 相册列表 适配器
 */
@SuppressLint("InflateParams")
public class PhotoFolderAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Fetched in the constructor and fetched again in getView if it is null, which is why this
     * field is not final.
     */
    private LayoutInflater inflater;
    private final List<Album> folders;

    public PhotoFolderAdapter(final Context context, final List<Album> folders) {
        this.context = context;
        this.folders = folders;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null album list is reported as an empty list.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(final int position) {
        // Out-of-range positions are clamped instead of failing: with 3 albums, position 5 returns
        // the album at index 2, while a negative position, a null list or an empty list returns
        // null.
        Object res = null;
        if (position >= 0 && folders != null) {
            int length = folders.size();
            if (length > position) {
                res = folders.get(position);
            } else if (length != 0) {
                res = folders.get(length - 1);
            }
        }
        return res;
    }

    @Override
    public long getItemId(final int position) {
        // Unlike getItem, the position is used as given, so it must be within the list; only a
        // null list falls back to id 0.
        return folders != null ? folders.get(position).bucketId : 0L;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        FolderViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new FolderViewHolder();

            if (inflater == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = inflater.inflate(R.layout.photo_folder_item, null);
            viewHolder.coverView = (ImageView) convertView
                    .findViewById(R.id.photo_folder_cover);
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.photo_folder_name);
            viewHolder.countView = (TextView) convertView
                    .findViewById(R.id.photo_folder_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();
        }
        // getView does not clamp the position, so it must be a valid index into the album list.
        Album folder = folders.get(position);
        if (null != folder) {
            // The placeholder cover is set first so that a recycled row never keeps the previous
            // album's cover, and it stays when the album has no thumbnail id (0).
            ImageLoader2.getInstance().showResource(R.drawable.no_media, viewHolder.coverView);
            if (folder.thumbnailId != 0L) {
                // Video and image albums differ only in the second argument passed to
                // loadThumbnail; the other size arguments are the same.
                if (folder.isVideo) {
                    ImageLoader2.getInstance().loadThumbnail(folder.thumbnailId,
                            16, 3,
                            96,
                            viewHolder.coverView, "PhotoFolderAdapter");
                } else {
                    ImageLoader2.getInstance().loadThumbnail(folder.thumbnailId,
                            1, 3,
                            96,
                            viewHolder.coverView, "PhotoFolderAdapter");
                }
            }
            // A missing name is written as an empty string so that a recycled row does not keep
            // another album's name.
            if (StringUtil2.isNotEmpty(folder.displayName)) {
                viewHolder.nameView.setText(folder.displayName);
            } else {
                viewHolder.nameView.setText("");
            }
            // The count is inserted into the photo_folders_num format string taken from the
            // context's resources.
            viewHolder.countView.setText(String.format(
                    context.getString(R.string.photo_folders_num), folder.count
            ));
        }
        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up once per inflated row, not on every bind.
     */
    static class FolderViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView countView;
    }
}
