/*
 * A file search overlay that adds its own view to a container and lifts the page root by align
 * while it is shown. A submitted query clears the rows and paging state and goes to the callback.
 * Answers come back through setSearchResult as JSON entities or showSearchResult as field maps,
 * and both become FileListItem rows in one adapter list. hasMore is set by each answer;
 * loadingMore is set on reaching the list's end and cleared by any answer or resetListViewFooter,
 * so only one load-more is pending at a time.
 */
package com.baidu.hi.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.file.view.FileSearchCallback;
import com.baidu.hi.search.entity.json.Extends;
import com.baidu.hi.search.entity.json.FileSearchItemsJsonEntity;
import com.baidu.hi.utils.FileUtil3;

import java.util.ArrayList;
import java.util.Map;
import java.util.List;

/**
 * 文件搜索浮层：盖在 container 上，输入关键词后通过 SearchListCallback 请求搜索，结果由
 * setSearchResult 按页填入；滚到底部时请求下一页。
 */
public class FileSearchPanel {

    private final Activity activity;
    private final FrameLayout container;
    private final RelativeLayout rootLayout;
    /**
     * Pixels the root layout moves up while the overlay shows; it is negated on show and reset to
     * 0 on hide.
     */
    private final float align;
    private final SearchListHolder.SearchListCallback callback;
    /**
     * When false, reaching the end never asks for another page, whatever hasMore says.
     */
    private final boolean loadMoreEnabled;
    private final FileSearchCallback fileSearchBack;
    private final SearchListHolder holder;
    private final ResultAdapter adapter;

    private String hintText = "";
    /**
     * Shown by the answer methods when the list is empty; an empty string until setHintTexts is
     * called.
     */
    private String noResultText = "";
    /**
     * The last page asked for more results was answered; one load-more is sent per page.
     */
    private boolean loadingMore;
    /**
     * Whether the last answer allows another page; a new query clears it, so nothing pages until
     * the first answer arrives.
     */
    private boolean hasMore;
    /**
     * Whether holder.rootView is in the container; it keeps the view from being added twice or
     * removed when absent.
     */
    private boolean showing;

    public FileSearchPanel(Activity activity, FrameLayout container, RelativeLayout rootLayout, float align,
                          SearchListHolder.SearchListCallback callback, boolean loadMoreEnabled,
                          FileSearchCallback fileSearchBack) {
        this.activity = activity;
        this.container = container;
        this.rootLayout = rootLayout;
        this.align = align;
        this.callback = callback;
        this.loadMoreEnabled = loadMoreEnabled;
        this.fileSearchBack = fileSearchBack;
        // The holder builds the overlay views once, and the same views are reused across every
        // show and hide.
        this.holder = new SearchListHolder(activity);
        this.adapter = new ResultAdapter(activity);
        holder.resultList.setAdapter(adapter);
        initListeners();
    }

