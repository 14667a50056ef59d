// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.FinancingManageLayout; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget;

import android.content.Context;

public class FinancingManageLayout extends HomeGroupLayout {

    public FinancingManageLayout(Context context) {
        super(context);
    }
}
