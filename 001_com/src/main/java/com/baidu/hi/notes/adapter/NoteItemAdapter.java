/*
 * Same row handling as NoteDetailsAdapter, but for search results. Each NoteSearchResult wraps a
 * note; sorting and layout choice look at the wrapped note, and the result itself is handed to the
 * row item. Recycled rows are pointed at the current result before the note is bound. Only
 * setData, clear and removeItemById change the list.
 */
package com.baidu.hi.notes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.notes.bean.NoteSearchResult;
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

public class NoteItemAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Search results, kept in display order.
     */
    private final List<NoteSearchResult> data;

    public NoteItemAdapter(final Context context) {
        this.data = new ArrayList<>();
        this.context = context;
    }

    /**
     * 排序
     */
    private void sortItems() {
        Collections.sort(data, new Comparator<NoteSearchResult>() {
            @Override
            public int compare(NoteSearchResult lse, NoteSearchResult rse) {
                // Ordering uses the wrapped notes: stuck first, then newer updateTime first, so an
                // unstuck note at 9 comes before one at 5.
                NoteDetailsEntity le = lse.getNote();
                NoteDetailsEntity re = rse.getNote();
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
    private View getItemView(final Context context, final NoteSearchResult state, View old) {
        NoteItemBase item = null;
        View itemView;
        final NoteDetailsEntity entity = state.getNote();
        final List<NotesFilesEntity> files = entity.getFiles();
        if (files == null || files.isEmpty()) {
            // With no files, the summary item is used, reusing a recycled view unless its tag is
            // another item kind.
            if (old == null ||
                    old.getTag() instanceof NoteImageGridItem
                    || old.getTag() instanceof NoteLayoutItem
                    || old.getTag() instanceof NoteImageGridItem
                    || old.getTag() instanceof NoteCompactItem
                    || old.getTag() instanceof NoteFileItem) {
                item = new NoteSummaryItem(context);
                // createView receives the search result, so a new row starts with that result's
                // state.
                itemView = item.createView(state);
            } else {
                itemView = old;
            }
        } else {
            NotesFilesEntity file = files.get(0);
            // The first file's type decides the layout: 1 and 3 use the image grid, 2 the layout
            // item, 4 the file item, and others the summary.
            if (file.getFileType() == 1) {
                if (old == null || !(old.getTag() instanceof NoteImageGridItem)) {
                    item = new NoteImageGridItem(context);
                    itemView = item.createView(state);
                } else {
                    itemView = old;
                }
            } else if (file.getFileType() == 2) {
                if (old == null || !(old.getTag() instanceof NoteLayoutItem)) {
                    item = new NoteLayoutItem(context);
                    itemView = item.createView(state);
                } else {
                    itemView = old;
                }
            } else if (file.getFileType() == 3) {
                if (old == null || !(old.getTag() instanceof NoteImageGridItem)) {
                    item = new NoteImageGridItem(context);
                    itemView = item.createView(state);
                } else {
                    itemView = old;
                }
            } else if (file.getFileType() == 4) {
                if (old == null || !(old.getTag() instanceof NoteFileItem)) {
                    item = new NoteFileItem(context);
                    itemView = item.createView(state);
                } else {
                    itemView = old;
                }
            } else if (old == null || !(old.getTag() instanceof NoteSummaryItem)) {
                item = new NoteSummaryItem(context);
                itemView = item.createView(state);
            } else {
                itemView = old;
            }
        }
        if (item == null) {
            item = (NoteItemBase) itemView.getTag();
            // A recycled item still holds the result of the row it last showed, so it is switched
            // to the current one (compared by reference) before binding.
            if (state != item.getNoteState()) {
                item.setNoteState(state);
            }
        }
        // bind takes the note itself, not the search result.
        item.bind(context, entity);
        itemView.setTag(item);
        return itemView;
    }

    /**
     * Empties the list and refreshes, whereas setData(null) keeps the current results.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * remove the item of the lid
     *
     * @param lid 笔记id
     */
    public void removeItemById(int lid) {
        // Removes the first result whose note has the given id. Breaking right after remove keeps
        // the for-each iterator from advancing past the change. Order is unchanged, so no re-sort
        // follows.
        for (NoteSearchResult se : data) {
            if (se.getNote().getId() == lid) {
                data.remove(se);
                break;
            }
        }
        notifyDataSetChanged();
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
        // The position doubles as the id, so it changes whenever the order does.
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
    public void setData(List<NoteSearchResult> list) {
        // A null list leaves the results as they are but still refreshes; use clear to empty the
        // list.
        if (list != null) {
            data.clear();
            data.addAll(list);
            sortItems();
        }
        notifyDataSetChanged();
    }
}