    private void initListeners() {
        holder.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the keyboard's search action and a hardware Enter submit; IME actions can
                // arrive with a null event, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Surrounding whitespace is trimmed, so a query of only spaces counts as empty
                    // and nothing is sent.
                    String query = holder.searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(query) && callback != null) {
                        // Paging state and old rows are cleared before the query goes out, so old
                        // rows never mix with the new first page and a pending load-more flag
                        // cannot block the new search.
                        hasMore = false;
                        loadingMore = false;
                        adapter.items.clear();
                        adapter.notifyDataSetChanged();
                        callback.onQuery(query);
                    }
                    // true consumes the action even for an empty query, so the keyboard's default
                    // handling does not run.
                    return true;
                }
                return false;
            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel equals hiding: keyboard down, view removed, text and rows cleared.
                showSearch(false);
            }
        });
        holder.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a notification: the position and item are not passed on.
                if (fileSearchBack != null) {
                    fileSearchBack.onSingleClick();
                }
            }
        });
        holder.resultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FileListItem item = adapter.getItem(position);
                // Only files the user may delete offer the delete confirmation.
                if (fileSearchBack != null && item.isCanDelete()) {
                    // The item and its position are handed over; nothing here removes the row, so
                    // updating the list is up to the callback.
                    fileSearchBack.onBackDelete(item, position);
                    return true;
                }
                return false;
            }
        });
        holder.resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is visible; for example 20 rows, first visible 12 and 8
                // visible gives 20 >= 20. loadingMore is set before the call, so further scroll
                // events send nothing until an answer; totalItemCount > 0 keeps an empty list from
                // asking.
                if (loadMoreEnabled && hasMore && !loadingMore && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount && callback != null) {
                    loadingMore = true;
                    callback.onLoadMore();
                }
            }
        });
    }

    public void setHintTexts(String hint, String noResult) {
        // Null texts become empty strings, so later setText calls never get null.
        hintText = hint == null ? "" : hint;
        noResultText = noResult == null ? "" : noResult;
        holder.searchEdit.setHint(hintText);
    }

    /**
     * Shows the overlay over the container with the keyboard up, or takes it away and clears it.
     */
    public void showSearch(boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Only the first show adds the view and moves the page; showing again only refocuses
            // and clears the hint line.
            if (!showing) {
                container.addView(holder.rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // The page above the search box slides out of view while searching.
                rootLayout.setTranslationY(-align);
                showing = true;
            }
            // Clearing here wipes any earlier count or no-result text on every show.
            holder.hintText.setText("");
            holder.searchEdit.requestFocus();
            if (imm != null) {
                // SHOW_IMPLICIT asks for the keyboard without forcing it; the focus request just
                // before gives it a target.
                imm.showSoftInput(holder.searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        } else if (showing) {
            if (imm != null) {
                // The keyboard is hidden before the view is removed, while the edit text still has
                // a window token.
                imm.hideSoftInputFromWindow(holder.searchEdit.getWindowToken(), 0);
            }
            container.removeView(holder.rootView);
            rootLayout.setTranslationY(0);
            // Text and rows are wiped so the next show starts blank; the paging flags stay as they
            // are until the next query resets them.
            holder.searchEdit.setText("");
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Page 1 replaces the list, later pages are appended; a null result on page 1 shows the
     * no-result text. A short page ends loading more.
     */
    public void setSearchResult(String words, int page, List<FileSearchItemsJsonEntity> result) {
        // Any answer ends the pending load-more, so reaching the end may ask again.
        loadingMore = false;
        // Page 0 and page 1 both count as the first page and replace the list.
        if (page <= 1) {
            adapter.items.clear();
        }
        if (result != null) {
            for (FileSearchItemsJsonEntity entity : result) {
                adapter.items.add(toFileListItem(entity));
            }
        }
        // Only a null or empty page stops paging; any non-empty page keeps it on. For example
        // pages of 20, 20 and 5 lead to a fourth request, and that request's empty answer ends it.
        hasMore = result != null && !result.isEmpty();
        // The hint depends on the whole list, not on this page: an empty later page keeps earlier
        // rows and leaves the hint blank.
        holder.hintText.setText(adapter.items.isEmpty() ? noResultText : "");
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends one page of results given as field maps (fn, fid, fm, up, from_name, from_uid, size,
     * ft, dt, canDelete, alreadyDownload), in key order; null shows the no-result text. More pages
     * are asked for while fewer than total rows are shown.
     */
    public void showSearchResult(String keyword, int total, SparseArray<? extends Map<String, String>> results) {
        loadingMore = false;
        // An empty answer ends paging and keeps existing rows; the no-result text appears only if
        // nothing was listed before.
        if (results == null || results.size() == 0) {
            hasMore = false;
            holder.hintText.setText(adapter.items.isEmpty() ? noResultText : "");
            adapter.notifyDataSetChanged();
            return;
        }
        // This method only appends and never clears, so a new search relies on the query handler
        // having emptied the list.
        for (int i = 0; i < results.size(); i++) {
            adapter.items.add(toFileListItem(results.valueAt(i)));
        }
        // Paging goes on while fewer rows are held than total; with total 45 and pages of 20,
        // hasMore stays true after 20 and 40 rows and turns false at 45. A total of 0 or less
        // stops at once.
        hasMore = adapter.items.size() < total;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a line such as the number of hits above the results.
     */
    public void setResultCountText(String text) {
        // The text stays until setSearchResult, an empty showSearchResult or the next show
        // replaces it.
        holder.hintText.setText(text);
    }

    /**
     * Ends a load-more that could not be sent, so scrolling to the end asks again.
     */
    public void resetListViewFooter() {
        // Only this flag is cleared and hasMore is kept, so the next scroll to the end repeats the
        // request while more pages remain.
        loadingMore = false;
    }

    static FileListItem toFileListItem(Map<String, String> map) {
        FileListItem item = new FileListItem();
        item.setFid(map.get("fid"));
        item.setFn(map.get("fn"));
        item.setFm(map.get("fm"));
        // The uploader name falls back to from_name when up is missing or empty.
        item.setUp(TextUtils.isEmpty(map.get("up")) ? map.get("from_name") : map.get("up"));
        // Numbers go through parseLong, so a missing or malformed field becomes 0 instead of
        // throwing.
        item.setFs(parseLong(map.get("size")));
        item.setUpuid(parseLong(map.get("from_uid")));
        // The int casts keep only the low 32 bits of ft and dt.
        item.setFt((int) parseLong(map.get("ft")));
        item.setDt((int) parseLong(map.get("dt")));
        // Only the exact string "1" means true; "true", "0" or a missing key all give false.
        item.setCanDelete("1".equals(map.get("canDelete")));
        item.setAlreadyDownload("1".equals(map.get("alreadyDownload")));
        // The type is taken from the name's extension, so it has to be set after fn.
        item.setFileType(FileTypeHelper.getFileType(FileUtil3.getExtension(item.getFn())));
        return item;
    }

    private static long parseLong(String value) {
        try {
            // Long.parseLong also rejects surrounding spaces, so " 5" gives 0 as well.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Marks the result with this fid as downloaded.
     */
    public void onFileDownloaded(String fid) {
        // A null or empty fid matches nothing and returns at once.
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        // Only the first row with this fid is marked, and the list is redrawn only when a match is
        // found.
        for (FileListItem item : adapter.items) {
            if (fid.equals(item.getFid())) {
                item.setAlreadyDownload(true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    static FileListItem toFileListItem(FileSearchItemsJsonEntity entity) {
        FileListItem item = new FileListItem();
        // Size, sender id and sender name come from the entity; the extends block below replaces
        // the name only when its up is non-empty.
        item.setFs(entity.getSize());
        item.setUpuid(entity.getFrom());
        item.setUp(entity.getFromName());
        Extends ext = entity.getAnExtends();
        // Without an extends block the row has no fid, so onFileDownloaded never matches it, and
        // the body text is used as the file name.
        if (ext != null) {
            item.setFid(ext.getFid());
            item.setFn(ext.getFn());
            item.setFm(ext.getFm());
            item.setFt(ext.getFt());
            item.setDt((int) ext.getDt());
            item.setCanDelete(ext.isCanDelete());
            item.setAlreadyDownload(ext.isAlreadyDownload());
            if (!TextUtils.isEmpty(ext.getUp())) {
                item.setUp(ext.getUp());
            }
        } else {
            item.setFn(entity.getBody());
        }
        // The type is derived last from whichever name was set, so a body-based name gets a type
        // too.
        item.setFileType(FileTypeHelper.getFileType(FileUtil3.getExtension(item.getFn())));
        return item;
    }

    /**
     * The panel edits items directly, so each change it makes must be followed by
     * notifyDataSetChanged; the list itself sends no notice.
     */
    private static class ResultAdapter extends BaseAdapter {
        final List<FileListItem> items = new ArrayList<>();
        private final Context context;

        ResultAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FileListItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across pages or deletes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            // A recycled view is reused only if it is a LinearLayout like the two-line rows built
            // here; anything else gets a fresh row.
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.addView(new TextView(context));
                row.addView(new TextView(context));
            }
            FileListItem item = items.get(position);
            ((TextView) row.getChildAt(0)).setText(item.getFn());
            // The size uses the system's short size format, followed by two spaces and the
            // uploader name when one is known.
            String info = Formatter.formatShortFileSize(context, item.getFs());
            if (!TextUtils.isEmpty(item.getUp())) {
                info = info + "  " + item.getUp();
            }
            ((TextView) row.getChildAt(1)).setText(info);
            return row;
        }
    }
}
