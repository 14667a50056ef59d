/*
 * Connects a recent-searches fragment to the search history. Loads run as TaskExecutor tasks and
 * changes run on its serial queue. Each load or change ends by reading the history into
 * RecentEntity items and handing the list to the fragment on the main thread. The last load's mode
 * (all kinds or apps only) is kept in eappOnly, so a later change reloads the same view. Results
 * are dropped if the fragment has no root view or is no longer added when they arrive.
 */
package com.baidu.hi.search;

import android.content.Context;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.db.GlobalSearchDBUtil;
import com.baidu.hi.logic.SearchHistoryManager;
import com.baidu.hi.search.entity.RecentEntity;
import com.baidu.hi.search.entity.SearchEntry;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and changes the recent searches that a GlobalSearchRecentFragment shows. They are the
 * hits kept in the search history (GlobalSearchDBUtil); the database is read and written off the
 * main thread and the page is filled on it.
 */
public class RecentSearchController {

    /** Kinds of recent searches: the match types of the search history. */
    public static final String STAFF = "type_staffs";
    public static final String GROUP = "type_groups";
    public static final String EAPP = "type_eapp";

    /**
     * The page updated by showOnPage; it is held for the controller's lifetime, and its rootView
     * and isAdded are checked before every update.
     */
    private final GlobalSearchRecentFragment fragment;

    /** Whether the page shows the apps' searches alone; set by the last load. */
    private boolean eappOnly;

    public RecentSearchController(GlobalSearchRecentFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Loads the recent searches of every kind; event (may be null) is told once the page has them.
     */
    public void loadData(DataLoadedCallback event) {
        load(false, event);
    }

    /** Loads the recent searches of apps alone. */
    public void loadEappData() {
        load(true, null);
    }

    /**
     * A recent search was searched again: it becomes the newest, in the history and on the page.
     * The text and bubble are those the page tapped; the history keeps the item itself.
     */
    public void putItem(Context context, RecentEntity data, String text, TextView bv) {
        // The history is updated first and the fragment right after, both on the calling thread;
        // no reload through changeAndReload follows.
        SearchHistoryManager.getInstance().saveSearchHistory(data.fields);
        fragment.addRecentItem(data);
    }

    /** Forgets the recent searches of one kind (STAFF, GROUP or EAPP) and reloads the page. */
    public void remove(final String type) {
        changeAndReload(new Runnable() {
            @Override
            public void run() {
                GlobalSearchDBUtil db = GlobalSearchDBUtil.getInstance();
                // With no database instance nothing is deleted, yet changeAndReload still rereads
                // and refreshes the page.
                if (db != null) {
                    // type is bound as a parameter, so remove(GROUP) deletes every row whose
                    // match_type is "type_groups".
                    db.deleteWhere("match_type=?", new String[] {type});
                }
            }
        });
    }

    /**
     * Forgets only the apps' searches; the reload uses the last load's mode, so a page showing all
     * kinds just loses its app items.
     */
    public void clearEapp() {
        remove(EAPP);
    }

    /** Forgets the whole search history and reloads the page. */
    public void clearAll() {
        changeAndReload(new Runnable() {
            @Override
            public void run() {
                GlobalSearchDBUtil db = GlobalSearchDBUtil.getInstance();
                if (db != null) {
                    db.clear();
                }
            }
        });
    }

    /** Changes run one after another, so the last reload shows every change made before it. */
    private void changeAndReload(final Runnable change) {
        TaskExecutor.getInstance().executeSerial(new Runnable() {
            @Override
            public void run() {
                // The change and the reread run in one task, so the read always sees this change's
                // result.
                change.run();
                // Reads in the mode of the latest load, not the mode at the time the change was
                // queued, and passes no callback.
                showOnPage(read(eappOnly), null);
            }
        });
    }

    private void load(final boolean eapp, final DataLoadedCallback event) {
        // Set before the task is queued, so a change queued after this call reloads in the new
        // mode.
        eappOnly = eapp;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // event is passed along so that it fires only after setRecentData has run on the
                // main thread.
                showOnPage(read(eapp), event);
            }
        });
    }

    /** The recent searches, newest first; none without a signed-in account. */
    static List<RecentEntity> read(boolean eapp) {
        // Starts empty, so a missing database yields an empty list, never null.
        List<RecentEntity> data = new ArrayList<>();
        GlobalSearchDBUtil db = GlobalSearchDBUtil.getInstance();
        if (db == null) {
            return data;
        }
        // Apps-only mode reads getEappSuggestions and otherwise getRecentSuggestions; their order
        // is kept as returned.
        List<SearchEntry> entries = eapp ? db.getEappSuggestions() : db.getRecentSuggestions();
        for (SearchEntry entry : entries) {
            data.add(RecentEntity.from(entry));
        }
        return data;
    }

    private void showOnPage(final List<RecentEntity> data, final DataLoadedCallback event) {
        // Fragment views may only be touched on the main thread, so the list is posted there.
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The page may have gone while the history was read.
                if (fragment.rootView == null || !fragment.isAdded()) {
                    return;
                }
                fragment.setRecentData(data);
                if (event != null) {
                    // Skipped when the page was gone, so a caller waiting on event gets no signal
                    // in that case.
                    event.onLoaded();
                }
            }
        });
    }
}
