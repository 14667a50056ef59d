// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.credithome.CHFinanceUserGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.credithome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class CHFinanceUserGroup extends HomeGroupLayout {

    public CHFinanceUserGroup(Context context) {
        super(context);
    }
}
