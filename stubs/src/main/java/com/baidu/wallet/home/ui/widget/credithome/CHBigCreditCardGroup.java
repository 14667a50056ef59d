// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.credithome.CHBigCreditCardGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.credithome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class CHBigCreditCardGroup extends HomeGroupLayout {

    public CHBigCreditCardGroup(Context context) {
        super(context);
    }
}
