// Stand-in for the wallet SDK's drop-down menu (com.baidu.wallet.base.widget.BdMenu): its items
// shown in Android's own PopupMenu under the anchor view.
package com.baidu.wallet.base.widget;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class BdMenu {
    private final View anchor;
    private final List<BdMenuItem> items = new ArrayList<>();
    private BdMenuItem.OnItemClickListener listener;

    public BdMenu(View anchor) {
        this.anchor = anchor;
    }

    public void add(int itemId, String title, String iconUrl) {
        items.add(new BdMenuItem(itemId, title, iconUrl));
    }

    public BdMenuItem findItem(int itemId) {
        for (BdMenuItem item : items) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    public void removeItem(int itemId) {
        items.remove(findItem(itemId));
    }

    public void notifyMenuSetChanged() {
    }

    public void setMenuItemClickListener(BdMenuItem.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        for (BdMenuItem item : items) {
            popup.getMenu().add(0, item.getItemId(), 0, item.getTitle());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                BdMenuItem item = findItem(menuItem.getItemId());
                if (item != null && listener != null) {
                    listener.onClick(item);
                }
                return true;
            }
        });
        popup.show();
    }
}
