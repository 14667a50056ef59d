// Stand-in for the wallet SDK's home-page widget com.baidu.wallet.home.ui.widget.umoneyhome.UMHGuideGroup; see HomeGroupLayout.
package com.baidu.wallet.home.ui.widget.umoneyhome;

import android.content.Context;

import com.baidu.wallet.home.ui.widget.HomeGroupLayout;

public class UMHGuideGroup extends HomeGroupLayout {

    public UMHGuideGroup(Context context) {
        super(context);
    }
}
