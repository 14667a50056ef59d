// Stand-in for the wallet SDK's "more" menu of the balance pages (com.baidu.wallet.base.widget
// .CustomerServiceMenu): starts with one item, the bill list, under the given id.
package com.baidu.wallet.base.widget;

import android.view.View;

import com.baidu.apollon.utils.ResUtils;

public class CustomerServiceMenu extends BdMenu {

    public CustomerServiceMenu(View anchor, int billItemId) {
        super(anchor);
        add(billItemId, ResUtils.getString(anchor.getContext(), "bd_wallet_tab_bill"), null);
    }
}
