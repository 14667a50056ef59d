// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.umoneyhome.UMHBigCreditCardGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.umoneyhome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class UMHBigCreditCardGroup extends HomeGroupLayout {

    public UMHBigCreditCardGroup(Context context) {
        super(context);
    }
}
