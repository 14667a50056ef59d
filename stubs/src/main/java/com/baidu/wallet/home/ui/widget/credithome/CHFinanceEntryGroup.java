// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.credithome.CHFinanceEntryGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.credithome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class CHFinanceEntryGroup extends HomeGroupLayout {

    public CHFinanceEntryGroup(Context context) {
        super(context);
    }
}
