// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.credithome.CHLifeGridGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.credithome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class CHLifeGridGroup extends HomeGroupLayout {

    public CHLifeGridGroup(Context context) {
        super(context);
    }
}
