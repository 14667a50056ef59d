/*
 * Shows category entries in a list, one icon-and-name row per FileEntry, with the entry's index
 * field used directly as the icon's drawable resource. Rows are recycled through a small holder
 * stored in each view's tag, so views are looked up only when a row is first inflated.
 */
package com.baidu.hi.file.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.file.util.FileEntry;

import java.util.List;

/**
 * 文档分类适配器
 *
 */
class MainAdapter extends BaseAdapter {
    LayoutInflater inflater;
    final Context context;
    List<FileEntry> fileList;
    final FileMainFragment mainFragment;

    MainAdapter(FileMainFragment mainFragment, Context context, List<FileEntry> fileList) {
        this.mainFragment = mainFragment;
        this.context = context;
        this.fileList = fileList;
        // The inflater comes from the fragment's activity; getView falls back to the context
        // passed in if it is null.
        this.inflater = (LayoutInflater) this.mainFragment.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (fileList == null) {
            return 0;
        }
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        if (fileList == null) {
            return null;
        }
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so item ids do not distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            view = inflater.inflate(R.layout.file_main_list_item, parent, false);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.file_icon);
            viewHolder.nameView = (TextView) view.findViewById(R.id.file_name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // A null entry skips binding entirely.
        FileEntry fileEntry = fileList.get(position);
        if (fileEntry != null) {
            // The name is set only when the fileName field is non-empty, but the text shown comes
            // from getFileName().
            if (!TextUtils.isEmpty(fileEntry.fileName)) {
                viewHolder.nameView.setText(fileEntry.getFileName());
            }
            // index is passed as a drawable resource id, so it has to hold a valid drawable id.
            viewHolder.iconView.setImageResource(fileEntry.index);
        }
        return view;
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }

}
