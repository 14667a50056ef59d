/*
 * Backs the album picker list. getCount and getItem read the folders list as the caller handed it
 * over, and getView fills a recycled row through the TabItem view holder kept in the row's tag.
 * Each row first shows a placeholder image, then asks ImageLoader2 for the folder's thumbnail, and
 * sets the folder's name and formatted count. Because the list is not copied, each call sees
 * whatever the folders field holds at that moment.
 */
package com.baidu.hi.file.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.entity.Album;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtils2;

import java.util.List;

/**
 * 相册文件夹适配器
 *
 */
class AlbumAdapter extends BaseAdapter {

    /**
     * Lists photo folders with a thumbnail, a name and a count line for each.
     */
    private final Context context;
    /**
     * Package-visible and used as given: every call reads the caller's list directly, never a
     * copy.
     */
    List<Album> folders;
    private LayoutInflater inflater;
    final AlbumFragment albumFragment;

    AlbumAdapter(AlbumFragment albumFragment, Context context, List<Album> folders) {
        this.albumFragment = albumFragment;
        this.context = context;
        this.folders = folders;
        // The context must not be null, since the inflater is looked up from it here and again in
        // getView.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives the last folder, so with 3 folders position 5 returns
        // index 2; a negative position, a null list or an empty list gives null.
        Object obj = null;
        if (position >= 0 && folders != null) {
            int size = folders.size();
            if (size > position) {
                obj = folders.get(position);
            } else if (size != 0) {
                obj = folders.get(size - 1);
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // With a null list the id is 0; otherwise position must lie within the list, since it is
        // read without the clamping done in getItem.
        long result = 0L;
        if (folders != null) {
            // The item id is the album's dateAdded, not its position.
            result = folders.get(position).dateAdded;
        }
        return result;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabItem tab = null;
        // A new row is inflated only when there is none to recycle; its three child views are
        // found once and cached in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            tab = new TabItem();
            // The inflater is fetched again here in case it is null.
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Inflated with a null parent, so the list does not apply the root's layout parameters
            // from the XML.
            convertView = inflater.inflate(R.layout.file_send_choose_album_item, null);
            tab.icon = (ImageView) convertView.findViewById(R.id.file_send_choose_album_icon);
            tab.name = (TextView) convertView.findViewById(R.id.file_send_choose_album_name);
            tab.count = (TextView) convertView.findViewById(R.id.file_send_choose_album_count);
            convertView.setTag(tab);
        } else {
            tab = (TabItem) convertView.getTag();
        }
        // Read straight from the list, so position must be in range; a null entry leaves the row's
        // views as they were.
        Album folderItem = folders.get(position);
        if (folderItem != null) {
            // The placeholder is set first so a recycled row does not keep the previous folder's
            // thumbnail while the new one loads.
            ImageLoader2.getInstance().showDefault(R.drawable.no_media, tab.icon);
            // With no thumbnail id only the placeholder is shown. Otherwise 16 is passed for
            // videos and 1 for other items.
            if (folderItem.thumbnailId != 0) {
                if (!folderItem.isVideo) {
                    ImageLoader2.getInstance().loadThumbnail(folderItem.thumbnailId, 1, 3, 96, tab.icon, "FileSendChooseAlbumFragment");
                } else {
                    ImageLoader2.getInstance().loadThumbnail(folderItem.thumbnailId, 16, 3, 96, tab.icon, "FileSendChooseAlbumFragment");
                }
            }
            // An empty name clears the text explicitly, so a recycled row does not keep the
            // previous folder's name.
            if (StringUtils2.isNotEmpty(folderItem.displayName)) {
                tab.name.setText(folderItem.displayName);
            } else {
                tab.name.setText("");
            }
            // The count line formats the album's photo count into photo_folders_num.
            tab.count.setText(String.format(context.getString(com.baidu.hi.email.R.string.photo_folders_num), folderItem.count));
        }
        return convertView;
    }

    /**
     * The view holder stored in each row's tag: the icon, name and count views found when the row
     * was inflated.
     */
    class TabItem {
        ImageView icon;
        TextView name;
        TextView count;
    }
}
