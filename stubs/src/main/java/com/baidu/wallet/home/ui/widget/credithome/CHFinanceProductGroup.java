// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.credithome.CHFinanceProductGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.credithome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class CHFinanceProductGroup extends HomeGroupLayout {

    public CHFinanceProductGroup(Context context) {
        super(context);
    }
}
