// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.umoneyhome.UMHHeadGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.umoneyhome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class UMHHeadGroup extends HomeGroupLayout {

    public UMHHeadGroup(Context context) {
        super(context);
    }
}
