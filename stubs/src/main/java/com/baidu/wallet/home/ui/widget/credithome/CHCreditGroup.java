// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.credithome.CHCreditGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.credithome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class CHCreditGroup extends HomeGroupLayout {

    public CHCreditGroup(Context context) {
        super(context);
    }
}
