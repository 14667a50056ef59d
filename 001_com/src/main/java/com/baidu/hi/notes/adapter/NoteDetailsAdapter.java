/*
 * Backs a list of notes, keeping them in memory with stuck notes first and newer updates ahead,
 * and builds one row view per note. Each row is built by a NoteItemBase subclass chosen from the
 * type of the note's first attached file. That instance is kept as the view's tag, so a recycled
 * view of the same kind is rebound instead of rebuilt. setData and upsertItem re-sort after
 * adding; the remove methods only delete. Every change then notifies the list view.
 */
package com.baidu.hi.notes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.notes.item.NoteCompactItem;
import com.baidu.hi.notes.item.NoteFileItem;
import com.baidu.hi.notes.item.NoteImageGridItem;
import com.baidu.hi.notes.item.NoteItemBase;
import com.baidu.hi.notes.item.NoteLayoutItem;
import com.baidu.hi.notes.item.NoteSummaryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteDetailsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept in display order; getItem and getView index straight into it by position.
     */
    private final List<NoteDetailsEntity> data;

    public NoteDetailsAdapter(final Context context) {
        this.data = new ArrayList<>();
        this.context = context;
    }

    /**
     * 排序
     */
    private void sortItems() {
        // Collections.sort is stable, so notes with equal stick state and time keep their current
        // relative order.
        Collections.sort(data, new Comparator<NoteDetailsEntity>() {
            @Override
            public int compare(NoteDetailsEntity le, NoteDetailsEntity re) {
                // Notes with isSticked == 1 come before all others, and within each group the
                // newer updateTime comes first. For example, a sticked note at 5 precedes an
                // unsticked one at 9, and two unsticked notes at 9 and 5 are ordered 9, 5. Any
                // isSticked value other than 1 counts as not sticked.
                if (le.getIsSticked() == 1 && re.getIsSticked() == 1) {
                    if (le.getUpdateTime() > re.getUpdateTime()) {
                        return -1;
                    } else if (le.getUpdateTime() < re.getUpdateTime()) {
                        return 1;
                    }
                    return 0;
                }
                if (le.getIsSticked() == 1) {
                    return -1;
                } else if (re.getIsSticked() == 1) {
                    return 1;
                }
                if (le.getUpdateTime() > re.getUpdateTime()) {
                    return -1;
                } else if (le.getUpdateTime() < re.getUpdateTime()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    // 返回笔记对应的view
    private View getItemView(final Context context, final NoteDetailsEntity entity, View old) {
        NoteItemBase item = null;
        View itemView;
        final List<NotesFilesEntity> files = entity.getFiles();
        // With no files, the summary layout is used; a recycled view is reused unless its tag is
        // one of the other item kinds.
        if (files == null || files.isEmpty()) {
            if (old == null ||
                    old.getTag() instanceof NoteImageGridItem
                    || old.getTag() instanceof NoteLayoutItem
                    || old.getTag() instanceof NoteImageGridItem
                    || old.getTag() instanceof NoteCompactItem
                    || old.getTag() instanceof NoteFileItem) {
                item = new NoteSummaryItem(context);
                itemView = item.createView(null);
            } else {
                itemView = old;
            }
        } else {
            NotesFilesEntity file = files.get(0);
            // The first file's type picks the layout: 1 and 3 use the image grid, 2 the layout
            // item, 4 the file item, and anything else the summary.
            switch (file.getFileType()) {
                case 1:
                    if (old == null || !(old.getTag() instanceof NoteImageGridItem)) {
                        item = new NoteImageGridItem(context);
                        itemView = item.createView(null);
                    } else {
                        itemView = old;
                    }
                    break;
                case 2:
                    if (old == null || !(old.getTag() instanceof NoteLayoutItem)) {
                        item = new NoteLayoutItem(context);
                        itemView = item.createView(null);
                    } else {
                        itemView = old;
                    }
                    break;
                case 3:
                    if (old == null || !(old.getTag() instanceof NoteImageGridItem)) {
                        item = new NoteImageGridItem(context);
                        itemView = item.createView(null);
                    } else {
                        itemView = old;
                    }
                    break;
                case 4:
                    if (old == null || !(old.getTag() instanceof NoteFileItem)) {
                        item = new NoteFileItem(context);
                        itemView = item.createView(null);
                    } else {
                        itemView = old;
                    }
                    break;
                default:
                    if (old == null || !(old.getTag() instanceof NoteSummaryItem)) {
                        item = new NoteSummaryItem(context);
                        itemView = item.createView(null);
                    } else {
                        itemView = old;
                    }
                    break;
            }
        }
        // A reused view already carries its item in the tag. A new item is stored as the tag
        // below, so the next recycle can find it.
        if (item == null) {
            item = (NoteItemBase) itemView.getTag();
        }
        // bind runs for reused and new views alike, so content left over from the recycled row is
        // replaced.
        item.bind(context, entity);
        itemView.setTag(item);
        return itemView;
    }

    /**
     * 插入或者更新
     *
     * @param note 笔记
     */
    public void upsertItem(NoteDetailsEntity note) {
        // Any earlier note with the same id is dropped before the new one is added, so an update
        // replaces rather than duplicates. The break right after remove stops the for-each before
        // its iterator advances past the change, which would throw
        // ConcurrentModificationException.
        for (NoteDetailsEntity entity : data) {
            if (entity.getId() == note.getId()) {
                data.remove(entity);
                break;
            }
        }
        // Added at the end, then sorted into place; among equal keys the stable sort leaves it
        // after the others.
        data.add(note);
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * remove the item of the lid
     *
     * @param lid 笔记id
     */
    public void removeItemById(int lid) {
        for (NoteDetailsEntity entity : data) {
            if (entity.getId() == lid) {
                data.remove(entity);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the given notes, matched by id.
     */
    public void remove(List<NoteDetailsEntity> notes) {
        // Each given note removes at most one entry with its id, and ids not present are ignored.
        // Removal keeps the order, so no re-sort follows.
        for (NoteDetailsEntity note : notes) {
            for (NoteDetailsEntity entity : data) {
                if (entity.getId() == note.getId()) {
                    data.remove(entity);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @return the notes in shown order, as a copy
     */
    public List<NoteDetailsEntity> getData() {
        // A new list is returned, so callers can change it without affecting the adapter; the note
        // objects themselves are shared.
        return new ArrayList<>(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift whenever the list is re-sorted or shrinks.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getItemView(context, data.get(i), view);
    }

    /**
     * 设置list
     *
     * @param list 所有的笔记
     */
    public void setData(List<NoteDetailsEntity> list) {
        // A null list keeps the current notes but still refreshes the view.
        if (list != null) {
            data.clear();
            data.addAll(list);
            sortItems();
        }
        notifyDataSetChanged();
    }
}
