/*
 * Shows note folders in a list, each row with the folder name, its note count and a check mark on
 * the selected row. Folders are kept in ascending updateTime order (oldest first) after every
 * change. The selection is stored as a row position, not as a folder.
 */
package com.baidu.hi.notes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.notes.bean.NotesDirEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotesDirAdapter extends BaseAdapter{
    /**
     * Can become the caller's own list through setDirs, in which case sorting and removals here
     * change that list too.
     */
    private List<NotesDirEntity> dirs = new ArrayList<>();
    /**
     * -1 means no row is selected. As a position, it marks whichever folder sits at that row after
     * a re-sort.
     */
    private int selectedPosition = -1;

    private final LayoutInflater inflater;

    public NotesDirAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * 按时间排序
     */
    private void sortByUpdateTime() {
        Collections.sort(dirs, new Comparator<NotesDirEntity>() {
            @Override
            public int compare(NotesDirEntity le, NotesDirEntity re) {
                // Ascending order: a folder updated at 5 is shown before one updated at 9, the
                // reverse of the note adapters.
                if (le.getUpdateTime() > re.getUpdateTime()) {
                    return 1;
                } else if (le.getUpdateTime() < re.getUpdateTime()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * 插入或者更新文件夹列表
     *
     * @param e 文件夹实体
     */
    public void upsertDir(NotesDirEntity e) {
        // Replaces a folder with the same dirId, or adds it if new. The break right after remove
        // keeps the for-each iterator from advancing past the change.
        for (NotesDirEntity entity : dirs) {
            if (entity.getDirId() == e.getDirId()) {
                dirs.remove(entity);
                break;
            }
        }
        dirs.add(e);
        sortByUpdateTime();
        notifyDataSetChanged();
    }

    /**
     * 设置文件夹列表
     *
     * @param list 文件夹列表
     */
    public void setDirs(List<NotesDirEntity> list) {
        // null clears the current list; a non-null list is adopted without copying and sorted in
        // place.
        if (list == null) {
            dirs.clear();
        } else {
            dirs = list;
        }
        sortByUpdateTime();
        notifyDataSetChanged();
    }

    /**
     * 设置选择位置
     *
     * @param position 选择位置
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (dirs == null) {
            return 0;
        }
        return dirs.size();
    }

    @Override
    public Object getItem(int i) {
        if (dirs == null) {
            return null;
        }
        return dirs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static class ViewHolder {
        TextView title;
        TextView count;
        ImageView checkIcon;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View rootView;
        ViewHolder holder;
        // position must be a valid index into dirs; the folder is read before the recycled view is
        // examined.
        NotesDirEntity dir = dirs.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent. The ViewHolder stored in the tag spares the findViewById
            // calls when the view is recycled later.
            rootView = inflater.inflate(R.layout.item_notes_dir, null, false);
            holder.title = (TextView) rootView.findViewById(R.id.notes_dir_title);
            holder.checkIcon = (ImageView) rootView.findViewById(R.id.notes_checkedIV);
            holder.count = (TextView) rootView.findViewById(R.id.notes_dir_num);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rootView = convertView;
        }
        holder.title.setText(dir.getDirName());
        // Concatenating with "" passes a string, so setText never treats the count as a string
        // resource id.
        holder.count.setText(dir.getNum() + "");
        if (selectedPosition == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return rootView;
    }

    public void removeDir(long id) {
        // Removes only the first folder with the given id; an unknown id changes nothing but still
        // refreshes.
        for (NotesDirEntity entity : dirs) {
            if (entity.getDirId() == id) {
                dirs.remove(entity);
                break;
            }
        }
        sortByUpdateTime();
        notifyDataSetChanged();
    }
}
