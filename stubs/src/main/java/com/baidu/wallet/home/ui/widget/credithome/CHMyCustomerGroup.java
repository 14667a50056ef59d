// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.credithome.CHMyCustomerGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.credithome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class CHMyCustomerGroup extends HomeGroupLayout {

    public CHMyCustomerGroup(Context context) {
        super(context);
    }
}
