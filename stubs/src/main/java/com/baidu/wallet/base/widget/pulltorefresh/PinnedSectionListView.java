// Stand-in for the wallet SDK's list with pinned section headers (com.baidu.wallet.base.widget
// .pulltorefresh.PinnedSectionListView): a plain list; headers scroll with the rows.
package com.baidu.wallet.base.widget.pulltorefresh;

import android.content.Context;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public PinnedSectionListView(Context context) {
        super(context);
    }
}
