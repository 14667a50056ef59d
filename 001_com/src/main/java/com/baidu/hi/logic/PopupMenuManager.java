/*
 * Builds and shows a drop-down list under an anchor view, one at a time. Every public show method
 * ends in the private showMenu, which first closes any menu still open, then builds a
 * ListPopupWindow whose rows are the titles with optional badge text and left icons. The new
 * window is kept in popup, the only state, so dismiss can close it and release can drop it, with
 * the activity it holds. Width and horizontal offset come from the root view found by rootId, read
 * at show time.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The menu that drops from a screen's title bar (the "more" button): one popup at a time, under
 * the anchor, its width half of the screen's root layout. A click on an item closes the menu and
 * is handed to the listener.
 */
public class PopupMenuManager {

    /**
     * Created on the first getInstance call; volatile so the double-checked lock never hands out a
     * half-built object.
     */
    private static volatile PopupMenuManager instance;

    /**
     * The last menu shown, kept even after it closes; each showMenu call replaces it and only
     * release clears it.
     */
    private ListPopupWindow popup;

    public static PopupMenuManager getInstance() {
        if (instance == null) {
            synchronized (PopupMenuManager.class) {
                if (instance == null) {
                    instance = new PopupMenuManager();
                }
            }
        }
        return instance;
    }

    PopupMenuManager() {
    }

    /**
     * Same as showMenu without badges; showPopupMenu and showIconMenu differ from it only in name.
     */
    public void show(int rootId, View anchor, Activity activity, String[] titles, int[] icons,
                     AdapterView.OnItemClickListener listener) {
        showMenu(rootId, anchor, activity, titles, icons, null, false, listener, null);
    }

    public void showMenu(int rootId, View anchor, Activity activity, String[] titles, int[] icons,
                         AdapterView.OnItemClickListener listener) {
        showMenu(rootId, anchor, activity, titles, icons, null, false, listener, null);
    }

    /**
     * @param badges text shown after each title (such as a count), null for none
     */
    public void showMenu(int rootId, View anchor, Activity activity, String[] titles, int[] icons,
                         String[] badges, AdapterView.OnItemClickListener listener) {
        showMenu(rootId, anchor, activity, titles, icons, badges, false, listener, null);
    }

    public void showPopupMenu(int rootId, View anchor, Activity activity, String[] titles, int[] icons,
                              AdapterView.OnItemClickListener listener) {
        showMenu(rootId, anchor, activity, titles, icons, null, false, listener, null);
    }

    public void showIconMenu(int rootId, View anchor, Activity activity, String[] titles, int[] icons,
                             AdapterView.OnItemClickListener listener) {
        showMenu(rootId, anchor, activity, titles, icons, null, false, listener, null);
    }

    /**
     * A menu of titles only.
     *
     * @param centered true centres the menu under the anchor (a title's list), false aligns it to
     *                 the anchor's right edge
     */
    public void showListMenu(int rootId, View anchor, Activity activity, String[] titles, boolean centered,
                             AdapterView.OnItemClickListener listener, PopupWindow.OnDismissListener dismissListener) {
        showMenu(rootId, anchor, activity, titles, null, null, centered, listener, dismissListener);
    }

    private void showMenu(int rootId, View anchor, Activity activity, final String[] titles, final int[] icons,
                          final String[] badges, boolean centered,
                          final AdapterView.OnItemClickListener listener,
                          PopupWindow.OnDismissListener dismissListener) {
        // Closing first keeps one menu on screen, and it happens even when the checks below refuse
        // the call; a refused call leaves popup pointing at the old, closed menu.
        dismiss();
        if (activity == null || activity.isFinishing() || anchor == null || titles == null) {
            return;
        }
        final ListPopupWindow menu = new ListPopupWindow(activity);
        menu.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a lone TextView, so the cast holds; text and icon are set
                // on every call, so a recycled row never keeps another row's badge or icon.
                TextView view = (TextView) super.getView(position, convertView, parent);
                // badges and icons may be shorter than titles: rows past their end get no badge
                // and icon 0, which clears the left drawable.
                String badge = badges != null && position < badges.length ? badges[position] : null;
                view.setText(TextUtils.isEmpty(badge) ? titles[position] : titles[position] + "  " + badge);
                int icon = icons != null && position < icons.length ? icons[position] : 0;
                view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                return view;
            }
        });
        menu.setAnchorView(anchor);
        menu.setModal(true);
        View root = activity.findViewById(rootId);
        // Half the root's width, e.g. a 1080-wide root gives 540; 0 when the root is missing or
        // not yet laid out, and then the menu keeps its default width and offset.
        int width = root != null && root.getWidth() > 0 ? root.getWidth() / 2 : 0;
        if (width > 0) {
            menu.setWidth(width);
            // With a 144-wide anchor and width 540, centred gives (144-540)/2 = -198 and
            // right-aligned gives -396, which puts the menu's right edge on the anchor's right
            // edge.
            menu.setHorizontalOffset(centered ? (anchor.getWidth() - width) / 2 : anchor.getWidth() - width);
        }
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu closes before the listener runs, so the listener finds no menu open and
                // may show a new one.
                menu.dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        menu.setOnDismissListener(dismissListener);
        // Stored before show, so dismiss reaches this menu from then on.
        popup = menu;
        menu.show();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Closes the menu and lets go of it, with the activity it was shown on.
     */
    public void release() {
        dismiss();
        popup = null;
    }
}
