// Stand-in for the wallet SDK's menu item (com.baidu.wallet.base.widget.BdMenuItem).
package com.baidu.wallet.base.widget;

public class BdMenuItem {
    private final int itemId;
    private final String title;
    private final String iconUrl;

    public interface OnItemClickListener {
        void onClick(BdMenuItem item);
    }

    public BdMenuItem(int itemId, String title, String iconUrl) {
        this.itemId = itemId;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }
}
