// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.BannerLayout; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget;

import android.content.Context;

public class BannerLayout extends HomeGroupLayout {

    public BannerLayout(Context context) {
        super(context);
    }
}
